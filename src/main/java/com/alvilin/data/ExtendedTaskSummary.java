package com.alvilin.data;

import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Task list entry. Every reference field defaults to null and flgAttach to false. Setters store
 * the given objects without copying them.
 */
public class ExtendedTaskSummary implements Serializable {

	private String id = null;
	private ID<POType.User> userId = null;
	private String status = null;
	private ID<POType.Priority> priority = null;
        /**
         * Stored as given, so later changes the caller makes to this Calendar show through.
         */
        private Calendar dateDue = null;
	private String subject = null;
        private String userFrom = null;

        // launched process ref
        private BasedReference<POType.TWProcess> startProcessRef = null;

	/**
	 * Null means no icon code was supplied.
	 */
	private Integer statusIconCode = null;

	private boolean flgAttach = false;

	/**
	 * Both values stay null until set; there is no numeric default.
	 */
	private java.math.BigDecimal executionStatus = null;
	private java.math.BigDecimal assumerId = null;

	private BasedReference<POType.InfoPathForm> attachedFormRef = null;
	private BasedReference<POType.ExternalActivity> attachedExternalActivityRef = null;
	private VersioningContext rootVersioningContext = null;


		public String getId() {
			return id;
		}

		public void setId(String v_id) {
			id = v_id;
		}

		public ID<POType.User> getUserId() {
			return userId;
		}

		public void setUserId(final ID<POType.User> v_userId) {
			userId = v_userId;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(final String v_status) {
			status = v_status;
		}

		public ID<POType.Priority> getPriority() {
			return priority;
		}

		public void setPriority(final ID<POType.Priority> v_priority) {
			priority = v_priority;
		}

		public Calendar getDateDue() {
			return dateDue;
		}

		public void setDateDue(final Calendar v_dateDue) {
			dateDue = v_dateDue;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(final String v_subject) {
			subject = v_subject;
		}

                public String getUserFrom() {
                        return userFrom;
                }

                public void setUserFrom(final String v_userFrom) {
                        userFrom = v_userFrom;
                }

                public void setStartProcessRef(final BasedReference<POType.TWProcess> v_processref) {
                        startProcessRef = v_processref;
                }

                public BasedReference<POType.TWProcess> getStartProcessRef() {
                        return startProcessRef;
                }

		/**
		 * Returns an <code>Integer</code> containing the integer code of the task status icon.
		 */
		public Integer getStatusIconCode() {
			return statusIconCode;
		}
		public void setStatusIconCode(final Integer v_statusIconCode) {
			statusIconCode = v_statusIconCode;
		}

                /**
		 * Returns true if taskList item has launched process
                 */
		public boolean hasProcess() {
			// Derived from startProcessRef rather than stored. Setting the ref to null makes this
			// false.
			return ((startProcessRef != null) ? true : false);
		}

		/**
		 * This is an independent flag. It does not follow attachedFormRef or
		 * attachedExternalActivityRef.
		 */
		public boolean hasAttachment() {
			return flgAttach;
		}
		public void setHasAttachment(final boolean v_flgAttach) {
			flgAttach = v_flgAttach;
		}

		/**
		 * Returns a <code>BigDecimal</code> containing the execution status
		 */
		public BigDecimal getExecutionStatus() {
			return executionStatus;
		}
		public void setExecutionStatus(final BigDecimal v_executionStatus) {
			executionStatus = v_executionStatus;
		}

		/**
		 * Returns a <code>BigDecimal</code> containing the assumer id (if the task has been assumed)
		 */
		public BigDecimal getAssumerId() {
			return assumerId;
		}
		public void setAssumerId(final BigDecimal v_assumerId) {
			assumerId = v_assumerId;
		}

		/**
		 * Returns an InfoPath Form reference which is associated with this task
		 */

		public BasedReference<POType.InfoPathForm> getAttachedFormRef()
                {
                        return attachedFormRef;
                }

                /**
                 * Sets an InfoPath Form reference which will be associated with this task
                 */
		public void setAttachedFormRef(final BasedReference<POType.InfoPathForm> v_attachedFormRef)
                {
                        attachedFormRef = v_attachedFormRef;
                }

                /**
                 * Return true if attached form exists
                 */
		public boolean hasAttachedForm()
			{
				// True exactly when a form reference is set.
				return ((attachedFormRef != null) ? true : false);
			}

		/**
		 * Returns an ExternalActivity reference which is associated with this task
		 */
		public BasedReference<POType.ExternalActivity> getAttachedExternalActivityRef()
			{
				return attachedExternalActivityRef;
			}

		/**
		 * Sets an ExternalActivity reference which will be associated with this task
		 */
		public void setAttachedExternalActivityRef(final BasedReference<POType.ExternalActivity> attachedExternal)
			{
				this.attachedExternalActivityRef = attachedExternal;
			}

		/**
		 * Return true if an External Activity exists
		 */
		public boolean hasAttachedExternalActivity()
			{
				// True exactly when an external activity reference is set.
				return ((attachedExternalActivityRef != null) ? true : false);
			}

	/**
	 * Returns the root versioning context of this task summary.
	 * @return the root versioning context, or null if not defined
	 */
	public VersioningContext getRootVersioningContext()
	{
		return rootVersioningContext;
	}

	/**
	 * Sets the root versioning context of this task summary; only snapshot contexts are accepted.
	 * @param rootVersioningContext the root versioning context to associate, may be null.
	 */
	public void setRootVersioningContext(VersioningContext rootVersioningContext)
	{
		// Null clears the context without any type check.
		if ( rootVersioningContext == null )
		{
			this.rootVersioningContext = rootVersioningContext;
		}
		else if ( !rootVersioningContext.getType().equals(VersioningContext.Type.Snapshot) )
		{
			// A non-snapshot context is rejected before assignment, so the previous value is kept.
			throw new IllegalArgumentException("may only use snapshot context for a root versioning context");
		}
		else
		{
			this.rootVersioningContext = rootVersioningContext;
		}
	}
}
