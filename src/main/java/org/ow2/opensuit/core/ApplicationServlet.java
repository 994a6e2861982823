/*
 * Loads the application descriptor once at startup and dispatches each request to a handler object
 * by reflection. service tries the prefixes of the path info from longest to shortest and asks the
 * Application for a handler registered under each one. On the first hit it calls that handler's
 * public method named by the next segment, passing the request and response. A request that
 * reaches no such method gets a 404.
 */
package org.ow2.opensuit.core;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ow2.opensuit.xml.base.Application;
import org.ow2.opensuit.xml.base.action.Ask;
import org.ow2.opensuit.xml.base.action.Download;
import org.ow2.opensuit.xml.base.action.GoTo;
import org.ow2.opensuit.xml.base.action.Inform;
import org.ow2.opensuit.xml.base.html.Frame;
import org.ow2.opensuit.xml.base.page.Page;
import org.ow2.opensuit.xml.base.param.UrlParameter;
import org.ow2.opensuit.xmlmap.XmlLoader;

/**
 * Loads /WEB-INF/application.xml and serves its request handlers: the registered path that the
 * path info starts with picks the handler, and the next segment names the method to call.
 */
public class ApplicationServlet extends HttpServlet {

    private Application application;

    @Override
    public void init() throws ServletException {
        try (InputStream input = getServletContext().getResourceAsStream("/WEB-INF/application.xml")) {
            // Only the listed classes can appear as tags. The root must build into an Application,
            // or the cast fails and startup is refused.
            application = (Application) new XmlLoader(Application.class, Frame.class, Page.class, Ask.class,
                    Inform.class, Download.class, GoTo.class, UrlParameter.class).load(input);
        } catch (Exception e) {
            throw new ServletException(e.getMessage(), e);
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String path = request.getPathInfo();
        // The longest registered path comes first
        for (int i = path == null ? -1 : path.lastIndexOf('/'); i > 0; i = path.lastIndexOf('/', i - 1)) {
            Object handler = application.getRequestHandler(path.substring(0, i));
            if (handler != null) {
                String name = path.substring(i + 1).split("/")[0];
                try {
                    Method method = handler.getClass().getMethod(name, HttpServletRequest.class,
                            HttpServletResponse.class);
                    method.invoke(handler, request, response);
                    return;
                } catch (NoSuchMethodException e) {
                    // A matched handler that lacks the method ends the search; shorter prefixes
                    // are not tried.
                    break;
                } catch (InvocationTargetException e) {
                    throw new ServletException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new ServletException(e);
                }
            }
        }
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
}
