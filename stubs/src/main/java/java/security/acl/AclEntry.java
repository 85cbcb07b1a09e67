/*
 * Stand-in for java.security.acl.AclEntry, which left the JDK after Java 11.
 * Only what TWAclEntry implements. Compiled into the unnamed module and, at run time,
 * put into java.base with --patch-module (see the README of the build).
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * One entry of an access control list: the permissions granted to (or, when negative, denied to)
 * one principal.
 */
public interface AclEntry extends Cloneable {

    /**
     * Sets the principal of this entry; returns false if one was already set.
     */
    public boolean setPrincipal(Principal user);

    public Principal getPrincipal();

    /**
     * Makes this entry deny its permissions instead of granting them.
     */
    public void setNegativePermissions();

    public boolean isNegative();

    /**
     * Returns false if the permission was already part of this entry.
     */
    public boolean addPermission(Permission permission);

    /**
     * Returns false if the permission was not part of this entry.
     */
    public boolean removePermission(Permission permission);

    public boolean checkPermission(Permission permission);

    public Enumeration<Permission> permissions();

    public String toString();

    public Object clone();
}
