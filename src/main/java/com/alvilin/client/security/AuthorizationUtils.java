package com.alvilin.client.security;

import com.alvilin.client.delegate.AuthorizationServiceDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.ejb.security.TWPermission;

import java.text.MessageFormat;
import java.util.Set;

/**
 * Permission checks for the current user. The public object checks first pass any repository
 * administrator, then resolve the object to its project and check the permission there. For
 * example, a branch check loads the branch, takes its project id and checks the project.
 */
public class AuthorizationUtils
{
    
    /**
     * Checks whether the current user has the given permission on the repository.
     */
    public static boolean checkRepositoryPermission(TWPermission permission)
    {
        try
        {
            ID<POType.Repository> repositoryId = RepositoryServicesDelegateFactory.getInstance().newInstance().getRepositoryId();
            return AuthorizationServiceDelegateFactory.getInstance().newInstance().checkPermission(repositoryId, permission);
        }
        catch ( AlraNoException ex )
        {
            // Checked failures are turned into runtime ones so that callers can use these checks
            // directly as conditions.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }
    
    /**
     * Checks whether the current user has the given permission on the given PO.
     */
    public static <T extends POType<T>> boolean checkPermission(ResolvedID<T> poId, TWPermission permission)
    {
        // Administrators skip the lookups entirely, which also means a check on an ID that cannot
        // be loaded still passes for them.
        if ( isAdministrator() )
            return true;
        return checkPermissionImpl(poId.getVersioningContext(), permission);
    }
    
    /**
     * Checks whether the current user has the given permission on the project of the given context.
     */
    public static boolean checkPermission(VersioningContext context, TWPermission permission)
    {
        if ( isAdministrator() )
            return true;

        return checkPermissionImpl(context, permission);
    }
    
    /**
     * Checks whether the current user has the given permission on the given snapshot.
     */
    public static boolean checkSnapshotPermission(ID<POType.Snapshot> snapshotId, TWPermission permission)
    {
        if ( isAdministrator() )
            return true;

        return checkSnapshotPermissionImpl(snapshotId, permission);
    }
    
    /**
     * Checks whether the current user has the given permission on the given branch.
     */
    public static boolean checkBranchPermission(ID<POType.Branch> branchId, TWPermission permission)
    {
        if ( isAdministrator() )
            return true;

        return checkBranchPermissionImpl(branchId, permission);
    }
    
    /**
     * Checks whether the current user has the given permission on the given project.
     */
    public static boolean checkProjectPermission(ID<POType.Project> projectId, TWPermission permission)
    {
        if ( isAdministrator() )
            return true;

        return checkProjectPermissionImpl(projectId, permission);
    }
    
    /**
     * Gets all the permissions the current user has on the project of the given context.
     */
    public static Set<TWPermission> getPermissions(VersioningContext context)
    {
        try
        {
            // A branch-tip context is first turned into a snapshot so that the project can be read
            // from that snapshot. Note that there is no administrator shortcut here, so this
            // returns only the project permissions.
            ID<POType.Snapshot> snapshotId = VersioningContext.toSnapshot(context).getSnapshotId();
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
            return AuthorizationServiceDelegateFactory.getInstance().newInstance().getPermissions(snapshot.getProjectId());
        }
        catch ( AlraNoException ex )
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }

    /**
     * Determines whether the current user is a member of the given user role.
     */
    public static boolean isUserInRole(String role)
    {
        try
        {
            // The null first argument is passed as given to the delegate.
            return SecurityDelegateFactory.getInstance().newInstance().isCurrentUserMemberOfGroup(null, role);
        }
        catch ( AlraNoException ex )
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }
    
    /**
     * Determines whether the current user has administrative privileges.
     */
    public static boolean isAdministrator()
    {
        // Every public check calls this, so each one costs at least one remote permission call
        // before any object lookups.
        return checkRepositoryPermission(TWPermission.ADMINISTRATION);
    }

    /**
     * Throws an exception describing an unauthorized operation.
     */
    public static void deny(String message, Object... params)
    {
        // MessageFormat is used only when parameters are given, so a message without parameters is
        // left untouched even if it contains quotes or braces.
        if ( params!=null && params.length>0 )
            message = MessageFormat.format(message, params);
        // This method never returns normally; callers may rely on nothing after it running.
        throw new AuthorizationDeniedException(message);
    }
    
    /**
     * The Impl methods omit the administrator check; only the public entry points add it.
     */
    private static boolean checkPermissionImpl(VersioningContext context, TWPermission permission)
    {
        ID<POType.Snapshot> snapshotId = VersioningContext.toSnapshot(context).getSnapshotId();
        return checkSnapshotPermissionImpl(snapshotId, permission);
    }

    private static boolean checkSnapshotPermissionImpl(ID<POType.Snapshot> snapshotId, TWPermission permission)
    {
        try
        {
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
            return checkProjectPermissionImpl(snapshot.getProjectId(), permission);
        }
        catch ( AlraNoException ex )
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }

    private static boolean checkBranchPermissionImpl(ID<POType.Branch> branchId, TWPermission permission)
    {
        try
        {
            Branch branch = BranchFactory.getInstance().findByPrimaryKey(branchId);
            return checkProjectPermissionImpl(branch.getProjectId(), permission);
        }
        catch ( AlraNoException ex )
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }

    private static boolean checkProjectPermissionImpl(ID<POType.Project> projectId, TWPermission permission)
    {
        try
        {
            return AuthorizationServiceDelegateFactory.getInstance().newInstance().checkPermission(projectId, permission);
        }
        catch ( AlraNoException ex )
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }

}
