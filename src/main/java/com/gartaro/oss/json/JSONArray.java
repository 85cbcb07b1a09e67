/*
 * Holds a list of already converted values and reads them by index. Each typed getter goes through
 * get for the range check, then either hands the value to JSONValues for conversion or checks its
 * class for a nested object or array; "JSONArray[i]" names the entry in error messages.
 */
package com.gartaro.oss.json;

import java.util.List;

/**
 * A parsed JSON array: an ordered sequence of values. The getters throw {@link JSONException}
 * when the index is out of range or the value is of another type.
 */
public class JSONArray
{
    /**
     * The list passed in by the parser, kept as is; its size is the array length.
     */
    private final List<Object> items;

    JSONArray(List<Object> items)
    {
        this.items = items;
    }

    public int length()
    {
        return items.size();
    }

    public Object get(int index)
    {
        // Both -1 and length() fail here with a JSONException rather than the list's own
        // IndexOutOfBoundsException.
        if (index < 0 || index >= items.size()) {
            throw new JSONException("JSONArray[" + index + "] not found");
        }
        return items.get(index);
    }

    public String getString(int index)
    {
        return JSONValues.asString(get(index), "JSONArray[" + index + "]");
    }

    public int getInt(int index)
    {
        return JSONValues.asInt(get(index), "JSONArray[" + index + "]");
    }

    public boolean getBoolean(int index)
    {
        return JSONValues.asBoolean(get(index), "JSONArray[" + index + "]");
    }

    public JSONObject getJSONObject(int index)
    {
        Object value = get(index);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("JSONArray[" + index + "] is not a JSONObject");
        }
        return (JSONObject) value;
    }

    public JSONArray getJSONArray(int index)
    {
        Object value = get(index);
        if (!(value instanceof JSONArray)) {
            throw new JSONException("JSONArray[" + index + "] is not a JSONArray");
        }
        return (JSONArray) value;
    }
}
