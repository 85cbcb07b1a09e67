/*
 * Stand-in for java.security.acl.Permission, which left the JDK after Java 11.
 * Only what TWPermission implements. Compiled into the unnamed module and, at run time,
 * put into java.base with --patch-module (see the README of the build).
 */
package java.security.acl;

/**
 * A permission granted through an access control list entry.
 */
public interface Permission {

    /**
     * Whether the given object is the same permission as this one.
     */
    public boolean equals(Object another);

    public String toString();
}
