package com.alvilin.client.persistence;

import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.event.POEvent;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByBranchIdFilter;
import com.alvilin.server.ejb.persistence.FindByDefaultFlagFilter;
import com.alvilin.server.ejb.persistence.FindByNameAndBranchIdFilter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.FindNamedFilter;
import com.alvilin.server.ejb.persistence.SortedFilter;

import java.util.List;

public class SnapshotFactory

	    extends AbstractUnversionedPOFactory<POType.Snapshot, Snapshot>
{
	private static final SnapshotFactory instance = new SnapshotFactory();
	
	public SnapshotFactory()
	{
		super(true);
	}	
	
	public SnapshotFactory(PersistenceServicesDelegate psDelegate)
	{
		super(psDelegate, true);
	}
	
	public static SnapshotFactory getInstance()
	{
		return instance;
	}

	protected POType.Snapshot getPOType()
	{
		return POType.Snapshot;
	}
	
	public Snapshot create()
	{
		return createSnapshot();
	}
	
	public Snapshot createSnapshot()
	{
		return new Snapshot();
	}
	
	public Snapshot getTipOfBranch(ID<POType.Branch> branchId) throws AlraNoException
	{
		Branch branch = BranchFactory.getInstance().findByPrimaryKey(branchId);
		// Looks up through the shared singleton instead of this object, so a factory built with
		// its own delegate still reads the snapshot through the default one.
		return instance.findByPrimaryKey(branch.getTipSnapshotId());
	}
	
	public List<Snapshot> findByBranch(ID<POType.Branch> branchId) throws AlraNoException
	{
		return psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindByBranchIdFilter(branchId));
	}
	
	public List<Snapshot> findNamedByProject (ID<POType.Project> projectId) throws AlraNoException
	{
		SortedFilter filter = new SortedFilter();
		filter.setSortType(SortedFilter.SortType.Seq_Num);
		filter.addExtraFilter(new FindByProjectIdFilter(projectId));
		filter.addExtraFilter(new FindNamedFilter());
		// Sorted by Seq_Num; only named snapshots of the project are returned.
		return psDelegate.findByFilter(VersioningContext.none(), getPOType(), filter);
	}
	
	/**
	 * Finds the snapshot with the given name in the given branch.
	 * @param snapshotName The name of the snapshot.
	 * @param branchId The branch ID
	 * @return The snapshot found, or NULL if none.
	 * @throws AlraNoException
	 */
	public Snapshot findByNameInBranch (String snapshotName, ID<POType.Branch> branchId) throws AlraNoException
	{
		FindByNameAndBranchIdFilter filter = new FindByNameAndBranchIdFilter(branchId, snapshotName);
		return (Snapshot)psDelegate.findSingleByFilter(VersioningContext.none(), getPOType(), filter);		
	}
	
	/**
	 * Finds the snapshot with the given name in the given project.
	 * @param projectShortName
	 * @param snapshotName
	 * @return Snapshot or NULL
	 * @throws AlraNoException
	 */
	public Snapshot findByNameInProject (String projectShortName, String snapshotName) throws AlraNoException
	{
		Project project = ProjectFactory.getInstance().findByShortName(projectShortName);
		if (project == null)
		{
			return null;
		}
		else
		{
			SortedFilter filter = new SortedFilter();
			filter.addExtraFilter(new FindByProjectIdFilter(project.getId()));
			filter.addExtraFilter(new FindByNameFilter(snapshotName));
			List<Snapshot> snapshots = psDelegate.findByFilter (VersioningContext.none(), getPOType(), filter);
			if (snapshots.size() == 0)
				return null;
			// When several snapshots share the name, the first in the filter's order is returned.
			return snapshots.get(0);
		}
	}
	
	/**
	 * Finds the default snapshot for the given project. If there is no default, then returns NULL.
	 * @param projectShortName
	 * @return a Snapshot
	 * @throws AlraNoException
	 */
	public Snapshot findDefaultInProject (String projectShortName) throws AlraNoException
	{
		Project project = ProjectFactory.getInstance().findByShortName(projectShortName);
		if (project == null)
		{
			return null;
		}
		else
		{
			return findDefaultInProject(project);
		}
	}

	/**
	 * Finds the default snapshot for the given project. If there is no default, then returns NULL.
	 * @param projectShortName
	 * @return a VersioningContext for the default snapshot, or NULL.
	 * @throws AlraNoException
	 */
	public VersioningContext findDefaultVCInProject (String projectShortName) throws AlraNoException
	{
		Project project = ProjectFactory.getInstance().findByShortName(projectShortName);
		if (project == null)
		{
			return null;
		}
		else
		{
			Snapshot defaultSnapshot = findDefaultInProject(project);
			boolean inRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();	
			// Null when the project has no default, so callers must check before use.
			return defaultSnapshot != null ? VersioningContext.forSnapshot(defaultSnapshot.getId(), inRepository) : null;
		}
	}
		
	public Snapshot findDefaultInProject (Project project) throws AlraNoException
	{
		boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();		
		// The environment is queried on every call, not cached.
		if (isRepository == true)
		{
			// in repository mode, the last snapshot found for the project is taken as the default.
			FindByProjectIdFilter filter = new FindByProjectIdFilter(project.getId());
			List<Snapshot> snapshots = psDelegate.findByFilter (VersioningContext.none(), getPOType(), filter);
			if (snapshots.size() == 0)
				return null;
			// Takes the last element of the result order, so this depends on the order the
			// unsorted filter yields.
			return snapshots.get(snapshots.size() - 1);
		}
		else
		{
			// not in repository mode, the default will really have isDefault=true.
			SortedFilter filter = new SortedFilter();
			filter.addExtraFilter(new FindByProjectIdFilter(project.getId()));
			filter.addExtraFilter(new FindByDefaultFlagFilter());
			List<Snapshot> snapshots = psDelegate.findByFilter (VersioningContext.none(), getPOType(), filter);
			if (snapshots.size() == 0)
				return null;
			return snapshots.get(0);
		}			

	}

	/**
	 * Finds all named snapshots in the specified branch, whether archived or not.
	 * @param branchId
	 * @throws AlraNoException
	 */
	public List<Snapshot> findNamedSnapshots(ID<POType.Branch> branchId) throws AlraNoException 
	{
		return findNamedSnapshots (branchId, false);
	}
	
	public List<Snapshot> findNamedSnapshots(ID<POType.Branch> branchId, boolean excludeArchived) throws AlraNoException 
	{
		return findNamedSnapshots (branchId, excludeArchived, false);
	}
	
	public List<Snapshot> findNamedSnapshots(ID<POType.Branch> branchId, boolean excludeArchived, boolean sortDescending) throws AlraNoException 
	{
		SortedFilter filter = new SortedFilter();
		filter.setSortType(SortedFilter.SortType.Seq_Num);
		if (sortDescending)
		{
			filter.setSortOrder(SortedFilter.SortOrder.DESC);
		}
		filter.addExtraFilter(new FindByBranchIdFilter(branchId));
		filter.addExtraFilter(new FindNamedFilter());
		// Archived snapshots are included by default; passing true keeps the filter's own default
		// filter type.
		if (excludeArchived == false)
		{
			filter.setFilterType(SortedFilter.FilterType.ArchivedAndUnarchived);
		}
		return psDelegate.findByFilter(VersioningContext.none(), getPOType(), filter);
	}

	public Snapshot findLatestNamedSnapshot(ID<POType.Branch> branchId) throws AlraNoException 
	{
		List<Snapshot> snapshots = findNamedSnapshots(branchId);
		// With the ascending Seq_Num sort the last element is taken as the latest.
		return !snapshots.isEmpty() ? snapshots.get( snapshots.size() - 1) : null;
	}
	
	public List<Snapshot> findByFilter (Filter filter) throws AlraNoException
	{
		return psDelegate.findByFilter (VersioningContext.none(), getPOType(), filter);
	}
	
	public void internalSave (Snapshot po) throws AlraNoException 
	{		
		// Fires the same created or updated event as save.
		save(po);						
	}
	
	public void save(Snapshot po) throws AlraNoException 
	{		
		// 2 = created, 3 = updated
		int type = po.isNew() ? 2 : 3;
		super.save(po);				
		sendEvent(new POEvent(po.getId(), type));
	}
	
	public void remove(ID<POType.Snapshot> id) throws AlraNoException {
		super.remove(id);
		sendEvent(new POEvent(id, 1));
	}
		
	public void remove(Snapshot po) throws AlraNoException {
		super.remove(po);
		sendEvent(new POEvent(po.getId(), 1));
	}
	
}
