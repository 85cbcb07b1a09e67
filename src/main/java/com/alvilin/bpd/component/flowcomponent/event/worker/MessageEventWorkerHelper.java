/*
 * Drives a message event through a small state machine kept in the inherited state field: 0 on the
 * first call, STATE_WAIT_FOR_MESSAGE while waiting, STATE_COMPLETED at the end. For a start event,
 * the first call returns a wait, and the next call reads the delivered message, checks the
 * condition, may consume the message and then assigns the outputs. For an intermediate event with
 * an attached UCA, a correlation string is built, and processIntermediateMessage tries the
 * candidate messages in order and records which ones each event or instance has consumed. If no
 * message fits, it registers a wait (waitId) and, for durable subscriptions, a recheck entry. The
 * waitId and waitingEvent fields are shared by processIntermediateMessage and cancelWork, and both
 * of those paths delete the wait and remove the recheck entry.
 */
package com.alvilin.bpd.component.flowcomponent.event.worker;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDActivityParameterMapping;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDMessageEventActionImpl;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.bpd.runtime.engine.message.BPDMessageDeliveryNotificationFilter;
import com.alvilin.bpd.runtime.engine.message.BPDMessageDeliveryWorkerData;
import com.alvilin.bpd.runtime.engine.message.BPDMessageEventHelper;
import com.alvilin.bpd.runtime.engine.message.WaitingEvent;
import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotificationFilter;
import com.alvilin.bpd.runtime.engine.workresult.AttachedEventCompletedWorkResult;
import com.alvilin.bpd.runtime.engine.workresult.DidNotStartBPDWorkResult;
import com.alvilin.bpd.runtime.engine.workresult.FlowObjectCompletedWorkResult;
import com.alvilin.bpd.runtime.engine.workresult.WaitForNotificationWorkResult;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.instrumentation.ProcessServerInstrumentations;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Handles processing of Message Events (both Start and Intermediate Events).
 */
class MessageEventWorkerHelper extends EventWorkerHelper implements Serializable {
  private static final long serialVersionUID = -3067587026118750838L;
  private static final Logger log = Logger.getLogger(MessageEventWorkerHelper.class);

  //@formatter:off
  //states:
  private static final int STATE_WAIT_FOR_MESSAGE = 1;
  /**
   * State 0, the field's initial value, is handled as the first visit by case 0 in both process
   * methods. Any value other than 0 and these two constants reaches a default branch that throws.
   */
  private static final int STATE_COMPLETED        = 2;
  //@formatter:on

  private BigDecimal idOfAwaitedCorrelation = null;

  /**
   * Id returned by eventIsNowWaiting. Zero means no wait record is held. The id is set once and
   * reused for later waits, and it is deleted and reset to 0 when a message is accepted or the
   * work is cancelled.
   */
  private long waitId;

  /**
   * Transient, so it is null after deserialization. It is held only so the same object can later
   * be removed from the execution context's recheck list.
   */
  private transient WaitingEvent waitingEvent;

