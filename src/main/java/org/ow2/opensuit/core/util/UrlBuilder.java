/*
 * Holds a path plus ordered query parameters and renders them as one URL, URL-encoding each name
 * and value and optionally HTML-escaping the result.
 */
package org.ow2.opensuit.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a URL from a path and query parameters.
 */
public class UrlBuilder {

    private final String path;

    /**
     * Replacing a value keeps the parameter at its first position.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public UrlBuilder(String path) {
        this.path = path;
    }

    /**
     * Sets or replaces one parameter; the parameters keep their order.
     */
    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String toUrl(String charset, boolean encodeHtml) throws UnsupportedEncodingException {
        if (charset == null) {
            charset = "UTF-8";
        }
        StringBuilder url = new StringBuilder(path);
        // Example: path /app/x with year=2026 and then from=export gives
        // /app/x?year=2026&from=export, or &amp; between the two when encodeHtml is true.
        char separator = '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            url.append(separator).append(URLEncoder.encode(parameter.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), charset));
            separator = '&';
        }
        return encodeHtml ? HtmlUtils.encode2HTML(url.toString()) : url.toString();
    }
}
