/*
 * Holds an exception component as a versioned persistent object with a GUID. It has six named
 * properties: id, message, guid, version id, last-modified time and last-modified user. They are
 * reached through typed accessors or by name, and each except the version id gets a lazily built
 * validator here. Setters save the old value, assign the field and call firePropertyChange, which
 * records the name in changedProperties for isPropertyModified and toString. export writes id,
 * message, guid and version id, while overlay reads back only message and guid. The unserialized
 * script cache is rebuilt in readObject, and clonePO makes an id-less copy with a fresh GUID.
 */
package com.alvilin.component.exception.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOImpl;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * The exception component of a service (LSW_EXCEPTION): reaching it throws an exception with
 * the message, which may hold embedded script.
 * Property-backed persistent object like the other components: every setter fires a change
 * event, and changed names are kept for modification tracking, export and XML.
 */
public class ExceptionComponent extends TWComponentPOImpl<POType.Component.Exception> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
    private static final long serialVersionUID = 1L;

    /** The name of the exceptionId property. */
    public static final String PROPERTY_EXCEPTION_ID = "exceptionId";

    /** The name of the message property. */
    public static final String PROPERTY_MESSAGE = "message";

    /** The name of the guid property. */
    public static final String PROPERTY_GUID = "guid";

    /** The name of the versionId property. */
    public static final String PROPERTY_VERSION_ID = "versionId";

    /** The name of the lastModified property. */
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";

    /** The name of the lastModifiedByUserId property. */
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /** The XML tag for the exceptionId property. */
    public static final String TAG_EXCEPTION_ID = "exceptionId";

    /** The XML tag for the message property. */
    public static final String TAG_MESSAGE = "message";

    /** The XML tag for the guid property. */
    public static final String TAG_GUID = "guid";

    /** The XML tag for the versionId property. */
    public static final String TAG_VERSION_ID = "versionId";

    /** The XML tag for the lastModified property. */
    public static final String TAG_LAST_MODIFIED = "lastModified";

    /** The XML tag for the lastModifiedByUserId property. */
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    protected ID<POType.Component.Exception> exceptionId;
    /**
     * Validator fields are transient and stay null until getPropertyValidator first asks for them,
     * so after deserialization they are built again on demand.
     */
    protected transient BigDecimalPropertyValidator exceptionIdValidator;
    protected java.lang.String message;
    protected transient StringPropertyValidator messageValidator;
    /**
     * Every new instance starts with its own generated GUID, so guid is non-null before any setter
     * runs.
     */
    protected java.lang.String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;
    protected TWUUID versionId;
    protected java.sql.Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    /** Not a named property: left out of property lists, change tracking, export and XML. */
    TWUUID versionSummaryId;
    /** Null until the first change or a clear; null means "nothing changed". */
    protected Set<String> changedProperties;

    /** The compiled scripts of the message, kept while the PO lives (not serialized). */
    public transient ScriptCache compiled = new ScriptCache<>();

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // defaultReadObject comes first to restore the stored fields. compiled is transient, and
        // field initializers of a Serializable class do not run when it is read from a stream, so
        // without the next line compiled would be null after deserialization.
        ois.defaultReadObject();
        compiled = new ScriptCache<>();
    }

    public ExceptionComponent()
    {
    }

    public ID<POType.Component.Exception> getId()
    {
        // The PO id is the exceptionId property; setId goes through setExceptionId and fires its
        // change event.
        return getExceptionId();
    }

    /** Equivalent to <code>setExceptionId</code>. */
    public void setId(ID<POType.Component.Exception> newValue)
    {
        setExceptionId(newValue);
    }

    public void validate(Collection<ValidationError> validationErrors)
    {
        // Adds no checks of its own; every error comes from the superclass.
        super.validate(validationErrors);
    }

    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }

    /** The exception ends the flow by throwing, so it has no end states to link from. */
    public List<EndState> getEndStates() throws AlraNoException
    {
        // Collections.emptyList is immutable, so a caller must not add to the result.
        return Collections.emptyList();
    }

    public TWComponentPO cloneTWComponentPO() throws AlraNoException
    {
        // Returns the same copy clonePO makes: a new GUID, no id, and record state new.
        return (TWComponentPO) clonePO();
    }

    public boolean requiredFieldsFilled()
    {
        // No property is checked, so the component counts as complete even with a null message.
        return true;
    }

    /** This component refers to no other object. */
    public List<PODependency> getExternalDependencies()
    {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        // internalFindDependencies adds nothing in this class, so the fresh list comes back empty.
        internalFindDependencies(this.exceptionId, "", ret);
        return ret;
    }

    public final POType getPOType()
    {
        return POType.Component.Exception;
    }

    public final TWUUID getVersionSummaryId()
    {
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId)
    {
        // Plain assignment: versionSummaryId fires no change event and never shows in
        // changedProperties.
        this.versionSummaryId = versionSummaryId;
    }

    @Override
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }

    @Override
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        // False reports that no reference was updated; the map is not read.
        return false;
    }

    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // Builds each validator on first request and keeps it in its transient field, so repeated
        // calls return the same object. propertyName must not be null, because equals is called on
        // it. versionId has no case here, so it goes to the superclass along with unknown names.
        if (propertyName.equals(PROPERTY_EXCEPTION_ID)) {
            if (exceptionIdValidator == null)
            {
                exceptionIdValidator = new BigDecimalPropertyValidator();
                exceptionIdValidator.setPropertyName(propertyName);
                exceptionIdValidator.setModelObject(this);
            }
            return exceptionIdValidator;
        } else if (propertyName.equals(PROPERTY_MESSAGE)) {
            if (messageValidator == null)
            {
                messageValidator = new StringPropertyValidator();
                messageValidator.setPropertyName(propertyName);
                messageValidator.setModelObject(this);
            }
            return messageValidator;
        } else if (propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator == null)
            {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                // Sets a length limit of 128 on the guid's validator.
                guidValidator.setLength(128);
            }
            return guidValidator;
        } else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            if (lastModifiedValidator == null)
            {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        } else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            if (lastModifiedByUserIdValidator == null)
            {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    public Collection<String> getPropertyNames()
    {
        // Appends the six names after the inherited ones; versionSummaryId is not among them.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_EXCEPTION_ID);
        result.add(PROPERTY_MESSAGE);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // A null name raises NullPointerException here, because equals is called on the argument
        // rather than on the constant.
        if (propertyName.equals(PROPERTY_EXCEPTION_ID))
            return exceptionId;
        if (propertyName.equals(PROPERTY_MESSAGE))
            return message;
        if (propertyName.equals(PROPERTY_GUID))
            return guid;
        if (propertyName.equals(PROPERTY_VERSION_ID))
            return versionId;
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
            return lastModified;
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
            return lastModifiedByUserId;
        return super.getPropertyValue(propertyName);
    }

    @SuppressWarnings("unchecked")
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        // Returns true for the six names handled here. A value of the wrong class raises
        // ClassCastException before any field changes. Other names go to the superclass, whose
        // answer is returned.
        if (propertyName.equals(PROPERTY_EXCEPTION_ID))
        {
            setExceptionId((ID<POType.Component.Exception>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_MESSAGE))
        {
            setMessage((java.lang.String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_GUID))
        {
            setGuid((java.lang.String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID))
        {
            setVersionId((TWUUID) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            setLastModified((java.sql.Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    @Override
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // An empty set rather than null, so after a clear isPropertyModified is false for every
        // name until a setter runs.
        changedProperties = CollectionsFactory.newHashSet();
    }

    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        // Marks the property when either value is null, including null to null, or when the values
        // differ. Only equal non-null values, e.g. the same message text set twice, leave the set
        // as it was.
        if (!(oldValue != null && newValue != null) || !oldValue.equals(newValue))
        {
            setPropertyModified(propName, true);
        }
    }

    protected void setPropertyModified(String property, boolean modified)
    {
        if (changedProperties == null)
        {
            // Created on first use, since changes can fire before any clear, for example from the
            // setters in clonePO or overlay.
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    /** True when the property has been modified since the PO was loaded. */
    public boolean isPropertyModified(String property)
    {
        return (changedProperties != null && changedProperties.contains(property));
    }

    @Override
    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);
    }

    public ID<POType.Component.Exception> getExceptionId()
    {
        return exceptionId;
    }

    public void setExceptionId(ID<POType.Component.Exception> newValue)
    {
        // The old value is read before the field is assigned, so the event carries the previous
        // id.
        Object oldValue = exceptionId;
        exceptionId = newValue;
        firePropertyChange(PROPERTY_EXCEPTION_ID, oldValue, newValue);
    }

    public java.lang.String getMessage()
    {
        return message;
    }

    public void setMessage(java.lang.String newValue)
    {
        Object oldValue = message;
        message = newValue;
        firePropertyChange(PROPERTY_MESSAGE, oldValue, newValue);
    }

    public java.lang.String getGuid()
    {
        return guid;
    }

    public void setGuid(java.lang.String newValue)
    {
        Object oldValue = guid;
        guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    public TWUUID getVersionId()
    {
        return versionId;
    }

    public void setVersionId(TWUUID newValue)
    {
        Object oldValue = versionId;
        versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }

    public java.sql.Timestamp getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(java.sql.Timestamp newValue)
    {
        Object oldValue = lastModified;
        lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId()
    {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        Object oldValue = lastModifiedByUserId;
        lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    /** Writes the id, the component's own properties, guid and versionId. */
    public void export(org.jdom.Element element, ExportImportContext exportImportContext)
          throws ExportImportException
    {
        try {
            // Only these four are written, in this order; lastModified and lastModifiedByUserId
            // stay out of the export.
            element.addContent(ExportImportUtil.exportToElement(TAG_EXCEPTION_ID, getExceptionId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_MESSAGE, getMessage()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        } catch (Exception e) {
            // Any exception thrown while writing is rethrown as an ExportImportException, so
            // callers handle a single type.
            throw ExportImportException.asExportImportException(e);
        }
    }

    /** Reads the component's own properties and guid; the id and versionId are kept. */
    public void overlay(org.jdom.Element element, ExportImportContext exportImportContext)
          throws ExportImportException
    {
        try {
            // The message is set first. If reading the guid then fails, the new message stays set
            // while the exception is rethrown.
            setMessage(ExportImportUtil.getString(element, TAG_MESSAGE));
            // An element with no guid child gets a freshly generated GUID. Otherwise the imported
            // guid replaces the one made at construction.
            if (element.getChild(TAG_GUID) == null)
            {
                setGuid(GUID.generateGUID());
            }
            else
            {
                setGuid(ExportImportUtil.getString(element, TAG_GUID));
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Uses literal names equal to the PROPERTY_ constants. Each entry is name(modified) =
        // value, e.g. message(true) = text, with the superclass text last.
        buf.append("exceptionId(" + isPropertyModified("exceptionId") + ") = " + exceptionId);
        buf.append(", message(" + isPropertyModified("message") + ") = " + message);
        buf.append(", guid(" + isPropertyModified("guid") + ") = " + guid);
        buf.append(", versionId(" + isPropertyModified("versionId") + ") = " + versionId);
        buf.append(", lastModified(" + isPropertyModified("lastModified") + ") = " + lastModified);
        buf.append(", lastModifiedByUserId(" + isPropertyModified("lastModifiedByUserId") + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /** Writes out the fields of this ExceptionComponent to the XML object. */
    public void toXML(Element root)
    {
        // Unlike export, all six properties are written, before the inherited content.
        root.addContent(createElementWithContent(TAG_EXCEPTION_ID, exceptionId));
        root.addContent(createElementWithContent(TAG_MESSAGE, message));
        root.addContent(createElementWithContent(TAG_GUID, guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    /** A copy with a new GUID and no id, marked new. */
    public AbstractPO clonePO() throws AlraNoException
    {
        // The constructor already gives the copy a GUID. The explicit setGuid replaces it and
        // fires a change, so guid shows as modified.
        ExceptionComponent cloning = new ExceptionComponent();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setMessage(message);
        cloning.setGuid(GUID.generateGUID());
        // exceptionId and versionSummaryId are not copied. The version id and both last-modified
        // values are, so the copy carries the source's version and modification stamps.
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        // Set after the setters, so the copy ends as new with message, guid, versionId,
        // lastModified and lastModifiedByUserId all marked modified, even those that were null.
        cloning.setRecordState(RECORD_STATE_NEW);
        return cloning;
    }
}
