/*
 * Filter holding one project ID, fixed at construction and read through getProjectId; toString
 * prints the class name and that ID for logging.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** Finds by project ID. */
public class FindByProjectIdFilter implements Filter
{
    private ID<POType.Project> projectId;

    public FindByProjectIdFilter(ID<POType.Project> projectId)
    {
        this.projectId = projectId;
    }

	/**
	 * @return Returns the projectId.
	 */
	public ID<POType.Project> getProjectId()
	{
		return projectId;
	}

    public String toString()
    {
        return "FindByProjectIdFilter(projectId="+projectId+')';
    }
}
