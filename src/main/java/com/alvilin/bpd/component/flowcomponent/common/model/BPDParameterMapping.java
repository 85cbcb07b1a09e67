package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;

import java.util.Map;

/**
 * All supported properties of a configuration parameter mapping in a BPD.
 *
 */
public interface BPDParameterMapping<T extends POType<T>> extends TWModelObject
{

    /**
     * Identifies this mapping as a BPMN object; kept separate from the runtime parameter ID
     * returned by getParameterId.
     */
    public BpmnObjectId getBpmnId();

    /**
     * Gets the variable to which the parameter is bound.
     */
    abstract public String getName();

    /**
     * Implementations fire a "name" property change carrying the old and new value.
     */
    abstract public void setName(String name);

    /**
     * true if input, false if output
     */
    abstract public boolean isInput();

    /**
     * Only a true value is written to XML, so an absent element reads back as false (output).
     */
    abstract public void setInput(boolean input);

    /**
     * Returns true if data type is an array, otherwise false.
     */
    abstract public boolean isArray();

    /**
     * If data type is an array, this is true, otherwise false.
     */
    abstract public void setArray(boolean array);

    /**
     * Identifier of the data type associated with the target parameter.
     */
    abstract public Reference<POType.TWClass> getClassId();

    /**
     * Identifier of the data type associated with the target parameter.
     */
    abstract public void setClassId(Reference<POType.TWClass> classId);

    /**
     * true if default
     */
    abstract public boolean isUseDefault();

    /**
     * Like input and array, a false value is left out of the XML and restored as false on load.
     */
    abstract public void setUseDefault(boolean useDefault);

    /**
     * May be null; a null value is not written to XML, so a missing element leaves the field
     * unchanged on load.
     */
    abstract public String getValue();

    abstract public void setValue(String value);

    /**
     * The ID of the parameter in runtime that corresponds to this parameter mapping
     */
    abstract public ID<T> getParameterId();

    /**
     * The type parameter ties the ID to the kind of runtime parameter this mapping targets.
     */
    abstract public void setParameterId(ID<T> parameterId);

    /**
     * Updates external dependencies.
     *
     * @param dependencyUpdates
     *            values to update.
     * @return true if any updates were made.
     */
    abstract public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates);

}
