/*
 * Declares no methods; XmlLoader passes itself as this context.
 */
package org.ow2.opensuit.xmlmap.interfaces;

public interface IInstantiationContext {
}
