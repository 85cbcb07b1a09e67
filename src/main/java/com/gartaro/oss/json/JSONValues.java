/*
 * Parses JSON text through Rhino and converts the result recursively: arrays to JSONArray, other
 * script objects to JSONObject, character sequences to String, anything else as Rhino returns it.
 * The as helpers coerce one value for the typed getters of JSONObject and JSONArray, using where
 * only to name the value in error messages.
 */
package com.gartaro.oss.json;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.json.JsonParser;

/**
 * Parses JSON text with Rhino's JSON parser and turns the script objects it gives into plain
 * Java values: {@link JSONObject}, {@link JSONArray}, String, Double, Boolean or null.
 */
final class JSONValues
{
    private JSONValues()
    {
    }

    static Object parse(String text)
    {
        if (text == null) {
            throw new JSONException("No JSON text");
        }
        // Each parse enters its own Context and exits it in the finally block, so the thread's
        // context is released even when parsing throws.
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            return toJava(new JsonParser(cx, scope).parseValue(text));
        } catch (JsonParser.ParseException e) {
            throw new JSONException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    private static Object toJava(Object value)
    {
        // NativeArray is tested before Scriptable because it is also a Scriptable and would
        // otherwise become an object.
        if (value instanceof NativeArray) {
            NativeArray array = (NativeArray) value;
            long length = array.getLength();
            List<Object> items = new ArrayList<Object>((int) length);
            for (int i = 0; i < length; i++) {
                items.add(toJava(ScriptableObject.getProperty(array, i)));
            }
            return new JSONArray(items);
        }
        if (value instanceof Scriptable) {
            Scriptable object = (Scriptable) value;
            Map<String, Object> properties = new LinkedHashMap<String, Object>();
            for (Object id : object.getIds()) {
                String key = String.valueOf(id);
                // Numeric keys come back from getIds as Integer and must be looked up by index;
                // the map key is still their string form, so {"0":1} gives key "0".
                Object property = (id instanceof Integer)
                        ? ScriptableObject.getProperty(object, ((Integer) id).intValue())
                        : ScriptableObject.getProperty(object, key);
                properties.put(key, toJava(property));
            }
            return new JSONObject(properties);
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        return value;
    }

    static String asString(Object value, Object where)
    {
        if (value == null) {
            throw new JSONException(where + " is null");
        }
        if (value instanceof Double) {
            double d = ((Double) value).doubleValue();
            // Whole finite doubles print without exponent or fraction: 3.0 gives "3", 1e20 gives
            // "100000000000000000000"; 2.5 and NaN fall through to toString.
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return new BigDecimal(d).toPlainString();
            }
        }
        return value.toString();
    }

    static int asInt(Object value, Object where)
    {
        if (value instanceof Number) {
            // intValue truncates, so 2.9 gives 2; null is neither Number nor String and ends in
            // the not-a-number exception.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        throw new JSONException(where + " is not a number");
    }

    static boolean asBoolean(Object value, Object where)
    {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        // A string such as "TRUE" is accepted; null turns into "null" here and ends in the
        // exception.
        if ("true".equalsIgnoreCase(String.valueOf(value))) {
            return true;
        }
        if ("false".equalsIgnoreCase(String.valueOf(value))) {
            return false;
        }
        throw new JSONException(where + " is not a boolean");
    }
}
