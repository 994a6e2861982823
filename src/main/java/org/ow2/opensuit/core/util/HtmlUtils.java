/*
 * Escapes text for HTML and writes a complete UTF-8 page: a title heading followed by the given
 * content.
 */
package org.ow2.opensuit.core.util;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ow2.opensuit.xml.base.html.IFrame;
import org.ow2.opensuit.xml.interfaces.IFrameContent;

public class HtmlUtils {
    /**
     * Escapes the characters that have a meaning in HTML text and attributes.
     */
    public static String encode2HTML(String text) {
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first; otherwise the entities added for the other characters
        // would be escaped again, turning < into &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * Writes a whole HTML page around the content.
     */
    public static void renderPage(HttpServletRequest iRequest, HttpServletResponse iResponse, IFrame frame,
            IFrameContent content, String title, int flags, String faviconUrl) throws Exception {
        // Set before getWriter, since the writer's charset is fixed when the writer is obtained.
        iResponse.setContentType("text/html; charset=UTF-8");
        PrintWriter iWriter = iResponse.getWriter();
        iWriter.println("<!DOCTYPE html>");
        iWriter.println("<html><head><meta charset='UTF-8'>");
        iWriter.println("<title>" + encode2HTML(title) + "</title>");
        if (faviconUrl != null) {
            iWriter.println("<link rel='icon' href='" + encode2HTML(faviconUrl) + "'>");
        }
        iWriter.println("</head><body>");
        iWriter.println("<h1>" + encode2HTML(title) + "</h1>");
        // preRender runs before any content is written. The content must write through getWriter,
        // because the writer is already taken and getOutputStream would then fail.
        content.preRender(iRequest);
        content.render(iRequest, iResponse);
        iWriter.println("</body></html>");
    }
}
