package com.alvilin.data;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * A serializable summary of one task. Every field starts null (or unset) and is filled only
 * through its setter, so callers must allow for null in each getter.
 */
public class TaskSummary implements Serializable
{
   /**
    * This field has no initializer and is set only through setRootVersioningContext.
    */
   private VersioningContext rootVersioningContext;
   private String id = null;
   private BigDecimal userId = null;
   private BigDecimal roleId = null;
   private String userTo = null;
   private String roleTo = null;
   private String status = null;
   private ID<POType.Priority> priority = null;
   private Calendar dateDue = null;
   private String subject = null;
   private String userFrom = null;
   /**
    * This stays null until setStartProcessRef is called, and hasProcess reports whether it has
    * been set.
    */
   private Reference<POType.TWProcess> startProcessRef;
   private Integer statusIconCode = null;
   private BigDecimal executionStatus = null;
   /**
    * Each reference field here is left as null when the task has no such link.
    */
   private Reference<POType.CustomStatus> customStatusRef = null;
   private Reference<POType.InfoPathForm> attachedFormRef = null;
   private Reference<POType.ExternalActivity> attachedExternalActivityRef = null;
   private Reference<POType.BPD> createdByBpdRef;
   private BpmnObjectId createdByBpdFlowObjectId;

   /**
    * Get the Id of the Task.
    *
    * @return Returns the Id of the Task.
    */
   public String getId()
   {
      return id;
   }

   /**
    * Sets the Id of the Task.
    *
    * @param v_id
    *    The Id of the Task to set.
    */
   public void setId(String v_id)
   {
      id = v_id;
   }

   /**
    * Get the userId of the Task.
    *
    * @return Returns the userId of the Task.
    */
   public BigDecimal getUserId()
   {
      return userId;
   }
   /**
    * Role id sits next to user id and is likewise a BigDecimal that is null until set.
    */
   public BigDecimal getRoleId()
   {
      return roleId;
   }
   public void setRoleId(BigDecimal roleId)
   {
      this.roleId = roleId;
   }

   /**
    * Sets the userId of the Task.
    *
    * @param v_userId
    *    The userId of the Task to set.
    */
   public void setUserId(BigDecimal v_userId)
   {
      userId = v_userId;
   }

   /**
    * Get the status of the Task.
    *
    * @return Returns the status of the Task.
    */
   public String getStatus()
   {
      return status;
   }

   /**
    * Sets the status of the Task.
    *
    * @param v_status
    *    The status of the Task to set.
    */
   public void setStatus(String v_status)
   {
      status = v_status;
   }

   /**
    * Get the priority of the Task.
    *
    * @return Returns the priority of the Task.
    */
   public ID<POType.Priority> getPriority()
   {
      return priority;
   }

   /**
    * Sets the priority of the Task.
    *
    * @param v_priority
    *    The priority of the Task to set.
    */
   public void setPriority(ID<POType.Priority> v_priority)
   {
      priority = v_priority;
   }

   /**
    * Get the Due Date of the Task.
    *
    * @return Returns the Due Date of the Task.
    */
   public Calendar getDateDue()
   {
      return dateDue;
   }

   /**
    * Sets the Due Date of the Task.
    *
    * @param v_dateDue
    *    The Due Date of the Task to set.
    */
   public void setDateDue(Calendar v_dateDue)
   {
      dateDue = v_dateDue;
   }

   /**
    * Get the subject of the Task.
    *
    * @return Returns the subject of the Task.
    */
   public String getSubject()
   {
      return subject;
   }

   /**
    * Set the subject of the Task.
    *
    * @param v_subject
    *    The subject of the Task to set.
    */
   public void setSubject(String v_subject)
   {
      subject = v_subject;
   }

   /**
    * Get the name of the User associated with this task.
    *
    * @return Returns the name of the associated User.
    */
   public String getUserFrom()
   {
      return userFrom;
   }

   /**
    * Set the name of the User associated with this task.
    *
    * @param v_userFrom
    *    The name of the User associated with the Task to set.
    */
   public void setUserFrom(String v_userFrom)
   {
      userFrom = v_userFrom;
   }

   /**
    * Set a reference to the process associated with this Task Summary.
    *
    * @param v_processref Reference to Process
    */
   public void setStartProcessRef(Reference<POType.TWProcess> v_processref)
   {
      startProcessRef = v_processref;
   }

   /**
    * Get a referece to the process associated with this Task Summary.
    *
    * @return Reference to TWProcess
    */
   public Reference<POType.TWProcess> getStartProcessRef()
   {
      return startProcessRef;
   }

