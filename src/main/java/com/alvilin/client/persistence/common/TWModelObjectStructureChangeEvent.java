package com.alvilin.client.persistence.common;

import java.util.EventObject;

/**
 * A child was added to or removed from a model object. For the events a model object sends to its
 * own listeners the source is the child and the parent is the object whose structure changed. A
 * diagram's global events have the diagram as source and name the child and whether it was added.
 */
public class TWModelObjectStructureChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Parent and child are transient, so a deserialized event has both null. The added flag and
     * the source's class decide nothing after that.
     */
    private final transient TWModelObject parent;
    private final transient TWModelObject child;
    private final Boolean added;

    public TWModelObjectStructureChangeEvent(Object source)
    {
        this(source, null);
    }

    public TWModelObjectStructureChangeEvent(Object source, TWModelObject parent)
    {
        // EventObject rejects a null source, so the parent is used as source when none is given.
        // If both are null, construction throws.
        super(source == null ? parent : source);
        this.parent = parent;
        // The child is known only when the source is itself a model object. added stays null, so
        // isAdded gives no answer for these events.
        this.child = source instanceof TWModelObject ? (TWModelObject) source : null;
        this.added = null;
    }

    /**
     * @param source the object whose structure changed (for instance a whole diagram)
     * @param child the object added or removed
     * @param added true when child was added, false when it was removed
     */
    public TWModelObjectStructureChangeEvent(Object source, TWModelObject child, boolean added)
    {
        super(source == null ? child : source);
        // A source that is not a TWModelObject leaves the parent null, and the child comes only
        // from the argument.
        this.parent = source instanceof TWModelObject ? (TWModelObject) source : null;
        this.child = child;
        this.added = Boolean.valueOf(added);
    }

    public TWModelObject getParent()
    {
        return parent;
    }

    public TWModelObject getChild()
    {
        return child;
    }

    /**
     * @return whether the child was added (true) or removed (false); null when the event does not say
     */
    public Boolean isAdded()
    {
        return added;
    }
}
