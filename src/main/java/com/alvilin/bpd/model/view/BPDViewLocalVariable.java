/*
 * Extends the runtime local variable with view property keys and two grouped accessors. One pairs
 * the default flag with its text, the other pairs the class reference with the array flag. Each
 * setter takes a whole pair, so both parts change in a single call.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDLocalVariable;
import com.alvilin.client.persistence.common.TWModelObject;

public interface BPDViewLocalVariable extends BPDLocalVariable,TWModelObject
{
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_CLASS_ID = "classId";
    public static final String PROPERTY_ARRAY_OF = "arrayOf";
    public static final String PROPERYT_HAS_DEFAULT = "hasDefault";
    public static final String PROPERTY_DEFAULT_VALUE = "defaultValue";

    /**
     * The returned object groups the default flag and value so that callers read both together.
     */
    public BPDViewLocalVariableDefaultValue getVariableDefaultValue();
    public void setVariableDefaultValue(BPDViewLocalVariableDefaultValue defaultValue) throws BpmnException;

    /**
     * The type pair groups the class reference with the array flag, matching the classId and
     * arrayOf keys above.
     */
    public BPDViewLocalVariableVariableType getVariableDefaultType();
    public void setVariableDefaultType(BPDViewLocalVariableVariableType variableType) throws BpmnException;
}
