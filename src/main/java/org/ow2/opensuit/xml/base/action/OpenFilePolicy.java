/*
 * The three values a descriptor may give as an open-file policy.
 */
package org.ow2.opensuit.xml.base.action;

public enum OpenFilePolicy {
    AUTO, SAVE, INLINE
}
