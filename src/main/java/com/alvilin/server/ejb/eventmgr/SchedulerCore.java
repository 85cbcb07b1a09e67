/*
 * Acts on pause and resume commands that arrive as JMS text messages. onMessage reads the target
 * instance from an int property, which means every instance when absent. It finds this server's
 * scheduler and drops the message when there is none or when the target is another instance.
 * Otherwise it parses the leading integer of the text and pauses or resumes the scheduler. JMS
 * failures and runtime failures are rethrown as AlraNoException, including a cast, parse or
 * unknown-command error.
 */
package com.alvilin.server.ejb.eventmgr;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.delegate.common.AbstractMessageListenerDelegate;
import com.alvilin.server.scheduler.AlranoAdapter;
import com.alvilin.server.scheduler.Coordinator;

/**
 * Handles the scheduler commands SchedulerManager publishes on the scheduler topic: the text is
 * the command's integer value (optionally followed by ":" and details) and the
 * "DestinationEventMgr" property names the target scheduler instance, or
 * SchedulerMessage.ALL_INSTANCES for every instance. A command for another instance is ignored.
 */
public class SchedulerCore implements AbstractMessageListenerDelegate
{
    private static final Logger logger = Logger.getLogger(SchedulerCore.class);

    public static final String DESTINATION_PROPERTY = "DestinationEventMgr";

    public void onMessage(Message message) throws AlraNoException
    {
        try {
            String text = ((TextMessage) message).getText();
            // An absent property counts as a command for all instances.
            int target = message.propertyExists(DESTINATION_PROPERTY) ? message.getIntProperty(DESTINATION_PROPERTY)
                : SchedulerMessage.ALL_INSTANCES;
            Coordinator scheduler = AlranoAdapter.getScheduler();
            if (scheduler == null) {
                logger.warn("No scheduler in this server; ignoring scheduler command " + text);
                return;
            }
            if (target != SchedulerMessage.ALL_INSTANCES
                && (scheduler.getInstanceId() == null || scheduler.getInstanceId().intValue() != target)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Scheduler command " + text + " is for instance " + target);
                }
                return;
            }
            int colon = text.indexOf(':');
            // Only the part before the first colon counts, trimmed. "2:by admin" parses as 2 and
            // gives RESUME, and " 1 " gives PAUSE. Non-numeric text throws NumberFormatException,
            // and an unknown value throws IllegalArgumentException.
            SchedulerCommand command = SchedulerCommand.fromInt(Integer.parseInt((colon < 0 ? text : text.substring(0, colon)).trim()));
            if (logger.isDebugEnabled()) {
                logger.debug("Scheduler command " + command + " received");
            }
            switch (command) {
                case PAUSE:
                    scheduler.pause();
                    break;
                case RESUME:
                    scheduler.resume();
                    break;
            }
        } catch (JMSException e) {
            throw AlraNoException.asAlraNoException(e);
        } catch (RuntimeException e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }
}
