package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.io.Serializable;

/**
 * A reference together with the root versioning context its dependency path starts from. It is a
 * Reference itself (same dependency path and target id), so it can be stored or passed wherever a
 * plain reference is taken. The external form is the root context's external string, '|', and the
 * reference's external string.
 */
public final class BasedReference<T extends POType<T>> extends Reference<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final VersioningContext baseContext;
    private final Reference<T> reference;

    private BasedReference(VersioningContext baseContext, Reference<T> reference)
    {
        // The superclass gets the same path and id, so Reference code sees this as the wrapped
        // reference.
        super(reference.getDependencyPath(), reference.getId());
        this.baseContext = baseContext;
        this.reference = reference;
    }

    public static <T extends POType<T>> BasedReference<T> get(VersioningContext baseContext, Reference<T> reference)
    {
        // A null reference gives null, not a based reference without a target.
        if (reference == null)
            return null;
        return new BasedReference<T>(baseContext, reference);
    }

    /**
     * @return the reference, seen through path from baseContext
     */
    public static <T extends POType<T>> BasedReference<T> get(VersioningContext baseContext, DependencyPath path, Reference<T> reference)
    {
        // The path is put in front of the reference, so the result's path starts at baseContext.
        return get(baseContext, Reference.prepend(path, reference));
    }


    /**
     * Checks that ref is based on context.
     *
     * @throws IllegalArgumentException if ref was built from another root context
     */
    public static void check(VersioningContext context, BasedReference<?> ref)
    {
        // Passes when ref, context or ref's base context is null. It throws only when both
        // contexts are set and differ.
        if (ref != null && context != null && ref.getBaseContext() != null && !context.equals(ref.getBaseContext()))
            throw new IllegalArgumentException("Reference " + ref + " is not based on " + context);
    }

    public VersioningContext getBaseContext()
    {
        return baseContext;
    }

    /**
     * Same value as getBaseContext.
     */
    public VersioningContext getRootContext()
    {
        return baseContext;
    }

    public Reference<T> getReference()
    {
        return reference;
    }

    /**
     * @return the reference without its base context
     */
    public Reference<T> rawReference()
    {
        return reference;
    }

    /**
     * Same value as getReference and rawReference.
     */
    public Reference<T> getRef()
    {
        return reference;
    }

    public DependencyPath getDependencyPath()
    {
        return reference.getDependencyPath();
    }

    public ID<T> getId()
    {
        return reference.getId();
    }

    public T getType()
    {
        return reference.getType();
    }

    public ResolvedID<T> resolve() throws BrokenReferenceException
    {
        return Reference.resolve(baseContext, reference);
    }

    public static String toExternalString(BasedReference<?> ref)
    {
        if (ref == null)
            return null;
        // Example: a context whose external form is "A" and a reference whose form is "B" give
        // "A|B".
        return VersioningContext.toExternalString(ref.baseContext) + "|" + Reference.toExternalString(ref.reference);
    }

    /**
     * Parses the form written by toExternalString; null or empty gives null. Raw like
     * Reference.fromExternalString.
     */
    public static BasedReference fromExternalString(String s)
    {
        if (s == null || s.length() == 0)
            return null;
        // The split is at the first '|', so the context's external form must not contain '|'. The
        // reference part may.
        int pos = s.indexOf('|');
        if (pos < 0)
            throw new IllegalArgumentException("Invalid based reference '" + s + "'");
        VersioningContext context = VersioningContext.fromExternalString(s.substring(0, pos));
        Reference ref = Reference.fromExternalString(s.substring(pos + 1));
        return get(context, ref);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof BasedReference))
            return false;
        BasedReference<?> other = (BasedReference<?>) o;
        // Equality includes the base context. A plain Reference never equals a BasedReference
        // through this method, even with the same path and id.
        return reference.equals(other.reference)
            && (baseContext == null ? other.baseContext == null : baseContext.equals(other.baseContext));
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals; a null base context adds 0.
        return reference.hashCode() * 31 + (baseContext == null ? 0 : baseContext.hashCode());
    }

    @Override
    public String toString()
    {
        return toExternalString(this);
    }
}
