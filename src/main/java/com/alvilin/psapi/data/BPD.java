/*
 * Serializable holder for one process definition: setters store each field as given and getters
 * hand it back, with no checks or conversion. Identity rests on bpdID alone, so equals and
 * hashCode agree even when the snapshot, reference, name or dates differ. Two BPD objects read
 * from different snapshots of one model therefore collapse into one entry in a set or map.
 */
package com.alvilin.psapi.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * A business process definition as the portal lists it. The COL_ constants are the result
 * columns the DAOs read it from.
 */
public class BPD implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The COL_ values are plain string constants; nothing in this class reads them, so the fields
     * are filled only through the setters.
     */
    public static final String COL_BPDID = "BPD_ID";
    public static final String COL_NAME = "NAME";
    public static final String COL_DESCRIPTION = "DESCRIPTION";
    public static final String COL_GUID = "GUID";
    public static final String COL_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COL_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
    /**
     * The only field equals and hashCode look at; it is 0 until set, so two BPDs never given an id
     * compare equal.
     */
    private long bpdID;
    private String name;
    private String description;
    private String GUID;
    /**
     * The Date passed in is kept, not copied, so changing it afterwards changes what getLstMdfDate
     * returns.
     */
    private java.util.Date lstMdfDate;
    private long lstMdfByUserID;
    /**
     * snapshotId and bpdReference stay null until set and take no part in equality.
     */
    private ID<POType.Snapshot> snapshotId;
    private Reference<POType.BPD> bpdReference;

    public long getBpdID()
    {
        return bpdID;
    }

    public void setBpdID(long bpdID)
    {
        this.bpdID = bpdID;
    }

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

    public String getGUID()
    {
        return GUID;
    }

    public void setGUID(String GUID)
    {
        this.GUID = GUID;
    }

    public java.util.Date getLstMdfDate()
    {
        return lstMdfDate;
    }

    public void setLstMdfDate(java.util.Date lstMdfDate)
    {
        this.lstMdfDate = lstMdfDate;
    }

    public long getLstMdfByUserID()
    {
        return lstMdfByUserID;
    }

    public void setLstMdfByUserID(long lstMdfByUserID)
    {
        this.lstMdfByUserID = lstMdfByUserID;
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> snapshotId)
    {
        this.snapshotId = snapshotId;
    }

    public Reference<POType.BPD> getBpdReference()
    {
        return bpdReference;
    }

    public void setBpdReference(Reference<POType.BPD> bpdReference)
    {
        this.bpdReference = bpdReference;
    }

    /**
     * Two BPDs are equal when they are the same process model (the same BPD id), whatever their
     * snapshot.
     */
    public boolean equals(Object obj)
    {
        // instanceof is false for null, so equals(null) returns false with no explicit check; a
        // subclass with the same id also compares equal.
        return obj instanceof BPD && ((BPD) obj).bpdID == bpdID;
    }

    public int hashCode()
    {
        // Folds the 64-bit id into an int by XORing its high and low halves, e.g. bpdID 4294967297
        // (2^32 + 1) gives 2^32, which casts to 0; equal ids always give equal hashes.
        return (int) (bpdID ^ (bpdID >>> 32));
    }
}
