package alrano;

import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

/**
 * Creates business objects and lists of a named type for integration code. The type name is
 * resolved in the versioning context that the calling thread has set with
 * {@link #setThreadVersioningContext(VersioningContext)}.
 */
public class TWObjectFactory
{
    private static final ThreadLocal<VersioningContext> threadVersioningContext = new ThreadLocal<VersioningContext>();

    public static void setThreadVersioningContext(VersioningContext context)
    {
        if (context == null) {
            threadVersioningContext.remove();
        } else {
            threadVersioningContext.set(context);
        }
    }

    public static VersioningContext getThreadVersioningContext()
    {
        return threadVersioningContext.get();
    }

    /**
     * Creates a record of the named business object type.
     */
    public static TWObject createObject(String className)
    {
        VersioningContext context = getRequiredContext();
        return com.alvilin.core.TWObject.newObject(context, ReferenceHelper.getClassByName(context, className));
    }

    /**
     * Creates an empty list whose items are of the named business object type.
     */
    public static TWList createList(String className)
    {
        VersioningContext context = getRequiredContext();
        return com.alvilin.core.TWObject.newTypedArray(context, ReferenceHelper.getClassByName(context, className));
    }

    private static VersioningContext getRequiredContext()
    {
        VersioningContext context = threadVersioningContext.get();
        if (context == null) {
            throw new IllegalStateException("No versioning context is set for this thread");
        }
        return context;
    }
}
