package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Filter used to select by project ID and branch name.
 */
public class FindByProjectIdAndBranchNameFilter implements Filter
{
	private ID<POType.Project> projectId;
	private String branchName;
    
    /**
     * The branch name comes first and the project id second, so the two are easy to swap by
     * mistake.
     */
    public FindByProjectIdAndBranchNameFilter(String branchName, ID<POType.Project> projectId)
    {
        this.branchName = branchName;
        this.projectId = projectId;
    }

	/**
	 * @return Returns the branchName.
	 */
	public String getBranchName()
	{
		return branchName;
	}
    
	/**
	 * @return Returns the projectId.
	 */
	public ID<POType.Project> getProjectId()
	{
		return projectId;
	}
}
