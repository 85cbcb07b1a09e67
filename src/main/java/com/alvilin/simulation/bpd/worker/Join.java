/*
 * Join workers carry an int type code: AND, OR or XOR, numbered the same as Split's.
 */
package com.alvilin.simulation.bpd.worker;

import com.alvilin.simulation.bpd.SimBPDFlowObjectWorker;

public interface Join extends SimBPDFlowObjectWorker
{
    public static final int TYPE_AND = 1;
    public static final int TYPE_OR = 2;
    public static final int TYPE_XOR = 3;
    
    public int             getType ();
    public void            setType (int type);
}
