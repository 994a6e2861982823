/*
 * Compiles the expression text once, at initialization, into literal strings and bean references.
 * Each reference is a bean name plus a chain of method calls, checked against the bean's type.
 * invoke evaluates these parts on each request: a lone reference yields its final object, and
 * anything else yields the joined text. The provider is the nearest enclosing IBeanProvider.
 */
package org.ow2.opensuit.xml.base.binding;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xml.interfaces.IBeanProvider;
import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;
import org.ow2.opensuit.xmlmap.interfaces.IInstantiationContext;

/**
 * An expression: the text outside ${...} is literal; inside stands a bean name followed by zero
 * or more .method('arg', ...) calls whose arguments are single-quoted strings.
 */
public class Expression implements IInitializable {

    /**
     * BEAN finds the start of a reference, CALL matches one .method('a', 'b') step, ARG matches
     * each quoted argument and END matches the closing brace. A bean name may include $, but an
     * argument cannot contain a single quote.
     */
    private static final Pattern BEAN = Pattern.compile("\\$\\{\\s*([$\\w]+)");
    private static final Pattern CALL = Pattern.compile("\\s*\\.(\\w+)\\(((?:\\s*'[^']*'\\s*,?)*)\\)");
    private static final Pattern ARG = Pattern.compile("'([^']*)'");
    private static final Pattern END = Pattern.compile("\\s*\\}");

    @XmlAncestor
    private IBeanProvider provider;

    private final String text;

    // Literal strings and bean references, in text order
    private final List<Object> parts = new ArrayList<Object>();

    /**
     * After a successful initialize this is String, unless the text is exactly one reference; then
     * it is the type of the last call's result, or the bean's own type.
     */
    private Class<?> type = String.class;

    public Expression(String text) {
        this.text = text;
    }

    private static class Reference {
        private String bean;
        private List<Method> methods = new ArrayList<Method>();
        private List<Object[]> args = new ArrayList<Object[]>();
    }

    public void initialize(IInitializationSupport initSupport, IInstantiationContext instContext) {
        Matcher m = BEAN.matcher(text);
        int pos = 0;
        // find(int) resets the matcher and drops the region set for the previous reference, so the
        // search covers the rest of the text.
        while (m.find(pos)) {
            if (m.start() > pos) {
                parts.add(text.substring(pos, m.start()));
            }
            Reference ref = new Reference();
            ref.bean = m.group(1);
            Class<?> refType;
            try {
                if (provider == null) {
                    throw new IBeanProvider.UnresolvedBeanError(ref.bean);
                }
                refType = provider.getBeanType(ref.bean);
            } catch (IBeanProvider.UnresolvedBeanError e) {
                initSupport.addValidationMessage(this, null, 1, e.getMessage() + " in '" + text + "'");
                // The first mistake ends initialization with one message, and the loader then
                // refuses the whole descriptor.
                return;
            }
            pos = m.end();
            m.usePattern(CALL);
            // lookingAt anchors each call exactly where the previous one ended, so the first text
            // that is not a call ends the chain.
            while (m.region(pos, text.length()).lookingAt()) {
                List<String> args = new ArrayList<String>();
                Matcher arg = ARG.matcher(m.group(2));
                while (arg.find()) {
                    args.add(arg.group(1));
                }
                Class<?>[] params = new Class<?>[args.size()];
                Arrays.fill(params, String.class);
                try {
                    // Methods are matched by name and by a count of String parameters; for
                    // example, print('Total', 'x') looks for print(String, String).
                    Method method = refType.getMethod(m.group(1), params);
                    ref.methods.add(method);
                    ref.args.add(args.toArray());
                    // The next call in the chain is resolved on this method's declared return
                    // type.
                    refType = method.getReturnType();
                } catch (NoSuchMethodException e) {
                    initSupport.addValidationMessage(this, null, 1, "Unknown method " + m.group(1) + " with "
                            + params.length + " String parameter(s) on " + refType.getName() + " in '" + text + "'");
                    return;
                }
                pos = m.end();
            }
            m.usePattern(END);
            // Any non-whitespace text between the last call and the closing brace is reported as a
            // syntax error at that offset.
            if (!m.region(pos, text.length()).lookingAt()) {
                initSupport.addValidationMessage(this, null, 1, "Syntax error at " + pos + " in '" + text + "'");
                return;
            }
            pos = m.end();
            m.usePattern(BEAN);
            parts.add(ref);
            type = refType;
        }
        if (pos < text.length()) {
            parts.add(text.substring(pos));
        }
        // Example: '${user.getName()}' keeps getName's return type, while 'Hi ${user.getName()}!'
        // splits into three parts and becomes String.
        if (!isSingleReference()) {
            type = String.class;
        }
    }

    private boolean isSingleReference() {
        return parts.size() == 1 && parts.get(0) instanceof Reference;
    }

    private Object evaluate(HttpServletRequest request, Reference ref) throws Exception {
        Object value = provider.getBeanValue(request, ref.bean);
        for (int i = 0; i < ref.methods.size(); i++) {
            // The bean value is fetched on each request, then each call runs on the previous
            // result.
            value = ref.methods.get(i).invoke(value, ref.args.get(i));
        }
        return value;
    }

    public Object invoke(HttpServletRequest request) throws Exception {
        if (isSingleReference()) {
            return evaluate(request, (Reference) parts.get(0));
        }
        StringBuilder result = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder appends each reference's value, so a null value reads as null in the
            // text.
            result.append(part instanceof Reference ? evaluate(request, (Reference) part) : part);
        }
        return result.toString();
    }

    public Class<?> getType() {
        return type;
    }
}
