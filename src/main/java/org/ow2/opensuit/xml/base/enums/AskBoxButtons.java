/*
 * The two button pairs an ask dialog can show: Yes/No or Ok/Cancel.
 */
package org.ow2.opensuit.xml.base.enums;

public enum AskBoxButtons {
    YesNo, OkCancel
}
