package org.ow2.opensuit.core.expression;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xml.base.binding.Expression;

public class ExpressionUtils {
    /**
     * The expression's value as a String; null for a null expression or value.
     */
    public static String getMessage(Expression expression, HttpServletRequest request) throws Exception {
        Object value = expression == null ? null : expression.invoke(request);
        // A non-String value is converted with String.valueOf.
        return value == null ? null : String.valueOf(value);
    }
}
