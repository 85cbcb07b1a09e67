package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.List;
import java.util.Map;

/**
 * Delegate for class reflection queries evaluated against the classes of a versioning context,
 * served by the ReflectionServices EJB.
 */
@DelegateBean(jndiConstant = "EJB_REFLECTION_SERVICES", remoteInterfaceName = "com.alvilin.server.ejb.reflection.ReflectionServices")
public interface ReflectionServicesDelegate extends AbstractDelegate
{
    /**
     * Returns meta data for the specified class, which is a fully qualified class name.
     */
    public String getClassMetaData(VersioningContext rootVersioningContext, String fullyQualifiedClassName)
            throws AlraNoException;

    /**
     * @see Class#isAssignableFrom(Class)
     */
    public boolean isAssignableFrom(VersioningContext rootVersioningContext, String fullyQualifiedSuperClassOrInterfaceName,
            String fullyQualifiedClassName) throws AlraNoException;

    /**
     * @see Class#isArray()
     */
    public boolean isArray(VersioningContext rootVersioningContext, String fullyQualifiedClassName) throws AlraNoException;

    /**
     * Invokes methodName on the named class. argTypes and argValues are matched by position, so
     * both arrays must have the same length.
     */
    public Object invoke(VersioningContext rootVersioningContext, String fullyQualifiedClassName, String methodName,
            Class[] argTypes, Object[] argValues) throws AlraNoException;

    /**
     * Returns a map from each jar name to the class names it contains, for the given versioning
     * context.
     */
    public Map<String, List<String>> getJarsAndClasses(VersioningContext rootVersioningContext) throws AlraNoException;

    /**
     * Returns normally when the managed asset URL passes the test, and signals failure through
     * AlraNoException.
     */
    public void testManagedAssetURL(VersioningContext rootVersioningContext, String url) throws AlraNoException;
}
