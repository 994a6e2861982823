/*
 * Serves a file download as an action. getURL builds a service URL that carries the bare file name
 * and any extra parameters, and invoke fills the response by running the OnDownload expression.
 * Before that, invoke may set a Content-Disposition header from the file name according to the
 * open policy, and stores the HttpServletResponse as a request attribute. The class is also a bean
 * provider: expressions resolve the response bean by its name here, and every other name goes to
 * the parent lookups inherited from BaseBeanProvider. Initialization checks that FileName
 * evaluates to a String and then registers the handler with the Application.
 */
package org.ow2.opensuit.xml.base.action;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ow2.opensuit.core.util.UrlBuilder;
import org.ow2.opensuit.xml.base.Application;
import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xml.base.html.IFrame;
import org.ow2.opensuit.xml.base.page.IPage;
import org.ow2.opensuit.xml.base.param.IUrlParameter;
import org.ow2.opensuit.xml.interfaces.BaseBeanProvider;
import org.ow2.opensuit.xml.interfaces.IBeanProvider;
import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;
import org.ow2.opensuit.xmlmap.interfaces.IInstantiationContext;

/**
 * DOWNLOAD OpenSUIT Action
 * 
 */
@XmlDoc("This action triggers a file download.")
@XmlElement
public class Download extends BaseBeanProvider implements IAction, IInitializable {

    @XmlAncestor
    private Application application;

    /**
     * AUTO sets no header. INLINE and SAVE both set Content-Disposition, with "inline" or
     * "attachment" respectively.
     */
    @XmlDoc("The policy the browser should apply to open the downloaded file."
            + "<ul>"
            + "<li><strong>AUTO</strong>: let the browser manage itself what to do (default),</li>"
            + "<li><strong>SAVE</strong>: the browser should popup the \"save as\" dialog box,</li>"
            + "<li><strong>INLINE</strong>: the browser should display the document inline.</li>"
            + "</ul>")
    @XmlAttribute(name = "OpenPolicy", required = false)
    private OpenFilePolicy openPolicy = OpenFilePolicy.AUTO;

    @XmlDoc("Additional parameters to pass to the action handler when it is invoked.")
    @XmlChildren(name = "AddParameters", minOccurs = 0)
    private IUrlParameter[] addParameters;

    @XmlDoc("Defines the filename (with extension).")
    @XmlChild(name = "FileName")
    private Expression fileName;

    @XmlDoc("Expression that handles the download."
            + "<br>Processes the request"
            + " and returns the HttpResponse (accessible through the contextual $response bean)."
            + "<br>Supported contextual beans: $response")
    @XmlChild(name = "OnDownload")
    private Expression onDownload;

    /**
     * This same string is the request attribute key set in invoke and the only name the bean
     * methods below answer for themselves.
     */
    @XmlDoc("The name of the http response contextual bean."
            + "<br>This bean may be used in the 'OnDownload' expression."
            + "<br>Default: $response.")
    private String responseBeanName = "$response";

    @XmlAncestor
    private IPage page;

    @XmlAncestor
    private IFrame frame;

    /**
     * Unlike Ask and Inform, the path has no ID, so one page or frame yields a single Download
     * path, for example "/Reports/Download".
     */
    public String getPathID() {
        if (page != null) {
            return page.getPath() + "/Download";
        }
        return "/" + frame.getName() + "/Download";
    }

    @Override
    public void initialize(IInitializationSupport initSupport, IInstantiationContext instContext) {
        // "FileName" validation
        if (initSupport.initialize(fileName)) {
            // The type is checked only when initSupport.initialize reports that the expression
            // initialized. A non-String type adds a validation message under the FileName
            // attribute rather than throwing.
            if (!String.class.isAssignableFrom(fileName.getType())) {
                initSupport.addValidationMessage(this, "FileName", 1,
                        "FileName has invalid type (" + fileName.getType() + "): String expected.");
            }
        }
        application.registerRequestHandler(getPathID(), this);
    }

