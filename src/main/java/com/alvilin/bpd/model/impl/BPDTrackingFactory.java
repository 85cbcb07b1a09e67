package com.alvilin.bpd.model.impl;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.collections.Triple;
import com.alvilin.api.tracking.definition.End;
import com.alvilin.api.tracking.definition.Field;
import com.alvilin.api.tracking.definition.FieldRef;
import com.alvilin.api.tracking.definition.Group;
import com.alvilin.api.tracking.definition.Interval;
import com.alvilin.api.tracking.definition.Point;
import com.alvilin.api.tracking.definition.PointRef;
import com.alvilin.api.tracking.definition.Start;
import com.alvilin.api.tracking.definition.SystemDef;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlow;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.model.runtime.BPDTrackedField;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.MetricFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.metric.MetricRuntime;
import com.alvilin.data.metric.MetricItemTypeConfiguration;
import com.alvilin.server.tracking.EuidUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Factory class for creating tracking definitions for BPDs being deployed
 *
 */
public class BPDTrackingFactory
{
   /**
    * @return new instance of a BPDTrackingFactory
    */
   public static BPDTrackingFactory newInstance()
   {
      return new BPDTrackingFactory();
   }

   private static final Logger logger = Logger.getLogger(BPDTrackingFactory.class);

   /**
    * the suffix to the group EUID for the STEP tracked field
    */
   public static final String STEP_EUID_SUFFIX = ":STEP";

   /**
    * the suffix to the group EUID for the NODE_ID tracked field
    */
   public static final String NODE_ID_EUID_SUFFIX = ":NODE_ID";

   /**
    * The maximum length for the point name.  A point's name is always based on a 
    * BPD activity's or flow's name, which is truncated to this length.
    */
   public static final int MAX_POINT_NAME_LENGTH = 640 - 60;

   /**
    * The maximum length of the BPD name used in timing interval names.
    */
   public static final int MAX_BPD_NAME_LENGTH = 200;

   private Map<Pair<VersioningContext, String>, Group> trackingGroupsByEuid;
   private Map<Triple<VersioningContext, String, String>, Field> trackedFieldsByEuid;
   private Map<Triple<VersioningContext, String, String>, Point> trackingPointsByEuid;
   private Map<Triple<VersioningContext, String, String>, Field> trackedFieldsByName;
   private Map<Pair<VersioningContext, String>, Interval> timingIntervalsByEuid;

   private BPDTrackingFactory()
   {
   }

