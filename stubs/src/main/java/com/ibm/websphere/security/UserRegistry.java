/*
 * Stand-in for the application server's UserRegistry (the host server can't be had). Only the
 * members its callers use. The server binds its registry in JNDI under "UserRegistry"; the
 * stand-in container binds none, so code that needs it finds no registry.
 */
package com.ibm.websphere.security;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The server's registry of users and groups, addressed by security names.
 */
public interface UserRegistry {

    /**
     * Users whose security name matches the pattern ("*" is a wildcard); limit 0 means no limit.
     */
    public Result getUsers(String pattern, int limit) throws RemoteException;

    /**
     * Groups whose security name matches the pattern ("*" is a wildcard); limit 0 means no limit.
     */
    public Result getGroups(String pattern, int limit) throws RemoteException;

    public Result getUsersForGroup(String groupSecurityName, int limit) throws RemoteException;

    /**
     * Security names of the groups the user belongs to.
     */
    public List getGroupsForUser(String userSecurityName) throws RemoteException;

    public boolean isValidUser(String userSecurityName) throws RemoteException;

    public boolean isValidGroup(String groupSecurityName) throws RemoteException;

    public String getUserDisplayName(String userSecurityName) throws RemoteException;

    public String getGroupDisplayName(String groupSecurityName) throws RemoteException;
}
