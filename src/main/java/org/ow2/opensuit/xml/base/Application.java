package org.ow2.opensuit.xml.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.core.util.UrlBuilder;
import org.ow2.opensuit.xml.base.html.IFrame;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

/**
 * The application: the descriptor's root, and the registry of its request handlers.
 */
@XmlDoc("The application root element.")
@XmlElement
public class Application {

    @XmlDoc("The application frames. The first one is the default frame.")
    @XmlChildren(name = "Frames")
    private IFrame[] frames;

    // Handlers by path, and the path each handler registered under
    private final Map<String, Object> handlers = new HashMap<String, Object>();
    /**
     * The reverse map lets a URL be built from the handler object alone.
     */
    private final Map<Object, String> paths = new HashMap<Object, String>();

    /**
     * A path registered twice keeps the later handler.
     */
    public void registerRequestHandler(String path, Object handler) {
        // A handler registered under a second path still serves the first one, but its URLs use
        // the later path.
        handlers.put(path, handler);
        paths.put(handler, path);
    }

    public Object getRequestHandler(String path) {
        return handlers.get(path);
    }

    private String getHandlerPath(HttpServletRequest request, Object handler, String method) {
        // With an empty context path, servlet path "/app", handler path "/main/Download" and
        // method "invoke", this gives "/app/main/Download/invoke".
        return request.getContextPath() + request.getServletPath() + paths.get(handler) + "/" + method;
    }

    public UrlBuilder createHandlerUrl(HttpServletRequest request, Object handler, String method) {
        return new UrlBuilder(getHandlerPath(request, handler, method));
    }

    /**
     * The handler URL followed by the file name, so that a browser saves under that name.
     */
    public UrlBuilder createServiceUrl(HttpServletRequest request, Object handler, String method, String fileName)
            throws UnsupportedEncodingException {
        String path = getHandlerPath(request, handler, method);
        if (fileName != null) {
            // URLEncoder writes a space as "+", which is not a space in a path, so it becomes
            // "%20": "Q1 help.txt" gives "Q1%20help.txt". The servlet ignores this segment when
            // dispatching.
            path += "/" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        }
        return new UrlBuilder(path);
    }

    /**
     * The frame of that name, the first frame for a null name, null when none matches.
     */
    public IFrame getFrame(String name) {
        // After a successful load there is at least one frame, because Frames defaults to
        // minOccurs 1.
        for (IFrame frame : frames) {
            if (name == null || name.equals(frame.getName())) {
                return frame;
            }
        }
        return null;
    }
}
