/*
 * Mutable holder describing a favorite: the item it points to, where it lives (project, branch,
 * snapshot) and which of those to show. The show flags, the names and the item name are set first.
 * rename then composes the display name from them and passes it to setDisplayName, which also
 * derives the abbreviated name. getDisplayName and getAbbreviatedName return null until rename or
 * setDisplayName has run.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;

public class FavoriteDetails implements Serializable
{
	String itemName; // the name of the Item (BPD, Exposed BPD, Participant, etc.) that this is a favorite for
	String displayName;
	String abbreviatedName;
	ID<POType.Favorite> id;
	ID<POType.Project> projectId;
	String projectName;
	ID<POType.Branch> branchId;
	String branchName;
	ID<POType.Snapshot> snapshotId;
	String snapshotName;
	String guid;
	String type;
	/**
	 * These flags only affect rename. Changing one does not update displayName until rename is
	 * called again.
	 */
	boolean showProject = false;
	boolean showBranch = false;
	boolean showSnapshot = false;
	boolean showGuid = false;
	boolean showType = false;
	
	Reference<?> itemRef;
	Integer exposedServiceType;
	Integer exposedBPDType;
	boolean isTip;

	public FavoriteDetails(){}
	
	public boolean isShowProject()
	{
		return showProject;
	}

	public void setShowProject(boolean showP)
	{
		showProject = showP;
	}

	public boolean isShowBranch()
	{
		return showBranch;
	}

	public void setShowBranch(boolean showB)
	{
		showBranch = showB;
	}

	public boolean isShowSnapshot()
	{
		return showSnapshot;
	}

	public void setShowSnapshot(boolean showS)
	{
		showSnapshot = showS;
	}
	
	public boolean isShowGuid()
	{
		return showGuid;
	}

	public void setShowGuid(boolean showG)
	{
		showGuid = showG;
	}


	public boolean isShowType()
	{
		return showType;
	}

	public void setShowType(boolean showType)
	{
		this.showType = showType;
	}

	public String getBranchName()
	{
		return branchName;
	}

	public void setBranchName(String name)
	{
		branchName = name;
	}

	public String getSnapshotName()
	{
		return snapshotName;
	}

	public void setSnapshotName(String name)
	{
		snapshotName = name;
	}


	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public ID<POType.Favorite> getId()
	{
		return id;
	}

	public void setId(ID<POType.Favorite> id)
	{
		this.id = id;
	}

	/**
	 * Builds itemName, then a space and type when showType is set. It then adds a parenthesised,
	 * comma-separated list of the project, branch, snapshot and guid that are flagged, in that
	 * order. For example, item Order with showType and type BPD, plus showBranch on Main and
	 * showGuid g1, gives Order BPD (Main,g1). itemName must not be null, because StringBuilder
	 * rejects a null initial string. A null name in a flagged part is appended as the text null.
	 */
	public void rename()
	{
		// Tracks whether a part is already inside the parentheses, so a comma is written only
		// between parts and never before the first.
		boolean added=false;
		StringBuilder newName=new StringBuilder(itemName);
		if(this.showType)
		{
			newName.append(" ").append(type);
		}
		if(showProject || showBranch || showSnapshot || showGuid)
		{
			newName.append(" (");
			if(showProject)
			{
				newName.append(this.projectName);
				added=true;
			}
			if(showBranch)
			{
				if(added)
				{
					newName.append(",").append(branchName);
				}
				else
				{
					newName.append(branchName);
					added=true;
				}
			}
			if(showSnapshot)
			{
				if(added)
				{
					newName.append(",").append(this.snapshotName);
				}
				else
				{
					newName.append(this.snapshotName);
					added=true;
				}
			}
			if(showGuid)
			{
				if(added)
				{
					newName.append(",").append(guid);
				}
				else
				{
					newName.append(guid);
				}
			}
			newName.append(")");
		}
		// Going through the setter rather than the field keeps abbreviatedName in step with the
		// new display name.
		this.setDisplayName(newName.toString());
	}
	

	public String getItemName()
	{
		return itemName;
	}

	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
		
		// don't forget to set the abbreviated name appropriately
		this.abbreviatedName = (displayName.length() > 22) ? (displayName.substring(0, 20) + "...") : displayName;
	}
	
	public String getAbbreviatedName()
	{
		return this.abbreviatedName;
	}

	public Reference<?> getItemRef()
	{
		return itemRef;
	}

	public void setItemRef(Reference<?> itemRef)
	{
		this.itemRef = itemRef;
	}

	public Integer getExposedServiceType()
	{
		return exposedServiceType;
	}

	public void setExposedServiceType(Integer exposedType)
	{
		this.exposedServiceType = exposedType;
	}

	public boolean isTip()
	{
		return isTip;
	}

	public void setTip(boolean isTip)
	{
		this.isTip = isTip;
	}

	public ID<POType.Project> getProjectId()
	{
		return projectId;
	}

	public void setProjectId(ID<POType.Project> projectId)
	{
		this.projectId = projectId;
	}

	public String getProjectName()
	{
		return projectName;
	}

	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}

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
	
	public Integer getExposedBPDType()
	{
		return exposedBPDType;
	}

	public void setExposedBPDType(Integer exposedBPDType)
	{
		this.exposedBPDType = exposedBPDType;
	}
}
