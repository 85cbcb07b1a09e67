/*
 * Builds a TrackingDefinition for a root versioning context and sends it to a remote service for
 * loading. createDefinition stamps the root snapshot id and fills one SystemDef with tracking
 * groups, each with its fields and the points that depend on it, then timing intervals, then
 * BPD-based definitions. It finally adds a SnapshotDef for each distinct snapshot id that appears
 * in that tree. Every element gets the external string of the snapshot of the versioning context
 * it was resolved in, through toSnapshotId. transferDefinition is a separate step: it attaches a
 * synchronization id to a built definition and turns connection failures into a
 * COMMUNICATION_ERROR result that carries the configured provider URL.
 */
package com.alvilin.server.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.api.tracking.LoadResult;
import com.alvilin.api.tracking.definition.End;
import com.alvilin.api.tracking.definition.Field;
import com.alvilin.api.tracking.definition.FieldRef;
import com.alvilin.api.tracking.definition.Group;
import com.alvilin.api.tracking.definition.Interval;
import com.alvilin.api.tracking.definition.Point;
import com.alvilin.api.tracking.definition.PointRef;
import com.alvilin.api.tracking.definition.SnapshotDef;
import com.alvilin.api.tracking.definition.Start;
import com.alvilin.api.tracking.definition.SystemDef;
import com.alvilin.api.tracking.definition.TrackingDefinition;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTrackingEventActionImpl;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.BPDTrackingFactory;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.client.delegate.APIServicesDelegateFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TimingInterval;
import com.alvilin.client.persistence.TimingIntervalBound;
import com.alvilin.client.persistence.TimingIntervalFactory;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.common.DependencyHelper;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.trackingpoint.persistence.TrackedVariableIdRef;
import com.alvilin.component.trackingpoint.persistence.TrackedVariableUse;
import com.alvilin.component.trackingpoint.persistence.TrackingPoint;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.ProcessServerIdConfig;
import com.alvilin.core.config.server.PerformanceServerCommunicationConfig;

import java.net.ConnectException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The three configuration values are read once in the constructor and never reassigned, so all
 * other state lives in locals of each call.
 */
public class TrackingDefinitionTransfer
{
   private static final Logger log = Logger.getLogger(TrackingDefinitionTransfer.class);

   private String systemName;
   private String systemDescription;
   /**
    * Used twice: as the single argument of every COMMUNICATION_ERROR result, and as the text that
    * decides whether a NameNotFoundException is rethrown.
    */
   private String providerUrl;

   public TrackingDefinitionTransfer()
   {
      // Reads the global TWConfiguration singleton, so configuration must already be loaded when
      // an instance is created.
      ProcessServerIdConfig idConfig =
         TWConfiguration.getInstance().getCommon().getProcessServerId();
      systemName = idConfig.getName();
      systemDescription = idConfig.getDescription();

      PerformanceServerCommunicationConfig communicationConfig = 
         TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication();
      providerUrl = communicationConfig.getProviderUrl();
   }

   /**
    * Order matters: addSnapshots only gathers snapshot ids already present in the tree, so it must
    * run after addSystemDefinition has added every group, point and interval.
    */
   public TrackingDefinition createDefinition(VersioningContext rootVersioningContext)
      throws AlraNoException, TWComponentException
   {
      TrackingDefinition trackingDefinition = new TrackingDefinition();
      trackingDefinition.setSnapshotId(toSnapshotId(rootVersioningContext));
      addSystemDefinition(trackingDefinition, rootVersioningContext);
      addSnapshots(trackingDefinition);
      return trackingDefinition;
   }

