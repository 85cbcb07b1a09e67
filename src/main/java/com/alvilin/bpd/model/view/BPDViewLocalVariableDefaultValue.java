/*
 * Holds a variable's default as a toggle flag plus a string value and exposes them through
 * ToggleValueInterface, so generic toggle code can read and set both. The bean accessors and the
 * interface methods share the same two fields, so either set can be used. Equality and hashing
 * cover both fields.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.data.ToggleValueInterface;

public class BPDViewLocalVariableDefaultValue implements ToggleValueInterface
{
    boolean hasDefault;
    String defaultValue;

    public BPDViewLocalVariableDefaultValue(boolean hasDefault,String defaultValue)
    {
        this.hasDefault = hasDefault;
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    public boolean isHasDefault()
    {
        return hasDefault;
    }

    public void setHasDefault(boolean hasDefault)
    {
        this.hasDefault = hasDefault;
    }

    public boolean valueToggled()
    {
        return hasDefault;
    }

    public Object getValue()
    {
        return defaultValue;
    }

    /**
     * The cast makes any value other than a String throw ClassCastException; null is stored as is.
     */
    public void setValue(Object value)
    {
        this.defaultValue = (String)value;
    }

    public void setToggleValue(boolean toggled)
    {
        this.hasDefault = toggled;
    }

    /**
     * An exact class match is needed, so a subclass instance never equals this one; a null
     * defaultValue equals only another null.
     */
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        BPDViewLocalVariableDefaultValue bpdViewLocalVariableDefaultValue = (BPDViewLocalVariableDefaultValue) o;

        if(hasDefault != bpdViewLocalVariableDefaultValue.hasDefault) return false;
        if(defaultValue != null ? !defaultValue.equals(bpdViewLocalVariableDefaultValue.defaultValue) : bpdViewLocalVariableDefaultValue.defaultValue != null)
        return false;

        return true;
    }

    public int hashCode()
    {
        int result;
        result = (hasDefault ? 1 : 0);
        // For example, hasDefault true with a null value gives 29 * 1 + 0 = 29.
        result = 29 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        return result;
    }
}
