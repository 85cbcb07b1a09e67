package com.alvilin.client.persistence.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One outgoing reference of a persistent object: the object holding it, where inside that object
 * it sits (a '/' separated path of "name:id" segments ending with the property name), and the
 * target reference.
 */
public class PODependency implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Source, location and target may each be null; getSourceType, getReferenceType and
     * getLocationData allow for that.
     */
    private final ID<?> sourceId;
    private final String sourceLocation;
    private final Reference<?> targetReference;

    /**
     * One segment of a dependency's location, for example name "processItem" and id the item's
     * external id; the final property segment has no id.
     */
    public static class POLocation implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public final String name;
        public final String id;

        public POLocation(String name, String id)
        {
            this.name = name;
            this.id = id;
        }

        public String getName()
        {
            return name;
        }

        public String getId()
        {
            return id;
        }

        @Override
        public String toString()
        {
            return id == null ? name : name + ":" + id;
        }
    }

    public PODependency(ID<?> sourceId, String sourceLocation, Reference<?> targetReference)
    {
        this.sourceId = sourceId;
        this.sourceLocation = sourceLocation;
        this.targetReference = targetReference;
    }

    /**
     * A dependency on a local target.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public PODependency(ID<?> sourceId, String sourceLocation, ID<?> targetId)
    {
        // The raw cast lets getLocalReference take an id whose type is only known at run time.
        this(sourceId, sourceLocation, (Reference<?>) Reference.getLocalReference((ID) targetId));
    }

    public ID<?> getSourceId()
    {
        return sourceId;
    }

    public String getSourceLocation()
    {
        return sourceLocation;
    }

    /**
     * Raw, since the target can be of any type and callers hand it to methods typed by the target.
     */
    public Reference getTargetReference()
    {
        return targetReference;
    }

    /**
     * @return the type of the object holding the reference
     */
    public POType getSourceType()
    {
        return sourceId == null ? null : sourceId.getType();
    }

    /**
     * @return the type of the referenced object
     */
    public POType getReferenceType()
    {
        return targetReference == null ? null : targetReference.getType();
    }

    public ID<?> getTargetId()
    {
        return Reference.getTargetId((Reference) targetReference);
    }

    /**
     * @return the location split into its segments
     */
    public List<POLocation> getLocationData()
    {
        if (sourceLocation == null || sourceLocation.length() == 0)
            return Collections.emptyList();
        List<POLocation> rc = new ArrayList<POLocation>();
        // Example: "a:1/b" gives the segments (a, "1") and (b, null).
        for (String segment : sourceLocation.split("/"))
        {
            // Empty segments, as from a leading, trailing or doubled '/', are skipped.
            if (segment.length() == 0)
                continue;
            // Split at the first ':', so an id that itself holds ':' stays whole.
            int pos = segment.indexOf(':');
            if (pos < 0)
                rc.add(new POLocation(segment, null));
            else
                rc.add(new POLocation(segment.substring(0, pos), segment.substring(pos + 1)));
        }
        return rc;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof PODependency))
            return false;
        PODependency other = (PODependency) o;
        return eq(sourceId, other.sourceId) && eq(sourceLocation, other.sourceLocation) && eq(targetReference, other.targetReference);
    }

    private static boolean eq(Object a, Object b)
    {
        // Null-tolerant equality, in which two nulls are equal.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode()
    {
        // The location is left out of the hash. This still agrees with equals, which compares all
        // three fields.
        return (sourceId == null ? 0 : sourceId.hashCode()) * 31 + (targetReference == null ? 0 : targetReference.hashCode());
    }

    @Override
    public String toString()
    {
        return "PODependency[" + sourceId + " " + sourceLocation + " -> " + targetReference + "]";
    }
}
