/*
 * Declares the client contract for reading and changing access-control data on an object
 * identified by an ID. It covers listing that object's ACL entries and permissions, checking one
 * permission, and adding, changing or deleting a permission for a principal.
 * AuthorizationServiceDelegateDefault implements it.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.TWAclEntry;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.security.TWPrincipal;
import com.alvilin.server.ejb.security.TWPermission;

import java.util.List;
import java.util.Set;

/**
 * Business Delegate for the Authorization Service
 */
@DelegateBean(jndiConstant = "EJB_AUTHORIZATION_SERVICE", remoteInterfaceName = "com.alvilin.server.ejb.security.AuthorizationService")
public interface AuthorizationServiceDelegate extends AbstractDelegate {

    List<TWAclEntry> getAclEntries(ID protectedID) throws AlraNoException;

    Set<TWPermission> getPermissions(ID protectedID) throws AlraNoException;

    boolean checkPermission(ID protectedID, TWPermission permission) throws AlraNoException;

    /**
     * add, change and delete each report their outcome as a boolean.
     */
    boolean addPermission(ID protectedID, TWPrincipal target, TWPermission permission) throws AlraNoException;

    boolean changePermission(ID protectedID, TWPrincipal target, TWPermission permission) throws AlraNoException;

    boolean deletePermission(ID protectedID, TWPrincipal target, TWPermission permission) throws AlraNoException;

    void deleteAllPermissions(ID protectedID) throws AlraNoException;
    
    /**
     * Same operation as the one-argument overload but narrowed by a target principal; both return
     * void, so any failure can reach the caller only as an exception.
     */
    void deleteAllPermissions(ID protectedID, TWPrincipal target) throws AlraNoException;
}