    public String getURL(HttpServletRequest iRequest, boolean iEncodeHtml) throws Exception {

        // Get the filename
        String fileNameStr = fileName == null ? null : String.valueOf(fileName.invoke(iRequest));

        // Keeps only the text after the last slash, so "exports/monthly/data.csv" becomes
        // "data.csv" and a name without a slash stays as it is. With no FileName element, null is
        // passed to createServiceUrl.
        if (fileNameStr != null) {
            int idx = fileNameStr.lastIndexOf('/');
            if (idx >= 0) {
                fileNameStr = fileNameStr.substring(idx + 1);
            }
        }

        // Construct the Request URL
        UrlBuilder url = application.createServiceUrl(iRequest, this, "invoke", fileNameStr);

        // Add parameters
        if (addParameters != null) {
            for (int i = 0; i < addParameters.length; i++) {
                url.setParameter(addParameters[i].getName(), String.valueOf(addParameters[i].getValue(iRequest)));
            }
        }

        // Return the final URL
        return url.toUrl(iRequest.getCharacterEncoding(), iEncodeHtml);
    }

    /**
     * The response must be stored as a request attribute before OnDownload runs, because
     * getBeanValue reads it back from there. invoke writes no body itself, so OnDownload is what
     * fills the response.
     */
    public void invoke(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        // Handle inline and save policies
        if (openPolicy != OpenFilePolicy.AUTO) {
            // Get the filename
            String fileNameStr = fileName == null ? null : String.valueOf(fileName.invoke(iRequest));

            // No header is set when there is no FileName element. Example with SAVE and the name
            // "rapport é.pdf": the header becomes attachment; filename="rapport _.pdf";
            // filename*=UTF-8''rapport%20%C3%A9.pdf. The quoted form turns each character outside
            // printable ASCII, and each quote or backslash, into an underscore. The starred form
            // rewrites URLEncoder's '+' for spaces and its unencoded '*'.
            if (fileNameStr != null) {
                int idx = fileNameStr.lastIndexOf('/');
                if (idx >= 0) {
                    fileNameStr = fileNameStr.substring(idx + 1);
                }
                // Add the header: a quoted ASCII name, and the full name percent-encoded in UTF-8
                iResponse.setHeader("Content-Disposition",
                                    (openPolicy == OpenFilePolicy.INLINE ? "inline" : "attachment") 
                                    + "; filename=\""
                                    + fileNameStr.replaceAll("[^\\x20-\\x7e]|[\"\\\\]", "_")
                                    + "\"; filename*=UTF-8''"
                                    + URLEncoder.encode(fileNameStr, "UTF-8").replace("+", "%20").replace("*", "%2A"));
            }
        }

        // Set the response bean
        iRequest.setAttribute(responseBeanName, iResponse);

        // Fill the response
        onDownload.invoke(iRequest);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.ow2.opensuit.xml.interfaces.IBeanProvider#getBeanGenericType(java
     * .lang.String)
     */
    public Type getBeanGenericType(String name) throws IBeanProvider.UnresolvedBeanError {
        // Only the configured response bean name is answered here, as HttpServletResponse. Any
        // other name is delegated to the inherited parent lookup.
        if (responseBeanName.equals(name)) {
            return HttpServletResponse.class;
        }
        return getParentBeanGenericType(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.ow2.opensuit.xml.interfaces.IBeanProvider#getBeanType(java.lang.
     * String)
     */
    public Class<?> getBeanType(String name) throws IBeanProvider.UnresolvedBeanError {
        if (responseBeanName.equals(name)) {
            return HttpServletResponse.class;
        }
        return getParentBeanType(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.ow2.opensuit.xml.interfaces.IBeanProvider#getBeanValue(javax.servlet
     * .http.HttpServletRequest, java.lang.String)
     */
    public Object getBeanValue(HttpServletRequest request, String name) throws Exception {
        // Reads back the attribute stored by invoke in the same request.
        if (responseBeanName.equals(name)) {
            return request.getAttribute(responseBeanName);
        }
        return getParentBeanValue(request, name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.ow2.opensuit.xml.interfaces.IBeanProvider#getBeanNames()
     */
    public List<String> getBeanNames() {
        // The response bean name is appended after the names the parent provider lists.
        List<String> names = getParentBeanNames();
        names.add(responseBeanName);
        return names;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.ow2.opensuit.xml.interfaces.IBeanProvider#getBeanDescription(java.
     * lang.String)
     */
    public String getBeanDescription(String name) {
        if (responseBeanName.equals(name)) {
            // The description is HTML, with escaped angle brackets and <br> tags.
            return "The &lt;Download&gt; http response contextual bean."
                    + "<br>This bean may be used in the 'OnDownload' expression."
                    + "<br>Class: javax.servlet.http.HttpServletResponse";
        }
        return getParentBeanDescription(name);
    }
}
