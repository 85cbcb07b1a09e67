/*
 * Contract for wiring a BPD simulation beyond a single process: linking processes within one
 * Simulation, and setting up a participant's task worker pool with the help of an instance
 * factory.
 */
package com.alvilin.simulation.bpd.factory;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;

import java.util.Collection;

public interface BPDSimulationConfigurer
{
    /**
     * Returns a raw Collection, so this signature gives callers no element type.
     */
    public Collection configureCrossProcessSimulation(BPDSimulationFactory factory, Simulation simulation) throws BPDSimulationConfigurationException;

    public void configureTaskWorkerPool(BPDSimulationInstanceFactory factory, BPDTaskWorkerPool taskWorkerPool, ID<POType.Participant> participantId) throws BPDSimulationConfigurationException, AlraNoException;
}
