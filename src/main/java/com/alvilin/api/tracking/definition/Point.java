/*
 * Describes one tracking point by name, description, type and two process identifiers, and lists
 * the field references it records in insertion order; each reference carries its own euid and
 * snapshot id from its base type.
 */
package com.alvilin.api.tracking.definition;

/**
 * A tracking point of a group and the fields it records.
 */
public class Point extends ExternallyIdentifiedType
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String type;
    private String localProcessGuid;
    private String processItemId;
    /**
     * Accepts duplicate and null references, and nothing checks them against the group's fields.
     */
    private final java.util.List<FieldRef> fieldRefList = new java.util.ArrayList<FieldRef>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getLocalProcessGuid()
    {
        return localProcessGuid;
    }

    public void setLocalProcessGuid(String localProcessGuid)
    {
        this.localProcessGuid = localProcessGuid;
    }

    public String getProcessItemId()
    {
        return processItemId;
    }

    public void setProcessItemId(String processItemId)
    {
        this.processItemId = processItemId;
    }

    public void addFieldRef(FieldRef item)
    {
        fieldRefList.add(item);
    }

    public FieldRef[] getFieldRef()
    {
        // A new array on each call, sized to the list; changing its slots leaves the list alone.
        return fieldRefList.toArray(new FieldRef[fieldRefList.size()]);
    }

    public FieldRef getFieldRef(int index)
    {
        // Throws IndexOutOfBoundsException for an index below zero or at or past
        // getFieldRefCount().
        return fieldRefList.get(index);
    }

    public int getFieldRefCount()
    {
        return fieldRefList.size();
    }

    public void setFieldRef(FieldRef[] items)
    {
        // Clearing first means a null argument empties the list and then fails in Arrays.asList.
        fieldRefList.clear();
        fieldRefList.addAll(java.util.Arrays.asList(items));
    }

}
