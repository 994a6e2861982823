/*
 * Renders a confirmation page with a message and two link buttons that point at the URLs of the
 * nested OnYes and OnNo actions. At initialization the action registers itself with the
 * Application under a path built from its page or frame ancestor and its ID. getURL then asks the
 * Application for a handler URL that leads back to invoke. A POST to invoke gets a redirect to
 * that same URL, and any other request serves the page through HtmlUtils.renderPage, with this
 * object as the frame content whose render method writes the dialog markup.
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
import org.ow2.opensuit.xml.base.enums.AskBoxButtons;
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
 * ASK OpenSUIT Action This action provides a simple rendered component in
 * charge of displaying a message, and a couple of Yes/No buttons (or Ok/Cancel
 * if this is what you prefer).<br>
 * Clicking Yes or No invokes a callback url, that afterwards computes the
 * action to perform.<br>
 * This action is typically used to ask confirmation before performing a
 * dangerous operation such as DB entry deletion for instance.
 * 
 */
@XmlDoc("This action asks a question to the user, that chooses either Yes or No (or Ok/Cancel)."
        + "<br/>Such a page displays a message (actually a question), " + "a Yes and a No button."
        + "<br/>The application should react to the user's response."
        + "<br/>This action is typically used to implement user confirmation.")
@XmlElement
public class Ask implements IAction, IFrameContent, IInitializable {

    /**
     * Injected ancestor Application, used to register the handler, build URLs and look up the
     * frame to render in.
     */
    @XmlAncestor
    private Application application;

    /**
     * Appended after "Ask_" in the handler path, so Ask actions under the same page or frame are
     * told apart only by this value. When unset it is the empty string.
     */
    @XmlDoc("The action ID (for url callbacking).")
    @XmlAttribute(name = "ID", required = false)
    private String id = "";

    @XmlDoc("The name of the frame this page displays in. May be null (the default one will be used).")
    @XmlAttribute(name = "FrameName", required = false)
    private String frameName;

    /**
     * Only OkCancel changes the labels; any other value, including an unset null, gives Yes/No.
     */
    @XmlDoc("The buttons style to apply.")
    @XmlAttribute(name = "Buttons")
    private AskBoxButtons buttons;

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

    @XmlDoc("The action to trigger when the user presses Yes (or Ok).")
    @XmlChild(name = "OnYes")
    private IAction onYes;

    @XmlDoc("The action to trigger when the user presses No (or Cancel).")
    @XmlChild(name = "OnNo")
    private IAction onNo;

    /**
     * The page and frame ancestors are used only to build the path ID, and the page wins when both
     * are present.
     */
    @XmlAncestor
    private IPage page;

    @XmlAncestor
    private IFrame frame;

    /**
     * Builds the registration key. Example: page path "/Users/Delete" with ID "confirm" gives
     * "/Users/Delete/Ask_confirm"; with no page ancestor and a frame named "main" it gives
     * "/main/Ask_confirm". With neither ancestor, frame.getName() throws NullPointerException.
     */
    public String getPathID() {
        if (page != null) {
            return page.getPath() + "/Ask_" + id;
        }
        return "/" + frame.getName() + "/Ask_" + id;
    }

    public void initialize(IInitializationSupport initSupport, IInstantiationContext instContext) {
        // Registers under getPathID(), so the page or frame ancestor must already be injected when
        // initialize runs.
        application.registerRequestHandler(getPathID(), this);
    }

    public String getURL(HttpServletRequest iRequest, boolean iEncodeHtml) throws Exception {

        // Construct the Request URL
        UrlBuilder url = application.createHandlerUrl(iRequest, this, "invoke");

        // Add parameters
        if (addParameters != null) {
            // Each extra parameter is evaluated against the current request and turned into text
            // with String.valueOf, so a null value becomes the text "null".
            for (int i = 0; i < addParameters.length; i++) {
                url.setParameter(addParameters[i].getName(), String.valueOf(addParameters[i].getValue(iRequest)));
            }
        }

        // Return the final URL
        return url.toUrl(iRequest.getCharacterEncoding(), iEncodeHtml);
    }

    public void invoke(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        // A posted form is answered with a redirect to the GET form of this handler
        // (post/redirect/get). The URL is built with iEncodeHtml false because it goes into a
        // header, not into HTML.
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

    /**
     * This local frame hides the ancestor field: it is looked up by FrameName rather than taken
     * from the XML tree.
     */
    public void servePage(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        IFrame frame = application.getFrame(getFrameName());
        HtmlUtils.renderPage(iRequest, iResponse, frame, this, getTitle(iRequest), 0, frame.getFaviconUrl(iRequest));
    }

    public void preRender(HttpServletRequest request) throws Exception {
    }

    public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
        // Fetch the writer
        PrintWriter iWriter = iResponse.getWriter();

        iWriter.println("<div class='osuit-Dialog osuit-Ask'>");
        iWriter.println("<p class='osuit-Message'>");
        // Only the message is HTML-encoded here. The hrefs below rely on the nested actions'
        // getURL being called with iEncodeHtml true.
        iWriter.println(HtmlUtils.encode2HTML(ExpressionUtils.getMessage(message, iRequest)));
        iWriter.println("</p>");
        iWriter.print("<div class='osuit-Buttons'>");
        iWriter.print("<ul>");
        {
            // Yes button
            String yesUrl = onYes.getURL(iRequest, true);
            iWriter.print("<li>");
            iWriter.print("<a class='osuit-Button' href='");
            iWriter.print(yesUrl);
            iWriter.print("'>");
            // Labels come from the base messages for the response locale: "button.accept" and
            // "button.cancel" for OkCancel, "button.yes" and "button.no" otherwise.
            if (buttons == AskBoxButtons.OkCancel) {
                // Ok button
                iWriter.print(HtmlUtils.encode2HTML(BaseMessages.getMessage(iResponse.getLocale(), "button.accept")));
            } else {
                // Yes button
                iWriter.print(HtmlUtils.encode2HTML(BaseMessages.getMessage(iResponse.getLocale(), "button.yes")));
            }
            iWriter.print("</a>");
            iWriter.println("</li>");
        }
        {
            // No/Cancel button
            String cancelUrl = onNo.getURL(iRequest, true);
            iWriter.print("<li>");
            iWriter.print("<a class='osuit-Button' href='");
            iWriter.print(cancelUrl);
            iWriter.print("'>");
            if (buttons == AskBoxButtons.OkCancel) {
                // Cancel button
                iWriter.print(HtmlUtils.encode2HTML(BaseMessages.getMessage(iResponse.getLocale(), "button.cancel")));
            } else {
                // No button
                iWriter.print(HtmlUtils.encode2HTML(BaseMessages.getMessage(iResponse.getLocale(), "button.no")));
            }
            iWriter.print("</a>");
            iWriter.println("</li>");
        }
        iWriter.print("</ul>");
        iWriter.println("</div>"); // Buttons
        iWriter.println("</div>"); // Ask dialog

    }

}
