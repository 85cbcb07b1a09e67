package com.alvilin.psapi.data;

public class BusinessDataConstraintVariableNameExpression extends BusinessDataExpression
{
    private static final long serialVersionUID = 1L;

    /**
     * @param variableName must not be null
     * @param type must not be null
     */
    public BusinessDataConstraintVariableNameExpression( String variableName, BusinessDataType type)
    {
        super( variableName, type);
    }

    /**
     * @param fullQualifiedVariableNameWithType variable name with an "@" type suffix, e.g. "a.b.c@BDStringType";
     * neither the extracted name nor the extracted type may be null
     */
    public BusinessDataConstraintVariableNameExpression(final String fullQualifiedVariableNameWithType)
    {
        super( fullQualifiedVariableNameWithType);
    }

    public boolean equals(Object obj)
    {
        // Exact class match means an instance never equals another BusinessDataExpression subclass
        // with the same name and type.
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        return fieldAreEqual(obj);
    }

    public int hashCode()
    {
        // Kept consistent with equals: equal objects share name and type, so the base hash
        // matches.
        return super.hashCode();
    }

    public String toString()
    {
        // Trailing space is part of the string, so code or tests comparing this output must
        // include it.
        return "BusinessDataConstraintVariableNameExpression( "+ fieldsToString() + " ) ";
    }

}
