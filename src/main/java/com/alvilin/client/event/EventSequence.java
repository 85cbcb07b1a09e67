package com.alvilin.client.event;

import java.io.Serializable;

/**
 * Position of an event in a stream of sequenced events: the sequence number the event has and the
 * number the next event will have. Two events are sequential when the first one's next equals the
 * second one's current. Ordered by current, then next.
 */
public final class EventSequence implements Serializable, Comparable<EventSequence>
{
    private static final long serialVersionUID = 1L;

    private final long current;
    private final long next;

    public EventSequence(long current, long next)
    {
        this.current = current;
        this.next = next;
    }

    public long getCurrent()
    {
        return current;
    }

    public long getNext()
    {
        return next;
    }

    /**
     * @return true if b directly follows a
     */
    public static boolean areSequential(EventSequence a, EventSequence b)
    {
        // Compares only a's next with b's current; a null on either side is never sequential.
        return a != null && b != null && a.next == b.current;
    }

    public int compareTo(EventSequence o)
    {
        // Explicit comparisons avoid the overflow that subtracting two far-apart longs could
        // cause. A null o throws NullPointerException.
        if (current != o.current)
            return current < o.current ? -1 : 1;
        if (next != o.next)
            return next < o.next ? -1 : 1;
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof EventSequence))
            return false;
        EventSequence other = (EventSequence) o;
        return current == other.current && next == other.next;
    }

    @Override
    public int hashCode()
    {
        // Folds each long to 32 bits the same way Long.hashCode does, then combines them; equal
        // sequences always hash equally.
        return (int) (current ^ (current >>> 32)) * 31 + (int) (next ^ (next >>> 32));
    }

    @Override
    public String toString()
    {
        return current + "->" + next;
    }
}
