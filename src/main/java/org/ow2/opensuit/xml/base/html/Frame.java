/*
 * A named frame read from the descriptor, holding its actions, its pages and an optional favicon
 * path.
 */
package org.ow2.opensuit.xml.base.html;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xml.base.action.IAction;
import org.ow2.opensuit.xml.base.page.IPage;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

@XmlDoc("A frame: the actions and pages that display in it.")
@XmlElement
public class Frame implements IFrame {

    @XmlDoc("The frame name.")
    @XmlAttribute(name = "Name")
    private String name;

    /**
     * Optional: leaving it out adds no validation message and makes getFaviconUrl return null.
     */
    @XmlDoc("The favicon path in the web application.")
    @XmlAttribute(name = "Favicon", required = false)
    private String favicon;

    /**
     * minOccurs is 0, so an absent Actions child leaves this array null and adds no message.
     */
    @XmlDoc("The actions of this frame.")
    @XmlChildren(name = "Actions", minOccurs = 0)
    private IAction[] actions;

    @XmlDoc("The pages of this frame.")
    @XmlChildren(name = "Pages", minOccurs = 0)
    private IPage[] pages;

    public String getName() {
        return name;
    }

    /**
     * Example: a favicon of /img/icon.png under context path /app gives /app/img/icon.png.
     */
    public String getFaviconUrl(HttpServletRequest request) {
        return favicon == null ? null : request.getContextPath() + favicon;
    }
}
