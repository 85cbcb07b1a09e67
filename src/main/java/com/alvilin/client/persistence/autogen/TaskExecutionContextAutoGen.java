/*
 * Holds the persisted fields of a task execution context record: its own id, the id of the task it
 * belongs to, and a byte array of context data. Name-keyed getters and setters pass writes to
 * typed setters, whose firePropertyChange calls record changed names in changedProperties until
 * clearLocalModificationState empties it. Names not owned here go to the superclass. export and
 * overlay exchange only the ids with XML, toXML writes all three fields, and clonePO copies
 * everything except the id into a new TaskExecutionContext.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TaskExecutionContext;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class TaskExecutionContextAutoGen extends AbstractRootPO<POType.TaskExecutionContext> implements Serializable, UnversionedPO
{
    /**
     * The setters pass matching string literals to firePropertyChange, so these constants and
     * those literals must stay in step for isPropertyModified to work.
     */
    public static final String PROPERTY_TASK_EXECUTION_CONTEXT_ID = "taskExecutionContextId";
    public static final String PROPERTY_TASK_ID = "taskId";
    public static final String PROPERTY_EXECUTION_CONTEXT = "executionContext";

    public static final String TAG_TASK_EXECUTION_CONTEXT_ID = "taskExecutionContextId";
    public static final String TAG_TASK_ID = "taskId";
    public static final String TAG_EXECUTION_CONTEXT = "executionContext";

    protected ID<POType.TaskExecutionContext> taskExecutionContextId;
    /**
     * Transient and created lazily by getPropertyValidator; after deserialization it is null until
     * the next request.
     */
    protected transient BigDecimalPropertyValidator taskExecutionContextIdValidator;
	protected ID<POType.Task> taskId;
    protected transient BigDecimalPropertyValidator taskIdValidator;
	/**
	 * Has no validator, so validator lookups for this name reach the superclass.
	 */
	protected byte[] executionContext;
    /**
     * Null until the first mark or clear; isPropertyModified treats null as empty.
     */
    protected Set<String> changedProperties;

    /**
     * The record id is taskExecutionContextId; taskId is a separate reference to the owning task.
     */
    public ID<POType.TaskExecutionContext> getId() {
        return getTaskExecutionContextId();
    }
    public void setId(final ID<POType.TaskExecutionContext> newValue) {
        setTaskExecutionContextId(newValue);
    }

    public void validate( final Collection<ValidationError>  validationErrors) {
        super.validate(validationErrors);

    }

    public void setVersioningContext(final VersioningContext context) {
        super.setVersioningContext(context);

    }

    /**
     * Starts from the record id with an empty location. The internalFindDependencies body here
     * adds nothing, so the list is empty unless a subclass overrides it.
     */
    public List<PODependency> getExternalDependencies() {
        final List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(taskExecutionContextId, "", ret);
        return ret;
    }
    public final POType getPOType() {
        return POType.TaskExecutionContext;
    }

    public void internalFindDependencies(final ID aParentId, final String location, final List<PODependency> dependencies) {
    }

    /**
     * Always reports that nothing was rewritten, without reading the map.
     */
    public boolean updateExternalDependencies(final Map<Reference, Reference> newExternalDependencies) {
        return false;
    }

    /**
     * Builds each id validator on first request and returns the cached one after that. Any other
     * name, "executionContext" included, is handed to the superclass. propertyName must be
     * non-null.
     */
    public TWPropertyValidator getPropertyValidator(final String propertyName)
{
if (propertyName.equals(PROPERTY_TASK_EXECUTION_CONTEXT_ID))
	{
	if (taskExecutionContextIdValidator == null)
	    {
	    taskExecutionContextIdValidator = new BigDecimalPropertyValidator();
	    taskExecutionContextIdValidator.setPropertyName(propertyName); 
	    taskExecutionContextIdValidator.setModelObject(this);
	    }
 return taskExecutionContextIdValidator;
	}
else if (propertyName.equals(PROPERTY_TASK_ID))
	{
	if (taskIdValidator == null)
	    {
	    taskIdValidator = new BigDecimalPropertyValidator();
	    taskIdValidator.setPropertyName(propertyName); 
	    taskIdValidator.setModelObject(this);
	    }
 return taskIdValidator;
	}

 return super.getPropertyValidator(propertyName);

}

/**
 * Adds this class's three names after those returned by the superclass.
 */
public Collection<java.lang.String> getPropertyNames() {
final Collection<String> result = super.getPropertyNames();

	result.add(PROPERTY_TASK_EXECUTION_CONTEXT_ID);
	result.add(PROPERTY_TASK_ID);
	result.add(PROPERTY_EXECUTION_CONTEXT);
return result;
}

/**
 * The byte array is returned as stored, so changing its contents is not recorded as a
 * modification.
 */
public Object getPropertyValue(final String propertyName) {

	if (propertyName.equals(PROPERTY_TASK_EXECUTION_CONTEXT_ID))
	{
 return taskExecutionContextId;
	}
	else if (propertyName.equals(PROPERTY_TASK_ID))
	{
 return taskId;
	}
	else if (propertyName.equals(PROPERTY_EXECUTION_CONTEXT))
	{
 return executionContext;
	}

 return super.getPropertyValue(propertyName);

}

/**
 * Returns true after a typed setter has handled one of this class's names; a value of the wrong
 * type throws ClassCastException.
 */
