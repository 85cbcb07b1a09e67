/*
 * Serializable record of one installed snapshot: project, branch and snapshot names and IDs, state
 * flags, deploy time, a process name and running and failed instance counts. Accessors set and
 * read each field with no checks. getDisplayName builds a label from the project, branch and
 * snapshot names, while equals and hashCode rely only on the snapshot name, the process name and
 * the two counts, ignoring the IDs, project, branch, flags and deploy time.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.sql.Timestamp;

public class InstalledSnapshot implements Serializable
{
	private String projectName;
	private String projectShortName;

	// branch name
	private String branchName;

	private ID<POType.Snapshot> snapshotID;
	private ID<POType.Project> projectID;
	private ID<POType.Branch> branchID;
	private String snapshotName;

	// is snapshot active
	private boolean isActive;

	// is snapshot default
	private boolean isDefault;

	// is snapshot installed
	private boolean isInstalled;

	// snapshot.deployedOn
	private Timestamp snapshotDeployedOn;

	// is snapshot the tip of its branch
	private boolean isTip;

	private String BPDName;
	/**
	 * Both counts start at zero and take part in equality, so two records differing only in counts
	 * are not equal.
	 */
	private int instancesRunning, instancesFailed;

	public InstalledSnapshot() { }

	public String getProjectName() {
		return this.projectName;
	}

	public void setProjectName(final String projectName) {
		this.projectName = projectName;
	}

	public String getProjectShortName() {
		return projectShortName;
	}

	public void setProjectShortName(final String valProjectShortName) {
		projectShortName = valProjectShortName;
	}

	public ID<POType.Project> getProjectID()
	{
		return projectID;
	}

	public void setProjectID(final ID<POType.Project> valProjectID)
	{
		projectID = valProjectID;
	}

	public ID<POType.Branch> getBranchID()
	{
		return branchID;
	}

	public void setBranchID(final ID<POType.Branch> valID)
	{
		branchID = valID;
	}

	public ID<POType.Snapshot> getSnapshotID()
	{
		return snapshotID;
	}

	public void setSnapshotID(final ID<POType.Snapshot> valSnapshotID)
	{
		snapshotID = valSnapshotID;
	}

	public String getSnapshotName() {
		return this.snapshotName;
	}

	public void setSnapshotName(final String snapshotName) {
		this.snapshotName = snapshotName;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public void setActive(final boolean flg)
	{
		isActive = flg;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public void setDefault(final boolean flg)
	{
		isDefault = flg;
	}

	public boolean isInstalled()
	{
		return isInstalled;
	}

	public void setInstalled(final boolean flg)
	{
		isInstalled = flg;
	}

	public String getBPDName()
	{
		return this.BPDName;
	}

	public void setBPDName(final String name)
	{
		this.BPDName = name;
	}

	public int getInstancesRunning()
	{
		return this.instancesRunning;
	}

	public void setInstancesRunning(final int instancesRunning)
	{
		this.instancesRunning = instancesRunning;
	}

	public int getInstancesFailed()
	{
		return this.instancesFailed;
	}

	public void setInstancesFailed(final int instancesFailed)
	{
		this.instancesFailed = instancesFailed;
	}

	public Timestamp getSnapshotDeployedOn()
	{
		return snapshotDeployedOn;
	}

	public void setSnapshotDeployedOn(final Timestamp snapshotDeployedOn)
	{
		this.snapshotDeployedOn = snapshotDeployedOn;
	}

	public String getBranchName()
	{
		return branchName;
	}

	public void setBranchName(final String valBranchName)
	{
		branchName = valBranchName;
	}

	public boolean isTip()
	{
		return isTip;
	}

	public void setTip(final boolean tip)
	{
		isTip = tip;
	}

	@Override
	public String toString()
	{
		// Shows the project name plus the four fields that equality compares; IDs, branch, flags
		// and deploy time are left out.
		return "InstalledSnapshot: project=" + this.projectName +
			", snapshot=" + this.snapshotName +
			", bpd=" + this.BPDName +
			", instancesRunning=" + this.instancesRunning +
			", instancesFailed=" + this.instancesFailed;
	}

	/**
	 * The project name must be non-null; with project "Sales", branch "Main" and snapshot "S1", a
	 * tip gives "Sales (Main ,Tip)" and a non-tip gives "Sales (Main ,S1) " with a trailing space.
	 */
	public String getDisplayName()
	{
		final StringBuffer result = new StringBuffer(this.getProjectName());
		if(this.isTip())
		{
			result.append(" (");
			result.append(this.getBranchName() + " ,Tip");
			result.append(")");
			// Returns here so a tip label never shows the snapshot name.
			return result.toString();
		}
		else
		{
			if(this.getBranchName() != null)
			{
				result.append(" (");
				result.append(this.getBranchName() + " ,");
				result.append(this.getSnapshotName());
				result.append(") ");
			}
			else
			{
				// Without a branch name only the snapshot name is shown, as in "Sales (S1) ".
				result.append(" (");
				result.append(this.getSnapshotName());
				result.append(") ");
			}
		}
		return result.toString();
	}

	@Override
	public boolean equals(final Object o)
	{
		if (!(o instanceof InstalledSnapshot))
		{
			return false;
		}

		final InstalledSnapshot s = (InstalledSnapshot) o;

		// The argument's snapshot name must be non-null, since equals is called on it directly.
		if (!s.snapshotName.equals(this.snapshotName))
		{
			return false;
		}

		if (s.BPDName != null && this.BPDName != null && !s.BPDName.equals(this.BPDName))
		{
			return false;
		}

		// Together with the previous check this treats two null process names as equal and a
		// single null as unequal.
		if ((s.BPDName != null && this.BPDName == null) || (this.BPDName != null && s.BPDName == null))
		{
			return false;
		}

		if (s.instancesRunning != this.instancesRunning)
		{
			return false;
		}

		if (s.instancesFailed != this.instancesFailed)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Hashes exactly the fields equals compares, so equal records share a hash; null names
		// contribute 0.
		int result = this.snapshotName != null ? this.snapshotName.hashCode() : 0;
		result = 31 * result + (this.BPDName != null ? this.BPDName.hashCode() : 0);
		result = 31 * result + this.instancesRunning;
		result = 31 * result + this.instancesFailed;
		return result;
	}


}
