package com.alvilin.client.persistence.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The chain of project dependencies that leads from one snapshot to the snapshot holding a
 * referenced item. The empty path means the item lives in the referencing snapshot itself.
 * Immutable.
 */
public final class DependencyPath implements Serializable, Iterable<ID<POType.ProjectDependency>>
{
    private static final long serialVersionUID = 1L;

    /**
     * Shared empty path returned by combine and fromExternalString for empty input. Other empty
     * instances can exist, so test with isEmpty or equals, not ==.
     */
    public static final DependencyPath EMPTY_PATH = new DependencyPath();

    private final List<ID<POType.ProjectDependency>> dependencies;

    public DependencyPath()
    {
        this.dependencies = Collections.emptyList();
    }

    public DependencyPath(List<ID<POType.ProjectDependency>> dependencies)
    {
        // The list is copied before it is wrapped, so later changes to the caller's list never
        // reach this path, and getDependencies can return the field itself.
        this.dependencies = Collections.unmodifiableList(new ArrayList<ID<POType.ProjectDependency>>(dependencies));
    }

    /**
     * @return the path followed first by prefix, then by suffix
     */
    public static DependencyPath combine(DependencyPath prefix, DependencyPath suffix)
    {
        // A null or empty side adds nothing, so the other argument is returned as it is. Two nulls
        // give EMPTY_PATH.
        if (prefix == null || prefix.length() == 0)
            return suffix == null ? EMPTY_PATH : suffix;
        if (suffix == null || suffix.length() == 0)
            return prefix;
        List<ID<POType.ProjectDependency>> ids = new ArrayList<ID<POType.ProjectDependency>>(prefix.dependencies);
        ids.addAll(suffix.dependencies);
        return new DependencyPath(ids);
    }

    /**
     * @return the path extended by one more dependency
     */
    public static DependencyPath combine(DependencyPath prefix, ID<POType.ProjectDependency> dependency)
    {
        // A null prefix counts as empty, which gives a path of length 1.
        List<ID<POType.ProjectDependency>> ids = new ArrayList<ID<POType.ProjectDependency>>();
        if (prefix != null)
            ids.addAll(prefix.dependencies);
        ids.add(dependency);
        return new DependencyPath(ids);
    }

    public int length()
    {
        return dependencies.size();
    }

    public int size()
    {
        return dependencies.size();
    }

    public boolean isEmpty()
    {
        return dependencies.isEmpty();
    }

    public ID<POType.ProjectDependency> get(int index)
    {
        return dependencies.get(index);
    }

    public boolean contains(ID<POType.ProjectDependency> id)
    {
        return dependencies.contains(id);
    }

    public List<ID<POType.ProjectDependency>> getDependencies()
    {
        return dependencies;
    }

    public Iterator<ID<POType.ProjectDependency>> iterator()
    {
        return dependencies.iterator();
    }

    /**
     * @return true if the element at idx is the given dependency
     */
    public boolean matches(int idx, ID<POType.ProjectDependency> id)
    {
        // An index outside the path gives false instead of throwing.
        return idx >= 0 && idx < dependencies.size() && dependencies.get(idx).equals(id);
    }

    /**
     * Hash code stable across JVMs, stored with the path in the database.
     */
    public int dbHashCode()
    {
        // Built from String.hashCode of each key, whose formula Java fixes, and folded like
        // List.hashCode, so order matters: keys a then b give hash(a) * 31 + hash(b). The empty
        // path gives 0, and overflow wraps.
        int rc = 0;
        for (ID<POType.ProjectDependency> id : dependencies)
            rc = rc * 31 + String.valueOf(id.getData()).hashCode();
        return rc;
    }

    /**
     * Path elements as external ids separated by '/'; empty for the empty path.
     */
    public String toExternalString()
    {
        StringBuilder sb = new StringBuilder();
        for (ID<POType.ProjectDependency> id : dependencies)
        {
            // The separator goes only between elements; fromExternalString splits on the same '/',
            // so the two must change together.
            if (sb.length() > 0)
                sb.append('/');
            sb.append(ID.toExternalString(id));
        }
        return sb.toString();
    }

    public static DependencyPath fromExternalString(String s)
    {
        if (s == null || s.length() == 0)
            return EMPTY_PATH;
        List<ID<POType.ProjectDependency>> ids = new ArrayList<ID<POType.ProjectDependency>>();
        for (String part : s.split("/"))
        {
            // Empty segments, as from "//" or a trailing '/', are skipped, so they never turn into
            // null ids.
            if (part.length() > 0)
                ids.add(POType.ProjectDependency.cast(ID.fromExternalString(part)));
        }
        // Input made only of separators also gives EMPTY_PATH.
        return ids.isEmpty() ? EMPTY_PATH : new DependencyPath(ids);
    }

    @Override
    public boolean equals(Object o)
    {
        return this == o || (o instanceof DependencyPath && dependencies.equals(((DependencyPath) o).dependencies));
    }

    @Override
    public int hashCode()
    {
        return dependencies.hashCode();
    }

    @Override
    public String toString()
    {
        return toExternalString();
    }
}