   /**
    * Get the icon's code for this Task's status.
    * @return Returns the Icon code
    */
   public Integer getStatusIconCode()
   {
      return statusIconCode;
   }

   /**
    * Set the icon's code for this Task's status.
    * @param v_statusIconCode The code to set.
    */
   public void setStatusIconCode(Integer v_statusIconCode)
   {
      statusIconCode = v_statusIconCode;
   }

   /**
    * Returns 'true' if this Task is associated with a Process.
    */
   public boolean hasProcess()
   {
      // This checks only for a non-null reference and does not look inside it; setting a null
      // reference makes the task count as having no process again.
      return (startProcessRef != null);
   }

   /**
    * Get exectuion status of the Task.
    * @return execution status of the Task
    */
   public BigDecimal getExecutionStatus()
   {
      return executionStatus;
   }

   /**
    * Set execution status of the Task.
    * @param v_executionStatus status to set
    */
   public void setExecutionStatus(BigDecimal v_executionStatus)
   {
      executionStatus = v_executionStatus;
   }

   /**
    * Get reference to the custom status for the task.
    * @return customStatus
    */
   public Reference<POType.CustomStatus> getCustomStatusRef()
   {
      return customStatusRef;
   }

   /**
    * Set reference to the custom status for the task.
    * @param v_customStatusId customStatusId
    */
   public void setCustomStatusRef(Reference<POType.CustomStatus> v_customStatusId)
   {
      customStatusRef = v_customStatusId;
   }

   /**
    * Get reference to the InfoPath Form attached to the task.
    * @return formId
    */
   public Reference<POType.InfoPathForm> getAttachedFormRef()
   {
      return attachedFormRef;
   }

   /**
    * Set reference to the InfoPath Form attached to the task.
    * @param v_attachedFormId InfoPath Form id
    */
   public void setAttachedFormRef(Reference<POType.InfoPathForm> v_attachedFormId)
   {
      attachedFormRef = v_attachedFormId;
   }

   /**
    * Get reference to the external activity attached to the task.
    * @return externalActivityId
    */
   public Reference<POType.ExternalActivity> getAttachedExternalActivityRef()
   {
      return attachedExternalActivityRef;
   }

   /**
    * Set reference to the external activity attached to the task.
    * @param v_attachedExternalActivityId External Activity id
    */
   public void setAttachedExternalActivityRef(Reference<POType.ExternalActivity> v_attachedExternalActivityId)
   {
      attachedExternalActivityRef = v_attachedExternalActivityId;
   }

   /**
    * userTo and roleTo are separate fields. Setting one does not clear the other, so both may hold
    * values.
    */
   public String getUserTo()
   {
      return userTo;
   }

   public void setUserTo(String userTo)
   {
      this.userTo = userTo;
   }

   public String getRoleTo()
   {
      return roleTo;
   }

   public void setRoleTo(String roleTo)
   {
      this.roleTo = roleTo;
   }

   /**
    * This is kept apart from createdByBpdRef. Either may be set without the other, so callers must
    * check each for null.
    */
   public BpmnObjectId getCreatedByBpdFlowObjectId()
   {
      return createdByBpdFlowObjectId;
   }

   public void setCreatedByBpdFlowObjectId(BpmnObjectId createdByBpdFlowObjectId)
   {
      this.createdByBpdFlowObjectId = createdByBpdFlowObjectId;
   }

   /**
    * Get a referece to the BPD that created this Task.
    *
    * @return Reference to BPD
    */
   public Reference<POType.BPD> getCreatedByBpdRef()
   {
      return createdByBpdRef;
   }

   public void setCreatedByBpdRef(Reference<POType.BPD> createdByBpdRef)
   {
      this.createdByBpdRef = createdByBpdRef;
   }

   /**
    * A task is treated as an InfoPath task whenever an attached form reference is present,
    * whatever that reference points to.
    */
   public boolean isInfoPathTask()
   {
      return attachedFormRef != null;
   }

   /**
    * A task counts as an external activity task whenever the reference is non-null.
    */
   public boolean isExternalActivityTask()
   {
      return attachedExternalActivityRef != null;
   }

   /**
    * This is true if either attachment is set. Both can be set at once, because the setters do not
    * clear each other.
    */
   public boolean isExternalTask()
   {
      return isInfoPathTask() || isExternalActivityTask();
   }

   public VersioningContext getRootVersioningContext()
   {
      return rootVersioningContext;
   }

   public void setRootVersioningContext(VersioningContext rootVersioningContext)
   {
      this.rootVersioningContext = rootVersioningContext;
   }
}
