/*
 * Records tracked values when an intermediate tracking event fires and queues them for transfer,
 * then hands off to the parent helper's intermediate-action processing. The work is done only when
 * tracking is enabled on the execution context and performance server communication is enabled in
 * the configuration. processIntermediateAction loads the tracking group named by the tracking
 * point and indexes its tracked variables by id. It evaluates each enabled variable use's
 * expression and turns the result into text through transformComputedValue, keyed by the
 * variable's type. The record is queued when the group is enabled and only logged otherwise; the
 * shared dateFormat renders datetime values in UTC.
 */
package com.alvilin.bpd.component.flowcomponent.event.worker;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTrackedVariableUseImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTrackingEventActionImpl;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.util.DateFormatRegistry;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.queue.TransferQueue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class TrackingEventWorkerHelper extends EventWorkerHelper
{
   private static final Logger logger = Logger.getLogger(TrackingEventWorkerHelper.class);

   /**
    * Built once per helper in the constructor and reused by every datetime conversion this
    * instance makes.
    */
   private DateFormat dateFormat;

   public TrackingEventWorkerHelper() {
      super();

      dateFormat = DateFormatRegistry.getInstance().getDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      // UTC is set so the literal 'Z' in the pattern matches the real offset; for example, epoch
      // millisecond 0 formats as 1970-01-01T00:00:00.000Z.
      dateFormat.setTimeZone( TimeZone.getTimeZone("UTC") );
   }

   /**
    * Tracking has no effect on the returned result, which always comes from the parent helper,
    * unless an expression fails; that failure throws before anything is queued and before the
    * parent is called.
    */
   WorkResult processIntermediateAction(BPDFlowComponentWorkerContext context,
                                                     BPDEvent bpdEvent,
                                                     BPDEventAction eventAction,
                                                     boolean isDefined) throws AlraNoException {
      if ( logger.isDebugEnabled() ) {
         logger.debug("TrackingEventWorkerHelper.processIntermediateAction ");
      } // if ( logger.isDebugEnabled() ) {

      // The flag on the enclosing execution context gates all tracking work below.
      BPDExecutionContext eventContext = context.getBPDExecutionTreeNode().findBPDExecutionContext();
      if ( eventContext.isTrackingEnabled() ) {
         if ( TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled() ) {
            // The cast assumes that this action's implementation is a tracking action.
            BPDTrackingEventActionImpl trackingPoint = (BPDTrackingEventActionImpl) eventAction.getImplementation();
            VersioningContext vc = context.getBPDExecutionTreeNode().getVersioningContext();
            // The group is looked up in the node's versioning context; the wrapper also carries
            // the group's own versioning context, which is stored on the record separately from
            // the point's.
            VersionedPOWrapper<POType.TrackingGroup, TrackingGroup> trackingGroupWrapper = TrackingGroupFactory.getInstance().findWrapperByPrimaryKey(vc,
                  trackingPoint.getTrackingGroupId());

            TrackedValuesRecord tvr = new TrackedValuesRecord(eventContext, null);
            tvr.setGroupExternalUniqueId(trackingGroupWrapper.getPo().getExternalUniqueId());
            tvr.setGroupVersioningContext( trackingGroupWrapper.getVersioningContext() );
            tvr.setPointExternalUniqueId(trackingPoint.getExternalUniqueId());
            tvr.setPointVersioningContext(vc);
            // The timestamp is the moment of processing, taken once for all values in this record.
            tvr.setWhen(new Timestamp(System.currentTimeMillis()));

            // Indexing lets each variable use find its variable in one lookup; if two variables
            // share an id, the later one wins.
            Map<ID<POType.TrackedVariable>, TrackedVariable> trackedVariablesById = CollectionsFactory.newHashMap();
            for (TrackedVariable trackedVariable : trackingGroupWrapper.getPo().getTrackedVariables()) {
               trackedVariablesById.put(trackedVariable.getTrackedVariableId(), trackedVariable);
            } // for

            Iterator it = trackingPoint.getTrackedVariableUses().iterator();
            while ( it.hasNext() ) {
               BPDTrackedVariableUseImpl variableUse = (BPDTrackedVariableUseImpl) it.next();
               // Disabled uses are skipped without a value being recorded.
               if (!variableUse.isEnabled()) {
                  continue;
               }
               TrackedVariable trackedVariable = trackedVariablesById.get(variableUse.getTrackedVariableId());
               // A use whose variable id is not in this group's variables is dropped silently.
               if (trackedVariable == null) {
                  continue;
               }
               Object value;
               String valueString = null;
               // Evaluation and conversion share one handler, so a type mismatch from
               // transformComputedValue aborts the whole action just like a script error does.
               try {
                  value = context.evaluateExpression(variableUse.getValueExpression(),
                        MessageCache.getInstance().getMessage("bpd.runtime.engine.js.FlowObjectExecutionTreeNode.tracked_field_expression_evaluation"));
                  valueString = transformComputedValue(trackedVariable, value);
               } catch (Exception e) {
                  logger.warn("Error evaluation expression '" + variableUse.getValueExpression() + "'", e);
                  throw
                        new AlraNoRuntimeException(
                              MessageCache.getInstance().getMessage("bpd.runtime.engine.js.FlowObjectExecutionTreeNode.tracked_field_expression_evaluation"),
                              e);
               }
               if ( logger.isDebugEnabled() ) {
                  logger.debug("Sending value of '" + valueString + "' for field '" + trackedVariable.getName() + "' of type '" + trackedVariable.getType().trim() + "'." );
               } // if ( logger.isDebugEnabled() ) {
               // The type is trimmed for the record, while transformComputedValue compares the
               // untrimmed type; valueString is null when the expression gave undefined or null.
               tvr.addValue(trackedVariable.getExternalUniqueId(),
                     trackedVariable.getType().trim(), valueString);
            } // while

            // Values are still gathered for a disabled group so that the info log can show what
            // would have been sent.
            if ( trackingGroupWrapper.getPo().getIsEnabled() ) {
               TransferQueue transferQueue = new TransferQueue();
               transferQueue.queueForTransfer(tvr, 0L);
            } else { // if ( trackingGroupWrapper.getPo().getIsEnabled() ) {
               if ( logger.isInfoEnabled() ) {
                  logger.info("TrackingGroup " + trackingGroupWrapper.getPo().getName() + " is disabled." + " Data that would have been transferred is " + tvr.toString());
               } // logger.info
            } // if ( trackingGroupWrapper.getPo().getIsEnabled() ) {
         } // if ( TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled() ) {
      } // if ( eventContext.isTrackingEnabled() ) {

      return super.processIntermediateAction(context, bpdEvent, eventAction, isDefined);
   }

   /**
    * Null or the script engine's undefined value maps to null. Otherwise the untrimmed type must
    * equal one of three eight-character forms, with "string" and "number" padded by two trailing
    * spaces. Any other type string, including the unpadded forms, raises
    * UNKNOWN_TRACKED_VARIABLE_TYPE.
    */
   private String transformComputedValue(TrackedVariable trackedVariable, Object computedValue) throws AlraNoException {
      if ( logger.isDebugEnabled() ) {
         logger.debug("transformComputedValue(" + computedValue + ")");
      } // if ( logger.isDebugEnabled() ) {
      String result;
      if ( computedValue == JavaScriptContext.getUndefinedValue() ||
            computedValue == null ) {
      result = null;
      } else {
         final String type = trackedVariable.getType();
         if ( type.equals("string  ") ) {
            result = JavaScriptContext.toString(computedValue);
         } else if ( type.equals("number  ") ) {
            try {
               // The number is checked only for validity: "12.5" passes and is returned as
               // computedValue.toString(), while "abc" makes BigDecimal throw, and that error is
               // rethrown wrapped.
               new BigDecimal(JavaScriptContext.toString(computedValue));
            } catch (NumberFormatException nfe) {
               throw AlraNoException.asAlraNoException(nfe);
            }
            result = computedValue.toString();
         } else if ( type.equals("datetime") ) {
            // Dates become UTC text such as 2020-01-02T03:04:05.006Z; any other value type is
            // rejected.
            if ( computedValue instanceof TWDateSCR ) {
               // The script date is converted to its numeric millisecond value, and the cast to
               // long drops any fraction.
               final long millis = (long) JavaScriptContext.toNumber(computedValue);
               result = dateFormat.format(new Date(millis));
            } else if ( computedValue instanceof Calendar ) {
               final long millis = ((Calendar) computedValue).getTimeInMillis();
               result = dateFormat.format(new Date(millis));
            } else {
               throw new AlraNoException("VALUE_IS_NOT_A_DATE : " + computedValue);
            }
         } else {
            throw new AlraNoException("UNKNOWN_TRACKED_VARIABLE_TYPE : " + type);
         }
      }

      return result;
   }
}
