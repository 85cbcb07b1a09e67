/*
 * Translates a list of blueprint processes, exactly one of them marked root, into business process
 * diagrams and the library objects they need: a tracking group for each context root, a timing
 * interval per real milestone and a participant per non-default lane. translate() first creates an
 * empty diagram shell for every process, then completeDiagram fills the root diagram and recurses
 * into called processes, pushing a new Context for each. An embedded subprocess shares its
 * caller's root id and tracking group, while a linked process starts its own root context. Links
 * between objects, such as lane participants and called diagrams, are queued as post-translate
 * commands and run only after every object exists. The objects are then grouped in the result by
 * root process id and unique id. Run state kept in Context's static fields is shared by all
 * instances, so runs are serialized on Context.class.
 */
package com.alvilin.server.ejb.blueprint;

import static com.gartaro.langutil.collections.CollectionsFactory.buildMap;
import static com.gartaro.langutil.collections.CollectionsFactory.newArrayList;
import static com.gartaro.langutil.collections.CollectionsFactory.newHashMap;
import static com.alvilin.data.blueprint.BlueprintConstants.METADATA_BLUEPRINT_CALLEDID;
import static com.alvilin.data.blueprint.BlueprintConstants.METADATA_BLUEPRINT_ID;
import static com.alvilin.data.blueprint.BlueprintConstants.METADATA_BLUEPRINT_ISROOT;
import static com.alvilin.data.blueprint.BlueprintConstants.METADATA_BLUEPRINT_MILESTONEID;
import static com.alvilin.data.blueprint.BlueprintConstants.METADATA_BLUEPRINT_PROCESSID;
import static com.alvilin.data.blueprint.MajorStepType.ACTIVITY_TYPE_ACTIVITY;
import static com.alvilin.data.blueprint.MajorStepType.ACTIVITY_TYPE_END_EVENT;
import static com.alvilin.data.blueprint.MajorStepType.ACTIVITY_TYPE_GATEWAY;
import static com.alvilin.data.blueprint.MajorStepType.ACTIVITY_TYPE_INTERMEDIATE_EVENT;
import static com.alvilin.data.blueprint.MajorStepType.ACTIVITY_TYPE_MILESTONE;
import static com.alvilin.data.blueprint.MajorStepType.ACTIVITY_TYPE_START_EVENT;
import static com.alvilin.data.blueprint.MinorStepType.ACTIVITY_TYPE_LINKEDROCESS;
import static com.alvilin.data.blueprint.MinorStepType.ACTIVITY_TYPE_SUBPROCESS;
import static com.alvilin.data.blueprint.MinorStepType.EVENT_TYPE_EXCEPTION;
import static com.alvilin.data.blueprint.MinorStepType.EVENT_TYPE_MESSAGE;
import static com.alvilin.data.blueprint.MinorStepType.EVENT_TYPE_TIMER;
import static com.alvilin.data.blueprint.MinorStepType.EVENT_TYPE_TRACKINGPOINT;
import static com.alvilin.data.blueprint.MinorStepType.GATEWAY_TYPE_AND;
import static com.alvilin.data.blueprint.MinorStepType.GATEWAY_TYPE_COMPLEX;
import static com.alvilin.data.blueprint.MinorStepType.GATEWAY_TYPE_OR;
import static com.alvilin.data.blueprint.MinorStepType.GATEWAY_TYPE_XOR;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTrackingEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDViewEvent;
import com.alvilin.bpd.component.flowcomponent.gateway.model.BPDViewGateway;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDLocationImpl;
import com.alvilin.bpd.model.impl.BPDMilestoneImpl;
import com.alvilin.bpd.model.impl.BPDOfficeIntegrationImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.impl.BPDSizeImpl;
import com.alvilin.bpd.model.view.BPDViewBusinessProcessDiagram;
import com.alvilin.bpd.model.view.BPDViewFlow;
import com.alvilin.bpd.model.view.BPDViewFlowObject;
import com.alvilin.bpd.model.view.BPDViewPort;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.ParticipantMember;
import com.alvilin.client.persistence.PriorityFactory;
import com.alvilin.client.persistence.TimingInterval;
import com.alvilin.client.persistence.TimingIntervalFactory;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.TrackingIdentifierHelper;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.TrackingUUID;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.office.SharepointConfig;
import com.alvilin.data.blueprint.BlueprintConstants;
import com.alvilin.data.blueprint.MajorStepType;
import com.alvilin.data.blueprint.Milestone;
import com.alvilin.data.blueprint.MinorStepType;
import com.alvilin.data.blueprint.Process;
import com.alvilin.data.blueprint.Process.Node;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.utility.collections.Mapper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Source is the list of blueprint processes; the result maps each context root process id to its
 * library objects, keyed by unique id.
 */
