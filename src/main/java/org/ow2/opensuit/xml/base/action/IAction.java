package org.ow2.opensuit.xml.base.action;

import javax.servlet.http.HttpServletRequest;

/**
 * An action that a link leads to.
 */
public interface IAction {
    /**
     * With iEncodeHtml the URL comes escaped for use in HTML.
     */
    String getURL(HttpServletRequest iRequest, boolean iEncodeHtml) throws Exception;
}
