package com.alvilin.component.twscript.persistence.autogen;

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
import com.alvilin.component.common.persistence.TWComponentPOImpl;
import com.alvilin.component.twscript.persistence.Script;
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

/**
 * Generated persistence base class for Script.
 */
public abstract class ScriptAutoGen extends TWComponentPOImpl<POType.Component.Script> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {
    /**
     * Property names used by the reflective get/set/validator lookups below; renaming one breaks
     * lookups by the old string.
     */
    public static final String PROPERTY_SCRIPT_ID = "scriptId";
    public static final String PROPERTY_SCRIPT_TYPE_ID = "scriptTypeId";
    public static final String PROPERTY_IS_ACTIVE = "isActive";
    public static final String PROPERTY_SCRIPT = "script";
    public static final String PROPERTY_IS_RULE = "isRule";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * XML tag names for export and overlay; they equal the property names, but changing them
     * alters the import format.
     */
    public static final String TAG_SCRIPT_ID = "scriptId";
    public static final String TAG_SCRIPT_TYPE_ID = "scriptTypeId";
    public static final String TAG_IS_ACTIVE = "isActive";
    public static final String TAG_SCRIPT = "script";
    public static final String TAG_IS_RULE = "isRule";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    protected ID<POType.Component.Script> scriptId;
    protected transient BigDecimalPropertyValidator scriptIdValidator;
    protected BigDecimal scriptTypeId;
    protected transient BigDecimalPropertyValidator scriptTypeIdValidator;
    protected boolean isActive;
    protected transient BooleanPropertyValidator isActiveValidator;
    protected String script;
    protected transient StringPropertyValidator scriptValidator;
    protected boolean isRule;
    protected transient BooleanPropertyValidator isRuleValidator;
    /**
     * Each new instance gets its own GUID at construction; overlay and clonePO may replace it.
     */
    protected String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;
    protected TWUUID versionId;
    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    /**
     * Package-private and outside the property maps, so it is not exported, listed, cloned or
     * change-tracked.
     */
    TWUUID versionSummaryId;

    // properties that are used to track modifications to this data structure.
    protected Set<String> changedProperties;

    /**
     * for PO orm.
     */
    @Override
    public ID<POType.Component.Script> getId() {
        // The object's id is its scriptId; setId and setScriptId write the same field.
        return getScriptId();
    }

    public void setId(ID<POType.Component.Script> newValue) {
        setScriptId(newValue);
    }


