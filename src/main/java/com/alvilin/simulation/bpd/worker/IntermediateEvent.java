/*
 * Intermediate events use type codes in the 2000 range and carry a simulate flag.
 */
package com.alvilin.simulation.bpd.worker;

public interface IntermediateEvent extends Event
{
    public static final int TYPE_NULL = 2000;
    public static final int TYPE_MESSAGE = 2001;
    public static final int TYPE_TIMER = 2002;

    public void setSimulate (boolean simulate);
    public boolean getSimulate ();
}
