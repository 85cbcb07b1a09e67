package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.io.Serializable;

/**
 * A versioned PO together with the versioning context it was read in (the context a reference to
 * it resolved to), so that the references it holds can be resolved in the right context.
 */
public class VersionedPOWrapper<T extends POType<T>, P extends AbstractPO<T>> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final VersioningContext versioningContext;
    private final P po;

    public VersionedPOWrapper(VersioningContext versioningContext, P po)
    {
        this.versioningContext = versioningContext;
        this.po = po;
    }

    public VersioningContext getVersioningContext()
    {
        return versioningContext;
    }

    public P getPo()
    {
        return po;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof VersionedPOWrapper))
            return false;
        VersionedPOWrapper<?, ?> other = (VersionedPOWrapper<?, ?>) o;
        // Wrappers are equal when their contexts are equal and their POs have equal ids. Other PO
        // state is ignored, so two loads of one object in one context are equal.
        return equal(versioningContext, other.versioningContext)
            && (po == null ? other.po == null : other.po != null && equal(po.getId(), other.po.getId()));
    }

    public int hashCode()
    {
        int h = versioningContext == null ? 0 : versioningContext.hashCode();
        // Uses the same context and id as equals. A null PO or a null id contributes 0.
        return 31 * h + (po == null || po.getId() == null ? 0 : po.getId().hashCode());
    }

    private static boolean equal(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public String toString()
    {
        return "VersionedPOWrapper(" + versioningContext + ", " + (po == null ? null : po.getId()) + ")";
    }
}
