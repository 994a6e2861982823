package org.ow2.opensuit.xmlmap.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Fills a field from the child of that name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlChild {
    String name();

    /**
     * A missing required child adds a message; a missing optional one leaves the field null.
     */
    boolean required() default true;
}