  /**
   * Process -Receiving a Message- on a Start Event
   * 
   * State:
   * [1] Process State is 'Unknown' -> Waiting For Message
   * [2] Process State is 'Waiting For Message' -> Completed
   */
  @Override
  WorkResult processStartAction(BPDFlowComponentWorkerContext context,
                                BPDEvent bpdEvent,
                                BPDEventAction eventAction)
                                throws AlraNoException
  {
    if(log.isDebugEnabled()) {
      log.debug("processStartAction(...) state is " + state);
    }

    // The first call moves to waiting; the second call handles the delivered message. A third call
    // finds STATE_COMPLETED and falls to default, which throws.
    switch (state) {
    /**************************************************************************
     * [1] Process State is 'Unknown' -> Waiting For Message
     *************************************************************************/
    case 0:
      {
        // The state is set before returning, so the call made after the notification arrives takes
        // the STATE_WAIT_FOR_MESSAGE branch.
        state = STATE_WAIT_FOR_MESSAGE;
        // The filter is built with 0, not a registered wait id. This path never calls
        // eventIsNowWaiting and never sets waitId.
        return new WaitForNotificationWorkResult(new BPDMessageDeliveryNotificationFilter(0));
      }

    /**************************************************************************
     * [2] Process State is 'Waiting For Message' -> Completed
     *************************************************************************/
    case STATE_WAIT_FOR_MESSAGE:
      {
        BPDMessageEventActionImpl messageAction = (BPDMessageEventActionImpl)eventAction.getImplementation();
        BPDActivityParameterMapping[] outputMappings = messageAction.getOutputActivityParameterMapping();

        // The cast requires the delivered worker data to be a BPDMessageDeliveryWorkerData; any
        // other type fails with ClassCastException.
        BPDMessageDeliveryWorkerData messageWorkerData = (BPDMessageDeliveryWorkerData)context.getWorkerData();
        Map<Long, String> messages = messageWorkerData.getMessages();
        // Only the first key is used, in the map's iteration order. An empty map makes next()
        // throw NoSuchElementException.
        Long msgId = messages.keySet().iterator().next();
        
        // The message XML is decoded into a name-to-value map. That map feeds both the condition
        // check and the output assignment.
        Map<String, Object> values = BPDMessageEventHelper.decodeOutputXML(
                context.getBPDExecutionTreeNode().getRootVersioningContext(),
                context.getBPDExecutionTreeNode().getVersioningContext(), messages.get(msgId));

        // Set before the condition check, so both outcomes, started or not started, leave this
        // helper completed.
        state = STATE_COMPLETED;
        if (!isConditionTrue(context, messageAction, values)) {
          // The Condition wasn't met, so the process does not start
  
          return new DidNotStartBPDWorkResult();
        }
  
        if (messageAction.isConsumeMessage()) {
          if(log.isDebugEnabled()) {
            log.debug("processStartAction(...) messageAction.isConsumeMessage returned true");
          }
          // Start events use only the per-instance form of messageConsumed, with no event or
          // subdiagram marking.
          BPDMessageEventHelper.messageConsumed(msgId, context.getToken().getBpdInstanceId().getData());
        }

        // Outputs are assigned only after the condition has passed, so a start that does not
        // happen changes no variables.
        assignOutputValues(outputMappings, values, context);
        
        return new FlowObjectCompletedWorkResult();
      }

    /**************************************************************************
     * Uh oh, Unknown Process State
     *************************************************************************/
    default:
      throw new RuntimeException("Unknown internal state: " + state);
    }
  }

