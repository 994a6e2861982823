/*
 * A page exposes one value: the path it lives under.
 */
package org.ow2.opensuit.xml.base.page;

public interface IPage {
    String getPath();
}
