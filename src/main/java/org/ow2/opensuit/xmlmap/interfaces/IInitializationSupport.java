package org.ow2.opensuit.xmlmap.interfaces;

public interface IInitializationSupport {
    /**
     * Initializes the child now if it has not been; true when it is non-null and valid.
     */
    boolean initialize(Object child);

    /**
     * Any message marks the element invalid and makes the load fail.
     */
    void addValidationMessage(Object element, String attribute, int level, String message);
}
