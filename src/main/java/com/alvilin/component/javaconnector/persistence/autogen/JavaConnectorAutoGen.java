package com.alvilin.component.javaconnector.persistence.autogen;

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
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.persistence.TWComponentPOImpl;
import com.alvilin.component.javaconnector.persistence.JavaConnector;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Generated persistent object base for the Java connector component.
 **/
public abstract class JavaConnectorAutoGen extends TWComponentPOImpl<POType.Component.JavaConnector>
    implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {

    /**
     * Property names are the keys used by getPropertyValue, setPropertyValue, validators and
     * change tracking; renaming one breaks lookups by string.
     */
    public static final String PROPERTY_JAVA_CONNECTOR_ID = "javaConnectorId";
    public static final String PROPERTY_DEFINITION = "definition";
    public static final String PROPERTY_ATTACHED_PROCESS_REF = "attachedProcessRef";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    /**
     * Tag names are the XML element names used by export, overlay and toXML; changing one breaks
     * reading previously exported data.
     */
    public static final String TAG_JAVA_CONNECTOR_ID = "javaConnectorId";
    public static final String TAG_DEFINITION = "definition";
    public static final String TAG_ATTACHED_PROCESS_REF = "attachedProcessRef";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    protected ID<POType.Component.JavaConnector> javaConnectorId;
    protected String definition;
    protected Reference<POType.TWProcess> attachedProcessRef;
    /**
     * Every instance gets a fresh GUID at construction, so even a loaded object has one until
     * overlay or setGuid replaces it.
     */
    protected String guid = GUID.generateGUID();
    /**
     * Validators are transient and rebuilt lazily in getPropertyValidator after deserialization.
     */
    protected transient StringPropertyValidator guidValidator;
    protected TWUUID versionId;
    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    /**
     * Package-private and without change notification, so it is not tracked as a modified property
     * and is not exported.
     */
    TWUUID versionSummaryId;

    /**
     * Stays null until the first change or clearLocalModificationState; readers must treat null as
     * "nothing modified".
     */
    protected Set<String> changedProperties;

    public JavaConnectorAutoGen() {
    }

    /**
     * AbstractPO.getId must be implemented by all persistent objects.  This method should return the id of the object.
     * @return the id of the persistent object
     */
    @Override
    public ID<POType.Component.JavaConnector> getId() {
        return getJavaConnectorId();
    }


    /**
     * Sets the id of this object.
     * @param newValue
     */
    public void setId(ID<POType.Component.JavaConnector> newValue) {
        setJavaConnectorId(newValue);
    }

    @Override
    public void validate(Collection<ValidationError> validationErrors) {
        // superclass handles required attributes and saves validation errors
        super.validate(validationErrors);
        
        // subclasses should implement for custom validation
    }


    @Override
    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
    }

    /**
     * Unlike other PersistentObject methods, this method always returns a list, even
     * if there are no dependencies.  If this object references other objects, a
     * new PODependency will be created for each reference.
     *
     * @return
     */
    public List<PODependency> getExternalDependencies() {
        // Always returns a list, empty when attachedProcessRef is null.
        List<PODependency> ret = CollectionsFactory.newArrayList();
        // The connector's own id is the source of each dependency, with an empty location prefix
        // so locations read just "attachedProcessRef".
        internalFindDependencies(javaConnectorId, "", ret);
        return ret;
    }

    /**
     * Gets the POType of this object
     *
     * @return POType.Component.JavaConnector
     */
    public final POType getPOType() {
        return POType.Component.JavaConnector;
    }

    public final TWUUID getVersionSummaryId() {
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId) {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * For each dependency, add it to the List
     * @param sourceId
     * @param location
     * @param l
     */
    @Override
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
        PODependency dependency = null;
        if (this.attachedProcessRef != null) {
            // Location is the prefix plus the property name, e.g. prefix "" gives
            // "attachedProcessRef".
            dependency = new PODependency(sourceId, location + PROPERTY_ATTACHED_PROCESS_REF, this.attachedProcessRef);
            l.add(dependency);
        }
    }

    /**
     * Whenever dependencies are cloned, their contents will point to the clones
     * rather than the original objects.  The dependent objects must be changed
     * so that any references point to the clones rather than the original objects.  For example,
     * if a process uses a coach named Main, and that Main coach is being cloned, then the process
     * must now refer to the cloned coach rather than the original one.
     * @param dependencyUpdates: key -> old objectRef, value -> new objectRef
     * @return true or false depending on whether objectRefs were updated
     */
    @SuppressWarnings("unchecked")
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        // Only attachedProcessRef is checked; the result is whatever the subclass hook reports.
        boolean rc = false;

        if (this.attachedProcessRef != null) {
            Reference key = attachedProcessRef;
            if (dependencyUpdates.containsKey(key)) {
                // The hook receives the new reference mapped from the current one, not the current
                // reference itself.
                rc = rc || updateDependencyAttachedProcessRef(dependencyUpdates, dependencyUpdates.get(key));
            }
        }

        return rc;
    }

    /**
     * This method will get the validator related to the property name.
     *
     * @param propertyName
     * @return com.alvilin.client.persistence.common.validator.TWPropertyValidator
     */
     public TWPropertyValidator getPropertyValidator(String propertyName) {
        // Only guid, lastModified and lastModifiedByUserId have validators here; every other name
        // falls through to the superclass.
        if (propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator == null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                // GUID strings are limited to 128 characters.
                guidValidator.setLength(128);
            }
            return guidValidator;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            if (lastModifiedValidator == null) {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            if (lastModifiedByUserIdValidator == null) {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }
        return super.getPropertyValidator(propertyName);
     }

    /**
     * Appends to the collection returned by the superclass, so that collection must be modifiable.
     */
    public Collection<String> getPropertyNames() {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_JAVA_CONNECTOR_ID);
        result.add(PROPERTY_DEFINITION);
        result.add(PROPERTY_ATTACHED_PROCESS_REF);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    /**
     * This method will get the property value related to the property name.
     *
     * @param propertyName
     * @return java.lang.Object
     */
     public Object getPropertyValue(String propertyName) {
        // Names are compared with equals, so a null propertyName throws NullPointerException
        // before reaching the superclass.
        if (propertyName.equals(PROPERTY_JAVA_CONNECTOR_ID)) {
            return javaConnectorId;
        }
        if (propertyName.equals(PROPERTY_DEFINITION)) {
            return definition;
        }
        if (propertyName.equals(PROPERTY_ATTACHED_PROCESS_REF)) {
            return attachedProcessRef;
        }
        if (propertyName.equals(PROPERTY_GUID)) {
            return guid;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID)) {
            return versionId;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            return lastModified;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            return lastModifiedByUserId;
        }
        return super.getPropertyValue(propertyName);
     }

    /**
     * This method will set the property to the value provided.
     *
     * @param propertyName
     * @Param propertyValue
     * @return boolean indicating whether the property was set or not.
     */
     public boolean setPropertyValue(String propertyName, Object propertyValue) {
        // Values are cast without checks; a value of the wrong type throws ClassCastException.
        if (propertyName.equals(PROPERTY_JAVA_CONNECTOR_ID)) {
            // Going through the setters fires property change events so the change is tracked as a
            // modification.
            setJavaConnectorId((ID<POType.Component.JavaConnector>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_DEFINITION)) {
            setDefinition((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_ATTACHED_PROCESS_REF)) {
            setAttachedProcessRef((Reference<POType.TWProcess>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_GUID)) {
            setGuid((String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID)) {
            setVersionId((TWUUID) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            setLastModified((Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
     }

    /**
     * Derived from <code>ModificationAwarePO</code>, this method clears the local
     * modification state of this object, but not its persistent state.
     */
    public void clearLocalModificationState() {
        super.clearLocalModificationState();
        // Replaced with a new empty set rather than cleared, so any set handed out earlier is not
        // affected.
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * When a property in this object changes, we note that it's in a dirty state.
     * @param propName
     * @param oldValue
     * @param newValue
     */
    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        // The superclass is notified for every call, including ones that change nothing.
        super.firePropertyChange(propName, oldValue, newValue);
        // Equal non-null values are not marked modified, but null to null, or a change to or from
        // null, always marks the property.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        setPropertyModified(propName, true);
    }

    /**
     * Set the modification state of a single property of this object.  Not generally
     * a method needed by the application.
     * @param property
     * @param modified
     */
    protected void setPropertyModified(String property, boolean modified) {
        // Created on first use because changedProperties may still be null after construction or
        // deserialization.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }


    /**
     * Is this property modified?
     * @param property
     * @return
     */
    public boolean isPropertyModified(String property) {
        // Null set means no property has been modified since creation or the last clear.
        return (changedProperties != null && changedProperties.contains(property));
    }

    /**
     * Sets the record state of this object.    Do not generally call this method.
     * @param recordState
     */
    @Override
    public void setRecordStateRecursively(int recordState) {
        super.setRecordStateRecursively(recordState);
    }


    public ID<POType.Component.JavaConnector> getJavaConnectorId() {
        return javaConnectorId;
    }
    public void setJavaConnectorId(ID<POType.Component.JavaConnector> newValue) {
        ID<POType.Component.JavaConnector> oldValue = javaConnectorId;
        javaConnectorId = newValue;

        firePropertyChange(PROPERTY_JAVA_CONNECTOR_ID, oldValue, newValue);
    }
    public String getDefinition() {
        return definition;
    }
    public void setDefinition(String newValue) {
        String oldValue = definition;
        definition = newValue;

        firePropertyChange(PROPERTY_DEFINITION, oldValue, newValue);
    }
    public Reference<POType.TWProcess> getAttachedProcessRef() {
        return attachedProcessRef;
    }
    public void setAttachedProcessRef(Reference<POType.TWProcess> newValue) {
        Reference<POType.TWProcess> oldValue = attachedProcessRef;
        attachedProcessRef = newValue;

        firePropertyChange(PROPERTY_ATTACHED_PROCESS_REF, oldValue, newValue);
    }

    /**
     * Whenever dependencies are cloned, their contents will point to the clones
     * rather than the original objects.  The dependent objects must be changed
     * so that any dependencies point to the clones rather than the original objects.  For example,
     * if a process uses a coach named Main, and that Main coach is being cloned, then the process
     * must now refer to the cloned coach rather than the original one.
     * <p><i>autogenerated</i>
     * @param oldNewMap
     * @param oldVal: Reference.getId() gives the old objId
     */
    abstract protected boolean updateDependencyAttachedProcessRef(Map<Reference, Reference> oldNewMap, Reference oldVal);
    public String getGuid() {
        return guid;
    }
    public void setGuid(String newValue) {
        String oldValue = guid;
        guid = newValue;

        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }
    public TWUUID getVersionId() {
        return versionId;
    }
    public void setVersionId(TWUUID newValue) {
        TWUUID oldValue = versionId;
        versionId = newValue;

        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }
    public Timestamp getLastModified() {
        return lastModified;
    }
    public void setLastModified(Timestamp newValue) {
        Timestamp oldValue = lastModified;
        lastModified = newValue;

        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }
    public ID<POType.User> getLastModifiedByUserId() {
        return lastModifiedByUserId;
    }
    public void setLastModifiedByUserId(ID<POType.User> newValue) {
        ID<POType.User> oldValue = lastModifiedByUserId;
        lastModifiedByUserId = newValue;

        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    @Override
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        // Export writes id, definition, attached process and GUID and version; last modified
        // fields are not exported.
        try {
			element.addContent(ExportImportUtil.exportToElement(TAG_JAVA_CONNECTOR_ID, getJavaConnectorId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_DEFINITION, getDefinition()));
            element.addContent(ExportImportUtil.exportToElement(TAG_ATTACHED_PROCESS_REF, getAttachedProcessRef()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        }
        catch (Exception e) {
            // Any failure, including a runtime one, is rethrown as ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            // The id and version are not overlaid, so the target keeps its own values.
            setDefinition(ExportImportUtil.getString(element, TAG_DEFINITION));
            setAttachedProcessRef(ExportImportUtil.getReference(POType.TWProcess, ExportImportUtil.getChildElement(element, TAG_ATTACHED_PROCESS_REF)));
			// Imported data without a guid element gets a new GUID instead of keeping the one the
			// object already had.
			if (element.getChild(TAG_GUID) == null) {
				setGuid(GUID.generateGUID());
			}
			else {
				setGuid(ExportImportUtil.getString(element, TAG_GUID));
			}
        }
        catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }


    /**
     * Use this method with caution.  The number of attributes, along with their size
     * could cause this property to be <b>very</b> lengthy.  Best used for development
     * and diagnostics.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
            // The modified flag per property shows in parentheses, e.g. "guid(true) = ...".
            buf.append("javaConnectorId(" + isPropertyModified(PROPERTY_JAVA_CONNECTOR_ID) + ") = " + javaConnectorId);//$NON-NLS-1$
            buf.append(", definition(" + isPropertyModified(PROPERTY_DEFINITION) + ") = " + definition);//$NON-NLS-1$
            buf.append(", attachedProcessRef(" + isPropertyModified(PROPERTY_ATTACHED_PROCESS_REF) + ") = " + attachedProcessRef);//$NON-NLS-1$
            buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);//$NON-NLS-1$
            buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);//$NON-NLS-1$
            buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);//$NON-NLS-1$
            buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);//$NON-NLS-1$
            buf.append(", " + super.toString());//$NON-NLS-1$

        return buf.toString();
    }

    /**
     * This method constructs an XML representation of the object.
     * @param root
     */
    public void toXML(Element root) {
        // Unlike export, toXML includes the last modified fields, followed by superclass content.
        root.addContent(createElementWithContent(TAG_JAVA_CONNECTOR_ID, javaConnectorId));
        root.addContent(createElementWithContent(TAG_DEFINITION, definition));
        root.addContent(createElementWithContent(TAG_ATTACHED_PROCESS_REF, attachedProcessRef));
        root.addContent(createElementWithContent(TAG_GUID, guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    /**
     * This method should return a new object of the same type with identical properties assigned.
     * The PersistentObject object that is returned should be a transient model that is not connected to Hibernate.
     *
     * @return
     * @throws AlraNoException
     */
    public AbstractPO clonePO() throws AlraNoException {
        // Unlike cloneTWComponentPO, this copy keeps attachedProcessRef; both give the copy a
        // fresh GUID and leave its id unset.
        JavaConnector or = new JavaConnector();
        or.setVersioningContext(getVersioningContext());
        or.setDefinition(definition);
        or.setAttachedProcessRef(attachedProcessRef);
        or.setGuid(GUID.generateGUID());
        or.setVersionId(versionId);
        or.setLastModified(lastModified);
        or.setLastModifiedByUserId(lastModifiedByUserId);
        // Record state 1 marks the copy as new and transient.
        or.setRecordState(1);
        return or;
    }

}