public class BPMNToBPDTranslator 
  implements ProcessTranslator<List<Process>, Map<String, Map<String, AbstractLibraryPO>>>
{
  private static final Logger log = Logger.getLogger(BPMNToBPDTranslator.class);
  
  /**
   * Blueprint grid units are multiplied by these factors to get diagram coordinates, so a process
   * 40 units wide and 30 high gives a 560 by 420 diagram.
   */
  private static final int X_SCALE_FACTOR = 14;
  private static final int Y_SCALE_FACTOR = 14;
  /**
   * Subtracted once for every lane above a node's lane when calculateLocation turns a
   * diagram-relative y into a lane-relative one.
   */
  private static final int BLUEPRINT_LANE_PADDING = 2;
  /**
   * Name given to the lane the blueprint flags as default, whatever name that lane carries in the
   * blueprint.
   */
  private static final String DEFAULT_LANE_NAME = "Unassigned";
  private static final String POOL_NAME = "Pool";
  /**
   * Prepended by getValidTrackingName when the sanitized name is a SQL keyword or a reserved
   * tracking word.
   */
  private static final String BLUEPRINT_PREFIX = "bp_";
  
  /**
   * Used for every name-uniqueness query against the store and for looking up the system
   * participant and the default human service.
   */
  private final VersioningContext versioningContext;
  private final Process rootProcess;
  /**
   * Copy of the input; its order decides the order in which diagram shells are created and
   * registered.
   */
  private final List<Process> processes;
  /**
   * Resolves a node's called id to the process it calls; used for both embedded and linked
   * subprocesses.
   */
  private final Map<String, Process> idToProcess;
  /**
   * Both mappers turn an activity node's color into the icon URL and the drop icon value set on
   * its flow object.
   */
  private final Mapper<String, String> iconUrlMapper;
  private final Mapper<String, Integer> dropIconUrlMapper;  
  /**
   * Pre-assigned names keyed by the pair (unique id, base name); the key only matches when both
   * parts agree, otherwise a unique name is generated.
   */
  private final Map<Pair<String, String>, String> nameLookup;

  /**
   * Both maps are keyed by the root process ID. The processed items are keyed
   * within the result by a unique ID made of the PO type ID and the blueprint ID,
   * so POs of different types that share a blueprint ID do not collide.
   */
  private final Map<String, List<ProcessedItem>> processedItems = newHashMap();
  private final Map<String, Map<String, AbstractLibraryPO>> result = newHashMap();
  /**
   * Unique id to the name a PO had before resolution, so callers can see how a name was renamed or
   * suffixed.
   */
  private final Map<String, String> originalNameLookup = newHashMap();
  /**
   * Per-instance copy of Context's static diagram map, taken at the end of a run so the getters
   * keep working after another translator resets the shared static state.
   */
  private final Map<Process, BPDBusinessProcessDiagramImpl> processToBPD = newHashMap();
  /**
   * The top of the stack is the current context; doTranslate pushes the root context and
   * completeDiagram pushes one per called process and pops it after recursing.
   */
  private Stack<Context> contextStack = new Stack<Context>();

  /**
   * Uses an empty name lookup, so every name is either kept as given or made unique by
   * generateUniqueName.
   */
  public BPMNToBPDTranslator(final VersioningContext versioningContext, List<Process> processes, Mapper<String, String> iconUrlMapper, Mapper<String, Integer> dropIconUrlMapper)
  {
    this(versioningContext, processes, iconUrlMapper, dropIconUrlMapper, CollectionsFactory.<Pair<String, String>, String>newHashMap());
  }

  public BPMNToBPDTranslator(final VersioningContext versioningContext, List<Process> processes, Mapper<String, String> iconUrlMapper, Mapper<String, Integer> dropIconUrlMapper, Map<Pair<String, String>, String> nameLookup) 
  {
    this.versioningContext = versioningContext;
    this.processes = newArrayList(processes);
    // Fails here, with IllegalStateException, when the list has no root process or more than one.
    this.rootProcess = findRootProcess(processes);
    this.idToProcess = buildIdToProcessMap(processes);
    this.iconUrlMapper = iconUrlMapper;
    this.dropIconUrlMapper = dropIconUrlMapper;
    this.nameLookup = nameLookup;
  }

  private Context getCurrentContext()
  {
    // Stack.peek throws EmptyStackException when no context is pushed, so the helpers that call it
    // only work during doTranslate.
    return contextStack.peek();
  }

  @Override
  public void translate()
    throws AlraNoException 
  {
    // Context keeps its maps in static fields shared by every translator instance, so runs are
    // serialized on the class object; reset takes the same lock.
    synchronized (Context.class)
    {
      doTranslate();
    }
  }

  private void doTranslate()
    throws AlraNoException 
  {
    // Clears anything left from an earlier run, including the static Context state, before new
    // objects are registered.
    reset();
    
    contextStack.push(new Context(rootProcess.getId()));
    try
    {
      // Every shell is created and registered before any diagram is completed, so createActivity
      // can find a called process's diagram even before that process has been completed.
      for (Process process : processes)
      {
        BPDBusinessProcessDiagramImpl diagram = createDiagramShell(process);
        getCurrentContext().registerProcess(process, diagram);
      }
      // Only the root is completed directly; other processes are completed when a node calls them,
      // so a process nobody calls keeps an empty shell that is still registered.
      completeDiagram(rootProcess);
    }
    catch (BpmnException e)
    {
      // Only a BpmnException clears state here; other exceptions propagate as they are, and the
      // next translate resets anyway as its first step.
      reset();
      throw AlraNoException.asAlraNoException(e);
    }
    contextStack.pop();
    // Copied after the recursion so getAllDiagrams and getRootDiagram see every shell from this
    // run.
    processToBPD.putAll(Context.processToBPD);

    // now the POs are created, we can run the commands and build the final result
    for (Map.Entry<String, List<ProcessedItem>> entry : processedItems.entrySet())
    {   
      // Commands run only now because they read ids of objects such as participants and called
      // diagrams, which must all exist first.
      for (ProcessedItem item : entry.getValue()) 
      {
        // A failing command is rethrown as AlraNoRuntimeException, which stops this loop; objects
        // not yet reached are then missing from the result.
        item.postTranslate();

        Map<String, AbstractLibraryPO> pos = result.get(entry.getKey());
        if (pos == null)
        {
          pos = newHashMap();
          result.put(entry.getKey(), pos);
        }
        // Keyed by the unique id, type id plus blueprint id; a later item with the same unique id
        // replaces the earlier one.
        pos.put(item.getBlueprintId(), item.getPo());
      }
    }
  }

  @Override
  public void reset() 
  {
    synchronized (Context.class)
    {
      Context.resetState();
      contextStack.clear();
      processedItems.clear();
      originalNameLookup.clear();
      processToBPD.clear();
      result.clear();
    }
  }

  /**
   * Throws IllegalStateException as soon as a second root is seen, or at the end when none was
   * found.
   */
  private Process findRootProcess(List<Process> processes)
  {
    Process rootProcess = null;
    for (Process process : processes)
    {
      if (process.isRoot())
      {
        if (rootProcess != null)
          throw new IllegalStateException("Multiple root processes not allowed");
        rootProcess = process;
      }
    }

    if (rootProcess == null)
      throw new IllegalStateException("Root process not found");
    
    return rootProcess;
  }

  /**
   * Keys each process by its id, as read back through idToProcess when a node's called id is
   * resolved.
   */
  private Map<String, Process> buildIdToProcessMap(List<Process> processes) 
    throws AlraNoRuntimeException 
  {
    return buildMap(processes, new UnaryFunction<Process, String, AlraNoRuntimeException>()
    {
      @Override
      public String execute(Process process) throws AlraNoRuntimeException
      {
        return process.getId();
      }
    });
  }

  private BPDBusinessProcessDiagramImpl createDiagramShell(Process process)
    throws BpmnException, AlraNoException 
  {
    final String baseName = process.getName();
    // The unique id used here, BPD type id plus process id, is the key half that the name lookup
    // matches on.
    final String processName = resolveProcessName(getUniqueId(process.getId(), (POType.WithUUID)POType.BPD), baseName);

    int width = process.getWidth() * X_SCALE_FACTOR;
    int height = process.getHeight() * Y_SCALE_FACTOR;

    BPDBusinessProcessDiagramImpl diagram = (BPDBusinessProcessDiagramImpl)BPDBusinessProcessDiagramFactory.getInstance().createDiagram(processName, width, height);
    // Built from the diagram PO's own type, so the key matches the one passed to
    // resolveProcessName when that PO is of type BPD.
    originalNameLookup.put(getUniqueId(process.getId(), (AbstractLibraryPO)diagram.getBusinessProcessDiagramPo()), baseName);   
    diagram.setDueDateTimeResolution(2);
    diagram.setDueDateType(1);
    // Builds an expression that prefixes the instance id with the quoted process name, e.g.
    // "Order" gives "Order:" followed by the instance id.
    diagram.setInstanceNameExpression("\"" + processName + ":\" + tw.system.process.instanceId");

    // create default pool with lane size calculated from the BPMN stuff. It will get populated in the complete diagram method

    diagram.createPool(POOL_NAME,  new BPDSizeImpl(width, height));

    // Office integration settings are copied from the configured defaults only when the new
    // diagram already has an integration object.
    if (diagram.getOfficeIntegration() != null)
    {
      SharepointConfig sharepoint = TWConfiguration.getInstance().getCommon().getOffice().getSharepoint();
      BPDOfficeIntegrationImpl officeIntegration = diagram.getOfficeIntegration();
      officeIntegration.setSharePointIntegrationEnabled(sharepoint.isDefaultSharepointIntegrationEnabled());
      officeIntegration.setSharePointURL(sharepoint.getDefaultSharepointUrl());
      officeIntegration.setSharePointParentSiteDisabled(sharepoint.isDefaultParentSiteDisabled());
      officeIntegration.setSharePointParentSiteName(sharepoint.getDefaultParentSiteName());
      officeIntegration.setSharePointParentSiteTemplate(sharepoint.getDefaultParentSiteTemplate());
      officeIntegration.setSharePointWorkspaceSiteTemplate(sharepoint.getDefaultWorkspaceSiteTemplate());
      officeIntegration.setSharePointWorkspaceSiteName(sharepoint.getDefaultWorkspaceSiteName());
      officeIntegration.setSharePointWorkspaceSiteDescription(sharepoint.getDefaultWorkspaceSiteDescription());
    }
    return diagram;
  }

  /**
   * Hook to allow someone to provide their own name resolution for participants, beyond the supplied name lookup.
   */
  protected String resolveParticipantName(String blueprintId, String baseName) throws AlraNoException
  {
    // The hook tries the lookup first and falls back to a name that is unique in the store and in
    // this run.
    String name = nameLookup.get(Pair.create(blueprintId, baseName));
    return name != null ? name : generateUniqueName(baseName, POType.Participant);
  }

  /**
   * Hook to allow someone to provide their own name resolution for processes, beyond the supplied name lookup.
   */
  protected String resolveProcessName(String blueprintId, String baseName) throws AlraNoException
  {
    // Same resolution order as for participants, but uniqueness is checked against BPD names.
    String name = nameLookup.get(Pair.create(blueprintId, baseName));
    return name != null ? name : generateUniqueName(baseName, POType.BPD);
  }

  private void completeDiagram(final Process process)
    throws BpmnException, AlraNoException    
  {
    // The completed list is static and shared by every context, so a process called from several
    // nodes, or through a cycle, is completed at most once per run.
    if (getCurrentContext().isProcessCompleted(process))
      return;
    // Marked before any work so a process that calls back into itself, even through other
    // processes, returns here at once instead of recursing forever.
    getCurrentContext().processCompleted(process);

    BPDBusinessProcessDiagramImpl diagram = getCurrentContext().findDiagram(process);

    // hold off on adding this ProcessedItem until all it's post translate commands have been added (below)
    ProcessedItem<POType.BPD> diagramItem = createProcessedItem(process.getId(), (AbstractLibraryPO)diagram.getBusinessProcessDiagramPo());

    diagram.setMetadata(METADATA_BLUEPRINT_ID, process.getId());
    diagram.setMetadata(METADATA_BLUEPRINT_PROCESSID, process.getProcessId());
    // The flag depends on the context, not on the process itself: true for the overall root and
    // for linked processes, false for embedded subprocesses.
    diagram.setMetadata(METADATA_BLUEPRINT_ISROOT, Boolean.toString(getCurrentContext().isRootProcess(process)));

    // create the milestones of this BPD

    for (Milestone m : process.getMilestones())
    {
      // Fake milestones get neither a diagram milestone nor a timing interval, as the second loop
      // below applies the same check.
      if (!m.isFake())
      {
        BPDMilestoneImpl milestone = (BPDMilestoneImpl)((BPDPoolImpl)diagram.getDefaultPool()).createMilestone(m.getName(), m.getWidth() * X_SCALE_FACTOR);
        milestone.setDocumentation(m.getDocumentation());
        milestone.setMetadata(METADATA_BLUEPRINT_ID, m.getId());
        
        if (log.isDebugEnabled())
          log.debug("Created milestone " + milestone.getName() + " with width " + milestone.getWidth());
      }
    }

    // A tracking group is created only for a context's own root; embedded subprocess contexts
    // inherit their caller's group instead.
    if (getCurrentContext().isRootProcess(process))
    {
      if (getCurrentContext().getTrackingGroup() != null)
        throw new IllegalStateException("Tracking Group is already defined in the context");

      // Must exist before the nodes loop, because createTrackingEvent reads this group from the
      // current context.
      TrackingGroup trackingGroup = createTrackingGroup(process);
      getCurrentContext().setTrackingGroup(trackingGroup);
      // Registering it also records its name, so later name generation in this run sees it as
      // taken.
      getCurrentContext().registerTrackingGroup(trackingGroup);
      addProcessedItem(createProcessedItem(process.getId(), (AbstractLibraryPO)trackingGroup));
    }

    for (com.alvilin.data.blueprint.Milestone m : process.getMilestones())
    {
      if (!m.isFake())
      {
        TimingInterval timingInterval = createTimingInterval(process, m);
        // if the name collides with a timing interval already registered, suffix it with the milestone id
        for (TimingInterval addedTimingInterval : getCurrentContext().getAllTimingIntervals())
        {
          if (addedTimingInterval.getName().equals(timingInterval.getName()))
          {
            timingInterval.setName(timingInterval.getName() + "_" + m.getId());
          }
        }
        
        getCurrentContext().registerTimingInterval(timingInterval);
        addProcessedItem(createProcessedItem(m.getId(), (AbstractLibraryPO)timingInterval));
      }
    }

    // May be null; the default lane then gets no participant attached, and only a warning is
    // logged.
    Reference<POType.Participant> systemParticipantRef = ReferenceHelper.getSystemParticipant(versioningContext);
    if (systemParticipantRef == null)
    {
      log.warn("System participant not found for the given versioning context (" + versioningContext + ")");
    }

    int laneIndex = 0;
    for (Process.Lane processLane : process.getLanes())
    {
      // A default lane is always named Unassigned and gets the system participant rather than a
      // new one.
      String laneName = processLane.isDefault() ? DEFAULT_LANE_NAME : processLane.getName();
      int laneHeight = processLane.getHeight() * Y_SCALE_FACTOR;
      BPDLaneImpl lane;
      // The pool already owns one lane from createPool, so the first blueprint lane reuses it
      // instead of adding an extra empty lane.
      if (laneIndex == 0)
      {
        // the first lane reuses the lane the pool was created with
        lane = ((BPDPoolImpl)diagram.getDefaultPool()).getLanes().get(0);
        lane.setName(laneName);
        lane.setHeight(laneHeight);
      }
      else
      {
        lane = (BPDLaneImpl)((BPDPoolImpl)diagram.getDefaultPool()).createLane(laneName, laneHeight);
      }
      lane.setMetadata(METADATA_BLUEPRINT_ID, processLane.getId());
      lane.setDocumentation(processLane.getDocumentation());

      if (log.isDebugEnabled())
        log.debug("Created lane " + processLane.getName() + " with height " + processLane.getHeight() + " and y " + processLane.getY());

      if (processLane.isDefault())
      {
        // the default lane has the system attached to it
        if (systemParticipantRef != null)
        {
          diagramItem.addPostTranslateCommand(new AttachParticipantCommand(lane, systemParticipantRef));
        }
      }
      else
      {
        // reuse the participant already created for this lane within the root process
        Participant participant = getCurrentContext().findParticipant(processLane.getId());
        if (participant == null)
        {
          final String participantName = processLane.getName();
          participant = ParticipantFactory.getInstance().createParticipant(true);
          // Built from the id of the process being completed plus the lane id, not from the
          // context root id that keys participant reuse.
          String blueprintId = getUniqueId(process.getId() + "." + processLane.getId(), (AbstractLibraryPO)participant);
          originalNameLookup.put(blueprintId, participantName);
          participant.setName(resolveParticipantName(blueprintId, participantName));
          // New participants get fixed numeric definition, group size and capacity settings, with
          // one standard member, the user tw_user.
          participant.setDefinitionType(Integer.valueOf(3));
          participant.setSimulationGroupSize(new BigDecimal(2));
          participant.setCapacityType(Integer.valueOf(1));
          participant.setStandardMembers(Collections.<ParticipantMember>singletonList(ParticipantMember.user("tw_user")));
          addProcessedItem(createProcessedItem(process.getId() + "." + processLane.getId(), (AbstractLibraryPO)participant));
        }

        // Attached through a command because the participant's id is read only when the command
        // runs, after every object exists.
        diagramItem.addPostTranslateCommand(new AttachParticipantCommand(lane, participant));
        getCurrentContext().registerParticipant(processLane.getId(), participant);
      }

      // Lanes are stored per context, so a called process's lanes never overwrite its caller's
      // lanes with the same id.
      getCurrentContext().registerLane(processLane.getId(), lane);

      laneIndex++;
    }

    for (Process.Node node : process.getNodes())
    {
      BPDFlowObjectImpl flowObject = createNode(process, node, diagramItem); // null for milestones and unsupported intermediate events
      // Milestone nodes and unrecognized intermediate events get no flow object, so any edge
      // touching them fails in createEdge.
      if (flowObject != null)
      {
        flowObject.setDocumentation(node.getDocumentation());
        flowObject.setMetadata(METADATA_BLUEPRINT_ID, node.getId());
        flowObject.setMetadata(METADATA_BLUEPRINT_MILESTONEID, node.getMilestoneId());
  
        // if it is an activity we have more to do
        // 1st, deal with the subprocess
  
        if (ACTIVITY_TYPE_ACTIVITY.equals(node.getMajorStepType()))
        {
          if (ACTIVITY_TYPE_SUBPROCESS.equals(node.getMinorStepType()) ||
              ACTIVITY_TYPE_LINKEDROCESS.equals(node.getMinorStepType()))
          {
            flowObject.setMetadata(METADATA_BLUEPRINT_CALLEDID, node.getCalledId());
  
            // createActivity has already checked this id, but this lookup drives the recursion
            // into the called process.
            Process subprocess = idToProcess.get(node.getCalledId());
            if (subprocess == null)
              throw new IllegalStateException("Attached process not found");
  
            // An embedded subprocess keeps the caller's root id and tracking group, so its objects
            // land under the caller's result key; a linked process gets a context rooted at its
            // own id.
            if (ACTIVITY_TYPE_SUBPROCESS.equals(node.getMinorStepType()))
            {
              Context subprocessContext = new Context(getCurrentContext().getRootProcessId());
              subprocessContext.setTrackingGroup(getCurrentContext().getTrackingGroup());
              contextStack.push(subprocessContext);
              completeDiagram(subprocess);
            }
            else
            {
              contextStack.push(new Context(subprocess.getId()));
              completeDiagram(subprocess);
            }
            // Pops the context pushed in either branch, so the caller's lanes are current again
            // for its remaining nodes.
            contextStack.pop();
          }
  
          // 2nd, set the icon and color
          flowObject.setColorInput("Color");
          // Only activities get a color input and icons; the node's color is passed through both
          // mappers.
          flowObject.setDropIconUrl(dropIconUrlMapper.toInternalValue(node.getColor()));
          flowObject.setIconUrl(iconUrlMapper.toInternalValue(node.getColor()));
        }
        // The map is static, so a flow object stays findable by its node after the context that
        // created it has been popped.
        getCurrentContext().registerFlowObject(node, flowObject);
      }
    }

    // create the edges

    for (Process.Edge edge : process.getEdges())
    {
      // Edges are built only after every node of this process exists, since createEdge looks up
      // both ends.
      createEdge(diagram, edge);
    }

    addProcessedItem(diagramItem);
  }

  private BPDViewFlow createEdge(BPDViewBusinessProcessDiagram diagram, Process.Edge edge) throws BpmnException, BPDComponentException
  {
    // Both ends are looked up in the static node map, and any end without a flow object throws
    // IllegalStateException.
    BPDViewFlowObject from = getCurrentContext().findFlowObject(edge.getFrom());
    if (from == null) throw new IllegalStateException("Unable to locate flow object for node: " + edge.getFrom());
    BPDViewFlowObject to = getCurrentContext().findFlowObject(edge.getTo());
    if (to == null) throw new IllegalStateException("Unable to locate flow object for node: " + edge.getTo());

    List<Process.Edge.Point> points = edge.getPoints();

    // The source side depends on where the first point sits relative to the source node, while the
    // target always uses its left center port.
    BPDViewPort sourcePort = from.newOutputPort(calculatePortLocation(edge.getFrom(), points.get(0)));

    BPDViewPort targetPort = to.newInputPort("leftCenter");

    BPDFlowImpl flow = (BPDFlowImpl)diagram.createFlow("SequenceFlow", sourcePort, targetPort);
    flow.setMetadata(METADATA_BLUEPRINT_ID, edge.getId());
    if (edge.getLabel() != null)
    {
      flow.setName(edge.getLabel());
      flow.setNameVisible(true);
    }

    /*
     * The first point and the last two points are skipped; the points in
     * between become control points of the flow.
     */

    for (int i = 1; i < points.size()-2; i++)
    {
      Process.Edge.Point p = points.get(i);

      // Lanes are taken from the source node's process, and the lane found must be registered in
      // the current context.
      PointAndLane pAndL = bpDiagramRelativeToBpLaneRelativeCoordinates(edge.getFrom().getProcess(), p);

      BPDLaneImpl lane = getCurrentContext().findLane(pAndL.lane().getId());
      if (lane == null)
      {
        throw new IllegalStateException("No BPDLaneImpl found for blueprint lane with id " + pAndL.lane().getId());
      }

      // The lane-relative point is scaled by the same factors as node locations.
      flow.createControlPoint(lane, pAndL.point().getX() * X_SCALE_FACTOR, pAndL.point().getY() * Y_SCALE_FACTOR);
    }

    if (edge.isUserLine())
    {
      flow.setMetadata(BlueprintConstants.METADATA_BLUEPRINT_ISUSERLINE, "true");
    }

    return flow;
  }

  /**
   * Gets the port location of the node closest to the first point of the edge.
   */
  private String calculatePortLocation(Process.Node node, Process.Edge.Point point)
  {
    // Widths are in blueprint units: 11 for activities and 4 for every other node type.
    int iconWidth = 4;
    if (ACTIVITY_TYPE_ACTIVITY.equals(node.getMajorStepType()))
      iconWidth = 11;

    // Checks left, right, above and then below, in that order. For an activity at x 10, a point at
    // x 22 is at least 21, so it gives rightCenter; a point at x 15 that is not below the node's y
    // gives topCenter.
    if (point.getX() <= node.getX())
    {
      return "leftCenter";
    }
    else if (point.getX() >= node.getX() + iconWidth)
    {
      return "rightCenter";
    }
    else if (point.getY() <= node.getY())
    {
      return "topCenter";
    }
    else
    {
      return "bottomCenter";
    }
  }

  private PointAndLane bpDiagramRelativeToBpLaneRelativeCoordinates(Process process, Process.Edge.Point p)
  {
    // Works on a copy so the caller's point keeps its diagram-relative y.
    final Process.Edge.Point newPoint = new Process.Edge.Point(p.getX(), p.getY());

    List<Process.Lane> lanes = process.getLanes();
    Iterator<Process.Lane> iterator = lanes.iterator();
    // Walks the lanes top to bottom, taking each lane's height off y while y is past it. With lane
    // heights 10 and 8, y 14 becomes 4 and lands in the second lane; a y equal to a lane height
    // stays in that lane.
    while (iterator.hasNext())
    {
      Process.Lane lane = iterator.next();
      if (newPoint.getY() > lane.getHeight())
      {
        newPoint.setY(newPoint.getY() - lane.getHeight());
      }
      else
      {
        return new PointAndLane(newPoint, lane);
      }
    }

    // Reached when y is below the last lane's bottom edge.
    throw new IllegalStateException("It seems that point " + p + " is not in any of the lanes " + lanes);
  }

  private BPDFlowObjectImpl createNode(Process process, Node node, final ProcessedItem<POType.BPD> diagramItem) throws BpmnException, AlraNoException
  {
    // Start and end events are named Start and End with fixed type codes, whatever the node's own
    // name.
    final MajorStepType majorStepType = node.getMajorStepType();
    if (ACTIVITY_TYPE_START_EVENT.equals(majorStepType))
    {
      return createFlowObject(node, "Start", 1);
    }
    else if (ACTIVITY_TYPE_END_EVENT.equals(majorStepType))
    {
      return createFlowObject(node, "End", 2);
    }
    else if (ACTIVITY_TYPE_ACTIVITY.equals(majorStepType))
    {
      return createActivity(process, node, diagramItem);
    }
    else if (ACTIVITY_TYPE_GATEWAY.equals(majorStepType))
    {
      return createGateway(node);
    }
    else if (ACTIVITY_TYPE_INTERMEDIATE_EVENT.equals(majorStepType))
    {
      return createIntermediateEvent(node);
    }
    else if (ACTIVITY_TYPE_MILESTONE.equals(majorStepType))
    {
      return null;
    }
    throw new IllegalArgumentException("Unexpected major step type: " + majorStepType);
  }

  private BPDFlowObjectImpl createIntermediateEvent(Node node) throws BPDComponentException, BpmnException 
  {
    MinorStepType minorStepType = node.getMinorStepType();
    // Any other minor type returns null, so the node is skipped and gets no flow object.
    if (minorStepType == EVENT_TYPE_TRACKINGPOINT) 
      return createTrackingEvent(node);
    else if (minorStepType == EVENT_TYPE_MESSAGE) 
      return createMessageEvent(node);
    else if (minorStepType == EVENT_TYPE_TIMER) 
      return createTimerEvent(node);
    else if (minorStepType == EVENT_TYPE_EXCEPTION) 
      return createExceptionEvent(node);
    return null;
  }

  private BPDFlowObjectImpl createTrackingEvent(Node node) throws BPDComponentException, BpmnException
  {
    // Intermediate events are created with type code 3 and keep the node's own name; the variants
    // differ only in the action code passed to createEventAction.
    BPDFlowObjectImpl flowObject = createFlowObject(node, node.getName(), 3);
    BPDViewEvent event = (BPDViewEvent)flowObject.getComponent();
    event.createEventAction(100);
    // Reads the first action, the one just created, and casts its implementation to a tracking
    // action.
    BPDTrackingEventActionImpl eventAction = (BPDTrackingEventActionImpl)((BPDEventAction)event.getEventActions().get(0)).getImplementation();
    // Relies on the context's tracking group, set for a root context before its nodes are created
    // and copied into embedded contexts.
    eventAction.setTrackingGroupId(Reference.<POType.TrackingGroup>getLocalReference(getCurrentContext().getTrackingGroup().getId()));
    return flowObject;
  }

  private BPDFlowObjectImpl createMessageEvent(Node node) throws BPDComponentException, BpmnException
  {
    BPDFlowObjectImpl flowObject = createFlowObject(node, node.getName(), 3);
    BPDViewEvent event = (BPDViewEvent)flowObject.getComponent();
    event.createEventAction(1);
    return flowObject;
  }

  private BPDFlowObjectImpl createTimerEvent(Node node) throws BPDComponentException, BpmnException
  {
    BPDFlowObjectImpl flowObject = createFlowObject(node, node.getName(), 3);
    BPDViewEvent event = (BPDViewEvent)flowObject.getComponent();
    event.createEventAction(2);
    return flowObject;
  }

  private BPDFlowObjectImpl createExceptionEvent(Node node) throws BPDComponentException, BpmnException
  {
    BPDFlowObjectImpl flowObject = createFlowObject(node, node.getName(), 3);
    BPDViewEvent event = (BPDViewEvent)flowObject.getComponent();
    event.createEventAction(5);
    return flowObject;
  }

  private BPDFlowObjectImpl createGateway(Node node) throws BPDComponentException, BpmnException
  {
    BPDLaneImpl lane = findLaneForNode(node);

    BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl)lane.createFlowObject("Gateway", node.getName(), calculateLocation(node, lane));
    BPDViewGateway gateway = (BPDViewGateway)flowObject.getComponent();
    // The split/join code is fixed, and each supported minor type maps to its own gateway code;
    // any other minor type throws IllegalArgumentException.
    gateway.setSplitJoinType(1);
    MinorStepType minorStepType = node.getMinorStepType();
    if (minorStepType == GATEWAY_TYPE_AND)
    {
      gateway.setGatewayType(5);
    }
    else if (minorStepType == GATEWAY_TYPE_OR)
    {
      gateway.setGatewayType(3);
    }
    else if (minorStepType == GATEWAY_TYPE_XOR)
    {
      gateway.setGatewayType(1);
    }
    else if (minorStepType == GATEWAY_TYPE_COMPLEX)
    {
      gateway.setGatewayType(4);
    }
    else
      throw new IllegalArgumentException("Unexpected minor step type for gateway: " + minorStepType);
    return flowObject;
  }

  private BPDFlowObjectImpl createActivity(Process process, Node node, final ProcessedItem<POType.BPD> diagramItem) throws BpmnException, AlraNoException
  {
    BPDLaneImpl lane = findLaneForNode(node);
    BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl)lane.createFlowObject("Activity", node.getName(), calculateLocation(node, lane));
    MinorStepType minorStepType = node.getMinorStepType();
    // Both kinds of called process are checked here, before completeDiagram recurses into them.
    if (minorStepType == ACTIVITY_TYPE_SUBPROCESS || minorStepType == ACTIVITY_TYPE_LINKEDROCESS)
    {
      Process subProcess = idToProcess.get(node.getCalledId());
      if (subProcess == null)
        throw new IllegalStateException("Expected to be able to locate subprocess for node: " + node.getId());

      // A process that calls itself directly is rejected here; indirect cycles are stopped by the
      // completed-process check in completeDiagram.
      if (subProcess == process)
        throw new IllegalStateException("Expected subprocess to be different from calling process: " + node.getId());

      // The shell exists even if the called process is not completed yet, because doTranslate
      // registers every shell first.
      BPDBusinessProcessDiagramImpl diagram = getCurrentContext().findDiagram(subProcess);
      
      // the called diagram is attached once translation has finished
      diagramItem.addPostTranslateCommand(new AttachSubprocessCommand(flowObject, diagram));
    }
    else
    {
      BPDActivityImpl twActivity = (BPDActivityImpl)flowObject.getComponent();
      twActivity.createTaskActivityImplementation();
      BPDTaskActivityImpl taskImpl = (BPDTaskActivityImpl)twActivity.getImplementation();

      // Both the default priority and the service named Default Human Service are optional, and
      // each is set only when found.
      final ID<POType.Priority> defaultPriority = PriorityFactory.getInstance().getDefault();
      if (defaultPriority != null)
      {
        taskImpl.setPriority(defaultPriority);
      }
      Reference<POType.TWProcess> defaultServiceRef = ReferenceHelper.getServiceByName(versioningContext, "Default Human Service");
      if (defaultServiceRef != null)
      {
        taskImpl.setAttachedProcess(defaultServiceRef);
      }
    }

    return flowObject;
  }

  private BPDFlowObjectImpl createFlowObject(Node node, String name, Integer type) throws BPDComponentException, BpmnException
  {
    BPDLaneImpl lane = findLaneForNode(node);
    // Intermediate, start and end events are all placed through this method, in the lane matching
    // the node's participant id.
    BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl)lane.createFlowObject("Event", name, calculateLocation(node, lane));
    ((BPDEvent)flowObject.getComponent()).setEventType(type);
    return flowObject;
  }

  private BPDLaneImpl findLaneForNode(Node node)
  {
    // A node's participant id is the blueprint id of its lane, and the lane must be registered in
    // the current context.
    BPDLaneImpl lane = getCurrentContext().findLane(node.getParticipantId());
    if (lane == null)
    {
      throw new IllegalStateException("No lane found for participant id of " + node.getParticipantId() + " on node " + node.getName());
    }
    return lane;
  }

  private BPDLocationImpl calculateLocation(Process.Node node, BPDLaneImpl lane)
  {
    // Sums scaled height minus padding for each lane above the node's lane. With lanes of height
    // 10 and 5 above it, the offset is 138 plus 68, 206, so node y 20 becomes 280 minus 206, 74;
    // if no lane matches, every lane is counted.
    int offset = 0;
    for (Process.Lane blueprintLane : node.getProcess().getLanes())
    {
      if (node.getParticipantId().equals(blueprintLane.getId()))
        break;
      offset += blueprintLane.getHeight() * Y_SCALE_FACTOR - BLUEPRINT_LANE_PADDING;
    }
    int x = node.getX() * X_SCALE_FACTOR;
    int y = node.getY() * Y_SCALE_FACTOR - offset;

    if (log.isDebugEnabled())
      log.debug("Node " + node.getName() + "(" + node.getX() + ", " + node.getY() + ") in lane " + lane.getName() + " at offset " + offset + " giving (" + x + ", " + y + ")");

    return new BPDLocationImpl(x, y);
  }

  /**
   * By default the interval is between earliest and latest
   */
  private TimingInterval createTimingInterval(Process process, Milestone milestone) throws AlraNoException
  {
    final TimingInterval timingInterval = TimingIntervalFactory.getInstance().createTimingInterval(true);
    // The original name joins the process name and milestone name with a space, and is stored
    // under the milestone-based unique id.
    final String origName = process.getName() + " " + milestone.getName();
    String blueprintId = getUniqueId(milestone.getId(), (AbstractLibraryPO)timingInterval);
    originalNameLookup.put(blueprintId, origName);
    timingInterval.setName(resolveTimingIntervalName(blueprintId, origName));
    timingInterval.setIntervalStart("earliest");
    timingInterval.setIntervalEnd("latest  ");
    // Each interval gets a fresh tracking UUID as its external unique id.
    timingInterval.setExternalUniqueId(TrackingUUID.getNextTrackingUUID());
    return timingInterval;
  }

  /**
   * Hook to allow someone to provide their own name resolution for timing intervals, beyond the supplied name lookup.
   */
  protected String resolveTimingIntervalName(String blueprintId, String baseName) throws AlraNoException
  {
    String name = nameLookup.get(Pair.create(blueprintId, baseName));
    if (name == null)
    {
      name = generateUniqueName(baseName, POType.TimingInterval);
    }
    // A looked-up name is also sanitized, so a lookup value can still change on its way through
    // here.
    return getValidTrackingName(name);
  }

  private TrackingGroup createTrackingGroup(Process process) throws AlraNoException
  {
    TrackingGroup trackingGroup = TrackingGroupFactory.getInstance().createTrackingGroup(true);
    final String origName = process.getName();
    // Keyed by the process id, so a linked process's group gets its own unique id.
    String blueprintId = getUniqueId(process.getId(), (AbstractLibraryPO)trackingGroup);
    originalNameLookup.put(blueprintId, origName);
    trackingGroup.setName(resolveTrackingGroupName(blueprintId, origName));
    trackingGroup.setIsEnabled(true);
    trackingGroup.setExternalUniqueId(TrackingUUID.getNextTrackingUUID());
    return trackingGroup;
  }

  /**
   * Hook to allow someone to provide their own name resolution for tracking groups, beyond the supplied name lookup.
   */
  protected String resolveTrackingGroupName(String blueprintId, String baseName) throws AlraNoException
  {
    String name = nameLookup.get(Pair.create(blueprintId, baseName));
    if (name == null)
      name = generateUniqueName(baseName, POType.TrackingGroup);
    return getValidTrackingName(name);        
  }

  /**
   * Turns the name into a valid tracking identifier.
   */
  protected String getValidTrackingName(String name)
  {
    StringBuilder validNameBuilder = new StringBuilder();
    for (int x = 0; x < name.length(); x++)
    {
      char c = name.charAt(x);
      // The first character is replaced, not dropped, when invalid, so "3rd Phase - A!" becomes
      // "_rd_Phase__A": spaces turn into underscores and the dash and bang are dropped.
      if (x == 0) // first character must be a letter or an underscore
      {
        if (Character.isLetter(c) || c == '_')
        {
          validNameBuilder.append(c);
        }
        else
        {
          validNameBuilder.append('_');
        }
      }
      else
      {
        if (c == ' ')
        {
          c = '_';
        }
        else if (!Character.isLetterOrDigit(c) && c != '_')
        {
          continue;  // ignore as it is not valid char
        }
        validNameBuilder.append(c);
      }
    }

    // Cut to 29 characters before the reserved-word check, so a prefixed name can be up to 32
    // characters long.
    String validName = truncate(validNameBuilder.toString(), null, 29);
    if (TrackingIdentifierHelper.isIdentifierSql92Keyword(validName) ||
        TrackingIdentifierHelper.isIdentifierTrackedFieldReservedWord(validName) ||
        TrackingIdentifierHelper.isIdentifierTrackingGroupReservedWord(validName))
    {
      validName = BLUEPRINT_PREFIX + validName;
    }

    return validName;
  }

  private String generateUniqueName(String baseName, POType type) throws AlraNoException
  { 
    // The base is cut to 64 characters before any lookup, so the name checked is the one that may
    // be returned unchanged.
    baseName = truncate(baseName, null, 64);
    List pos = PersistenceServicesDelegateFactory.getInstance().newInstance().findByFilter(versioningContext, type, new FindByNameFilter(baseName));
    // A suffix is needed when the store already has the name or an object registered in this run
    // uses it.
    if (pos != null && !pos.isEmpty() || isRegisteredName(type, baseName))
    {
      String name;
      int c = 1;

      // Suffixes start at 1. If "Order" exists in the store and "Order1" is registered in this
      // run, the first loop moves on to "Order2", and the store loop then goes on to "Order3" if
      // "Order2" is taken there.
      name = truncate(baseName, String.valueOf(c), 64);
      /* First find a suffix that is unique in the registered names for this translation */
      while (isRegisteredName(type, name))
      {
        c++;
        name = truncate(baseName, String.valueOf(c), 64);
      }

      /*
       * Then test the candidate against the current versioning context, increment suffix if found
       */
      while (true)
      {
        // Each candidate is checked with a new store query; only registered names are checked by
        // the loop above.
        pos = PersistenceServicesDelegateFactory.getInstance().newInstance().findByFilter(versioningContext, type, new FindByNameFilter(name));
        if (pos == null || pos.isEmpty())
        {
          return name;
        }
        c++;
        name = truncate(baseName, String.valueOf(c), 64);
      }
    }

    return baseName;
  }

  private String truncate(String base, String suffix, int length)
  {
    if (suffix == null)
      suffix = "";

    // Cuts the base so the total fits: a 64-character base with suffix "12" keeps its first 62
    // characters.
    if (base.length() + suffix.length() > length)
    {
      // if our base and suffix (will typically be an integer) are longer than the length, truncate off the extra characters
      base = base.substring(0, length - suffix.length());
    }
    return base + suffix;
  }

  private boolean isRegisteredName(POType type, String name)
  {
    // Scans every object of that type registered in this run, across all contexts, using exact,
    // case-sensitive equality.
    for (AbstractLibraryPO po : getCurrentContext().getRegisteredPos(type))
    {
      if (po.getName().equals(name))
      {
        return true;
      }
    }

    return false;
  }

  @Override
  public List<Process> getSource()
  {
    return newArrayList(processes);
  }

  /**
   * result key is the root process Id
   * inner result key is the unique Id (POType Id and blueprint Id)
   */
  @Override
  public Map<String, Map<String, AbstractLibraryPO>> getResult()
  {
    return newHashMap(result);
  }
  
  public List<BPDBusinessProcessDiagramImpl> getAllDiagrams()
  {
    // These diagrams are copied from the static state at the end of translate() and cover every
    // process of that run.
    return newArrayList(processToBPD.values());
  }
  
  /**
   * Returns a diagram that is associated to a root process
   */
  public BPDBusinessProcessDiagramImpl getRootDiagram()
  {
    // Looked up by the root Process object found in the constructor, and null before the first
    // translate or after reset.
    return processToBPD.get(rootProcess);
  }

  /**
   * Maps unique Ids to the names the POs had before name resolution.
   */
  public Map<String, String> getOriginalNameLookup()
  {
    // Returns the field itself, which the next translate or reset clears.
    return originalNameLookup;
  }

  private <T extends POType.WithUUID<T>> ProcessedItem<T> createProcessedItem(String blueprintId, AbstractLibraryPO<T> po)
  {
    // The item's id is the unique id, not the raw blueprint id passed in.
    return new ProcessedItem<T>(getUniqueId(blueprintId, po), po);
  }

  private <T extends POType.WithUUID<T>> String getUniqueId(String blueprintId, AbstractLibraryPO<T> po)
  {
    return getUniqueId(blueprintId, (T) po.getPOType());
  }
  
  private <T extends POType.WithUUID<T>> String getUniqueId(String blueprintId, T type)
  {
    // For a type id T and blueprint id p1 this gives T.p1, so objects of different types sharing
    // p1 do not collide.
    return type.getId() + "." + blueprintId;
  }  

  private <T extends POType.WithUUID<T>> void addProcessedItem(ProcessedItem<T> item)
  {
    // Grouped by the current context's root id, so embedded subprocess items join their caller's
    // group and linked processes get their own.
    List<ProcessedItem> items = processedItems.get(getCurrentContext().getRootProcessId());
    if (items == null)
    {
      items = newArrayList();
      processedItems.put(getCurrentContext().getRootProcessId(), items);
    }

    items.add(item);
  }

  /**
   * Receives the PO of the item that owns it; both implementations here act on objects captured at
   * construction rather than on that argument.
   */
  private static interface Command<T extends POType.WithUUID<T>>
  {
    void execute(AbstractLibraryPO<T> po) throws Exception;
  }

  /**
   * Pairs a library object with its unique id and the commands that must run once every object has
   * been created.
   */
  private class ProcessedItem<T extends POType.WithUUID<T>>
  {
    /**
     * Holds the unique id, type id plus blueprint id, as built by createProcessedItem.
     */
    private String blueprintId;
    private AbstractLibraryPO<T> po;
    private List<Command<T>> postTranslateCommands = newArrayList();

    public ProcessedItem(String blueprintId, AbstractLibraryPO<T> po)
    {
      this.blueprintId = blueprintId;
      this.po = po;
    }

    public AbstractLibraryPO<T> getPo()
    {
      return po;
    }

    public String getBlueprintId()
    {
      return blueprintId;
    }

    private void addPostTranslateCommand(Command<T> cmd)
    {
      postTranslateCommands.add(cmd);
    }

    private void postTranslate()
    {
      // Commands run in the order they were added, and the first failure is rethrown unchecked,
      // skipping the rest.
      for (Command<T> cmd : postTranslateCommands)
      {
        try
        {
          cmd.execute(po);
        }
        catch (Exception e)
        {
          throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
      }
    }
  }

  /**
   * Attaches a participant to a lane, either one created in this run or an existing reference such
   * as the system participant.
   */
  private static final class AttachParticipantCommand<T extends POType.WithUUID<T>> implements Command<T>
  {
    private BPDLaneImpl lane;
    private Participant participant;
    private Reference<POType.Participant> participantRef;

    public AttachParticipantCommand(BPDLaneImpl lane, Participant participant)
    {
      this.lane = lane;
      this.participant = participant;
    }

    public AttachParticipantCommand(BPDLaneImpl lane, Reference<POType.Participant> participantRef)
    {
      this.lane = lane;
      this.participantRef = participantRef;
    }

    @Override
    public void execute(AbstractLibraryPO<T> po) throws Exception
    {
      // For a participant created in this run, the local reference is built from its id at run
      // time and cached in the field.
      if (participantRef == null)
      {
        participantRef = Reference.getLocalReference(participant.getId());
      }
      lane.setAttachedParticipant(participantRef);
    }
  }

  /**
   * Turns the calling activity into a sub-diagram activity that references the called diagram by
   * its local id.
   */
  private static final class AttachSubprocessCommand<T extends POType.WithUUID<T>> implements Command<T>
  {
    private final BPDViewFlowObject callerFlowObject;
    private final BPDBusinessProcessDiagramImpl calledSubProcessBPD;

    public AttachSubprocessCommand(BPDViewFlowObject callerFlowObject, BPDBusinessProcessDiagramImpl calledSubProcessBPD)
    {
      this.callerFlowObject = callerFlowObject;
      this.calledSubProcessBPD = calledSubProcessBPD;
    }

    @Override
    public void execute(AbstractLibraryPO<T> po) throws Exception
    {
      final BPDActivityImpl twActivity = (BPDActivityImpl)callerFlowObject.getComponent();
      // The implementation is created only here, so until post-translate the calling activity has
      // no implementation set.
      twActivity.createSubBpdActivityImplementation();
      final BPDSubBpdActivityImpl callerBpdActivity = (BPDSubBpdActivityImpl)twActivity.getImplementation();
      callerBpdActivity.setAttachedBPD(Reference.<POType.BPD>getLocalReference(calledSubProcessBPD.getId()));
    }
  }

  /**
   * Lets bpDiagramRelativeToBpLaneRelativeCoordinates return the lane-relative point together with
   * the blueprint lane that holds it.
   */
  private class PointAndLane
  {
    private final Process.Edge.Point p;
    private final Process.Lane lane;

    PointAndLane(Process.Edge.Point p, Process.Lane lane)
    {
      this.p = p;
      this.lane = lane;
    }

    Process.Edge.Point point()
    {
      return p;
    }

    Process.Lane lane()
    {
      return lane;
    }
  }

  /**
   * Translation state for one diagram. Lanes are held per context; everything
   * else is static, shared by all contexts and cleared by resetState().
   */
  private static class Context
  {
    private String rootProcessId;
    /**
     * Set once in a root context and copied into embedded subprocess contexts; a linked process's
     * context starts without one.
     */
    private TrackingGroup trackingGroup;
    private static final List<TrackingGroup> trackingGroups = newArrayList();
    private static final List<TimingInterval> timingIntervals = newArrayList();
    /**
     * Found with a linear contains check, using the Process objects' equality.
     */
    private static final List<Process> completedProcesses = newArrayList();

    private static final Map<Process, BPDBusinessProcessDiagramImpl> processToBPD = newHashMap();
    private static final Map<Process.Node, BPDFlowObjectImpl> nodeToFlowObject = newHashMap();
    private final Map<String, BPDLaneImpl> laneIdToLane = newHashMap();
    /**
     * Keyed by (context root id, lane id), so participants are shared within one root context and
     * kept apart between linked processes.
     */
    private static final Map<Pair<String, String>, Participant> processIdAndLaneIdToParticipant = newHashMap();
    /**
     * Every registered object by type; isRegisteredName reads it to keep generated names unique
     * within a run.
     */
    private static final Map<POType, List<AbstractLibraryPO>> allPos = newHashMap();

    public Context(String rootProcessId)
    {
      this.rootProcessId = rootProcessId;
    }

    private void registerPo(AbstractLibraryPO po)
    {
      List<AbstractLibraryPO> pos = allPos.get(po.getPOType());
      if (pos == null)
      {
        pos = newArrayList();
        allPos.put(po.getPOType(), pos);
      }
      pos.add(po);
    }

    public List<AbstractLibraryPO> getRegisteredPos(POType poType)
    {
      // Returns the live list when the type is present, and a new empty list otherwise.
      if (allPos.containsKey(poType))
      {
        return allPos.get(poType);
      }
      else
      {
        return newArrayList();
      }
    }

    public void registerTrackingGroup(TrackingGroup trackingGroup)
    {
      Context.trackingGroups.add(trackingGroup);
      registerPo((AbstractLibraryPO)trackingGroup);
    }

    public TrackingGroup getTrackingGroup()
    {
      return trackingGroup;
    }

    public void registerTimingInterval(TimingInterval timingInterval)
    {
      Context.timingIntervals.add(timingInterval);
      registerPo((AbstractLibraryPO)timingInterval);
    }

    public List<TimingInterval> getAllTimingIntervals()
    {
      return Context.timingIntervals;
    }

    public void setTrackingGroup(TrackingGroup trackingGroup)
    {
      this.trackingGroup = trackingGroup;
    }

    public void processCompleted(Process process)
    {
      Context.completedProcesses.add(process);
    }

    public boolean isProcessCompleted(Process process)
    {
      return Context.completedProcesses.contains(process);
    }

    public void registerProcess(Process process, BPDBusinessProcessDiagramImpl diagram)
    {
      Context.processToBPD.put(process, diagram);
      registerPo((AbstractLibraryPO)diagram.getBusinessProcessDiagramPo());
    }

    public BPDBusinessProcessDiagramImpl findDiagram(Process process)
    {
      return Context.processToBPD.get(process);
    }
    
    public Collection<BPDBusinessProcessDiagramImpl> getAllDiagrams()
    {
      return Context.processToBPD.values();
    }

    public void registerParticipant(String laneId, Participant participant)
    {
      // A second registration for the same root and lane replaces the map entry but still adds the
      // participant to the type list again.
      Context.processIdAndLaneIdToParticipant.put(Pair.create(rootProcessId, laneId), participant);
      registerPo((AbstractLibraryPO)participant);
    }

    public Participant findParticipant(String laneId)
    {
      return Context.processIdAndLaneIdToParticipant.get(Pair.create(rootProcessId, laneId));
    }

    public void registerLane(String laneId, BPDLaneImpl lane)
    {
      laneIdToLane.put(laneId, lane);
    }

    public BPDLaneImpl findLane(String laneId)
    {
      return laneIdToLane.get(laneId);
    }

    public void registerFlowObject(Process.Node node, BPDFlowObjectImpl flowObject)
    {
      Context.nodeToFlowObject.put(node, flowObject);
    }

    public BPDFlowObjectImpl findFlowObject(Process.Node node)
    {
      return Context.nodeToFlowObject.get(node);
    }

    public String getRootProcessId()
    {
      return rootProcessId;
    }

    public boolean isRootProcess(Process process)
    {
      // Compares by id, so a process counts as root in any context rooted at its own id.
      return process.getId().equals(rootProcessId);
    }

    /**
     * Clears only the static state; each instance's lane map goes away with its Context when the
     * stack is cleared.
     */
    public static void resetState() 
    {
      Context.trackingGroups.clear();
      Context.timingIntervals.clear();
      Context.completedProcesses.clear();
      Context.processToBPD.clear();
      Context.nodeToFlowObject.clear();
      Context.processIdAndLaneIdToParticipant.clear();
      Context.allPos.clear();
    }
  }
}