   public LoadResult transferDefinition(TrackingDefinition trackingDefinition, String synchronizationId)
      throws AlraNoException
   {
      // The id is set on the caller's object before the call, so it stays set even when loading
      // fails.
      trackingDefinition.setSynchronizationId(synchronizationId);

      try
      {
         return APIServicesDelegateFactory.getInstance().newInstance().loadTrackingDefinition(trackingDefinition);
      }
      catch (AlraNoException e)
      {
         // The test uses the throwable returned by ExceptionHandler.findLowestThrowable rather
         // than e, so a connection failure nested inside e is still recognized.
         Throwable nested = ExceptionHandler.findLowestThrowable(e);

         // Connection and naming-communication failures become a result rather than an exception,
         // so the caller gets a COMMUNICATION_ERROR that names the provider URL.
         if (nested instanceof ConnectException || nested instanceof CommunicationException)
            return new LoadResult("COMMUNICATION_ERROR", new String[] { providerUrl });

         // A NameNotFoundException whose message is blank, or does not contain the provider URL,
         // is reported as a communication error. One whose message contains the provider URL
         // rethrows the original e.
         if (nested instanceof NameNotFoundException)
         {
            String msg = nested.getMessage();
            if (StringUtils.isBlank(msg))
               return new LoadResult("COMMUNICATION_ERROR", new String[] { providerUrl });

            if (msg.contains(providerUrl))
               throw e;

            return new LoadResult("COMMUNICATION_ERROR", new String[] { providerUrl });

         }

         // Any other failure propagates unchanged.
         throw e;
      }
   }

   /**
    * A definition gets exactly one SystemDef, named from this server's configuration. Groups are
    * added first, then intervals, and BPDTrackingFactory appends its own BPD-based definitions to
    * the same SystemDef.
    */
   private void addSystemDefinition(TrackingDefinition trackingDefinition, VersioningContext rootVersioningContext)
      throws AlraNoException
   {
      SystemDef systemDefinition = new SystemDef();
      systemDefinition.setName(systemName);
      systemDefinition.setDescription(systemDescription);

      addGroups(systemDefinition, rootVersioningContext);
      addIntervals(systemDefinition, rootVersioningContext);
      BPDTrackingFactory.newInstance().addBPDBasedDefinitions(systemDefinition, rootVersioningContext);

      trackingDefinition.addSystemDef(systemDefinition);
   }

   /**
    * Each group reference is resolved from the root context. The pair keeps the context it
    * resolved in, which becomes the snapshot id of the group and of its fields.
    */
   private void addGroups(SystemDef systemDefinition, VersioningContext rootVersioningContext)
      throws AlraNoException
   {
      List<Pair<VersioningContext, TrackingGroup>> allGroups = new ArrayList<Pair<VersioningContext, TrackingGroup>>();

      Collection<Reference<POType.TrackingGroup>> groupRefs = ReferenceHelper.getReferencesByType(rootVersioningContext, POType.TrackingGroup);
      for (Reference<POType.TrackingGroup> reference : groupRefs)
      {
         ResolvedID<POType.TrackingGroup> resolvedId = Reference.resolve(rootVersioningContext, reference);
         // All groups are loaded before any is converted, so the debug count shows the full number
         // before the slower per-group work starts.
         allGroups.add(Pair.create(resolvedId.getVersioningContext(), TrackingGroupFactory.getInstance().findByPrimaryKey(resolvedId)));
      }

      if (log.isDebugEnabled())
         log.debug("!!! There are " + allGroups.size() + " tracking groups.");

      for (Pair<VersioningContext, TrackingGroup> entry : allGroups)
      {
         // Timing is only reported when debug logging is on, shown as seconds with milliseconds as
         // fractions.
         long start = System.currentTimeMillis();
         Group group = createGroup(entry.getSecond(), entry.getFirst(), rootVersioningContext);
         long end = System.currentTimeMillis();

         if (log.isDebugEnabled())
            log.debug("!!! Processing group " + entry.getSecond().getName() + " took " + (end - start)/1000.0 +
               " seconds.");

         systemDefinition.addGroup(group);
      }
   }

