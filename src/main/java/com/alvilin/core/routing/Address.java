package com.alvilin.core.routing;

import java.io.Serializable;

/**
 * Where a task is sent: a user ("USER:name") or a group ("ROLE:name"). An address given without
 * a prefix names a group.
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String USER_PREFIX = "USER:";
    public static final String GROUP_PREFIX = "ROLE:";

    private boolean toUser;
    private String name;

    /**
     * Parses an address in its external form.
     */
    public Address(String address) {
        // A null address becomes a group with a null name, whose toString gives "ROLE:null".
        if (address != null && address.startsWith(USER_PREFIX)) {
            this.toUser = true;
            this.name = address.substring(USER_PREFIX.length());
        } else if (address != null && address.startsWith(GROUP_PREFIX)) {
            this.toUser = false;
            this.name = address.substring(GROUP_PREFIX.length());
        } else {
            this.toUser = false;
            // Prefixes are case-sensitive, so "user:bob" is a group named "user:bob", and "admins"
            // is a group named "admins".
            this.name = address;
        }
    }

    private Address(boolean toUser, String name) {
        this.toUser = toUser;
        this.name = name;
    }

    public static Address toUser(String userName) {
        return new Address(true, userName);
    }

    public static Address toGroup(String groupName) {
        return new Address(false, groupName);
    }

    public boolean isToUser() {
        return toUser;
    }

    public boolean isToGroup() {
        return !toUser;
    }

    public String getName() {
        return name;
    }

    /**
     * Makes this address the same as the given one (routing replaces a group address by the user
     * the task is routed to).
     */
    public void set(Address address) {
        // This changes the hash code, so an address must not be changed while it is a key in a
        // hash map or set.
        this.toUser = address.toUser;
        this.name = address.name;
    }

    /**
     * The external form as the one-element send-to list that task creation takes.
     */
    public String[] toArray() {
        return new String[] { toString() };
    }

    public boolean equals(Object o) {
        if (!(o instanceof Address)) {
            return false;
        }
        Address a = (Address) o;
        return a.toUser == toUser && (name == null ? a.name == null : name.equals(a.name));
    }

    public int hashCode() {
        // For a name with hash h, a user address hashes to 2h+1 and a group address to 2h, so
        // equal addresses share a hash.
        return (name == null ? 0 : name.hashCode()) * 2 + (toUser ? 1 : 0);
    }

    /**
     * The external form, "USER:name" or "ROLE:name".
     */
    public String toString() {
        return (toUser ? USER_PREFIX : GROUP_PREFIX) + name;
    }
}
