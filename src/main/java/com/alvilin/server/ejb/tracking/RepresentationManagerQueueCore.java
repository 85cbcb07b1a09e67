/*
 * Takes a JMS object message carrying a RepresentationManagerMessage and checks that its action is
 * ProcessPendingActions. It then asks a new services delegate from the factory to process the
 * pending actions for the message's synchronization ID. START and FINISHED lines bracket the work
 * at info level.
 */
package com.alvilin.server.ejb.tracking;

import com.alvilin.client.delegate.RepresentationManagerServicesDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreMessageBean;
import com.alvilin.server.delegate.common.AbstractMessageListenerDelegate;

import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.apache.log4j.Logger;

/**
 * Processes representation manager messages by running the pending actions of the given synchronization.
 */
@CoreMessageBean(ejbImplClassName = "com.alvilin.server.ejb.tracking.RepresentationManagerQueueBean")
public class RepresentationManagerQueueCore implements AbstractMessageListenerDelegate
{
    /** The version ID of this class. */
    private static final long serialVersionUID = -1551666321080933651L;

    private static final Logger log = Logger.getLogger(RepresentationManagerQueueCore.class);

    @Override
    public void onMessage(Message message) throws AlraNoException
    {
        try
        {
            if (log.isInfoEnabled())
                log.info("START: Processing representation manager message");

            // A message that is not an ObjectMessage, or whose object is not a
            // RepresentationManagerMessage, fails this cast, and the catch below converts the
            // failure.
            final RepresentationManagerMessage repMgrMessage = (RepresentationManagerMessage) ((ObjectMessage) message).getObject();

            // The enum declares a single constant, so with the shown values this check rejects
            // only a null action.
            if (repMgrMessage.getAction() != RepresentationManagerMessage.Action.ProcessPendingActions)
                throw new AlraNoException("Unsupported action type: " + repMgrMessage.getAction());

            RepresentationManagerServicesDelegateFactory.getInstance().newInstance().processPendingActions(
                    repMgrMessage.getSynchronizationId());
        }
        catch (Exception e)
        {
            // Only Exceptions are converted here; an Error passes through unwrapped, and the
            // finally block still logs FINISHED.
            throw AlraNoException.asAlraNoException(e);
        }
        finally
        {
            if (log.isInfoEnabled())
                log.info("FINISHED: Processing representation manager message");
        }
    }
}