   /**
    * Fields use the group's own context, but points are searched from the root context. That is
    * because addPoints walks every context reachable from the root to find items that depend on
    * this group.
    */
   private Group createGroup(TrackingGroup trackingGroup, VersioningContext versioningContext,
                             VersioningContext rootVersioningContext)
      throws AlraNoException
   {
      Group group = new Group();
      group.setSnapshotId(toSnapshotId(versioningContext));
      group.setEuid(trackingGroup.getExternalUniqueId());
      group.setName(trackingGroup.getName());
      group.setDescription(trackingGroup.getDescription());

      addFields(trackingGroup, group, versioningContext);
      addPoints(trackingGroup, group, rootVersioningContext);

      return group;
   }

   private void addFields(TrackingGroup trackingGroup, Group group, VersioningContext versioningContext)
   {
      for (TrackedVariable trackedVariable : trackingGroup.getTrackedVariables())
      {
         Field field = createField(trackedVariable, versioningContext);
         group.addField(field);
      }
   }

   /**
    * Maps the stored variable type onto the definition's type names. The stored values are
    * compared in their space-padded fixed-width form.
    */
   private Field createField(TrackedVariable trackedVariable, VersioningContext versioningContext)
   {
      Field variable = new Field();
      variable.setSnapshotId(toSnapshotId(versioningContext));
      variable.setName(trackedVariable.getName());
      variable.setDescription(trackedVariable.getDescription());
      variable.setEuid(trackedVariable.getExternalUniqueId());
      // Only the exact padded values "string  " and "number  " match. Any other value, including
      // an unpadded "string", becomes "datetime".
      if (trackedVariable.getType().equals("string  "))
         variable.setType("string");
      else if (trackedVariable.getType().equals("number  ") )
         variable.setType("number");
      else
         variable.setType("datetime");

      return variable;
   }

