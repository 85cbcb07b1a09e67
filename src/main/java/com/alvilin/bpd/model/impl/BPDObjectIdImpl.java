package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;

/**
 * The id of an object of a BPD, as read from the "id" attribute of its XML element or made by
 * BPDBusinessProcessDiagramFactory.getNextId. Two ids are equal when their text is, so ids read
 * from XML can be looked up in sets and maps.
 */
public class BPDObjectIdImpl implements BpmnObjectId
{
    private static final long serialVersionUID = 1L;

    private final String objectId;

    public BPDObjectIdImpl(String objectId)
    {
        this.objectId = objectId;
    }

    public String getObjectId()
    {
        return objectId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BPDObjectIdImpl)) {
            return false;
        }
        String other = ((BPDObjectIdImpl) o).objectId;
        // Two ids built with null text compare equal to each other and to no id with text.
        return objectId == null ? other == null : objectId.equals(other);
    }

    @Override
    public int hashCode()
    {
        // Agrees with equals: equal text gives equal hash codes, and null text hashes to 0.
        return objectId == null ? 0 : objectId.hashCode();
    }

    @Override
    public String toString()
    {
        // Returns null when the id was built with null text.
        return objectId;
    }
}
