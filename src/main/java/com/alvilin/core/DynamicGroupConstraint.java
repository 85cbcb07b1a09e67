/*
 * Holds one constraint of a dynamic group: a match operator code, a constraint kind, an optional
 * library element reference with its derived id and type, a string value, and the owning
 * DynamicGroup. Callers fill it through the setters, and code in the same package attaches the
 * parent with setParent. getGroupId and getMatchTypeAsSQLString then derive the parent's id and an
 * SQL comparison operator from that state. The COLUMN_ constants hold one column name per stored
 * field.
 */
package com.alvilin.core;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.routing.Address;
import com.alvilin.core.routing.Addressable;

import java.io.Serializable;
import java.math.BigDecimal;

public class DynamicGroupConstraint implements Serializable, Addressable {

    public static final String COLUMN_DYNAMIC_GROUP_CONSTRAINT_ID = "DYNAMIC_GROUP_CONSTRAINT_ID";
    public static final String COLUMN_DYNAMIC_GROUP_ID = "DYNAMIC_GROUP_ID";
    public static final String COLUMN_MATCH_TYPE = "MATCH_TYPE";
    public static final String COLUMN_CONTRAINT_TYPE = "CONSTRAINT_TYPE";
    public static final String COLUMN_LIBRARY_ELEMENT_TYPE = "LIBRARY_ELEMENT_TYPE";
    public static final String COLUMN_LIBRARY_ELEMENT_REF = "LIBRARY_ELEMENT_REF";
    public static final String COLUMN_LIBRARY_ELEMENT_ID = "LIBRARY_ELEMENT_ID";
    public static final String COLUMN_VALUE = "VALUE";
    

    /**
     * Values meant for setConstraintType; the setter does no range check, so any int can be
     * stored.
     */
    public static final int CONSTRAINT_TYPE_PARTICIPANT = 0;
    public static final int CONSTRAINT_TYPE_USER_ATTRIBUTE = 1;
    public static final int CONSTRAINT_TYPE_ROLE=2;
    public static final int CONSTRAINT_TYPE_USER=3;
    public static final int CONSTRAINT_TYPE_SET_OF_PARTICIPANTS=4;
    
    /**
     * @param constraintType The constraintType to set.
     */
    public void setConstraintType(int constraintType) {
        this.constraintType=constraintType;
    }
    

    /**
     * Codes stored in matchType; each code from 0 to 5 has an SQL operator in
     * getMatchTypeAsSQLString.
     */
    public static final int MATCH_TYPE_EQUAL = 0;
    public static final int MATCH_TYPE_DIFFERENT = 1;
    public static final int MATCH_TYPE_LESS_THAN = 2;
    public static final int MATCH_TYPE_LESS_THAN_EQUAL = 3;
    public static final int MATCH_TYPE_GREATER_THAN = 4;
    public static final int MATCH_TYPE_GREATER_THAN_EQUAL = 5;

    /**
     * @return The dynamicGroupConstraintId.
     */
    public BigDecimal getDynamicGroupConstraintId() {
        return dynamicGroupConstraintId;
    }
    /**
     * @param dynamicGroupConstraintId The dynamicGroupConstraintId to set.
     */
    public void setDynamicGroupConstraintId(BigDecimal dynamicGroupConstraintId) {
        this.dynamicGroupConstraintId = dynamicGroupConstraintId;
    }
    
    /**
     * @return The dynamicGroupId of the parent group.
     */
    public BigDecimal getGroupId() {
        // The group id is not stored on the constraint, so a parent must have been attached
        // through setParent before this is called.
        return parent.getDynamicGroupId();
    }
 
    public POType getLibraryElementType() {
        return libraryElementType;
    }
    
    public ID getLibraryElementId() {
        return libraryElementId;
    }
    
    /** @return the libraryElementRef */
    public Reference getLibraryElementRef() {
        return libraryElementRef;
    }
    
    /** @param libraryElementRef the libraryElementRef to set */
    public void setLibraryElementRef(Reference libraryElementRef) {
        // The three library element fields are set together only here; there are no separate
        // setters for the id and type, so both are recomputed from the reference on each call, and
        // a null reference leaves the type null.
        this.libraryElementRef = libraryElementRef;
        this.libraryElementId = Reference.getTargetId(libraryElementRef);
        this.libraryElementType = libraryElementRef != null ? libraryElementRef.getType() : null;
    }

    /**
     * @return The constraintType.
     */
    public int getConstraintType() {
        return constraintType;
    }

    /**
     * Turns the stored code into an operator for building a query, e.g. MATCH_TYPE_LESS_THAN_EQUAL
     * (3) gives "<="; a code outside 0 to 5, which setMatchType accepts unchecked, throws
     * RuntimeException here.
     */
    public String getMatchTypeAsSQLString() {
        switch (matchType) {
            case MATCH_TYPE_DIFFERENT:          return "<>";
            case MATCH_TYPE_EQUAL:              return "=";
            case MATCH_TYPE_LESS_THAN:          return "<";
            case MATCH_TYPE_LESS_THAN_EQUAL:    return "<=";
            case MATCH_TYPE_GREATER_THAN:       return ">";
            case MATCH_TYPE_GREATER_THAN_EQUAL: return ">=";
            default: throw new RuntimeException("Unknown match type: "+matchType);
        }
    }
    
    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int setOperator) {
        this.matchType = setOperator;
    }

    /**
     * @return The value.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public DynamicGroup getParent() {
        return this.parent;
    }

    /**
     * Package-private, so only classes in com.alvilin.core can attach a constraint to its group.
     */
    void setParent(DynamicGroup parent)
    {
        this.parent = parent;
    }
    
    /**
     * Implements Addressable by passing the value string to Address.toGroup, so the address
     * changes whenever setValue does.
     */
    public Address getSendToAddress() {
        return Address.toGroup(getValue());
    }
    
    private BigDecimal dynamicGroupConstraintId;
    /**
     * Holds one of the MATCH_TYPE_ codes; nothing checks it when it is written.
     */
    private int matchType; // equal, different, etc
    private int constraintType;
    private POType libraryElementType;
    private ID libraryElementId;
    private Reference libraryElementRef;
    private String value;
    
    private DynamicGroup parent;

}