   /**
    * Visits every versioning context breadth-first from the root. In each one it finds the
    * dependencies on this group and builds a Point for each dependent process item, or for each
    * tracking event action on a dependent BPD flow object. Points are collected in a map before
    * being added to the group.
    */
   private void addPoints(final TrackingGroup trackingGroup, Group group, final VersioningContext rootVersioningContext)
      throws AlraNoException
   {
      long start = System.currentTimeMillis();
      // Key is (context, euid). The value holds the point and the last-modified time of its
      // source, so at most one point per euid per context survives.
      final Map<Pair<VersioningContext, String>, Pair<Point, Timestamp>> trackingPointMap = CollectionsFactory.newHashMap();
      ReferenceHelper.breadthFirstVisit(rootVersioningContext, new ReferenceHelper.ContextPredicate()
      {
         public boolean visit(DependencyPath path, VersioningContext versioningContext)
         {
            try
            {
               // Only dependencies on this group's id inside the visited context are considered.
               // Source types other than TWProcess and BPD are ignored.
               Collection<PODependency> dependencies = DependencyHelper.getAllDependencies(versioningContext, trackingGroup.getTrackingGroupId());
               for (PODependency dependency : dependencies)
               {
                  if (dependency.getSourceType().equals(POType.TWProcess))
                  {
                     TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey(versioningContext, POType.TWProcess.cast(dependency.getSourceId()));
                     List<PODependency.POLocation> data = dependency.getLocationData();
                     // Only the first location entry is examined. An empty location list gives
                     // null and falls into the exception branch below.
                     PODependency.POLocation poLocation = data.size() > 0 ? data.get(0) : null;
                     // A process dependency must point at a process item. Otherwise the exception
                     // aborts the whole walk through the wrapper in the catch below.
                     if (poLocation != null && "processItem".equals(poLocation.name))
                     {
                        ID<POType.ProcessItem> processItemId = POType.ProcessItem.cast(ID.fromExternalString(poLocation.id));

                        if (log.isDebugEnabled())
                           log.debug("addPoints() processing process " + process + " with items " + process.getProcessItems());

                        TWProcessItem twProcessItem = process.getItemById(processItemId);
                        // A dependency that names an item the process does not contain is treated
                        // as an internal error, not skipped.
                        if (twProcessItem == null)
                        {
                           throw new AlraNoException("INTERNAL ERROR: Can not find process item. Process is "
                              + process.getName() + " id " + process.getId()
                              + " Item id is " + processItemId + " dependency " + dependency);
                        }
                        // The cast assumes that the component of a dependent process item is a
                        // TrackingPoint.
                        TrackingPoint trackingPoint = (TrackingPoint)twProcessItem.getTWComponentPO();
                        String euid = trackingPoint.getExternalUniqueId();
                        Pair<VersioningContext, String> key = Pair.create(versioningContext, euid);
                        Pair<Point, Timestamp> value = trackingPointMap.get(key);

                        // An older duplicate is skipped. Example: euid E stored with time 10, then
                        // another item with E at time 5 gives 5 < 10, so it is skipped. At time 10
                        // or 12 it is not less, so it replaces the stored point.
                        if (value != null && twProcessItem.getLastModified().compareTo(value.getSecond()) < 0)
                           continue;

                        Point point = createPoint(twProcessItem, versioningContext);

                        Pair<Point, Timestamp> oldValue;
                        // put returns the replaced entry, so a warning is logged only when an
                        // earlier point for the same key is overwritten.
                        if ((oldValue = trackingPointMap.put(key, Pair.create(point, twProcessItem.getLastModified()))) != null)
                           log.warn("Found duplicate tracking point for euid " + euid + ". Using newer value.");
                     }
                     else
                     {
                        throw new AlraNoException("PODependency linked to Service, but not linked to process item " +
                           data);
                     }
                  }
                  else if (dependency.getSourceType().equals(POType.BPD))
                  {
                     // For BPD sources, the location named "flowObject" gives the BPMN id of the
                     // event that carries the tracking action.
                     BPDBusinessProcessDiagramImpl bpd = BPDBusinessProcessDiagramFactory.getInstance()
                        .findByPrimaryKey(versioningContext, POType.BPD.cast(dependency.getSourceId()));

                     BpmnObjectId objectId = null;
                     // The first "flowObject" location wins, and any later ones are ignored.
                     for (PODependency.POLocation location : dependency.getLocationData())
                     {
                        if ("flowObject".equals(location.name))
                        {
                           objectId = new BPDObjectIdImpl(location.id);
                           break;
                        }
                     }

                     // Without a flow object id this dependency yields no point. continue moves on
                     // to the next dependency instead of failing.
                     if (objectId == null)
                     {
                        log.warn("Couldn't find the flow object associated with the tracking event: " + dependency);
                        continue;
                     }

                     // Every flow object is scanned and compared by BPMN id. A matching event can
                     // hold several actions, and each tracking action yields its own point.
                     for (Iterator it = bpd.getAllFlowObjects().iterator(); it.hasNext(); )
                     {
                        BPDFlowObject flowObject = (BPDFlowObject)it.next();
                        if (flowObject.getBpmnId().equals(objectId))
                        {
                           if (flowObject.getComponent() instanceof BPDEvent)
                           {
                              BPDEvent event = (BPDEvent)flowObject.getComponent();
                              List eventActions = event.getEventActions();
                              for (Iterator eventActionsIt = eventActions.iterator(); eventActionsIt.hasNext(); )
                              {
                                 BPDEventAction eventAction = (BPDEventAction)eventActionsIt.next();
                                 if (eventAction.getImplementation() instanceof BPDTrackingEventActionImpl)
                                 {
                                    BPDTrackingEventActionImpl trackingEventActionImpl = (BPDTrackingEventActionImpl)eventAction.getImplementation();
                                    String euid = trackingEventActionImpl.getExternalUniqueId();
                                    Pair<VersioningContext, String> key = Pair.create(versioningContext, euid);
                                    Pair<Point, Timestamp> value = trackingPointMap.get(key);

                                    // BPD points take the diagram's last-modified time, so all
                                    // points from one diagram share a timestamp, and a newer
                                    // diagram wins over an older one for the same euid.
                                    if (value != null && bpd.getBusinessProcessDiagramPo().getLastModified().compareTo(value.getSecond()) < 0)
                                       continue;

                                    Point point = createPoint(flowObject, trackingEventActionImpl, versioningContext);

                                    Pair<Point, Timestamp> oldValue;
                                    if ((oldValue = trackingPointMap.put(key, Pair.create(point, bpd.getBusinessProcessDiagramPo().getLastModified()))) != null)
                                       log.warn("Found duplicate tracking point for euid " + euid + ". Using newer value.");
                                 }
                              }
                           }
                           else
                              log.warn("Found a matching flow object with ID " + objectId + ", but its component is not an event: " + flowObject.getComponent());
                        }
                     }
                  }
               }
            }
            catch (AlraNoException ex)
            {
               // The visitor cannot declare checked exceptions, so a AlraNoException is wrapped
               // as a runtime exception. That aborts the whole walk.
               throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
            }
            return false;
         }
      });

      // Points are added in the map's iteration order, which does not follow the visit order.
      for (Pair<Point, Timestamp> entry : trackingPointMap.values())
      {
         group.addPoint(entry.getFirst());
      }

      long end = System.currentTimeMillis();
      if (log.isDebugEnabled())
         log.debug("!!! Creating points for group " + trackingGroup.getName() + " took " + (end - start)/1000.0 +
            " seconds.");
   }

