package org.ow2.opensuit.xmlmap.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Fills a field with the nearest enclosing element of its type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlAncestor {
}
