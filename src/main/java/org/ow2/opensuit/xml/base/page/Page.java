/*
 * A named page inside a frame whose descriptor entry must list at least one action; its path joins
 * the frame's name and its own.
 */
package org.ow2.opensuit.xml.base.page;

import org.ow2.opensuit.xml.base.action.IAction;
import org.ow2.opensuit.xml.base.html.IFrame;
import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

@XmlDoc("A page of a frame; its actions are served under the page's path.")
@XmlElement
public class Page implements IPage {

    @XmlDoc("The page name.")
    @XmlAttribute(name = "Name")
    private String name;

    @XmlDoc("The actions of this page.")
    @XmlChildren(name = "Actions")
    private IAction[] actions;

    /**
     * Set by the loader to the nearest enclosing IFrame.
     */
    @XmlAncestor
    private IFrame frame;

    /**
     * Example: page help in frame main gives /main/help.
     */
    public String getPath() {
        return "/" + frame.getName() + "/" + name;
    }
}
