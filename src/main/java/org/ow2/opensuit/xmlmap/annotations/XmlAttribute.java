package org.ow2.opensuit.xmlmap.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Fills a field from the attribute of that name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlAttribute {
    String name();

    /**
     * A missing required attribute adds a message; a missing optional one leaves the field as it
     * is.
     */
    boolean required() default true;
}