  @Override
  WorkResult processIntermediateAction(BPDFlowComponentWorkerContext context,
                                       BPDEvent bpdEvent,
                                       BPDEventAction eventAction,
                                       boolean isAttached)
                                       throws AlraNoException
  {
    if(log.isDebugEnabled()) {
      log.debug("processIntermediateMessageAction(...) state is " + state);
    }
    
    final BPDMessageEventActionImpl messageAction = (BPDMessageEventActionImpl) eventAction.getImplementation();
    // Without an attached UCA there is nothing to correlate with, so no messages are looked up.
    if (messageAction.getAttachedUcaId() == null) {
      // No attached UCA, so there is no message to wait for.

      state = STATE_WAIT_FOR_MESSAGE;
      if (log.isDebugEnabled()) {
        log.debug("processIntermediateMessageAction(...) no attached uca");
      }
      if (isAttached) {
        // The filter rejects every notification, so an attached event without a UCA is never
        // completed by a delivery.
        return new WaitForNotificationWorkResult(new BPDNotificationFilter() {
          @Override
          public boolean match(final BPDNotification notification) {
            return false;
          }
        });
      }
      else {
        // A non-attached event without a UCA completes at once and passes the token on.
        return new FlowObjectCompletedWorkResult();
      }
    }
    else {
      Map<Long, String> messages;
      String correlationString;
      
      BPDActivityParameterMapping[] outputMappings = messageAction.getOutputActivityParameterMapping();

      switch (state) {
      /**************************************************************************
       * [1] Process State is 'Unknown' -> Waiting For Message
       *************************************************************************/
      case 0:
        {
          /*
           * This is a new UCA waiting for any messages which
           * have arrived before now.
           */
          messages = Collections.emptyMap();
          // Throws AlraNoException through calculateCorrelationValue when the correlation
          // parameter has no output mapping with a target.
          correlationString = BPDMessageEventHelper.encodeCorrelationValue(
              context.getBPDExecutionTreeNode().getVersioningContext(), messageAction.getCorrelationParameterId(),
              calculateCorrelationValue(messageAction, outputMappings, context));

          boolean durable = messageAction.getDurableSubscription();
          // Only durable subscriptions pick up messages that arrived before this event was
          // reached. A non-durable event starts with an empty map, so processIntermediateMessage
          // goes straight to registering a wait.
          if (durable) {
            messages = BPDMessageEventHelper.getMessagesForEvent(
                context.getToken().getBpdInstanceId().getData(),
                messageAction.getBpdEventId(),
                context.getBPDExecutionTreeNode().getSubDiagramId(),
                Reference.getTargetId(messageAction.getAttachedUcaId()),
                correlationString);
          }
          // justArrived is true only here, which lets a durable event add itself to the execution
          // context's recheck list.
          return processIntermediateMessage(
              context, messageAction, bpdEvent, outputMappings, messages, correlationString, isAttached, true);
        }

        /**************************************************************************
         * [2] Process State is 'Waiting For Message' -> Completed
         *************************************************************************/
      case STATE_WAIT_FOR_MESSAGE:
        {
          /*
           * Messages have been delivered; drop those already consumed for this event.
           */
          Object wd = context.getWorkerData();
          // The cast assumes the delivery notification supplied BPDMessageDeliveryWorkerData.
          BPDMessageDeliveryWorkerData messageWorkerData = (BPDMessageDeliveryWorkerData)wd;
          messages = messageWorkerData.getMessages();
          // Removing through the iterator changes the map held by the worker data. This drops
          // messages this event, in this instance and subdiagram, has already consumed or
          // rejected.
          Iterator it = messages.keySet().iterator();
          while (it.hasNext()) {
            Long mid = (Long)it.next();
            if (BPDMessageEventHelper.isMessageConsumed(
                mid, 
                context.getToken().getBpdInstanceId().getData(),
                messageAction.getBpdEventId(),
                context.getBPDExecutionTreeNode().getSubDiagramId())) {
              it.remove();
            }
          }
          // All delivered messages were already handled by this event, so it goes back to waiting
          // on the existing wait record without evaluating anything.
          if (messages.size() == 0) {
            // The messages we thought were relevant have been consumed, so we can just keep waiting.
            if (waitId == 0) {
              // A wait record must exist here, since this branch is reached only after
              // processIntermediateMessage left the event waiting, and that step sets waitId
              // whenever it is 0.
              throw new IllegalStateException("waitId should not be zero");
            }
            return new WaitForNotificationWorkResult(new BPDMessageDeliveryNotificationFilter(waitId));
          }

          // The correlation string is recomputed from the current variable values instead of being
          // reused from the first visit.
          correlationString =
              BPDMessageEventHelper.encodeCorrelationValue(
                  context.getBPDExecutionTreeNode().getVersioningContext(), messageAction.getCorrelationParameterId(),
                  calculateCorrelationValue(messageAction, outputMappings, context));
          // If every message failed its condition, the event keeps waiting.
          WorkResult result = processIntermediateMessage(
              context, messageAction, bpdEvent, outputMappings, messages, correlationString, isAttached, false);
          // processIntermediateMessage leaves the state at STATE_WAIT_FOR_MESSAGE when no message
          // was accepted; its result is then a new wait.
          if (state == STATE_WAIT_FOR_MESSAGE) {
            return result;
          }
          // When a message was accepted, processIntermediateMessage has already set the state and
          // built a completion result. That result is discarded here and an equivalent one is
          // built again.
          state = STATE_COMPLETED;
          if (isAttached) {
            boolean closeTask = bpdEvent.getDoCloseTask() == null ? false : bpdEvent.getDoCloseTask().booleanValue();
            // A null flag on the event counts as false for both closeTask and repeatable.
            boolean repeatable = bpdEvent.getRepeatable() == null ? false : bpdEvent.getRepeatable().booleanValue();
            return new AttachedEventCompletedWorkResult(closeTask, repeatable);
          }
          else {
            return new FlowObjectCompletedWorkResult();
          }
        }

        /**************************************************************************
         * Uh oh, Unknown Process State
         *************************************************************************/
      default:
        throw new RuntimeException("Unknown internal state: " + state);
      }
    }
  }

