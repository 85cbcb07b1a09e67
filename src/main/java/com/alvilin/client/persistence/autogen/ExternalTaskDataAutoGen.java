/*
 * Holds one external task record as a persistent object with four values: its own ID, a task ID, a
 * reference to an external activity and a raw byte payload. Every setter goes through
 * firePropertyChange, which records the property name in a shared set of changed properties;
 * isPropertyModified and toString read that set, and clearLocalModificationState empties it. The
 * activity reference is the only value reported as a dependency and the only one rewritten by
 * updateExternalDependencies. export and overlay move some values to and from XML elements, toXML
 * writes all four, and clonePO copies everything except the record's own ID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ExternalTaskData;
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

public abstract class ExternalTaskDataAutoGen extends AbstractRootPO<POType.ExternalTaskData> implements Serializable, UnversionedPO
{

    /**
     * These strings are the keys used by the property accessors, the validator lookup and the
     * export element names, so changing one changes all three.
     */
    public static final String PROPERTY_TASK_EXTACT_DATA_ID = "taskExtactDataId";
    public static final String PROPERTY_TASK_ID = "taskId";
    public static final String PROPERTY_EXTERNAL_ACTIVITY_REF = "externalActivityRef";
    public static final String PROPERTY_DATA = "data";

    /**
     * Tags equal the property names, so toXML and export use the same element names.
     */
    public static final String TAG_TASK_EXTACT_DATA_ID = PROPERTY_TASK_EXTACT_DATA_ID;
    public static final String TAG_TASK_ID = PROPERTY_TASK_ID;
    public static final String TAG_EXTERNAL_ACTIVITY_REF = PROPERTY_EXTERNAL_ACTIVITY_REF;
    public static final String TAG_DATA = PROPERTY_DATA;

    protected ID<POType.ExternalTaskData> taskExtactDataId;
    /**
     * Validators are transient, so they are null after deserialization and are rebuilt lazily by
     * getPropertyValidator.
     */
    protected transient BigDecimalPropertyValidator taskExtactDataIdValidator;

    protected ID<POType.Task> taskId;
    protected transient BigDecimalPropertyValidator taskIdValidator;

    protected Reference<POType.ExternalActivity> externalActivityRef;
    protected transient BigDecimalPropertyValidator externalActivityRefValidator;

    /**
     * The payload has no validator of its own, so getPropertyValidator passes "data" on to the
     * superclass.
     */
    protected byte[] data;

    public ExternalTaskDataAutoGen()
    {
        super();
    }

    /**
     * The generic ID maps onto taskExtactDataId, so setId also marks that property as modified.
     */
    public ID<POType.ExternalTaskData> getId()
    {
        return getTaskExtactDataId();
    }

    public void setId( ID<POType.ExternalTaskData> newValue )
    {
        setTaskExtactDataId(newValue);
    }

    public void validate( Collection<ValidationError> validationErrors )
    {
        super.validate(validationErrors);
    }

    public void setVersioningContext( VersioningContext context )
    {
        super.setVersioningContext(context);
    }

    /**
     * Uses this record's ID as the source and an empty location prefix, so the list holds at most
     * one entry, located at "externalActivityRef".
     */
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(taskExtactDataId, "", ret);
        return ret;
    }

    public final POType getPOType()
    {
        return POType.ExternalTaskData;
    }

    /**
     * The location is prepended to the property name, so a prefix of "parent." gives
     * "parent.externalActivityRef"; a null reference adds nothing.
     */
    public void internalFindDependencies( ID sourceId, String location, List<PODependency> l )
    {
        if(externalActivityRef != null)
        {
            PODependency dependency = new PODependency(sourceId, location + "externalActivityRef", externalActivityRef);
            l.add(dependency);
        }
    }

    /**
     * Returns true only when the reference is non-null and is a key in the map. The replacement
     * goes through the setter, so the property is then marked modified.
     */
    public boolean updateExternalDependencies( Map<Reference, Reference> dependencyUpdates )
    {
        boolean rc = false;
        if(externalActivityRef != null)
        {
            Reference  key = externalActivityRef;
            // The lookup depends on Reference equality and hashing matching the map's keys.
            if(dependencyUpdates.containsKey(key))
            {
                setExternalActivityRef(POType.ExternalActivity.cast(dependencyUpdates.get(key)));
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Creates each validator once, binds it to this object and the property name, and returns the
     * same instance on later calls; unknown names go to the superclass.
     */
    @Override
    public TWPropertyValidator getPropertyValidator( String propertyName )
    {
        if(propertyName.equals(PROPERTY_TASK_EXTACT_DATA_ID))
        {
            if(taskExtactDataIdValidator == null)
            {
                taskExtactDataIdValidator = new BigDecimalPropertyValidator();
                taskExtactDataIdValidator.setPropertyName(propertyName);
                taskExtactDataIdValidator.setModelObject(this);
            }
            return taskExtactDataIdValidator;
        }
        else if(propertyName.equals(PROPERTY_TASK_ID))
        {
            if(taskIdValidator == null)
            {
                taskIdValidator = new BigDecimalPropertyValidator();
                taskIdValidator.setPropertyName(propertyName);
                taskIdValidator.setModelObject(this);
            }
            return taskIdValidator;
        }
        else if(propertyName.equals(PROPERTY_EXTERNAL_ACTIVITY_REF))
        {
            if(externalActivityRefValidator == null)
            {
                externalActivityRefValidator = new BigDecimalPropertyValidator();
                externalActivityRefValidator.setPropertyName(propertyName);
                externalActivityRefValidator.setModelObject(this);
            }
            return externalActivityRefValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    public Collection<String> getPropertyNames()
    {
        // Adds to the superclass's collection in place, so that collection must be mutable.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_TASK_EXTACT_DATA_ID);
        result.add(PROPERTY_TASK_ID);
        result.add(PROPERTY_EXTERNAL_ACTIVITY_REF);
        result.add(PROPERTY_DATA);
        return result;
    }

    public Object getPropertyValue( String propertyName )
    {
        if(propertyName.equals(PROPERTY_TASK_EXTACT_DATA_ID))
        {
            return taskExtactDataId;
        }
        else if(propertyName.equals(PROPERTY_TASK_ID))
        {
            return taskId;
        }
        else if(propertyName.equals(PROPERTY_EXTERNAL_ACTIVITY_REF))
        {
            return externalActivityRef;
        }
        else if(propertyName.equals(PROPERTY_DATA))
        {
            return data;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * Returns true once a property here handles the name. A value of the wrong type fails with
     * ClassCastException, and the raw casts do not check the generic type argument.
     */
    public boolean setPropertyValue( String propertyName, Object propertyValue )
    {
        if(propertyName.equals(PROPERTY_TASK_EXTACT_DATA_ID))
        {
            setTaskExtactDataId((ID)propertyValue);
            return true;
        }
        else if(propertyName.equals(PROPERTY_TASK_ID))
        {
            setTaskId((ID)propertyValue);
            return true;
        }
        else if(propertyName.equals(PROPERTY_EXTERNAL_ACTIVITY_REF))
        {
            setExternalActivityRef((Reference)propertyValue);
            return true;
        }
        else if(propertyName.equals(PROPERTY_DATA))
        {
            setData((byte[])propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName,  propertyValue);
    }

    /**
     * Stays null until the first setPropertyModified or clearLocalModificationState call. Because
     * it is not transient, it is serialized with the object.
     */
    protected Set<String> changedProperties;

    /**
     * Swaps in a fresh empty set, so every property reads as unmodified afterwards.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange( String propName, Object oldValue, Object newValue )
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // Skips marking only when both values are non-null and equal. Setting null over null still
        // counts as a change. For byte arrays, equals compares identity, so a new array with
        // identical bytes is also a change.
        if(oldValue != null && newValue != null && oldValue.equals(newValue)) return;
        setPropertyModified(propName, true);
    }

    /**
     * Creates the set lazily so that a call made before clearLocalModificationState still works;
     * passing false removes the name.
     */
    protected void setPropertyModified( String property, boolean modified )
    {
        if(changedProperties == null)
        {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if(modified)
        {
            changedProperties.add(property);
        }
        else
        {
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified( String property )
    {
        // A null set means no property has been changed yet.
        if(changedProperties == null || !changedProperties.contains(property))
        {
            return false;
        }
        return true;
    }

    public void setRecordStateRecursively( int newState )
    {
        super.setRecordStateRecursively(newState);
    }

    public ID<POType.ExternalTaskData> getTaskExtactDataId()
    {
        return taskExtactDataId;
    }

    public void setTaskExtactDataId( ID<POType.ExternalTaskData> newValue )
    {
        ID oldValue = taskExtactDataId;
        // The field is assigned before the change event, and every setter here follows this order.
        taskExtactDataId = newValue;
        firePropertyChange(PROPERTY_TASK_EXTACT_DATA_ID, oldValue, newValue);
    }

    public ID<POType.Task> getTaskId()
    {
        return taskId;
    }

    public void setTaskId( ID<POType.Task> newValue )
    {
        ID oldValue = taskId;
        taskId = newValue;
        firePropertyChange(PROPERTY_TASK_ID, oldValue, newValue);
    }

    public Reference<POType.ExternalActivity> getExternalActivityRef()
    {
        return externalActivityRef;
    }

    public void setExternalActivityRef( Reference<POType.ExternalActivity> newValue )
    {
        Reference oldValue = externalActivityRef;
        externalActivityRef = newValue;
        firePropertyChange(PROPERTY_EXTERNAL_ACTIVITY_REF, oldValue, newValue);
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData( byte[] newValue )
    {
        byte[] oldValue = data;
        // The array is stored by reference, so later changes the caller makes to it show up here
        // without marking the property modified.
        data = newValue;
        firePropertyChange(PROPERTY_DATA, oldValue, newValue);
    }

    /**
     * Writes only the two IDs and the activity reference; the payload is not exported. Any failure
     * is rethrown as an ExportImportException.
     */
    public void export( Element element, ExportImportContext exportImportContext )
        throws ExportImportException
    {
        try
        {
            element.addContent(ExportImportUtil.exportToElement(PROPERTY_TASK_EXTACT_DATA_ID, getTaskExtactDataId()));
            element.addContent(ExportImportUtil.exportToElement(PROPERTY_TASK_ID, getTaskId()));
            element.addContent(ExportImportUtil.exportToElement(PROPERTY_EXTERNAL_ACTIVITY_REF, getExternalActivityRef()));
        }
        catch(Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Reads only the task ID and the activity reference, leaving this record's ID and the payload
     * as they are. The setters mark both read properties modified.
     */
    public void overlay( Element element, ExportImportContext exportImportContext )
        throws ExportImportException
    {
        try
        {
            // The task ID is read from element directly, while the reference is read from the
            // child element named "externalActivityRef".
            setTaskId(ExportImportUtil.getID(POType.Task, element, PROPERTY_TASK_ID));
            setExternalActivityRef(ExportImportUtil.getReference(POType.ExternalActivity, ExportImportUtil.getChildElement(element, PROPERTY_EXTERNAL_ACTIVITY_REF)));
        }
        catch(Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry looks like "taskId(true) = value", where the flag in parentheses comes from
        // isPropertyModified.
        buf.append(PROPERTY_TASK_EXTACT_DATA_ID + "(" + isPropertyModified(PROPERTY_TASK_EXTACT_DATA_ID) + ") = " + taskExtactDataId);
        buf.append(", " + PROPERTY_TASK_ID + "(" + isPropertyModified(PROPERTY_TASK_ID) + ") = " + taskId);
        buf.append(", " + PROPERTY_EXTERNAL_ACTIVITY_REF + "(" + isPropertyModified(PROPERTY_EXTERNAL_ACTIVITY_REF) + ") = " + externalActivityRef);
        // Concatenating the array prints its default object string, not its bytes.
        buf.append(", " + PROPERTY_DATA + "(" + isPropertyModified(PROPERTY_DATA) + ") = " + data);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Unlike export, this writes all four values, including the payload, before the superclass
     * adds its own.
     */
    public void toXML( Element root )
    {
        root.addContent( createElementWithContent(TAG_TASK_EXTACT_DATA_ID, taskExtactDataId));
        root.addContent( createElementWithContent(TAG_TASK_ID, taskId));
        root.addContent( createElementWithContent(TAG_EXTERNAL_ACTIVITY_REF, externalActivityRef));
        root.addContent( createElementWithContent(TAG_DATA, data));
        super.toXML(root);
    }
    /**
     * The copy does not receive taskExtactDataId, and it shares the same payload array. Calling
     * the setters on the copy marks those properties modified there.
     */
    public AbstractPO clonePO() throws AlraNoException {
        ExternalTaskData cloning = new ExternalTaskData();
		
		cloning.setVersioningContext(this.getVersioningContext());
		cloning.setTaskId( this.taskId );
		cloning.setExternalActivityRef( this.externalActivityRef );
		cloning.setData( this.data );

		
        // The record state is set to 1 only after all the setters have run.
        cloning.setRecordState(1);
        return cloning;
    }
}
