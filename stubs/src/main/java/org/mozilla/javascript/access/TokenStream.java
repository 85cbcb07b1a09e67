/*
 * Stand-in for the public TokenStream of the patched Rhino the code was built against. Rhino's own
 * org.mozilla.javascript.TokenStream is package-private in every served release, so this class opens it
 * by reflection and hands each call on to it: the tokens are Rhino's own (org.mozilla.javascript.Token).
 */
package org.mozilla.javascript.access;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.mozilla.javascript.Parser;

/**
 * Looks up the constructor and the three getters once, when the class is first loaded, so a Rhino
 * without them makes that load fail with ExceptionInInitializerError. Exceptions thrown inside
 * Rhino come out unwrapped: IOException from getToken, and any RuntimeException or Error. Any
 * other cause arrives wrapped in IllegalStateException.
 */
public class TokenStream {
    private static final Constructor<?> CONSTRUCTOR;
    private static final Method GET_TOKEN;
    private static final Method GET_STRING;
    private static final Method GET_OFFSET;

    static {
        try {
            Class<?> type = Class.forName("org.mozilla.javascript.TokenStream");
            CONSTRUCTOR = type.getDeclaredConstructor(Parser.class, Reader.class, String.class, int.class);
            GET_TOKEN = type.getDeclaredMethod("getToken");
            GET_STRING = type.getDeclaredMethod("getString");
            GET_OFFSET = type.getDeclaredMethod("getOffset");
            CONSTRUCTOR.setAccessible(true);
            GET_TOKEN.setAccessible(true);
            GET_STRING.setAccessible(true);
            GET_OFFSET.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Object stream;

    public TokenStream(Parser parser, Reader sourceReader, String sourceString, int lineno) {
        try {
            stream = CONSTRUCTOR.newInstance(parser, sourceReader, sourceString, lineno);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getToken() throws IOException {
        try {
            return (Integer) GET_TOKEN.invoke(stream);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getString() {
        return (String) call(GET_STRING);
    }

    public int getOffset() {
        return (Integer) call(GET_OFFSET);
    }

    private Object call(Method method) {
        try {
            return method.invoke(stream);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new IllegalStateException(cause);
    }
}