  /**
   * Tries the messages in map iteration order, and the first one that passes its condition is
   * accepted. Example: for messages 10, 11 and 12, if 10 fails the condition and 11 passes with
   * consume set, then 10 and 12 are marked consumed for this event, 11 is consumed for the
   * instance and added to this run's set, and the state becomes STATE_COMPLETED.
   */
  private WorkResult processIntermediateMessage(BPDFlowComponentWorkerContext context,
                                    BPDMessageEventActionImpl messageAction,
                                    BPDEvent bpdEvent,
                                    BPDActivityParameterMapping[] outputMappings,
                                    Map<Long, String> messages,
                                    String correlationString,
                                    boolean isAttached,
                                    boolean justArrived)
                                    throws AlraNoException
  {
    // Reset to waiting, so the switch below waits unless the loop accepts a message.
    state = STATE_WAIT_FOR_MESSAGE;

    Iterator it = messages.keySet().iterator();
    while (it.hasNext()) {
      Long mid = (Long)it.next();
      // The set of messages consumed this run is shared through the execution context. This keeps
      // two events in one run from both taking the same consumed message.
      if (context.getBPDExecutionContext().getMessagesConsumedThisRun().contains(mid)) {
        it.remove(); // no point trying a message we've already consumed this run
      }
    }

    BigDecimal instanceId = context.getToken().getBpdInstanceId().getData();
    boolean durable = messageAction.getDurableSubscription();
    ID<POType.BpdEvent> eventId = messageAction.getBpdEventId();

    it = messages.keySet().iterator();
    while (it.hasNext()) {
      Long msgId = (Long)it.next();
      Map<String, Object> values =
          BPDMessageEventHelper.decodeOutputXML(
              context.getBPDExecutionTreeNode().getRootVersioningContext(),
              context.getBPDExecutionTreeNode().getVersioningContext(),
              messages.get(msgId));

      // A message that fails the condition is marked consumed for this event only, so this event
      // skips it on later deliveries while other events can still see it.
      if (!isConditionTrue(context, messageAction, values)) {
        // The Condition wasn't met, so mark it consumed for this event and try the next one
        BPDMessageEventHelper.messageConsumed(msgId, instanceId, eventId, context.getBPDExecutionTreeNode().getSubDiagramId());
        continue;
      }

      // A consuming event takes the message for the whole instance. Messages after it are marked
      // for this event without their condition being evaluated, so they are not offered to this
      // event again.
      if (messageAction.isConsumeMessage()) {
        // If we actually consume the message then we must tell other events which can see this message that it cannot be used again.
        context.getBPDExecutionContext().getMessagesConsumedThisRun().add(msgId);

        // We are permanently consuming this message for this instance.
        BPDMessageEventHelper.messageConsumed(msgId, instanceId);
        
        // The remaining messages are marked as consumed by this event only.
        while (it.hasNext()) {
          Long m2 = (Long)it.next();
          BPDMessageEventHelper.messageConsumed(m2, instanceId, eventId, context.getBPDExecutionTreeNode().getSubDiagramId());
        }
      }
      else {
        // If we don't consume the message, we still mark it as consumed by *this* event.
        BPDMessageEventHelper.messageConsumed(msgId, instanceId, eventId, context.getBPDExecutionTreeNode().getSubDiagramId());
        
        // The remaining messages are marked as consumed by this event too.
        while (it.hasNext()) {
          Long m2 = (Long)it.next();
          BPDMessageEventHelper.messageConsumed(m2, instanceId, eventId, context.getBPDExecutionTreeNode().getSubDiagramId());
        }
      }

      // Outputs are assigned only for the single accepted message. The break ends the loop.
      assignOutputValues(outputMappings, values, context);
      state = STATE_COMPLETED;
      break;
    }

    switch (state) {
      case STATE_WAIT_FOR_MESSAGE:
        // We get to here if we either have no messages, or the messages we have are out of commission now.
        if (waitId == 0) {
          waitId = BPDMessageEventHelper.eventIsNowWaiting(
              instanceId,
              eventId,
              context.getBPDExecutionTreeNode().getSubDiagramId(),
              Reference.getTargetId(messageAction.getAttachedUcaId()),
              correlationString, durable);
        }
        // The recheck entry is added only on the first visit of a durable subscription. Later
        // re-entries from delivery pass justArrived as false.
        if (justArrived && durable) {
          waitingEvent = new WaitingEvent(
              eventId,
              context.getBPDExecutionTreeNode().getSubDiagramId(),
              Reference.getTargetId(messageAction.getAttachedUcaId()),
              correlationString,
              waitId);
          context.getBPDExecutionContext().getMessageRechecks().add(waitingEvent);
        }
        return new WaitForNotificationWorkResult(new BPDMessageDeliveryNotificationFilter(waitId));

      /**************************************************************************
       * [2] Process State is 'Completed'
       *************************************************************************/
      case STATE_COMPLETED:
        // A message was accepted while a wait was held, so the wait record is deleted and the id
        // cleared. A later wait would then register a new record.
        if (waitId != 0) {
          // we were waiting, but now we've found one, so let's not wait for it any more.
          ProcessServerInstrumentations.msgDeliveryComplete.record(instanceId);
          BPDMessageEventHelper.deleteWait(waitId);
          waitId = 0;
        }
        // The recheck entry is removed with the stored object, so no recheck is left behind for a
        // completed event.
        if (waitingEvent != null) {
          context.getBPDExecutionContext().getMessageRechecks().remove(waitingEvent);
          waitingEvent = null;
        }
        if (isAttached) {
          boolean closeTask = bpdEvent.getDoCloseTask() == null ? false : bpdEvent.getDoCloseTask().booleanValue();
          boolean repeatable = bpdEvent.getRepeatable() == null ? false : bpdEvent.getRepeatable().booleanValue();
          return new AttachedEventCompletedWorkResult(closeTask, repeatable);
        }
        else {
          return new FlowObjectCompletedWorkResult();
        }

      /**************************************************************************
       * Uh oh, Unknown Process State
       *************************************************************************/
      default:
        throw new IllegalStateException("Unknown internal state: " + state);
    }
  }

