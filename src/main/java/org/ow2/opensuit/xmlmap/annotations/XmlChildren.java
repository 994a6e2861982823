package org.ow2.opensuit.xmlmap.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Fills an array field from the elements of the child of that name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlChildren {
    String name();

    /**
     * Fewer items, or a missing wrapper, add a validation message.
     */
    int minOccurs() default 1;
}
