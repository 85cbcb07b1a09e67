/*
 * Translates one BPD diagram into a blueprint Process made of milestones, lanes, nodes and edges.
 * translate clears the per-run maps and builds milestones from the default pool, or one fake
 * milestone if the pool has none. It then walks outgoing flows depth-first from the empty start
 * event: createNode places each node in a lane and milestone, and createEdge links it once its
 * target exists. The three maps hold state for a single run only. translate, reset and getResult
 * synchronize on the instance, so a read cannot interleave with a run.
 */
package com.alvilin.server.ejb.blueprint;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivityImpl;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesWithIdImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDMilestoneImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.runtime.BPDIdentifiable;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintConstants;
import com.alvilin.data.blueprint.MajorStepType;
import com.alvilin.data.blueprint.Milestone;
import com.alvilin.data.blueprint.MinorStepType;
import com.alvilin.utility.collections.Mapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BPDToBPMNTranslator implements ProcessTranslator<BPDBusinessProcessDiagramImpl, com.alvilin.data.blueprint.Process> {
    private final String blueprintProcessId;
    private final BPDBusinessProcessDiagramImpl diagram;
    private final boolean isRoot;
    private final Map<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> diagrams;
    private final Mapper<String,String> iconUrlMapper;
    private final Mapper<String,Integer> dropIconUrlMapper;

    /**
     * Null until translate runs and after reset; getResult hands out this same object.
     */
    private com.alvilin.data.blueprint.Process process;
    /**
     * Also serves as the visited set for processGraph, which is what stops loops in the flow graph
     * from recursing forever.
     */
    private final Map<String,com.alvilin.data.blueprint.Process.Node> bpNodeIdToNode = CollectionsFactory.newHashMap();
    private final Map<String, com.alvilin.data.blueprint.Process.Lane> laneIdToLane = CollectionsFactory.newHashMap();
    /**
     * Filled in step with laneIdToLane so the lane comparator can always find the diagram lane
     * behind a Process.Lane id.
     */
    private final Map<String, BPDLaneImpl> laneIdToBPDLane = CollectionsFactory.newHashMap();

    public BPDToBPMNTranslator(String blueprintProcessId, BPDBusinessProcessDiagramImpl diagram, boolean isRoot,
            Map<ResolvedID<POType.BPD>,BPDBusinessProcessDiagramImpl> diagrams,
            Mapper<String,String> iconUrlMapper,
            Mapper<String,Integer> dropIconUrlMapper)
        throws AlraNoException
    {
        this.blueprintProcessId = blueprintProcessId;
        this.diagram = diagram;
        this.isRoot = isRoot;
        this.diagrams = diagrams;
        this.iconUrlMapper = iconUrlMapper;
        this.dropIconUrlMapper = dropIconUrlMapper;
    }

    /**
     * Not re-entrant per result: each call discards the previous Process and builds a new one from
     * the current diagram state.
     */
    public synchronized void translate() throws Exception {
        reset();
        process = new com.alvilin.data.blueprint.Process(getBlueprintId(diagram));
        process.setProcessId(blueprintProcessId);
        process.setName(diagram.getName());
        process.setRoot(isRoot);
        // Milestones are taken only from the default pool; the raw List is cast element by element
        // below.
        List milestones = ((BPDPoolImpl) diagram.getDefaultPool()).getMilestones();
        int milestoneXOffset = 0;
        for (int i = 0; i < milestones.size(); ++i) {
            BPDMilestoneImpl milestoneObj = (BPDMilestoneImpl) milestones.get(i);
            Milestone m = new Milestone(getBlueprintId(milestoneObj));
            m.setName(milestoneObj.getName());
            m.setDocumentation(milestoneObj.getDocumentation());
            m.setMajorStepType(MajorStepType.ACTIVITY_TYPE_MILESTONE);
            m.setMinorStepType(MinorStepType.ACTIVITY_TYPE_NORMAL);
            // Milestones are laid side by side: widths 200 and 300 give x values 0 and 200, and
            // leave the offset at 500.
            m.setX(milestoneXOffset);
            m.setWidth(milestoneObj.getWidth());
            milestoneXOffset += m.getWidth();
            m.setFake(false);
            process.getMilestones().add(m);
        }
        // With no modelled milestones, one covering the whole pool width is synthesized, so
        // getDefaultMilestone always finds an element at index 0.
        if (process.getMilestones().isEmpty()) {
            Milestone m = new Milestone("${" + diagram.getBpmnId().toString() +"_default_milestone_id" + "}");
            m.setName("Default");
            m.setMajorStepType(MajorStepType.ACTIVITY_TYPE_MILESTONE);
            m.setMinorStepType(MinorStepType.ACTIVITY_TYPE_NORMAL);
            m.setFake(true);  // this milestone was constructed by the translator (was not retrieved from the LSW model)
            m.setX(0);
            m.setWidth(((BPDPoolImpl) diagram.getDefaultPool()).getDimension().getWidth());
            process.getMilestones().add(m);
        }
        // Only objects reachable by outgoing flows from this start event become nodes, lanes or
        // edges; anything else in the diagram is not translated.
        BPDFlowObjectImpl startEvent = (BPDFlowObjectImpl) diagram.findTheEmptyStartEvent();
        processGraph(startEvent, getDefaultMilestone(process).getId(), diagrams);
        // The lookup works even without stored metadata because the placeholder id depends only on
        // the object's BPMN object id, so it comes out the same each time.
        com.alvilin.data.blueprint.Process.Node startNode = bpNodeIdToNode.get(getBlueprintId(startEvent));
        process.setStartNode(startNode);
        // Sorting runs last because lanes are appended in the order the traversal first meets
        // them.
        sortParticipantLanes(process.getLanes());
    }

    public synchronized void reset() {
        process = null;
        bpNodeIdToNode.clear();
        laneIdToLane.clear();
        laneIdToBPDLane.clear();
    }
    
    /**
     * Relies on translate having added at least one milestone; called before that, get(0) would
     * throw.
     */
    private Milestone getDefaultMilestone(com.alvilin.data.blueprint.Process process) {
        List<Milestone> milestone = process.getMilestones();
        return milestone.get(0);
    }
   
    /**
     * Every lane in the list came from determineProcessLane, which registers its diagram lane too,
     * so the get calls here find an entry.
     */
    private void sortParticipantLanes(List<com.alvilin.data.blueprint.Process.Lane> lanes) {
        // Order the lanes by their index from the diagram (i/e same order as seen in LSW)
        Collections.sort(lanes, new Comparator<com.alvilin.data.blueprint.Process.Lane>(){
            public int compare(com.alvilin.data.blueprint.Process.Lane lane1, com.alvilin.data.blueprint.Process.Lane lane2)
            {
                int index1 = laneIdToBPDLane.get(lane1.getId()).getIndex();
                int index2 = laneIdToBPDLane.get(lane2.getId()).getIndex();
                return index1 - index2;
            }
        });
    }

    public BPDBusinessProcessDiagramImpl getSource() {
        return diagram;
    }

    public synchronized com.alvilin.data.blueprint.Process getResult() {
        return process;
    }

    /**
     * Returns the existing node for an id already seen, so a node reached by several flows is
     * created once and shared by all its incoming edges.
     */
    private com.alvilin.data.blueprint.Process.Node processGraph(BPDFlowObjectImpl obj, String defaultMilestoneId, Map<ResolvedID<POType.BPD>,BPDBusinessProcessDiagramImpl> diagrams) throws BusinessDelegateException {
        String blueprintId = getBlueprintId(obj);
        if (bpNodeIdToNode.containsKey(blueprintId)) {
            return bpNodeIdToNode.get(blueprintId);
        }
        // createNode registers the node in bpNodeIdToNode before the loop below follows its flows,
        // so a flow leading back to it ends at the lookup above.
        com.alvilin.data.blueprint.Process.Node node = createNode(blueprintId, obj, defaultMilestoneId, diagrams);
        List flows = obj.getOutgoingFlows();
        for (int i = 0; i < flows.size(); ++i) {
            BPDFlowImpl flow = (BPDFlowImpl) flows.get(i);
            // The parent's milestone is the fallback for the target, so a node lying past every
            // milestone's width inherits the milestone of the node it was first reached from.
            com.alvilin.data.blueprint.Process.Node toNode = processGraph((BPDFlowObjectImpl) flow.getTarget(), node.getMilestoneId(), diagrams);
            // Edges are added only after the target subtree has been walked, so an edge appears in
            // the list after the nodes it leads to.
            createEdge(flow, node, toNode);
        }
        return node;
    }

    private com.alvilin.data.blueprint.Process.Node createNode(String blueprintId, BPDFlowObjectImpl obj, String defaultMilestoneId, Map<ResolvedID<POType.BPD>,BPDBusinessProcessDiagramImpl> diagrams) throws BusinessDelegateException {
        com.alvilin.data.blueprint.Process.Node node = new com.alvilin.data.blueprint.Process.Node(process, blueprintId);
        process.getNodes().add(node);
        node.setName(obj.getName());
        node.setDocumentation(obj.getDocumentation());

        MajorStepType majorType = MajorStepType.determineMajorType(obj);
        node.setMajorStepType(majorType);
        MinorStepType minorType = MinorStepType.determineMinorType(obj, majorType);
        node.setMinorStepType(minorType);

        // For a subprocess activity the called id comes from cached metadata, or else from
        // resolving the attached process in the diagrams map and reading its blueprint id.
        if (MinorStepType.ACTIVITY_TYPE_SUBPROCESS.equals(minorType) && MajorStepType.ACTIVITY_TYPE_ACTIVITY.equals(majorType)) {
            String subProcessBlueprintId = obj.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_CALLEDID);
            if (subProcessBlueprintId == null) {   
                BPDActivity activity = (BPDActivity) obj.getComponent();
                BPDSubBpdActivityImpl subProcessActivityImpl = (BPDSubBpdActivityImpl) activity.getImplementation();
                BPDBusinessProcessDiagramImpl subProcessDiagram = diagrams.get(Reference.resolve(
                            subProcessActivityImpl.getVersioningContext(), subProcessActivityImpl.getAttachedProcessId())
                );
                subProcessBlueprintId = subProcessDiagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_ID);
                // Writes the resolved id back onto the source object, so later translations of the
                // same diagram skip the lookup; this changes the input diagram.
                obj.setMetadata(BlueprintConstants.METADATA_BLUEPRINT_CALLEDID, subProcessBlueprintId);
            }
            node.setCalledId(subProcessBlueprintId);
        }
        BPDLaneImpl lane = (BPDLaneImpl) obj.getLane();
        com.alvilin.data.blueprint.Process.Lane processLane = determineProcessLane(lane);
        node.setParticipantId(processLane.getId());

        // figure out which milestone to put it in
        int xPos = obj.getPosition().getX();
        for (int i = 0; i < process.getMilestones().size(); ++i) {
            Milestone m = process.getMilestones().get(i);
            if (xPos < m.getWidth()) {
                node.setMilestoneId(m.getId());
                break;
            }
            xPos -= m.getWidth();
        }
        // Reached when x lies beyond the summed widths, as in x=600 above.
        if (node.getMilestoneId() == null) {
            node.setMilestoneId(defaultMilestoneId);
        }

		// Only activities get a color: with color input "Color" it is mapped from the drop icon
		// URL, otherwise from the icon URL.
		if (MajorStepType.ACTIVITY_TYPE_ACTIVITY.equals(node.getMajorStepType())) {
            if ("Color".equals(obj.getColorInput())) {
                node.setColor(dropIconUrlMapper.toExternalValue(obj.getDropIconUrl()));
            } else {
                node.setColor(iconUrlMapper.toExternalValue(obj.getIconUrl()));
            }
        }

        // Registering here, before the caller follows outgoing flows, is what lets processGraph
        // detect revisits and cycles.
        bpNodeIdToNode.put(blueprintId, node);
        return node;
    }

    /**
     * Creates each Process.Lane once per lane blueprint id and records it in both lane maps.
     */
    private com.alvilin.data.blueprint.Process.Lane determineProcessLane(BPDLaneImpl lane) {
        String blueprintId = getBlueprintId(lane);
        com.alvilin.data.blueprint.Process.Lane processLane = laneIdToLane.get(blueprintId);
        if (processLane == null) {
            processLane = new com.alvilin.data.blueprint.Process.Lane(blueprintId, lane.getName());
            // The lane is marked default when its attached participant equals the system
            // participant of the lane diagram's versioning context; with no system participant the
            // translation aborts.
            Reference<POType.Participant> systemParticipantRef =
                ReferenceHelper.getSystemParticipant(((BPDBusinessProcessDiagramImpl)lane.getDiagram()).getVersioningContext());
            if (systemParticipantRef == null)
                throw new IllegalStateException("No default participant defined");
            if (systemParticipantRef.equals(lane.getAttachedParticipant()))
                processLane.setDefault(true);
            process.getLanes().add(processLane);
            laneIdToLane.put(blueprintId, processLane);
            laneIdToBPDLane.put(blueprintId, lane);
        }
        return processLane;
    }

    /**
     * Builds one edge per flow; the label is taken from the flow name only when that name is set
     * visible.
     */
    private com.alvilin.data.blueprint.Process.Edge createEdge(BPDFlowImpl flow, com.alvilin.data.blueprint.Process.Node fromNode, com.alvilin.data.blueprint.Process.Node toNode) {
        com.alvilin.data.blueprint.Process.Edge edge = new com.alvilin.data.blueprint.Process.Edge(getBlueprintId(flow), fromNode, toNode);
        process.getEdges().add(edge);
        // the label is set to an empty string if the flow name is not visible
        if (flow.getNameVisible()) {
            edge.setLabel(flow.getName());
        } else {
            edge.setLabel("");
        }
        edge.setUserLine(getIsUserLine(flow));
        return edge;
    }

    /**
     * Only metadata equal to "true", ignoring case, counts; absent or any other value gives false.
     */
    private boolean getIsUserLine(BPDFlowImpl flow) {
        String userLine = flow.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_ISUSERLINE);
        return userLine != null && userLine.equalsIgnoreCase("true");
    }

    private String getBlueprintId(BPDBeanPropertiesWithIdImpl bpdObj) {
        return getBlueprintMetadata(bpdObj, BlueprintConstants.METADATA_BLUEPRINT_ID);
    }

    /**
     * A generated placeholder is not stored back as metadata, so each call regenerates it from the
     * BPMN object id.
     */
    private String getBlueprintMetadata(BPDBeanPropertiesWithIdImpl bpdObj, String key) {
        String metadata = bpdObj.getMetadata(key);
        if (metadata == null)
            metadata = generateNewBlueprintId(bpdObj);
        return metadata;
    }

    // Forms a placeholder blueprint id from the object id of the object's BPMN id.
    private String generateNewBlueprintId(BPDIdentifiable bpdObj) {
        return "${" + bpdObj.getBpmnId().getObjectId() + "}";
    }
}