  /**
   * A null or blank condition passes every message.
   */
  private boolean isConditionTrue(BPDFlowComponentWorkerContext context, BPDMessageEventActionImpl messageAction, Map mapOfMessageValues)
      throws AlraNoException
  {
    if (messageAction.getMessageCondition() == null || messageAction.getMessageCondition().trim().length() == 0) {
      return true;
    }
    // The decoded message values are stored on the execution tree node before evaluation, so the
    // condition expression can read them. A result that is not a Boolean throws instead of being
    // treated as false.
    context.getBPDExecutionTreeNode().setMessageValues(mapOfMessageValues);
    Object result = context.evaluateExpression(messageAction.getMessageCondition(), "message condition");
    if (result instanceof Boolean) {
      return ((Boolean)result).booleanValue();
    }
    else {
      throw new AlraNoException("Message condition did not return a Boolean in diagram "
          + messageAction.getDiagram().getName() + " at location "
          + messageAction.getAction().getEvent().getFlowObject().getName());
    }
  }

  /**
   * Finds the first output mapping whose parameter id equals the correlation parameter id. Its
   * value is the target expression that assignOutputValues writes to, so evaluating it yields that
   * variable's current value, which becomes the value to correlate on.
   */
  private Object calculateCorrelationValue(BPDMessageEventActionImpl messageAction, BPDActivityParameterMapping[] outputMappings,
      BPDFlowComponentWorkerContext context) throws AlraNoException
  {
    ID<POType.ProcessParameter> correlationParameterId = messageAction.getCorrelationParameterId();

    BPDActivityParameterMapping correlationMapping = null;
    for (int i = 0; i < outputMappings.length; i++) {
      BPDActivityParameterMapping outputMapping = outputMappings[i];
      if (outputMapping.getParameterId().equals(correlationParameterId)) {
        correlationMapping = outputMapping;
        break;
      }
    }

    // Correlation needs an output mapping for the correlation parameter that has a value
    // expression; otherwise a AlraNoException is thrown.
    if (correlationMapping == null || correlationMapping.getValue() == null) {
      // Throws when no mapping exists, or when the mapping has no target expression to evaluate.
      throw new AlraNoException(MessageCache.getInstance().getMessage(
          "bpd.component.flowcomponent.event.worker.EventWorker.no_mapping_for_correlation_parameter"));
    }
    if (log.isDebugEnabled()) {
      log.debug("processIntermediateMessageAction(...) correlationMapping.getValue() = " + correlationMapping.getValue());
    }

    String errorMessageLocation = MessageCache.getInstance().getMessage(
        "bpd.component.flowcomponent.event.worker.EventWorker.jsLocation.correlationValue");

    Object correlationValue = context.evaluateExpression(correlationMapping.getValue(), errorMessageLocation);

    if (log.isDebugEnabled()) {
      log.debug("processIntermediateMessageAction(...) correlationValue is " + correlationValue);
    }
    return correlationValue;
  }

