package com.alvilin.server.ejb.tracking;

import java.io.Serializable;

/**
 * JMS Message for the Representation Manager Queue.
 */
public class RepresentationManagerMessage implements Serializable
{
    /** The serialization ID of this class. */
    private static final long serialVersionUID = 762670047814397119L;

    /**
     * Both fields travel in the serialized JMS payload that RepresentationManagerQueueCore reads
     * back. Changing them changes the serialized form.
     */
    private String synchronizationId;
    private Action action;

    /**
     * Action to take with a Representation Manager message.
     */
    public static enum Action
    {
        /** Processes all pending actions. */
        ProcessPendingActions
    }

    /**
     * Creates a message.
     * @param synchronizationId the ID of the synchronization process that this message is correlated with
     * @param action message action.
     */
    public RepresentationManagerMessage(String synchronizationId, Action action)
    {
        // Neither argument is checked here. A null action is rejected later by the queue core as
        // unsupported.
        this.synchronizationId = synchronizationId;
        this.action = action;
    }

    /**
     * Gets the action specified in this message.
     * @return the action specified in this message.
     */
    public Action getAction()
    {
        return action;
    }

    /**
     * Returns the synchronization ID of this message.
     * @return the synchronization ID of this message
     */
    public String getSynchronizationId()
    {
        return synchronizationId;
    }

}
