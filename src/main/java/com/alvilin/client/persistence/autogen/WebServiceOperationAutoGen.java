/*
 * Persistent-object base for one operation of a web service. It holds the operation's ids,
 * sequence number, process reference, name, description, guid, version id and last-modified
 * stamps, and exposes them through typed getters and setters and through string-keyed generic
 * access. Every setter goes through firePropertyChange, which adds the property name to
 * changedProperties unless the old and new values are both non-null and equal;
 * clearLocalModificationState starts a new empty set. The parent link feeds webServiceId through
 * setParent and syncWithServer. export/overlay and toXML map the fields to JDOM elements, and
 * clonePO builds a copy with a new guid.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

// $codepro.audit.disable
/**
 * Object Model Implementation: WebServiceOperation
 */
public abstract class WebServiceOperationAutoGen extends AbstractPO<POType.WebServiceOperation>
        implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
    // Property names
    public static final String PROPERTY_WEB_SERVICE_OPERATION_ID = "webServiceOperationId";
    /**
     * The PROPERTY_ strings are the keys that getPropertyValue, setPropertyValue,
     * getPropertyValidator and isPropertyModified match, and the names the setters pass to
     * firePropertyChange, so renaming one changes both generic access and change tracking for that
     * field.
     */
    public static final String PROPERTY_WEB_SERVICE_ID = "webServiceId";
    public static final String PROPERTY_SEQ = "seq";
    public static final String PROPERTY_PROCESS_REF = "processRef";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    // Export/Import tag names
    public static final String TAG_WEB_SERVICE_OPERATION_ID = "webServiceOperationId";
    /**
     * The TAG_ strings name the child elements written by export and toXML and read back by
     * overlay; export and overlay use only some of them, while toXML uses every TAG_ constant.
     */
    public static final String TAG_WEB_SERVICE_ID = "webServiceId";
    public static final String TAG_SEQ = "seq";
    public static final String TAG_PROCESS_REF = "processRef"; // Reference
    /**
     * ATTR_NAME and TAG_NAME hold the same text, but export writes the name as an attribute of the
     * element, while toXML writes it as a child element.
     */
    public static final String ATTR_NAME = "name"; // Primitive String
    public static final String TAG_NAME = "name"; // Primitive String
    public static final String TAG_DESCRIPTION = "description"; // Primitive String
    public static final String TAG_GUID = "guid"; // Primitive String
    public static final String TAG_VERSION_ID = "versionId"; // UUID
    public static final String TAG_LAST_MODIFIED = "lastModified"; // timestamp
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    // Property declarations
    protected ID<POType.WebServiceOperation> webServiceOperationId;
    // $codepro.audit.disable com.instantiations.assist.eclipse.analysis.constantUsage
    protected transient BigDecimalPropertyValidator webServiceOperationIdValidator;
    /**
     * Kept equal to the parent's id by setParent and syncWithServer, and read by getParentId when
     * no parent object is attached.
     */
    protected ID<POType.WebService> webServiceId;
    // $codepro.audit.disable com.instantiations.assist.eclipse.analysis.constantUsage
    protected transient BigDecimalPropertyValidator webServiceIdValidator;
    protected BigDecimal seq;
    // $codepro.audit.disable com.instantiations.assist.eclipse.analysis.constantUsage
    protected transient BigDecimalPropertyValidator seqValidator; // Unique reference to object with same object type
                                                                  // TWProcess
    protected Reference<POType.TWProcess> processRef;
    /**
     * The validator from getPropertyValidator limits this to a length of 64.
     */
    protected String name;
    // $codepro.audit.disable com.instantiations.assist.eclipse.analysis.constantUsage
    protected transient StringPropertyValidator nameValidator;
    protected String description; // $codepro.audit.disable
                                  // com.instantiations.assist.eclipse.analysis.constantUsage
    protected transient StringPropertyValidator descriptionValidator;
    /**
     * Filled with a newly generated guid at construction, so every instance starts with one;
     * clonePO and overlay, when the element has no guid child, replace it with another new guid.
     */
    protected String guid = GUID.generateGUID(); // $codepro.audit.disable
                                                 // com.instantiations.assist.eclipse.analysis.constantUsage
    protected transient StringPropertyValidator guidValidator;
    protected TWUUID versionId;
    protected Timestamp lastModified; // $codepro.audit.disable
                                      // com.instantiations.assist.eclipse.analysis.constantUsage
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    // $codepro.audit.disable com.instantiations.assist.eclipse.analysis.constantUsage
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    /**
     * Related objects not processed using BO/PO mapping.
     */
    TWUUID versionSummaryId;
    /**
     * Created lazily by setPropertyModified; while it is null, isPropertyModified reports false
     * for every property. Unlike the validator fields it is not transient, so the recorded changes
     * are serialized with the object.
     */
    protected Set<String> changedProperties; // $codepro.audit.disable
                                             // com.instantiations.assist.eclipse.analysis.constantUsage
    protected WebService parent;

    // Maps an operation to the id of its parent web service
    public static final UnaryFunction<WebServiceOperationAutoGen, ID<POType.WebService>, RuntimeException> getParentIdFunction = new UnaryFunction<WebServiceOperationAutoGen, ID<POType.WebService>, RuntimeException>() {
        @Override
        public ID<POType.WebService> execute(WebServiceOperationAutoGen po) {
            // Goes through getParentId rather than the parent field, so it also yields an id for
            // operations that only hold webServiceId without an attached parent object.
            return po.getParentId();
        }
    };

    /**
     * Leaves parent and webServiceId null until setParent or setWebServiceId is called.
     */
    public WebServiceOperationAutoGen() {
    }

    public WebServiceOperationAutoGen(WebService parent) {
        this();
        // Uses setParent so webServiceId is copied from the parent at construction; this fires a
        // change event and can mark webServiceId as modified.
        setParent(parent);
    }

    public com.alvilin.client.persistence.WebService getParent() {
        return parent;
    }

    public void setParent(com.alvilin.client.persistence.WebService parent) {
        this.parent = parent;
        // Passing null clears webServiceId. Because firePropertyChange only skips marking when
        // both values are non-null and equal, setParent(null) on an operation whose webServiceId
        // is already null still marks webServiceId as modified.
        setWebServiceId(parent == null ? null : parent.getId());
    }

    public ID<POType.WebService> getParentId() {
        // The attached parent's id wins over the stored webServiceId; the stored value is used
        // only when parent is null.
        return parent == null ? getWebServiceId() : parent.getId();
    }

    public ID<POType.WebServiceOperation> getId() {
        // The generic id is webServiceOperationId, so setId and getId go through the same field
        // and change tracking as the named accessors.
        return getWebServiceOperationId();
    }

    public void setId(ID<POType.WebServiceOperation> newValue) {
        setWebServiceOperationId(newValue);
    }

    @Override
    public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);
    }

    // $codepro.audit.disable emptyMethod
    @Override
    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
    }

    public final POType getPOType() {
        return POType.WebServiceOperation;
    }

    /**
     * versionSummaryId is set directly, without firePropertyChange, and it is absent from
     * getPropertyNames, the generic accessors, export and toXML.
     */
    public final TWUUID getVersionSummaryId() {
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId) {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * Adds at most one dependency, and only when processRef is non-null. The location is the
     * caller's prefix joined to "processRef" with no separator: a location of "ops/" yields
     * "ops/processRef", so the caller must supply any separator.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
        // Type: Unique Reference, ProcessRef
        if (processRef != null) {
            PODependency dependency = new PODependency(sourceId, location + "processRef", processRef);
            dependencies.add(dependency);
        }
    }

    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        // Returns true only when the current processRef is a key in dependencyUpdates; the mapped
        // reference is cast to a process reference and stored through setProcessRef, which fires a
        // change event.
        boolean rc = false;
        // Type: Unique Reference, ProcessRef
        if (processRef != null) {
            Reference key = processRef;
            if (dependencyUpdates.containsKey(key)) {
                setProcessRef(POType.TWProcess.cast(dependencyUpdates.get(key)));
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Each validator is built on the first request for its property, bound to this object and
     * cached, so later calls return the same instance. The fields are transient, so they are
     * rebuilt lazily after deserialization. String limits: name 64, description 4000, guid 128.
     * processRef, versionId and unknown names fall through to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (propertyName.equals(PROPERTY_WEB_SERVICE_OPERATION_ID)) {
            if (webServiceOperationIdValidator == null) {
                webServiceOperationIdValidator = new BigDecimalPropertyValidator();
                webServiceOperationIdValidator.setPropertyName(propertyName);
                webServiceOperationIdValidator.setModelObject(this);
            }
            return webServiceOperationIdValidator;
        } else if (propertyName.equals(PROPERTY_WEB_SERVICE_ID)) {
            if (webServiceIdValidator == null) {
                webServiceIdValidator = new BigDecimalPropertyValidator();
                webServiceIdValidator.setPropertyName(propertyName);
                webServiceIdValidator.setModelObject(this);
            }
            return webServiceIdValidator;
        } else if (propertyName.equals(PROPERTY_SEQ)) {
            if (seqValidator == null) {
                seqValidator = new BigDecimalPropertyValidator();
                seqValidator.setPropertyName(propertyName);
                seqValidator.setModelObject(this);
            }
            return seqValidator;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            if (nameValidator == null) {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            return nameValidator;
        } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            if (descriptionValidator == null) {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName(propertyName);
                descriptionValidator.setModelObject(this);
                descriptionValidator.setLength(4000);
            }
            return descriptionValidator;
        } else if (propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator == null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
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
        }
        return super.getPropertyValidator(propertyName);
    }

    public Collection<String> getPropertyNames() {
        // Appends these ten names after the superclass's names, so the collection returned by
        // super must accept additions.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_WEB_SERVICE_OPERATION_ID);
        result.add(PROPERTY_WEB_SERVICE_ID);
        result.add(PROPERTY_SEQ);
        result.add(PROPERTY_PROCESS_REF);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    public Object getPropertyValue(String propertyName) {
        // Names not matched here are resolved by the superclass.
        if (propertyName.equals(PROPERTY_WEB_SERVICE_OPERATION_ID)) {
            return webServiceOperationId;
        } else if (propertyName.equals(PROPERTY_WEB_SERVICE_ID)) {
            return webServiceId;
        } else if (propertyName.equals(PROPERTY_SEQ)) {
            return seq;
        } else if (propertyName.equals(PROPERTY_PROCESS_REF)) {
            return processRef;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            return name;
        } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            return description;
        } else if (propertyName.equals(PROPERTY_GUID)) {
            return guid;
        } else if (propertyName.equals(PROPERTY_VERSION_ID)) {
            return versionId;
        } else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            return lastModified;
        } else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            return lastModifiedByUserId;
        }
        return super.getPropertyValue(propertyName);
    }

    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        // Every branch goes through the typed setter, so values set this way are change-tracked
        // like direct setter calls. The casts are unchecked for the generic id and reference
        // types, while a value of the wrong type for seq, name, description, guid, versionId or
        // lastModified fails at its cast with a ClassCastException. Returns true for any of these
        // ten names and defers to the superclass otherwise.
        if (propertyName.equals(PROPERTY_WEB_SERVICE_OPERATION_ID)) {
            setWebServiceOperationId((ID<POType.WebServiceOperation>) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_WEB_SERVICE_ID)) {
            setWebServiceId((ID<POType.WebService>) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_SEQ)) {
            setSeq((BigDecimal) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_PROCESS_REF)) {
            setProcessRef((Reference<POType.TWProcess>) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            setName((String) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            setDescription((String) propertyValue);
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
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    @Override
    public void clearLocalModificationState() {
        super.clearLocalModificationState();
        // reset changed properties list
        changedProperties = CollectionsFactory.newHashSet(); // $codepro.audit.disable
                                                             // com.instantiations.assist.eclipse.analysis.constantUsage
    }

    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        // The superclass is notified before the equality check, so it sees every call, even calls
        // that do not change the value.
        super.firePropertyChange(propName, oldValue, newValue);
        // Only both-non-null and equal values skip marking. For example, setSeq(2) over a seq of 2
        // marks nothing, but setName(null) over a null name marks "name" as modified, and so does
        // any change between null and a value.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        setPropertyModified(propName, true);
    }

    protected void setPropertyModified(String property, boolean modified) {
        // Lazy creation lets this work on objects whose set was never initialized, such as freshly
        // constructed ones.
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet(); // $codepro.audit.disable
                                                                 // com.instantiations.assist.eclipse.analysis.constantUsage
        }
        // Passing false removes the name, so a property can be reported unmodified again without
        // clearing the whole set.
        if (modified) {
            changedProperties.add(property);
        } else {
            changedProperties.remove(property);
        }
    }

    public boolean isPropertyModified(String property) {
        // A null set means no change has been recorded since construction, so false is returned
        // for every property.
        return (changedProperties != null && changedProperties.contains(property));
    }

    public void setRecordStateRecursively(int newState) {
        super.setRecordStateRecursively(newState);
    }

    public void remove() {
        // 1 = newly inserted, 2 = deleted
        if (this.getRecordState() == 1) {
            parent.unlistOperation((WebServiceOperation) this);
        } else {
            this.setRecordState(2);
            parent.removeOperation((WebServiceOperation) this);
        }
    }

    public void syncWithServer(Map updates) {
        // The superclass applies the update map first. Only then, and only when a parent is
        // attached, webServiceId is re-read from the parent and the record state is set to 0; an
        // operation without a parent keeps both unchanged.
        super.syncWithServer(updates);
        if (parent != null) {
            setWebServiceId(parent.getId());
            setRecordState(0);
        }
    }

    public ID<POType.WebServiceOperation> getWebServiceOperationId() {
        return webServiceOperationId;
    }

    public void setWebServiceOperationId(ID<POType.WebServiceOperation> newValue) {
        // The old value is captured before assignment so firePropertyChange can compare it with
        // the new one; every setter below follows the same three-step order.
        ID<POType.WebServiceOperation> oldValue = webServiceOperationId;
        webServiceOperationId = newValue;
        firePropertyChange(PROPERTY_WEB_SERVICE_OPERATION_ID, oldValue, newValue);
    }

    public ID<POType.WebService> getWebServiceId() {
        return webServiceId;
    }

    public void setWebServiceId(ID<POType.WebService> newValue) {
        ID<POType.WebService> oldValue = webServiceId;
        webServiceId = newValue;
        firePropertyChange(PROPERTY_WEB_SERVICE_ID, oldValue, newValue);
    }

    public BigDecimal getSeq() {
        return seq;
    }

    public void setSeq(BigDecimal newValue) {
        BigDecimal oldValue = seq;
        seq = newValue;
        firePropertyChange(PROPERTY_SEQ, oldValue, newValue);
    }

    public Reference<POType.TWProcess> getProcessRef() {
        return processRef;
    }

    public void setProcessRef(Reference<POType.TWProcess> newValue) {
        Reference<POType.TWProcess> oldValue = processRef;
        processRef = newValue;
        firePropertyChange(PROPERTY_PROCESS_REF, oldValue, newValue);
    }

    public String getName() {
        return name;
    }

    public void setName(String newValue) {
        String oldValue = name;
        name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String newValue) {
        String oldValue = description;
        description = newValue;
        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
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
        ID<POType.User> oldValue = lastModifiedByUserId;
        lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    /**
     * Export/Import support
     * 
     * @see org.jdom.Element.
     */
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        // Writes the two ids, seq, processRef, description, guid and versionId as child elements
        // and the name as an attribute. lastModified and lastModifiedByUserId are not exported.
        // Any exception is rethrown as an ExportImportException.
        try {
            element.addContent(ExportImportUtil.exportToElement(TAG_WEB_SERVICE_OPERATION_ID,
                    getWebServiceOperationId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_WEB_SERVICE_ID, getWebServiceId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_SEQ, getSeq()));
            // Reference
            element.addContent(ExportImportUtil.exportToElement(TAG_PROCESS_REF, getProcessRef()));
            // Primitive String
            element.setAttribute(ATTR_NAME, getName());
            // Primitive String
            element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
            // Primitive String
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            // UUID
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));

        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Export/Import support
     * 
     * @see ExportImportUtil.
     * @see ExportImportContext.
     */
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException { // NOPMD
        try {
            // The operation id is applied only when the element yields one, so an existing id is
            // kept otherwise. seq, processRef, name and description are passed to their setters on
            // every call. webServiceId, versionId and the last-modified fields are not read from
            // the element.
            ID<POType.WebServiceOperation> subPOId = ExportImportUtil.getID(POType.WebServiceOperation, element,
                            TAG_WEB_SERVICE_OPERATION_ID);
            if (subPOId != null) {
                setWebServiceOperationId(subPOId);
            }
            setSeq(ExportImportUtil.getBigDecimal(element, TAG_SEQ));
            setProcessRef(ExportImportUtil.getReference(POType.TWProcess,
                    ExportImportUtil.getChildElement(element, TAG_PROCESS_REF)));
            setName(ExportImportUtil.getString(element, ATTR_NAME));
            setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
            // An element without a guid child gets a newly generated guid instead of keeping the
            // current one.
            if (element.getChild(TAG_GUID) == null) {
                setGuid(GUID.generateGUID());
            } else {
                setGuid(ExportImportUtil.getString(element, TAG_GUID));
            }

        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    public String toString() {
        // Each entry reads as name(modified) = value, for example "seq(true) = 3", followed by the
        // superclass's text.
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_WEB_SERVICE_OPERATION_ID + "(" + isPropertyModified(PROPERTY_WEB_SERVICE_OPERATION_ID)
                + ") = " + webServiceOperationId);
        buf.append(", " + PROPERTY_WEB_SERVICE_ID + "(" + isPropertyModified(PROPERTY_WEB_SERVICE_ID) + ") = "
                + webServiceId);
        buf.append(", " + PROPERTY_SEQ + "(" + isPropertyModified(PROPERTY_SEQ) + ") = " + seq);
        buf.append(", " + PROPERTY_PROCESS_REF + "(" + isPropertyModified(PROPERTY_PROCESS_REF) + ") = " + processRef);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = "
                + description);
        buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
        buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = "
                + lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID)
                + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Convert POJO to XML.
     * 
     * @param root root XML document in which current object willl be exported.
     */
    public void toXML(Element root) {
        // Unlike export, this writes all ten properties as child elements, including the name and
        // both last-modified fields, and then appends the superclass's content.
        root.addContent(createElementWithContent(TAG_WEB_SERVICE_OPERATION_ID, webServiceOperationId));
        root.addContent(createElementWithContent(TAG_WEB_SERVICE_ID, webServiceId));
        root.addContent(createElementWithContent(TAG_SEQ, seq));
        root.addContent(createElementWithContent(TAG_PROCESS_REF, processRef));
        root.addContent(createElementWithContent(TAG_NAME, name));
        root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
        root.addContent(createElementWithContent(TAG_GUID, guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    public AbstractPO clonePO() throws AlraNoException {
        // Create POJO
        WebServiceOperation cloning = new WebServiceOperation(null);
        // The clone shares the source's versioning context. The two ids, webServiceOperationId and
        // webServiceId, are not copied, so the clone starts without its own id and without a web
        // service id until it is attached.
        cloning.setVersioningContext(getVersioningContext());

        // Copy local and data field values
        cloning.setSeq(seq);
        cloning.setProcessRef(processRef);
        cloning.setName(name);
        cloning.setDescription(description);
        // generate a new guid for the object.
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);

        // Is is important which state will be assign to new Java object
        cloning.setRecordState(1);

        // Return completely cloned object graph
        return cloning;
    }
}
