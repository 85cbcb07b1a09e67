/*
 * Turns SLA events into tracked-value records for two tracking groups, each found by a fixed
 * external id among the versioning contexts reachable from the SLA's context. A lookup walks those
 * contexts and builds a TrackingGroupDescriptor holding the group and the external ids of the
 * variables it needs. It caches the descriptor in a static per-context map, locked by
 * synchronizing on that map. fillInSLAThresholdTraversal only fills a record the caller supplies,
 * while trackSLAStatus builds a whole record itself and queues it for transfer. When no group is
 * found, both return without tracking anything.
 */
package com.alvilin.core.sla;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.cache.FIFOCache;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.queue.TransferQueue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This helper class provides a set of methods for picking up tracking group information for SLA events.
 */
public class SLATrackingGroupHelper {
   private static final Logger logger = Logger.getLogger(SLATrackingGroupHelper.class);
   /**
    * Resolved threshold-violation descriptors keyed by versioning context, so the context walk and
    * group lookup run only on a cache miss; every read and write happens inside a block
    * synchronized on this map.
    */
   private static final Map<VersioningContext, TrackingGroupDescriptor> versionToSlaThresholdViolationsTrackingGroup = FIFOCache.createFIFOCache(128, false);
   /**
    * Same role as the map above, but for the SLA status group; it has its own lock, so the two
    * lookups never block each other.
    */
   private static final Map<VersioningContext, TrackingGroupDescriptor> versionToSlaStatusTrackingGroup = FIFOCache.createFIFOCache(128, false);

   /**
    * A missing variable throws here; both lookups catch it in their catch-all block, so a group
    * lacking any required variable is treated as not found and nothing is cached.
    */
   private static String getEUID(Map<String, TrackedVariable> varMap, String varName) {
      TrackedVariable variable = varMap.get(varName);
      if (variable == null) {
         throw new IllegalArgumentException("Can't find tracked field with name " + varName);
      }
      return variable.getExternalUniqueId();
   }

   /**
    * This method can raise a Tracking Group event for the SLA traversal.
    *
    * @param trackedValuesRecord target
    * @param trackingPointGUID nearest SLA Occurance to the one that has violated
    * @param slaWrapper being violated
    * @param metric which has its threshold violated
    * @param value which did not meet threshold
    * @param targetValue violation threshold
    * @param violationLevel how severely the SLA is being traversed
    *
    * @return true if tracking information was added, false otherwise.
    */
   public static boolean fillInSLAThresholdTraversal(TrackedValuesRecord trackedValuesRecord, 
                                                    String trackingPointGUID, 
                                                    VersionedPOWrapper<POType.SLA, SLA> slaWrapper, 
                                                    Metric metric,
                                                    BigDecimal value, 
                                                    BigDecimal targetValue, 
                                                    double violationLevel) {
      // Resolves the threshold-violation group from the context of the SLA wrapper; a null result
      // means no context holds a complete group, and the caller's record is left untouched.
      TrackingGroupDescriptor thresholdViolationTG = getThresholdViolationTrackingGroup(slaWrapper.getVersioningContext());
      if (thresholdViolationTG == null) return false;

      // Only group, point and value fields are set here; task, timing and starting-process fields
      // are left to whoever built the record, and this method never queues it.
      trackedValuesRecord.setGroupExternalUniqueId(thresholdViolationTG.getTrackingGroup().getExternalUniqueId());
      trackedValuesRecord.setGroupVersioningContext(thresholdViolationTG.getVersioningContext());

      trackedValuesRecord.setPointExternalUniqueId(slaWrapper.getPo().getGuid());
      trackedValuesRecord.setPointVersioningContext(slaWrapper.getVersioningContext());

      // set the metric and threshold violation values
      trackedValuesRecord.addValue(thresholdViolationTG.getTrackingPointGUID(), "string", trackingPointGUID);
      // Each value is keyed by the external id of the matching variable in the group, not by its
      // name, so the descriptor's ids must come from the same group recorded above.
      trackedValuesRecord.addValue(thresholdViolationTG.getMetricGUID(), "string", metric.getGuid());
      // BigDecimal.toString may use exponent notation, so a value built as new BigDecimal("1E+3")
      // is stored as "1E+3" rather than "1000"; a null value or targetValue throws
      // NullPointerException here.
      trackedValuesRecord.addValue(thresholdViolationTG.getMetricValue(), "number", value.toString());
      trackedValuesRecord.addValue(thresholdViolationTG.getTargetValue(), "number", targetValue.toString());
      // The double is written in Java's default text form, so a level of 0.5 becomes "0.5".
      trackedValuesRecord.addValue(thresholdViolationTG.getViolationLevel(), "number", String.valueOf(violationLevel));

      return true;
   }

   /**
    * Fixed context stamped on every status record, since these records are produced without a
    * starting process.
    */
   private static final VersioningContext STARTING_PROCESS_CONTEXT = VersioningContext.forSnapshot(ID.get(POType.Snapshot, "00000000-0000-0000-0000-000000000000"));
   private static final String STARTING_PROCESS_GUID = "0";
   /**
    * The task id fields get this placeholder rather than being left unset, because status records
    * belong to no task.
    */
   private static final String TASK_ID = "-";
   private static final String FUNCTIONAL_TASK_ID = "-";
   private static final String PARENT_TASK_ID = "-";

