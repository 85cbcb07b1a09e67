package com.alvilin.expimp;

import java.io.Serializable;

/**
 * The key of a node of the import tree: the kind of item (an export type name, or "authorFolder"
 * for a folder) and its id within that kind (the item's XML id, or the folder's path from the
 * root). Refs order by kind, then id, so the children of a node come out grouped by kind.
 */
public class ItemRef implements Comparable<ItemRef>, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String type;
    private final String id;

    public ItemRef(String type, String id)
    {
        // Both fields are non-null from here on, so compareTo, equals and hashCode never check for
        // null.
        if (type == null || id == null) { throw new NullPointerException(); }
        this.type = type;
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public String getId()
    {
        return id;
    }

    public int compareTo(ItemRef other)
    {
        int result = type.compareTo(other.type);
        return result != 0 ? result : id.compareTo(other.id);
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof ItemRef)) return false;
        ItemRef that = (ItemRef) o;
        return type.equals(that.type) && id.equals(that.id);
    }

    public int hashCode()
    {
        // Equal refs have equal type and id, so they always hash alike, as HashMap and HashSet
        // require.
        return 31 * type.hashCode() + id.hashCode();
    }

    public String toString()
    {
        return type + ":" + id;
    }
}
