/*
 * Plain serializable bean that maps a participant, with its version and name, to a user group
 * within a snapshot or branch. It has one getter and setter per field and no constructor,
 * validation or equals method, so instances compare by identity.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TWUUID;

import java.io.Serializable;

/**
 * Holds a participant mapped to a user group.
 */
public class ParticipantGroup implements Serializable
{
    private ID<POType.Snapshot> snapshotId;
    private ID<POType.Branch> branchId;
    /**
     * tip and hidden stay false until their setters run, because no constructor assigns them.
     */
    private boolean tip;
    private ID<POType.Participant> participantId;
    /**
     * Unlike the other identifiers, this one is a TWUUID and carries no POType type parameter.
     */
    private TWUUID participantVersionId;
    private ID<POType.UserGroup> groupId;
    /**
     * Read through isHidden, following the boolean property pattern that tip also uses.
     */
    private boolean hidden;
    private String participantName;
    
    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }
    public void setSnapshotId(ID<POType.Snapshot> snapshotId)
    {
        this.snapshotId = snapshotId;
    }
    public ID<POType.Branch> getBranchId()
    {
        return branchId;
    }
    public void setBranchId(ID<POType.Branch> branchId)
    {
        this.branchId = branchId;
    }
    public boolean isHidden()
    {
        return hidden;
    }
    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
	public ID<POType.Participant> getParticipantId()
	{
		return participantId;
	}
	public void setParticipantId(ID<POType.Participant> participantId)
	{
		this.participantId = participantId;
	}
	public ID<POType.UserGroup> getGroupId()
	{
		return groupId;
	}
	public void setGroupId(ID<POType.UserGroup> groupId)
	{
		this.groupId = groupId;
	}
	public boolean isTip()
	{
		return tip;
	}
	/**
	 * The property is named tip, so isTip and setTip form the pair even though the parameter here
	 * is named isTip.
	 */
	public void setTip(boolean isTip)
	{
		this.tip = isTip;
	}

    public TWUUID getParticipantVersionId()
    {
        return participantVersionId;
    }

    public void setParticipantVersionId(TWUUID participantVersionId)
    {
        this.participantVersionId = participantVersionId;
    }

    public String getParticipantName()
    {
        return participantName;
    }

    public void setParticipantName(String participantName)
    {
        this.participantName = participantName;
    }
    
}