  /**
   * Each mapping that has a target gets the decoded value stored under the mapping's name. A name
   * missing from the map gives null from Map.get, and that null is assigned.
   */
  private void assignOutputValues(BPDActivityParameterMapping[] outputMappings, Map values,
      BPDFlowComponentWorkerContext context) throws AlraNoException
  {
    String errorMessageLocation = MessageCache.getInstance().getMessage(
        "bpd.component.flowcomponent.event.worker.EventWorker.jsLocation.outputParameterValue");
    for (int i = 0; i < outputMappings.length; i++) {
      BPDActivityParameterMapping outputMapping = outputMappings[i];
      if (outputMapping.getValue() != null) {
        Object value = values.get(outputMapping.getName());

        if (log.isDebugEnabled()) {
          log.debug("Assigning value of output parameter name = " + outputMapping.getName() + ", value = " + value + " to "
              + outputMapping.getValue());
        }
        context.assign(outputMapping.getValue(), value, errorMessageLocation);
      }
      else {
        if (log.isDebugEnabled()) {
          log.debug("Not assigning value of output parameter name = " + outputMapping.getName() + " as no target variable has been specified");
        }
      }
    }
  }

  /**
   * The superclass cleanup runs first. This method then deletes any held wait record and removes
   * the recheck entry, so a cancelled event leaves no wait behind.
   */
  @Override
  void cancelWork(BPDFlowComponentWorkerContext context, BPDEvent event, BPDEventAction eventAction) throws AlraNoException {
    if(log.isDebugEnabled()) {
      log.debug("cancelWork(...) state is " + state);
    }
    super.cancelWork(context, event, eventAction);
    if (waitId != 0) {
      ProcessServerInstrumentations.msgCancelWait.record(context.getBPDInstanceId().getData());
      BPDMessageEventHelper.deleteWait(waitId);
      waitId = 0;
    }
    if (waitingEvent != null) {
      context.getBPDExecutionContext().getMessageRechecks().remove(waitingEvent);
      waitingEvent = null;
    }
  }

}
