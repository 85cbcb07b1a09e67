package com.alvilin.simulation.bpd;

import com.alvilin.simulation.TaskWorkerPool;

/**
 * Represents the pool of workers available and monitors task's arrivals and requirements. The
 * pool will cycle and arrange and do things automatically as needed.
 *
 */
public interface BPDTaskWorkerPool extends TaskWorkerPool {

    /**
     * This begins the pool's automatic cycling over workers and tasks.
     */
    void start();

    /**
     * The name of the pool/group.
     * @return the pool's name
     */
    String getName();

    void setName(String name);

    /**
     * This is the participant definition that the pool's workers are drawn from, kept as a string.
     */
    String getParticipantDefinition();

    void setParticipantDefinition(String participantDefinition);
}
