/*
 * Holds the persisted state of one running instance of a BPD as typed fields, and exposes each of
 * them both through typed getters and setters and through generic name-keyed access
 * (getPropertyValue, setPropertyValue, getPropertyNames). Every setter routes through
 * firePropertyChange, which records changed names in changedProperties until
 * clearLocalModificationState resets it, and toString reports that flag beside each value.
 * Validators are built lazily per property name and cached in transient fields. The only outgoing
 * reference reported as a dependency is bpdRef, which updateExternalDependencies can swap using a
 * reference map. toXML and clonePO copy the same field set into XML elements or a new BPDInstance.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 *
 * Represents an instantiation of a BPD.
 *
 */

public abstract class BPDInstanceAutoGen extends AbstractRootPO<POType.BPDInstance>
        implements Serializable, UnversionedPO
{
    /**
     * Property-name keys shared by getPropertyValidator, getPropertyNames, getPropertyValue,
     * setPropertyValue, the change-tracking set, toString and toXML; renaming a value here changes
     * the name under which the property is looked up and emitted everywhere at once.
     */
    public static final String PROPERTY_BPD_INSTANCE_ID = "bpdInstanceId";
    public static final String PROPERTY_INSTANCE_NAME = "instanceName";
    public static final String PROPERTY_BPD_REF = "bpdRef";
    public static final String PROPERTY_CACHED_BPD_VERSION_ID = "cachedBpdVersionId";
    public static final String PROPERTY_CREATE_DATETIME = "createDatetime";
    public static final String PROPERTY_DUE_DATE = "dueDate";
    public static final String PROPERTY_LAST_MODIFIED_DATETIME = "lastModifiedDatetime";
    public static final String PROPERTY_SAVE_SEQ = "saveSeq";
    public static final String PROPERTY_EXECUTION_STATUS = "executionStatus";
    public static final String PROPERTY_ERROR = "error";
    public static final String PROPERTY_ERROR_STACK_TRACE = "errorStackTrace";
    public static final String PROPERTY_SHAREPOINT_SITE_URL = "sharepointSiteUrl";
    public static final String PROPERTY_TIP = "tip";
    /**
     * cachedBpdVersionId and snapshotId have names here but no validator field, so
     * getPropertyValidator passes those two names on to the superclass.
     */
    public static final String PROPERTY_SNAPSHOT_ID = "snapshotId";

    // root PO -- the primary key
    protected ID<POType.BPDInstance> bpdInstanceId;
    /**
     * Validator fields are transient, so after Java deserialization they are null and
     * getPropertyValidator rebuilds them on first request; none is created until it is asked for.
     */
    protected transient BigDecimalPropertyValidator bpdInstanceIdValidator;

    // (read only) name of the process instance from the process instance group's process instance name template
    protected String instanceName;
    protected transient StringPropertyValidator instanceNameValidator;

    // bpd's deployment id: (eg. HR:LeaveProcess.process:967679688288979648 DC:Cal.process:993753415573971165)
    protected Reference<POType.BPD> bpdRef;
    /**
     * bpdRef is checked by a BigDecimal validator although it holds a Reference, the same pairing
     * used for the ID-typed primary key.
     */
    protected transient BigDecimalPropertyValidator bpdRefValidator;

    // id of the BPD version that is cached -- if stale, we need to update the cache
    protected TWUUID cachedBpdVersionId;

    // not to be confused with version's create date
    protected Timestamp createDatetime;
    protected transient DatePropertyValidator createDatetimeValidator;

    // per java business process (individual activity/sub-process/bpd), kept up to date on save from live instances
    protected Timestamp dueDate;
    protected transient DatePropertyValidator dueDateValidator;

    // the last time this instance was saved for recovery
    protected Timestamp lastModifiedDatetime;
    protected transient DatePropertyValidator lastModifiedDatetimeValidator;

    // sequence id of the save point of the instance
    protected BigDecimal saveSeq;
    protected transient BigDecimalPropertyValidator saveSeqValidator;

    // the current global status of the instance
    protected BigDecimal executionStatus;
    protected transient BigDecimalPropertyValidator executionStatusValidator;

    // the last error message (if suspended or ended with an error)
    protected String error;
    protected transient StringPropertyValidator errorValidator;

    // the stack trace (if suspended or ended with an error)
    protected String errorStackTrace;
    protected transient StringPropertyValidator errorStackTraceValidator;

    // sharepoint site url
    protected String sharepointSiteUrl;
    protected transient StringPropertyValidator sharepointSiteUrlValidator;

    // whether this is the tip version of the bpd instance
    protected boolean tip;
    /**
     * tip is a primitive, so it is never null; it starts false and is boxed to Boolean wherever
     * the generic property methods or change tracking need an object.
     */
    protected transient BooleanPropertyValidator tipValidator;

    // the id of the snapshot used by this instance
    protected ID<POType.Snapshot> snapshotId;

    /*
     * Tracking for changed properties
     */
    protected Set<String> changedProperties;

    /**
     * The root identity is the bpdInstanceId field, so getId and getBpdInstanceId return the same
     * value and setId goes through the same change tracking as setBpdInstanceId.
     */
    public ID<POType.BPDInstance> getId()
    {
        return getBpdInstanceId();
    }

    public void setId(ID<POType.BPDInstance> newValue)
    {
        setBpdInstanceId(newValue);
    }

    /**
     * Adds no checks of its own; all validation comes from the superclass.
     */
    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }

    /*
     * Convenience interface methods
     */
    public void setVersioningContext(VersioningContext context)
    {
        // Passes the context straight to the superclass; clonePO relies on this to give the copy
        // the same versioning context as its source.
        super.setVersioningContext(context);
    }

    /**
     * This method is used to build the set of objects that this object
     * refers to. This method is readonly. To change the most likely approach
     * is to walk back on the current set of dependencies using getExternalDependencies()
     * and then call updateExternalDependencies() with the updated dependencies.
     */
    public List<PODependency> getExternalDependencies()
    {
        // The primary key is passed as the source id and an empty string as the location prefix,
        // so the single possible entry gets the location "bpdRef"; the list is empty when bpdRef
        // is null.
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(bpdInstanceId, "", ret);
        return ret;
    }

    /**
     * This method simply tells callers what kind of persistent object this is.
     *
     * @return persistent object type
     */
    public final POType getPOType()
    {
        return POType.BPDInstance;
    }

    /**
     * Appends at most one dependency, for bpdRef, with location formed as prefix plus "bpdRef"; a
     * caller embedding this object can pass its own prefix to qualify the path, for example
     * "child." gives "child.bpdRef".
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
        PODependency dependency;

        if (bpdRef != null)
        {
            dependency = new PODependency(sourceId, location + "bpdRef", bpdRef);
            l.add(dependency);
        }
    }

    /**
     * Looks up the current bpdRef as a key in dependencyUpdates and, on a hit, stores the mapped
     * value cast to a BPD reference through setBpdRef, so the change is tracked; returns true only
     * when that replacement happened. An empty map or a null bpdRef leaves the object unchanged
     * and returns false.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = false;
        Reference key;

        if (bpdRef != null)
        {
            key = bpdRef;
            if (dependencyUpdates.containsKey(key)) {
                setBpdRef(POType.BPD.cast(dependencyUpdates.get(key)));
                rc = true;
            }
        }
        return rc;
    }


    /**
     * This method is used for getting an arbitrary validator  by name. A validator
     * object contains database specific information (column size, etc.) about
     * the property it validates. Validators are created lazily and cached.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // Each branch compares the name, creates the matching validator on first use, binds it to
        // this name and this object, and returns the cached instance on later calls; a name
        // matching no branch, including cachedBpdVersionId and snapshotId, goes to the superclass.
        if(propertyName.equals(PROPERTY_BPD_INSTANCE_ID)) {
            if (bpdInstanceIdValidator == null) {
                bpdInstanceIdValidator = new BigDecimalPropertyValidator();
                bpdInstanceIdValidator.setPropertyName(propertyName);
                bpdInstanceIdValidator.setModelObject(this);
            }
            return bpdInstanceIdValidator;
        }
        if(propertyName.equals(PROPERTY_INSTANCE_NAME)) {
            if (instanceNameValidator == null) {
                instanceNameValidator = new StringPropertyValidator();
                instanceNameValidator.setPropertyName(propertyName);
                instanceNameValidator.setModelObject(this);
                // The two string columns with a set length are instanceName and sharepointSiteUrl,
                // both 512; errorValidator and errorStackTraceValidator get no length here.
                instanceNameValidator.setLength(512);
            }
            return instanceNameValidator;
        }
        if(propertyName.equals(PROPERTY_BPD_REF)) {
            if (bpdRefValidator == null) {
                bpdRefValidator = new BigDecimalPropertyValidator();
                bpdRefValidator.setPropertyName(propertyName);
                bpdRefValidator.setModelObject(this);
            }
            return bpdRefValidator;
        }
        if(propertyName.equals(PROPERTY_CREATE_DATETIME)) {
            if (createDatetimeValidator == null) {
                createDatetimeValidator = new DatePropertyValidator();
                createDatetimeValidator.setPropertyName(propertyName);
                createDatetimeValidator.setModelObject(this);
            }
            return createDatetimeValidator;
        }
        if(propertyName.equals(PROPERTY_DUE_DATE)) {
            if (dueDateValidator == null) {
                dueDateValidator = new DatePropertyValidator();
                dueDateValidator.setPropertyName(propertyName);
                dueDateValidator.setModelObject(this);
            }
            return dueDateValidator;
        }
        if(propertyName.equals(PROPERTY_LAST_MODIFIED_DATETIME)) {
            if (lastModifiedDatetimeValidator == null) {
                lastModifiedDatetimeValidator = new DatePropertyValidator();
                lastModifiedDatetimeValidator.setPropertyName(propertyName);
                lastModifiedDatetimeValidator.setModelObject(this);
            }
            return lastModifiedDatetimeValidator;
        }
        if(propertyName.equals(PROPERTY_SAVE_SEQ)) {
            if (saveSeqValidator == null) {
                saveSeqValidator = new BigDecimalPropertyValidator();
                saveSeqValidator.setPropertyName(propertyName);
                saveSeqValidator.setModelObject(this);
            }
            return saveSeqValidator;
        }
        if(propertyName.equals(PROPERTY_EXECUTION_STATUS)) {
            if (executionStatusValidator == null) {
                executionStatusValidator = new BigDecimalPropertyValidator();
                executionStatusValidator.setPropertyName(propertyName);
                executionStatusValidator.setModelObject(this);
            }
            return executionStatusValidator;
        }
        if(propertyName.equals(PROPERTY_ERROR)) {
            if (errorValidator == null) {
                errorValidator = new StringPropertyValidator();
                errorValidator.setPropertyName(propertyName);
                errorValidator.setModelObject(this);
            }
            return errorValidator;
        }
        if(propertyName.equals(PROPERTY_ERROR_STACK_TRACE)) {
            if (errorStackTraceValidator == null) {
                errorStackTraceValidator = new StringPropertyValidator();
                errorStackTraceValidator.setPropertyName(propertyName);
                errorStackTraceValidator.setModelObject(this);
            }
            return errorStackTraceValidator;
        }
        if(propertyName.equals(PROPERTY_SHAREPOINT_SITE_URL)) {
            if (sharepointSiteUrlValidator == null) {
                sharepointSiteUrlValidator = new StringPropertyValidator();
                sharepointSiteUrlValidator.setPropertyName(propertyName);
                sharepointSiteUrlValidator.setModelObject(this);
                sharepointSiteUrlValidator.setLength(512);
            }
            return sharepointSiteUrlValidator;
        }
        if(propertyName.equals(PROPERTY_TIP)) {
            if (tipValidator == null) {
                tipValidator = new BooleanPropertyValidator();
                tipValidator.setPropertyName(propertyName);
                tipValidator.setModelObject(this);
            }
            return tipValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    /*
     * Generic list of property names, including those of the superclass
     */
    public Collection<String> getPropertyNames()
    {
        // Appends the fourteen names of this class to the collection the superclass returns, so
        // that collection must accept additions; the order matches the field declarations.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_BPD_INSTANCE_ID);
        result.add(PROPERTY_INSTANCE_NAME);
        result.add(PROPERTY_BPD_REF);
        result.add(PROPERTY_CACHED_BPD_VERSION_ID);
        result.add(PROPERTY_CREATE_DATETIME);
        result.add(PROPERTY_DUE_DATE);
        result.add(PROPERTY_LAST_MODIFIED_DATETIME);
        result.add(PROPERTY_SAVE_SEQ);
        result.add(PROPERTY_EXECUTION_STATUS);
        result.add(PROPERTY_ERROR);
        result.add(PROPERTY_ERROR_STACK_TRACE);
        result.add(PROPERTY_SHAREPOINT_SITE_URL);
        result.add(PROPERTY_TIP);
        result.add(PROPERTY_SNAPSHOT_ID);
        return result;
    }

    /**
     * Returns the raw field for a known name and defers any other name to the superclass; tip is
     * returned boxed, so callers get a Boolean rather than a primitive.
     */
    public Object getPropertyValue(String propertyName)
    {
        if(propertyName.equals(PROPERTY_BPD_INSTANCE_ID)) {
            return bpdInstanceId;
        }
         if( propertyName.equals(PROPERTY_INSTANCE_NAME) ) {
            return instanceName;
        }
         if( propertyName.equals(PROPERTY_BPD_REF) ) {
            return bpdRef;
        }
        if( propertyName.equals(PROPERTY_CACHED_BPD_VERSION_ID) ) {
            return cachedBpdVersionId;
        }
        if( propertyName.equals(PROPERTY_CREATE_DATETIME) ) {
            return createDatetime;
        }
        if( propertyName.equals(PROPERTY_DUE_DATE) ) {
            return dueDate;
        }
        if( propertyName.equals(PROPERTY_LAST_MODIFIED_DATETIME) ) {
            return lastModifiedDatetime;
        }
        if( propertyName.equals(PROPERTY_SAVE_SEQ) ) {
            return saveSeq;
        }
        if( propertyName.equals(PROPERTY_EXECUTION_STATUS) ) {
            return executionStatus;
        }
        if( propertyName.equals(PROPERTY_ERROR) ) {
            return error;
        }
        if( propertyName.equals(PROPERTY_ERROR_STACK_TRACE) ) {
            return errorStackTrace;
        }
        if( propertyName.equals(PROPERTY_SHAREPOINT_SITE_URL) ) {
            return sharepointSiteUrl;
        }
        if( propertyName.equals(PROPERTY_TIP) ) {
            // Uses the shared Boolean constants rather than allocating, so the returned value
            // compares equal to Boolean.TRUE or Boolean.FALSE.
            return tip ? Boolean.TRUE : Boolean.FALSE;
        }
        if( propertyName.equals(PROPERTY_SNAPSHOT_ID) ) {
            return snapshotId;
        }

        return super.getPropertyValue(propertyName);
    }

    /**
     * Each known name is cast to the field's type and applied through its typed setter, so change
     * tracking fires exactly as for a direct call; returns true for every name handled here,
     * otherwise the superclass decides. A value of the wrong type raises ClassCastException.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if( propertyName.equals(PROPERTY_BPD_INSTANCE_ID) ) {
            setBpdInstanceId((ID<POType.BPDInstance>)propertyValue);
            return true;
         }
         if( propertyName.equals(PROPERTY_INSTANCE_NAME) ) {
            setInstanceName((String)propertyValue);
            return true;
        }
         if( propertyName.equals(PROPERTY_BPD_REF) ) {
            setBpdRef((Reference<POType.BPD>)propertyValue);
            return true;
        }
        if( propertyName.equals(PROPERTY_CACHED_BPD_VERSION_ID) ) {
            setCachedBpdVersionId((TWUUID)propertyValue);
            return true;
        }
        if( propertyName.equals(PROPERTY_CREATE_DATETIME) ) {
            setCreateDatetime((Timestamp)propertyValue);
            return true;
        }
        if( propertyName.equals(PROPERTY_DUE_DATE) ) {
            setDueDate((Timestamp)propertyValue);
            return true;
        }
        if( propertyName.equals(PROPERTY_LAST_MODIFIED_DATETIME) ) {
            setLastModifiedDatetime((Timestamp)propertyValue);
            return true;
        }
        if( propertyName.equals(PROPERTY_SAVE_SEQ) ) {
            setSaveSeq((BigDecimal)propertyValue);
            return true;
        }
        if( propertyName.equals(PROPERTY_EXECUTION_STATUS) ) {
            setExecutionStatus((BigDecimal)propertyValue);
            return true;
        }
        if( propertyName.equals(PROPERTY_ERROR) ) {
            setError((String)propertyValue);
            return true;
        }
        if( propertyName.equals(PROPERTY_ERROR_STACK_TRACE) ) {
            setErrorStackTrace((String)propertyValue);
            return true;
        }
        if( propertyName.equals(PROPERTY_SHAREPOINT_SITE_URL) ) {
            setSharepointSiteUrl((String)propertyValue);
            return true;
        }
        if( propertyName.equals(PROPERTY_TIP) ) {
            // The value for tip must be a non-null Boolean: a null passes the cast and then fails
            // with NullPointerException when unboxed.
            setTip(((Boolean)propertyValue).booleanValue());
            return true;
        }
        if( propertyName.equals(PROPERTY_SNAPSHOT_ID) ) {
            setSnapshotId((ID<POType.Snapshot>)propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Replaces the tracking set with an empty one after the superclass has cleared its own
        // state, so isPropertyModified reports false for every name until a setter changes
        // something again.
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // Marks the property changed when either side is null or the two values are unequal, so a
        // set from null to null still counts as a change while setting "a" over an equal "a" does
        // not; the superclass is notified in every case.
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
        {
            setPropertyModified(propName, true);
        }
    }

    /**
     * The tracking set is created on demand, because it can still be null on an object that has
     * not been cleared yet; passing false removes the name, and removing an absent name has no
     * effect.
     */
    protected void setPropertyModified(String property, boolean modified)
    {
        if (changedProperties == null)
        {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (modified)
        {
            changedProperties.add(property);
        }
        else
        {
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(String property)
    {
        // A null tracking set means nothing has been recorded yet, so every property reads as
        // unmodified.
        return (changedProperties != null && changedProperties.contains(property));
    }

    public void setRecordStateRecursively(int newState)
    {
        // Delegates unchanged; this object holds no child objects of its own to pass the state to.
        super.setRecordStateRecursively(newState);
    }

    // getters/setters

    public ID<POType.BPDInstance> getBpdInstanceId()
    {
        return bpdInstanceId;
    }

    public void setBpdInstanceId(ID<POType.BPDInstance> newValue)
    {
        // Captures the old value before the assignment so firePropertyChange can compare old and
        // new; every setter below follows this same read, assign, notify order.
        ID oldValue = bpdInstanceId;
        bpdInstanceId = newValue;
        firePropertyChange(PROPERTY_BPD_INSTANCE_ID, oldValue, newValue);
    }

    /**
     * (read only) name of the process instance from the process instance group's process instance name template
     */
    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String newValue)
    {
        String oldValue = instanceName;
        instanceName = newValue;
        firePropertyChange(PROPERTY_INSTANCE_NAME, oldValue, newValue);
    }

    /**
     * bpd's deployment id: (eg. HR:LeaveProcess.process:967679688288979648 DC:Cal.process:993753415573971165)
     */
    public Reference<POType.BPD> getBpdRef() {
        return bpdRef;
    }

    public void setBpdRef(Reference<POType.BPD> newValue)
    {
        Reference oldValue = bpdRef;
        bpdRef = newValue;
        firePropertyChange(PROPERTY_BPD_REF, oldValue, newValue);
    }

    /**
     * id of the BPD version that is cached -- if stale, we need to update the cache
     */
    public TWUUID getCachedBpdVersionId() {
        return cachedBpdVersionId;
    }

    public void setCachedBpdVersionId(TWUUID newValue)
    {
        TWUUID oldValue = cachedBpdVersionId;
        cachedBpdVersionId = newValue;
        firePropertyChange(PROPERTY_CACHED_BPD_VERSION_ID, oldValue, newValue);
    }

    /**
     * not to be confused with version's create date
     */
    public Timestamp getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(Timestamp newValue)
    {
        Timestamp oldValue = createDatetime;
        createDatetime = newValue;
        firePropertyChange(PROPERTY_CREATE_DATETIME, oldValue, newValue);
    }

    /**
     * per java business process (individual activity/sub-process/bpd), kept up to date on save from live instances
     */
    public Timestamp getDueDate() {
        return dueDate;
    }

    public void setDueDate(Timestamp newValue)
    {
        Timestamp oldValue = dueDate;
        dueDate = newValue;
        firePropertyChange(PROPERTY_DUE_DATE, oldValue, newValue);
    }

    /**
     * the last time this instance was saved for recovery
     */
    public Timestamp getLastModifiedDatetime() {
        return lastModifiedDatetime;
    }

    public void setLastModifiedDatetime(Timestamp newValue)
    {
        Timestamp oldValue = lastModifiedDatetime;
        lastModifiedDatetime = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_DATETIME, oldValue, newValue);
    }

    /**
     * sequence id of the save point of the instance
     */
    public BigDecimal getSaveSeq() {
        return saveSeq;
    }

    public void setSaveSeq(BigDecimal newValue)
    {
        BigDecimal oldValue = saveSeq;
        saveSeq = newValue;
        firePropertyChange(PROPERTY_SAVE_SEQ, oldValue, newValue);
    }

    /**
     * the current global status of the instance
     */
    public BigDecimal getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(BigDecimal newValue)
    {
        BigDecimal oldValue = executionStatus;
        executionStatus = newValue;
        firePropertyChange(PROPERTY_EXECUTION_STATUS, oldValue, newValue);
    }

    /**
     * the last error message (if suspended or ended with an error)
     */
    public String getError() {
        return error;
    }

    public void setError(String newValue)
    {
        String oldValue = error;
        error = newValue;
        firePropertyChange(PROPERTY_ERROR, oldValue, newValue);
    }

    /**
     * the stack trace (if suspended or ended with an error)
     */
    public String getErrorStackTrace() {
        return errorStackTrace;
    }

    public void setErrorStackTrace(String newValue)
    {
        String oldValue = errorStackTrace;
        errorStackTrace = newValue;
        firePropertyChange(PROPERTY_ERROR_STACK_TRACE, oldValue, newValue);
    }

    /**
     * sharepoint site url
     */
    public String getSharepointSiteUrl() {
        return sharepointSiteUrl;
    }

    public void setSharepointSiteUrl(String newValue)
    {
        String oldValue = sharepointSiteUrl;
        sharepointSiteUrl = newValue;
        firePropertyChange(PROPERTY_SHAREPOINT_SITE_URL, oldValue, newValue);
    }

    /**
     * whether this is the tip version of the bpd instance
     */
    public boolean getTip() {
        return tip;
    }

    public void setTip(boolean newValue)
    {
        // The old primitive is boxed before the field is overwritten; firePropertyChange then
        // compares two Boolean objects with equals, so setting true over true is not recorded,
        // while false to true is.
        Boolean oldValue = tip;
        tip = newValue;
        // Passes the updated field, autoboxed, as the new value, which equals newValue at this
        // point.
        firePropertyChange(PROPERTY_TIP, oldValue, tip);
    }

    /**
     * the id of the snapshot used by this instance
     */
    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> newValue)
    {
        ID oldValue = snapshotId;
        snapshotId = newValue;
        firePropertyChange(PROPERTY_SNAPSHOT_ID, oldValue, newValue);
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry is written as name(modified) = value, for example "tip(true) = false" after
        // tip was changed back to false, because the flag reflects the tracking set rather than a
        // comparison with any stored value.
        buf.append("bpdInstanceId(" + isPropertyModified(PROPERTY_BPD_INSTANCE_ID) + ") = " + bpdInstanceId);
        buf.append(", instanceName(" + isPropertyModified(PROPERTY_INSTANCE_NAME) + ") = " + instanceName);
        buf.append(", bpdRef(" + isPropertyModified(PROPERTY_BPD_REF) + ") = " + bpdRef);
        buf.append(", cachedBpdVersionId(" + isPropertyModified(PROPERTY_CACHED_BPD_VERSION_ID) + ") = " + cachedBpdVersionId);
        buf.append(", createDatetime(" + isPropertyModified(PROPERTY_CREATE_DATETIME) + ") = " + createDatetime);
        buf.append(", dueDate(" + isPropertyModified(PROPERTY_DUE_DATE) + ") = " + dueDate);
        buf.append(", lastModifiedDatetime(" + isPropertyModified(PROPERTY_LAST_MODIFIED_DATETIME) + ") = " + lastModifiedDatetime);
        buf.append(", saveSeq(" + isPropertyModified(PROPERTY_SAVE_SEQ) + ") = " + saveSeq);
        buf.append(", executionStatus(" + isPropertyModified(PROPERTY_EXECUTION_STATUS) + ") = " + executionStatus);
        buf.append(", error(" + isPropertyModified(PROPERTY_ERROR) + ") = " + error);
        buf.append(", errorStackTrace(" + isPropertyModified(PROPERTY_ERROR_STACK_TRACE) + ") = " + errorStackTrace);
        buf.append(", sharepointSiteUrl(" + isPropertyModified(PROPERTY_SHAREPOINT_SITE_URL) + ") = " + sharepointSiteUrl);
        buf.append(", tip(" + isPropertyModified(PROPERTY_TIP) + ") = " + tip);
        buf.append(", snapshotId(" + isPropertyModified(PROPERTY_SNAPSHOT_ID) + ") = " + snapshotId);
        // The superclass's own description is appended last, after a comma separator.
        buf.append(", " + super.toString());
        return buf.toString();
    }

    public void toXML(Element root)
    {
        // Writes one child element per property under root, in the same order as getPropertyNames,
        // then lets the superclass add its own elements; null fields are still handed to
        // createElementWithContent.
        root.addContent(createElementWithContent(
                PROPERTY_BPD_INSTANCE_ID,
                bpdInstanceId));
        root.addContent(createElementWithContent(
                PROPERTY_INSTANCE_NAME,
                instanceName));
        root.addContent(createElementWithContent(
                PROPERTY_BPD_REF,
                bpdRef));
        root.addContent(createElementWithContent(
                PROPERTY_CACHED_BPD_VERSION_ID,
                cachedBpdVersionId));
        root.addContent(createElementWithContent(
                PROPERTY_CREATE_DATETIME,
                createDatetime));
        root.addContent(createElementWithContent(
                PROPERTY_DUE_DATE,
                dueDate));
        root.addContent(createElementWithContent(
                PROPERTY_LAST_MODIFIED_DATETIME,
                lastModifiedDatetime));
        root.addContent(createElementWithContent(
                PROPERTY_SAVE_SEQ,
                saveSeq));
        root.addContent(createElementWithContent(
                PROPERTY_EXECUTION_STATUS,
                executionStatus));
        root.addContent(createElementWithContent(
                PROPERTY_ERROR,
                error));
        root.addContent(createElementWithContent(
                PROPERTY_ERROR_STACK_TRACE,
                errorStackTrace));
        root.addContent(createElementWithContent(
                PROPERTY_SHAREPOINT_SITE_URL,
                sharepointSiteUrl));
        // tip is passed as a primitive and autoboxed into a Boolean for the element content.
        root.addContent(createElementWithContent(
                PROPERTY_TIP,
                tip));
        root.addContent(createElementWithContent(
                PROPERTY_SNAPSHOT_ID,
                snapshotId));
        super.toXML(root);
    }

    public AbstractPO clonePO() throws AlraNoException
    {
        // The copy gets every field except bpdInstanceId, so it has no primary key until one is
        // assigned. Values are copied by reference, not duplicated, and every copy goes through a
        // setter, so change tracking runs on the new object: any field still null there before the
        // copy is marked modified.
        BPDInstance cloning = new BPDInstance();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setInstanceName(instanceName);
        cloning.setBpdRef(bpdRef);
        cloning.setCachedBpdVersionId(cachedBpdVersionId);
        cloning.setCreateDatetime(createDatetime);
        cloning.setDueDate(dueDate);
        cloning.setLastModifiedDatetime(lastModifiedDatetime);
        cloning.setSaveSeq(saveSeq);
        cloning.setExecutionStatus(executionStatus);
        cloning.setError(error);
        cloning.setErrorStackTrace(errorStackTrace);
        cloning.setSharepointSiteUrl(sharepointSiteUrl);
        cloning.setTip(tip);
        cloning.setSnapshotId(snapshotId);
        // The record state is set last, after all setters have run.
        cloning.setRecordState(1);
        return cloning;
    }
}
