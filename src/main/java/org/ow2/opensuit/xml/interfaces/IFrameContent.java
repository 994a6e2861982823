/*
 * Content placed inside a rendered page; HtmlUtils.renderPage calls preRender on it and then
 * render, after writing the page heading.
 */
package org.ow2.opensuit.xml.interfaces;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A content rendered inside a frame page.
 */
public interface IFrameContent {
    String getFrameName();

    void preRender(HttpServletRequest request) throws Exception;

    void render(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
