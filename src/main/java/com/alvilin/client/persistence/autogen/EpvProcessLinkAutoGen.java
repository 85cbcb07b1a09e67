/*
 * Holds one persistent link between a process and an EPV reference, with a GUID, a version ID and
 * last-modified data. Each typed setter stores its value and then calls firePropertyChange, which
 * records the property name in a lazily created changedProperties set. Lookup by name in
 * getPropertyValue, setPropertyValue and getPropertyValidator is matched against the PROPERTY_
 * constants, and unknown names fall through to AbstractPO. The TWProcessDetails parent supplies
 * processId: setParent and syncWithServer copy the parent's ID into processId. export, overlay and
 * toXML move the fields to and from JDOM child elements named by the TAG_ constants.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.EpvProcessLink;
import com.alvilin.client.persistence.TWProcessDetails;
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

public abstract class EpvProcessLinkAutoGen extends AbstractPO<POType.EpvProcessLink> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {

    /**
     * Property names are matched with equals in every by-name method and are stored in
     * changedProperties, so a name must match one of these constants exactly.
     */
    public static final String PROPERTY_EPV_PROCESS_LINK_ID = "epvProcessLinkId";
    public static final String PROPERTY_EPV_ID = "epvId";
    public static final String PROPERTY_PROCESS_ID = "processId";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    /**
     * Element names used by export, overlay and toXML; they have the same text as the property
     * names but are separate constants.
     */
    public static final String TAG_EPV_PROCESS_LINK_ID = "epvProcessLinkId";
    public static final String TAG_EPV_ID = "epvId";
    public static final String TAG_PROCESS_ID = "processId";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    
    /**
     * This object's own identifier, which getId and setId read and write.
     */
    protected ID<POType.EpvProcessLink> epvProcessLinkId;

    /**
     * A Reference rather than an ID, and the only field that internalFindDependencies reports and
     * updateExternalDependencies rewrites.
     */
    protected Reference<POType.Epv> epvId;

    /**
     * Kept in step with the parent by setParent and syncWithServer; calling setProcessId directly
     * does not change the parent.
     */
    protected ID<POType.TWProcess> processId;

    /** globally unique ID for this EPV Process Link. */
    protected String guid = GUID.generateGUID();

    /** don't regenerate this field when we are deserializing */
    protected transient StringPropertyValidator guidValidator;

    protected TWUUID versionId;

    protected Timestamp lastModified;

    /** don't regenerate this field when we are deserializing */
    protected transient DatePropertyValidator lastModifiedValidator;

    /**
     * Checked by a BigDecimalPropertyValidator, although the field itself is an ID.
     */
    protected ID<POType.User> lastModifiedByUserId;

    /** don't regenerate this field when we are deserializing */
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    /* not persisted */
    TWUUID versionSummaryId;
    
    /*
     * Before using it, it will be lazily initialized iff it is null.
     */
    protected Set<String> changedProperties;

    /**
     * Not set by clonePO, and it must be non-null when remove is called, because remove calls it
     * without a null check.
     */
    protected TWProcessDetails parent;

    
    /** Creates a new EpvProcessLinkAutoGen. */
    public EpvProcessLinkAutoGen() {
    }
    
    /**
     * Goes through setParent, so processId is assigned and marked modified even when the parent's
     * ID is null, because the old value is null.
     */
    public EpvProcessLinkAutoGen(TWProcessDetails parent) {
        this();
        setParent(parent);
    }

    /** Gets the parent for Epv Process Link. */
    public TWProcessDetails getParent() {
        return parent;
    }

    /** Sets the parent for Epv Process Link, as well as our parentId. */
    public void setParent(TWProcessDetails parent) {
        this.parent = parent;
        // A null parent also clears processId.
        setProcessId(parent == null ? null : parent.getId());
    }

    /**
     * Gets the ID of the parent for Epv Process Link. Uses the parent if it is not null. If the parent
     * is null (which would be the case when we had been deserialized) falls back to the parentId instead.
     */
    public ID<POType.TWProcess> getParentId() {
        // Prefers the live parent's ID over the stored processId, so a parent whose ID changed
        // after setParent is still reported with its current ID.
        return parent == null ? getProcessId() : parent.getId();
    }
    
    /** Gets the identifier for Epv Process Link. */
    public ID<POType.EpvProcessLink> getId() {
        // Delegates to the typed getter, so setId fires a change under the epvProcessLinkId
        // property name.
        return getEpvProcessLinkId();
    }

    /** Sets the identifier for Epv Process Link. */
    public void setId(ID<POType.EpvProcessLink> newValue) {
        setEpvProcessLinkId(newValue);
    }

    /** Ensures the current EpvProcessLinkAutoGen is valid, collecting any errors necessary. */
    public void validate(Collection<ValidationError> validationErrors) {
        // Adds no checks of its own beyond those in AbstractPO.
        super.validate(validationErrors);
    }

    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
    }

    public final POType getPOType() {
        return POType.EpvProcessLink;
    }

    /**
     * versionSummaryId appears in none of getPropertyNames, toXML or export, so it exists only on
     * this instance.
     */
    public final TWUUID getVersionSummaryId() {
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId) {
        this.versionSummaryId = versionSummaryId;
    }
    
    /** find dependencies for EpvProcessLink. */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
        // Adds at most one dependency. The location is joined without a separator, so a location
        // of "links.0." gives "links.0.epvId", and the caller must supply any trailing separator.
        if (epvId != null) {
            PODependency dependency = new PODependency(sourceId, location + "epvId", epvId);
            dependencies.add(dependency);
        }
    }



    /** update dependencies for EpvProcessLink. */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        // Returns true only when epvId was found as a key and replaced. For example, a map from
        // the current epvId to a new reference makes setEpvId store the new one, which marks epvId
        // modified, and the method returns true.
        boolean rc = false;

        if (epvId != null) {
            Reference key = epvId;
            if (dependencyUpdates.containsKey(key)) {
                setEpvId(POType.Epv.cast(dependencyUpdates.get(key)));
                rc = true;
            }
        }

        return rc;
    }

    /**
     * Each validator is created on first request and cached in a transient field, so after
     * deserialization it is null again and is rebuilt on the next call. Properties without a
     * validator here, such as epvId, go to AbstractPO.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator == null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                // A GUID longer than 128 characters is outside what this validator is configured
                // for.
                guidValidator.setLength(128);
            }
            return guidValidator;
        } else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            if (lastModifiedValidator == null) {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        } else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            if (lastModifiedByUserIdValidator == null) {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        } else {
            return super.getPropertyValidator(propertyName);
        }
    }

    public Collection<String> getPropertyNames() {
        // Appends seven names to whatever collection AbstractPO returns.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_EPV_PROCESS_LINK_ID);
        result.add(PROPERTY_EPV_ID);
        result.add(PROPERTY_PROCESS_ID);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    public Object getPropertyValue(String propertyName) {
        // Unknown names are passed to AbstractPO, so this object's names take precedence over any
        // name the superclass also handles.
        if (propertyName.equals(PROPERTY_EPV_PROCESS_LINK_ID)) {
            return epvProcessLinkId;
        } else if (propertyName.equals(PROPERTY_EPV_ID)) {
            return epvId;
        } else if (propertyName.equals(PROPERTY_PROCESS_ID)) {
            return processId;
        } else if (propertyName.equals(PROPERTY_GUID)) {
            return guid;
        } else if (propertyName.equals(PROPERTY_VERSION_ID)) {
            return versionId;
        } else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            return lastModified;
        } else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            return lastModifiedByUserId;
        } else {
            return super.getPropertyValue(propertyName);
        }
    }

    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        // Routes each value through its typed setter so that a change event fires and the property
        // is marked modified. A value of the wrong type fails at the cast. Returns true for these
        // seven names and otherwise returns the superclass result.
        if (propertyName.equals(PROPERTY_EPV_PROCESS_LINK_ID)) {
            setEpvProcessLinkId((ID<POType.EpvProcessLink>) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_EPV_ID)) {
            setEpvId((Reference<POType.Epv>) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_PROCESS_ID)) {
            setProcessId((ID<POType.TWProcess>) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_GUID)) {
            setGuid((String) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_VERSION_ID)) {
            setVersionId((TWUUID) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            setLastModified((Timestamp) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        } else {
            return super.setPropertyValue(propertyName, propertyValue);
        }
    }

    /* ModificationAwarePO */
    
    public void clearLocalModificationState() {
        // Replaces the set with a new empty one rather than leaving it null, so isPropertyModified
        // reports false for everything.
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }
    
    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        super.firePropertyChange(propName, oldValue, newValue);
        // Marks a property modified when either value is null or when equals says they differ.
        // Setting null over null is therefore marked modified, while setGuid("a") when guid is
        // already "a" is not.
        if ( (oldValue == null) || (newValue == null) || !oldValue.equals(newValue) ) {
            setPropertyModified(propName, true);
        }
    }

    /**
     * Mark the given property as modified (if modified is true) or not (if modified is false).
     */
    protected void setPropertyModified(String property, boolean modified) {
        // changedProperties starts out null and is only created here or in
        // clearLocalModificationState, so this check must come first.
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet();
        }
        
        if (modified) {
            changedProperties.add(property);                
        } else {
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(String property) {
        // A set that was never created means no property has been marked modified.
        return (changedProperties != null) && changedProperties.contains(property);
    }
    
    public void setRecordStateRecursively(int newState) {
        super.setRecordStateRecursively(newState);                
    }
    
    public void remove() {
        // Only a record in state 1 takes the unlist path. Any other record is first set to state 2
        // and then handed to the parent's removeEpvProcessLink. Both paths cast this to
        // EpvProcessLink, so they work only on instances of that subclass.
        if (getRecordState() == 1) {
            // new object, just unlist it locally
            parent.unlistEpvProcessLink((EpvProcessLink) this);
        } else {
            setRecordState(2);
            parent.removeEpvProcessLink((EpvProcessLink) this);
        }
    }

    public void syncWithServer(Map updates) {
        super.syncWithServer(updates);
        
        // set up our links to the parents
        if (parent != null) {
            // Re-copies the parent's ID into processId after AbstractPO applies the updates, then
            // sets the record state to 0. Without a parent, neither step runs.
            setProcessId(parent.getId());
            setRecordState(0);
        }
    }

    public ID<POType.EpvProcessLink> getEpvProcessLinkId() {
        return epvProcessLinkId;
    }

    /**
     * Every setter follows the same order: capture the old value, assign the new one, then fire
     * the change. This lets firePropertyChange compare the two values and mark the property
     * modified.
     */
    public void setEpvProcessLinkId(ID<POType.EpvProcessLink> newValue) {
        ID oldValue = epvProcessLinkId;
        epvProcessLinkId = newValue;
        firePropertyChange(PROPERTY_EPV_PROCESS_LINK_ID, oldValue, newValue);
    }

    public Reference<POType.Epv> getEpvId() {
        return epvId;
    }

    public void setEpvId(Reference<POType.Epv> newValue) {
        Reference oldValue = epvId;
        epvId = newValue;
        firePropertyChange(PROPERTY_EPV_ID, oldValue, newValue);
    }

    public ID<POType.TWProcess> getProcessId() {
        return processId;
    }

    public void setProcessId(ID<POType.TWProcess> newValue) {
        ID oldValue = processId;
        processId = newValue;
        firePropertyChange(PROPERTY_PROCESS_ID, oldValue, newValue);
    }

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
        ID oldValue = lastModifiedByUserId;
        lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }
    
    /**
     * Writes five fields. lastModified and lastModifiedByUserId are left out, unlike in toXML. Any
     * failure is rethrown as an ExportImportException.
     */
    public void export(Element element, ExportImportContext exportImportContext)
            throws ExportImportException {
        try {
            element.addContent(ExportImportUtil.exportToElement(TAG_EPV_PROCESS_LINK_ID, getEpvProcessLinkId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_EPV_ID, getEpvId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_ID, getProcessId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    public void overlay(Element element, ExportImportContext exportImportContext)
            throws ExportImportException {
        try {
            // The ID is replaced only when the element supplies one, so an element without that
            // tag keeps the current epvProcessLinkId.
            ID<POType.EpvProcessLink> subPOId = ExportImportUtil.getID(POType.EpvProcessLink, element, TAG_EPV_PROCESS_LINK_ID);
            if (subPOId != null) {
                setEpvProcessLinkId(subPOId);
            }
            // epvId is set from the element on every overlay, unlike the ID above. processId and
            // versionId are not read from the element.
            setEpvId(ExportImportUtil.getReference(POType.Epv, ExportImportUtil.getChildElement(element, TAG_EPV_ID)));
            // A missing guid tag produces a new GUID rather than keeping the current one.
            if (element.getChild(TAG_GUID) == null) {
                setGuid(GUID.generateGUID());
            } else {
                setGuid(ExportImportUtil.getString(element, TAG_GUID));
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Each field is written as its name, then its modified flag in parentheses, then its value.
     * For example, "guid(true) = abc" means guid is abc and has been changed. The superclass text
     * is appended last.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        
        buf.append("epvProcessLinkId(" + isPropertyModified(PROPERTY_EPV_PROCESS_LINK_ID) + ") = " + epvProcessLinkId);
        buf.append(", epvId(" + isPropertyModified(PROPERTY_EPV_ID) + ") = " + epvId);
        buf.append(", processId(" + isPropertyModified(PROPERTY_PROCESS_ID) + ") = " + processId);
        buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
        buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
        buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        
        buf.append(", " + super.toString());
        
        return buf.toString();
    }
    
    /**
     * Writes all seven fields, including the two that export omits, before the superclass adds its
     * own content.
     */
    public void toXML(Element root) {
        root.addContent(createElementWithContent(TAG_EPV_PROCESS_LINK_ID, epvProcessLinkId));
        root.addContent(createElementWithContent(TAG_EPV_ID, epvId));
        root.addContent(createElementWithContent(TAG_PROCESS_ID, processId));
        root.addContent(createElementWithContent(TAG_GUID, guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        
        super.toXML(root);
    }

    /**
     * Clones this object as a new EpvProcessLink without a parent and with a fresh GUID.
     */
    public AbstractPO clonePO() throws AlraNoException {
        // Passing null to the constructor runs setParent(null), so the clone has no processId. Its
        // epvProcessLinkId is also left unset.
        final EpvProcessLink cloning = new EpvProcessLink(null);        
        cloning.setVersioningContext(getVersioningContext());
        cloning.setEpvId(epvId);
        // The clone gets a new GUID instead of copying this one.
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        // Each setter above has already marked its property modified on the clone, and the clone
        // is given record state 1.
        cloning.setRecordState(1);
        
        return cloning;
    }
    
    // --- functional interfaces ---------------------------------------------
    
    /**
     * Gets the parentId of an EpvProcessLinkAutoGen.
     */
    public static final UnaryFunction<EpvProcessLinkAutoGen, ID<POType.TWProcess>, RuntimeException> getParentIdFunction =
        new UnaryFunction<EpvProcessLinkAutoGen, ID<POType.TWProcess>, RuntimeException>() {
        public ID<POType.TWProcess> execute(EpvProcessLinkAutoGen po) { return po.getParentId(); }
    };

}
