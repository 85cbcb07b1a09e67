package com.alvilin.client.persistence.common;

import java.io.Serializable;

/**
 * A stored reference from a snapshot to a library item, with the version summary XML of the item
 * it pointed at when the reference was written.
 */
public class POReference<T extends POType<T>> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final ID<POType.POReference> id;
    private final Reference<T> ref;
    private final String versionSummaryXML;

    /**
     * The values are kept as given; none is checked for null.
     */
    public POReference(ID<POType.POReference> id, Reference<T> ref, String versionSummaryXML)
    {
        this.id = id;
        this.ref = ref;
        this.versionSummaryXML = versionSummaryXML;
    }

    public ID<POType.POReference> getId()
    {
        return id;
    }

    public Reference<T> getRef()
    {
        return ref;
    }

    public String getVersionSummaryXML()
    {
        return versionSummaryXML;
    }

    /**
     * Shows only the id and the target, leaving out the summary XML.
     */
    @Override
    public String toString()
    {
        return "POReference[" + id + " -> " + ref + "]";
    }
}