public boolean setPropertyValue(final String propertyName, final Object  propertyValue) {

	if (propertyName.equals(PROPERTY_TASK_EXECUTION_CONTEXT_ID))
	{
	setTaskExecutionContextId((ID<POType.TaskExecutionContext> )propertyValue);
 return true;
	}
	else if (propertyName.equals(PROPERTY_TASK_ID))
	{
	setTaskId((ID<POType.Task> )propertyValue);
 return true;
	}
	else if (propertyName.equals(PROPERTY_EXECUTION_CONTEXT))
	{
	setExecutionContext((byte[] )propertyValue);
 return true;
	}

 return  super.setPropertyValue(propertyName, propertyValue);

}

/**
 * Clears the superclass state first, then starts an empty set, so no property here reads as
 * modified.
 */
public void clearLocalModificationState() {
    super.clearLocalModificationState();
    changedProperties = CollectionsFactory.newHashSet();
}
/**
 * Equal non-null values are skipped; a null on either side, or a new byte array with the same
 * bytes, marks the name because arrays compare by reference.
 */
protected void firePropertyChange(final String propName, final Object oldValue, final Object newValue) {
    super.firePropertyChange(propName, oldValue, newValue);

    // Equal non-null values leave the property unmarked
    if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
        return;
    }
    setPropertyModified(propName, true);
}

/**
 * Creates the set lazily; false removes the name again.
 */
protected void setPropertyModified(final String property, final boolean modified) {
    if (changedProperties == null) {
        changedProperties = CollectionsFactory.newHashSet();    
    }
    if (modified) {
        changedProperties.add(property);
    } else {
        changedProperties.remove(property);
    }
}

public boolean isPropertyModified(final String property) {
    return changedProperties != null && changedProperties.contains(property);
}

    /**
     * Sets the value of <code>recordState</code> to the passed in value on this and any contained objects that exist
     * in code.
     * @param newState
     *            the new value for <code>recordState</code>.
     */
    public void setRecordStateRecursively(final int newState) {
        super.setRecordStateRecursively(newState);
    }


    public ID<POType.TaskExecutionContext> getTaskExecutionContextId() {
	return this.taskExecutionContextId;
    }

    /**
     * The old value is captured before assignment so the change event carries both values.
     */
    public void setTaskExecutionContextId(final ID<POType.TaskExecutionContext> newValue) {
        final ID  oldValue = this.taskExecutionContextId;
        this.taskExecutionContextId = newValue;
        firePropertyChange("taskExecutionContextId", oldValue, newValue);
    }

    public ID<POType.Task> getTaskId() {
	return this.taskId;
    }

    public void setTaskId(final ID<POType.Task> newValue) {
        final ID  oldValue = this.taskId;
        this.taskId = newValue;
        firePropertyChange("taskId", oldValue, newValue);
    }

    public byte[] getExecutionContext() {
	return this.executionContext;
    }

    public void setExecutionContext(final byte[] newValue) {
        final byte[] oldValue = this.executionContext;
        this.executionContext = newValue;
        firePropertyChange("executionContext", oldValue, newValue);
    }

    /**
     * Exports only the two ids; the byte array is not written. Failures are wrapped as
     * ExportImportException.
     */
    public void export(final Element parent, final ExportImportContext context) throws ExportImportException {
        try {
            parent.addContent(ExportImportUtil.exportToElement(TAG_TASK_EXECUTION_CONTEXT_ID, this.getTaskExecutionContextId()));
            parent.addContent(ExportImportUtil.exportToElement(TAG_TASK_ID, this.getTaskId()));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    } // end export()

    /**
     * Only taskId is read back; the record id and the byte array keep their current values.
     */
    public void overlay(final Element parent, final ExportImportContext context) throws ExportImportException {
        try {
            // getID is told the element holds a Task id, and the result is cast to the typed id
            // before the setter records the change.
            this.setTaskId((ID<POType.Task>) ExportImportUtil.getID((POType) POType.Task, parent, TAG_TASK_ID));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    } // end overlay()

    /**
     * The byte array prints as its identity string, not its contents.
     */
    @Override
    public String toString() {
	    StringBuilder buf = new StringBuilder();
	    buf.append("taskExecutionContextId("+  isPropertyModified("taskExecutionContextId") + ") = " +  this.taskExecutionContextId);
	    buf.append(", taskId("+  isPropertyModified("taskId") + ") = " +  this.taskId);
	    buf.append(", executionContext("+  isPropertyModified("executionContext") + ") = " +  this.executionContext);

	    buf.append(", "+ super.toString());

	    return buf.toString();
	}

    /**
     * Writes all three fields, the byte array included, before the superclass elements.
     */
    public void toXML(Element me) {
        	me.addContent(createElementWithContent(TAG_TASK_EXECUTION_CONTEXT_ID, this.taskExecutionContextId));
	me.addContent(createElementWithContent(TAG_TASK_ID, this.taskId));
	me.addContent(createElementWithContent(TAG_EXECUTION_CONTEXT, this.executionContext));
        super.toXML(me);
    }

    /**
     * Copies the versioning context, taskId and the byte array, leaving the record id unset.
     * setRecordState(1) runs after the copies.
     */
    public AbstractPO clonePO() throws AlraNoException {

        final TaskExecutionContext cloning = new TaskExecutionContext();

        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setTaskId(this.taskId);
        cloning.setExecutionContext(this.executionContext);
        cloning.setRecordState(1);
        return cloning;
    }
}
