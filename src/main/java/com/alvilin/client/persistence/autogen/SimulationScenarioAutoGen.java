/*
 * Holds the data of a simulation scenario as a persistent object with eight properties. Each of
 * those properties has a setter that calls firePropertyChange, which records the property name in
 * changedProperties when the value actually differs. Generic callers reach the properties by name
 * through getPropertyValue, setPropertyValue and getPropertyValidator, which compare against the
 * PROPERTY_ constants and fall back to the superclass for any other name. export and overlay write
 * and read a subset of the properties to and from a JDOM element. toXML writes every property, and
 * clonePO builds a copy with a new guid.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.SimulationScenario;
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
 * AUTO-GENERATED CLASS
 * 
 * Changes to this file are likely to be lost.
 *
 */

public abstract class SimulationScenarioAutoGen extends AbstractLibraryPO<POType.SimulationScenario>	implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {

    /**
     * Keys for the by-name accessors below; the same strings are stored in changedProperties, so
     * renaming one changes what isPropertyModified reports for it.
     */
    public static final String PROPERTY_SCENARIO_ID = "scenarioId";
    public static final String PROPERTY_XML_DATA = "xmlData";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    public static final String PROPERTY_GUID = "guid";
    public static final String PROPERTY_VERSION_ID = "versionId";
    public static final String PROPERTY_LAST_MODIFIED = "lastModified";
    public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Element names used by toXML and export; ATTR_NAME is the only value written as an attribute
     * rather than a child element, and export and overlay both rely on it for the name.
     */
    public static final String TAG_SCENARIO_ID = "scenarioId";
    public static final String TAG_XML_DATA = "xmlData";
    public static final String ATTR_NAME = "name";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    protected ID<POType.SimulationScenario> scenarioId;
    /**
     * Validator fields are transient and created lazily in getPropertyValidator, so after
     * deserialization they are null and are rebuilt on the next request.
     */
    protected transient BigDecimalPropertyValidator scenarioIdValidator;
    protected String xmlData;
    protected String name;
    protected transient StringPropertyValidator nameValidator;
    protected String description;
    protected transient StringPropertyValidator descriptionValidator;
    /**
     * Assigned by the field initializer, so every new instance starts with a generated guid; this
     * assignment bypasses setGuid and is not recorded as a modification.
     */
    protected String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;
    protected TWUUID versionId;
    protected java.sql.Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    /**
     * The identifier of this object is the scenarioId; setId goes through setScenarioId, so
     * changing the id is tracked like any other property change.
     */
    @Override
    public ID<POType.SimulationScenario> getId() {
        return getScenarioId();
    }

    public void setId(ID<POType.SimulationScenario> newValue) {
        setScenarioId(newValue);
	}

    /**
     * Validates all properties of this simulation scenario.  Any validation errors
     * encountered will be added to validationErrors.
     *
     * @param validationErrors errors encountered during validation checks
     */
    @Override
    public void validate(Collection<ValidationError> validationErrors) {
        // Adds no checks beyond those of the superclass.
        super.validate(validationErrors);
    }    

	@Override
	public void setVersioningContext(VersioningContext context) {
		super.setVersioningContext(context);
	}
	
	/**
	 * Builds a new list and asks internalFindDependencies to fill it for the scenarioId with an
	 * empty location; since that method adds nothing here, the result is an empty list unless a
	 * subclass overrides it.
	 */
	public List<PODependency> getExternalDependencies() {
        final List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(scenarioId, "", ret);
        return ret;
    }

	@Override
	public final POType getPOType() {
		return POType.SimulationScenario;
	}

