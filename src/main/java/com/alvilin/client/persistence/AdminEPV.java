package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * EPV that holds the values for each name/value pair
 */
public class AdminEPV implements Serializable
{
    /**
     * Name of the environment property this object holds values for; set once in the constructor
     * and never changed here.
     */
    private String EPVName;
    private ID<POType.Snapshot> snapshotId;
    private Reference<POType.Epv> epvRef;

    /**
     * Each variable name maps to all its values in insertion order; the same value added twice is
     * kept twice.
     */
    private Map<String, List<String>> epvVarValueMap;

    /**
     * Creates an AdminEPV with no values
     *
     * @param name       - name of env property
     * @param epvRef     - reference
     * @param snapshotId - snapshot ID
     */
    public AdminEPV(String name, Reference<POType.Epv> epvRef, ID<POType.Snapshot> snapshotId)
    {
        EPVName = name;
        this.epvRef = epvRef;
        this.snapshotId = snapshotId;
        epvVarValueMap = CollectionsFactory.newHashMap();
    }

    public String getEPVName()
    {
        return EPVName;
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public Reference<POType.Epv> getEpvRef()
    {
        return epvRef;
    }

    /**
     * Adds one value for the name-value pair
     */
    public void addEpvVarValue(final String name, final String value)
    {
        // The list for a name is created on first use, so a name never maps to an empty list.
        final List<String> values;
        if (epvVarValueMap.containsKey(name))
        {
            values = epvVarValueMap.get(name);
        }
        else
        {
            values = CollectionsFactory.newArrayList();
            epvVarValueMap.put(name, values);
        }
        values.add(value);
    }

    public Map<String, List<String>> getEpvVarValueMap()
    {
        // Returns the live map, so callers' changes affect this object directly.
        return epvVarValueMap;
    }
}
