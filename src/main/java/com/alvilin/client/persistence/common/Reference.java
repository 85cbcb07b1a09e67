package com.alvilin.client.persistence.common;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.DefaultReferenceResolver;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.io.Serializable;

/**
 * Reference from one persistent object to another: the id of the target plus the dependency path
 * that leads from the referencing snapshot to the snapshot holding the target. A local reference
 * has the empty path. External form: the path's dependency ids and then the target id, separated
 * by '/', for example "2064.x/25.y"; a local reference is just the id's external string.
 */
public class Reference<T extends POType<T>> implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Created lazily by getResolver and shared by every reference, guarded by the class lock.
     */
    private static ReferenceResolver resolver;

    private final DependencyPath dependencyPath;
    private final ID<T> id;

    public Reference(DependencyPath dependencyPath, ID<T> id)
    {
        if (id == null)
            throw new IllegalArgumentException("A reference needs a target id");
        // A null path becomes EMPTY_PATH, so isLocal, equals and hashCode never meet a null path.
        this.dependencyPath = dependencyPath == null ? DependencyPath.EMPTY_PATH : dependencyPath;
        this.id = id;
    }

    public DependencyPath getDependencyPath()
    {
        return dependencyPath;
    }

    public ID<T> getId()
    {
        return id;
    }

    public T getType()
    {
        return id.getType();
    }

    public boolean isLocal()
    {
        return dependencyPath.length() == 0;
    }

    // ----- static helpers, all null tolerant -----

    public static <T extends POType<T>> Reference<T> getLocalReference(ID<T> id)
    {
        return id == null ? null : new Reference<T>(DependencyPath.EMPTY_PATH, id);
    }

    public static <T extends POType<T>> Reference<T> fromID(ID<T> id)
    {
        return getLocalReference(id);
    }

    public static <T extends POType<T>> ID<T> getTargetId(Reference<T> ref)
    {
        return ref == null ? null : ref.getId();
    }

    public static <T extends POType<T>> ID<T> getId(Reference<T> ref)
    {
        return getTargetId(ref);
    }

    public static boolean isLocal(Reference<?> ref)
    {
        return ref != null && ref.isLocal();
    }

    /**
     * @return the reference as seen from a snapshot that reaches the reference's own snapshot
     *         through path
     */
    public static <T extends POType<T>> Reference<T> prepend(DependencyPath path, Reference<T> ref)
    {
        if (ref == null)
            return null;
        // With an empty path the same instance is returned, since combining would only give an
        // equal reference.
        if (path == null || path.length() == 0)
            return ref;
        return new Reference<T>(DependencyPath.combine(path, ref.getDependencyPath()), ref.getId());
    }

    public static String toExternalString(Reference<?> ref)
    {
        if (ref == null)
            return null;
        if (ref.isLocal())
            return ID.toExternalString(ref.getId());
        // For example, path "2064.x" and id "25.y" give "2064.x/25.y".
        return ref.getDependencyPath().toExternalString() + "/" + ID.toExternalString(ref.getId());
    }

    /**
     * Parses the form written by toExternalString; null or empty gives null. Raw like
     * ID.fromExternalString, since the target type is only known from the string.
     */
    public static Reference fromExternalString(String s)
    {
        if (s == null)
            return null;
        s = s.trim();
        if (s.length() == 0)
            return null;
        // The last '/' splits the string into the path before it and the target id after it. For
        // "2064.x/25.y", pos is 6, giving path "2064.x" and id "25.y". Without a slash pos is -1,
        // so substring(0) is the whole string as id and the path stays empty.
        int pos = s.lastIndexOf('/');
        ID id = ID.fromExternalString(s.substring(pos + 1));
        DependencyPath path = pos < 0 ? DependencyPath.EMPTY_PATH : DependencyPath.fromExternalString(s.substring(0, pos));
        // If ID.fromExternalString gives null, the constructor throws IllegalArgumentException.
        return new Reference(path, id);
    }

    // ----- resolution -----

    public static synchronized ReferenceResolver getResolver()
    {
        // A DefaultReferenceResolver is created on first use unless setResolver supplied one.
        if (resolver == null)
            resolver = new DefaultReferenceResolver();
        return resolver;
    }

    public static synchronized void setResolver(ReferenceResolver newResolver)
    {
        resolver = newResolver;
    }

    /**
     * Follows the dependency path from context.
     *
     * @return the context that holds items reached through path
     * @throws BrokenReferenceException when a dependency on the path cannot be followed
     */
    public static <T extends POType<T>> VersioningContext resolve(VersioningContext context, DependencyPath path) throws BrokenReferenceException
    {
        VersioningContext rc = resolveQuietly(context, path);
        // A null context also ends here, because resolveQuietly then returns null, which throws.
        if (rc == null)
            throw new BrokenReferenceException("Cannot follow dependency path '" + path + "' from " + context);
        return rc;
    }

    public static <T extends POType<T>> ResolvedID<T> resolve(VersioningContext context, Reference<T> ref) throws BrokenReferenceException
    {
        // A null reference gives null rather than an exception; only a broken path throws.
        if (ref == null)
            return null;
        ResolvedID<T> rc = resolveQuietly(context, ref);
        if (rc == null)
            throw new BrokenReferenceException("Cannot resolve reference '" + toExternalString(ref) + "' from " + context);
        return rc;
    }

    /**
     * Like resolve, but gives null instead of throwing when the path is broken.
     */
    public static VersioningContext resolveQuietly(VersioningContext context, DependencyPath path)
    {
        VersioningContext current = context;
        if (path == null)
            return current;
        // Each step is one cached resolver lookup keyed by the current context and the dependency
        // id.
        for (ID<POType.ProjectDependency> dependencyId : path)
        {
            // A null from the previous step means the chain broke, so the rest of the path is not
            // followed. A null from the last step reaches the caller through the return below.
            if (current == null)
                return null;
            current = getResolver().lookup(new Pair<VersioningContext, ID<POType.ProjectDependency>>(current, dependencyId));
        }
        return current;
    }

    public static <T extends POType<T>> ResolvedID<T> resolveQuietly(VersioningContext context, Reference<T> ref)
    {
        if (ref == null)
            return null;
        VersioningContext target = resolveQuietly(context, ref.getDependencyPath());
        if (target == null)
            return null;
        return new ResolvedID<T>(target, ref.getId());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof Reference))
            return false;
        Reference<?> other = (Reference<?>) o;
        // The path counts as well as the id, so the same target id reached through different paths
        // gives unequal references.
        return id.equals(other.id) && dependencyPath.equals(other.dependencyPath);
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals, so equal references hash alike.
        return id.hashCode() * 31 + dependencyPath.hashCode();
    }

    @Override
    public String toString()
    {
        return toExternalString(this);
    }
}
