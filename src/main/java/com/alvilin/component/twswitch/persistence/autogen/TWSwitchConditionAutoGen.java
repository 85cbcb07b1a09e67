/*
 * Holds one condition of a switch as a persistent object: its own id, the owning switch id, a
 * sequence number, an end state id, the condition text, a GUID, a version id and last-modified
 * data. Typed setters store a value and call firePropertyChange, which records the property name
 * in changedProperties; the name-based methods getPropertyValue, setPropertyValue and
 * getPropertyValidator dispatch on string names to the same fields. A TWSwitch parent is linked
 * through setParent, which copies the parent id into switchId, and remove and syncWithServer act
 * through that parent. export and overlay write and read a subset of the fields as JDOM elements,
 * toXML writes all of them, and clonePO builds a new copy that has no parent.
 */
package com.alvilin.component.twswitch.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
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
import com.alvilin.component.twswitch.persistence.TWSwitch;
import com.alvilin.component.twswitch.persistence.TWSwitchCondition;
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
 * Abstract base whose concrete form is TWSwitchCondition: remove casts this to it and clonePO
 * instantiates it. The validator fields are transient, so after deserialization they are null
 * until getPropertyValidator recreates them.
 */
public abstract class TWSwitchConditionAutoGen extends AbstractPO<POType.Component.SwitchCondition>
        implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {

    /**
     * PROPERTY_ names key the change events and the changedProperties set, and TAG_ names are the
     * XML element names; the two sets hold the same text. Several name-based methods compare
     * against string literals instead of these constants, so renaming a property means changing
     * both the literals and the constants.
     */
    public static final String PROPERTY_SWITCH_CONDITION_ID = "switchConditionId";
    public static final String PROPERTY_SWITCH_ID = "switchId";
    public static final String PROPERTY_SEQ = "seq";
    public static final String PROPERTY_END_STATE_ID = "endStateId";
    public static final String PROPERTY_CONDITION = "condition";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    public static final String TAG_SWITCH_CONDITION_ID = "switchConditionId";
    public static final String TAG_SWITCH_ID = "switchId";
    public static final String TAG_SEQ = "seq";
    public static final String TAG_END_STATE_ID = "endStateId";
    public static final String TAG_CONDITION = "condition";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    /**
     * The object's own identity, which getId and setId read and write.
     */
    protected ID<POType.Component.SwitchCondition> switchConditionId;
    transient protected BigDecimalPropertyValidator switchConditionIdValidator;
    protected ID<POType.Component.Switch> switchId;
    transient protected BigDecimalPropertyValidator switchIdValidator;
    protected BigDecimal seq;
    transient protected BigDecimalPropertyValidator seqValidator;
    protected String endStateId;
    transient protected StringPropertyValidator endStateIdValidator;
    protected String condition;
    transient protected StringPropertyValidator conditionValidator;
    /**
     * Every new instance gets a fresh GUID at construction, before any setter runs; overlay can
     * replace it with an imported one, and clonePO gives each clone a new one.
     */
    protected String guid = GUID.generateGUID();
    transient protected StringPropertyValidator guidValidator;
    protected TWUUID versionId;
    protected Timestamp lastModified;
    transient protected DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    transient protected BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    /**
     * Package-private and set without a change event; it is not listed in getPropertyNames,
     * toString, export or toXML.
     */
    TWUUID versionSummaryId;
    /**
     * Created lazily, so it is null until the first recorded change or
     * clearLocalModificationState; isPropertyModified treats null as no property modified.
     */
    protected Set<String> changedProperties;
    /**
     * May be null, for example on a clone made by clonePO; getParentId and syncWithServer handle
     * null, but remove does not.
     */
    protected TWSwitch parent;
    /**
     * Shared stateless function that maps a condition to getParentId(), for code that expects a
     * UnaryFunction instead of a method call.
     */
    public static final UnaryFunction<TWSwitchConditionAutoGen, ID<POType.Component.Switch>, RuntimeException> getParentIdFunction = new UnaryFunction<TWSwitchConditionAutoGen, ID<POType.Component.Switch>, RuntimeException>() {

        @Override
        public ID<POType.Component.Switch> execute(TWSwitchConditionAutoGen po)
        {
            return po.getParentId();
        }
    };

    public TWSwitchConditionAutoGen()
    {
    }

    /**
     * Delegates to setParent, so switchId is filled from the parent and a change event for
     * switchId fires during construction.
     */
    public TWSwitchConditionAutoGen(TWSwitch parent)
    {
        this();
        setParent(parent);
    }

    public TWSwitch getParent()
    {
        return parent;
    }

    /**
     * Keeps switchId in step with the parent; passing null also clears switchId, and the resulting
     * change event marks switchId modified.
     */
    public void setParent(TWSwitch parent)
    {
        ;
        this.parent = parent;
        setSwitchId(parent == null ? null : parent.getId());
    }

    /**
     * Prefers the parent's current id over the stored switchId, so a parent id assigned after
     * setParent is still reflected; with no parent it falls back to switchId, which lets an object
     * without a parent object still report its owner.
     */
    public ID<POType.Component.Switch> getParentId()
    {
        return parent == null ? getSwitchId() : parent.getId();
    }

    /**
     * The generic id accessors delegate to switchConditionId, so they fire the same change event
     * as the typed setter.
     */
    @Override
    public ID<POType.Component.SwitchCondition> getId()
    {
        return getSwitchConditionId();
    }

    ;
    public void setId(ID<POType.Component.SwitchCondition> newValue)
    {
        setSwitchConditionId(newValue);
    }

    ;
    @Override
    public void validate(Collection<ValidationError> errors)
    {
        ;
        super.validate(errors);
    }

    @Override
    public void setVersioningContext(VersioningContext oc)
    {
        ;
        super.setVersioningContext(oc);
    }

    /**
     * Fixed to the SwitchCondition type and final, matching the generic argument given to
     * AbstractPO.
     */
    public final POType getPOType()
    {
        return POType.Component.SwitchCondition;
    }

    public final TWUUID getVersionSummaryId()
    {
        return versionSummaryId;
    }

    /**
     * Plain assignment with no change event, so it never shows up in isPropertyModified.
     */
    public final void setVersionSummaryId(TWUUID versionSummaryId)
    {
        this.versionSummaryId = versionSummaryId;
    }

    /**
     * Contributes no dependencies, and updateExternalDependencies reports that it changed nothing
     * by returning false.
     */
    public void internalFindDependencies(ID ownerId, String ownerPropertyName, List<PODependency> dependencies)
    {
    }

    ;
    public boolean updateExternalDependencies(Map<Reference, Reference> updateMap)
    {
        return false;
    }

    ;
    /**
     * Returns one cached validator per known property, creating it on first request with its
     * property name and this object as model; string validators get maximum lengths of 128 for
     * endStateId and guid and 1024 for condition. For example, two calls with "condition" return
     * the same instance with length 1024. versionId and unknown names fall through to the
     * superclass. A null name throws NullPointerException at the first equals call.
     */
    @Override
    public TWPropertyValidator getPropertyValidator(String name)
    {
        ;
        if (name.equals("switchConditionId")) {
            if (switchConditionIdValidator == null) {
                switchConditionIdValidator = new BigDecimalPropertyValidator();
                switchConditionIdValidator.setPropertyName(name);
                switchConditionIdValidator.setModelObject(this);
            }
            return switchConditionIdValidator;
        } else {
            if (name.equals("switchId")) {
                if (switchIdValidator == null) {
                    switchIdValidator = new BigDecimalPropertyValidator();
                    switchIdValidator.setPropertyName(name);
                    switchIdValidator.setModelObject(this);
                }
                return switchIdValidator;
            } else {
                if (name.equals("seq")) {
                    if (seqValidator == null) {
                        seqValidator = new BigDecimalPropertyValidator();
                        seqValidator.setPropertyName(name);
                        seqValidator.setModelObject(this);
                    }
                    return seqValidator;
                } else {
                    if (name.equals("endStateId")) {
                        if (endStateIdValidator == null) {
                            endStateIdValidator = new StringPropertyValidator();
                            endStateIdValidator.setPropertyName(name);
                            endStateIdValidator.setModelObject(this);
                            endStateIdValidator.setLength(128);
                        }
                        return endStateIdValidator;
                    } else {
                        if (name.equals("condition")) {
                            if (conditionValidator == null) {
                                conditionValidator = new StringPropertyValidator();
                                conditionValidator.setPropertyName(name);
                                conditionValidator.setModelObject(this);
                                conditionValidator.setLength(1024);
                            }
                            return conditionValidator;
                        } else {
                            if (name.equals("guid")) {
                                if (guidValidator == null) {
                                    guidValidator = new StringPropertyValidator();
                                    guidValidator.setPropertyName(name);
                                    guidValidator.setModelObject(this);
                                    guidValidator.setLength(128);
                                }
                                return guidValidator;
                            } else {
                                if (name.equals(PROPERTY_LAST_MODIFIED)) {
                                    if (lastModifiedValidator == null) {
                                        lastModifiedValidator = new DatePropertyValidator();
                                        lastModifiedValidator.setPropertyName(name);
                                        lastModifiedValidator.setModelObject(this);
                                    }
                                    return lastModifiedValidator;
                                } else {
                                    if (name.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
                                        if (lastModifiedByUserIdValidator == null) {
                                            lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                                            lastModifiedByUserIdValidator.setPropertyName(name);
                                            lastModifiedByUserIdValidator.setModelObject(this);
                                        }
                                        return lastModifiedByUserIdValidator;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return super.getPropertyValidator(name);
    }

    /**
     * Adds nine names to whatever collection the superclass returns, so that collection must
     * accept additions; versionSummaryId and changedProperties are not included.
     */
    @Override
    public Collection<String> getPropertyNames()
    {
        ;
        Collection<String> propertyNames = super.getPropertyNames();
        propertyNames.add("switchConditionId");
        propertyNames.add("switchId");
        propertyNames.add("seq");
        propertyNames.add("endStateId");
        propertyNames.add("condition");
        propertyNames.add("guid");
        propertyNames.add("versionId");
        propertyNames.add(PROPERTY_LAST_MODIFIED);
        propertyNames.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return propertyNames;
    }

    /**
     * Reads the fields directly instead of calling the getters; a name not matched here is passed
     * to the superclass.
     */
    @Override
    public Object getPropertyValue(String name)
    {
        ;
        if (name.equals("switchConditionId")) {
            return switchConditionId;
        } else {
            if (name.equals("switchId")) {
                return switchId;
            } else {
                if (name.equals("seq")) {
                    return seq;
                } else {
                    if (name.equals("endStateId")) {
                        return endStateId;
                    } else {
                        if (name.equals("condition")) {
                            return condition;
                        } else {
                            if (name.equals("guid")) {
                                return guid;
                            } else {
                                if (name.equals("versionId")) {
                                    return versionId;
                                } else {
                                    if (name.equals(PROPERTY_LAST_MODIFIED)) {
                                        return lastModified;
                                    } else {
                                        if (name.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
                                            return lastModifiedByUserId;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return super.getPropertyValue(name);
    }

    /**
     * Casts the value without checking and then calls the typed setter, so change tracking runs as
     * for a direct call. A value of the wrong class fails with ClassCastException for the
     * BigDecimal, String, TWUUID and Timestamp properties, while the ID casts only check the raw
     * ID type. Returns true for handled names, otherwise the superclass result.
     */
    @Override
    public boolean setPropertyValue(String name, Object value)
    {
        ;
        if (name.equals("switchConditionId")) {
            setSwitchConditionId((ID<POType.Component.SwitchCondition>) value);
            return true;
        } else {
            if (name.equals("switchId")) {
                setSwitchId((ID<POType.Component.Switch>) value);
                return true;
            } else {
                if (name.equals("seq")) {
                    setSeq((BigDecimal) value);
                    return true;
                } else {
                    if (name.equals("endStateId")) {
                        setEndStateId((String) value);
                        return true;
                    } else {
                        if (name.equals("condition")) {
                            setCondition((String) value);
                            return true;
                        } else {
                            if (name.equals("guid")) {
                                setGuid((String) value);
                                return true;
                            } else {
                                if (name.equals("versionId")) {
                                    setVersionId((TWUUID) value);
                                    return true;
                                } else {
                                    if (name.equals(PROPERTY_LAST_MODIFIED)) {
                                        setLastModified((Timestamp) value);
                                        return true;
                                    } else {
                                        if (name.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
                                            setLastModifiedByUserId((ID<POType.User>) value);
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return super.setPropertyValue(name, value);
    }

    /**
     * Replaces the set with a new empty one instead of clearing it, so afterwards
     * isPropertyModified returns false for every name.
     */
    @Override
    public void clearLocalModificationState()
    {
        ;
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Always notifies the superclass first, then marks the property modified unless both values
     * are non-null and equal. For example, setSeq(new BigDecimal("1")) when seq is already 1 marks
     * nothing. Setting null over null does mark it, because the null checks skip the equality
     * test. BigDecimal equality depends on scale, so replacing 1.0 with 1.00 also counts as a
     * change.
     */
    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        super.firePropertyChange(propName, oldValue, newValue);
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        setPropertyModified(propName, true);
    }

    /**
     * Creates the set on first use, so a flag can be set or cleared before any
     * clearLocalModificationState call.
     */
    protected void setPropertyModified(String propName, boolean isModified)
    {
        ;
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet();
        }
        if (isModified) {
            changedProperties.add(propName);
        } else {
            changedProperties.remove(propName);
        }
    }

    public boolean isPropertyModified(String propName)
    {
        return changedProperties != null && changedProperties.contains(propName);
    }

    /**
     * Only delegates to the superclass; this object has no child objects of its own to pass the
     * state on to.
     */
    @Override
    public void setRecordStateRecursively(int newRecordState)
    {
        super.setRecordStateRecursively(newRecordState);
    }

    ;
    /**
     * Needs a non-null parent: both branches call into it and throw NullPointerException
     * otherwise. A new object is only unlisted from the parent. Any other object has its state set
     * to deleted before the parent call, so it is already marked deleted while the parent handles
     * it.
     */
    @Override
    public void remove()
    {
        ;
        // record state 1 = new, 2 = deleted
        if (getRecordState() == 1) {
            parent.unlistSwitchCondition((TWSwitchCondition) this);
        } else {
            setRecordState(2);
            parent.removeSwitchCondition((TWSwitchCondition) this);
        }
    }

    ;
    /**
     * After the superclass sync, copies the parent's current id into switchId and marks the object
     * unchanged; without a parent neither step happens, and the record state stays as the
     * superclass left it.
     */
    @Override
    public void syncWithServer(Map serverSyncMap)
    {
        ;
        super.syncWithServer(serverSyncMap);
        if (parent != null) {
            setSwitchId(parent.getId());
            // record state 0 = unchanged
            setRecordState(0);
        }
    }

    ;
    public ID<POType.Component.SwitchCondition> getSwitchConditionId()
    {
        return switchConditionId;
    }

    /**
     * Each setter follows the same pattern: keep the old value, assign the new one, then fire the
     * change event with both so that firePropertyChange can decide whether to record the property
     * as modified.
     */
    public void setSwitchConditionId(ID<POType.Component.SwitchCondition> newValue)
    {
        ID<POType.Component.SwitchCondition> oldValue = switchConditionId;
        switchConditionId = newValue;
        firePropertyChange(PROPERTY_SWITCH_CONDITION_ID, oldValue, newValue);
    }

    public ID<POType.Component.Switch> getSwitchId()
    {
        return switchId;
    }

    public void setSwitchId(ID<POType.Component.Switch> newValue)
    {
        ID<POType.Component.Switch> oldValue = switchId;
        switchId = newValue;
        firePropertyChange(PROPERTY_SWITCH_ID, oldValue, newValue);
    }

    public BigDecimal getSeq()
    {
        return seq;
    }

    public void setSeq(BigDecimal newValue)
    {
        BigDecimal oldValue = seq;
        seq = newValue;
        firePropertyChange(PROPERTY_SEQ, oldValue, newValue);
    }

    public String getEndStateId()
    {
        return endStateId;
    }

    public void setEndStateId(String newValue)
    {
        String oldValue = endStateId;
        endStateId = newValue;
        firePropertyChange(PROPERTY_END_STATE_ID, oldValue, newValue);
    }

    public String getCondition()
    {
        return condition;
    }

    public void setCondition(String newValue)
    {
        String oldValue = condition;
        condition = newValue;
        firePropertyChange(PROPERTY_CONDITION, oldValue, newValue);
    }

    public String getGuid()
    {
        return guid;
    }

    /**
     * Replacing the GUID fires a change like any other property; the initial GUID set in the field
     * initializer fires none.
     */
    public void setGuid(String newValue)
    {
        String oldValue = guid;
        guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    public TWUUID getVersionId()
    {
        return versionId;
    }

    public void setVersionId(TWUUID newValue)
    {
        TWUUID oldValue = versionId;
        versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }

    public Timestamp getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Timestamp newValue)
    {
        Timestamp oldValue = lastModified;
        lastModified = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId()
    {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID<POType.User> oldValue = lastModifiedByUserId;
        lastModifiedByUserId = newValue;
        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    /**
     * Writes seven elements in a fixed order; lastModified and lastModifiedByUserId are left out,
     * unlike toXML. Any failure, including a checked one, is rethrown as an ExportImportException.
     */
    public void export(Element root, ExportImportContext context) throws ExportImportException
    {
        ;
        try {
            root.addContent(ExportImportUtil.exportToElement(TAG_SWITCH_CONDITION_ID, getSwitchConditionId()));
            root.addContent(ExportImportUtil.exportToElement(TAG_SWITCH_ID, getSwitchId()));
            root.addContent(ExportImportUtil.exportToElement(TAG_SEQ, getSeq()));
            root.addContent(ExportImportUtil.exportToElement(TAG_END_STATE_ID, getEndStateId()));
            root.addContent(ExportImportUtil.exportToElement(TAG_CONDITION, getCondition()));
            root.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            root.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Reads back a subset of what export writes: switchId and versionId are ignored, and
     * switchConditionId is set only when the element yields a non-null id. seq, endStateId and
     * condition are always overwritten with whatever the util methods return. A missing GUID
     * element produces a fresh GUID instead of keeping the current one. Each setter fires a change
     * event, so overlaid fields are marked modified.
     */
    public void overlay(Element from, ExportImportContext context) throws ExportImportException
    {
        ;
        try {
            ID<POType.Component.SwitchCondition> switchConditionId = ExportImportUtil.getID(POType.Component.SwitchCondition, from, TAG_SWITCH_CONDITION_ID);
            if (switchConditionId != null) {
                setSwitchConditionId(switchConditionId);
            }
            setSeq(ExportImportUtil.getBigDecimal(from, TAG_SEQ));
            setEndStateId(ExportImportUtil.getString(from, TAG_END_STATE_ID));
            setCondition(ExportImportUtil.getString(from, TAG_CONDITION));
            if (from.getChild(TAG_GUID) == null) {
                setGuid(GUID.generateGUID());
            } else {
                setGuid(ExportImportUtil.getString(from, TAG_GUID));
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    ;
    /**
     * Shows each property with its modified flag in parentheses, for example "seq(true) = 3",
     * followed by the superclass text.
     */
    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("switchConditionId(" + isPropertyModified(PROPERTY_SWITCH_CONDITION_ID) + ") = " + switchConditionId);
        result.append(", switchId(" + isPropertyModified(PROPERTY_SWITCH_ID) + ") = " + switchId);
        result.append(", seq(" + isPropertyModified(PROPERTY_SEQ) + ") = " + seq);
        result.append(", endStateId(" + isPropertyModified(PROPERTY_END_STATE_ID) + ") = " + endStateId);
        result.append(", condition(" + isPropertyModified(PROPERTY_CONDITION) + ") = " + condition);
        result.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
        result.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
        result.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
        result.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        result.append(", " + super.toString());
        return result.toString();
    }

    ;
    /**
     * Writes all nine properties, including the last-modified pair that export omits, and then
     * lets the superclass append its own elements to the same root.
     */
    @Override
    public void toXML(Element root)
    {
        root.addContent(createElementWithContent(TAG_SWITCH_CONDITION_ID, switchConditionId));
        root.addContent(createElementWithContent(TAG_SWITCH_ID, switchId));
        root.addContent(createElementWithContent(TAG_SEQ, seq));
        root.addContent(createElementWithContent(TAG_END_STATE_ID, endStateId));
        root.addContent(createElementWithContent(TAG_CONDITION, condition));
        root.addContent(createElementWithContent(TAG_GUID, guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    ;
    /**
     * The clone gets a null parent, so switchId is null, and switchConditionId is not copied, so
     * it has no id yet. It shares the versioning context and copies the value fields through
     * setters, so they are marked modified on the clone. The record state is set last, after all
     * setters have run.
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        TWSwitchCondition theClone = new TWSwitchCondition(null);
        theClone.setVersioningContext(getVersioningContext());
        theClone.setSeq(seq);
        theClone.setEndStateId(endStateId);
        theClone.setCondition(condition);
        // A fresh GUID keeps the clone from sharing its GUID with the source object.
        theClone.setGuid(GUID.generateGUID());
        theClone.setVersionId(versionId);
        theClone.setLastModified(lastModified);
        theClone.setLastModifiedByUserId(lastModifiedByUserId);
        // record state 1 = new
        theClone.setRecordState(1);
        return theClone;
    }

}
