package com.alvilin.server.ejb.persistence;

/**
 * A marker put as a value in a DAO's where map: the column must not be null (the DAO writes
 * "column is not null" instead of binding a value).
 */
public final class NotNull implements java.io.Serializable
{
    /**
     * An explicit serial version id keeps serialized markers compatible when this class is
     * recompiled.
     */
    private static final long serialVersionUID = 1L;

    public String toString()
    {
        return "NotNull";
    }
}