   /** 
    * Adds tracking definitions to the SystemDef object that represents tracking 
    * definitions on the BAM server for this Hiway server.
    * 
    * @param systemDefinition XML object representing all tracking definitions on 
    * the BAM server for this Hiway server
    * @param rootVersioningContext the version to use to find the BPDs
    * 
    * @throws AlraNoException
    */
   public void addBPDBasedDefinitions(SystemDef systemDefinition, VersioningContext rootVersioningContext)
      throws AlraNoException
   {
      try
      {
         Group processFlows = null;
         for (Group g: systemDefinition.getGroup())
         {
            // Identifies the shared group that receives flow tracking points; if no group matches,
            // processFlows stays null and processing any auto-tracked BPD will fail when its flows
            // are handled.
            if ("j191150c60501".equals(g.getEuid()))
            {
               processFlows = g;
               break;
            }
         }

         List<Reference<POType.BPD>> references = ReferenceHelper.getReferencesByType(
               rootVersioningContext, POType.BPD);

         // Sorts by external reference string so BPDs are processed in a stable order, which makes
         // the chosen group name, the order of description text and the renamed field suffixes
         // repeatable between runs.
         Collections.sort(references, new Comparator<Reference<POType.BPD>>() 
               {
            public int compare(Reference<POType.BPD> o1, Reference<POType.BPD> o2)
            {
               return Reference.toExternalString(o1).compareTo(Reference.toExternalString(o2));
            }
               } );

         // The lookup maps are rebuilt on every call, so duplicates are only detected within a
         // single call; definitions already in systemDefinition are not consulted.
         this.trackingGroupsByEuid = CollectionsFactory.newHashMapToFit(references.size());
         this.trackedFieldsByEuid = CollectionsFactory.newHashMap();
         this.trackingPointsByEuid = CollectionsFactory.newHashMap();
         this.trackedFieldsByName = CollectionsFactory.newHashMap();
         this.timingIntervalsByEuid = CollectionsFactory.newHashMap();

         List<Group> createdGroups = CollectionsFactory.newArrayList(references.size());

         for (Reference<POType.BPD> bpdRef: references)
         {
            ResolvedID<POType.BPD> resolvedId = Reference.resolve(rootVersioningContext, bpdRef);
            BPDBusinessProcessDiagramImpl bpd = BPDBusinessProcessDiagramFactory
            .getInstance().findByPrimaryKey(resolvedId.getVersioningContext(),
                  resolvedId.getId());

            // A BPD is tracked only when it has a default pool whose auto-tracking flag is exactly
            // Boolean.TRUE; a null flag counts as disabled.
            if (bpd.getDefaultPool() != null)
            {
               if (Boolean.TRUE.equals(bpd.getDefaultPool().getAutoTrackingEnabled()))
               {
                  Group group = createAndAddTrackingGroup(bpd, processFlows, systemDefinition,
                        resolvedId.getVersioningContext());

                  if (group != null)
                  {
                     createdGroups.add(group);
                  }

                  addTimingIntervals(bpd, systemDefinition, resolvedId.getVersioningContext());
               }
            }
         }

         //if variables were added to a tracking group after one of the tracking
         //points for the activity was created, then make sure to add a field
         //ref for each of the new fields to each tracking point
         for (Group group: createdGroups)
         {
            // Runs after all BPDs are processed because later BPDs sharing a group can add fields
            // after its points were created; every point in a newly created group gets a ref to
            // every field in that group. Groups that were only reused are not in createdGroups.
            for (Point point: group.getPoint())
            {
               for (Field field: group.getField())
               {
                  FieldRef fieldRef = new FieldRef();
                  fieldRef.setEuid(field.getEuid());
                  fieldRef.setSnapshotId(point.getSnapshotId());
                  point.addFieldRef(fieldRef);
               }
            }
         }
      }
      catch (Exception e)
      {
         // Any failure, checked or runtime, is rethrown as a AlraNoException, so callers see
         // one exception type.
         logger.debug("Exception in addBPDBasedDefinitions", e);
         throw AlraNoException.asAlraNoException(e);
      }
   }

   private Group createAndAddTrackingGroup(BPDBusinessProcessDiagramImpl bpd,
         Group processFlows, SystemDef system, VersioningContext versioningContext)
      throws AlraNoException
   {
      //get the pool's restricted name
      String autoTrackingName = bpd.getDefaultPool().getRestrictedName();

      if (logger.isDebugEnabled())
      {
         logger.debug("Creating tracking group for diagram '" + bpd.getName()
               + "' with restricted name '" + autoTrackingName + "'.");
      }

      // The group EUID is the BPD guid, so BPDs with the same guid in the same versioning context
      // share one group.
      String tgEuid = bpd.getGuid();

      Pair<VersioningContext, String> key = Pair.create(versioningContext, tgEuid);
      
      boolean isNewGroup = false;
      Group group = this.trackingGroupsByEuid.get(key);

      if (group == null)
      {
         isNewGroup = true;
         group = new Group();
         group.setSnapshotId(toSnapshotId(versioningContext));
         group.setDescription(bpd.getName());
         group.setEuid(tgEuid);
         group.setName(autoTrackingName);

         system.addGroup(group);
         this.trackingGroupsByEuid.put(key, group);

         // STEP and NODE_ID are added only when the group is first created; reused groups already
         // hold them.
         createStepTrackedField(group, versioningContext);
         createNodeIdTrackedField(group, versioningContext);
      }
      else
      {
         //We chose the name of the group with the smallest (using string
         //comparison) auto tracking name.
         if (autoTrackingName.compareTo(group.getName()) < 0)
         {
            group.setName(autoTrackingName);
         }

         //append a tracking info description to the current group's desription
         //that includes the current BPD's name
         group.setDescription(group.getDescription() + ", " + bpd.getName());
      }

      processVariables(bpd, group, versioningContext);
      processMetrics(bpd, group, versioningContext);
      processFlowObjects(bpd, group, versioningContext);
      processFlows(bpd, processFlows, versioningContext);

      // Returns null for a reused group so the caller only collects each group once for the
      // field-ref pass.
      return isNewGroup ? group : null;
   }

