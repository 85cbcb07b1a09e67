/*
 * Singleton repository cache with at most two entries, one per ProjectType, each holding the full
 * list of process apps or of toolkits from ProjectFactory. getProcessApps and getToolkits fetch
 * through getCacheData with the matching key.
 */
package com.alvilin.server.core.cache;

import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.util.List;

import org.apache.log4j.Logger;

public class ProjectCache extends RepositoryDataCache<ProjectCache.ProjectType, List<Project>> {
    public enum ProjectType { ProcessApp, Toolkit }

    private static final Logger logger = Logger.getLogger(ProjectCache.class);

    private static final String CACHE_NAME = "Projects";
    private static final String CACHE_DESCRIPTION = "Caches all projects and toolkits";

    private static ProjectCache instance = null;

    public static synchronized ProjectCache getInstance() {
        if (instance == null) {
            instance = new ProjectCache();
        }
        return instance;
    }

    private ProjectCache() {
        super(CACHE_NAME, CACHE_DESCRIPTION);
    }

    public List<Project> loadCacheData(String key, ProjectType projectType) {
        try {
            // A null projectType throws NullPointerException at the switch; the default branch is
            // reached only by a ProjectType constant not listed here.
            switch (projectType) {
                case ProcessApp:
                    return ProjectFactory.getInstance().findAllProcessApps();
                case Toolkit:
                    return ProjectFactory.getInstance().findAllToolkits();
                default:
                    throw new IllegalArgumentException("Unknown project type");
            }
        } catch (AlraNoException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    public List<Project> getProcessApps() {
        return getCacheData(ProjectType.ProcessApp);
    }

    public List<Project> getToolkits() {
        return getCacheData(ProjectType.Toolkit);
    }

    /**
     * Counts the projects in both lists together; with 5 apps and 2 toolkits cached, it returns 7.
     */
    protected int getCacheSize() {
        int size = 0;
        for (List<Project> list : cache.values()) {
            size += list.size();
        }
        return size;
    }
}
