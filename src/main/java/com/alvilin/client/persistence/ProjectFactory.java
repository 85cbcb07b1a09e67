/*
 * Creates, finds and persists projects, and after each successful save or remove sends a POEvent
 * carrying the project ID and a numeric event type. Lookups pass no versioning context. The two
 * list queries sort by most recent update first, and findAllToolkits adds a toolkit filter on top.
 * Events are sent only after the superclass call returns, so a save or remove that throws raises
 * no event.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.event.POEvent;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByShortNameFilter;
import com.alvilin.server.ejb.persistence.FindByToolkitFilter;
import com.alvilin.server.ejb.persistence.SortedFilter;

import java.util.List;

/**
 * The singleton factory that returns Project
 */
public class ProjectFactory extends AbstractUnversionedPOFactory<POType.Project, Project> {

    /*
     * the instance of itself
     */
    static ProjectFactory factory = new ProjectFactory();


    /**
     * Builds the shared instance returned by getInstance; because it is public, other instances
     * can be made as well.
     */
    public ProjectFactory()
    {
    }

    /**
     * Lets a caller supply its own persistence delegate, passing false as the superclass's second
     * argument.
     */
    public ProjectFactory(PersistenceServicesDelegate delegate) {
        super(delegate, false);
    }

    protected POType.Project getPOType() {
        return POType.Project;
    }

    /**
     * Return the singleton instance
     */
    public static ProjectFactory getInstance()
    {
        return factory;
    }

    public Project create() {
        return createProject();
    }

    public Project createProject()
    {
        return new Project();
    }

    public List<Project> findAllProcessApps() throws AlraNoException {
        // Sorts by last update, newest first, and adds no extra filter, unlike findAllToolkits.
        SortedFilter filter = new SortedFilter(SortedFilter.SortType.Recently_Updated, SortedFilter.SortOrder.DESC, SortedFilter.FilterType.All);
        return psDelegate.findByFilter(VersioningContext.none(), (POType) POType.Project, filter);
    }

    public List<Project> findAllToolkits() throws AlraNoException {
        SortedFilter filter = new SortedFilter(SortedFilter.SortType.Recently_Updated, SortedFilter.SortOrder.DESC, SortedFilter.FilterType.All);
        FindByToolkitFilter toolkitFilter = new FindByToolkitFilter();
        // The toolkit filter is attached to the sort filter, so toolkit results keep the same
        // newest-first order.
        filter.addExtraFilter(toolkitFilter);
        return psDelegate.findByFilter(VersioningContext.none(), (POType) POType.Project, filter);
    }

    public Project findByShortName(String shortName) throws AlraNoException {
        // Returns the single match for the short name; lookup failures propagate as
        // AlraNoException.
        return (Project) psDelegate.findSingleByFilter(VersioningContext.none(), (POType) POType.Project, new FindByShortNameFilter(shortName));
    }
    
    /**
     * Returns null either when lookup throws AlraNoException or when no project matches, so
     * callers cannot tell the two apart.
     */
    public Project findQuietlyByShortName(String shortName) {
    	try {
          return (Project) psDelegate.findSingleByFilter(VersioningContext.none(), (POType) POType.Project, new FindByShortNameFilter(shortName));
        }
        catch (AlraNoException e) {
          return null;
        }
    }

    @Override
    public void save(Project po) throws AlraNoException {
        // event type: 2 = insert, 3 = update
        int eventType = (po.isNew() ? 2 : 3);
        // isNew is read before super.save, so the event code, 2 for a new project and 3 for an
        // existing one, reflects the state as passed in.
        super.save(po);
        sendEvent(new POEvent(po.getId(), eventType));
    }

    @Override
    public void remove(ID<POType.Project> id) throws AlraNoException {
        super.remove(id);
        // Code 1 marks a removal; the event carries the ID that was passed in.
        sendEvent(new POEvent(id, 1));
    }

    @Override
    public void remove(Project po) throws AlraNoException {
        super.remove(po);
        // The ID is read from the passed object after the superclass removal has returned.
        sendEvent(new POEvent(po.getId(), 1));
    }

    public void internalSave(Project po) throws AlraNoException {
        // Goes through save, so an internal save also sends its insert or update event.
        save(po);
    }

}
