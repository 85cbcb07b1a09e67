package com.alvilin.client.persistence.common;

/**
 * Turns the model change events off for the current thread while a batch of changes is made
 * (off() ... on(), pairs may nest); events are sent again once every off() has its on().
 */
public final class EventSwitch
{
    /**
     * A one-element array is the per-thread counter, so off and on change it in place without
     * calling set.
     */
    private static final ThreadLocal<int[]> offDepth = new ThreadLocal<int[]>()
    {
        protected int[] initialValue()
        {
            return new int[1];
        }
    };

    private EventSwitch()
    {
    }

    public static void off()
    {
        offDepth.get()[0]++;
    }

    public static void on()
    {
        int[] depth = offDepth.get();
        // An on() without a matching off() is ignored, so the depth never drops below zero.
        if (depth[0] > 0)
            depth[0]--;
    }

    public static boolean isOn()
    {
        return offDepth.get()[0] == 0;
    }
}
