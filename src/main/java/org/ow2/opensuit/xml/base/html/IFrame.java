/*
 * A frame exposes its name and a favicon URL for a given request.
 */
package org.ow2.opensuit.xml.base.html;

import javax.servlet.http.HttpServletRequest;

public interface IFrame {
    String getName();

    String getFaviconUrl(HttpServletRequest request);
}