	/**
	 * Package-private and outside the property mechanism: it is not listed by getPropertyNames,
	 * its setter fires no change, and toString, toXML and clonePO do not include it.
	 */
	TWUUID versionSummaryId;

	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}
	

	public void internalFindDependencies(ID sourceId, String location,
            List<PODependency> dependencies) {
		// no dependencies at this level
	}

	/**
	 * Applies none of the given updates and reports false.
	 */
	public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
        return false;
    }
	
    /**
     * Names of properties changed since the last clearLocalModificationState; stays null until the
     * first recorded change, and isPropertyModified treats null as nothing modified.
     */
    protected Set<String> changedProperties;

    /**
     * Returns one cached validator per property, creating it on first request; for example the
     * first call with "name" builds a string validator limited to 64, and later calls return that
     * same instance. xmlData and versionId have no branch here and go to the superclass, and a
     * null name throws from equals.
     */
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (propertyName.equals(PROPERTY_SCENARIO_ID)) {
            if (scenarioIdValidator == null) {
                scenarioIdValidator = new BigDecimalPropertyValidator();
                scenarioIdValidator.setPropertyName(propertyName);
                scenarioIdValidator.setModelObject(this);
            }
            return scenarioIdValidator;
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
		return super.getPropertyValidator(propertyName);
	}

	/**
	 * Appends this class's eight names to the collection returned by the superclass, after the
	 * names the superclass already put there.
	 */
	@Override
	public Collection<String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames(); 
		result.add(PROPERTY_SCENARIO_ID);
		result.add(PROPERTY_XML_DATA);
		result.add(PROPERTY_NAME);
		result.add(PROPERTY_DESCRIPTION);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	/**
	 * Reads the fields directly rather than calling the getters, so a subclass that overrides a
	 * getter does not change what this returns.
	 */
	@Override
	public Object getPropertyValue(String propertyName) {
        if (propertyName.equals(PROPERTY_SCENARIO_ID)) {
            return scenarioId;
        }
        if (propertyName.equals(PROPERTY_XML_DATA)) {
            return xmlData;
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

	/**
	 * Casts without checking: a value of the wrong type throws ClassCastException before the
	 * setter runs, while null passes the cast and is stored. Returns true for the names handled
	 * here and otherwise whatever the superclass returns.
	 */
	@SuppressWarnings("unchecked")
	@Override    
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if (propertyName.equals(PROPERTY_SCENARIO_ID)) {
            setScenarioId((ID)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_XML_DATA)) {
            setXmlData((String)propertyValue);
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
            setLastModified((java.sql.Timestamp)propertyValue);
            return true;
        }
        if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
            setLastModifiedByUserId((ID)propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Replaces the set with a new empty one, so every property reads as unmodified afterwards.
     */
    @Override
    public void clearLocalModificationState() {
        super.clearLocalModificationState();
        changedProperties = CollectionsFactory.newHashSet();
	}
	
	/**
	 * The superclass is notified first, whatever the values. The property is then marked modified
	 * when either value is null or the two differ: "A" to "A" is not marked, "A" to null is, and
	 * null to null is also marked because the null check comes before equals.
	 */
	@Override
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		super.firePropertyChange(propName, oldValue, newValue);
		if (oldValue == null || newValue == null || !oldValue.equals(newValue))
			setPropertyModified(propName, true);
	}
	
	/**
	 * Creates the set on demand; passing false removes the name, so a property can be cleared
	 * individually without resetting the others.
	 */
	protected void setPropertyModified(final String property, final boolean modified) {
        if (this.changedProperties == null)
        	this.changedProperties = CollectionsFactory.newHashSet();
        
        if (modified)
        	changedProperties.add(property);
        else
        	changedProperties.remove(property);
	}
	
	public boolean isPropertyModified(String property) {
        return changedProperties != null && changedProperties.contains(property);
    }
    
	
    /**
     * Sets the recordState to newState and recursively calls this method for every child of this object.
     */
    public void setRecordStateRecursively(int newState) {
        super.setRecordStateRecursively(newState);
    }

    public ID<POType.SimulationScenario> getScenarioId() {
        return scenarioId;
    }

    /**
     * The field is assigned before the change is fired, so code reacting to the change already
     * sees the new value; the setters below follow the same order.
     */
    public void setScenarioId(ID<POType.SimulationScenario> newValue) {
		ID<POType.SimulationScenario> oldValue = scenarioId;
		scenarioId = newValue;
        firePropertyChange(PROPERTY_SCENARIO_ID, oldValue, newValue);
    }

    public String getXmlData() {
        return xmlData;
    }

    public void setXmlData(String newValue) {
		String oldValue = xmlData;
		xmlData = newValue;
        firePropertyChange(PROPERTY_XML_DATA, oldValue, newValue);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String newValue) {
        // The superclass setter runs before the old value is read and before this class's field is
        // assigned, so it sees the field still holding the previous name.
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

    @Override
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

    public java.sql.Timestamp getLastModified() {
        return lastModified;
    }

    public void setLastModified(java.sql.Timestamp newValue) {
		java.sql.Timestamp oldValue = lastModified;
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

    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            element.addContent(ExportImportUtil.exportToElement(TAG_SCENARIO_ID, getScenarioId()));
            element.setAttribute(ATTR_NAME, getName());
            element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Reads back only the name, description and guid; scenarioId and versionId, although exported,
     * are left unchanged. Each value goes through its setter, so overlaid values that differ are
     * marked modified. If a later read throws, the values set before it stay applied.
     */
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            setName(ExportImportUtil.getString(element, ATTR_NAME));
            setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
            setGuid(ExportImportUtil.getString(element, TAG_GUID));
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Shows every property with its modified flag, for example "name(true) = Scenario A", followed
     * by the superclass text.
     */
    public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("scenarioId(" + isPropertyModified(PROPERTY_SCENARIO_ID) + ") = " + scenarioId);
		buf.append(", xmlData(" + isPropertyModified(PROPERTY_XML_DATA) + ") = " + xmlData);
		buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
		buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
		buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

    /**
     * Writes all eight properties as child elements in declaration order, including xmlData and
     * the last-modified values that export leaves out. The superclass content is appended after
     * them.
     */
    @Override
    public void toXML(Element root) {
        root.addContent(createElementWithContent(TAG_SCENARIO_ID, scenarioId));
        root.addContent(createElementWithContent(TAG_XML_DATA, xmlData));
        root.addContent(createElementWithContent(TAG_NAME, name));
        root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
        root.addContent(createElementWithContent(TAG_GUID, guid));
        root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
        root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
        super.toXML(root);
    }

    /**
     * Copies every property except scenarioId, which stays unset on the clone. The guid gets a new
     * generated value rather than the source's, so the two objects do not share one. The
     * versioning context is set before the other setters run. Because the values go through
     * setters, each copied value that differs from the clone's initial value is marked modified on
     * the clone.
     */
    public AbstractPO clonePO() throws AlraNoException {
        SimulationScenario cloning = new SimulationScenario();
		cloning.setVersioningContext(getVersioningContext());
		cloning.setXmlData(xmlData);
		cloning.setName(name);
		cloning.setDescription(description);
		cloning.setGuid(com.alvilin.core.GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);
        cloning.setRecordState(1);
        return cloning;
    }
    
}
