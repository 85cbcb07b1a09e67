/*
 * Writes JSON text straight to the writer as calls arrive, tracking nesting with a stack of scopes
 * and one shared first flag. object and array push a scope and the end calls pop it; key turns the
 * top OBJECT_KEY into OBJECT_VALUE and beforeValue turns it back, so an object must alternate key
 * and value. Commas are written by key inside objects and by beforeValue inside arrays; an
 * IOException surfaces as a JSONException.
 */
package com.gartaro.oss.json.util;

import com.gartaro.oss.json.JSONException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes JSON text to a Writer as a stream of calls: object()/key()/value()/endObject() and
 * array()/value()/endArray(). Commas and string escaping are handled here; the caller flushes
 * the writer.
 */
public class JSONBuilder
{
    /**
     * OBJECT_KEY expects a key or endObject, OBJECT_VALUE expects exactly one value, ARRAY takes
     * values until endArray.
     */
    private enum Scope { OBJECT_KEY, OBJECT_VALUE, ARRAY }

    private final Writer writer;
    private final Deque<Scope> scopes = new ArrayDeque<Scope>();
    /** true while the current object or array has no member yet */
    private boolean first = true;

    public JSONBuilder(Writer writer)
    {
        this.writer = writer;
    }

    public JSONBuilder object()
    {
        // beforeValue runs before the brace so a nested object gets its comma inside an array or
        // uses up a pending key inside an object.
        beforeValue();
        write("{");
        scopes.push(Scope.OBJECT_KEY);
        first = true;
        return this;
    }

    public JSONBuilder endObject()
    {
        // A top of OBJECT_VALUE means a key was written without its value, which is refused here
        // too.
        if (scopes.isEmpty() || scopes.peek() != Scope.OBJECT_KEY) {
            throw new JSONException("endObject() outside an object or after a key");
        }
        scopes.pop();
        write("}");
        // The closed container counts as a member of its parent, so the next sibling is preceded
        // by a comma.
        first = false;
        return this;
    }

    public JSONBuilder array()
    {
        beforeValue();
        write("[");
        scopes.push(Scope.ARRAY);
        first = true;
        return this;
    }

    public JSONBuilder endArray()
    {
        if (scopes.isEmpty() || scopes.peek() != Scope.ARRAY) {
            throw new JSONException("endArray() outside an array");
        }
        scopes.pop();
        write("]");
        first = false;
        return this;
    }

    public JSONBuilder key(String key)
    {
        if (scopes.isEmpty() || scopes.peek() != Scope.OBJECT_KEY) {
            throw new JSONException("key() outside an object");
        }
        if (key == null) {
            throw new JSONException("Null key");
        }
        // Only keys after the first get a comma: key a, value 1, key b, value 2 writes
        // {"a":1,"b":2}.
        if (!first) {
            write(",");
        }
        write(quote(key));
        write(":");
        scopes.pop();
        scopes.push(Scope.OBJECT_VALUE);
        return this;
    }

    public JSONBuilder value(Object value)
    {
        beforeValue();
        if (value == null) {
            write("null");
        } else if (value instanceof Boolean) {
            write(value.toString());
        } else if (value instanceof Number) {
            write(numberToString((Number) value));
        } else {
            // Anything not null, Boolean or Number, such as a String or a Character, is written as
            // its quoted toString.
            write(quote(value.toString()));
        }
        first = false;
        return this;
    }

    public JSONBuilder value(boolean value)
    {
        return value(Boolean.valueOf(value));
    }

    public JSONBuilder value(long value)
    {
        return value(Long.valueOf(value));
    }

    public JSONBuilder value(double value)
    {
        return value(Double.valueOf(value));
    }

    /**
     * Writes the comma that separates array items and moves an object from "value expected" back
     * to "key expected".
     */
    private void beforeValue()
    {
        // At the top level no comma is written and no scope is checked.
        if (scopes.isEmpty()) {
            return;
        }
        Scope scope = scopes.peek();
        if (scope == Scope.ARRAY) {
            if (!first) {
                write(",");
            }
        } else if (scope == Scope.OBJECT_VALUE) {
            scopes.pop();
            scopes.push(Scope.OBJECT_KEY);
        } else {
            throw new JSONException("A value inside an object needs a key first");
        }
        first = false;
    }

    private static String numberToString(Number number)
    {
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new JSONException("JSON does not allow non-finite numbers");
            }
            // Whole values below 1e15 print as integers, 3.0 as "3"; fractions, larger values and
            // integral types such as Long use toString, so 1e15 prints "1.0E15".
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
        }
        return number.toString();
    }

    private static String quote(String s)
    {
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                // A slash is escaped only right after '<', so "</" becomes "<\/" while "a/b" stays
                // as it is.
                case '/': sb.append(i > 0 && s.charAt(i - 1) == '<' ? "\\/" : "/"); break;
                default:
                    // Control characters below space without a short escape, and U+2028 and
                    // U+2029, become six-character Unicode escapes in lower-case hex, e.g. char 1
                    // as backslash, u, 0001.
                    if (c < ' ' || (c >= '\u2028' && c <= '\u2029')) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    private void write(String s)
    {
        try {
            writer.write(s);
        } catch (IOException e) {
            // Wrapping the IOException lets the builder methods go without a throws clause.
            throw new JSONException("Could not write JSON", e);
        }
    }
}
