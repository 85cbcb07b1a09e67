package com.alvilin.client.persistence.common.versioning;

import com.alvilin.client.persistence.DefaultSnapshotHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.SnapshotHelper;

import java.io.Serializable;

/**
 * Names the version of the library that persistent objects are read from or saved to: the tip of a
 * branch (the editable head), one snapshot, or none (unversioned objects). The "invalid" context
 * is used where the caller names no library version. Immutable; equal type and id mean equal contexts.
 * External form: "None", "Invalid", "BranchTip:uuid" or "Snapshot:uuid".
 */
public final class VersioningContext implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static enum Type
    {
        None,
        Invalid,
        BranchTip,
        Snapshot
    }

    /**
     * Shared instance returned by none() and fromExternalString. readResolve maps deserialized
     * copies back to it, so identity comparisons keep working.
     */
    private static final VersioningContext NONE = new VersioningContext(Type.None, null, null);

    /**
     * Context where the caller names no library version (pages opened without a context, the office
     * services' InfoPath forms and their types): it reads and writes the tip of the legacy default
     * process app, the app the compatibility setting names, whose branch is found on first use. Its
     * type reads as BranchTip; equals and the external form still tell it apart.
     */
    public static final VersioningContext invalid = new VersioningContext(Type.Invalid, null, null);

    /**
     * Created lazily as a DefaultSnapshotHelper. setSnapshotHelper replaces it for every context,
     * and setting null makes the next get create a new default. Branch ids already cached in
     * contexts are kept.
     */
    private static SnapshotHelper snapshotHelper;

    private final Type type;
    private final ID<POType.Branch> branchId;
    private final ID<POType.Snapshot> snapshotId;
    /**
     * Branch of a snapshot context (of the invalid context: the legacy default branch), found through
     * the snapshot helper on first use.
     */
    private transient ID<POType.Branch> snapshotBranchId;

    private VersioningContext(Type type, ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId)
    {
        this.type = type;
        this.branchId = branchId;
        this.snapshotId = snapshotId;
    }

    public static synchronized SnapshotHelper getSnapshotHelper()
    {
        if (snapshotHelper == null)
            snapshotHelper = new DefaultSnapshotHelper();
        return snapshotHelper;
    }

    public static synchronized void setSnapshotHelper(SnapshotHelper helper)
    {
        snapshotHelper = helper;
    }

    public static VersioningContext none()
    {
        return NONE;
    }

    public static VersioningContext forSnapshot(ID<POType.Snapshot> snapshotId)
    {
        if (snapshotId == null)
            throw new IllegalArgumentException("snapshotId must not be null");
        return new VersioningContext(Type.Snapshot, null, snapshotId);
    }

    /**
     * @param tip true for the tip of the snapshot's branch (where that branch is worked on), false
     *            for the snapshot itself
     */
    public static VersioningContext forSnapshot(ID<POType.Snapshot> snapshotId, boolean tip)
    {
        if (!tip)
            return forSnapshot(snapshotId);
        // "snapshot(tip)": the tip of the snapshot's branch, resolved to that snapshot (the branch
        // manager reads and writes the tip through it and asks it for its snapshot id). The
        // snapshot may not exist yet (an import names the first snapshot of a new branch), so its
        // branch is found on first use.
        if (snapshotId == null)
            throw new IllegalArgumentException("snapshotId must not be null");
        // The branch id stays null, so getBranchId looks it up from the snapshot. A tip context
        // therefore holds either a branch id or a snapshot id, never both.
        return new VersioningContext(Type.BranchTip, null, snapshotId);
    }

    public static VersioningContext forSnapshot(ID<POType.Snapshot> snapshotId, Boolean tip)
    {
        // A null Boolean counts as false and gives a plain snapshot context.
        return forSnapshot(snapshotId, tip != null && tip.booleanValue());
    }

    public static VersioningContext forTipOfBranch(ID<POType.Branch> branchId)
    {
        if (branchId == null)
            throw new IllegalArgumentException("branchId must not be null");
        return new VersioningContext(Type.BranchTip, branchId, null);
    }

    /**
     * @return the context of the newest snapshot of the branch
     */
    public static VersioningContext forLatestSnapshot(ID<POType.Branch> branchId)
    {
        ID<POType.Snapshot> latest = getSnapshotHelper().getLatestSnapshot(branchId);
        // A branch with no snapshot cannot give a snapshot context. The tip form,
        // forLatestSnapshot(branchId, true), needs no snapshot.
        if (latest == null)
            throw new IllegalArgumentException("Branch " + branchId + " has no snapshot");
        return forSnapshot(latest);
    }

    /**
     * @param tip true for the tip of the branch, false for its newest snapshot
     */
    public static VersioningContext forLatestSnapshot(ID<POType.Branch> branchId, boolean tip)
    {
        return tip ? forTipOfBranch(branchId) : forLatestSnapshot(branchId);
    }

    /**
     * @param tip true for the tip of the snapshot's branch, false for that branch's newest snapshot
     */
    public static VersioningContext forLatestSnapshotInSameBranch(ID<POType.Snapshot> snapshotId, boolean tip)
    {
        ID<POType.Branch> branchId = getSnapshotHelper().getBranchId(snapshotId);
        if (branchId == null)
            throw new IllegalArgumentException("Snapshot " + snapshotId + " not found");
        return tip ? forTipOfBranch(branchId) : forLatestSnapshot(branchId);
    }

    /**
     * Context a running instance works in: the tip of the snapshot's branch when the instance runs
     * on the tip, else the snapshot itself.
     */
    public static VersioningContext forRuntime(ID<POType.Snapshot> snapshotId, boolean isTip)
    {
        if (isTip)
            return forLatestSnapshotInSameBranch(snapshotId, true);
        return forSnapshot(snapshotId);
    }

    public static VersioningContext forRuntime(ID<POType.Snapshot> snapshotId, Boolean isTip)
    {
        return forRuntime(snapshotId, isTip != null && isTip.booleanValue());
    }

    /**
     * @return a snapshot context: the context itself when it already names a snapshot, the snapshot a
     *         "snapshot(tip)" context resolves to, else the newest snapshot of its branch
     */
    public static VersioningContext toSnapshot(VersioningContext context)
    {
        if (context == null || context.type == Type.Snapshot)
            return context;
        // This is also true for the invalid context. It has no snapshot id, so it maps to the
        // newest snapshot of the legacy default branch. A None context ends in the exception
        // below.
        if (context.isTip())
            return context.snapshotId != null ? forSnapshot(context.snapshotId) : forLatestSnapshot(context.getBranchId());
        throw new IllegalArgumentException("Context " + context + " has no snapshot");
    }

    public Type getType()
    {
        // isNone, equals, hashCode and the external form read the raw type. Only they can tell the
        // invalid context apart from a real tip.
        return type == Type.Invalid ? Type.BranchTip : type;
    }

    public boolean isTip()
    {
        return getType() == Type.BranchTip;
    }

    public boolean isNone()
    {
        return type == Type.None;
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public ID<POType.Branch> getBranchId()
    {
        if (branchId != null)
            return branchId;
        // An explicit branch id wins. Otherwise the id is looked up once and cached. The cache
        // field is unsynchronized, so threads racing on first use may each run the lookup.
        if (type == Type.Invalid)
        {
            if (snapshotBranchId == null)
                snapshotBranchId = getSnapshotHelper().getLegacyDefaultBranchId();
            return snapshotBranchId;
        }
        if (snapshotId != null)
        {
            if (snapshotBranchId == null)
                snapshotBranchId = getSnapshotHelper().getBranchId(snapshotId);
            return snapshotBranchId;
        }
        // Only None reaches this point, and it gets null.
        return null;
    }

    public static String toExternalString(VersioningContext context)
    {
        if (context == null)
            return null;
        switch (context.type)
        {
            case BranchTip:
                // This uses the resolved branch, so a "snapshot(tip)" context is written as the
                // tip of its branch and reads back as a forTipOfBranch context. equals treats the
                // two as the same. Writing it may call the snapshot helper.
                return Type.BranchTip + ":" + ID.getUUID(context.getBranchId());
            case Snapshot:
                return Type.Snapshot + ":" + ID.getUUID(context.snapshotId);
            default:
                return context.type.name();
        }
    }

    public static VersioningContext fromExternalString(String s)
    {
        if (s == null || s.length() == 0)
            return null;
        int pos = s.indexOf(':');
        // Type names must match exactly. An unknown prefix makes valueOf throw
        // IllegalArgumentException.
        Type type = Type.valueOf(pos < 0 ? s : s.substring(0, pos));
        switch (type)
        {
            case None:
                return NONE;
            case Invalid:
                return invalid;
            case BranchTip:
                return forTipOfBranch(ID.get(POType.Branch, s.substring(pos + 1)));
            default:
                return forSnapshot(ID.get(POType.Snapshot, s.substring(pos + 1)));
        }
    }

    /**
     * Keeps the shared constants shared after deserialization.
     */
    private Object readResolve()
    {
        // Without this, a deserialized None or Invalid would be a separate object and fail
        // identity checks against none() and invalid. A deserialized invalid context would also
        // have lost its cached branch, because that field is transient.
        if (type == Type.None)
            return NONE;
        if (type == Type.Invalid)
            return invalid;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof VersioningContext))
            return false;
        VersioningContext other = (VersioningContext) o;
        // The raw type is compared, so the invalid context never equals a tip context of the
        // legacy default branch, even though both report BranchTip.
        if (type != other.type)
            return false;
        if (type == Type.BranchTip)
        {
            // a tip is the tip of its branch, whether or not it was resolved to its snapshot
            ID<POType.Branch> branch = getBranchId();
            // A null branch here means the snapshot's branch could not be found. Only then are
            // snapshot ids compared, and such a context always has a snapshot id. Both sides may
            // trigger a helper lookup.
            return branch == null ? other.getBranchId() == null && snapshotId.equals(other.snapshotId)
                                  : branch.equals(other.getBranchId());
        }
        return (branchId == null ? other.branchId == null : branchId.equals(other.branchId))
            && (snapshotId == null ? other.snapshotId == null : snapshotId.equals(other.snapshotId));
    }

    @Override
    public int hashCode()
    {
        int rc = type.hashCode();
        if (type == Type.BranchTip)
        {
            ID<POType.Branch> branch = getBranchId();
            // Tip contexts hash by the resolved branch only, to match equals. Unresolved tips all
            // share the type hash.
            return branch == null ? rc : rc * 31 + branch.hashCode();
        }
        if (branchId != null)
            rc = rc * 31 + branchId.hashCode();
        if (snapshotId != null)
            rc = rc * 31 + snapshotId.hashCode();
        return rc;
    }

    @Override
    public String toString()
    {
        return toExternalString(this);
    }
}
