/*
 * Declares no methods; implementing classes are only grouped under this type.
 */
package org.ow2.opensuit.xml.base.html.breadcrumb;

public interface IBreadCrumbDef {
}
