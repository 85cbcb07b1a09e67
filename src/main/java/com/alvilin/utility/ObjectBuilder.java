package com.alvilin.utility;

import org.springframework.beans.factory.FactoryBean;

/**
 * A Spring factory bean that builds one object from the properties set on it. Subclasses take the
 * properties through setters and make the object in {@link #build()}; the object is built once.
 */
public abstract class ObjectBuilder<T> implements FactoryBean<T>
{
    private final Class<T> type;
    private T object;

    protected ObjectBuilder(Class<T> type)
    {
        this.type = type;
    }

    protected abstract T build();

    /**
     * Synchronized so build runs once under concurrent calls. A build that returns null is tried
     * again on every call.
     */
    public synchronized T getObject()
    {
        if (object == null)
            object = build();
        return object;
    }

    public Class<T> getObjectType()
    {
        return type;
    }

    public boolean isSingleton()
    {
        // Matches the caching in getObject: Spring receives the same object each time.
        return true;
    }
}
