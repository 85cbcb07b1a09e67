/*
 * Holds a persisted notification record with six fields: its own ID, the ID of a linked instance
 * record, a numeric status, error text, a stack trace and a raw byte payload. Typed setters and
 * the name-based setPropertyValue both route through firePropertyChange. That method adds a
 * property to changedProperties unless the old and new values are non-null and equal, and
 * clearLocalModificationState resets the set. Besides toXML, which writes all six fields, export
 * and overlay move a subset of the fields to and from an XML element through ExportImportUtil
 * using the TAG_ names.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.BPDNotificationPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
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

@SuppressWarnings("unused")
public abstract class BPDNotificationPOAutoGen extends AbstractRootPO<POType.BPDNotification> implements Serializable, UnversionedPO
{
    // PROPERTIES
    public final static String PROPERTY_BPD_NOTIFICATION_ID = "bpdNotificationId";
    /**
     * The PROPERTY_ names are the keys for the generic property API, the change-tracking set,
     * toString and the toXML element names.
     */
    public final static String PROPERTY_BPD_INSTANCE_ID = "bpdInstanceId";
    public final static String PROPERTY_STATUS = "status";
    public final static String PROPERTY_ERROR = "error";
    public final static String PROPERTY_ERROR_STACK_TRACE = "errorStackTrace";
    public final static String PROPERTY_DATA = "data";

    // Tags
    public final static String TAG_BPD_NOTIFICATION_ID = "bpdNotificationId";
    public final static String TAG_BPD_INSTANCE_ID = "bpdInstanceId";
    public final static String TAG_STATUS = "status";
    public final static String TAG_ERROR = "error";
    public final static String TAG_ERROR_STACK_TRACE = "errorStackTrace";
    public final static String TAG_DATA = "data";

    protected ID<POType.BPDNotification> bpdNotificationId;
    protected transient BigDecimalPropertyValidator bpdNotificationIdValidator;
    /**
     * Typed to the BPDInstance POType rather than BPDNotification, so this field identifies a
     * different record from the notification's own id.
     */
    protected ID<POType.BPDInstance> bpdInstanceId;
    protected transient BigDecimalPropertyValidator bpdInstanceIdValidator;
    protected Long status;
    /**
     * Although status is a Long, it is checked with the same BigDecimal validator type that the ID
     * fields use.
     */
    protected transient BigDecimalPropertyValidator statusValidator;
    protected String error;
    /**
     * Error text and stack trace use string validators. data has no validator field, so requests
     * for it fall through to the superclass.
     */
    protected transient StringPropertyValidator errorValidator;
    protected String errorStackTrace;
    protected transient StringPropertyValidator errorStackTraceValidator;
    protected byte[] data;

    /**
     * Names of properties set since the last clearLocalModificationState. It may be null before
     * the first change, which is why isPropertyModified checks for null.
     */
    protected Set<String> changedProperties;

    @Override
    public ID<POType.BPDNotification> getId()
    {
        // getId and setId simply delegate to bpdNotificationId, so both paths mark the same
        // property as modified.
        return getBpdNotificationId();
    }

    public void setId(final ID<POType.BPDNotification> newValue)
    {
        setBpdNotificationId(newValue);
    }

    @Override
    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }

    @Override
    public void setVersioningContext(VersioningContext context) 
    {
        super.setVersioningContext(context);
    }

    // GATHER DEPENDENCIES
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();

        // Uses the notification's own id as the parent with an empty location. The local
        // internalFindDependencies adds nothing, so the list is empty unless a subclass overrides
        // it.
        internalFindDependencies( bpdNotificationId, "", ret );
        return ret;
    }

    /**
     * Always returns POType.BPDNotification
     */
    public final POType getPOType()
    {
        return (POType)POType.BPDNotification;
    }

    public void internalFindDependencies(ID parentId, String location, List<PODependency> l)
    {
    }


    // UPDATE DEPENDENCIES
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        // No reference is rewritten here: the map is ignored and false is returned.
        return false;
    }

    // Property Validators
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // Each of the five validated properties lazily creates its validator once, binds it to its
        // name and to this object, and reuses it afterward. A null propertyName throws
        // NullPointerException at the first equals.
        if (propertyName.equals(PROPERTY_BPD_NOTIFICATION_ID))
        {
            if (bpdNotificationIdValidator == null)
            {
                bpdNotificationIdValidator = new BigDecimalPropertyValidator();
                bpdNotificationIdValidator.setPropertyName(propertyName);
                bpdNotificationIdValidator.setModelObject(this);
            }
            return bpdNotificationIdValidator;
        }
        else if (propertyName.equals(PROPERTY_BPD_INSTANCE_ID))
        {
            if (bpdInstanceIdValidator == null)
            {
                bpdInstanceIdValidator = new BigDecimalPropertyValidator();
                bpdInstanceIdValidator.setPropertyName(propertyName);
                bpdInstanceIdValidator.setModelObject(this);
            }
            return bpdInstanceIdValidator;
        }
        else if (propertyName.equals(PROPERTY_STATUS))
        {
            if (statusValidator == null)
            {
                statusValidator = new BigDecimalPropertyValidator();
                statusValidator.setPropertyName(propertyName);
                statusValidator.setModelObject(this);
            }
            return statusValidator;
        }
        else if (propertyName.equals(PROPERTY_ERROR))
        {
            if (errorValidator == null)
            {
                errorValidator = new StringPropertyValidator();
                errorValidator.setPropertyName(propertyName);
                errorValidator.setModelObject(this);
            }
            return errorValidator;
        }
        else if (propertyName.equals(PROPERTY_ERROR_STACK_TRACE))
        {
            if (errorStackTraceValidator == null)
            {
                errorStackTraceValidator = new StringPropertyValidator();
                errorStackTraceValidator.setPropertyName(propertyName);
                errorStackTraceValidator.setModelObject(this);
            }
            return errorStackTraceValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    @Override
    public Collection<String> getPropertyNames()
    {
        // Adds this class's six names, in declaration order, after the superclass's names in the
        // collection the superclass returns.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_BPD_NOTIFICATION_ID);
        result.add(PROPERTY_BPD_INSTANCE_ID);
        result.add(PROPERTY_STATUS);
        result.add(PROPERTY_ERROR);
        result.add(PROPERTY_ERROR_STACK_TRACE);
        result.add(PROPERTY_DATA);

        return result;
    }

    @Override
    public Object getPropertyValue( String propertyName )
    {
        if (propertyName.equals(PROPERTY_BPD_NOTIFICATION_ID)) return bpdNotificationId;
        if (propertyName.equals(PROPERTY_BPD_INSTANCE_ID)) return bpdInstanceId;
        if (propertyName.equals(PROPERTY_STATUS)) return status;
        if (propertyName.equals(PROPERTY_ERROR)) return error;
        if (propertyName.equals(PROPERTY_ERROR_STACK_TRACE)) return errorStackTrace;
        if (propertyName.equals(PROPERTY_DATA)) return data;
        return super.getPropertyValue( propertyName );
    }

    @Override
    public boolean setPropertyValue( String propertyName, Object propertyValue )
    {
        // Each cast happens before its setter runs, so a value of the wrong type throws
        // ClassCastException and leaves the field unchanged. True signals that the name belonged
        // to this class.
        if (propertyName.equals(PROPERTY_BPD_NOTIFICATION_ID)) { setBpdNotificationId((ID<POType.BPDNotification> ) propertyValue); return true; }
        if (propertyName.equals(PROPERTY_BPD_INSTANCE_ID)) { setBpdInstanceId((ID<POType.BPDInstance> ) propertyValue); return true; }
        if (propertyName.equals(PROPERTY_STATUS)) { setStatus((Long) propertyValue); return true; }
        if (propertyName.equals(PROPERTY_ERROR)) { setError((String) propertyValue); return true; }
        if (propertyName.equals(PROPERTY_ERROR_STACK_TRACE)) { setErrorStackTrace((String) propertyValue); return true; }
        if (propertyName.equals(PROPERTY_DATA)) { setData((byte[]) propertyValue); return true; }
        return super.setPropertyValue( propertyName, propertyValue );
    }

    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Replaces the set with a new empty one, so isPropertyModified reports false for every
        // property until the next set.
        this.changedProperties=CollectionsFactory.newHashSet();
    }

    @Override
    protected void firePropertyChange( String propName, Object oldValue, Object newValue)
    {
        // Listeners are notified first, even for a set that changes nothing.
        super.firePropertyChange( propName, oldValue, newValue );

        // For example, calling setStatus(5L) when status already holds 5L uses Long.equals, so the
        // property is not marked. Calling setError(null) while error is null still marks it,
        // because both values must be non-null to skip. Any new byte array for data marks it,
        // since arrays compare by identity.
        if ( oldValue != null && newValue != null && oldValue.equals(newValue) )
            return;

        setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        // Creating the set lazily lets marking work on an object that has never had
        // clearLocalModificationState called.
        if (changedProperties==null) changedProperties = CollectionsFactory.newHashSet();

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
        return (changedProperties!=null && changedProperties.contains(property));
    }

    @Override
    public void setRecordStateRecursively(final int newState)
    {
        super.setRecordStateRecursively(newState);
    }

    public ID<POType.BPDNotification> getBpdNotificationId()
    {
        return bpdNotificationId;
    }

    public void setBpdNotificationId(final ID<POType.BPDNotification> newValue)
    {
        final ID<POType.BPDNotification> oldValue = bpdNotificationId;
        this.bpdNotificationId = newValue;
        firePropertyChange(PROPERTY_BPD_NOTIFICATION_ID, oldValue, newValue);
    }

    public ID<POType.BPDInstance> getBpdInstanceId()
    {
        return bpdInstanceId;
    }

    public void setBpdInstanceId(final ID<POType.BPDInstance> newValue)
    {
        final ID<POType.BPDInstance> oldValue = bpdInstanceId;
        this.bpdInstanceId = newValue;
        firePropertyChange(PROPERTY_BPD_INSTANCE_ID, oldValue, newValue);
    }

    public Long getStatus()
    {
        return status;
    }

    public void setStatus(final Long newValue)
    {
        final Long oldValue = status;
        this.status = newValue;
        firePropertyChange(PROPERTY_STATUS, oldValue, newValue);
    }

    public String getError()
    {
        return error;
    }

    public void setError(final String newValue)
    {
        final String oldValue = error;
        this.error = newValue;
        firePropertyChange(PROPERTY_ERROR, oldValue, newValue);
    }

    public String getErrorStackTrace()
    {
        return errorStackTrace;
    }

    public void setErrorStackTrace(final String newValue)
    {
        final String oldValue = errorStackTrace;
        this.errorStackTrace = newValue;
        firePropertyChange(PROPERTY_ERROR_STACK_TRACE, oldValue, newValue);
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(final byte[] newValue)
    {
        final byte[] oldValue = data;
        this.data = newValue;
        firePropertyChange(PROPERTY_DATA, oldValue, newValue);
    }

    /**
     * Appends five child elements in a fixed order, read through the getters. data is not written.
     * Any exception, including one thrown after some children were already added, is converted to
     * ExportImportException.
     */
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            element.addContent( ExportImportUtil.exportToElement(TAG_BPD_NOTIFICATION_ID, getBpdNotificationId()));
            element.addContent( ExportImportUtil.exportToElement(TAG_BPD_INSTANCE_ID, getBpdInstanceId()));
            element.addContent( ExportImportUtil.exportToElement(TAG_STATUS, getStatus()));
            element.addContent( ExportImportUtil.exportToElement(TAG_ERROR, getError()));
            element.addContent( ExportImportUtil.exportToElement(TAG_ERROR_STACK_TRACE, getErrorStackTrace()));

        }
        catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Reads back four fields from their TAG_ children. bpdNotificationId and data are left
     * untouched. Each value passes through its setter, so it is marked modified unless equal and
     * non-null. If a later read throws, the earlier setters have already taken effect.
     */
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            // The ID is read with the BPDInstance type so that it matches the field's type.
            setBpdInstanceId(ExportImportUtil.getID((POType) POType.BPDInstance, element, TAG_BPD_INSTANCE_ID));
            setStatus(ExportImportUtil.getLong(element, TAG_STATUS));
            setError(ExportImportUtil.getString(element, TAG_ERROR));
            setErrorStackTrace(ExportImportUtil.getString(element, TAG_ERROR_STACK_TRACE));
        }
        catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry reads as name(modifiedFlag) = value. The data array prints by type and hash
        // rather than by its bytes.
        buf.append( PROPERTY_BPD_NOTIFICATION_ID +"("+isPropertyModified(PROPERTY_BPD_NOTIFICATION_ID)+") = "+ bpdNotificationId );
        buf.append( ", "+PROPERTY_BPD_INSTANCE_ID+"("+isPropertyModified(PROPERTY_BPD_INSTANCE_ID)+") = "+ bpdInstanceId );
        buf.append( ", "+PROPERTY_STATUS+"("+isPropertyModified(PROPERTY_STATUS)+") = "+ status );
        buf.append( ", "+PROPERTY_ERROR+"("+isPropertyModified(PROPERTY_ERROR)+") = "+ error );
        buf.append( ", "+PROPERTY_ERROR_STACK_TRACE+"("+isPropertyModified(PROPERTY_ERROR_STACK_TRACE)+") = "+ errorStackTrace );
        buf.append( ", "+PROPERTY_DATA+"("+isPropertyModified(PROPERTY_DATA)+") = "+ data );
        buf.append( ", "+super.toString() );

        return buf.toString();
    }

    // Convert this object to XML
    public void toXML(Element root)
    {
        // Unlike export, this writes all six fields under the PROPERTY_ names and then lets the
        // superclass append its own content.
        root.addContent( createElementWithContent( PROPERTY_BPD_NOTIFICATION_ID, bpdNotificationId) );
        root.addContent( createElementWithContent( PROPERTY_BPD_INSTANCE_ID, bpdInstanceId) );
        root.addContent( createElementWithContent( PROPERTY_STATUS, status) );
        root.addContent( createElementWithContent( PROPERTY_ERROR, error) );
        root.addContent( createElementWithContent( PROPERTY_ERROR_STACK_TRACE, errorStackTrace) );
        root.addContent( createElementWithContent( PROPERTY_DATA, data) );

        super.toXML( root );
    }



    //----------  Clone helpers  ----------------------------------------

    public AbstractPO clonePO() throws AlraNoException {
    
        BPDNotificationPO cloning = new BPDNotificationPO();
        // The clone takes the versioning context, linked instance id, status, error, stack trace
        // and the same data array instance, but not bpdNotificationId. Each setter marks its
        // property as modified on the clone.
        cloning.setVersioningContext(this.getVersioningContext());
        cloning.setBpdInstanceId(this.bpdInstanceId);
        cloning.setStatus(this.status);
        cloning.setError(this.error);
        cloning.setErrorStackTrace(this.errorStackTrace);
        cloning.setData(this.data);
        cloning.setRecordState(1);
        return cloning;
    }


}