   /**
    * Creates the tracking field for the STEP variable and adds it to the given
    * group.
    * 
    * @param group the tracking group to add the tracking field to
    */
   private void createStepTrackedField(Group group, VersioningContext versioningContext)
   {
      //add a tracked tracking field for the step variable
      Field saveSequenceField = new Field();
      saveSequenceField.setSnapshotId(group.getSnapshotId());
      saveSequenceField.setEuid(group.getEuid() + STEP_EUID_SUFFIX);
      saveSequenceField.setName("STEP");
      saveSequenceField.setType("number");
      this.addFieldIfNotPresent(group, saveSequenceField, versioningContext);
   }

   /**
    * Creates the tracking field for the NODE_ID variable and adds it to the given
    * group.
    * 
    * @param group the tracking group to add the tracking field to
    */
   private void createNodeIdTrackedField(Group group, VersioningContext versioningContext)
   {
      //add a tracked tracking field for the node id variable
      Field field = new Field();
      field.setSnapshotId(group.getSnapshotId());
      field.setEuid(group.getEuid() + NODE_ID_EUID_SUFFIX);
      field.setName("NODE_ID");
      field.setType("number");
      this.addFieldIfNotPresent(group, field, versioningContext);
   }

   /**
    * Fields are deduplicated by EUID per group and context; a second add with the same EUID
    * returns the first field and leaves the new one unused. Returns null when the field is dropped
    * because no unique name could be found.
    */
   private Field addFieldIfNotPresent(Group group, Field fieldToAdd, VersioningContext versioningContext)
   {
      Triple<VersioningContext, String, String> key = Triple.create(versioningContext, group.getEuid(), fieldToAdd.getEuid());
      Field field = this.trackedFieldsByEuid.get(key);
      if (field == null)
      {
         // The field is attached to the group and recorded by EUID before the name check, so a
         // field that is later dropped stays in the group and in the EUID map.
         group.addField(fieldToAdd);
         this.trackedFieldsByEuid.put(key, fieldToAdd);

         //if a field with the given name has already been added for this group,
         //then rename this field and use its new name.  We calculate the new name
         //by appending an integer suffix to the current field name.  We continue
         //to append an integer suffix until a field with a unique name is found
         //up to a maximum of a 100 integer suffixes.
         String rawFieldName = fieldToAdd.getName();
         Triple<VersioningContext, String, String> nameKey = Triple.create(versioningContext, group.getEuid(), rawFieldName);
         if (this.trackedFieldsByName.containsKey(nameKey))
         {
            int suffix = 1;
            String newName;

            // Tries suffixes _1 through _100; after _100 is taken, the loop stops with nameKey
            // still pointing at a used name and the check below drops the field.
            do
            {
               newName = getNewName(rawFieldName, suffix);
               nameKey = Triple.create(versioningContext, group.getEuid(), newName);
               suffix++;
            }
            while (this.trackedFieldsByName.containsKey(nameKey) && suffix <= 100);

            if (this.trackedFieldsByName.containsKey(nameKey))
            {
               logger.warn("Dropping tracked field " + rawFieldName + " from group "
                     + group.getName() + ": couldn't generate a new tracked name");
               return null;
            }

            // Only the renamed field changes; the field that first took the raw name keeps it.
            fieldToAdd.setName(newName);
         }

         this.trackedFieldsByName.put(nameKey, fieldToAdd);
         return fieldToAdd;
      }

      return field;
   }

   private String getNewName(String rawName, int suffixNumber)
   {
      String suffix = "_" + suffixNumber;
      // Limits the result to 64 characters including the suffix. For example, a 70-character name
      // with suffix "_12" keeps its first 61 characters and becomes 64 characters in total.
      if (rawName.length() > 64 - suffix.length())
      {
         rawName = rawName.substring(0, 64 - suffix.length());
      }

      return rawName + suffix;
   }

   private void processVariables(BPDBusinessProcessDiagram bpd, Group group, VersioningContext versioningContext)
      throws AlraNoException
   {
      for (BPDTrackedField trackedField: (List<BPDTrackedField>) bpd.getDefaultPool().getTrackedFields())
      {
         this.addFieldIfNotPresent(group, createTrackedField(trackedField, bpd, group), versioningContext);
      }
   }

