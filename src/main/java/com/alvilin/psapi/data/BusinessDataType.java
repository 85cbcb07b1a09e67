package com.alvilin.psapi.data;

import java.util.Arrays;
import java.util.List;

/**
 * The type of a searchable business data variable. Six built-in types (and UNKNOWN, for a name
 * used with several types) are constants; a custom type (a variable class derived from one of
 * them) carries its class name and its built-in base type, which decides how it is stored and
 * searched. The JavaScript name is the suffix of a type-qualified variable name
 * ("a.b.c@BDStringType").
 */
public final class BusinessDataType implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    public static final BusinessDataType STRING = new BusinessDataType("STRING", "String", "BDStringType");
    public static final BusinessDataType INTEGER = new BusinessDataType("INTEGER", "Integer", "BDIntegerType");
    public static final BusinessDataType DECIMAL = new BusinessDataType("DECIMAL", "Decimal", "BDDecimalType");
    public static final BusinessDataType BOOLEAN = new BusinessDataType("BOOLEAN", "Boolean", "BDBooleanType");
    public static final BusinessDataType DATE = new BusinessDataType("DATE", "Date", "BDDateType");
    public static final BusinessDataType TIME = new BusinessDataType("TIME", "Time", "BDTimeType");
    public static final BusinessDataType UNKNOWN = new BusinessDataType("UNKNOWN", "Unknown", "BDUnknownType");

    /**
     * This order is the lookup order of valueOf and readResolve. UNKNOWN is last.
     */
    private static final BusinessDataType[] VALUES = { STRING, INTEGER, DECIMAL, BOOLEAN, DATE, TIME, UNKNOWN };

    /** the types a variable class can be searched as */
    private static final List<BusinessDataType> SUPPORTED = Arrays.asList(STRING, INTEGER, DECIMAL, BOOLEAN, DATE, TIME);

    private final String constantName;
    private final String name;
    private final String javaScriptName;
    private final BusinessDataType baseType;

    private BusinessDataType(String constantName, String name, String javaScriptName)
    {
        this.constantName = constantName;
        this.name = name;
        this.javaScriptName = javaScriptName;
        // A null baseType is what marks a built-in type; isCustomType, readResolve and toString
        // all read it that way.
        this.baseType = null;
    }

    /**
     * A custom type: the variable class typeName derived from the built-in baseType.
     */
    public BusinessDataType(BusinessDataType baseType, String typeName)
    {
        // Both are required. hashCode and equals dereference name, so a null is rejected here
        // rather than failing later.
        if (baseType == null || typeName == null) {
            throw new NullPointerException();
        }
        // Flattens chains, so getBaseType is never itself custom. For example, new
        // BusinessDataType(new BusinessDataType(STRING, "Name"), "ShortName") has base STRING.
        this.baseType = baseType.isCustomType() ? baseType.getBaseType() : baseType;
        // The constant and JavaScript names come from the base, so a custom type qualifies names
        // the way its base does ("x@BDStringType"). Only the name differs.
        this.constantName = this.baseType.constantName;
        this.name = typeName;
        this.javaScriptName = this.baseType.javaScriptName;
    }

    public static BusinessDataType[] values()
    {
        // Returns a clone so callers cannot replace or reorder the shared constants.
        return VALUES.clone();
    }

    /**
     * The built-in type of the given constant name ("STRING"), type name ("String") or
     * JavaScript name ("BDStringType").
     *
     * @throws IllegalArgumentException if no built-in type has that name
     */
    public static BusinessDataType valueOf(String name)
    {
        for (BusinessDataType type : VALUES) {
            // Case-insensitive over all three names. A null name matches nothing and ends in the
            // exception. Only built-ins are ever returned.
            if (type.constantName.equalsIgnoreCase(name) || type.name.equalsIgnoreCase(name)
                || type.javaScriptName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("No business data type " + name);
    }

    /**
     * The built-in type of a variable class name ("String", "Integer", ...), or null.
     */
    public static BusinessDataType getSupportedType(String typeName)
    {
        for (BusinessDataType type : SUPPORTED) {
            // Case-sensitive and without UNKNOWN, unlike valueOf, so "string" or "Unknown" count
            // as custom.
            if (type.name.equals(typeName)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Whether the variable class name is not one of the built-in searchable types.
     */
    public static boolean isCustomType(String typeName)
    {
        return getSupportedType(typeName) == null;
    }

    public boolean isCustomType()
    {
        return baseType != null;
    }

    /**
     * The built-in type a custom type derives from; null for a built-in type.
     */
    public BusinessDataType getBaseType()
    {
        return baseType;
    }

    public String getBaseTypeName()
    {
        return baseType != null ? baseType.getName() : name;
    }

    /**
     * The variable class name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * The constant name of the built-in type (of the base type for a custom type).
     */
    public String getValue()
    {
        return constantName;
    }

    public String getJavaScriptName()
    {
        return javaScriptName;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) { return true; }
        if (!(obj instanceof BusinessDataType)) { return false; }
        BusinessDataType that = (BusinessDataType) obj;
        // A custom type never equals a built-in, since one baseType is null and the other is not.
        // Two custom types with the same class name and base are equal.
        return name.equals(that.name) && constantName.equals(that.constantName)
            && (baseType == null ? that.baseType == null : baseType.equals(that.baseType));
    }

    public int hashCode()
    {
        // Leaves out baseType. Equal objects still hash alike, because equals also requires equal
        // name and constantName.
        return 31 * name.hashCode() + constantName.hashCode();
    }

    /**
     * Built-in constants deserialize to the constants themselves.
     */
    private Object readResolve()
    {
        // Only built-ins are replaced, matched by constant name. That keeps == against the
        // constants working after deserialization. Custom types stay new objects.
        if (baseType == null) {
            for (BusinessDataType type : VALUES) {
                if (type.constantName.equals(constantName)) {
                    return type;
                }
            }
        }
        return this;
    }

    public String toString()
    {
        // For example, "STRING" for the built-in, and "Name(STRING)" for a custom type named Name.
        return baseType == null ? constantName : name + "(" + baseType.constantName + ")";
    }
}