   /**
    * The name and documentation come from the process item, and the euid from its TrackingPoint. A
    * field reference is added only for used variables that still exist in the point's tracking
    * group. Unknown variable ids are skipped silently.
    */
   private Point createPoint(TWProcessItem twProcessItem, VersioningContext versioningContext)
      throws AlraNoException
   {
      TrackingPoint trackingPoint = (TrackingPoint)twProcessItem.getTWComponentPO();
      Point point = new Point();
      point.setSnapshotId(toSnapshotId(versioningContext));
      point.setName(twProcessItem.getName());
      point.setDescription(twProcessItem.getDocumentation());
      point.setEuid(trackingPoint.getExternalUniqueId());

      // Variables are looked up through the group reference as resolved in the point's own
      // context, so they match the group version that this context sees.
      Map<ID<POType.TrackedVariable>, TrackedVariable> trackedVariablesById =
         getVariablesById(versioningContext, trackingPoint.getTrackingGroupRef());

      for (TrackedVariableUse tvu : trackingPoint.getTrackedVariableUses())
      {
         TrackedVariable tv = trackedVariablesById.get(tvu.getTrackedVariableId());
         if (tv != null)
         {
            FieldRef fieldRef = new FieldRef();
            // The field reference takes the snapshot of the context where the group reference
            // resolves, which can differ from the point's own snapshot when the group lives in
            // another snapshot.
            ResolvedID tgRid = Reference.resolve(versioningContext, trackingPoint.getTrackingGroupRef());
            fieldRef.setSnapshotId(toSnapshotId(tgRid.getVersioningContext()));
            fieldRef.setEuid(tv.getExternalUniqueId());
            point.addFieldRef(fieldRef);
         }
      }
      return point;
   }

   /**
    * Same scheme as the process-item version, but the name and documentation come from the flow
    * object and the euid and variable uses come from the tracking event action.
    */
   private Point createPoint(BPDFlowObject flowObject, BPDTrackingEventActionImpl eventAction,
                             VersioningContext versioningContext)
      throws AlraNoException
   {
      Point point = new Point();
      point.setSnapshotId(toSnapshotId(versioningContext));
      point.setName(flowObject.getName());
      point.setDescription(flowObject.getDocumentation());
      point.setEuid(eventAction.getExternalUniqueId());

      Map<ID<POType.TrackedVariable>, TrackedVariable> trackedVariablesById =
         getVariablesById(versioningContext, eventAction.getTrackingGroupId());

      for (TrackedVariableIdRef tvu : eventAction.getTrackedVariableUses())
      {
         TrackedVariable tv = trackedVariablesById.get(tvu.getTrackedVariableId());
         if (tv != null)
         {
            FieldRef fieldRef = new FieldRef();
            // The group reference is resolved again for each matching variable. All refs of one
            // point get the same snapshot id.
            ResolvedID tgRid = Reference.resolve(versioningContext, eventAction.getTrackingGroupId());
            fieldRef.setSnapshotId(toSnapshotId(tgRid.getVersioningContext()));
            fieldRef.setEuid(tv.getExternalUniqueId());
            point.addFieldRef(fieldRef);
         }
      }
      return point;
   }

