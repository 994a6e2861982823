package org.ow2.opensuit.xmlmap.annotations;

/**
 * Documents an element or a field of the descriptor.
 */
public @interface XmlDoc {
    String value();
}
