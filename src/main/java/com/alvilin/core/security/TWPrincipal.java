/*
 * A principal is an id and a name that never change after construction. Equality and hashing use
 * the exact class and the id only, so two principals are equal only when both their class and
 * their id match.
 */
package com.alvilin.core.security;

import com.alvilin.client.persistence.common.ID;

import java.io.Serializable;

/**
 * A user or a group that permissions are granted to, identified by its id.
 */
public abstract class TWPrincipal implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ID id;
    private final String name;

    protected TWPrincipal(ID id, String name) {
        this.id = id;
        this.name = name;
    }

    public ID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        // The name is ignored, and a user and a group with the same id are not equal because their
        // classes differ.
        return o != null && o.getClass() == getClass() && (id == null ? ((TWPrincipal) o).id == null : id.equals(((TWPrincipal) o).id));
    }

    public int hashCode() {
        // Consistent with equals: a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + name + "]";
    }
}
