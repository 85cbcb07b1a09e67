/*
 * Holds the persisted state of a subprocess component: its id, a reference to an attached process,
 * a GUID, a version id, the last-modified time and user, and an owned list of ParameterMapping
 * children. Each setter passes the old and new value to firePropertyChange, which records the
 * property name in changedProperties unless the two values are equal and non-null. Validation,
 * versioning context, dependency search, save preparation, record state, server sync, XML output,
 * export and cloning first run the superclass step and then repeat it on each child mapping.
 * Children removed with removeParameterMapping wait in a separate list until syncWithServer gives
 * them record state 2. Subclasses supply updateDependencyAttachedProcessRef, which applies a
 * remapped process reference.
 */
package com.alvilin.component.subprocess.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ParameterMapping;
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
import com.alvilin.component.subprocess.persistence.SubProcess;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * GENERATED CODE - DO NOT MODIFY
 *
 */
public abstract class SubProcessAutoGen extends TWComponentPOImpl<POType.Component.SubProcess> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {

    /**
     * All allowable property names both public and hidden
     */
    public static final String PROPERTY_SUBPROCESS_ID = "subProcessId";
    public static final String PROPERTY_ATTACHED_PROCESS_REF = "attachedProcessRef";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Element tag names.
     */
    public static final String TAG_SUBPROCESS_ID = "subProcessId";
    /**
     * The tag names equal the property names, and export, overlay and toXML write the same literal
     * strings, so a renamed tag must be changed in all of those places.
     */
    public static final String TAG_ATTACHED_PROCESS_REF = "attachedProcessRef";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    /**
     * A collection of parameter mapping objects.
     */
    public static final String TAG_PARAMETER_MAPPING = "parameterMapping";

    /**
     * Variable declarations
     */
    protected ID<POType.Component.SubProcess> subProcessId;

    /**
     * The validator fields are transient and start null; getPropertyValidator builds each one on
     * first request and caches it, so after deserialization they are simply rebuilt.
     */
    protected transient BigDecimalPropertyValidator subProcessIdValidator;
    protected Reference<POType.TWProcess> attachedProcessRef;

    /**
     * Each new instance gets a fresh GUID at construction, before any setter runs, so this first
     * value is never recorded in changedProperties.
     */
    protected String guid = GUID.generateGUID();

    protected transient StringPropertyValidator guidValidator;
    protected TWUUID versionId;

    protected Timestamp lastModified;

    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;

    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    /**
     * versionSummaryId is package-private, is set without firePropertyChange and is absent from
     * getPropertyNames, so changes to it are never tracked as modifications.
     */
    TWUUID versionSummaryId;

    /**
     * Collections of aggregates. Don't need to track modifications of them in this
     * class since they track modifications themselves.
     */
    protected List<ParameterMapping> parameterMappings;
    /**
     * Stays null until the first removeParameterMapping; it then holds children removed since the
     * last syncWithServer, which marks them and resets it to null.
     */
    protected List<ParameterMapping> removed_parameterMappings;


    /**
     * Created lazily by setPropertyModified; while it is null, isPropertyModified reports false
     * for every name.
     */
    protected Set<String> changedProperties;

    /**
     * The generic id is the subProcessId property, so getId and setId also go through
     * firePropertyChange and modification tracking.
     */
    public ID<POType.Component.SubProcess> getId() {
        return getSubProcessId();
    }

    public void setId(ID<POType.Component.SubProcess> newValue) {
        setSubProcessId(newValue);
    }

