/*
 * Three severity levels; getName returns the constant's name, such as Warning.
 */
package org.ow2.opensuit.xml.base.enums;

public enum Severity {
    Info, Warning, Error;

    public String getName() {
        return name();
    }
}