   /**
    * Indexes the group's current variables by id. If two variables share an id, the later one in
    * the list replaces the earlier.
    */
   private Map<ID<POType.TrackedVariable>, TrackedVariable> getVariablesById(
      VersioningContext versioningContext, Reference<POType.TrackingGroup> trackingGroupRef)
      throws AlraNoException
   {
      TrackingGroup trackingGroup = TrackingGroupFactory.getInstance()
         .findByPrimaryKey(versioningContext, trackingGroupRef);
      Map<ID<POType.TrackedVariable>, TrackedVariable> trackedVariablesById = CollectionsFactory.newHashMap();
      for (TrackedVariable trackedVariable : trackingGroup.getTrackedVariables())
      {
         trackedVariablesById.put(trackedVariable.getTrackedVariableId(), trackedVariable);
      }
      return trackedVariablesById;
   }

   /**
    * Intervals are found from the root context. An interval without both a start and an end point
    * reference is dropped, because createInterval returns null for it.
    */
   private void addIntervals(SystemDef systemDefinition, VersioningContext versioningContext)
      throws AlraNoException
   {
      Collection<Reference<POType.TimingInterval>> intervalRefs =
         ReferenceHelper.getReferencesByType(versioningContext, POType.TimingInterval);
      for (Reference<POType.TimingInterval> ref : intervalRefs)
      {
         ResolvedID<POType.TimingInterval> resolvedId = Reference.resolve(versioningContext, ref);
         TimingInterval timingInterval = TimingIntervalFactory.getInstance().findByPrimaryKey(resolvedId);
         Interval interval = createInterval(timingInterval, resolvedId.getVersioningContext());
         if (interval != null)
            systemDefinition.addInterval(interval);
      }
   }

   /**
    * isAuto is always false for intervals built here. The interval is returned only if
    * addStartAndEnd reports that both ends have point references.
    */
   private Interval createInterval(TimingInterval timingInterval, VersioningContext versioningContext)
   {
      Interval interval = new Interval();
      interval.setSnapshotId(toSnapshotId(versioningContext));
      interval.setName(timingInterval.getName());
      interval.setDescription(timingInterval.getDescription());
      interval.setEuid(timingInterval.getExternalUniqueId());
      interval.setIsAuto(false);
      if (addStartAndEnd(timingInterval, interval, versioningContext))
         return interval;
      return null;
   }

   /**
    * Sorts each bound into start or end and reports whether both received at least one point
    * reference. Example: bounds [start, end] give counts 1 and 1, so true; a single start bound
    * leaves end at 0, so false.
    */
   private boolean addStartAndEnd(TimingInterval timingInterval, Interval interval,
                                  VersioningContext versioningContext)
   {
      Start start = new Start();
      // The choose values are trimmed, which removes the fixed-width padding from the stored text.
      start.setChoose(timingInterval.getIntervalStart().trim());
      End end = new End();
      end.setChoose(timingInterval.getIntervalEnd().trim());

      List bounds = timingInterval.getTimingIntervalBounds();
      for (int i = 0; i < bounds.size(); i++)
      {
         TimingIntervalBound timingIntervalBound = (TimingIntervalBound)bounds.get(i);
         PointRef pointRef = createPointRef(timingIntervalBound, versioningContext);

         // The bound is compared in its padded form "start   ". Any other value, not only an end
         // marker, is filed under end.
         if (timingIntervalBound.getBound().equals("start   "))
            start.addPointRef(pointRef);
         else
            end.addPointRef(pointRef);
      }
      interval.setStart(start);
      interval.setEnd(end);

      return start.getPointRefCount() > 0 && end.getPointRefCount() > 0;
   }