   private void processMetrics(BPDBusinessProcessDiagram bpd, Group group, VersioningContext versioningContext)
      throws AlraNoException
   {
      // Metrics are looked up in the BPD's own versioning context, which can differ from the
      // context used for the deduplication keys.
      for (Metric metric: getAssignableProcessTrackingMetrics(bpd.getVersioningContext()))
      {
         this.addFieldIfNotPresent(group, createTrackedField(metric, bpd, group), versioningContext);
      }
   }

   /**
    * @param context
    * @return all metrics that have an item type configuration for item type 4 or 2
    * @throws AlraNoException
    */
   public static Collection<Metric> getAssignableProcessTrackingMetrics(VersioningContext context) throws AlraNoException
   {
      Collection<Metric> rc = CollectionsFactory.newArrayList();
      Collection<Reference<POType.Metric>> metricRefs = ReferenceHelper.getReferencesByType(context, POType.Metric);
      for (Reference<POType.Metric> ref : metricRefs )
      {
         Metric metric = MetricFactory.getInstance().findByPrimaryKey(context, ref);
         // A metric qualifies if it has a configuration for either item type, and null lookups are
         // skipped.
         if (metric != null && (trackFor(metric, 4) || trackFor(metric, 2)))
          {
             rc.add(metric);
          }
      }      
      return rc;
   }
   
   private static boolean trackFor(Metric metric, int itemType)
   {
      MetricItemTypeConfiguration itemTypeConfig = metric.getItemTypeConfiguration(itemType);
      if (itemTypeConfig != null)
         return true;
      else
         return false;
   }   

