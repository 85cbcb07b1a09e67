package com.alvilin.psapi.data;

import com.alvilin.data.query.Expression;

/**
 * An immutable business data expression
 *
 */
public abstract class BusinessDataExpression implements Expression
{
    private static final long serialVersionUID = 1L;

    /**
     * the pure variable name
     */
    protected String variableName;

    /**
     *  type of this variable
     */
    protected BusinessDataType type;

    /**
     * @param variableName must not be null
     * @param type must not be null
     */
    protected BusinessDataExpression( final String variableName, final BusinessDataType type)
    {
        // Rejecting nulls here is what lets hashCode and getTypeQualifiedVariableName dereference
        // both fields without checks.
        if ((null==variableName) || (null==type)) { throw new NullPointerException(); }
        this.variableName = variableName;
        this.type = type;
    }

    /**
     * @param fullQualifiedVariableNameWithType variable name with an "@" type suffix, e.g. "a.b.c@BDStringType";
     * neither the extracted name nor the extracted type may be null
     */
    protected BusinessDataExpression(final String fullQualifiedVariableNameWithType)
    {
        // Both parts are parsed from the same string, and the delegated constructor throws
        // NullPointerException if either comes back null.
        this(   BusinessDataUtil.extractPureName( fullQualifiedVariableNameWithType),
                BusinessDataUtil.extractBDTypeFromName( fullQualifiedVariableNameWithType)
        );
    }

    /** @return the type */
    public BusinessDataType getType()
    {
        return type;
    }

    /** @return the pure variable name */
    public String getVariableName()
    {
        return this.variableName;
    }

    protected String fieldsToString()
    {
        return " variable name: " + this.variableName +
               ", type: " + this.type;
    }

    public String toString()
    {
        return "BusinessDataExpression(" + fieldsToString() + ")";
    }

    /** @return true if all fields of the two objects are equal */
    protected boolean fieldAreEqual(final Object obj)
    {
        if (this==obj) { return true; } // using fast == is correct here
        if (! (obj instanceof BusinessDataExpression)) { return false; }
        final BusinessDataExpression that = (BusinessDataExpression) obj;
        // The null branch is never taken for objects built through the constructors, which reject
        // a null name.
        return (  ((this.variableName == null) ? (that.variableName == null) : this.variableName.equals( that.variableName)) &&
                  (this.type == that.type) // using fast == is correct here
        );
    }

    public boolean equals(Object obj)
    {
        // Requires the exact same runtime class, so subclasses with identical fields stay unequal
        // across types.
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        return fieldAreEqual(obj);
    }

    public int hashCode()
    {
        // Both fields are non-null by constructor, so this cannot throw; e.g. name hash 5 and type
        // hash 2 give 37*5+2 = 187.
        return 37 * variableName.hashCode() + type.hashCode();
    }

    /**
     * @return name +"@"+ JavaScript type name e.g. "a.b.c@BDStringType"
     */
    public String getTypeQualifiedVariableName()
    {
        return this.variableName +"@"+ this.type.getJavaScriptName();
    }

}
