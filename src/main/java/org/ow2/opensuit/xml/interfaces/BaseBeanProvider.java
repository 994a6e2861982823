/*
 * A base for bean providers that pass the names they cannot answer to the nearest enclosing
 * provider. Subclasses call the getParent methods as their fallback.
 */
package org.ow2.opensuit.xml.interfaces;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;

/**
 * A bean provider that hands the names it does not know to the enclosing provider.
 */
public abstract class BaseBeanProvider implements IBeanProvider {

    /**
     * The loader fills this with the nearest enclosing IBeanProvider. It is null at the top, where
     * lookups fail.
     */
    @XmlAncestor
    private IBeanProvider parentProvider;

    /**
     * Turns a missing parent into UnresolvedBeanError, so type and value lookups fail the same
     * way.
     */
    private IBeanProvider getParent(String name) throws UnresolvedBeanError {
        if (parentProvider == null) {
            throw new UnresolvedBeanError(name);
        }
        return parentProvider;
    }

    protected Type getParentBeanGenericType(String name) throws UnresolvedBeanError {
        return getParent(name).getBeanGenericType(name);
    }

    protected Class<?> getParentBeanType(String name) throws UnresolvedBeanError {
        return getParent(name).getBeanType(name);
    }

    protected Object getParentBeanValue(HttpServletRequest request, String name) throws Exception {
        return getParent(name).getBeanValue(request, name);
    }

    /**
     * Listing and description lookups do not throw at the top; they return an empty list or null
     * instead.
     */
    protected List<String> getParentBeanNames() {
        return parentProvider == null ? new ArrayList<String>() : parentProvider.getBeanNames();
    }

    protected String getParentBeanDescription(String name) {
        return parentProvider == null ? null : parentProvider.getBeanDescription(name);
    }
}