   private Field createTrackedField(BPDTrackedField trackedField,
         BPDBusinessProcessDiagram bpd, Group group) throws AlraNoException
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("Creating tracked field for diagram '" + bpd.getName()
               + "' with restricted name '" + bpd.getDefaultPool().getRestrictedName()
               + "' with field name '" + trackedField.getName() + "'.");
      }

      Field field = new Field();
      field.setSnapshotId(group.getSnapshotId());
      field.setEuid(trackedField.getBpmnId().getObjectId());
      field.setName(trackedField.getName());

      // Only string, datetime and number variables can be tracked; any other type aborts the whole
      // addBPDBasedDefinitions call.
      if (trackedField.getType().equals(BPDTrackedField.STRING_TYPE))
      {
         field.setType("string");
      }
      else if (trackedField.getType().equals(BPDTrackedField.DATETIME_TYPE))
      {
         field.setType("datetime");
      }
      else if (trackedField.getType().equals(BPDTrackedField.NUMBER_TYPE))
      {
         field.setType("number");
      }
      else
         throw new AlraNoException("Unknown simple type for variable '" 
               + trackedField.getName() + "' on "
               + "diagram '" + bpd.getName() + "'.  Its type is '"
               + trackedField.getType() + "'."); 

      return field;
   }

   private Field createTrackedField(Metric metric, BPDBusinessProcessDiagram bpd,
         Group group) throws AlraNoException
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("Creating tracked metric field for diagram '" + bpd.getName()
               + "' with restricted name '" + bpd.getDefaultPool().getRestrictedName()
               + "' with field name '" + metric.getName() + "'.");
      }

      Field field = new Field();
      field.setSnapshotId(group.getSnapshotId());
      field.setEuid(metric.getGuid());
      field.setName(MetricRuntime.getTrackingName(metric));
      // Metric fields always get type "kpinum", whatever the metric's own type.
      field.setType("kpinum");

      return field;
   }

   private void processFlowObjects(BPDBusinessProcessDiagram bpd, Group group, 
         VersioningContext versioningContext)
   {
      for (BPDFlowObject flowObject: (List<BPDFlowObject>) bpd.getAllFlowObjects())
      {
         // Every flow object gets a pre point and a post point, each created only once per group
         // and context, even when several BPDs share the group.
         String euid = generateActivityPrePostEuid(flowObject, false);
         Triple<VersioningContext, String, String> key = Triple.create(versioningContext, group.getEuid(), euid);
         if (!this.trackingPointsByEuid.containsKey(key))
         {
            Point point = createTrackingPoint(bpd, flowObject, group,
                  euid, false);
            group.addPoint(point);
            this.trackingPointsByEuid.put(key, point);
         }

         euid = generateActivityPrePostEuid(flowObject, true);
         key = Triple.create(versioningContext, group.getEuid(), euid);
         if (!this.trackingPointsByEuid.containsKey(key))
         {
            Point point = createTrackingPoint(bpd, flowObject, group,
                  euid, true);
            group.addPoint(point);
            this.trackingPointsByEuid.put(key, point);
         }

         // then create a post tracking point for each attached event
         for (BPDFlowObject attachedEvent: (List<BPDFlowObject>) flowObject.getAttachedEvents())
         {
            euid = generateActivityPrePostEuid(attachedEvent, true);
            key = Triple.create(versioningContext, group.getEuid(), euid);
            if (!this.trackingPointsByEuid.containsKey(key))
            {
               Point point = createTrackingPoint(bpd, attachedEvent, group,
                     euid, true);
               group.addPoint(point);
               this.trackingPointsByEuid.put(key, point);
            }
         }
      }
   }

   private Point createTrackingPoint(BPDBusinessProcessDiagram bpd,
         BPDFlowObject flowObject, Group group, String pointEuid, boolean post)
   {
      Point point = new Point();
      point.setSnapshotId(group.getSnapshotId());
      point.setDescription(flowObject.getDocumentation());
      point.setEuid(pointEuid);       
      point.setType("auto." + (post ? "post" : "pre"));
      point.setLocalProcessGuid(((BPDBusinessProcessDiagramImpl) bpd).getGuid());
      point.setProcessItemId(flowObject.getBpmnId().getObjectId());
      String truncatedName = flowObject.getName();
      // Truncation happens before the " (PRE)"/" (POST)" suffix is appended, so the stored name
      // can be up to 580 + 7 characters long.
      if (truncatedName.length() > MAX_POINT_NAME_LENGTH)
      {
         truncatedName = truncatedName.substring(0, MAX_POINT_NAME_LENGTH);
      }
      
      point.setName(truncatedName + (post ? " (POST)" : " (PRE)"));

      return point;
   }

   private void processFlows(BPDBusinessProcessDiagramImpl bpd, Group processFlowsGroup, 
         VersioningContext versioningContext)
   {
      for (BPDFlow flow: (List<BPDFlow>) bpd.getFlows())
      {
         String euid = flow.getTrackingId();
         // Flow points share the same point map as activity points, keyed by the process flows
         // group EUID, so a flow tracking id already used there is skipped.
         Triple<VersioningContext, String, String> key = Triple.create(versioningContext, processFlowsGroup.getEuid(), euid);
         if (!this.trackingPointsByEuid.containsKey(key))
         {
            Point point = createFlowTrackingPoint(bpd, flow, processFlowsGroup);
            processFlowsGroup.addPoint(point);
            this.trackingPointsByEuid.put(key, point);
         }
      }
   }

   private Point createFlowTrackingPoint(BPDBusinessProcessDiagramImpl bpd,
         BPDFlow flow, Group group)
   {
      Point point = new Point();
      point.setSnapshotId(group.getSnapshotId());
      point.setDescription(flow.getDocumentation());
      point.setEuid(flow.getTrackingId());       
      point.setType("flow");
      point.setLocalProcessGuid(bpd.getGuid());
      String name = flow.getName();
      if (name.length() > MAX_POINT_NAME_LENGTH)
      {
         name = name.substring(0, MAX_POINT_NAME_LENGTH);
      }

      point.setName(name);

      return point;
   }

   /**
    * Generate EUID of tracking point for activity
    * 
    * @param flowObject the flow object the tracking point will be associated with
    * @param post whether the tracking point is a post point
    * 
    * @return EUID of tracking point for activity
    */
   public static String generateActivityPrePostEuid(BPDFlowObject flowObject, boolean post)
   {
      String bpdId = ((BPDBusinessProcessDiagramImpl) flowObject.getDiagram()).getGuid();
      String flowObjectId = flowObject.getBpmnId().getObjectId();
      return EuidUtils.generateActivityPrePostEuid(bpdId, flowObjectId, post);
   }

   private void addTimingIntervals(BPDBusinessProcessDiagram bpd, SystemDef systemDefinition,
         VersioningContext versioningContext)
   {
      String bpdSnapshotId = toSnapshotId(versioningContext);

      for (BPDFlowObject flowObject: (List<BPDFlowObject>) bpd.getAllFlowObjects())
      {
         String euid = flowObject.getTrackingId();
         Pair<VersioningContext, String> key = Pair.create(versioningContext, euid);
         // Intervals are keyed only by context and tracking id, not by group, so the same flow
         // object seen again in another BPD in that context reuses the first interval.
         if (!timingIntervalsByEuid.containsKey(key))
         {
            Interval interval = createTimingInterval(flowObject, bpd, bpdSnapshotId);
            systemDefinition.addInterval(interval);
            this.timingIntervalsByEuid.put(key, interval);
         }
      }
   }

   private Interval createTimingInterval(BPDFlowObject flowObject,
         BPDBusinessProcessDiagram bpd, String bpdSnapshotId)
   {
      Interval interval = new Interval();
      interval.setSnapshotId(bpdSnapshotId);
      interval.setDescription(flowObject.getDocumentation());
      interval.setEuid(flowObject.getTrackingId());
      interval.setIsAuto(true);
      String truncatedFlowObjectName = flowObject.getName();
      if (truncatedFlowObjectName.length() > MAX_POINT_NAME_LENGTH)
      {
         truncatedFlowObjectName = truncatedFlowObjectName.substring(0, MAX_POINT_NAME_LENGTH);
      }

      String truncatedBpdName = bpd.getName();
      if (truncatedBpdName.length() > MAX_BPD_NAME_LENGTH)
      {
         truncatedBpdName = truncatedBpdName.substring(0, MAX_BPD_NAME_LENGTH);
      }
      // At most 580 + 200 + 3 = 783 characters: the truncated activity name, " (", the truncated
      // BPD name and ")".
      interval.setName(truncatedFlowObjectName + " ("
            + truncatedBpdName + ")");

      PointRef startPointRef[] = new PointRef[1];
      startPointRef[0] = new PointRef();
      // The interval starts at the activity's pre point; with "earliest" the first matching
      // occurrence counts.
      startPointRef[0].setEuid(generateActivityPrePostEuid(flowObject, false));
      startPointRef[0].setSnapshotId(bpdSnapshotId);
      Start start = new Start();
      start.setChoose("earliest".trim());
      start.setPointRef(startPointRef);

      List<BPDFlowObject> attachedEvents = flowObject.getAttachedEvents();
      // Sized for the activity's own post point plus every attached event; only events that close
      // the task are filled in, so the array is cut to j afterwards to avoid null entries.
      PointRef endPointRef[] = new PointRef[1 + attachedEvents.size()];
      endPointRef[0] = new PointRef();
      endPointRef[0].setEuid(generateActivityPrePostEuid(flowObject, true));
      endPointRef[0].setSnapshotId(bpdSnapshotId);
      int j=1; //current possition in the endPointRef array
      for (BPDFlowObject attachedEvent: attachedEvents)
      {
         //only watch attached events that close the task
         if (!"Event".equals(attachedEvent.getComponent().getComponentType()) ||
               !Boolean.TRUE.equals(((BPDEvent)attachedEvent.getComponent()).getDoCloseTask()))
         {
            continue;
         }
         
         endPointRef[j] = new PointRef();
         endPointRef[j].setEuid(generateActivityPrePostEuid(attachedEvent, true));
         endPointRef[j].setSnapshotId(bpdSnapshotId);
         j++;
      }

      //trim the array to the number of point refs actually filled in
      PointRef newEndPointRef[] = new PointRef[j];
      System.arraycopy(endPointRef, 0, newEndPointRef, 0, j);
      End end = new End();
      end.setChoose("latest  ".trim());
      end.setPointRef(newEndPointRef);

      interval.setStart(start);
      interval.setEnd(end);

      return interval;
   }

   private String toSnapshotId(VersioningContext versioningContext)
   {
      // All definitions created for a BPD use this snapshot id, derived from the BPD's resolved
      // versioning context.
      return ID.toExternalString(VersioningContext.toSnapshot(versioningContext).getSnapshotId());
   }
}
