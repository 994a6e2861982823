package org.ow2.opensuit.xml.interfaces;

import java.lang.reflect.Type;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides the named beans that expressions refer to.
 */
public interface IBeanProvider {
    Type getBeanGenericType(String name) throws UnresolvedBeanError;

    /**
     * Expressions call this at initialization to resolve their method calls, and call getBeanValue
     * at request time.
     */
    Class<?> getBeanType(String name) throws UnresolvedBeanError;

    Object getBeanValue(HttpServletRequest request, String name) throws Exception;

    List<String> getBeanNames();

    String getBeanDescription(String name);

    /**
     * Thrown for a bean name that no provider knows.
     */
    class UnresolvedBeanError extends Exception {
        public UnresolvedBeanError(String name) {
            // Expressions include this message in their validation messages.
            super("Unresolved bean: " + name);
        }
    }
}
