/*
 * Persistent model object that links a process, held as the parent TWProcessDetails, to a resource
 * bundle group reference. Every property setter records the old value, stores the new one and
 * calls firePropertyChange, which adds the property name to changedProperties. toString reports
 * those per-property flags, and clearLocalModificationState resets them. The stored processId is
 * kept in line with the parent in three places: setParent, getParentId and syncWithServer. The
 * same fields are read and written by name, exported to and overlaid from XML elements, reported
 * as dependencies and copied by clonePO.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.ResourceProcessLink;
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
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract base holding the link's fields and plumbing; clonePO builds a ResourceProcessLink, and
 * remove passes this object cast to ResourceProcessLink to the parent, so concrete instances are
 * expected to be of that subclass.
 */
public abstract class ResourceProcessLinkAutoGen extends AbstractPO<POType.ResourceProcessLink> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {

    public ResourceProcessLinkAutoGen() {
    }

    /**
     * Routing through setParent derives processId from the parent at construction time instead of
     * leaving it unset.
     */
    public ResourceProcessLinkAutoGen(TWProcessDetails parent) {
        this();
        setParent(parent);
    }

    public TWProcessDetails getParent() {
        return parent;
    }

    // In addition to being a setter, this implements part of what is necessary to maintain 
    // the inverse reference processId in either direction
    public void setParent(TWProcessDetails parent) {
        this.parent = parent;
        // A null parent also clears processId. Because firePropertyChange treats null-to-null as a
        // change, processId becomes flagged modified even if it was already null.
        setProcessId((parent == null) ? null : parent.getId());
    }

    public ID<POType.TWProcess> getParentId() {
        // The live parent's id wins; the stored processId is used only when no parent object is
        // attached, for example on a link built with a null parent whose processId was then set by
        // name.
        return (parent == null) ? getProcessId() : parent.getId();
    }

    public ID<POType.ResourceProcessLink> getId() {
        // The generic id is an alias for resourceProcessLinkId, so setId fires the same property
        // change and shows up under that property's modified flag.
        return getResourceProcessLinkId();
    }

    public void setId(ID<POType.ResourceProcessLink> newValue) {
        setResourceProcessLinkId(newValue);
    }