    /**
     * Superclass errors are added first, then each child's errors in list order, all into the same
     * caller-supplied collection.
     */
    public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);
        Iterator properIt;
        if (getParameterMappings() != null) {
            properIt = getParameterMappings().iterator();
            while (properIt.hasNext()) {
                ParameterMapping child = (ParameterMapping) properIt.next();
                child.validate(validationErrors);
            }
        }
    }

    /**
     * Children receive the same context object as the parent; addParameterMapping() also passes it
     * to each new child, but addParameterMapping(result) does not.
     */
    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
        if (getParameterMappings() != null) {
            for (ParameterMapping child : getParameterMappings()) {
                child.setVersioningContext(context);
            }
        }
    }

    /**
     * This object's subProcessId is the source of every dependency found, and the search starts
     * with an empty location prefix.
     */
    public java.util.List<PODependency> getExternalDependencies() {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(subProcessId, "", ret);
        return ret;
    }

    public final POType getPOType() {
        return POType.Component.SubProcess;
    }

    public final TWUUID getVersionSummaryId() {
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId) {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * Child locations build on the prefix: with an empty prefix, a child whose external id string
     * is S searches under "parameterMapping:S/", so its own entries read like
     * "parameterMapping:S/..." while this object's process reference is recorded at location
     * "attachedProcessRef".
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
        if (getParameterMappings() != null) {
            for (ParameterMapping child : getParameterMappings()) {
                String newlocation = location + "parameterMapping:" + ID.toExternalString(child.getId())
                                     + "/";
                child.internalFindDependencies(sourceId, newlocation, dependencies);
            }
        }
        if (attachedProcessRef != null) {
            PODependency dependency = new PODependency(sourceId, location + "attachedProcessRef", (Reference) attachedProcessRef);
            dependencies.add(dependency);
        }
    }

    /**
     * Every child is visited even after one reports a change, because the results are OR-ed rather
     * than short-circuited; the hook runs only when the map has an entry keyed by the current
     * attachedProcessRef.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean rc = false;
        if (getParameterMappings() != null) {
            for (ParameterMapping child : getParameterMappings()) {
                rc |= child.updateExternalDependencies(dependencyUpdates);
            }
        }
        if (attachedProcessRef != null) {
            Reference key = attachedProcessRef;
            if (dependencyUpdates.containsKey(key)) {
                Reference value = dependencyUpdates.get(key);
                // The result is OR-ed in, so a true already gathered from the parameter
                // mappings is kept.
                rc |= updateDependencyAttachedProcessRef(dependencyUpdates, value);
            }
        }
        return rc;
    }

    /**
     * Four property names get a validator cached in a field, each bound to this object and the
     * name; attachedProcessRef, versionId and any other name fall through to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (propertyName.equals("subProcessId")) {
            if (subProcessIdValidator == null) {
                subProcessIdValidator = new BigDecimalPropertyValidator();
                subProcessIdValidator.setPropertyName(propertyName);
                subProcessIdValidator.setModelObject(this);
            }
            return subProcessIdValidator;
        } else if (propertyName.equals("guid")) {
            if (guidValidator == null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                // The length limit is set only once, when the guid validator is first built.
                guidValidator.setLength(128);
            }
            return guidValidator;
        } else if (propertyName.equals("lastModified")) {
            if (lastModifiedValidator == null) {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        } else if (propertyName.equals("lastModifiedByUserId")) {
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

    /**
     * Adds the six local names to whatever collection the superclass returns, so that collection
     * must allow additions.
     */
    public Collection<String> getPropertyNames() {
        Collection<String> result = super.getPropertyNames();
        result.add("subProcessId");
        result.add("attachedProcessRef");
        result.add("guid");
        result.add("versionId");
        result.add("lastModified");
        result.add("lastModifiedByUserId");
        return result;
    }

    /**
     * Reads the fields directly rather than through the getters; any name not matched here is
     * resolved by the superclass.
     */
    public Object getPropertyValue(String propertyName) {
        if (propertyName.equals("subProcessId")) {
            return subProcessId;
        } else if (propertyName.equals("attachedProcessRef")) {
            return attachedProcessRef;
        } else if (propertyName.equals("guid")) {
            return guid;
        } else if (propertyName.equals("versionId")) {
            return versionId;
        } else if (propertyName.equals("lastModified")) {
            return lastModified;
        } else if (propertyName.equals("lastModifiedByUserId")) {
            return lastModifiedByUserId;
        } else {
            return super.getPropertyValue(propertyName);
        }

    }

    /**
     * Values are cast to the field's type, so a value of the wrong type throws ClassCastException;
     * a matched name always returns true, and the superclass decides the result for any other
     * name.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if (propertyName.equals("subProcessId")) {
            setSubProcessId((ID) propertyValue);
            return true;
        } else if (propertyName.equals("attachedProcessRef")) {
            setAttachedProcessRef((Reference) propertyValue);
            return true;
        } else if (propertyName.equals("guid")) {
            setGuid((String) propertyValue);
            return true;
        } else if (propertyName.equals("versionId")) {
            setVersionId((TWUUID) propertyValue);
            return true;
        } else if (propertyName.equals("lastModified")) {
            setLastModified((Timestamp) propertyValue);
            return true;
        } else if (propertyName.equals("lastModifiedByUserId")) {
            setLastModifiedByUserId((ID) propertyValue);
            return true;
        } else {
            return super.setPropertyValue(propertyName, propertyValue);
        }

    }

    /**
     * getParameterMappings never returns null, so the loop is safe even when no child was ever
     * added; one modified child makes the whole subprocess count as modified.
     */
    public boolean isLocallyModified() {
        if (super.isLocallyModified()) {
            return true;
        }
        for (ParameterMapping current : getParameterMappings()) {
            if (current.isLocallyModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parent is prepared before its children.
     */
    public void prepareSave() {
        super.prepareSave();
        for (ParameterMapping current : getParameterMappings()) {
            current.prepareSave();
        }
    }

    /**
     * Replaces the set instead of clearing it, so isPropertyModified then returns false for every
     * name.
     */
    public void clearLocalModificationState() {
        super.clearLocalModificationState();
        for (ParameterMapping current : getParameterMappings()) {
            current.clearLocalModificationState();
        }
        changedProperties = CollectionsFactory.newHashSet();
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        super.firePropertyChange(propName, oldValue, newValue);
        // A change counts unless both values are non-null and equal: setting guid from "a" to "a"
        // is ignored, but setting a null field to null again is still recorded as modified.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        setPropertyModified(propName, true);
    }

    /**
     * Passing false removes the name, so a property can be unmarked one name at a time.
     */
    protected void setPropertyModified(String property, boolean modified) {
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
        return changedProperties != null && changedProperties.contains(property);
    }

    /**
     * Goes through the parent state first and then each child, so the whole aggregate ends in the
     * same state.
     */
    public void setRecordStateRecursively(int newState) {
        super.setRecordStateRecursively(newState);
        Iterator properIt;
        if (getParameterMappings() != null) {
            properIt = getParameterMappings().iterator();
            while (properIt.hasNext()) {
                AbstractPO po = (ParameterMapping) properIt.next();
                po.setRecordStateRecursively(newState);
            }
        }
    }

    /**
     * Only after the children are synced do the removed children get record state 2; the list is
     * then dropped so the next sync won't mark them again.
     */
    public void syncWithServer(Map updates) {
        super.syncWithServer(updates);
        for (ParameterMapping current : getParameterMappings()) {
            current.syncWithServer(updates);
        }
        if (removed_parameterMappings != null) {
            for (ParameterMapping current : removed_parameterMappings) {
                current.setRecordState(2);
            }
            removed_parameterMappings = null;
        }
    }

    public ID<POType.Component.SubProcess> getSubProcessId() {
        return subProcessId;
    }

    public void setSubProcessId(ID<POType.Component.SubProcess> newValue) {
        ID oldValue = subProcessId;
        subProcessId = newValue;
        firePropertyChange("subProcessId", oldValue, newValue);
    }

    public Reference<POType.TWProcess> getAttachedProcessRef() {
        return attachedProcessRef;
    }

    public void setAttachedProcessRef(Reference<POType.TWProcess> newValue) {
        Reference oldValue = attachedProcessRef;
        attachedProcessRef = newValue;
        firePropertyChange("attachedProcessRef", oldValue, newValue);
    }

    /**
     * Called only from updateExternalDependencies, with the replacement reference taken from the
     * map; its boolean result is OR-ed into that method's return value.
     */
    protected abstract boolean updateDependencyAttachedProcessRef(Map<Reference, Reference> dependencyUpdates,
            Reference processRef);

    public String getGuid() {
        return guid;
    }

    public void setGuid(String newValue) {
        String oldValue = guid;
        guid = newValue;
        firePropertyChange("guid", oldValue, newValue);
    }

    public TWUUID getVersionId() {
        return versionId;
    }

    public void setVersionId(TWUUID newValue) {
        TWUUID oldValue = versionId;
        versionId = newValue;
        firePropertyChange("versionId", oldValue, newValue);
    }

    public Timestamp getLastModified() {
        return lastModified;
    }

    public void setLastModified(Timestamp newValue) {
        Timestamp oldValue = lastModified;
        lastModified = newValue;
        firePropertyChange("lastModified", oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId() {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue) {
        ID oldValue = lastModifiedByUserId;
        lastModifiedByUserId = newValue;
        firePropertyChange("lastModifiedByUserId", oldValue, newValue);
    }

    /**
     * Creates the list on first access, so callers always receive a non-null, live list that they
     * can iterate or change directly.
     */
    public List<ParameterMapping> getParameterMappings() {
        if (parameterMappings == null) {
            parameterMappings = CollectionsFactory.newArrayList();
        }
        return parameterMappings;
    }

    /**
     * Returns null when nothing has been removed since construction or the last syncWithServer.
     */
    public List<ParameterMapping> getRemovedParameterMappings() {
        return removed_parameterMappings;
    }

    /**
     * The new child is built with this object as its owner, appended to the end of the list, given
     * this object's versioning context, and announced through fireObjectAdded.
     */
    public ParameterMapping addParameterMapping() {
        ParameterMapping result = new ParameterMapping((SubProcess) this);
        if (parameterMappings == null) {
            parameterMappings = CollectionsFactory.newArrayList();
        }
        parameterMappings.add(result);
        result.setParent((SubProcess) this);
        result.setVersioningContext((((SubProcess) this).getVersioningContext()));
        fireObjectAdded(result);
        return result;
    }

    /**
     * Re-adding a child that was removed since the last sync takes it out of the removed list and
     * sets record state 3, so syncWithServer won't mark it; a child whose state is already 2 is
     * reset to 1 for itself and its descendants before it is appended.
     */
    public ParameterMapping addParameterMapping(ParameterMapping result) {
        if (parameterMappings == null) {
            parameterMappings = CollectionsFactory.newArrayList();
        }
        if (removed_parameterMappings != null && removed_parameterMappings.remove(result)) {
            result.setRecordState(3);
        }
        if (result.getRecordState() == 2) {
            result.setRecordStateRecursively(1);
        }
        parameterMappings.add(result);
        result.setParent((SubProcess) this);
        fireObjectAdded(result);
        return result;
    }

    /**
     * Unlike removeParameterMapping, this leaves no entry in the removed list, so syncWithServer
     * never changes the record state of an unlisted child; the removal event fires even if obj was
     * not in the list.
     */
    public void unlistParameterMapping(ParameterMapping obj) {
        if (parameterMappings != null) {
            parameterMappings.remove(obj);
            fireObjectRemoved(obj);
        }
    }

    /**
     * Nothing happens if the list was never created; otherwise obj is recorded as removed even if
     * it was not in the list.
     */
    public void removeParameterMapping(ParameterMapping obj) {
        if (parameterMappings != null) {
            parameterMappings.remove(obj);
            if (removed_parameterMappings == null) {
                removed_parameterMappings = new ArrayList<ParameterMapping>();
            }
            removed_parameterMappings.add(obj);
            fireObjectRemoved(obj);
        }
    }

    /**
     * Writes only subProcessId, attachedProcessRef, guid and versionId plus one "parameterMapping"
     * element per child in list order; the last-modified fields are left out, and any failure is
     * rethrown as ExportImportException.
     */
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            element.addContent(ExportImportUtil.exportToElement("subProcessId", getSubProcessId()));
            element.addContent(ExportImportUtil.exportToElement("attachedProcessRef", getAttachedProcessRef()));
            element.addContent(ExportImportUtil.exportToElement("guid", getGuid()));
            element.addContent(ExportImportUtil.exportToElement("versionId", getVersionId()));
            for (ParameterMapping current : getParameterMappings()) {
                Element newElement = new Element("parameterMapping");
                current.export(newElement, exportImportContext);
                element.addContent(newElement);
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Replaces the process reference, the guid and the whole child list from the element;
     * subProcessId and versionId keep their current values.
     */
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            setAttachedProcessRef(ExportImportUtil.getReference((POType) POType.TWProcess, ExportImportUtil.getChildElement(element, "attachedProcessRef")));
            // An element without a guid child gets a freshly generated GUID rather than keeping
            // the current one.
            if (element.getChild("guid") == null) {
                setGuid(GUID.generateGUID());
            } else {
                setGuid(ExportImportUtil.getString(element, "guid"));
            }
            // Iterates over a copy, so the loop is unaffected if remove() changes the live list;
            // every existing child goes before the imported ones are added.
            for (ParameterMapping current : CollectionsFactory.newArrayList(getParameterMappings())) {
                current.remove();
            }
            // Each imported element gets a new child through addParameterMapping(), so it receives
            // this object's versioning context before its own overlay runs.
            for (Element currentElement : (java.util.List<Element>) element.getChildren("parameterMapping")) {
                ParameterMapping current = addParameterMapping();
                current.overlay(currentElement, exportImportContext);
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Each field is shown with its modified flag, such as "guid(true) = " followed by the value,
     * and the superclass text comes last.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("subProcessId(" + isPropertyModified("subProcessId") + ") = " + subProcessId);
        buf.append(", attachedProcessRef(" + isPropertyModified("attachedProcessRef") + ") = " + attachedProcessRef);
        buf.append(", guid(" + isPropertyModified("guid") + ") = " + guid);
        buf.append(", versionId(" + isPropertyModified("versionId") + ") = " + versionId);
        buf.append(", lastModified(" + isPropertyModified("lastModified") + ") = " + lastModified);
        buf.append(", lastModifiedByUserId(" + isPropertyModified("lastModifiedByUserId") + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Unlike export, this writes all six fields, then the children, and finally the superclass
     * content.
     */
    public void toXML(Element root) {
        root.addContent(createElementWithContent("subProcessId", subProcessId));
        root.addContent(createElementWithContent("attachedProcessRef", attachedProcessRef));
        root.addContent(createElementWithContent("guid", guid));
        root.addContent(createElementWithContent("versionId", versionId));
        root.addContent(createElementWithContent("lastModified", lastModified));
        root.addContent(createElementWithContent("lastModifiedByUserId", lastModifiedByUserId));
        for (ParameterMapping current : getParameterMappings()) {
            Element newElement = new Element("parameterMapping");
            root.addContent(newElement);
            current.toXML(newElement);
        }
        super.toXML(root);
    }

    /**
     * The clone gets no subProcessId, a new GUID and record state 1, and shares the same
     * versioning context, process reference, version and last-modified values; each child is
     * cloned in turn and re-parented to the clone.
     */
    public AbstractPO clonePO() throws AlraNoException {
        SubProcess cloning = new SubProcess();
        cloning.setVersioningContext(getVersioningContext());
        cloning.setAttachedProcessRef(attachedProcessRef);
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        // The clone's list is assigned directly, so the clone's child list holds only the copies
        // made below and addParameterMapping is never called.
        cloning.parameterMappings = CollectionsFactory.newArrayList();
        for (ParameterMapping current : getParameterMappings()) {
            ParameterMapping currentCloning = (ParameterMapping) current.clonePO();
            currentCloning.setParent(cloning);
            cloning.parameterMappings.add(currentCloning);
        }
        cloning.setRecordState(1);
        return (AbstractPO) cloning;
    }
    
}
