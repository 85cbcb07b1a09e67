package com.alvilin.client.persistence.common.versioning;

import com.gartaro.annotation.NonUIThread;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.core.AlraNoException;

/**
 * Util class for resolving business objects (POs)
 * based on a {@link VersioningContext}.
 */
public class VersioningUtils
{
    /**
     * Static helpers only; never instantiated.
     */
    private VersioningUtils()
    {
    }

    /**
     * Loads from persistence, hence kept off the UI thread.
     */
    @NonUIThread
    public static VersionDetails getVersionDetails(VersioningContext vc)
    {
        return VersionDetails.get(vc);
    }
    
    /**
     * Loads the branch referenced by the given context.
     * 
     * @return loaded branch
     */
    @NonUIThread
    public static Branch getBranch(VersioningContext context)
    {
    	try
    	{
    	   // Unlike VersionDetails.get, this lookup uses the one-argument findByPrimaryKey, and it
    	   // reads the branch id straight from the context whatever its type.
    	   return BranchFactory.getInstance().findByPrimaryKey(context.getBranchId());
    	}
    	catch (AlraNoException ex)
    	{
    		throw new RuntimeException("Could not get branch from VersioningContext", ex);
    	}
    }
    
    /**
     * Loads the project of the branch referenced by the given context.
     * 
     * @return loaded project
     */
    @NonUIThread
    public static Project getProject(VersioningContext context)
    {
    	try
    	{
    		// A failure inside getBranch is already wrapped as a RuntimeException and passes
    		// through this catch unchanged.
    		Branch branch = getBranch(context);
    		
    		// The project is found through the branch, so this costs two lookups.
    		return ProjectFactory.getInstance().findByPrimaryKey(branch.getProjectId());
    	}
    	catch (AlraNoException ex)
    	{
    		throw new RuntimeException("Could not get project from VersioningContext", ex);
    	}
    }
}
