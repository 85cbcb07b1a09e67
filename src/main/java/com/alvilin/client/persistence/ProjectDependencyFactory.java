package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByIsActiveFilter;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * The singleton factory that returns ProjectDependency objects.
 */
public class ProjectDependencyFactory extends AbstractVersionedPOFactory<POType.ProjectDependency, ProjectDependency> {

    /**
     * Logger declared for this factory.
     */
    private static final Logger log = Logger.getLogger(ProjectDependencyFactory.class);

    /*
     * the instance of itself
     */
    static ProjectDependencyFactory factory = new ProjectDependencyFactory();


    /*private constructor*/
    private ProjectDependencyFactory()
    {
    }

    protected POType.ProjectDependency getPOType() {
        return POType.ProjectDependency;
    }

    /**
     * Return the singleton instance
     */
    public static ProjectDependencyFactory getInstance()
    {
        return factory;
    }

    /**
     * Creates a new, active ProjectDependency.
     */
    public ProjectDependency create()
    {
        ProjectDependency projectDependency = new ProjectDependency();
        // New dependencies start active, so findActive returns them once they are saved.
        projectDependency.setIsActive(true);
        return projectDependency;
    }

    public ProjectDependency createProjectDependency()
    {
        return create();
    }

    /**
     * Return a list of the active project dependency objects in the given context.
     * @param versioningContext the requested versioning context
     * @return List of active project dependency objects
     */
    public List<ProjectDependency> findActive(VersioningContext versioningContext) throws AlraNoException {
        // Both queries pass the raw POType so that the delegate's generic signature accepts them.
        return psDelegate.findByFilter(versioningContext, (POType) POType.ProjectDependency, new FindByIsActiveFilter(true));
    }

    /**
     * Return a list of the inactive project dependency objects in the given context.
     * @param versioningContext the requested versioning context
     * @return List of inactive project dependency objects
     */
    public List<ProjectDependency> findInactive(VersioningContext versioningContext) throws AlraNoException {
        return psDelegate.findByFilter(versioningContext, (POType) POType.ProjectDependency, new FindByIsActiveFilter(false));
    }

}
