/*
 * Extends Task with server-side values such as receipt data, distribution code, instance id and a
 * forced status, plus an ExecutionContext held only by reference. clone produces a copy whose
 * narrative and attachment arrays are new arrays, so replacing entries in one task's arrays does
 * not touch the other. toString builds a one-line summary for logging.
 */
package com.alvilin.server.data;

import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.data.Task;
import com.alvilin.data.TaskAttachment;

import java.math.BigDecimal;
import java.util.Date;

public class svrTask extends Task implements Cloneable {

	private String  origId = null;
	private String  rcvdId = null;
	private java.util.Date rcvdDate = null;
	private java.util.Date lastLogDate = null;
	private Integer lastLogSeq = null;
	private Integer distCode = null;

	private BigDecimal instanceId = null;

	// is this task used to initialize global variable custom columns
	private boolean initGVCustomCols = false;

	private String forcedStatus = null;

	/**
	 * Set and read only through the NotSerialized accessors. clone copies this reference, so a
	 * clone shares the same context object.
	 */
	private ExecutionContext ec = null;

	public svrTask () {
		super();
	}

	public String getOrigId() { return origId; }
	public void setOrigId(String v_origId) { origId = v_origId; }

	public String getRcvdId() { return rcvdId; }
	public void setRcvdId(String v_rcvdId) { rcvdId = v_rcvdId; }

	public Date getRcvdDate() { return rcvdDate; }
	public void setRcvdDate(java.util.Date v_rcvdDate) { rcvdDate = v_rcvdDate; }

	public ExecutionContext getExecutionContextNotSerialized() { return this.ec; }
	public void setExecutionContextNotSerialized(ExecutionContext ec) { this.ec = ec; }

	public java.lang.Integer getDistributionCode() { return distCode; }
	public void setDistributionCode(java.lang.Integer v_distCode) { distCode = v_distCode; }

	public BigDecimal getInstanceId() {  return instanceId; }
	public void setInstanceId(BigDecimal instanceId) {  this.instanceId = instanceId; }

	public boolean isInitGVCustomCols() { return initGVCustomCols; }
	public String getForcedStatus() {  return forcedStatus; }
	public void setForcedStatus(String forcedStatus) {  this.forcedStatus = forcedStatus; }

	public void setInitGVCustomCols(boolean initGVCustomCols) {  this.initGVCustomCols = initGVCustomCols; }

	/**
	 * Shallow copy of this task; the narrative and task attachment arrays are copied
	 * into new arrays holding the same elements.
	 */
	public Object clone() {
		svrTask clone = null;
		try {
			// super.clone copies every field, so at this point the array references are shared;
			// they are replaced below.
			clone = (svrTask) super.clone();

			// Explicitly clone the narrative values
			String[] narrative = this.getNarrative();
			// A null array stays null in the clone through the field copy above.
			if (narrative != null) {
				String[] n = new String[narrative.length];
				for (int i = 0; i < narrative.length; i++) {
					// Strings are immutable, so sharing the elements is enough for an independent
					// narrative.
					n[i] = narrative[i];
				}
				clone.setNarrative(n);
			}

			// Explicitly clone the taskAttachments
			TaskAttachment[] attachments = this.getTaskAttachment();
			if (attachments != null) {
				TaskAttachment[] a = new TaskAttachment[attachments.length];
				for (int i = 0; i < attachments.length; i++) {
					// The TaskAttachment objects themselves are shared, so changing an
					// attachment's contents shows in both tasks.
					a[i] = attachments[i]; //TODO:  clone here?
				}
				clone.setTaskAttachment(a);
			}
		} catch (CloneNotSupportedException cloneEx) {
			// OK, we support cloning.
		}
		// Stays null only if super.clone threw the caught exception.
		return clone;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("svrTask(Task ID = " + this.getId());
		sb.append(", Root VC = " + this.getRootVersioningContext());
		sb.append(", Subject = " + this.getSubject());
		sb.append(", Date Due = " + this.getDateDue());
		sb.append(", Priority = " + this.getPriority());
		sb.append(", InstanceId = " + this.getInstanceId());
		sb.append(", ForcedStatus = " + this.getForcedStatus());
		sb.append(", Narrative = ");
		String[] narrative = this.getNarrative();
		if (narrative != null) {
			// Narrative lines are appended with no separator, so {"a","b"} prints as ab.
			for (int i = 0; i < narrative.length; i++) {
				sb.append(narrative[i]);
			}
		} else {
			sb.append("none");
		}
		sb.append(")");
		return sb.toString();
	}

}
