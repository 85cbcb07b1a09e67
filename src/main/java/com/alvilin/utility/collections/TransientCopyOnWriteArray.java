package com.alvilin.utility.collections;

import java.lang.reflect.Array;

/**
 * A copy-on-write array of listeners: reading {@link #elements()} needs no lock and the array
 * handed out never changes. Its content is not serialized (the field holding it is meant to be
 * transient, and a deserialized instance is empty).
 */
public class TransientCopyOnWriteArray<E> implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Not transient, so a deserialized instance can still make arrays of the right element type.
     */
    private final Class<E> type;
    /**
     * Volatile so that lock-free readers see the newest array. Transient, so it is null right
     * after deserialization.
     */
    private transient volatile E[] elements;

    private TransientCopyOnWriteArray(Class<E> type)
    {
        this.type = type;
        this.elements = newArray(0);
    }

    public static <E> TransientCopyOnWriteArray<E> create(Class<E> type)
    {
        return new TransientCopyOnWriteArray<E>(type);
    }

    @SuppressWarnings("unchecked")
    private E[] newArray(int size)
    {
        // Array.newInstance gives a true E[], so callers can keep it as an array of the element
        // type.
        return (E[]) Array.newInstance(type, size);
    }

    public synchronized void add(E e)
    {
        // Through elements(), so a deserialized instance counts as empty rather than null.
        E[] old = elements();
        E[] copy = newArray(old.length + 1);
        System.arraycopy(old, 0, copy, 0, old.length);
        copy[old.length] = e;
        elements = copy;
    }

    public synchronized boolean remove(E e)
    {
        E[] old = elements();
        for (int i = 0; i < old.length; i++)
        {
            // Removes only the first match. A null element is matched by identity.
            if (old[i] == e || (old[i] != null && old[i].equals(e)))
            {
                E[] copy = newArray(old.length - 1);
                System.arraycopy(old, 0, copy, 0, i);
                System.arraycopy(old, i + 1, copy, i, old.length - i - 1);
                elements = copy;
                return true;
            }
        }
        return false;
    }

    public int size()
    {
        return elements().length;
    }

    /** The current elements; the array must not be changed by the caller. */
    public E[] elements()
    {
        E[] e = elements;
        if (e == null)
        {
            // After deserialization the field is null; an empty array takes its place.
            e = newArray(0);
            elements = e;
        }
        return e;
    }
}
