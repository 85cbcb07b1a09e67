package com.gartaro.oss.json;

import java.util.Collections;
import java.util.Map;

/**
 * A parsed JSON object: an unordered set of name/value pairs. The getters throw
 * {@link JSONException} when the key is missing or the value is of another type.
 */
public class JSONObject
{
    /**
     * Kept as passed. The parser builds a LinkedHashMap, so toMap keeps the order of the text.
     */
    private final Map<String, Object> properties;

    JSONObject(Map<String, Object> properties)
    {
        this.properties = properties;
    }

    /**
     * Parses JSON text whose top level is an object.
     */
    public static JSONObject fromString(String text)
    {
        // parse already throws JSONException for null or malformed text. Here arrays and scalars
        // at the top level are rejected.
        Object value = JSONValues.parse(text);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("JSON text is not an object");
        }
        return (JSONObject) value;
    }

    public boolean has(String key)
    {
        return properties.containsKey(key);
    }

    public Object get(String key)
    {
        // Tests for the key, not for null: a key present with a JSON null passes, and get returns
        // null.
        if (!properties.containsKey(key)) {
            throw new JSONException("JSONObject[" + key + "] not found");
        }
        return properties.get(key);
    }

    public String getString(String key)
    {
        return JSONValues.asString(get(key), "JSONObject[" + key + "]");
    }

    /**
     * Returns the value of the key as a string, or defaultValue when the key is missing or null.
     */
    public String getString(String key, String defaultValue)
    {
        // A missing key and a JSON null both give defaultValue.
        Object value = properties.get(key);
        return value == null ? defaultValue : JSONValues.asString(value, "JSONObject[" + key + "]");
    }

    public int getInt(String key)
    {
        return JSONValues.asInt(get(key), "JSONObject[" + key + "]");
    }

    /**
     * Returns the value of the key as an int, or defaultValue when the key is missing or null.
     */
    public int getInt(String key, int defaultValue)
    {
        Object value = properties.get(key);
        // A numeric string such as "12.7" is accepted and truncated to 12. A non-numeric value
        // throws instead of falling back to the default.
        return value == null ? defaultValue : JSONValues.asInt(value, "JSONObject[" + key + "]");
    }

    public boolean getBoolean(String key)
    {
        return JSONValues.asBoolean(get(key), "JSONObject[" + key + "]");
    }

    /**
     * Returns the value of the key as a boolean, or defaultValue when the key is missing or null.
     */
    public boolean getBoolean(String key, boolean defaultValue)
    {
        Object value = properties.get(key);
        // Only a Boolean or "true"/"false" in any case is accepted. Anything else throws rather
        // than giving the default.
        return value == null ? defaultValue : JSONValues.asBoolean(value, "JSONObject[" + key + "]");
    }

    public JSONObject getJSONObject(String key)
    {
        Object value = get(key);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("JSONObject[" + key + "] is not a JSONObject");
        }
        return (JSONObject) value;
    }

    public JSONArray getJSONArray(String key)
    {
        Object value = get(key);
        if (!(value instanceof JSONArray)) {
            throw new JSONException("JSONObject[" + key + "] is not a JSONArray");
        }
        return (JSONArray) value;
    }

    public Map<String, Object> toMap()
    {
        // A read-only view over the same map, not a copy.
        return Collections.unmodifiableMap(properties);
    }
}
