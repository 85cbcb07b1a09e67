/*
 * Serializable value holder that links a tracking point, by name and EUID, to its owner name, its
 * tracking group reference and name, and the BPD or process it comes from. The constructor picks
 * which source field to fill from the reference's type. Every field also has a setter, so any
 * value can be replaced after construction.
 */
package com.alvilin.server.ejb.clientservices;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;

/**
 * Descriptor object that contains a mapping between an activity
 * tracking point and its containing tracking group.
 */
public class TrackingPointDescriptor implements Serializable
{
    /**
     * At construction this is filled only for a BPD source and processRef only for a TWProcess
     * source; the other one stays null.
     */
    private Reference<POType.BPD> bpdRef;

    private Reference<POType.TWProcess> processRef;

    private String ownerName;

    private String trackingPointName;

    private String trackingPointEuid;

    private Reference<POType.TrackingGroup> trackingGroupRef;

    private String trackingGroupName;

    public TrackingPointDescriptor( Reference<?> source, String ownerName,
									String trackingPointName, String trackingPointEuid,
									Reference<POType.TrackingGroup> tgRef, String tgName )
    {
		// The source's type decides the field: a BPD reference goes to bpdRef, a TWProcess
		// reference goes to processRef, and any other type throws IllegalArgumentException. A null
		// source fails on getType with NullPointerException.
		if ( POType.BPD.equals(source.getType()) )
			setBpdRef( POType.BPD.cast(source) );
		else if ( POType.TWProcess.equals(source.getType()) )
			setProcessRef( POType.TWProcess.cast(source) );
		else
			throw new IllegalArgumentException( "Unsupported source type: " + source );

        this.ownerName = ownerName;
        this.trackingPointName = trackingPointName;
        this.trackingPointEuid = trackingPointEuid;
        this.trackingGroupRef = tgRef;
        this.trackingGroupName = tgName;
    }

    public Reference<POType.BPD> getBpdRef()
    {
        return bpdRef;
    }

    /**
     * Neither source setter clears the other field, so calling both leaves bpdRef and processRef
     * set at the same time.
     */
    public void setBpdRef( Reference<POType.BPD> bpd )
    {
        this.bpdRef = bpd;
    }

    public Reference<POType.TWProcess> getProcessRef()
    {
        return processRef;
    }

    public void setProcessRef( Reference<POType.TWProcess> process )
    {
        this.processRef = process;
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public void setOwnerName( String pOwnerName )
    {
        this.ownerName = pOwnerName;
    }

    public String getTrackingPointName()
    {
        return trackingPointName;
    }

    public void setTrackingPointName( String pTrackingPointName )
    {
        this.trackingPointName = pTrackingPointName;
    }

    public String getTrackingPointEuid()
    {
        return trackingPointEuid;
    }

    public void setTrackingPointEuid( String pTrackingPointEuid )
    {
        this.trackingPointEuid = pTrackingPointEuid;
    }

    public Reference<POType.TrackingGroup> getTrackingGroupRef()
    {
        return trackingGroupRef;
    }

    public void setTrackingGroupRef( Reference<POType.TrackingGroup> pTrackingGroupRef )
    {
        this.trackingGroupRef = pTrackingGroupRef;
    }

    public String getTrackingGroupName()
    {
        return trackingGroupName;
    }

    public void setTrackingGroupName( String pTrackingGroupName )
    {
        this.trackingGroupName = pTrackingGroupName;
    }
}
