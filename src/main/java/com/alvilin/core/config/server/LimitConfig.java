/*
 * Holds a pair of int limits, soft and hard, each with its own getter and setter.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class LimitConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both fields start at 0; the setters accept any int, including negatives or a soft value
     * above the hard one.
     */
    private int soft;
    private int hard;

    public int getSoft()
    {
        return soft;
    }

    public void setSoft(int soft)
    {
        this.soft = soft;
    }

    public int getHard()
    {
        return hard;
    }

    public void setHard(int hard)
    {
        this.hard = hard;
    }
}
