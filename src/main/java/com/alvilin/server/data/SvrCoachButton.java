/*
 * Holds server-side settings for a coach button on top of the CoachButton base type, as plain
 * values read and written through matching getter and setter pairs. No method checks or links one
 * field to another, so callers must keep related values consistent themselves. The class is marked
 * Serializable so that a configured button can be passed on as one object.
 */
package com.alvilin.server.data;

import com.alvilin.data.CoachButton;

import java.io.Serializable;
import java.math.BigDecimal;

public class SvrCoachButton extends CoachButton implements Serializable {

	/**
	 * Reference fields such as routing stay null until set, so readers of these getters must treat
	 * null as unset.
	 */
	private BigDecimal routing          = null;
	private Integer    componentId      = null;

	private BigDecimal businessRuleId   = null;
	/**
	 * Like every other boolean flag here, this defaults to true, so a new button has every flag on
	 * until a setter clears it. It is stored independently of businessRuleId.
	 */
	private boolean executeWhenBusinessRule = true;

	private boolean clearRouting        = true;
	private boolean changeDueDate       = true;
	private boolean forwardMessage      = true;

	private boolean proceedNextStep     = true;
	/**
	 * Kept apart from proceedNextStep and quitProcess: nothing here stops nextRouting being set
	 * while proceedNextStep is false or quitProcess is true.
	 */
	private BigDecimal nextRouting	    = null;
	private boolean quitProcess         = true;

	private boolean changeToDoItem      = true;
	/**
	 * A null status is kept as it is, and no value is validated against known statuses.
	 */
	private String newStatus            = null;
	private boolean writeLogRecord      = true;
	private BigDecimal fwdReplyToDoItem = null;
	private String errorStatusName      = null;

	public void setRouting(BigDecimal routing) { this.routing = routing; }
	public BigDecimal getRouting() { return routing; }

	public void setBusinessRuleId(BigDecimal businessRuleId) { this.businessRuleId = businessRuleId; }
	public BigDecimal getBusinessRuleId() { return businessRuleId; }

	public void setExecuteWhenBusinessRule(boolean executeWhenBusinessRule) { this.executeWhenBusinessRule = executeWhenBusinessRule; }
	/**
	 * Boolean getters use the get prefix rather than is, which JavaBeans introspection still
	 * accepts for boolean properties.
	 */
	public boolean getExecuteWhenBusinessRule() { return executeWhenBusinessRule; }

	public void setClearRouting(boolean clearRouting) { this.clearRouting = clearRouting; }
	public boolean getClearRouting() { return clearRouting; }

	public void setChangeDueDate(boolean changeDueDate) { this.changeDueDate = changeDueDate; }
	public boolean getChangeDueDate() { return changeDueDate; }

	public void setForwardMessage(boolean forwardMessage) { this.forwardMessage = forwardMessage; }
	public boolean getForwardMessage() { return forwardMessage; }

	public void setProceedNextStep(boolean proceedNextStep) { this.proceedNextStep = proceedNextStep; }
	public boolean getProceedNextStep() { return proceedNextStep; }

	public void setNextRouting(BigDecimal nextRouting) { this.nextRouting = nextRouting; }
	public BigDecimal getNextRouting() { return nextRouting; }

	/**
	 * Define this button to be a Quit instead of Next.
	 */
	public void setQuitProcess(boolean quitProcess) {  this.quitProcess = quitProcess; }
	public boolean getQuitProcess() { return quitProcess; }

	public void setChangeToDoItem(boolean changeToDoItem) { this.changeToDoItem = changeToDoItem; }
	public boolean getChangeToDoItem() { return changeToDoItem; }

	public void setNewStatus(String newStatus) { this.newStatus = newStatus; }
	public String getNewStatus() { return newStatus; }

	public void setWriteLogRecord(boolean writeLogRecord) { this.writeLogRecord = writeLogRecord; }
	public boolean getWriteLogRecord() { return writeLogRecord; }

	public void setFwdReplyToDoItem(BigDecimal fwdReplyToDoItem) { this.fwdReplyToDoItem = fwdReplyToDoItem; }
	public BigDecimal getFwdReplyToDoItem() { return fwdReplyToDoItem; }

	public void setErrorStatusName(String errorStatusName) { this.errorStatusName = errorStatusName; }
	public String getErrorStatusName() { return errorStatusName; }

	public void setComponentId(Integer componentId) { this.componentId = componentId; }
	public Integer getComponentId() { return componentId; }

	
}
