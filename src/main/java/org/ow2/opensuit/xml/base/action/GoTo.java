/*
 * A link action whose target URL comes from an expression that is evaluated on each request.
 */
package org.ow2.opensuit.xml.base.action;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.core.expression.ExpressionUtils;
import org.ow2.opensuit.core.util.HtmlUtils;
import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

@XmlDoc("This action leads to a URL.")
@XmlElement
public class GoTo implements IAction {

    @XmlDoc("The URL; a path starting with '/' is in this web application.")
    @XmlChild(name = "Url")
    private Expression url;

    public String getURL(HttpServletRequest iRequest, boolean iEncodeHtml) throws Exception {
        String result = ExpressionUtils.getMessage(url, iRequest);
        // Example: with context path /app, /reports becomes /app/reports; absolute URLs and
        // relative paths pass through unchanged.
        if (result.startsWith("/")) {
            result = iRequest.getContextPath() + result;
        }
        // HTML-escaped when the URL goes into markup, such as an href attribute.
        return iEncodeHtml ? HtmlUtils.encode2HTML(result) : result;
    }
}