    //TIP:  To customize have this methods call your customizations:
    public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);
    }
    
    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
    }

    public final POType getPOType() {
        return POType.ResourceProcessLink;
    }

    public final TWUUID getVersionSummaryId() {
        // versionSummaryId is outside the named-property machinery: its setter fires no change,
        // and it is absent from getPropertyNames, export, toXML and clonePO.
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId) {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * internal method for finding dependencies
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
        // Adds at most one dependency, for the bundle group reference, and adds nothing when that
        // reference is null. The location is joined by plain concatenation, so a caller passing
        // "links/" produces "links/resourceBundleGroupId".
        if (resourceBundleGroupId != null) {
            PODependency dependency = new PODependency(sourceId, location + "resourceBundleGroupId", resourceBundleGroupId);
        dependencies.add(dependency);
    }
    }

    /**
     * internal method for updating dependency
     */
    public boolean updateExternalDependencies(java.util.Map<Reference, Reference> dependencyUpdates) {
        // Uses the current reference as the lookup key; a match is cast to a bundle group
        // reference and applied through the setter, which also flags the property modified.
        // Returns false when the reference is null or has no entry in the map.
        boolean updated = false;
        if (resourceBundleGroupId != null && dependencyUpdates.containsKey(resourceBundleGroupId)) {
            setResourceBundleGroupId(POType.ResourceBundleGroup.cast(dependencyUpdates.get(resourceBundleGroupId)));
            updated = true;
        }
        return updated;
    }

    //TIP:  To change validation from auto-generated code, override this method, call super.getPropertyValidator, and cast result and change as needed
    public TWPropertyValidator getPropertyValidator(String propertyName) {

        // Validators are created lazily on first request and cached. Their fields are transient,
        // so after deserialization they are null and get rebuilt on the next call. Names other
        // than the three handled here fall through to the superclass.
        if (propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator == null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                // Caps the guid at 128 characters for validation purposes.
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

    public java.util.Collection<String> getPropertyNames() {
        // Appends this class's seven names to whatever collection the superclass returns; the
        // names must match the ones handled in getPropertyValue and setPropertyValue for by-name
        // access to stay consistent.
        java.util.Collection<String> result = super.getPropertyNames();

        result.add(PROPERTY_RESOURCE_PROCESS_LINK_ID);
        result.add(PROPERTY_RESOURCE_BUNDLE_GROUP_ID);
        result.add(PROPERTY_PROCESS_ID);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);

        return result;
    }

    public Object getPropertyValue(String propertyName) 
    {
        // Returns the raw fields rather than calling getters. Any name not listed here is answered
        // by the superclass.
        if (propertyName.equals(PROPERTY_RESOURCE_PROCESS_LINK_ID))
            return resourceProcessLinkId;
        if (propertyName.equals(PROPERTY_RESOURCE_BUNDLE_GROUP_ID))
            return resourceBundleGroupId;
        if (propertyName.equals(PROPERTY_PROCESS_ID))
            return processId;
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

    public boolean setPropertyValue(String propertyName, Object propertyValue) 
    {
        // Each branch casts the value and goes through the setter, so change tracking applies. A
        // value of the wrong runtime type fails with ClassCastException. Returns true only for
        // names handled here; otherwise it returns the superclass result.
        if (propertyName.equals(PROPERTY_RESOURCE_PROCESS_LINK_ID)) {
            setResourceProcessLinkId((ID<POType.ResourceProcessLink>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_RESOURCE_BUNDLE_GROUP_ID)) {
            setResourceBundleGroupId((Reference<POType.ResourceBundleGroup>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_PROCESS_ID)) {
            setProcessId((ID<POType.TWProcess>) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_GUID)) {
            setGuid((java.lang.String) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID)) {
            setVersionId((TWUUID) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            setLastModified((java.sql.Timestamp) propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            setLastModifiedByUserId((ID<POType.User>) propertyValue);
            return true;
        }
        
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public void clearLocalModificationState() 
    {
        super.clearLocalModificationState();
        // Replaces the set with a fresh empty one instead of null, so isPropertyModified returns
        // false for every property until the next change.
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue) 
    {
        // The superclass is notified of every call, including those with equal values; only the
        // local modified flag is filtered.
        super.firePropertyChange(propName, oldValue, newValue);
        // A value counts as unchanged only when both sides are non-null and equal. Setting guid
        // "a" over "a" leaves the flag alone, while null over null, or null over "a", marks the
        // property modified.
        boolean notChanged = (oldValue != null && newValue != null && oldValue.equals(newValue));
        if (notChanged) return;

        setPropertyModified(propName, true);
    }

    public void setRecordStateRecursively(int newState) {
        super.setRecordStateRecursively(newState);
    }


    /**
     * remove - a link added on the client is only unlisted from the parent,
     * otherwise it is marked as removed (state 2) and removed from the parent
     */
    public void remove() {
        // Requires a non-null parent; with no parent either branch throws NullPointerException.
        // The removed state is set before the parent call, so the parent sees the link already
        // marked.
        if (getRecordState() == 1) {
            parent.unlistResourceProcessLink((ResourceProcessLink)this);
        } else {
            setRecordState(2);
            parent.removeResourceProcessLink((ResourceProcessLink)this);
        }
    }

    public void syncWithServer(Map updates) 
    {
        // After the superclass applies the updates, the parent's current id is copied back into
        // processId and the record state is reset to 0. Without a parent, neither processId nor
        // the state is touched here.
        super.syncWithServer(updates);
        
        if (parent != null) {
            setProcessId(parent.getId());
            setRecordState(0);
        }
    }


    // end CRUDFactor
    //////////////////////////////////////////
    // Properties

    ////////////////////////////////////////////
    public ID<POType.ResourceProcessLink> getResourceProcessLinkId() {
        return this.resourceProcessLinkId;
    }
    public void setResourceProcessLinkId(ID<POType.ResourceProcessLink> newValue) {
        // This setter and the others in the block assign the field before firing, so code running
        // inside firePropertyChange reads the new value. Only the old value is passed in
        // separately.
        ID<POType.ResourceProcessLink> oldValue = this.resourceProcessLinkId;
        this.resourceProcessLinkId = newValue;
        firePropertyChange(PROPERTY_RESOURCE_PROCESS_LINK_ID, oldValue, newValue);
    }

    ////////////////////////////////////////////
    public Reference<POType.ResourceBundleGroup> getResourceBundleGroupId() {
        return this.resourceBundleGroupId;
    }
    public void setResourceBundleGroupId(Reference<POType.ResourceBundleGroup> newValue) {
        // The bundle group is held as a Reference rather than an ID; this is the only field the
        // dependency methods scan or rewrite.
        Reference<POType.ResourceBundleGroup> oldValue = this.resourceBundleGroupId;
        this.resourceBundleGroupId = newValue;
        firePropertyChange(PROPERTY_RESOURCE_BUNDLE_GROUP_ID, oldValue, newValue);
    }

    public ID<POType.TWProcess> getProcessId() {
        return this.processId;
    }
    public void setProcessId(ID<POType.TWProcess> newValue) {
        // Also called from setParent and syncWithServer, so processId can change, and be flagged
        // modified, without any direct call from outside.
        ID<POType.TWProcess> oldValue = this.processId;
        this.processId = newValue;
        firePropertyChange(PROPERTY_PROCESS_ID, oldValue, newValue);
    }

    ////////////////////////////////////////////
    public String getGuid() {
        return this.guid;
    }
    public void setGuid(String newValue) {
        String oldValue = this.guid;
        this.guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    ////////////////////////////////////////////
    public TWUUID getVersionId() {
        return this.versionId;
    }
    public void setVersionId(TWUUID newValue) {
        TWUUID oldValue = this.versionId;
        this.versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }

    ////////////////////////////////////////////
    public java.sql.Timestamp getLastModified() {
        return this.lastModified;
    }
    public void setLastModified(java.sql.Timestamp newValue) {
        java.sql.Timestamp oldValue = this.lastModified;
        this.lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    ////////////////////////////////////////////
    public ID<POType.User> getLastModifiedByUserId() {
        return this.lastModifiedByUserId;
    }
    public void setLastModifiedByUserId(ID<POType.User> newValue) {
        ID<POType.User> oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    ////////////////////////////////////////////////////
    ////		 the remaining methods			
    ////////////////////////////////////////////////////

    ////////////////////////////////////////
    //  EXPORT
    ////////////////////////////////////////
    public void export(Element parentElement, ExportImportContext exportImportContext) throws ExportImportException 
    {
        try {
            // Writes five elements in a fixed order. lastModified and lastModifiedByUserId are not
            // exported, although toXML writes them.
            org.jdom.Element resourceProcessLinkIdElement = ExportImportUtil.exportToElement(TAG_RESOURCE_PROCESS_LINK_ID, getResourceProcessLinkId());
            parentElement.addContent(resourceProcessLinkIdElement);
            org.jdom.Element resourceBundleGroupIdElement = ExportImportUtil.exportToElement(TAG_RESOURCE_BUNDLE_GROUP_ID, getResourceBundleGroupId());
            parentElement.addContent(resourceBundleGroupIdElement);
            org.jdom.Element processIdElement = ExportImportUtil.exportToElement(TAG_PROCESS_ID, getProcessId());
            parentElement.addContent(processIdElement);
            org.jdom.Element guidElement = ExportImportUtil.exportToElement(TAG_GUID, getGuid());
            parentElement.addContent(guidElement);
            org.jdom.Element versionIdElement = ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId());
            parentElement.addContent(versionIdElement);
        } catch(Exception ex) {
            // Any failure is wrapped as an ExportImportException. Elements added before the
            // failure stay attached to parentElement.
            throw ExportImportException.asExportImportException(ex);
        }
    }

    ////////////////////////////////////////
    //  OVERLAY
    ////////////////////////////////////////
    public void overlay(Element parentElement, ExportImportContext exportImportContext) throws ExportImportException 
    {
        try {

            // The link id is overwritten only when the element yields a non-null id, so overlaying
            // XML without that tag keeps the existing id.
            ID<POType.ResourceProcessLink> subPOId = ExportImportUtil.getID(POType.ResourceProcessLink, parentElement, TAG_RESOURCE_PROCESS_LINK_ID);
            if (subPOId != null) {
                setResourceProcessLinkId(subPOId);
            }

            // The bundle group is set from whatever getReference returns, with no null check, so
            // it replaces the current value every time. processId and versionId are not read from
            // the element.
            setResourceBundleGroupId(ExportImportUtil.getReference(POType.ResourceBundleGroup, ExportImportUtil.getChildElement(parentElement, TAG_RESOURCE_BUNDLE_GROUP_ID)));
            // Check to see if the guid is in the xml file or not
            org.jdom.Element guidElement = parentElement.getChild(TAG_GUID);
            if (guidElement == null) {
                //  guid is not in the xml file, set a new guid to it
                setGuid(GUID.generateGUID());
            } else {
                // When the guid tag exists, its text is read; when it is absent, a new guid is
                // generated, so every overlay leaves a guid in place.
                setGuid(ExportImportUtil.getString(parentElement, TAG_GUID));
            }


        } 
        catch(Exception ex) {
            throw ExportImportException.asExportImportException(ex);
        }
    }

    // Standard model object utility methods
    
	// toString
    public String toString() 
    {
        // Produces entries such as "guid(true) = abc", one per property in declaration order,
        // followed by the superclass text; the boolean is the modified flag.
        final StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_RESOURCE_PROCESS_LINK_ID + "(" + isPropertyModified(PROPERTY_RESOURCE_PROCESS_LINK_ID) + ") = " + resourceProcessLinkId);
        buf.append(", " + PROPERTY_RESOURCE_BUNDLE_GROUP_ID + "(" + isPropertyModified(PROPERTY_RESOURCE_BUNDLE_GROUP_ID) + ") = " + resourceBundleGroupId);
        buf.append(", " + PROPERTY_PROCESS_ID + "(" + isPropertyModified(PROPERTY_PROCESS_ID) + ") = " + processId);
        buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
        buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    //TIP:  To customize have this method call your customizations:
    public void toXML(org.jdom.Element out) 
    {            
        // Unlike export, this writes all seven properties, including the last-modified pair, and
        // then appends the superclass content.
        out.addContent(createElementWithContent(TAG_RESOURCE_PROCESS_LINK_ID, resourceProcessLinkId));
        out.addContent(createElementWithContent(TAG_RESOURCE_BUNDLE_GROUP_ID, resourceBundleGroupId));
        out.addContent(createElementWithContent(TAG_PROCESS_ID, processId));
        out.addContent(createElementWithContent(TAG_GUID, guid));
        out.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        out.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
        out.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(out);
    }


    // clonePO
    public AbstractPO clonePO() throws AlraNoException
    {
        // The clone gets a null parent, so its processId starts null, and its
        // resourceProcessLinkId is not copied. It also receives a fresh guid instead of sharing
        // this one.
        ResourceProcessLink cloning = new ResourceProcessLink(null);
        // The versioning context is copied before the setters run, so the clone carries it while
        // its fields are filled in.
        cloning.setVersioningContext(getVersioningContext());
        cloning.setResourceBundleGroupId(resourceBundleGroupId);
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        // Set state to ADDED
        cloning.setRecordState(1);

        return cloning;
    }

    // PROPERTY_CHANGE AWARENESS METHODS
    protected Set<String> changedProperties;
    protected void setPropertyModified(String property, boolean modified) 
    {
        // The set is created on demand because it may still be null before the first change or
        // clearLocalModificationState call.
        if (changedProperties == null) changedProperties = CollectionsFactory.newHashSet();
        if (modified) changedProperties.add(property);
        else changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property) 
    {
        // Null-safe: with no set yet, every property reports false.
        return ((changedProperties != null) && changedProperties.contains(property));
    }
    // end of PROPERTY_CHANGE AWARENESS METHODS

    ////////////////////////////////////////////////////
    ////		 and now the fields
    ////////////////////////////////////////////////////
    public static final UnaryFunction<ResourceProcessLinkAutoGen, ID<POType.TWProcess>, RuntimeException> getParentIdFunction = new UnaryFunction<ResourceProcessLinkAutoGen, ID<POType.TWProcess>, RuntimeException>() {
        // Exposes getParentId as a function object, so it applies the same fallback from the
        // parent's id to the stored processId.
        public ID<POType.TWProcess> execute(ResourceProcessLinkAutoGen po) { return po.getParentId(); }
    };

    /**
     * Property for resourceProcessLinkId
     */
    public static final String PROPERTY_RESOURCE_PROCESS_LINK_ID = "resourceProcessLinkId";

    /**
     * Property for resourceBundleGroupId
     */
    public static final String PROPERTY_RESOURCE_BUNDLE_GROUP_ID = "resourceBundleGroupId";

    /**
     * Property for processId
     */
    public static final String PROPERTY_PROCESS_ID = "processId";

    /**
     * Property for guid
     */
    public static final String PROPERTY_GUID = "guid";

    /**
     * Property for versionId
     */
    public static final String PROPERTY_VERSION_ID = "versionId";

    /**
     * Property for lastModified
     */
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";

    /**
     * Property for lastModifiedByUserId
     */
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Tag for resourceProcessLinkId
     */
    public static final String TAG_RESOURCE_PROCESS_LINK_ID = "resourceProcessLinkId";

    /**
     * Tag for resourceBundleGroupId
     */
    public static final String TAG_RESOURCE_BUNDLE_GROUP_ID = "resourceBundleGroupId";

    /**
     * Tag for processId
     */
    public static final String TAG_PROCESS_ID = "processId";

    /**
     * Tag for guid
     */
    public static final String TAG_GUID = "guid";

    /**
     * Tag for versionId
     */
    public static final String TAG_VERSION_ID = "versionId";

    /**
     * Tag for lastModified
     */
    public static final String TAG_LAST_MODIFIED = "lastModified";

    /**
     * Tag for lastModifiedByUserId
     */
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Cross Reference Model fields 
     * Field for resourceProcessLinkId
     */
    protected com.alvilin.client.persistence.common.ID<POType.ResourceProcessLink> resourceProcessLinkId;

    /**
     * Cross Reference Model fields 
     * Field for resourceBundleGroupId
     */
    protected com.alvilin.client.persistence.common.Reference<POType.ResourceBundleGroup> resourceBundleGroupId;

    /**
     * Cross Reference Model fields 
     * Field for processId
     */
    protected com.alvilin.client.persistence.common.ID<POType.TWProcess> processId;

    /**
     * Field for guid
     */
    protected String guid = GUID.generateGUID();

    /**
     * Field for guid validator
     */
    protected transient StringPropertyValidator guidValidator;

    /**
     * Field for versionId
     */
    protected com.alvilin.core.TWUUID versionId;

    /**
     * Field for lastModified
     */
    protected java.sql.Timestamp lastModified;

    /**
     * Field for lastModified validator
     */
    protected transient DatePropertyValidator lastModifiedValidator;

    /**
     * Field for lastModifiedByUserId
     */
    protected com.alvilin.client.persistence.common.ID<POType.User> lastModifiedByUserId;

    /**
     * Field for lastModifiedByUserId validator
     */
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    //Field for inverse versionSummaryId
    TWUUID versionSummaryId;

    // Field for parent
    protected TWProcessDetails parent;


}
