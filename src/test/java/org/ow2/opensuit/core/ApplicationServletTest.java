/*
 * Drives ApplicationServlet end to end on the example application and checks page text, redirects,
 * headers or status codes. Each test starts a servlet on a web application directory and sends
 * requests through mock servlet objects. Variants are made from a copy of the descriptor with one
 * text replaced, and descriptor mistakes are checked through the messages that refuse startup.
 */
package org.ow2.opensuit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletException;

import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Drives the servlet on the example application, src/main/webapp/WEB-INF/application.xml.
 */
public class ApplicationServletTest {

    private static ApplicationServlet start(String webapp) throws ServletException {
        ApplicationServlet servlet = new ApplicationServlet();
        // The file-system resource loader resolves /WEB-INF/application.xml under the given
        // directory, and init(config) stores the config and calls the servlet's init.
        servlet.init(new MockServletConfig(new MockServletContext(webapp, new FileSystemResourceLoader())));
        return servlet;
    }

    /** Starts on a copy of the example application with one text replaced. */
    private static ApplicationServlet start(String from, String to) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/application.xml")), "UTF-8");
        // Guards against a replacement that matches nothing, which would quietly test the
        // unmodified example.
        assertTrue(xml.contains(from));
        // Creates a fresh directory on each call, under target, which must already exist.
        Path webapp = Files.createTempDirectory(Paths.get("target"), "webapp");
        Files.createDirectory(webapp.resolve("WEB-INF"));
        Files.write(webapp.resolve("WEB-INF/application.xml"), xml.replace(from, to).getBytes("UTF-8"));
        return start(webapp.toString());
    }

    private static MockHttpServletResponse request(ApplicationServlet servlet, String method, String pathInfo)
            throws Exception {
        // Servlet path and path info are set explicitly; the mock's context path is empty, so
        // generated links start with /app.
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/app" + pathInfo);
        request.setServletPath("/app");
        request.setPathInfo(pathInfo);
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The test shares the servlet's package, so it can call the protected HttpServletRequest
        // overload of service directly.
        servlet.service(request, response);
        return response;
    }

    @Test
    public void askShowsEncodedMessageAndOkCancelLinks() throws Exception {
        String page = request(start("src/main/webapp"), "GET", "/main/Ask_export/invoke").getContentAsString();
        assertTrue(page, page.contains("<title>Export</title>"));
        // The ask message holds < and &, and both must appear escaped.
        assertTrue(page, page.contains("Totals &lt; 10 &amp; drafts"));
        assertTrue(page, page.contains("href='/app/main/Download/invoke/summary.txt?year=2026'>Ok</a>"));
        // Inside the attribute, the parameters are joined by &amp;.
        assertTrue(page, page.contains("href='/app/main/Info_cancelled/invoke?year=2026&amp;from=export'>Cancel</a>"));
    }

    @Test
    public void askWithYesNoButtons() throws Exception {
        // Swapping the button choice in the copied descriptor switches the links to Yes and No.
        String page = request(start("OkCancel", "YesNo"), "GET", "/main/Ask_export/invoke").getContentAsString();
        assertTrue(page, page.contains(">Yes</a>") && page.contains(">No</a>"));
    }

    @Test
    public void postRedirectsToGetUrlWithParameters() throws Exception {
        ApplicationServlet servlet = start("src/main/webapp");
        // A POST is answered with a redirect to the GET URL of the same handler, with a plain &
        // between the parameters.
        assertEquals("/app/main/Ask_export/invoke?year=2026",
                request(servlet, "POST", "/main/Ask_export/invoke").getRedirectedUrl());
        assertEquals("/app/main/Info_cancelled/invoke?year=2026&from=export",
                request(servlet, "POST", "/main/Info_cancelled/invoke").getRedirectedUrl());
    }

    @Test
    public void informShowsSeverityAndContinueLink() throws Exception {
        ApplicationServlet servlet = start("src/main/webapp");
        String page = request(servlet, "GET", "/main/Info_cancelled/invoke").getContentAsString();
        // The severity shows as a CSS class suffix: Warning here, Info for the help page.
        assertTrue(page, page.contains("class='osuit-Dialog osuit-InformWarning'"));
        assertTrue(page, page.contains("href='/app/main/Ask_export/invoke?year=2026'>Continue</a>"));
        page = request(servlet, "GET", "/main/help/Info_about/invoke").getContentAsString();
        assertTrue(page, page.contains("class='osuit-Dialog osuit-InformInfo'"));
        // A link to a download carries the file name after the method segment, and no query when
        // there are no parameters.
        assertTrue(page, page.contains("href='/app/main/help/Download/invoke/help.txt'>Continue</a>"));
    }

    @Test
    public void downloadSetsDispositionByPolicyAndWritesBody() throws Exception {
        ApplicationServlet servlet = start("src/main/webapp");
        MockHttpServletResponse response = request(servlet, "GET", "/main/Download/invoke/summary.txt");
        // Sent as attachment here and as inline for the help file, each with a plain file name and
        // a percent-encoded UTF-8 one.
        assertEquals("attachment; filename=\"summary.txt\"; filename*=UTF-8''summary.txt",
                response.getHeader("Content-Disposition"));
        assertEquals("Total: 42", response.getContentAsString());
        response = request(servlet, "GET", "/main/help/Download/invoke/help.txt");
        assertEquals("inline; filename=\"help.txt\"; filename*=UTF-8''help.txt", response.getHeader("Content-Disposition"));
        // The request ends in x, yet the header is built from the descriptor's FileName. The
        // folder part is dropped, and the non-ASCII letter becomes _ in the plain name but stays
        // percent-encoded in filename*.
        response = request(start("<FileName>help.txt", "<FileName>docs/Q1 help; v2, \u00e9.txt"), "GET",
                "/main/help/Download/invoke/x");
        assertEquals("inline; filename=\"Q1 help; v2, _.txt\"; filename*=UTF-8''Q1%20help%3B%20v2%2C%20%C3%A9.txt",
                response.getHeader("Content-Disposition"));
        // Without the OpenPolicy attribute, no Content-Disposition header is sent, but the body is
        // still written.
        response = request(start(" OpenPolicy=\"SAVE\"", ""), "GET", "/main/Download/invoke/summary.txt");
        assertNull(response.getHeader("Content-Disposition"));
        assertEquals("Total: 42", response.getContentAsString());
    }

    @Test
    public void unknownPathOrMethodIsNotFound() throws Exception {
        ApplicationServlet servlet = start("src/main/webapp");
        // No handler method exists for Nothing, and the Ask_export handler has no method named
        // nothing; both requests get 404.
        assertEquals(404, request(servlet, "GET", "/main/Nothing/invoke").getStatus());
        assertEquals(404, request(servlet, "GET", "/main/Ask_export/nothing").getStatus());
    }

    @Test
    public void textAroundBeanIsString() throws Exception {
        // Text after a bean reference makes the expression a String, so this file name is
        // accepted, whereas a bare bean is refused below.
        ApplicationServlet servlet = start(">reports/2026/", ">${$response}/");
        String page = request(servlet, "GET", "/main/Ask_export/invoke").getContentAsString();
        assertTrue(page, page.contains("/summary.txt?year=2026'>Ok</a>"));
    }

    @Test
    public void descriptorMistakesRefuseStart() throws Exception {
        // Each row holds a text to replace, its replacement, and a fragment expected in the
        // startup failure. The rows cover a missing attribute, a missing child, a wrong type, an
        // unknown bean and a call with the wrong argument count.
        String[][] mistakes = { { " Buttons=\"OkCancel\"", "", "Ask Buttons: required attribute is missing" },
                { "<Title>Export</Title>", "", "Ask Title: required child is missing" },
                { ">reports/2026/summary.txt<", ">${$response}<", "FileName has invalid type" },
                { "$response.getWriter().print('Total", "$responze.getWriter().print('Total", "Unresolved bean: $responze" },
                { "getWriter().print('Total", "getWriter().print('Total', 'x", "Unknown method print with 2" } };
        for (String[] mistake : mistakes) {
            try {
                start(mistake[0], mistake[1]);
                // fail throws an AssertionError, which the catch below does not take, so a start
                // that succeeds fails the test.
                fail(mistake[2]);
            } catch (ServletException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(mistake[2]));
            }
        }
    }
}
