package org.ow2.opensuit.xmlmap.annotations;

/**
 * Marks a class that stands as an element in the descriptor.
 */
public @interface XmlElement {
}
