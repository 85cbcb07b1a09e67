/*
 * Declares remote operations for reading and editing the permissions attached to an object ID.
 * Read calls return ACL entries, the permission set or a single check result. Edits take an object
 * ID, a TWPrincipal and a TWPermission.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.persistence.TWAclEntry;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.security.TWPrincipal;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBObject;

public interface AuthorizationService extends EJBObject {

    /**
     * ID is used as a raw type here, so any kind of object ID is accepted.
     */
    List<TWAclEntry> getAclEntries(ID objectId) throws RemoteException, AlraNoException;

    Set<TWPermission> getPermissions(ID objectId) throws RemoteException, AlraNoException;

    boolean checkPermission(ID objectId, TWPermission permission) throws RemoteException, AlraNoException;

    /**
     * The add, change and delete operations return a boolean result, while both
     * deleteAllPermissions overloads return nothing.
     */
    boolean addPermission(ID objectId, TWPrincipal principal, TWPermission permission) throws RemoteException,
        AlraNoException;

    boolean changePermission(ID objectId, TWPrincipal principal, TWPermission permission) throws RemoteException,
        AlraNoException;

    boolean deletePermission(ID objectId, TWPrincipal principal, TWPermission permission) throws RemoteException,
        AlraNoException;

    void deleteAllPermissions(ID objectId) throws RemoteException, AlraNoException;

    /**
     * Narrows the bulk delete to a single principal, whereas the one-argument overload takes only
     * the object ID.
     */
    void deleteAllPermissions(ID objectId, TWPrincipal principal) throws RemoteException, AlraNoException;

}
