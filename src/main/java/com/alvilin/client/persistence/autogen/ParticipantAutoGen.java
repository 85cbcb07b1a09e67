/*
 * Holds the sixteen properties of a participant object, from its id and decimal capacity and
 * percentage figures to name, description, GUID and last-modified stamps, and sends every change
 * through one path. Each typed setter keeps the old value, assigns the field and calls
 * firePropertyChange, which notifies through the superclass and adds the property name to
 * changedProperties unless old and new values are equal and non-null. The by-name methods
 * (getPropertyNames, getPropertyValue, setPropertyValue, getPropertyValidator) map string
 * constants to these fields and hand unknown names to the superclass. export, overlay, toXML,
 * toString and clonePO each read or write a different subset of the same fields.
 * clearLocalModificationState starts a new, empty change set.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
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
import com.alvilin.client.persistence.common.validator.NonIntegerBigDecimalPropertyValidator;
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
 * Abstract base holding the fields and change bookkeeping; clonePO instantiates the concrete
 * Participant subclass, so that is the runtime type of any copy.
 */
@SuppressWarnings({"UnusedDeclaration"})
public abstract class ParticipantAutoGen
        extends AbstractLibraryPO<POType.Participant>
        implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO,
        POWithGUID {

    // Keys for the by-name accessors, the validators, toXML and toString; each value matches the
    // field it names, so changing a value changes the string every caller of those methods must
    // pass.
    public static final String PROPERTY_PARTICIPANT_ID = "participantId";
    public static final String PROPERTY_PARTICIPANT_DEFINITION = "participantDefinition";
    public static final String PROPERTY_SIMULATION_GROUP_SIZE = "simulationGroupSize";
    public static final String PROPERTY_CAPACITY_TYPE = "capacityType";
    public static final String PROPERTY_DEFINITION_TYPE = "definitionType";
    public static final String PROPERTY_PERCENT_AVAILABLE = "percentAvailable";
    public static final String PROPERTY_PERCENT_EFFICIENCY = "percentEfficiency";
    public static final String PROPERTY_COST = "cost";
    public static final String PROPERTY_IMAGE = "image";
    public static final String PROPERTY_DATA = "data";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    // Element names used by export and overlay; they hold the same strings as the PROPERTY_
    // constants, and changing them alters the exported XML without touching the by-name accessors.
    public static final String TAG_PARTICIPANT_ID = "participantId";
    public static final String TAG_PARTICIPANT_DEFINITION = "participantDefinition";
    public static final String TAG_SIMULATION_GROUP_SIZE = "simulationGroupSize";
    public static final String TAG_CAPACITY_TYPE = "capacityType";
    public static final String TAG_DEFINITION_TYPE = "definitionType";
    public static final String TAG_PERCENT_AVAILABLE = "percentAvailable";
    public static final String TAG_PERCENT_EFFICIENCY = "percentEfficiency";
    public static final String TAG_COST = "cost";
    public static final String TAG_IMAGE = "image";
    public static final String TAG_DATA = "data";
    // Export writes the name as an attribute under this key, while overlay reads it through
    // TAG_NAME; the two constants hold the same string.
    public static final String ATTR_NAME = "name";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /*
     * Simple properties *********************************************************************************************
     */

    protected ID<POType.Participant> participantId;
    // Validators are transient and start out null; getPropertyValidator builds each one on first
    // request, so after deserialization they are rebuilt on the next call. participantId is
    // checked by the decimal validator even though the field holds an ID.
    protected transient BigDecimalPropertyValidator participantIdValidator;

    protected String participantDefinition;
    protected transient StringPropertyValidator participantDefinitionValidator;

    protected BigDecimal simulationGroupSize;
    protected transient BigDecimalPropertyValidator simulationGroupSizeValidator;

    protected BigDecimal capacityType;
    protected transient BigDecimalPropertyValidator capacityTypeValidator;

    protected BigDecimal definitionType;
    protected transient BigDecimalPropertyValidator definitionTypeValidator;

    protected BigDecimal percentAvailable;
    // Percentages and cost use the non-integer variant of the decimal validator, unlike
    // simulationGroupSize, capacityType and definitionType, which use the plain one.
    protected transient NonIntegerBigDecimalPropertyValidator percentAvailableValidator;

    protected BigDecimal percentEfficiency;
    protected transient NonIntegerBigDecimalPropertyValidator percentEfficiencyValidator;

    protected BigDecimal cost;
    protected transient NonIntegerBigDecimalPropertyValidator costValidator;

    protected String image;
    protected transient StringPropertyValidator imageValidator;

    // data has a validator with no length limit and is not written by export or read by overlay,
    // though toXML, toString and clonePO include it.
    protected String data;
    protected transient StringPropertyValidator dataValidator;

    protected String name;
    protected transient StringPropertyValidator nameValidator;

    protected String description;
    protected transient StringPropertyValidator descriptionValidator;

    // Every new instance gets a generated GUID as soon as it is constructed; clonePO gives the
    // copy another fresh one, and overlay or setGuid can overwrite it.
    protected String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;

    // versionId has no validator field, so getPropertyValidator passes its name on to the
    // superclass.
    protected TWUUID versionId;

    // lastModified and lastModifiedByUserId are neither exported nor overlaid, but toXML, toString
    // and clonePO carry them.
    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;

    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    // Package-private and outside the property machinery: getPropertyNames does not list it, toXML
    // and export do not write it, and its setter fires no change and marks nothing modified.
    TWUUID versionSummaryId;

    // The object's identity is the participantId property, so setId goes through setParticipantId
    // and is recorded as a change like any other setter call.
    @Override
    public ID<POType.Participant> getId() {
        return getParticipantId();
    }

    public void setId(ID<POType.Participant> newValue) {
        setParticipantId(newValue);
    }

    // Adds no checks of its own; the errors collected depend on the superclass alone.
    @Override
    public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);
    }

    @Override
    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
    }

    // Hands a fresh list to internalFindDependencies with an empty location; with the
    // implementation in this class nothing is added, so the caller gets an empty list.
    public List<PODependency> getExternalDependencies() {
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(participantId, "", ret);
        return ret;
    }

    public final POType getPOType() {
        return POType.Participant;
    }

    public final TWUUID getVersionSummaryId() {
        return versionSummaryId;
    }

    public final void setVersionSummaryId(TWUUID versionSummaryId) {
        this.versionSummaryId = versionSummaryId;
    }

    // Returns the fully qualified name as a plain string, so this class has no compile-time link
    // to that validator class.
    protected String getServerSideValidatorClassName() {
        return "com.alvilin.server.core.validator.ParticipantServerSideValidator";
    }

    // Builds and caches one validator per property: the first call for a name creates it, binds it
    // to this object and the property name, and sets a length limit for string properties that
    // have one; later calls return that same instance. For example, the first request for "name"
    // yields a string validator limited to 64 and the second returns the same object. A null
    // propertyName throws NullPointerException at the first equals.
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (propertyName.equals(PROPERTY_PARTICIPANT_ID)) {
            if (participantIdValidator == null) {
                participantIdValidator = new BigDecimalPropertyValidator();
                participantIdValidator.setPropertyName(propertyName);
                participantIdValidator.setModelObject(this);
            }
            return participantIdValidator;
        }
        if (propertyName.equals(PROPERTY_PARTICIPANT_DEFINITION)) {
            if (participantDefinitionValidator == null) {
                participantDefinitionValidator = new StringPropertyValidator();
                participantDefinitionValidator.setPropertyName(propertyName);
                participantDefinitionValidator.setModelObject(this);
                // Length limits differ by field: 1024 here and for image, 64 for name, 4000 for
                // description, 128 for guid; data gets none.
                participantDefinitionValidator.setLength(1024);
            }
            return participantDefinitionValidator;
        }
        if (propertyName.equals(PROPERTY_SIMULATION_GROUP_SIZE)) {
            if (simulationGroupSizeValidator == null) {
                simulationGroupSizeValidator = new BigDecimalPropertyValidator();
                simulationGroupSizeValidator.setPropertyName(propertyName);
                simulationGroupSizeValidator.setModelObject(this);
            }
            return simulationGroupSizeValidator;
        }
        if (propertyName.equals(PROPERTY_CAPACITY_TYPE)) {
            if (capacityTypeValidator == null) {
                capacityTypeValidator = new BigDecimalPropertyValidator();
                capacityTypeValidator.setPropertyName(propertyName);
                capacityTypeValidator.setModelObject(this);
            }
            return capacityTypeValidator;
        }
        if (propertyName.equals(PROPERTY_DEFINITION_TYPE)) {
            if (definitionTypeValidator == null) {
                definitionTypeValidator = new BigDecimalPropertyValidator();
                definitionTypeValidator.setPropertyName(propertyName);
                definitionTypeValidator.setModelObject(this);
            }
            return definitionTypeValidator;
        }
        if (propertyName.equals(PROPERTY_PERCENT_AVAILABLE)) {
            if (percentAvailableValidator == null) {
                percentAvailableValidator = new NonIntegerBigDecimalPropertyValidator();
                percentAvailableValidator.setPropertyName(propertyName);
                percentAvailableValidator.setModelObject(this);
            }
            return percentAvailableValidator;
        }
        if (propertyName.equals(PROPERTY_PERCENT_EFFICIENCY)) {
            if (percentEfficiencyValidator == null) {
                percentEfficiencyValidator = new NonIntegerBigDecimalPropertyValidator();
                percentEfficiencyValidator.setPropertyName(propertyName);
                percentEfficiencyValidator.setModelObject(this);
            }
            return percentEfficiencyValidator;
        }
        if (propertyName.equals(PROPERTY_COST)) {
            if (costValidator == null) {
                costValidator = new NonIntegerBigDecimalPropertyValidator();
                costValidator.setPropertyName(propertyName);
                costValidator.setModelObject(this);
            }
            return costValidator;
        }
        if (propertyName.equals(PROPERTY_IMAGE)) {
            if (imageValidator == null) {
                imageValidator = new StringPropertyValidator();
                imageValidator.setPropertyName(propertyName);
                imageValidator.setModelObject(this);
                imageValidator.setLength(1024);
            }
            return imageValidator;
        }
        if (propertyName.equals(PROPERTY_DATA)) {
            if (dataValidator == null) {
                dataValidator = new StringPropertyValidator();
                dataValidator.setPropertyName(propertyName);
                dataValidator.setModelObject(this);
            }
            return dataValidator;
        }
        if (propertyName.equals(PROPERTY_NAME)) {
            if (nameValidator == null) {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            return nameValidator;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            if (descriptionValidator == null) {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName(propertyName);
                descriptionValidator.setModelObject(this);
                descriptionValidator.setLength(4000);
            }
            return descriptionValidator;
        }
        if (propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator == null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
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
        // Names not matched above, including versionId and any superclass property, are answered
        // by the superclass.
        return super.getPropertyValidator(propertyName);
    }

    /*
     * Dependencies *********************************************************************************************
     */

    /**
     * Finds the dependencies that this Participant has on external objects.
     * @param sourceId the id of this object
     * @param location the display name of this PO, for reporting purposes
     * @param dependencies a list of dependencies discovered
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
        // no outgoing dependencies
    }

    /**
     * Update any dependencies referencing a GUID to the new GUID.
     * @param dependencyUpdates old dependency references to the new dependency references
     * @return true if any dependencies were changed.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        // Nothing in this class refers to another object, so no reference can be updated and false
        // is always returned.
        boolean rc = false;
        // no outgoing dependencies
        return rc;
    }

    // Appends all sixteen names to the collection returned by the superclass, so that collection
    // must accept additions; a new field needs its name added here as well as in the value,
    // setter, validator and XML methods.
    @Override
    public Collection<String> getPropertyNames() {
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_PARTICIPANT_ID);
        result.add(PROPERTY_PARTICIPANT_DEFINITION);
        result.add(PROPERTY_SIMULATION_GROUP_SIZE);
        result.add(PROPERTY_CAPACITY_TYPE);
        result.add(PROPERTY_DEFINITION_TYPE);
        result.add(PROPERTY_PERCENT_AVAILABLE);
        result.add(PROPERTY_PERCENT_EFFICIENCY);
        result.add(PROPERTY_COST);
        result.add(PROPERTY_IMAGE);
        result.add(PROPERTY_DATA);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_DESCRIPTION);
        result.add(PROPERTY_GUID);
        result.add(PROPERTY_VERSION_ID);
        result.add(PROPERTY_LAST_MODIFIED);
        result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
        return result;
    }

    // Returns the raw field rather than calling the getter, so a subclass that overrides a getter
    // does not change what comes back here; unknown names go to the superclass and a null name
    // throws NullPointerException.
    public Object getPropertyValue(String propertyName) {
        if (propertyName.equals(PROPERTY_PARTICIPANT_ID)) {
            return participantId;
        }
        if (propertyName.equals(PROPERTY_PARTICIPANT_DEFINITION)) {
            return participantDefinition;
        }
        if (propertyName.equals(PROPERTY_SIMULATION_GROUP_SIZE)) {
            return simulationGroupSize;
        }
        if (propertyName.equals(PROPERTY_CAPACITY_TYPE)) {
            return capacityType;
        }
        if (propertyName.equals(PROPERTY_DEFINITION_TYPE)) {
            return definitionType;
        }
        if (propertyName.equals(PROPERTY_PERCENT_AVAILABLE)) {
            return percentAvailable;
        }
        if (propertyName.equals(PROPERTY_PERCENT_EFFICIENCY)) {
            return percentEfficiency;
        }
        if (propertyName.equals(PROPERTY_COST)) {
            return cost;
        }
        if (propertyName.equals(PROPERTY_IMAGE)) {
            return image;
        }
        if (propertyName.equals(PROPERTY_DATA)) {
            return data;
        }
        if (propertyName.equals(PROPERTY_NAME)) {
            return name;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            return description;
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

    // Routes each known name through its typed setter so change events and modification tracking
    // apply, then returns true. A value of the wrong class fails with ClassCastException, while
    // the generic argument of the ID casts is not checked at runtime. Unknown names return
    // whatever the superclass returns.
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if (propertyName.equals(PROPERTY_PARTICIPANT_ID)) {
            setParticipantId((ID<POType.Participant>)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_PARTICIPANT_DEFINITION)) {
            setParticipantDefinition((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_SIMULATION_GROUP_SIZE)) {
            setSimulationGroupSize((BigDecimal)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_CAPACITY_TYPE)) {
            setCapacityType((BigDecimal)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_DEFINITION_TYPE)) {
            setDefinitionType((BigDecimal)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_PERCENT_AVAILABLE)) {
            setPercentAvailable((BigDecimal)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_PERCENT_EFFICIENCY)) {
            setPercentEfficiency((BigDecimal)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_COST)) {
            setCost((BigDecimal)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_IMAGE)) {
            setImage((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_DATA)) {
            setData((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_NAME)) {
            setName((String)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            setDescription((String)propertyValue);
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
     * Modification State
     */

    protected Set<String> changedProperties;

    /**
     * Sets the record state of this object and its nested objects.
     * @param recordState the new state that this object should be marked as
     */
    public void setRecordStateRecursively(int recordState) {
        // No nested objects are held in this class, so only the superclass behaviour applies.
        super.setRecordStateRecursively(recordState);
    }

    /**
     * Clears the local modification state, including the set of modified properties.
     */
    public void clearLocalModificationState() {
        // After the superclass resets its own state, the set is replaced with a new empty one
        // rather than cleared in place, so every property then reports unmodified.
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
     * Fires a property change and marks the property as modified.
     * @param propName name of property that has changed
     * @param oldValue old value of property
     * @param newValue new value of property
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        // Notifies through the superclass first, then records the change. A property is marked
        // when either side is null or the values differ by equals, so setting null over null still
        // counts. BigDecimal equality includes scale: replacing a cost of 1.0 with 1.00 marks cost
        // modified, while passing the same 1.0 again does not.
        super.firePropertyChange(propName, oldValue, newValue);
        // only set the property as modified if the value is different
        if (oldValue == null || newValue == null || !oldValue.equals(newValue))
            setPropertyModified(propName, true);
    }

    /**
     * Used to indicate whether or not a property within this model object has been modified.
     * @param property property name
     * @param modified modification flag
     */
    protected void setPropertyModified(String property, boolean modified) {
        // The set has no initializer, so it is created on first use; clearLocalModificationState
        // also reassigns it.
        if (changedProperties == null) {
            changedProperties = CollectionsFactory.newHashSet();
        }
        // Passing false removes the name, so one property can be unmarked without clearing the
        // whole set.
        if (modified) {
            changedProperties.add(property);
        } else {
            changedProperties.remove(property);
        }
    }

    /**
     * Indicates whether or not a property has been modified.
     * @param property property name
     * @return true if property has been modified, false otherwise
     */
    public boolean isPropertyModified(String property) {
        // Until the first change or clear the set is null, and every property then reports
        // unmodified.
        return changedProperties != null && changedProperties.contains(property);
    }

    /*
     * Accessor methods
     */

    public ID<POType.Participant> getParticipantId() {
        return participantId;
    }

    // Every setter follows this order: keep the old value, assign, then fire, so by the time
    // firePropertyChange runs the field already holds the new value.
    public void setParticipantId(ID<POType.Participant> newValue) {
        ID<POType.Participant> oldValue = participantId;
        participantId = newValue;
        firePropertyChange(PROPERTY_PARTICIPANT_ID, oldValue, newValue);
    }

    public String getParticipantDefinition() {
        return participantDefinition;
    }

    public void setParticipantDefinition(String newValue) {
        String oldValue = participantDefinition;
        participantDefinition = newValue;
        firePropertyChange(PROPERTY_PARTICIPANT_DEFINITION, oldValue, newValue);
    }

    public BigDecimal getSimulationGroupSize() {
        return simulationGroupSize;
    }

    public void setSimulationGroupSize(BigDecimal newValue) {
        BigDecimal oldValue = simulationGroupSize;
        simulationGroupSize = newValue;
        firePropertyChange(PROPERTY_SIMULATION_GROUP_SIZE, oldValue, newValue);
    }

    public BigDecimal getCapacityType() {
        return capacityType;
    }

    public void setCapacityType(BigDecimal newValue) {
        BigDecimal oldValue = capacityType;
        capacityType = newValue;
        firePropertyChange(PROPERTY_CAPACITY_TYPE, oldValue, newValue);
    }

    public BigDecimal getDefinitionType() {
        return definitionType;
    }

    public void setDefinitionType(BigDecimal newValue) {
        BigDecimal oldValue = definitionType;
        definitionType = newValue;
        firePropertyChange(PROPERTY_DEFINITION_TYPE, oldValue, newValue);
    }

    public BigDecimal getPercentAvailable() {
        return percentAvailable;
    }

    public void setPercentAvailable(BigDecimal newValue) {
        BigDecimal oldValue = percentAvailable;
        percentAvailable = newValue;
        firePropertyChange(PROPERTY_PERCENT_AVAILABLE, oldValue, newValue);
    }

    public BigDecimal getPercentEfficiency() {
        return percentEfficiency;
    }

    public void setPercentEfficiency(BigDecimal newValue) {
        BigDecimal oldValue = percentEfficiency;
        percentEfficiency = newValue;
        firePropertyChange(PROPERTY_PERCENT_EFFICIENCY, oldValue, newValue);
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal newValue) {
        BigDecimal oldValue = cost;
        cost = newValue;
        firePropertyChange(PROPERTY_COST, oldValue, newValue);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String newValue) {
        String oldValue = image;
        image = newValue;
        firePropertyChange(PROPERTY_IMAGE, oldValue, newValue);
    }

    public String getData() {
        return data;
    }

    public void setData(String newValue) {
        String oldValue = data;
        data = newValue;
        firePropertyChange(PROPERTY_DATA, oldValue, newValue);
    }

    public String getName() {
        return name;
    }

    public void setName(String newValue) {
        // The superclass setName runs first, before the local field changes and before this class
        // fires its own change for name.
        super.setName(newValue);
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

    // Overwriting guid replaces the value generated at construction.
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


    /*
     * Implementation of ExportImportable *****************************************************
     */
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        // Writes twelve child elements plus the name attribute in a fixed order; data,
        // lastModified and lastModifiedByUserId are not written. Any exception, whether from a
        // getter or the utility, is rethrown as ExportImportException, and elements added before
        // the failure stay on the element.
        try {
            element.addContent(ExportImportUtil.exportToElement(TAG_PARTICIPANT_ID, getParticipantId()));
            element.addContent(ExportImportUtil.exportToElement(TAG_PARTICIPANT_DEFINITION, getParticipantDefinition()));
            element.addContent(ExportImportUtil.exportToElement(TAG_SIMULATION_GROUP_SIZE, getSimulationGroupSize()));
            element.addContent(ExportImportUtil.exportToElement(TAG_CAPACITY_TYPE, getCapacityType()));
            element.addContent(ExportImportUtil.exportToElement(TAG_DEFINITION_TYPE, getDefinitionType()));
            element.addContent(ExportImportUtil.exportToElement(TAG_PERCENT_AVAILABLE, getPercentAvailable()));
            element.addContent(ExportImportUtil.exportToElement(TAG_PERCENT_EFFICIENCY, getPercentEfficiency()));
            element.addContent(ExportImportUtil.exportToElement(TAG_COST, getCost()));
            element.addContent(ExportImportUtil.exportToElement(TAG_IMAGE, getImage()));
            // setAttribute puts the name on the parent element itself instead of adding a child
            // element for it.
            element.setAttribute(ATTR_NAME, getName());
            element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    // Reads ten values back through the typed setters, so each value that differs from the current
    // one fires a change and is marked modified. participantId, cost, data, versionId and the
    // modification stamps keep their current values. Because the setters run one after another, a
    // failure midway leaves the earlier values applied before the ExportImportException is thrown.
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            setParticipantDefinition(ExportImportUtil.getString(element, TAG_PARTICIPANT_DEFINITION));
            setSimulationGroupSize(ExportImportUtil.getBigDecimal(element, TAG_SIMULATION_GROUP_SIZE));
            setCapacityType(ExportImportUtil.getBigDecimal(element, TAG_CAPACITY_TYPE));
            setDefinitionType(ExportImportUtil.getBigDecimal(element, TAG_DEFINITION_TYPE));
            setPercentAvailable(ExportImportUtil.getBigDecimal(element, TAG_PERCENT_AVAILABLE));
            setPercentEfficiency(ExportImportUtil.getBigDecimal(element, TAG_PERCENT_EFFICIENCY));
            setImage(ExportImportUtil.getString(element, TAG_IMAGE));
            setName(ExportImportUtil.getString(element, TAG_NAME));
            setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
            // The GUID from the element replaces this object's own, including the one generated at
            // construction.
            setGuid(ExportImportUtil.getString(element, TAG_GUID));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    // Lists every property as name(modified flag) = value, e.g. participantId(false) = null,
    // separated by commas, then appends the superclass text. It reads the fields directly and uses
    // isPropertyModified, which never creates the change set.
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(PROPERTY_PARTICIPANT_ID + "(" + isPropertyModified(PROPERTY_PARTICIPANT_ID) + ")" + " = " + participantId);
        buf.append(", " + PROPERTY_PARTICIPANT_DEFINITION + "(" + isPropertyModified(PROPERTY_PARTICIPANT_DEFINITION) + ")" + " = " + participantDefinition);
        buf.append(", " + PROPERTY_SIMULATION_GROUP_SIZE + "(" + isPropertyModified(PROPERTY_SIMULATION_GROUP_SIZE) + ")" + " = " + simulationGroupSize);
        buf.append(", " + PROPERTY_CAPACITY_TYPE + "(" + isPropertyModified(PROPERTY_CAPACITY_TYPE) + ")" + " = " + capacityType);
        buf.append(", " + PROPERTY_DEFINITION_TYPE + "(" + isPropertyModified(PROPERTY_DEFINITION_TYPE) + ")" + " = " + definitionType);
        buf.append(", " + PROPERTY_PERCENT_AVAILABLE + "(" + isPropertyModified(PROPERTY_PERCENT_AVAILABLE) + ")" + " = " + percentAvailable);
        buf.append(", " + PROPERTY_PERCENT_EFFICIENCY + "(" + isPropertyModified(PROPERTY_PERCENT_EFFICIENCY) + ")" + " = " + percentEfficiency);
        buf.append(", " + PROPERTY_COST + "(" + isPropertyModified(PROPERTY_COST) + ")" + " = " + cost);
        buf.append(", " + PROPERTY_IMAGE + "(" + isPropertyModified(PROPERTY_IMAGE) + ")" + " = " + image);
        buf.append(", " + PROPERTY_DATA + "(" + isPropertyModified(PROPERTY_DATA) + ")" + " = " + data);
        buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ")" + " = " + name);
        buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ")" + " = " + description);
        buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ")" + " = " + guid);
        buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ")" + " = " + versionId);
        buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ")" + " = " + lastModified);
        buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ")" + " = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    // Unlike export, writes all sixteen properties, keyed by property names and taken straight
    // from the fields, then lets the superclass add its own content after them.
    public void toXML(Element root) {
        root.addContent(createElementWithContent(PROPERTY_PARTICIPANT_ID, participantId));
        root.addContent(createElementWithContent(PROPERTY_PARTICIPANT_DEFINITION, participantDefinition));
        root.addContent(createElementWithContent(PROPERTY_SIMULATION_GROUP_SIZE, simulationGroupSize));
        root.addContent(createElementWithContent(PROPERTY_CAPACITY_TYPE, capacityType));
        root.addContent(createElementWithContent(PROPERTY_DEFINITION_TYPE, definitionType));
        root.addContent(createElementWithContent(PROPERTY_PERCENT_AVAILABLE, percentAvailable));
        root.addContent(createElementWithContent(PROPERTY_PERCENT_EFFICIENCY, percentEfficiency));
        root.addContent(createElementWithContent(PROPERTY_COST, cost));
        root.addContent(createElementWithContent(PROPERTY_IMAGE, image));
        root.addContent(createElementWithContent(PROPERTY_DATA, data));
        root.addContent(createElementWithContent(PROPERTY_NAME, name));
        root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
        root.addContent(createElementWithContent(PROPERTY_GUID, guid));
        root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    // Builds a new Participant and copies every property except participantId, so the copy has no
    // id; the GUID is generated afresh instead of copied. The same object references are passed to
    // the clone's setters.
    public AbstractPO clonePO() throws AlraNoException {
        Participant cloning = new Participant();
        // the versioning context is set before any other property
        cloning.setVersioningContext(getVersioningContext());
        // Each setter on the fresh object fires a change, so any property whose clone field was
        // null before, or whose copied value is null, ends up marked modified on the clone.
        cloning.setParticipantDefinition(participantDefinition);
        cloning.setSimulationGroupSize(simulationGroupSize);
        cloning.setCapacityType(capacityType);
        cloning.setDefinitionType(definitionType);
        cloning.setPercentAvailable(percentAvailable);
        cloning.setPercentEfficiency(percentEfficiency);
        cloning.setCost(cost);
        cloning.setImage(image);
        cloning.setData(data);
        cloning.setName(name);
        cloning.setDescription(description);
        cloning.setGuid(GUID.generateGUID());
        cloning.setVersionId(versionId);
        cloning.setLastModified(lastModified);
        cloning.setLastModifiedByUserId(lastModifiedByUserId);
        // The record state is set after all properties have been copied, making it the last change
        // applied before the clone is returned.
        cloning.setRecordState(1);
        return cloning;
    }

}
