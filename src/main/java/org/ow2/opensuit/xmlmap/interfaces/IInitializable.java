package org.ow2.opensuit.xmlmap.interfaces;

/**
 * An element that is initialized once the descriptor is loaded.
 */
public interface IInitializable {
    /**
     * XmlLoader calls this at most once, after the whole descriptor is built.
     */
    void initialize(IInitializationSupport initSupport, IInstantiationContext instContext);
}
