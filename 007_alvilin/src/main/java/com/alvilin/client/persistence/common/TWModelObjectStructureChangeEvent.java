package com.alvilin.client.persistence.common;

import java.util.EventObject;

/**
 * A child was added to or removed from a model object. The source is the child; the parent is the
 * object whose structure changed.
 */
public class TWModelObjectStructureChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final transient TWModelObject parent;

    public TWModelObjectStructureChangeEvent(Object source)
    {
        this(source, null);
    }

    public TWModelObjectStructureChangeEvent(Object source, TWModelObject parent)
    {
        super(source == null ? parent : source);
        this.parent = parent;
    }

    public TWModelObject getParent()
    {
        return parent;
    }

    public TWModelObject getChild()
    {
        return (TWModelObject) getSource();
    }
}
