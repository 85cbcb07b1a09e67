package com.alvilin.core;

import java.lang.reflect.Method;

/**
 * Generates a name that is unique in a UniqueNameContext: the element's base name (its element
 * name, else its class name without "Impl"), followed by the first number from 1 on that makes it
 * unique.
 */
public class UniqueNameGenerator {

    private static final UniqueNameGenerator instance = new UniqueNameGenerator();

    protected UniqueNameGenerator() {
    }

    public static UniqueNameGenerator getInstance() {
        return instance;
    }

    public String generateUniqueName(UniqueNameContext context, Object source, String propertyName) {
        String base = getBaseName(source);
        if (context.isUnique(base, source, propertyName)) {
            return base;
        }
        int i = 1;
        // Numbering starts at 1, so the names run "Task", "Task1", "Task2". The loop only ends
        // once the context reports a name unique.
        while (!context.isUnique(base + i, source, propertyName)) {
            i++;
        }
        return base + i;
    }

    private String getBaseName(Object source) {
        try {
            // Any failure counts as having no element name: a missing method, or a getter that
            // throws.
            Method m = source.getClass().getMethod("getElementName");
            Object name = m.invoke(source);
            if (name instanceof String && ((String) name).length() > 0) {
                return (String) name;
            }
        } catch (Exception e) {
            // no element name: fall back to the class name
        }
        String name = source.getClass().getSimpleName();
        if (name.endsWith("Impl")) {
            // The 4 is the length of "Impl", so "OrderImpl" becomes "Order".
            name = name.substring(0, name.length() - 4);
        }
        return name;
    }
}