    /**
     * Add validation errors for Script
     * @param validationErrors containing a list of ValidationError objects
     */
    @Override public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);
    }

    /**
     * Set the versioning context property in a potentially recursive manner.
     *
     * @param context defines version id for summary and the versioned object
     */
    @Override public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
    }

    /**
     * @return List of PODependency objects containing any dependencies to
     * other objects defined in this container.
     */
    public List<PODependency> getExternalDependencies() {
        // Only internalFindDependencies fills this list, and here it adds nothing, so the result
        // is empty unless a subclass overrides it.
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(scriptId, "", ret);
        return ret;
    }

    public final POType getPOType() {
        return POType.Component.Script;
    }

    /** special place to store the versionSummaryId field */
    /**
     * Gets the versionSummaryId associated with this POType.
     * @return TWUUID
     */
    public final TWUUID getVersionSummaryId() {
        return this.versionSummaryId;
    }

    /**
     * Sets the versionSummaryId
     * @param versionSummaryId
     */
    public final void setVersionSummaryId(TWUUID versionSummaryId) {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     *  sub-classes should override this method to handle finding references to
     *  container objects
     */
    @Override
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {

    }

    /**
     * Applies external dependency updates to this object. Nothing is updated here.
     *
     * @param dependencyUpdates
     * @return true if one or more properties were modified.
     */
    @Override
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        // No references are held here, so nothing is ever remapped and the result is always false.
        return false;
    }

    /**
     * Search for a property validator.
     */
    @Override public TWPropertyValidator getPropertyValidator(String propertyName) {
        // Validators are built lazily and cached; they are transient, so after deserialization
        // they are rebuilt on first request.
        if(propertyName.equals(PROPERTY_SCRIPT_ID)) {
            if (scriptIdValidator == null) {
                scriptIdValidator = new BigDecimalPropertyValidator();
                scriptIdValidator.setPropertyName(propertyName);
                scriptIdValidator.setModelObject(this);
            }
            return scriptIdValidator;
        }
        if(propertyName.equals(PROPERTY_SCRIPT_TYPE_ID)) {
            if (scriptTypeIdValidator == null) {
                scriptTypeIdValidator = new BigDecimalPropertyValidator();
                scriptTypeIdValidator.setPropertyName(propertyName);
                scriptTypeIdValidator.setModelObject(this);
            }
            return scriptTypeIdValidator;
        }
        if(propertyName.equals(PROPERTY_IS_ACTIVE)) {
            if (isActiveValidator == null) {
                isActiveValidator = new BooleanPropertyValidator();
                isActiveValidator.setPropertyName(propertyName);
                isActiveValidator.setModelObject(this);
            }
            return isActiveValidator;
        }
        if(propertyName.equals(PROPERTY_SCRIPT)) {
            if (scriptValidator == null) {
                scriptValidator = new StringPropertyValidator();
                scriptValidator.setPropertyName(propertyName);
                scriptValidator.setModelObject(this);
            }
            return scriptValidator;
        }
        if(propertyName.equals(PROPERTY_IS_RULE)) {
            if (isRuleValidator == null) {
                isRuleValidator = new BooleanPropertyValidator();
                isRuleValidator.setPropertyName(propertyName);
                isRuleValidator.setModelObject(this);
            }
            return isRuleValidator;
        }
        if(propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator == null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                // Only the guid validator has a length limit; 128 caps guid strings.
                guidValidator.setLength(128);
            }
            return guidValidator;
        }
        if(propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            if (lastModifiedValidator == null) {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }
            return lastModifiedValidator;
        }
        if(propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            if (lastModifiedByUserIdValidator == null) {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }
            return lastModifiedByUserIdValidator;
        }
        // Unknown names fall through to the parent, which owns the inherited properties.
        return super.getPropertyValidator(propertyName);
    }

    /**
     * @return collection of property names in class.
     */
    @Override public Collection<String> getPropertyNames() {
        // Mutates the collection returned by the parent, so that collection must be modifiable.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_SCRIPT_ID);
        result.add(PROPERTY_SCRIPT_TYPE_ID);
        result.add(PROPERTY_IS_ACTIVE);
        result.add(PROPERTY_SCRIPT);
        result.add(PROPERTY_IS_RULE);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    /**
     * @return the value of a given property.
     */
    @Override public Object getPropertyValue(String propertyName) {
        if (propertyName.equals(PROPERTY_SCRIPT_ID)) {
            return this.scriptId;
        }
        if (propertyName.equals(PROPERTY_SCRIPT_TYPE_ID)) {
            return this.scriptTypeId;
        }
        if (propertyName.equals(PROPERTY_IS_ACTIVE)) {
            // Booleans are boxed so callers get an Object, matching setPropertyValue's cast back.
            return this.isActive ? Boolean.TRUE : Boolean.FALSE;
        }
        if (propertyName.equals(PROPERTY_SCRIPT)) {
            return this.script;
        }
        if (propertyName.equals(PROPERTY_IS_RULE)) {
            return this.isRule ? Boolean.TRUE : Boolean.FALSE;
        }
        if (propertyName.equals(PROPERTY_GUID)) {
            return this.guid;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID)) {
            return this.versionId;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            return this.lastModified;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            return this.lastModifiedByUserId;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * Sets the value of a given property.
     */
    @Override public boolean setPropertyValue(String propertyName, Object propertyValue) {
        // Values are cast unchecked; a wrong type throws ClassCastException, and null for either
        // boolean property throws NullPointerException on unboxing.
        if (propertyName.equals(PROPERTY_SCRIPT_ID)) {
            setScriptId((ID<POType.Component.Script>)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_SCRIPT_TYPE_ID)) {
            setScriptTypeId((BigDecimal)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_ACTIVE)) {
            setIsActive(((Boolean)propertyValue).booleanValue());
            return true;
        }
        if (propertyName.equals(PROPERTY_SCRIPT)) {
            setScript((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_IS_RULE)) {
            setIsRule(((Boolean)propertyValue).booleanValue());
            return true;
        }
        if (propertyName.equals(PROPERTY_GUID)) {
            setGuid((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_VERSION_ID)) {
            setVersionId((TWUUID)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
            setLastModified((Timestamp)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            setLastModifiedByUserId((ID<POType.User>)propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /*
     * Remove all modification state for this object.
     * Leaves the object and any child objects in an unmodified
     * state.
     */
    @Override public void clearLocalModificationState() {
        super.clearLocalModificationState();
        // Replaces the set instead of clearing it, so a set returned earlier is not emptied.
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Listeners are notified even when the value is unchanged. Equal non-null values are not
     * marked modified, but a change between null and null still marks the property.
     */
    @Override protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        super.firePropertyChange(propName, oldValue, newValue);
        if(oldValue != null && newValue != null && oldValue.equals(newValue))
            return;
            setPropertyModified(propName, true);
        }

    // records whether the given property has been modified; modified is normally true,
    // false removes the property from the set of changed properties.
    protected void setPropertyModified(String property, boolean modified) {
        // The set is created lazily because modifications can happen before
        // clearLocalModificationState has run.
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified) {
            changedProperties.add(property);
        }
        else {
            changedProperties.remove(property);
        }
    }


    /*
     * @return boolean is the given property modified
     */
    public boolean isPropertyModified(String property) {
        // With no set yet, every property counts as unmodified.
        return changedProperties != null && changedProperties.contains(property);
    }
    @Override public void setRecordStateRecursively(int newState) {
        super.setRecordStateRecursively(newState);
    }

    /**
     * Returns the getScriptId value for this ScriptAutoGen.
     * @return the getScriptId for this ScriptAutoGen
     */
    public ID<POType.Component.Script> getScriptId() {
        return this.scriptId;
    }

    /**
     * Set the scriptId value for this ScriptAutoGen.
     * @param newValue new scriptId for this ScriptAutoGen
     */
    public void setScriptId(ID<POType.Component.Script> newValue) {
        ID<POType.Component.Script> oldValue = this.scriptId;
        this.scriptId = newValue;
        firePropertyChange(PROPERTY_SCRIPT_ID, oldValue, newValue);
    }

    /**
     * Returns the getScriptTypeId value for this ScriptAutoGen.
     * @return the getScriptTypeId for this ScriptAutoGen
     */
    public BigDecimal getScriptTypeId() {
        return this.scriptTypeId;
    }

    /**
     * Set the scriptTypeId value for this ScriptAutoGen.
     * @param newValue new scriptTypeId for this ScriptAutoGen
     */
    public void setScriptTypeId(BigDecimal newValue) {
        BigDecimal oldValue = this.scriptTypeId;
        this.scriptTypeId = newValue;
        firePropertyChange(PROPERTY_SCRIPT_TYPE_ID, oldValue, newValue);
    }

    /**
     * Returns the getIsActive value for this ScriptAutoGen.
     * @return the getIsActive for this ScriptAutoGen
     */
    public boolean getIsActive() {
        return this.isActive;
    }

    /**
     * Set the isActive value for this ScriptAutoGen.
     * @param newValue new isActive for this ScriptAutoGen
     */
    public void setIsActive(boolean newValue) {
        // Boxed so firePropertyChange can compare old and new with equals; setting the same value
        // does not mark isActive changed.
        Boolean oldValue = this.isActive;
        this.isActive = newValue;
        firePropertyChange(PROPERTY_IS_ACTIVE, oldValue, this.isActive);
    }

    /**
     * Returns the getScript value for this ScriptAutoGen.
     * @return the getScript for this ScriptAutoGen
     */
    public String getScript() {
        return this.script;
    }

    /**
     * Set the script value for this ScriptAutoGen.
     * @param newValue new script for this ScriptAutoGen
     */
    public void setScript(String newValue) {
        String oldValue = this.script;
        this.script = newValue;
        firePropertyChange(PROPERTY_SCRIPT, oldValue, newValue);
    }

    /**
     * Returns the getIsRule value for this ScriptAutoGen.
     * @return the getIsRule for this ScriptAutoGen
     */
    public boolean getIsRule() {
        return this.isRule;
    }

    /**
     * Set the isRule value for this ScriptAutoGen.
     * @param newValue new isRule for this ScriptAutoGen
     */
    public void setIsRule(boolean newValue) {
        // Same boxing as isActive, so reassigning the current value leaves isRule unmodified.
        Boolean oldValue = this.isRule;
        this.isRule = newValue;
        firePropertyChange(PROPERTY_IS_RULE, oldValue, this.isRule);
    }

    /**
     * Returns the getGuid value for this ScriptAutoGen.
     * @return the getGuid for this ScriptAutoGen
     */
    public String getGuid() {
        return this.guid;
    }

    /**
     * Set the guid value for this ScriptAutoGen.
     * @param newValue new guid for this ScriptAutoGen
     */
    public void setGuid(String newValue) {
        String oldValue = this.guid;
        this.guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    /**
     * Returns the getVersionId value for this ScriptAutoGen.
     * @return the getVersionId for this ScriptAutoGen
     */
    public TWUUID getVersionId() {
        return this.versionId;
    }

    /**
     * Set the versionId value for this ScriptAutoGen.
     * @param newValue new versionId for this ScriptAutoGen
     */
    public void setVersionId(TWUUID newValue) {
        TWUUID oldValue = this.versionId;
        this.versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }

    /**
     * Returns the getLastModified value for this ScriptAutoGen.
     * @return the getLastModified for this ScriptAutoGen
     */
    public Timestamp getLastModified() {
        return this.lastModified;
    }

    /**
     * Set the lastModified value for this ScriptAutoGen.
     * @param newValue new lastModified for this ScriptAutoGen
     */
    public void setLastModified(Timestamp newValue) {
        Timestamp oldValue = this.lastModified;
        this.lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    /**
     * Returns the getLastModifiedByUserId value for this ScriptAutoGen.
     * @return the getLastModifiedByUserId for this ScriptAutoGen
     */
    public ID<POType.User> getLastModifiedByUserId() {
        return this.lastModifiedByUserId;
    }

    /**
     * Set the lastModifiedByUserId value for this ScriptAutoGen.
     * @param newValue new lastModifiedByUserId for this ScriptAutoGen
     */
    public void setLastModifiedByUserId(ID<POType.User> newValue) {
        ID<POType.User> oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    /**
     * Writes only identity, content and version fields; lastModified and the user id are left out,
     * and overlay reads even fewer.
     */
    @Override public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            element.addContent(ExportImportUtil.exportToElement(TAG_SCRIPT_ID, getScriptId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_SCRIPT_TYPE_ID, getScriptTypeId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_IS_ACTIVE, getIsActive()));
            element.addContent(ExportImportUtil.exportToElement(TAG_SCRIPT, getScript()));
            element.addContent(ExportImportUtil.exportToElement(TAG_IS_RULE, getIsRule()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        } catch (Exception e) {
            // Any failure, including runtime ones, is rethrown as an ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            // scriptId and versionId are not read back, so an import keeps the target object's
            // identity and version.
            setScriptTypeId(ExportImportUtil.getBigDecimal(element, TAG_SCRIPT_TYPE_ID));
            setIsActive(ExportImportUtil.getBoolean(element, TAG_IS_ACTIVE));
            setScript(ExportImportUtil.getString(element, TAG_SCRIPT));
            // A missing guid tag means a new GUID, so older exports without it still import, each
            // as a distinct object.
            if (element.getChild(TAG_GUID) == null) {
                setGuid(GUID.generateGUID());
            } else {
                setGuid(ExportImportUtil.getString(element, TAG_GUID));
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("scriptId(" + isPropertyModified(PROPERTY_SCRIPT_ID) + ") = " + this.scriptId);
        buf.append(", scriptTypeId(" + isPropertyModified(PROPERTY_SCRIPT_TYPE_ID) + ") = " + this.scriptTypeId);
        buf.append(", isActive(" + isPropertyModified(PROPERTY_IS_ACTIVE) + ") = " + this.isActive);
        buf.append(", script(" + isPropertyModified(PROPERTY_SCRIPT) + ") = " + this.script);
        buf.append(", isRule(" + isPropertyModified(PROPERTY_IS_RULE) + ") = " + this.isRule);
        buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + this.guid);
        buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + this.versionId);
        buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + this.lastModified);
        buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + this.lastModifiedByUserId);
        // The parent's fields come last; each field shows whether it was modified in parentheses.
        buf.append(", " + super.toString());
        return buf.toString();
    }

    /**
     * Appends an XML representation of this ScriptAutoGen to the given root element.
     */
    @Override public void toXML(Element root) {
        // Unlike export, this also writes lastModified and the user id, and appends the parent's
        // XML after them.
        root.addContent(createElementWithContent("scriptId", this.scriptId));
        root.addContent(createElementWithContent("scriptTypeId", this.scriptTypeId));
        root.addContent(createElementWithContent("isActive", this.isActive));
        root.addContent(createElementWithContent("script", this.script));
        root.addContent(createElementWithContent("isRule", this.isRule));
        root.addContent(createElementWithContent("guid", this.guid));
        root.addContent(createElementWithContent("versionId", this.versionId));
        root.addContent(createElementWithContent("lastModified", this.lastModified));
        root.addContent(createElementWithContent("lastModifiedByUserId", this.lastModifiedByUserId));
        super.toXML(root);
    }

    /**
     * The copy has no scriptId, a new GUID and record state 1; all other fields are copied by
     * reference. Its changed-property set marks every field it was given.
     */
    public AbstractPO clonePO() throws AlraNoException {
        Script cloning = new Script();
        // The versioning context is set first, before the field setters run.
        cloning.setVersioningContext(getVersioningContext());
        cloning.setScriptTypeId(this.scriptTypeId);
        cloning.setIsActive(this.isActive);
        cloning.setScript(this.script);
        cloning.setIsRule(this.isRule);
        // A new GUID keeps the copy from sharing identity with the source.
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(this.versionId);
        cloning.setLastModified(this.lastModified);
        cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
        cloning.setRecordState(1);
        return cloning;
    }
}
