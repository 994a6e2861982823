/*
 * A named URL parameter whose value is computed on each request.
 */
package org.ow2.opensuit.xml.base.param;

import javax.servlet.http.HttpServletRequest;

public interface IUrlParameter {
    String getName();

    Object getValue(HttpServletRequest request) throws Exception;
}