   /**
    * Builds and queues a status record for one SLA evaluation at the given time in milliseconds;
    * nothing is thrown to the caller if the group is missing or queuing fails.
    */
   public static void trackSLAStatus(VersionedPOWrapper<POType.SLA, SLA> slaWrapper, long time, double violationLevel, BigDecimal value, boolean interim) {
      TrackingGroupDescriptor slaStatusTG = getSLAStatusTrackingGroup(slaWrapper.getVersioningContext());
      if (slaStatusTG == null) return;
      // A fresh record per call, so no state is shared between concurrent status updates.
      TrackedValuesRecord trackedValuesRecord = new TrackedValuesRecord();
      trackedValuesRecord.setStartingProcessGuid(STARTING_PROCESS_GUID);
      trackedValuesRecord.setStartingProcessContext(STARTING_PROCESS_CONTEXT);
      trackedValuesRecord.setTaskId(TASK_ID);
      trackedValuesRecord.setFunctionalTaskId(FUNCTIONAL_TASK_ID);
      trackedValuesRecord.setParentTaskId(PARENT_TASK_ID);
      trackedValuesRecord.setWhen(new Timestamp(time));
      // The root context is taken from the context where the status group was found, so the
      // record's values resolve against the same model version as the group's variable ids.
      trackedValuesRecord.setRootVersioningContext(slaStatusTG.getVersioningContext());

      // the tracking group information
      trackedValuesRecord.setGroupExternalUniqueId(slaStatusTG.getTrackingGroup().getExternalUniqueId());
      trackedValuesRecord.setGroupVersioningContext(slaStatusTG.getVersioningContext());

      // the tracking point information
      trackedValuesRecord.setPointExternalUniqueId(slaWrapper.getPo().getGuid());
      // Unlike fillInSLAThresholdTraversal, the point context comes from the SLA object itself
      // rather than from its wrapper.
      trackedValuesRecord.setPointVersioningContext(slaWrapper.getPo().getVersioningContext());

      // set the sla status values
      trackedValuesRecord.addValue(slaStatusTG.getViolationLevel(), "number", String.valueOf(violationLevel));
      trackedValuesRecord.addValue(slaStatusTG.getSlaValue(), "number", value.toString());
      // The flag is stored through DAOHelper's character form and sent with the "string" type.
      trackedValuesRecord.addValue(slaStatusTG.getInterim(), "string", DAOHelper.booleanToChar(interim));
      try {
         // A queuing failure is logged and swallowed, so the status sample is lost without the
         // caller knowing.
         new TransferQueue().queueForTransfer(trackedValuesRecord, 0L);
      } catch (AlraNoException e) {
         logger.error("failed to track sla status", e);
      }
   }

   private static TrackingGroupDescriptor getThresholdViolationTrackingGroup(VersioningContext trackingContext) {
      // The whole check-then-build sequence runs under the lock, so two threads missing at once
      // cannot both build and insert a descriptor for the same context.
      synchronized (versionToSlaThresholdViolationsTrackingGroup) {
         TrackingGroupDescriptor desc = versionToSlaThresholdViolationsTrackingGroup.get(trackingContext);
         if (desc == null) {
            final Set<VersioningContext> contexts =
                  CollectionsFactory.newHashSet();
            // Collects every context the walk hands to the visitor; the set's iteration order, not
            // the visit order, then decides which context is searched first.
            ReferenceHelper.breadthFirstVisit(trackingContext,
                                              new ReferenceHelper.ContextPredicate() {
                                                 public boolean visit(
                                                       DependencyPath path,
                                                       VersioningContext context) {
                                                    contexts.add(context);
                                                    return false;
                                                 }
                                              });

            // Any exception inside this block, including a missing variable from getEUID, leaves
            // desc null and is only logged, so the next call for this context repeats the whole
            // search.
            try {
               for (VersioningContext context : contexts) {
                  TrackingGroup tg = TrackingGroupFactory.getInstance().findByExternalUniqueId(context, "E3fcbcaaabf011");
                  if (tg != null) {
                     // Indexes the group's variables by name so the lookups that follow do not
                     // rescan the list; a repeated name keeps the last variable.
                     Map<String, TrackedVariable> varMap = CollectionsFactory.newHashMap();
                     for (TrackedVariable trackedVariable : tg.getTrackedVariables()) {
                        varMap.put(trackedVariable.getName(), trackedVariable);
                     }
                     // The descriptor is built only after all five variable ids resolve, so a
                     // partly configured group never reaches the cache.
                     desc = new TrackingGroupDescriptor(context, tg,
                                                        getEUID(varMap, "TRACKING_POINT_GUID"),
                                                        getEUID(varMap, "METRIC_GUID"),
                                                        getEUID(varMap, "METRIC_VALUE"),
                                                        getEUID(varMap, "TARGET_VALUE"),
                                                        getEUID(varMap, "VIOLATION_LEVEL"));
                     // The key is the context where the group was found, which can differ from the
                     // context passed in.
                     versionToSlaThresholdViolationsTrackingGroup.put(context, desc);
                     // the first context holding the tracking group wins
                     break;
                  }
               }
            } catch (Exception ex) {
               // cannot proceed, could be that the configuration in the model is incorrect, or the model is transferred without the tracking information
               logger.error("Failed to initialize tracking group: "+ex.getMessage());
            }
            // Reached when no context holds the group or building it failed; the caller sees null
            // and skips tracking.
            if (desc == null) {
               logger.error("Cannot find the valid tracking group 'SlaThresholdViolations' with external id: E3fcbcaaabf011. SLA traversals will not be tracked in the Performance Data Warehouse");
            }
         }
         return desc;
      }
   }

