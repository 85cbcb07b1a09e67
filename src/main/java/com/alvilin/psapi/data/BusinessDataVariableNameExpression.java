package com.alvilin.psapi.data;

/**
 * An immutable variable name expression
 *
 */
public class BusinessDataVariableNameExpression extends BusinessDataExpression
{
    private static final long serialVersionUID = 1L;

    /**
     * @param variableName must not be null
     * @param type must not be null
     */
    public BusinessDataVariableNameExpression( String variableName, BusinessDataType type)
    {
        super(variableName, type);
    }

    /**
     * @param fullQualifiedVariableNameWithType variable name with an "@" type suffix, e.g. "a.b.c@BDStringType";
     * neither the extracted name nor the extracted type may be null
     */
    public BusinessDataVariableNameExpression(final String fullQualifiedVariableNameWithType)
    {
        super( fullQualifiedVariableNameWithType);
    }

    /** @return "BusinessDataVariableNameExpression( FIELDS )"  */
    public String toString()
    {
        return "BusinessDataVariableNameExpression(" + fieldsToString() + ")";
    }

    public boolean equals(Object obj)
    {
        // Exact class match keeps this type unequal to an order or constraint expression with the
        // same name and type.
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        return fieldAreEqual(obj);
    }

    public int hashCode()
    {
        return super.hashCode();
    }

}
