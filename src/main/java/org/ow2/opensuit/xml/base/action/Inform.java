/*
 * Renders an acknowledgment page: a message styled by severity and a single Continue link button
 * that points at the URL of the nested OnOk action. Initialization registers the action with the
 * Application under a path built from its page or frame ancestor and its ID, and getURL asks the
 * Application for a handler URL that leads back to invoke. invoke redirects a POST to that URL and
 * serves the page for other methods through HtmlUtils.renderPage, with this object as the frame
 * content whose render method writes the markup.
 */
package org.ow2.opensuit.xml.base.action;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ow2.opensuit.core.expression.ExpressionUtils;
import org.ow2.opensuit.core.util.BaseMessages;
import org.ow2.opensuit.core.util.HtmlUtils;
import org.ow2.opensuit.core.util.UrlBuilder;
import org.ow2.opensuit.xml.base.Application;
import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xml.base.enums.Severity;
import org.ow2.opensuit.xml.base.html.IFrame;
import org.ow2.opensuit.xml.base.html.breadcrumb.IBreadCrumbDef;
import org.ow2.opensuit.xml.base.page.IPage;
import org.ow2.opensuit.xml.base.param.IUrlParameter;
import org.ow2.opensuit.xml.interfaces.IFrameContent;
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
 * INFORM OpenSUIT Action This action provides a simple rendered component in
 * charge of displaying a message, and an acknowledgment button.<br>
 * Clicking it invokes a callback url, that afterwards computes the action to
 * perform.<br>
 * This action is typically used to display an informative (or error) message
 * and ask the user to acknowledge before continueing.
 * 
 */
@XmlDoc("This action displays a message, and a button."
        + "<br>After having read the message, the user should click the button to continue."
        + "<br>This action is typically used to implement an acknowledgment page.")
@XmlElement
public class Inform implements IAction, IFrameContent, IInitializable {

    @XmlAncestor
    private Application application;

    /**
     * Appended after "Info_" in the handler path and defaults to the empty string.
     */
    @XmlDoc("The action ID (for url callbacking).")
    @XmlAttribute(name = "ID", required = false)
    private String id = "";

    @XmlDoc("The name of the frame this page displays in. May be null (the default one will be used).")
    @XmlAttribute(name = "FrameName", required = false)
    private String frameName;

    /**
     * The name of this value is concatenated into the dialog's CSS class in render.
     */
    @XmlDoc("The message severity. Default: Info.")
    @XmlAttribute(name = "Severity", required = false)
    private Severity severity = Severity.Info;

    @XmlDoc("Additional parameters to pass to the action when it is invoked.")
    @XmlChildren(name = "AddParameters", minOccurs = 0)
    private IUrlParameter[] addParameters;

    @XmlDoc("The page displayed title.")
    @XmlChild(name = "Title")
    private Expression title;

    @XmlDoc("The page breadcrumb trail.")
    @XmlChild(name = "BreadCrumb", required = false)
    private IBreadCrumbDef breadcrumb;

    @XmlDoc("The displayed message.")
    @XmlChild(name = "Message")
    private Expression message;

    @XmlDoc("The action to trigger when the user clicks the acknowledgment button.")
    @XmlChild(name = "OnOk")
    private IAction onOk;

    @XmlAncestor
    private IPage page;

    @XmlAncestor
    private IFrame frame;

    /**
     * Example: page path "/Orders" with ID "saved" gives "/Orders/Info_saved"; without a page
     * ancestor the frame name is used, as in "/main/Info_saved". The "Info_" prefix keeps these
     * paths apart from Ask paths such as "/Orders/Ask_saved".
     */
    public String getPathID() {
        if (page != null) {
            return page.getPath() + "/Info_" + id;
        }
        return "/" + frame.getName() + "/Info_" + id;
    }

    public void initialize(IInitializationSupport initSupport, IInstantiationContext instContext) {
        application.registerRequestHandler(getPathID(), this);
    }

    /**
     * Builds the handler URL to invoke, then adds each additional parameter evaluated against the
     * current request; a null value becomes the text "null".
     */
    public String getURL(HttpServletRequest iRequest, boolean iEncodeHtml) throws Exception {
        // Construct the Request URL
        UrlBuilder url = application.createHandlerUrl(iRequest, this, "invoke");

        // Add parameters
        if (addParameters != null) {
            for (int i = 0; i < addParameters.length; i++) {
                url.setParameter(addParameters[i].getName(), String.valueOf(addParameters[i].getValue(iRequest)));
            }
        }

        // Return the final URL
        return url.toUrl(iRequest.getCharacterEncoding(), iEncodeHtml);
    }

    public void invoke(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        // A POST gets a redirect built with iEncodeHtml false, since the URL goes into a header
        // and not into HTML. Only other methods render the page.
        if ("POST".equals(iRequest.getMethod())) {
            // Handle posted form
            iResponse.sendRedirect(getURL(iRequest, false));
            return;
        }
        servePage(iRequest, iResponse);
    }

    @Override
    public String getFrameName() {
        return frameName;
    }

    public String getTitle(HttpServletRequest request) throws Exception {
        return ExpressionUtils.getMessage(title, request);
    }

    public IBreadCrumbDef getBreadCrumbDef() {
        return breadcrumb;
    }

    public void servePage(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        // Looked up by FrameName. This local hides the ancestor frame field, which is used only
        // for the path ID.
        IFrame frame = application.getFrame(getFrameName());
        HtmlUtils.renderPage(iRequest, iResponse, frame, this, getTitle(iRequest), 0, frame.getFaviconUrl(iRequest));
    }

    public void preRender(HttpServletRequest request) throws Exception {
    }

    public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {

        // Fetch the writer
        PrintWriter iWriter = iResponse.getWriter();

        // The severity name is appended with no separator, giving "osuit-Inform" followed by that
        // name, for example "osuit-InformInfo" if Severity.Info's name is "Info".
        iWriter.println("<div class='osuit-Dialog osuit-Inform" + severity.getName() + "'>");
        iWriter.println("<p class='osuit-Message'>");
        iWriter.println(HtmlUtils.encode2HTML(ExpressionUtils.getMessage(message, iRequest)));
        iWriter.println("</p>");
        iWriter.print("<div class='osuit-Buttons'>");
        iWriter.print("<ul>");
        {
            // Acknowledgment button
            String nextUrl = onOk.getURL(iRequest, true);
            iWriter.print("<li>");
            iWriter.print("<a class='osuit-Button' href='");
            iWriter.print(nextUrl);
            iWriter.print("'>");
            iWriter.print(HtmlUtils.encode2HTML(BaseMessages.getMessage(iResponse.getLocale(), "button.continue")));
            iWriter.print("</a>");
            iWriter.println("</li>");
        }

        iWriter.print("</ul>");
        iWriter.println("</div>"); // Buttons
        iWriter.println("</div>"); // Inform dialog

    }

}