   /**
    * Same lookup pattern as the threshold-violation lookup, but against the status group and its
    * three variables.
    */
   private static TrackingGroupDescriptor getSLAStatusTrackingGroup(VersioningContext trackingContext) {
      synchronized (versionToSlaStatusTrackingGroup) {
         TrackingGroupDescriptor desc = versionToSlaStatusTrackingGroup.get(trackingContext);
         if (desc == null) {
            final Set<VersioningContext> contexts =
                  CollectionsFactory.newHashSet();
            ReferenceHelper.breadthFirstVisit(trackingContext,
                                              new ReferenceHelper.ContextPredicate() {
                                                 public boolean visit(
                                                       DependencyPath path,
                                                       VersioningContext context) {
                                                    contexts.add(context);
                                                    return false;
                                                 }
                                              });
            try {
               for (VersioningContext context : contexts) {
                  TrackingGroup tg = TrackingGroupFactory.getInstance().findByExternalUniqueId(context, "l2ce88464a111");
                  if (tg != null) {
                     Map<String, TrackedVariable> varMap = CollectionsFactory.newHashMap();
                     for (TrackedVariable trackedVariable : tg.getTrackedVariables()) {
                        varMap.put(trackedVariable.getName(), trackedVariable);
                     }
                     // Uses the three-argument constructor, so this descriptor's threshold-only
                     // ids stay null.
                     desc = new TrackingGroupDescriptor(context, tg,
                                                        getEUID(varMap, "VIOLATION_LEVEL"),
                                                        getEUID(varMap, "SLA_VALUE"),
                                                        getEUID(varMap, "INTERIM"));
                     versionToSlaStatusTrackingGroup.put(context, desc);
                  }
               }
            } catch (Exception ex) {
               // cannot proceed, could be that the configuration in the model is incorrect, or the model is transferred without the tracking information
               logger.error("Failed to initialize tracking group: "+ex.getMessage());
            }
            if (desc == null) {
               logger.error("Cannot find the valid tracking group 'SlaStatus' with external id: l2ce88464a111. SLA status will not be tracked in the Performance Data Warehouse");
            }
         }
         return desc;
      }
   }

   /**
    * Holds a found group, the context it was found in, and the external ids of its variables; one
    * class serves both groups, and each constructor fills only its own group's ids.
    */
   private static class TrackingGroupDescriptor {
      private VersioningContext versioningContext;
      private TrackingGroup trackingGroup;
      /**
       * Set only by the five-argument constructor; they are null in a status descriptor.
       */
      private String trackingPointGUID, metricGUID, metricValue, targetValue, violationLevel;
      /**
       * Set only by the three-argument constructor; violationLevel is the one id both constructors
       * fill.
       */
      private String slaValue, interim;

      public TrackingGroupDescriptor(VersioningContext versioningContext, TrackingGroup trackingGroup,
                                     String trackingPointGUID, String metricGUID, String metricValue,
                                     String targetValue, String violationLevel) {
         this.versioningContext = versioningContext;
         this.trackingGroup = trackingGroup;
         this.trackingPointGUID = trackingPointGUID;
         this.metricGUID = metricGUID;
         this.metricValue = metricValue;
         this.targetValue = targetValue;
         this.violationLevel = violationLevel;
      }

      public TrackingGroupDescriptor(VersioningContext versioningContext, TrackingGroup trackingGroup,
                                     String violationLevel,
                                     String slaValue, String interim) {
         this.versioningContext = versioningContext;
         this.trackingGroup = trackingGroup;
         this.violationLevel = violationLevel;
         this.slaValue = slaValue;
         this.interim = interim;
      }

      public VersioningContext getVersioningContext() {
         return versioningContext;
      }

      public TrackingGroup getTrackingGroup() {
         return trackingGroup;
      }

      public String getTrackingPointGUID() {
         return trackingPointGUID;
      }

      public String getMetricGUID() {
         return metricGUID;
      }

      public String getMetricValue() {
         return metricValue;
      }

      public String getTargetValue() {
         return targetValue;
      }

      public String getViolationLevel() {
         return violationLevel;
      }

      public String getSlaValue() {
         return slaValue;
      }

      public String getInterim() {
         return interim;
      }
   }
}
