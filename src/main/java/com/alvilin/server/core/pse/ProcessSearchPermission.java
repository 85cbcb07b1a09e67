package com.alvilin.server.core.pse;

import java.io.Serializable;

/**
 * A permission a search needs before it may run: searching the tasks of a user or of a role, named
 * by name or by database id. A search that constrains the assignee needs the permission to search
 * on that assignee.
 */
public class ProcessSearchPermission implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** What the permission is about, and how it is named. */
    public static enum Type
    {
        /** A user, named by user name. */
        USER_NAME,
        /** A user, named by database id. */
        USER_ID,
        /** A role (group), named by group name. */
        ROLE_NAME,
        /** A role (group), named by database id. */
        ROLE_ID
    }

    /**
     * Type and value are final, so a permission cannot change after it is built.
     */
    private final Type type;
    private final String value;

    /**
     * Neither argument is checked. The value is a name or a database id written as text, as the
     * type says.
     */
    public ProcessSearchPermission(Type type, String value)
    {
        this.type = type;
        this.value = value;
    }

    public Type getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    public String toString()
    {
        // For example, a role id permission prints as "ROLE_ID=42".
        return type + "=" + value;
    }
}