   // The bound's parent is its BPD if it has one, otherwise its process.
   private PointRef createPointRef(TimingIntervalBound timingIntervalBound, VersioningContext versioningContext)
   {
      PointRef pointRef = new PointRef();
      Reference parentRef = timingIntervalBound.getBpdRef() == null ?
            (Reference) timingIntervalBound.getProcessRef() : (Reference) timingIntervalBound.getBpdRef();
      // The point reference takes the snapshot of the context where its parent resolves, not the
      // interval's snapshot.
      ResolvedID parentRid = Reference.resolve(versioningContext, parentRef);
      pointRef.setSnapshotId(toSnapshotId(parentRid.getVersioningContext()));
      pointRef.setEuid(timingIntervalBound.getTrackingPointEuid());
      return pointRef;
   }

   /**
    * Collects the distinct snapshot ids used by the definition, its groups, fields, points, field
    * references, intervals and interval start references. It then loads those snapshots in one
    * batch and adds a SnapshotDef for each one found.
    */
   private void addSnapshots(TrackingDefinition trackingDefinition)
      throws AlraNoException
   {
      // A set removes duplicates, so each snapshot is looked up and described once, however many
      // elements share it.
      Set<String> snapshotIds = new HashSet<String>();

      snapshotIds.add(trackingDefinition.getSnapshotId());

      for (SystemDef systemDef : trackingDefinition.getSystemDef())
      {
         for (Group group : systemDef.getGroup())
         {
            snapshotIds.add(group.getSnapshotId());
            for (Field field : group.getField())
               snapshotIds.add(field.getSnapshotId());
            for (Point point : group.getPoint())
            {
               snapshotIds.add(point.getSnapshotId());
               for (FieldRef fieldRef : point.getFieldRef())
                  snapshotIds.add(fieldRef.getSnapshotId());
            }
         }
         for (Interval interval : systemDef.getInterval())
         {
            snapshotIds.add(interval.getSnapshotId());
            for (PointRef pointRef : interval.getStart().getPointRef())
               snapshotIds.add(pointRef.getSnapshotId());
            snapshotIds.add(interval.getSnapshotId());
         }
      }

      // The external strings produced by toSnapshotId are parsed back into typed snapshot ids for
      // the batch lookup.
      List<ID<POType.Snapshot>> ids = CollectionsFactory.transformCollection(snapshotIds,
         new UnaryFunction<String, ID<POType.Snapshot>, RuntimeException>()
         {
            public ID<POType.Snapshot> execute(String arg0) throws RuntimeException
            {
               return POType.Snapshot.cast(ID.fromExternalString(arg0));
            }
         });
      // SnapshotDefs are added in the order of the returned map's values.
      Map<ID<POType.Snapshot>, Snapshot> snapshots = SnapshotFactory.getInstance().findByPrimaryKeys(ids);
      for (Snapshot snapshot : snapshots.values())
      {
         SnapshotDef snapshotDef = new SnapshotDef();
         snapshotDef.setSnapshotId(ID.toExternalString(snapshot.getId()));
         snapshotDef.setName(snapshot.getName());
         snapshotDef.setDescription(snapshot.getDescription());

         // Each snapshot causes a separate project lookup to get the short name.
         snapshotDef.setShortName(
            ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId()).getShortName());

         trackingDefinition.addSnapshotDef(snapshotDef);
      }
   }

   /**
    * Used for every snapshot id in the definition, so all of them share the external string form
    * that addSnapshots later parses back.
    */
   private String toSnapshotId(VersioningContext versioningContext)
   {
      return ID.toExternalString(VersioningContext.toSnapshot(versioningContext).getSnapshotId());
   }
}
