/*
 * Builds an object tree from a descriptor in two passes. First, build and fill create the objects
 * depth first and record each one in document order. They set annotated fields from attributes,
 * child elements and enclosing objects. Then each recorded object is initialized, and the
 * initialized set makes each one run once, even when an element has already initialized a child
 * early. Mistakes are collected, so load reports all of them in one exception.
 */
package org.ow2.opensuit.xmlmap;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;
import org.ow2.opensuit.xmlmap.interfaces.IInstantiationContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a descriptor into objects. An element's tag is the simple name of its class, and the
 * annotated fields of the class are filled from the element's attributes and children. One
 * loader loads one descriptor.
 */
public class XmlLoader implements IInitializationSupport, IInstantiationContext {

    private final List<Class<?>> classes;

    // Every object built, in document order
    private final List<Object> objects = new ArrayList<Object>();
    /**
     * Objects whose initialization has started; a repeated call for the same object does nothing.
     */
    private final Set<Object> initialized = new HashSet<Object>();
    /**
     * Objects that received any validation message; initialize reports them as invalid.
     */
    private final Set<Object> invalid = new HashSet<Object>();
    private final StringBuilder messages = new StringBuilder();

    public XmlLoader(Class<?>... classes) {
        this.classes = Arrays.asList(classes);
    }

    /**
     * Builds the objects and initializes them; fails with all validation messages, if any.
     */
    public Object load(InputStream input) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement();
        // The ancestors list starts empty. fill pushes an object while its children are built and
        // pops it afterwards.
        Object result = build(root, new ArrayList<Object>());
        for (Object object : objects) {
            initialize(object);
        }
        // Structural failures, such as an unknown tag, throw at once; only attribute, child and
        // initialization mistakes arrive here.
        if (messages.length() > 0) {
            throw new Exception("Invalid descriptor:" + messages);
        }
        return result;
    }

    private Object build(Element element, List<Object> ancestors) throws Exception {
        for (Class<?> type : classes) {
            // The first listed class with that simple name wins, and it needs a no-argument
            // constructor.
            if (type.getSimpleName().equals(element.getTagName())) {
                Object object = type.getDeclaredConstructor().newInstance();
                fill(object, element, ancestors);
                return object;
            }
        }
        throw new Exception("Unknown element <" + element.getTagName() + ">");
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void fill(Object object, Element element, List<Object> ancestors) throws Exception {
        // The object is recorded before its children are built, which gives the initialization
        // pass a parent-before-child order.
        objects.add(object);
        // Walks the superclasses too, so annotated fields declared in a base class such as
        // BaseBeanProvider get filled.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                XmlAttribute attribute = field.getAnnotation(XmlAttribute.class);
                XmlChild child = field.getAnnotation(XmlChild.class);
                XmlChildren children = field.getAnnotation(XmlChildren.class);
                field.setAccessible(field.getAnnotations().length > 0);
                if (field.isAnnotationPresent(XmlAncestor.class)) {
                    // Searches from the innermost ancestor outward, so the nearest enclosing
                    // object of a compatible type wins. If none matches, the field keeps its
                    // value.
                    for (int i = ancestors.size() - 1; i >= 0; i--) {
                        if (field.getType().isInstance(ancestors.get(i))) {
                            field.set(object, ancestors.get(i));
                            break;
                        }
                    }
                } else if (attribute != null) {
                    if (element.hasAttribute(attribute.name())) {
                        String value = element.getAttribute(attribute.name());
                        // An enum field takes the constant of exactly that name. An unknown name
                        // throws out of load instead of adding a message.
                        field.set(object, field.getType().isEnum() ? Enum.valueOf((Class) field.getType(), value) : value);
                    } else if (attribute.required()) {
                        addValidationMessage(object, attribute.name(), 1, "required attribute is missing");
                    }
                } else if (child != null || children != null) {
                    String name = child != null ? child.name() : children.name();
                    List<Element> wrappers = elements(element, name);
                    // This object counts as an ancestor only while its own children are built.
                    ancestors.add(object);
                    if (child != null && !wrappers.isEmpty()) {
                        field.set(object, buildChild(wrappers.get(0), field.getType(), ancestors));
                    } else if (child != null && child.required()) {
                        addValidationMessage(object, name, 1, "required child is missing");
                    } else if (children != null) {
                        // Example: <Actions><GoTo/><GoTo/></Actions> gives two items. With no
                        // Actions element the array stays null, and a minOccurs of 1 records a
                        // message.
                        List<Element> items = wrappers.isEmpty() ? wrappers : elements(wrappers.get(0), null);
                        if (items.size() < children.minOccurs()) {
                            addValidationMessage(object, name, 1, "at least " + children.minOccurs() + " element(s) expected");
                        }
                        if (!wrappers.isEmpty()) {
                            // The array length is the item count. Each item must build into the
                            // component type, or Array.set throws.
                            Object array = Array.newInstance(field.getType().getComponentType(), items.size());
                            for (int i = 0; i < items.size(); i++) {
                                Array.set(array, i, build(items.get(i), ancestors));
                            }
                            field.set(object, array);
                        }
                    }
                    ancestors.remove(ancestors.size() - 1);
                }
            }
        }
    }

    /**
     * A wrapper holding an element builds that element; one holding only text builds the type
     * from the text with its String constructor.
     */
    private Object buildChild(Element wrapper, Class<?> type, List<Object> ancestors) throws Exception {
        List<Element> items = elements(wrapper, null);
        if (!items.isEmpty()) {
            return build(items.get(0), ancestors);
        }
        // A text-only wrapper such as <Url>/x</Url> becomes new Expression("/x"). The wrapper's
        // attributes and the enclosing objects then fill it, and it is recorded like any other
        // object.
        Object object = type.getConstructor(String.class).newInstance(wrapper.getTextContent());
        fill(object, wrapper, ancestors);
        return object;
    }

    /**
     * Returns only direct element children, in order; text and comments are skipped, and a null
     * name accepts any tag.
     */
    private static List<Element> elements(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(((Element) node).getTagName()))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    public boolean initialize(Object child) {
        if (child == null) {
            return false;
        }
        // Every non-null object counts as initialized, but only IInitializable ones run
        // initialize.
        if (initialized.add(child) && child instanceof IInitializable) {
            ((IInitializable) child).initialize(this, this);
        }
        // False once any message has named the child, including messages added during the child's
        // own initialization.
        return !invalid.contains(child);
    }

    public void addValidationMessage(Object element, String attribute, int level, String message) {
        // Each message becomes a line such as 'Ask Buttons: required attribute is missing' under
        // the 'Invalid descriptor:' heading that load adds.
        invalid.add(element);
        messages.append("\n  ").append(element.getClass().getSimpleName())
                .append(attribute == null ? "" : " " + attribute).append(": ").append(message);
    }
}
