package com.alvilin.client.persistence;

import com.alvilin.client.event.POEvent;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByBranchIdFilter;
import com.alvilin.server.ejb.persistence.FindByProjectIdAndBranchNameFilter;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.FindDefaultWorkspaceInProject;

import java.util.List;

/**
 * Factory for the branches of projects (cached, unversioned). Saves send a POEvent, as snapshot
 * saves do.
 */
public class BranchFactory extends AbstractUnversionedPOFactory<POType.Branch, Branch>
{
    private static final BranchFactory instance = new BranchFactory();

    private BranchFactory()
    {
        // The true argument gives the caching described on the class.
        super(true);
    }

    public static BranchFactory getInstance()
    {
        return instance;
    }

    protected POType.Branch getPOType()
    {
        return POType.Branch;
    }

    public Branch create()
    {
        return createBranch();
    }

    public Branch createBranch()
    {
        return new Branch();
    }

    /**
     * The branch with this id, read from the server; null if there is none.
     */
    public Branch findByBranchId(ID<POType.Branch> branchId) throws AlraNoException
    {
        return (Branch) psDelegate.findSingleByFilter(VersioningContext.none(), getPOType(), new FindByBranchIdFilter(branchId));
    }

    public List<Branch> findByProject(ID<POType.Project> projectId) throws AlraNoException
    {
        // Branches are unversioned, so every lookup uses VersioningContext.none().
        return (List<Branch>) psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindByProjectIdFilter(projectId));
    }

    /**
     * The branch of this name in the project, or null.
     */
    public Branch findByBranchNameProjectId(ID<POType.Project> projectId, String branchName) throws AlraNoException
    {
        // The filter takes the branch name first and the project id second, the reverse of this
        // method's parameters.
        return (Branch) psDelegate.findSingleByFilter(VersioningContext.none(), getPOType(),
                new FindByProjectIdAndBranchNameFilter(branchName, projectId));
    }

    /**
     * The default branch of the project with this short name; null if there is no such project or
     * it has no default branch.
     */
    public Branch findDefaultBranchInProject(String projectShortName) throws AlraNoException
    {
        Project project = ProjectFactory.getInstance().findByShortName(projectShortName);
        // An unknown short name returns null and skips the branch query.
        if (project == null)
            return null;
        List<Branch> branches = (List<Branch>) psDelegate.findByFilter(VersioningContext.none(), getPOType(),
                new FindDefaultWorkspaceInProject(project.getId(), true));
        // If several branches match, the first one in the returned list wins.
        return branches.isEmpty() ? null : branches.get(0);
    }

    public void internalSave(Branch po) throws AlraNoException
    {
        // Goes through save, so an internal save also sends a POEvent.
        save(po);
    }

    public void save(Branch po) throws AlraNoException
    {
        // isNew is read before super.save, so the event type reflects the branch's state before
        // this save.
        int type = po.isNew() ? POEvent.PO_ADDED : POEvent.PO_CHANGED;
        super.save(po);
        // Sent only after the save returns. If super.save throws, no event is sent.
        sendEvent(new POEvent(po.getId(), type));
    }
}
