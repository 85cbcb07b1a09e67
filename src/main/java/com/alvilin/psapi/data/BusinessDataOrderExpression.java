package com.alvilin.psapi.data;

public class BusinessDataOrderExpression extends BusinessDataExpression {

    private static final long serialVersionUID = 1L;

    /**
     * @param variableName must not be null
     * @param type must not be null
     */
    public BusinessDataOrderExpression( String variableName, BusinessDataType type) {
        super(variableName, type);
    }

    /**
     * @param fullQualifiedVariableNameWithType variable name with an "@" type suffix, e.g. "a.b.c@BDStringType";
     * neither the extracted name nor the extracted type may be null
     */
    public BusinessDataOrderExpression(final String fullQualifiedVariableNameWithType)
    {
        super( fullQualifiedVariableNameWithType);
    }

    /** @return "BusinessDataVariableNameExpression( FIELDS )"  */
    public String toString()
    {
        // The label names BusinessDataVariableNameExpression, so log output cannot tell the two
        // classes apart by this prefix.
        return "BusinessDataVariableNameExpression( "+ fieldsToString() + " )";
    }

    public boolean equals(Object obj)
    {
        // hashCode is inherited; it stays consistent because equality still depends only on name
        // and type.
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        return fieldAreEqual(obj);
    }

}
