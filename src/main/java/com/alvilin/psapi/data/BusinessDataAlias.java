/*
 * Immutable pair of a variable name and its BusinessDataType; equals and hashCode cover both, so
 * one name under two types gives two distinct aliases.
 */
package com.alvilin.psapi.data;

/**
 * A searchable business data alias: the name a process variable is searched under and its type.
 */
public class BusinessDataAlias implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final BusinessDataType type;

    public BusinessDataAlias(String name, BusinessDataType type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public BusinessDataType getType()
    {
        return type;
    }

    /**
     * name + "@" + JavaScript type name, e.g. "a.b.c@BDStringType".
     */
    public String getTypeQualifiedVariableName()
    {
        return BusinessDataUtil.qualify(name, type);
    }

    public boolean equals(Object obj)
    {
        if (this == obj) { return true; }
        if (!(obj instanceof BusinessDataAlias)) { return false; }
        BusinessDataAlias that = (BusinessDataAlias) obj;
        // Null-tolerant on both fields; type equality uses BusinessDataType.equals, which compares
        // type name, constant name and base type.
        return (name == null ? that.name == null : name.equals(that.name))
            && (type == null ? that.type == null : type.equals(that.type));
    }

    public int hashCode()
    {
        // Combines the two hashes as name * 31 + type, using 0 for a null field, consistent with
        // equals.
        return (name == null ? 0 : name.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
    }

    public String toString()
    {
        return "BusinessDataAlias(" + name + ", " + type + ")";
    }
}
