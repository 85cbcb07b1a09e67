/*
 * Builds a serializable record of one task or process instance plus a list of named, typed string
 * values, and writes it out either as a debug string or as simple one-field-per-line XML. Six
 * constructors fill the identifying fields from different sources: a workflow execution context, a
 * persisted task, a BPD execution context (with or without an end time), a simulated process
 * instance, or nothing at all. Where a BPD definition can be reached, its name, guid and context
 * come from a tree-element lookup held in the registry. Every constructor ends by generating a
 * synchronization id from server configuration, and the user setter resolves the username through
 * the user service.
 */
package com.alvilin.component.trackingpoint.worker;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.simulation.GPerfProcessInstance;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.TrackingUUID;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.core.UserCore;
import com.alvilin.simulation.bpd.SimBPDProcess;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class TrackedValuesRecord implements Serializable
{
	/**
	 * Java serialization compares this id when reading, so changing it makes previously serialized
	 * records unreadable.
	 */
	private static final long serialVersionUID = -3216148089494788626L;

	/**
	 * Stored in status; a new record starts as STATUS_SUCCEEDED and changes only through
	 * setStatus.
	 */
	public final static int 			STATUS_SUCCEEDED = 1;
	public final static int 			STATUS_FAILED = 2;

	/**
	 * All non-transient fields are serialized with the record, so each field's type must itself be
	 * serializable or writing the record fails.
	 */
	private String 						synchronizationId;
	/**
	 * Task ids are kept as strings because several sources append an "a" suffix to a numeric id,
	 * e.g. id 42 becomes "42a"; the BigDecimal setters convert with toString.
	 */
	private String 						taskId;
	private BigDecimal 					userId;
	/**
	 * Kept alongside userId: setUserId looks it up, setUserInfo takes it as given, and no other
	 * code changes it.
	 */
	private String 						username;
	private String 						assignedGroupId;
	private VersioningContext 			rootVersioningContext;
	private Reference<?> 				startingProcessRef;
	private String 						bpdName;
	private VersioningContext 			startingProcessContext;
	private String 						startingProcessGuid;
	private String 						activityName;
	private String 						createdByProcessItemId;
	private Timestamp 					creationTime;
	private Timestamp 					startTime;
	private Timestamp 					endTime;
	private int 						status = STATUS_SUCCEEDED;
	private String 						functionalTaskId;
	private String 						parentTaskId;
	private String 						groupExternalUniqueId;
	private VersioningContext 			groupVersioningContext;
	private String 						pointExternalUniqueId;
	private VersioningContext 			pointVersioningContext;
	private Timestamp 					when;
	/**
	 * Created empty by every constructor, so it is never null; addValue appends to it and
	 * getValues exposes the same list.
	 */
	private List <TrackedValue>			values;
	
	/**
	 * Task id is the context id plus "a". When the context carries a BPD token snapshot with a BPD
	 * instance id, that id becomes both the functional and the parent task id; otherwise both
	 * reuse the suffixed context id and the context's starting process reference is kept instead.
	 * No times are set here.
	 */
	public TrackedValuesRecord (ExecutionContext planToExecute, BigDecimal inUserID) 
	{
		values = CollectionsFactory.newArrayList();
		setTaskId(planToExecute.getExecutionContextId()+ "a");
		// Both checks are needed: the snapshot may be absent, and a present snapshot may have no
		// instance id; calling getData on either null would throw.
		if (planToExecute.getBPDTokenSnapshot()  != null && planToExecute.getBPDTokenSnapshot().getBpdInstanceId() != null) {			
			setFunctionalTaskId(planToExecute.getBPDTokenSnapshot().getBpdInstanceId().getData());
			setParentTaskId (planToExecute.getBPDTokenSnapshot().getBpdInstanceId().getData());
		}else {
			setFunctionalTaskId(planToExecute.getExecutionContextId()+ "a");
			setParentTaskId (planToExecute.getExecutionContextId()+ "a");
			setStartingProcessRef(planToExecute.getStartingProcessRef());
		}
		setRootVersioningContext(planToExecute.getRootVersioningContext());
		setUserId (inUserID);
		setSynchronizationId();
	}

	/**
	 * Copies the task's received, read and closed times as creation, start and end time, then
	 * fills ids and BPD details from the task.
	 */
	public TrackedValuesRecord (Task pit, BigDecimal inUserID) throws AlraNoException 
	{
		values = CollectionsFactory.newArrayList();
		setTaskId(ID.getBigDecimal(pit.getTaskId())+"a");
		setCreationTime(pit.getRcvdDatetime());
		setStartTime(pit.getReadDatetime());
		setEndTime(pit.getCloseDatetime());	    	
    	// A task with a BPD instance takes that instance id, without suffix, as functional id and
    	// looks up the creating BPD in the task's snapshot; if the lookup finds nothing, name,
    	// guid and starting context stay null.
    	if (pit.getBpdInstanceId()  != null) {
	    	setFunctionalTaskId(ID.getBigDecimal(pit.getBpdInstanceId()));
	    	setParentTaskId (ID.getBigDecimal(pit.getBpdInstanceId()));
	    	VersioningContext vc = VersioningContext.forSnapshot(pit.getSnapshotId());
	    	TWTreeElement twte =  getBPDElement(vc, pit.getCreatedByBpdRef());
	    	if (twte != null) {
	    		setBpdName(twte.getName());
	    		setStartingProcessGuid(twte.getGuid());
	    		setStartingProcessContext(twte.getVersioningContext());
	    	}
    	}else {
	    	// Without a BPD instance the functional id is the original task id plus "a", and the
	    	// task's start process reference is recorded instead.
	    	setFunctionalTaskId(ID.getBigDecimal(pit.getOrigTaskId())+"a");
	    	setStartingProcessRef(pit.getStartProcessRef());
    	}
		
		// The root context is built from the snapshot id together with getTip, unlike the
		// one-argument forSnapshot used for the BPD lookup above.
		setRootVersioningContext(VersioningContext.forSnapshot(pit.getSnapshotId(), pit.getTip()));
		// Whatever parent id the BPD branch set is replaced here: the received task id plus "a"
		// when present, else this task's own id plus "a", so this constructor always leaves a
		// suffixed parent id.
		if (pit.getRcvdTaskId() !=null)
			setParentTaskId(ID.getBigDecimal(pit.getRcvdTaskId())+"a");
		else
			setParentTaskId (ID.getBigDecimal(pit.getTaskId())+"a");
		
	    setUserId (inUserID);
	    setSynchronizationId();
	}

	/**
	 * Task, functional and parent ids are all the instance id, without suffix. The BPD is found
	 * through the root node of the execution tree; name and guid stay null if it is not found, but
	 * the starting process context is the root node's context in every case. No start or end time
	 * is set.
	 */
	public TrackedValuesRecord (BPDExecutionContext plan, BigDecimal inUserID) throws AlraNoException 
	{
		values = CollectionsFactory.newArrayList();
		setTaskId(plan.getInstanceId().getData());
    	setFunctionalTaskId(plan.getInstanceId().getData());
    	setParentTaskId (plan.getInstanceId().getData());
    	BPDExecutionTreeNode node = plan.getExecutionTree().getRoot();
    	TWTreeElement twte =  getBPDElement(node.getVersioningContext(), node.getDiagramId());
    	if (twte != null) {
    		setBpdName(twte.getName());
    		setStartingProcessGuid(twte.getGuid());
    	}
    	setStartingProcessContext(node.getVersioningContext());
		
		setCreationTime(plan.getCreateDateTime());
		
		setRootVersioningContext(plan.getRootVersioningContext());

	    setUserId (inUserID);
	    setSynchronizationId();
	}
	
	/**
	 * Resolves the diagram reference against the context, then delegates to the ID overload with
	 * the resolved context and id. When resolution yields null, null is returned, so callers treat
	 * a missing BPD as absent details rather than an error.
	 */
	private TWTreeElement getBPDElement(VersioningContext versioningContext, Reference<POType.BPD> diagramRefFromRoot) {
		ResolvedID<POType.BPD> refID = Reference.resolveQuietly(versioningContext, diagramRefFromRoot);
		if (refID == null) {
			return null;
		}
    	return getBPDElement(refID.getVersioningContext(), refID.getId());		
	}


	/**
	 * Fetches the map of BPD tree elements for the context, keyed by the (context, BPD type) pair,
	 * and picks the element by id. A null map and an id missing from the map both yield null; the
	 * unchecked cast assumes the lookup returns a map keyed by ID.
	 */
	@SuppressWarnings("unchecked") 
	private TWTreeElement getBPDElement(VersioningContext vc, ID<POType.BPD> id) {
		Map<ID, TWTreeElement> elements = (Map<ID, TWTreeElement>)getTreeElementsLookup().lookup(new Pair<VersioningContext, POType>(vc, POType.BPD));
		
		if (elements == null) {
			return null;
		}

		return elements.get(id);
	}

	/**
	 * Same as the two-argument BPD constructor, plus the root node's diagram reference as starting
	 * process reference and timing: start time equals creation time and end time is the given
	 * value. Example: created at 10:00 with timeValue 10:05 gives start 10:00 and end 10:05.
	 */
	public TrackedValuesRecord (BPDExecutionContext plan, BigDecimal inUserID, Timestamp timeValue) throws AlraNoException 
	{
		values = CollectionsFactory.newArrayList();
		setTaskId(plan.getInstanceId().getData());
    	setFunctionalTaskId(plan.getInstanceId().getData());
    	setParentTaskId (plan.getInstanceId().getData());
    	setRootVersioningContext(plan.getRootVersioningContext());
    	setStartingProcessRef(plan.getExecutionTree().getRoot().getDiagramRefFromRoot());
    	BPDExecutionTreeNode node = plan.getExecutionTree().getRoot();
    	TWTreeElement twte =  getBPDElement(node.getVersioningContext(), node.getDiagramId());
    	if (twte != null) {
    		setBpdName(twte.getName());
    		setStartingProcessGuid(twte.getGuid());
    	}
    	setStartingProcessContext(node.getVersioningContext());
		
		setCreationTime(plan.getCreateDateTime());
		setStartTime(plan.getCreateDateTime());
		setEndTime(timeValue);

	    setUserId (inUserID);
	    setSynchronizationId();
	}

	/**
	 * For callers that fill fields through setters; it still gets a synchronization id and an
	 * empty value list, but getTaskId returns null until a task id is set.
	 */
	public TrackedValuesRecord() {
		values = CollectionsFactory.newArrayList();
		setSynchronizationId();
	}

	/**
	 * All three task ids are the root instance id as a decimal string with no "a" suffix, e.g. id
	 * 7 gives "7" for each. Process name, guid and context come from the process, and when is
	 * taken from the simulation's current time.
	 */
	public TrackedValuesRecord(GPerfProcessInstance rootInstance) {
		values = CollectionsFactory.newArrayList();
		setTaskId(new BigDecimal(rootInstance.getRootInstance().getId()));
		// getTaskId already returns the string form, so the String setters run and the three ids
		// are identical.
		setFunctionalTaskId(getTaskId());
		setParentTaskId (getTaskId());
		setBpdName(rootInstance.getProcess().getName());
		setStartingProcessGuid(rootInstance.getProcess().getProcessGuid());
    	setStartingProcessContext(rootInstance.getProcess().getVersioningContext());
		setCreationTime(new Timestamp(rootInstance.getCreated()));
		setWhen(new Timestamp(rootInstance.getProcess().getSimulation().getCurrentTime()));        	        		        	
		// The cast requires the root instance's process to be a SimBPDProcess; any other type
		// throws ClassCastException here.
		setRootVersioningContext( ((SimBPDProcess)rootInstance.getRootInstance().getProcess()).getRootVersioningContext());
		// A zero value is skipped, leaving the field null instead of a Timestamp at epoch 0; the
		// same holds for the end time below.
		if (rootInstance.getStarted() != 0l) {
			setStartTime(new Timestamp(rootInstance.getStarted()));        	        		        	
		}
		if (rootInstance.getEnded() != 0l) {
			setEndTime(new Timestamp(rootInstance.getEnded()));        	        		        	
		}
		setSynchronizationId();
	}
	
	public String getSynchronizationId() {
		return synchronizationId;
	}

	/**
	 * Joins the next tracking UUID with the decimal hash of this process server's name; a negative
	 * hash keeps its sign, e.g. hash -1234 appends "-1234". A null name throws
	 * NullPointerException at hashCode.
	 */
	private void setSynchronizationId(){
		String name = TWConfiguration.getInstance().getCommon().getProcessServerId().getName();
		this.synchronizationId = TrackingUUID.getNextTrackingUUID() + Integer.toString(name.hashCode());
	}
		
	public String getTaskId() {
		return taskId;
	}

	/**
	 * Throws NullPointerException on a null id, whereas the String overload stores null as given.
	 */
	public void setTaskId(BigDecimal taskId) {
		this.taskId = taskId.toString();
	}
	
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public BigDecimal getUserId() {
		return userId;
	}

	/**
	 * A null id clears the username without calling UserCore; otherwise every call performs a
	 * lookup, which setUserInfo avoids when the name is already known.
	 */
	public void setUserId(BigDecimal userId) {
		this.userId = userId;
		this.username = (userId == null ? null : UserCore.getUsername(userId));
	}

	/**
	 * Sets the user id and name directly, without looking up the username.
	 * @param userId the id of the user (or null if there is no user)
	 * @param userName the name of the user (or null if there is no user)
	 */
	public void setUserInfo(BigDecimal userId, String userName) {
		this.userId = userId;
		this.username = userName;
	}

	public String getUsername() {
		return this.username;
	}

	public String getAssignedGroupId() {
		return assignedGroupId;
	}

	public void setAssignedGroupId(String assignedGroupId) {
		this.assignedGroupId = assignedGroupId;
	}

	public VersioningContext getRootVersioningContext() {
		return rootVersioningContext;
	}

	public void setRootVersioningContext(
			VersioningContext rootVersioningContext) {
		this.rootVersioningContext = rootVersioningContext;
	}

	public VersioningContext getStartingProcessContext() {
		return startingProcessContext;
	}

	public void setStartingProcessContext(VersioningContext startingProcessContext) {
		this.startingProcessContext = startingProcessContext;
	}

	public Reference<?> getStartingProcessRef() {
		return startingProcessRef;
	}

	public void setStartingProcessRef(Reference<?> startingProcessRef) {
		this.startingProcessRef = startingProcessRef;
	}

	public String getBpdName() {
		return bpdName;
	}

	public void setBpdName(String bpdName) {
		this.bpdName = bpdName;
	}

	public String getStartingProcessGuid() {
		return startingProcessGuid;
	}

	public void setStartingProcessGuid(String startingProcessGuid) {
		this.startingProcessGuid = startingProcessGuid;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getCreatedByProcessItemId() {
		return createdByProcessItemId;
	}

	public void setCreatedByProcessItemId(String createdByProcessItemId) {
		this.createdByProcessItemId = createdByProcessItemId;
	}

	public Timestamp getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Timestamp creationTime) {
		this.creationTime = creationTime;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFunctionalTaskId() {
		return functionalTaskId;
	}

	/**
	 * As with setTaskId, this overload throws on null while the String overload accepts it.
	 */
	public void setFunctionalTaskId(BigDecimal functionalTaskId) {
		this.functionalTaskId = functionalTaskId.toString();
	}

	public void setFunctionalTaskId(String functionalTaskId) {
		this.functionalTaskId = functionalTaskId;
	}

	public String getParentTaskId() {
		return parentTaskId;
	}

	/**
	 * Constructors call this before or instead of the String overload; either form stores the same
	 * text for the same number.
	 */
	public void setParentTaskId(BigDecimal parentTaskId) {
		this.parentTaskId = parentTaskId.toString();
	}

	public void setParentTaskId(String parentTaskId) {
		this.parentTaskId = parentTaskId;
	}

	public String getGroupExternalUniqueId() {
		return groupExternalUniqueId;
	}

	public void setGroupExternalUniqueId(String groupExternalUniqueId) {
		this.groupExternalUniqueId = groupExternalUniqueId;
	}

	public String getPointExternalUniqueId() {
		return pointExternalUniqueId;
	}

	public void setPointExternalUniqueId(String pointExternalUniqueId) {
		this.pointExternalUniqueId = pointExternalUniqueId;
	}

	public Timestamp getWhen() {
		return when;
	}

	public void setWhen(Timestamp when) {
		this.when = when;
	}

	/**
	 * Appends in call order; duplicate external ids are kept as separate entries, and that order
	 * is kept in toString and XML output.
	 */
	public void addValue (String externalId, String type, String value) {
		values.add(new TrackedValue(externalId, type, value));
	}

	/**
	 * Returns the record's own list, not a copy, so changes made through it affect the record and
	 * its output.
	 */
	public List<TrackedValue> getValues() {
		return values;
	}

	public VersioningContext getGroupVersioningContext() {
		return groupVersioningContext;
	}

	public void setGroupVersioningContext(VersioningContext groupVersioningContext) {
		this.groupVersioningContext = groupVersioningContext;
	}

	public VersioningContext getPointVersioningContext() {
		return pointVersioningContext;
	}

	public void setPointVersioningContext(VersioningContext pointVersioningContext) {
		this.pointVersioningContext = pointVersioningContext;
	}

	/**
	 * The prefix uses Object's identity hash, since the class does not override hashCode; null
	 * fields print as "null", username is left out, and each tracked value follows separated by a
	 * space.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("TrackedValuesRecord-").append(hashCode()).append(" ");
		result.append("taskId ").append(taskId).append(" ");
		result.append("userId ").append(userId).append(" ");
		result.append("assignedGroupId ").append(assignedGroupId).append(" ");
		result.append("rootVersioningContext ").append(rootVersioningContext).append(" ");
		result.append("startingProcessRef ").append(startingProcessRef).append(" ");
		result.append("bpdName ").append(bpdName).append(" ");
		result.append("startingProcessGuid ").append(startingProcessGuid).append(" ");
		result.append("activityName ").append(activityName).append(" ");
		result.append("createdByProcessItemId ").append(createdByProcessItemId).append(" ");
		result.append("creationTime ").append(creationTime).append(" ");
		result.append("startTime ").append(startTime).append(" ");
		result.append("endTime ").append(endTime).append(" ");
		result.append("status ").append(status).append(" ");
		result.append("functionalTaskId ").append(functionalTaskId).append(" ");
		result.append("parentTaskId ").append(parentTaskId).append(" ");
		result.append("groupExternalUniqueId ").append(groupExternalUniqueId).append(" ");
		result.append("pointExternalUnqiueId ").append(pointExternalUniqueId).append(" ");
		result.append("when ").append(when);
		for (TrackedValue val : values) {
			result.append(" ");
			result.append(val.toString());
		}
		return result.toString();
	}
	
	/**
	 * Writes an opening tag line, one line per field as <Name>value</Name>, each tracked value as
	 * a nested block, then the closing tag. Null fields become empty elements, e.g. a missing end
	 * time gives <EndTime></EndTime>. Username, bpdName, activityName, startingProcessGuid and the
	 * group, point and starting-process contexts are not written. The writer is neither flushed
	 * nor closed.
	 */
	public void writeAsXML(BufferedWriter out) throws IOException {
		out.write("<TrackedValuesRecord>");
		out.newLine();
		
		writeAsXML(out, "SynchronizationId", getSynchronizationId());
		writeAsXML(out, "TaskId", getTaskId());
		writeAsXML(out, "UserId", getUserId());
		writeAsXML(out, "AssignedGroupId", getAssignedGroupId());
		writeAsXML(out, "RootVersioningContext", getRootVersioningContext());
		writeAsXML(out, "StartingProcessRef", getStartingProcessRef());
		writeAsXML(out, "CreatedByProcessItemId", getCreatedByProcessItemId());
		writeAsXML(out, "CreationTime", getCreationTime());
		writeAsXML(out, "StartTime", getStartTime());
		writeAsXML(out, "EndTime", getEndTime());
		// Converted to text so the String overload handles it; a succeeded record writes
		// <Status>1</Status>.
		writeAsXML(out, "Status", String.valueOf(getStatus()));
		writeAsXML(out, "FunctionalTaskId", getFunctionalTaskId());
		writeAsXML(out, "ParentTaskId", getParentTaskId());
		writeAsXML(out, "GroupExternalUniqueId", getGroupExternalUniqueId());
		writeAsXML(out, "PointExternalUniqueId", getPointExternalUniqueId());
		writeAsXML(out, "When", getWhen());
		for (TrackedValuesRecord.TrackedValue trackedValue : values) {
			trackedValue.writeAsXML(out);
		}

		out.write("</TrackedValuesRecord>");
		out.newLine();
	}

	/**
	 * Text values pass through escapeXml, so a value such as a<b is written as a&lt;b; the element
	 * name itself is written as given.
	 */
	private static void writeAsXML(BufferedWriter out, String fieldName, String value) throws IOException {
		openElement(out, fieldName);
		if (value != null) {
			out.write(escapeXml(value));
		}
		closeElement(out, fieldName);
	}

	// Escapes XML markup characters so text values cannot break the element structure
	private static String escapeXml(String value) {
		// The ampersand must be replaced first; otherwise the "&" inside entities produced by the
		// later replacements would be escaped again, e.g. "<" would end up as "&amp;lt;" instead
		// of "&lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * These typed overloads write the value's toString, or nothing for null, between the same open
	 * and close tags.
	 */
	private static void writeAsXML(BufferedWriter out, String fieldName, BigDecimal value) throws IOException {
		openElement(out, fieldName);
		if (value != null) {
			out.write(value.toString());
		}
		closeElement(out, fieldName);
	}

	private static void writeAsXML(BufferedWriter out, String fieldName, ID<?> value) throws IOException {
		openElement(out, fieldName);
		if (value != null) {
			out.write(value.toString());
		}
		closeElement(out, fieldName);
	}

	private static void writeAsXML(BufferedWriter out, String fieldName, Reference<?> value) throws IOException {
		openElement(out, fieldName);
		if (value != null) {
			out.write(value.toString());
		}
		closeElement(out, fieldName);
	}

	private static void writeAsXML(BufferedWriter out, String fieldName, VersioningContext value) throws IOException {
		openElement(out, fieldName);
		if (value != null) {
			out.write(value.toString());
		}
		closeElement(out, fieldName);
	}

	private static void writeAsXML(BufferedWriter out, String fieldName, Timestamp value) throws IOException {
		openElement(out, fieldName);
		if (value != null) {
			out.write(value.toString());
		}
		closeElement(out, fieldName);
	}

	/**
	 * Writes the start tag without a line break so the value follows on the same line;
	 * closeElement ends that line.
	 */
	private static void openElement(BufferedWriter out, String fieldName) throws IOException {
		out.write("<");
		out.write(fieldName);
		out.write(">");
	}

	private static void closeElement(BufferedWriter out, String fieldName) throws IOException {
		out.write("</");
		out.write(fieldName);
		out.write(">");
		out.newLine();
	}

	/**
	 * Not stored in a field, so the lookup object never becomes part of a serialized record.
	 */
	private static ContextAndTypeTreeElementsLookup getTreeElementsLookup() {
		return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
	}


	/**
	 * An immutable triple of strings; any of the three may be null, which prints as "null" in
	 * toString and as an empty element in XML.
	 */
	public static class TrackedValue implements Serializable
	{
		private final String 					externalUniqueId;
		private final String 					type;
		private final String 					value;
		
		public TrackedValue(String externalUniqueId, String type, String value)
		{
			this.externalUniqueId = externalUniqueId;
			this.type = type;
			this.value = value;
		}
		
		public String getExternalUniqueId() {
			return externalUniqueId;
		}
		public String getType() {
			return type;
		}
		public String getValue() {
			return value;
		}
		
		/**
		 * Uses the outer class's private static String writer, so every part is escaped the same
		 * way as the record's text fields.
		 */
		public void writeAsXML(BufferedWriter out) throws IOException {
			out.write("<TrackedValue>");
			out.newLine();

			TrackedValuesRecord.writeAsXML(out, "ExternalUniqueId", getExternalUniqueId());
			TrackedValuesRecord.writeAsXML(out, "Type", getType());
			TrackedValuesRecord.writeAsXML(out, "Value", getValue());

			out.write("</TrackedValue>");
			out.newLine();
		}

		public String toString() {
			StringBuilder result = new StringBuilder();
			result.append("TrackedValue-").append(hashCode()).append(" ");
			result.append("externalUniqueId ").append(externalUniqueId).append(" ");
			result.append("type ").append(type).append(" ");
			result.append("value ").append(value);
			return result.toString();
		}
	}
}
