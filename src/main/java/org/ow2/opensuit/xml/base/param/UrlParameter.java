/*
 * A URL parameter from the descriptor, made of a fixed name and an expression for its value.
 */
package org.ow2.opensuit.xml.base.param;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

@XmlDoc("A parameter added to a URL.")
@XmlElement
public class UrlParameter implements IUrlParameter {

    @XmlDoc("The parameter name.")
    @XmlAttribute(name = "Name")
    private String name;

    /**
     * Required child: without a Value element, the descriptor is refused.
     */
    @XmlDoc("The parameter value.")
    @XmlChild(name = "Value")
    private Expression value;

    public String getName() {
        return name;
    }

    /**
     * Returns the expression's value unconverted: a lone bean reference yields the bean's own
     * object, and anything else yields a String.
     */
    public Object getValue(HttpServletRequest request) throws Exception {
        return value.invoke(request);
    }
}
