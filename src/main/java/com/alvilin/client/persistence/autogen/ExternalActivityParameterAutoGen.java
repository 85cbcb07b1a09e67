/*
 * Defines the persistent-object base for a parameter owned by an external activity: it keeps the
 * parameter's values in fields and exposes them through typed getters and setters and through
 * name-keyed get and set methods. Every setter routes through firePropertyChange, which notifies
 * the superclass and then adds the property name to changedProperties unless old and new values
 * are both non-null and equal; clearLocalModificationState empties that set again. A parent
 * ExternalActivity link supplies externalActivityId, and remove and syncWithServer both work
 * through that parent. The same fields are written to and read from JDOM elements by export,
 * overlay and toXML, and clonePO copies them into a new parentless instance with a fresh GUID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.ExternalActivity;
import com.alvilin.client.persistence.ExternalActivityParameter;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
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
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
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

/**
 * Abstract, so callers create the concrete ExternalActivityParameter subclass, which clonePO and
 * remove cast to or instantiate directly.
 */
public abstract class ExternalActivityParameterAutoGen
    extends AbstractRootPO<POType.ExternalActivityParameter>
    implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
    /**
     * PROPERTY_* names are the keys accepted by getPropertyValidator, getPropertyValue,
     * setPropertyValue and isPropertyModified, and they name the child elements written by toXML.
     */
    public static final String PROPERTY_EA_PARAMETER_ID = "eaParameterId";
    public static final String PROPERTY_EXTERNAL_ACTIVITY_ID = "externalActivityId";
    public static final String PROPERTY_PARAMETER_TYPE = "parameterType";
    public static final String PROPERTY_SEQ = "seq";
    public static final String PROPERTY_CLASS_REF = "classRef";
    public static final String PROPERTY_ARRAY_OF = "arrayOf";
    public static final String PROPERTY_HAS_DEFAULT = "hasDefault";
    public static final String PROPERTY_DEFAULT_VALUE = "defaultValue";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    /**
     * TAG_* names are the child element names used by export and overlay; they currently equal the
     * PROPERTY_* strings, but export and overlay read only these constants, so changing one
     * affects only the XML format.
     */
    public static final String TAG_EA_PARAMETER_ID = "eaParameterId";
    public static final String TAG_EXTERNAL_ACTIVITY_ID = "externalActivityId";
    public static final String TAG_PARAMETER_TYPE = "parameterType";
    public static final String TAG_SEQ = "seq";
    public static final String TAG_CLASS_REF = "classRef";
    public static final String TAG_ARRAY_OF = "arrayOf";
    public static final String TAG_HAS_DEFAULT = "hasDefault";
    public static final String TAG_DEFAULT_VALUE = "defaultValue";
    /**
     * The name is exported as an attribute under ATTR_NAME rather than as a child element, and
     * overlay reads it back through the same constant; TAG_NAME is not used by export or overlay.
     */
    public static final String ATTR_NAME = "name";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";

    /**
     * Backing value for getId and setId as well as the eaParameterId property; overlay replaces it
     * only when the element carries an id.
     */
    protected ID<POType.ExternalActivityParameter> eaParameterId;
    /**
     * Validators are transient, so they are not serialized; getPropertyValidator creates each one
     * on first request, which also rebuilds them after deserialization.
     */
    protected transient BigDecimalPropertyValidator eaParameterIdValidator;
    /**
     * Kept in step with the parent by setParent and syncWithServer; clonePO leaves it null because
     * the copy has no parent.
     */
    protected ID<POType.ExternalActivity> externalActivityId;
    protected transient BigDecimalPropertyValidator externalActivityIdValidator;
    protected Integer parameterType;
    protected transient IntegerPropertyValidator parameterTypeValidator;
    protected BigDecimal seq;
    protected transient BigDecimalPropertyValidator seqValidator;
    /**
     * The only field reported by internalFindDependencies and rewritten by
     * updateExternalDependencies; it has no validator of its own here.
     */
    protected Reference<POType.TWClass> classRef;
    /**
	* Whether this data is an array/list or not.
	**/
    protected boolean arrayOf;
    protected transient BooleanPropertyValidator arrayOfValidator;
    protected boolean hasDefault;
    protected transient BooleanPropertyValidator hasDefaultValidator;
    /**
     * Its validator allows up to 999999 characters, far more than name (64) or description (4000).
     */
    protected String defaultValue;
    protected transient StringPropertyValidator defaultValueValidator;
    /**
	* The name of the parameter.
	* @length 64
	**/
    protected String name;
    protected transient StringPropertyValidator nameValidator;
    /**
	* The description of the parameter.
	* @length 4000
	**/
    protected String description;
    protected transient StringPropertyValidator descriptionValidator;
    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    /**
	* @length 128
	**/
    protected String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;
    /**
	* The current version id of the row.
	**/
    protected TWUUID versionId;

    /**
     * Package-private and left out of getPropertyNames, toXML and export, so it is neither tracked
     * as a property nor serialized to XML.
     */
    TWUUID versionSummaryId;

    /**
     * Names of properties marked modified; stays null until the first change or clear, and
     * isPropertyModified treats null as "nothing modified".
     */
    protected Set<String> changedProperties;



    /**
     * When set, the parent's id takes precedence over the stored externalActivityId in
     * getParentId; remove dereferences it without a null check, so it must be set before remove is
     * called.
     */
    protected ExternalActivity parent;

    public ExternalActivity getParent()
    {
        return parent; 
    }
    
    /**
     * Sets the link and the id together, so the stored id tracks the parent; passing null clears
     * both, and the setter records externalActivityId as modified even when it was already null.
     */
    public void setParent(ExternalActivity parent)
    {
        this.parent = parent;
        setExternalActivityId(parent == null ? null : parent.getId());
    }
    
    /**
     * Prefers the live parent's id, falling back to the stored id when no parent object is
     * attached, for example on an instance filled only by setPropertyValue.
     */
    public ID<POType.ExternalActivity> getParentId()
    {
        return parent == null ? getExternalActivityId() : parent.getId();
    }
    
    /**
     * Shared stateless adapter that lets collection utilities take a parameter's parent id as a
     * key without writing a new function object each time.
     */
    public static final UnaryFunction<ExternalActivityParameterAutoGen, ID<POType.ExternalActivity>, RuntimeException> getParentIdFunction = new UnaryFunction<ExternalActivityParameterAutoGen, ID<POType.ExternalActivity>, RuntimeException>() {
        public ID<POType.ExternalActivity> execute(ExternalActivityParameterAutoGen po) { return po.getParentId(); }
    };

    public ExternalActivityParameterAutoGen()
    {
        super();
    }

    
    /**
     * Delegates to setParent after default construction, so a new instance built this way already
     * has externalActivityId marked modified.
     */
    public ExternalActivityParameterAutoGen(ExternalActivity parent)
    {
        this();
        setParent(parent);
    }   

    /**
     * The primary id is eaParameterId; getId and setId are aliases, so changing one changes the
     * other and both fire the eaParameterId change.
     */
    public ID<POType.ExternalActivityParameter> getId()
    {
        return getEaParameterId();
    }

    public void setId(ID<POType.ExternalActivityParameter> newValue)
    {
        setEaParameterId(newValue);
    }


    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
    }


    public void setVersioningContext(VersioningContext context)
    {
        super.setVersioningContext(context);
    }


    /**
     * Get the POType of this object specifically.
     */
    public final com.alvilin.client.persistence.common.POType getPOType()
    {
        return POType.ExternalActivityParameter;
    }


    public final TWUUID getVersionSummaryId()
    {
        return versionSummaryId;
    }

    /**
     * This method sets the summary id for the version that contains changes made to this PO.
     * @param vSId the version summary id
     */
    public final void setVersionSummaryId(final TWUUID vSId)
    {
        versionSummaryId = vSId;
    }

    /**
     * The location is joined to "classRef" with no separator, so a caller passing "params/" gets
     * "params/classRef"; nothing is added when classRef is null.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
        if (this.classRef != null) {
            PODependency dependency = new PODependency(sourceId, location + "classRef", this.classRef);
            dependencies.add(dependency);
        }
    }
    
    /**
     * Looks up the current classRef as a key in the map; on a hit the reference is replaced
     * through setClassRef, which also marks it modified, and true is returned so callers know the
     * object changed.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean updated = false;
        
        { // use a block to limit variable scope
            Reference<POType.TWClass> targetId;
            // The assignment inside the condition runs only when classRef is non-null, because &&
            // short-circuits.
            if (this.classRef != null && dependencyUpdates.containsKey(targetId = this.classRef)) {
                setClassRef(POType.TWClass.cast(dependencyUpdates.get(targetId)));
                updated = true;
            }
        }
        
        return updated;
    }
    

    /**
     * Returns one cached validator per property, bound to this object and the property name; names
     * without a validator here, such as classRef and versionId, fall through to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {

        if (propertyName.equals(PROPERTY_EA_PARAMETER_ID))
        {
            if (eaParameterIdValidator == null)
            {
                // Ids use the BigDecimal validator, the same kind used for seq and
                // lastModifiedByUserId.
                eaParameterIdValidator = new BigDecimalPropertyValidator();
                eaParameterIdValidator.setPropertyName(propertyName);
                eaParameterIdValidator.setModelObject(this);
            }

            return eaParameterIdValidator;
        }

        if (propertyName.equals(PROPERTY_EXTERNAL_ACTIVITY_ID))
        {
            if (externalActivityIdValidator == null)
            {
                externalActivityIdValidator = new BigDecimalPropertyValidator();
                externalActivityIdValidator.setPropertyName(propertyName);
                externalActivityIdValidator.setModelObject(this);
            }

            return externalActivityIdValidator;
        }

        if (propertyName.equals(PROPERTY_PARAMETER_TYPE))
        {
            if (parameterTypeValidator == null)
            {
                parameterTypeValidator = new IntegerPropertyValidator();
                parameterTypeValidator.setPropertyName(propertyName);
                parameterTypeValidator.setModelObject(this);
            }

            return parameterTypeValidator;
        }

        if (propertyName.equals(PROPERTY_SEQ))
        {
            if (seqValidator == null)
            {
                seqValidator = new BigDecimalPropertyValidator();
                seqValidator.setPropertyName(propertyName);
                seqValidator.setModelObject(this);
            }

            return seqValidator;
        }

        // NO VALIDATOR NEEDED FOR CLASS REF : classRef

        if (propertyName.equals(PROPERTY_ARRAY_OF))
        {
            if (arrayOfValidator == null)
            {
                arrayOfValidator = new BooleanPropertyValidator();
                arrayOfValidator.setPropertyName(propertyName);
                arrayOfValidator.setModelObject(this);
            }

            return arrayOfValidator;
        }

        if (propertyName.equals(PROPERTY_HAS_DEFAULT))
        {
            if (hasDefaultValidator == null)
            {
                hasDefaultValidator = new BooleanPropertyValidator();
                hasDefaultValidator.setPropertyName(propertyName);
                hasDefaultValidator.setModelObject(this);
            }

            return hasDefaultValidator;
        }

        if (propertyName.equals(PROPERTY_DEFAULT_VALUE))
        {
            if (defaultValueValidator == null)
            {
                defaultValueValidator = new StringPropertyValidator();
                defaultValueValidator.setPropertyName(propertyName);
                defaultValueValidator.setModelObject(this);
                // String validators are the only ones given a length limit: 999999 here, then 64
                // for name, 4000 for description and 128 for guid.
                defaultValueValidator.setLength(999999);
            }

            return defaultValueValidator;
        }

        if (propertyName.equals(PROPERTY_NAME))
        {
            if (nameValidator == null)
            {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }

            return nameValidator;
        }

        if (propertyName.equals(PROPERTY_DESCRIPTION))
        {
            if (descriptionValidator == null)
            {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName(propertyName);
                descriptionValidator.setModelObject(this);
                descriptionValidator.setLength(4000);
            }

            return descriptionValidator;
        }

        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            if (lastModifiedValidator == null)
            {
                lastModifiedValidator = new DatePropertyValidator();
                lastModifiedValidator.setPropertyName(propertyName);
                lastModifiedValidator.setModelObject(this);
            }

            return lastModifiedValidator;
        }

        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            if (lastModifiedByUserIdValidator == null)
            {
                lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
                lastModifiedByUserIdValidator.setPropertyName(propertyName);
                lastModifiedByUserIdValidator.setModelObject(this);
            }

            return lastModifiedByUserIdValidator;
        }

        if (propertyName.equals(PROPERTY_GUID))
        {
            if (guidValidator == null)
            {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                guidValidator.setLength(128);
            }

            return guidValidator;
        }


        // Unknown names go to the superclass, so any check on an unmatched name is the
        // superclass's.
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Adds this class's 14 property names to the collection the superclass returns, in declaration
     * order, so the result holds inherited names as well.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_EA_PARAMETER_ID);
        result.add(PROPERTY_EXTERNAL_ACTIVITY_ID);
        result.add(PROPERTY_PARAMETER_TYPE);
        result.add(PROPERTY_SEQ);
        result.add(PROPERTY_CLASS_REF);
        result.add(PROPERTY_ARRAY_OF);
        result.add(PROPERTY_HAS_DEFAULT);
        result.add(PROPERTY_DEFAULT_VALUE);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);

        return result;
    }

    /**
     * Booleans are returned boxed as Boolean.TRUE or Boolean.FALSE; a name not matched here is
     * resolved by the superclass.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_EA_PARAMETER_ID))
        {
            return eaParameterId;
        }

        if (propertyName.equals(PROPERTY_EXTERNAL_ACTIVITY_ID))
        {
            return externalActivityId;
        }

        if (propertyName.equals(PROPERTY_PARAMETER_TYPE))
        {
            return parameterType;
        }

        if (propertyName.equals(PROPERTY_SEQ))
        {
            return seq;
        }

        if (propertyName.equals(PROPERTY_CLASS_REF))
        {
            return classRef;
        }

        if (propertyName.equals(PROPERTY_ARRAY_OF))
        {
            return arrayOf ? Boolean.TRUE : Boolean.FALSE;
        }

        if (propertyName.equals(PROPERTY_HAS_DEFAULT))
        {
            return hasDefault ? Boolean.TRUE : Boolean.FALSE;
        }

        if (propertyName.equals(PROPERTY_DEFAULT_VALUE))
        {
            return defaultValue;
        }

        if (propertyName.equals(PROPERTY_NAME))
        {
            return name;
        }

        if (propertyName.equals(PROPERTY_DESCRIPTION))
        {
            return description;
        }

        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            return lastModified;
        }

        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            return lastModifiedByUserId;
        }

        if (propertyName.equals(PROPERTY_GUID))
        {
            return guid;
        }

        if (propertyName.equals(PROPERTY_VERSION_ID))
        {
            return versionId;
        }


        return super.getPropertyValue(propertyName);
    }


    /**
     * Casts the value to the property's type and calls the matching setter, so change tracking
     * applies; a value of the wrong type raises ClassCastException, and returns true for every
     * name handled here, otherwise the superclass's answer.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_EA_PARAMETER_ID))
        {
            setEaParameterId((ID<POType.ExternalActivityParameter>)propertyValue);
            return true;
        }

        if (propertyName.equals(PROPERTY_EXTERNAL_ACTIVITY_ID))
        {
            setExternalActivityId((ID<POType.ExternalActivity>)propertyValue);
            return true;
        }

        if (propertyName.equals(PROPERTY_PARAMETER_TYPE))
        {
            setParameterType((Integer)propertyValue);
            return true;
        }

        if (propertyName.equals(PROPERTY_SEQ))
        {
            setSeq((BigDecimal)propertyValue);
            return true;
        }

        if (propertyName.equals(PROPERTY_CLASS_REF))
        {
            setClassRef((Reference<POType.TWClass>)propertyValue);
            return true;
        }

        if (propertyName.equals(PROPERTY_ARRAY_OF))
        {
            // Unboxing means a null value for arrayOf or hasDefault throws NullPointerException
            // instead of setting false.
            setArrayOf(((Boolean)propertyValue).booleanValue());
            return true;
        }

        if (propertyName.equals(PROPERTY_HAS_DEFAULT))
        {
            setHasDefault(((Boolean)propertyValue).booleanValue());
            return true;
        }

        if (propertyName.equals(PROPERTY_DEFAULT_VALUE))
        {
            setDefaultValue((String)propertyValue);
            return true;
        }

        if (propertyName.equals(PROPERTY_NAME))
        {
            setName((String)propertyValue);
            return true;
        }

        if (propertyName.equals(PROPERTY_DESCRIPTION))
        {
            setDescription((String)propertyValue);
            return true;
        }

        if (propertyName.equals(PROPERTY_LAST_MODIFIED))
        {
            setLastModified((Timestamp)propertyValue);
            return true;
        }

        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
        {
            setLastModifiedByUserId((ID<POType.User>)propertyValue);
            return true;
        }

        if (propertyName.equals(PROPERTY_GUID))
        {
            setGuid((String)propertyValue);
            return true;
        }

        if (propertyName.equals(PROPERTY_VERSION_ID))
        {
            setVersionId((TWUUID)propertyValue);
            return true;
        }


        return super.setPropertyValue(propertyName, propertyValue);

    }

    /**
     * Replaces the set with a new empty one rather than clearing it, so after this call
     * isPropertyModified answers false for every property.
     */
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }
    
    /**
	* Overridden so that we can track modified fields.
	**/
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        // The superclass is notified on every call, even when the value did not change; only the
        // modified flag below depends on equality.
        super.firePropertyChange(propName, oldValue, newValue);

        // Only two equal non-null values count as unchanged; null to null or null to a value still
        // marks the property, e.g. setName("a") when name is "a" marks nothing, but setName(null)
        // when name is null marks name.
        if (oldValue != null && newValue != null && oldValue.equals(newValue))
            return;

        setPropertyModified(propName, true);
    }

    /**
	* Marks or unmarks the named property as modified without comparing to the previous value.
	**/
    protected void setPropertyModified(String property, boolean modified)
    {
        if (changedProperties == null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified)
            changedProperties.add(property);
        else
            changedProperties.remove(property);
    }

    public boolean isPropertyModified(String property)
    {
        return changedProperties != null && changedProperties.contains(property);
    }


    /**
     * Adds nothing to the superclass behaviour; this class keeps no child objects of its own to
     * cascade to.
     */
    public void setRecordStateRecursively(int newState)
    {
        super.setRecordStateRecursively(newState);

    }

    
    /**
     * Record state 1 is the state clonePO gives to new copies; such an object is only unlisted
     * from its parent, while any other state is first set to 2 and then handed to the parent's
     * remove method.
     */
    public void remove() {
    	if (getRecordState() == 1) {
			parent.unlistExternalActivityParameter((ExternalActivityParameter)this);
    	}
    	else {
    		setRecordState(2);
    		parent.removeExternalActivityParameter((ExternalActivityParameter)this);
    	}
    }
    
    /**
     * After the superclass sync, the stored externalActivityId is refreshed from the parent's
     * current id and the record state is set to 0; without a parent both stay as they were.
     */
    public void syncWithServer(Map updates)
    {
        super.syncWithServer(updates);

        if (parent != null) {
            setExternalActivityId(parent.getId());
            setRecordState(0);
        }        
    }


    public ID<POType.ExternalActivityParameter> getEaParameterId()
    {
        return eaParameterId;
    }

    /**
     * Every setter below follows one pattern: keep the old value, store the new one, then fire the
     * change so the property is marked modified when the values differ.
     */
    public void setEaParameterId(ID<POType.ExternalActivityParameter> newValue)
    {
        ID<POType.ExternalActivityParameter> oldValue = this.eaParameterId;
        this.eaParameterId = newValue;

        firePropertyChange(PROPERTY_EA_PARAMETER_ID, oldValue, newValue);
    }

    public ID<POType.ExternalActivity> getExternalActivityId()
    {
        return externalActivityId;
    }

    public void setExternalActivityId(ID<POType.ExternalActivity> newValue)
    {
        ID<POType.ExternalActivity> oldValue = this.externalActivityId;
        this.externalActivityId = newValue;

        firePropertyChange(PROPERTY_EXTERNAL_ACTIVITY_ID, oldValue, newValue);
    }

    public Integer getParameterType()
    {
        return parameterType;
    }

    public void setParameterType(Integer newValue)
    {
        Integer oldValue = this.parameterType;
        this.parameterType = newValue;

        firePropertyChange(PROPERTY_PARAMETER_TYPE, oldValue, newValue);
    }

    public BigDecimal getSeq()
    {
        return seq;
    }

    public void setSeq(BigDecimal newValue)
    {
        BigDecimal oldValue = this.seq;
        this.seq = newValue;

        firePropertyChange(PROPERTY_SEQ, oldValue, newValue);
    }

    public Reference<POType.TWClass> getClassRef()
    {
        return classRef;
    }

    public void setClassRef(Reference<POType.TWClass> newValue)
    {
        Reference<POType.TWClass> oldValue = this.classRef;
        this.classRef = newValue;

        firePropertyChange(PROPERTY_CLASS_REF, oldValue, newValue);
    }

    /**
	* Whether this data is an array/list or not.
	**/
    public boolean getArrayOf()
    {
        return arrayOf;
    }

    /**
     * The old value is boxed before the assignment and the new field value is boxed in the call,
     * so both sides are non-null Booleans and setting the same value does not mark arrayOf
     * modified.
     */
    public void setArrayOf(boolean newValue)
    {
        Boolean oldValue = this.arrayOf;
        this.arrayOf = newValue;

        firePropertyChange(PROPERTY_ARRAY_OF, oldValue, arrayOf);
    }

    public boolean getHasDefault()
    {
        return hasDefault;
    }

    /**
     * Boxed like setArrayOf, so repeating the current value leaves hasDefault unmarked.
     */
    public void setHasDefault(boolean newValue)
    {
        Boolean oldValue = this.hasDefault;
        this.hasDefault = newValue;

        firePropertyChange(PROPERTY_HAS_DEFAULT, oldValue, hasDefault);
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String newValue)
    {
        String oldValue = this.defaultValue;
        this.defaultValue = newValue;

        firePropertyChange(PROPERTY_DEFAULT_VALUE, oldValue, newValue);
    }

    /**
	* The name of the parameter.
	* @length 64
	**/
    public String getName()
    {
        return name;
    }

    /**
	* The name of the parameter.
	* @length 64
	**/
    public void setName(String newValue)
    {
        String oldValue = this.name;
        this.name = newValue;

        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    /**
	* The description of the parameter.
	* @length 4000
	**/
    public String getDescription()
    {
        return description;
    }

    /**
	* The description of the parameter.
	* @length 4000
	**/
    public void setDescription(String newValue)
    {
        String oldValue = this.description;
        this.description = newValue;

        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
    }

    public Timestamp getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Timestamp newValue)
    {
        Timestamp oldValue = this.lastModified;
        this.lastModified = newValue;

        firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
    }

    public ID<POType.User> getLastModifiedByUserId()
    {
        return lastModifiedByUserId;
    }

    public void setLastModifiedByUserId(ID<POType.User> newValue)
    {
        ID<POType.User> oldValue = this.lastModifiedByUserId;
        this.lastModifiedByUserId = newValue;

        firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
    }

    /**
	* @length 128
	**/
    public String getGuid()
    {
        return guid;
    }

    /**
	* @length 128
	**/
    public void setGuid(String newValue)
    {
        // Replacing the GUID goes through change tracking like any other property; overlay and
        // clonePO both set it through here.
        String oldValue = this.guid;
        this.guid = newValue;

        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    /**
	* The current version id of the row.
	**/
    public TWUUID getVersionId()
    {
        return versionId;
    }

    /**
	* The current version id of the row.
	**/
    public void setVersionId(TWUUID newValue)
    {
        TWUUID oldValue = this.versionId;
        this.versionId = newValue;

        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
    }


    /**
     * Writes the properties of this PO into the given XML element.
     *
     * @param element the XML JDOM element representing this PO
     */
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {

            element.addContent(ExportImportUtil.exportToElement(TAG_EA_PARAMETER_ID, getEaParameterId()));

            element.addContent(ExportImportUtil.exportToElement(TAG_EXTERNAL_ACTIVITY_ID, getExternalActivityId()));

            element.addContent(ExportImportUtil.exportToElement(TAG_PARAMETER_TYPE, getParameterType()));

            element.addContent(ExportImportUtil.exportToElement(TAG_SEQ, getSeq()));

            element.addContent(ExportImportUtil.exportToElement(TAG_CLASS_REF, getClassRef()));

            element.addContent(ExportImportUtil.exportToElement(TAG_ARRAY_OF, getArrayOf()));

            element.addContent(ExportImportUtil.exportToElement(TAG_HAS_DEFAULT, getHasDefault()));

            element.addContent(ExportImportUtil.exportToElement(TAG_DEFAULT_VALUE, getDefaultValue()));

            // Written as an attribute, so overlay must read it through ATTR_NAME and not as a
            // child element.
            element.setAttribute(ATTR_NAME, getName());

            element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));

            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));

            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));


        }
        catch (Exception ex)
        {
            throw ExportImportException.asExportImportException(ex);
        }

    }


    /**
     * Reads the properties of this PO from the given XML element.
     *
     * @param element the XML JDOM element representing this PO
     */
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {

            ID<POType.ExternalActivityParameter> subPOId = ExportImportUtil.getID(POType.ExternalActivityParameter, element, TAG_EA_PARAMETER_ID);
            // A missing id leaves any existing eaParameterId in place instead of clearing it.
            if (subPOId != null)
            {
                 setEaParameterId(subPOId);
            }


            setParameterType(ExportImportUtil.getInteger(element, TAG_PARAMETER_TYPE));


            setSeq(ExportImportUtil.getBigDecimal(element, TAG_SEQ));


            // The reference is read from the classRef child element itself, unlike the scalar
            // values, which are read by tag name from the parent element.
            setClassRef(ExportImportUtil.getReference(POType.TWClass, ExportImportUtil.getChildElement(element, TAG_CLASS_REF)));


            setArrayOf(ExportImportUtil.getBoolean(element, TAG_ARRAY_OF));


            setHasDefault(ExportImportUtil.getBoolean(element, TAG_HAS_DEFAULT));


            setDefaultValue(ExportImportUtil.getString(element, TAG_DEFAULT_VALUE));


            setName(ExportImportUtil.getString(element, ATTR_NAME));


            setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));


            // Input without a guid element gets a newly generated GUID, so such an object never
            // keeps the GUID it had before the overlay.
            if (element.getChild(TAG_GUID) == null)
            {
                setGuid(GUID.generateGUID());
            }
            else
            {
                setGuid(ExportImportUtil.getString(element, TAG_GUID));
            }


        }
        catch (Exception ex)
        {
            throw ExportImportException.asExportImportException(ex);
        }

    }


    /**
     * Produces entries like "name(true) = Foo" where the parenthesized flag comes from
     * isPropertyModified, followed by the superclass's text.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        buf.append(PROPERTY_EA_PARAMETER_ID + "(" + isPropertyModified(PROPERTY_EA_PARAMETER_ID) + ") = " + eaParameterId);

        buf.append(", " + PROPERTY_EXTERNAL_ACTIVITY_ID + "(" + isPropertyModified(PROPERTY_EXTERNAL_ACTIVITY_ID) + ") = " + externalActivityId);

        buf.append(", " + PROPERTY_PARAMETER_TYPE + "(" + isPropertyModified(PROPERTY_PARAMETER_TYPE) + ") = " + parameterType);

        buf.append(", " + PROPERTY_SEQ + "(" + isPropertyModified(PROPERTY_SEQ) + ") = " + seq);

        buf.append(", " + PROPERTY_CLASS_REF + "(" + isPropertyModified(PROPERTY_CLASS_REF) + ") = " + classRef);

        buf.append(", " + PROPERTY_ARRAY_OF + "(" + isPropertyModified(PROPERTY_ARRAY_OF) + ") = " + arrayOf);

        buf.append(", " + PROPERTY_HAS_DEFAULT + "(" + isPropertyModified(PROPERTY_HAS_DEFAULT) + ") = " + hasDefault);

        buf.append(", " + PROPERTY_DEFAULT_VALUE + "(" + isPropertyModified(PROPERTY_DEFAULT_VALUE) + ") = " + defaultValue);

        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);

        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);

        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);

        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);

        buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);

        buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);

        buf.append(", " + super.toString());

        return buf.toString();
    }

    /**
     * This method populates the input root Element with properties
     * and values of this PO in XML format.
     *
     * @param root the JDOM Element to populate.
     */
    public void toXML(Element root)
    {

        root.addContent(createElementWithContent(PROPERTY_EA_PARAMETER_ID, eaParameterId));

        root.addContent(createElementWithContent(PROPERTY_EXTERNAL_ACTIVITY_ID, externalActivityId));

        root.addContent(createElementWithContent(PROPERTY_PARAMETER_TYPE, parameterType));

        root.addContent(createElementWithContent(PROPERTY_SEQ, seq));

        root.addContent(createElementWithContent(PROPERTY_CLASS_REF, classRef));

        root.addContent(createElementWithContent(PROPERTY_ARRAY_OF, arrayOf));

        root.addContent(createElementWithContent(PROPERTY_HAS_DEFAULT, hasDefault));

        root.addContent(createElementWithContent(PROPERTY_DEFAULT_VALUE, defaultValue));

        root.addContent(createElementWithContent(PROPERTY_NAME, name));

        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));

        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));

        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));

        root.addContent(createElementWithContent(PROPERTY_GUID, guid));

        root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));


        super.toXML(root);
    }

    /**
     * Creates a copy of this PO with a fresh GUID and no parent.
     *
     * @return AbstractPO the copy
     * @throws AlraNoException If there is a problem creating the copy.
     */
    public AbstractPO clonePO() throws AlraNoException
    {
        ExternalActivityParameter cloning = new ExternalActivityParameter(null);
        // The versioning context is given to the copy before any of the setters below run.
        cloning.setVersioningContext(this.getVersioningContext());

        cloning.setParameterType(this.parameterType);
        cloning.setSeq(this.seq);
        cloning.setClassRef(this.classRef);
        cloning.setArrayOf(this.arrayOf);
        cloning.setHasDefault(this.hasDefault);
        cloning.setDefaultValue(this.defaultValue);
        cloning.setName(this.name);
        cloning.setDescription(this.description);
        cloning.setLastModified(this.lastModified);
        cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
        cloning.setGuid(GUID.generateGUID()); //needs to be different
        cloning.setVersionId(this.versionId);

        // Marks the copy with record state 1, the state remove treats as unlisting only.
        cloning.setRecordState(1);
        return cloning;
    }


}
