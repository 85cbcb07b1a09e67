/*
 * Holds the persisted fields of a historical scenario: an id, XML data, name, description, GUID,
 * version id, and last-modified time and user. Other code reads and writes these fields by
 * property name through getPropertyValue and setPropertyValue. Every setter routes through
 * firePropertyChange, which notifies listeners and records the property name in changedProperties.
 * isPropertyModified and toString read that set, and clearLocalModificationState empties it again.
 * Validators are built per property on first request and cached on the instance. The same fields
 * are written to JDOM elements by toXML and export, read back by overlay, and copied into a new
 * HistoricalScenario by clonePO.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.HistoricalScenario;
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
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract base for HistoricalScenario, which clonePO instantiates directly, so that class must
 * stay concrete and keep a no-argument constructor.
 */
public abstract class HistoricalScenarioAutoGen extends AbstractLibraryPO<POType.HistoricalScenario>
    implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
    /**
     * Property-name keys shared by getPropertyValue, setPropertyValue, getPropertyValidator,
     * getPropertyNames and the change-tracking set; a key must match exactly, because lookups use
     * String.equals.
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
     * Element names used for XML output; toXML writes all eight of them, while export and overlay
     * use only some.
     */
    public static final String TAG_SCENARIO_ID = "scenarioId";
    public static final String TAG_XML_DATA = "xmlData";
    /**
     * Used only by export, which writes the name as an attribute of the given element rather than
     * as a child element.
     */
    public static final String ATTR_NAME = "name";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_GUID = "guid";
    public static final String TAG_VERSION_ID = "versionId";
    public static final String TAG_LAST_MODIFIED = "lastModified";
    public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

    /**
     * Primary key of the object; getId and setId delegate to this field's accessors.
     */
    protected ID<POType.HistoricalScenario> scenarioId;
    /**
     * Transient, so validators are not serialized; getPropertyValidator rebuilds them on first use
     * after deserialization because the field is then null.
     */
    protected transient BigDecimalPropertyValidator scenarioIdValidator;
    protected String xmlData;
    protected String name;
    protected transient StringPropertyValidator nameValidator;
    protected String description;
    protected transient StringPropertyValidator descriptionValidator;
    /**
     * Assigned by the field initializer rather than through setGuid, so a fresh instance has a
     * GUID that isPropertyModified still reports as unmodified.
     */
    protected String guid = GUID.generateGUID();
    protected transient StringPropertyValidator guidValidator;
    protected TWUUID versionId;
    //
    // use java.sql.Timestamp for all timestamp fields
    //
    protected Timestamp lastModified;
    protected transient DatePropertyValidator lastModifiedValidator;
    protected ID<POType.User> lastModifiedByUserId;
    protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    /**
     * Package-private and outside the named-property scheme: it has no PROPERTY_ constant, is
     * absent from getPropertyNames, and its setter fires no change event, so changes to it are
     * never tracked.
     */
    TWUUID versionSummaryId;

    /**
     * Names of properties changed since the last clear; it stays null until the first recorded
     * change or clear, and readers treat null as empty.
     */
    protected Set<String> changedProperties;

    @Override
    public ID<POType.HistoricalScenario> getId()
    {
        // Routing through getScenarioId keeps the generic id and the scenarioId property as one
        // value.
        return getScenarioId();
    }

    public void setId(ID<POType.HistoricalScenario> newValue)
    {
        // Goes through setScenarioId, so setting the id fires a change for PROPERTY_SCENARIO_ID
        // and marks that property modified.
        setScenarioId(newValue);
    }

    /**
     * Performs validation on this PO.
     */
    @Override
	public void validate(Collection<ValidationError> validationErrors)
	{
        // Adds no checks of its own, so any per-property limits apply only as far as the base
        // validation consults getPropertyValidator.
        super.validate(validationErrors);
	}

	/**
	 * Set the versioning context for this database object.
	 */
	@Override
	public void setVersioningContext(VersioningContext context)
	{
	    super.setVersioningContext(context);
	}

    /**
     * get a list of Dependencies that this PO has on other POs external to the internal structure of this object
     */
	public List<PODependency> getExternalDependencies()
	{
	    // A new list is filled by internalFindDependencies with the scenario id as source and an
	    // empty location; because that method is empty here, the result is empty unless a subclass
	    // overrides it.
	    List<PODependency> ret = CollectionsFactory.newArrayList();
	    internalFindDependencies(this.scenarioId, "", ret);
	 	return ret;
    }
	@Override
	public final POType getPOType() {
		return POType.HistoricalScenario;
	}
	final public TWUUID getVersionSummaryId()
	{
        return versionSummaryId;
	}
	final public void setVersionSummaryId(TWUUID versionSummaryId)
	{
        // Plain assignment with no firePropertyChange call, unlike the property setters.
        this.versionSummaryId = versionSummaryId;
	}

    /**
	 * Find internal dependencies in the PO.
	 * Place these dependencies in the collection dependencies.
	 * @param sourceId - the PO from which these dependencies originate
	 * @param dependencies - the collection in which to add the dependencies
	 */
	public void internalFindDependencies( final ID sourceId, final String location, List<PODependency> dependencies)
    {
    }

	/**
	 * This PO has no external dependencies to update; always returns false.
	 */
	public boolean updateExternalDependencies( Map<Reference,Reference> dependencyUpdates )
	{
	    return false;
	}

    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // Each branch builds its validator once, binds it to this object and the property name,
        // and then returns the cached instance on later calls.
        if (propertyName.equals(PROPERTY_SCENARIO_ID)) {
            if (scenarioIdValidator == null) {
                scenarioIdValidator = new BigDecimalPropertyValidator();
                scenarioIdValidator.setPropertyName(propertyName);
                scenarioIdValidator.setModelObject(this);
            }
            return scenarioIdValidator;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            if (nameValidator == null) {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                // Names are limited to 64 characters.
                nameValidator.setLength(64);
            }
            return nameValidator;
        } else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
            if (descriptionValidator == null) {
                descriptionValidator = new StringPropertyValidator();
                descriptionValidator.setPropertyName(propertyName);
                descriptionValidator.setModelObject(this);
                // Descriptions are limited to 4000 characters.
                descriptionValidator.setLength(4000);
            }
            return descriptionValidator;
        }
        else if (propertyName.equals(PROPERTY_GUID)) {
            if (guidValidator == null) {
                guidValidator = new StringPropertyValidator();
                guidValidator.setPropertyName(propertyName);
                guidValidator.setModelObject(this);
                // GUID strings are limited to 128 characters.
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
        // xmlData and versionId have no validator here, so they fall through to the base lookup
        // together with any unknown name.
        return super.getPropertyValidator(propertyName);
    }

    @Override
    public Collection<String> getPropertyNames()
    {
        // Base names come first and these eight are appended, so the method depends on super
        // returning a collection that accepts add.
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

    @Override
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_SCENARIO_ID)) {
            return scenarioId;
        } else if (propertyName.equals(PROPERTY_XML_DATA)) {
            return xmlData;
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
        // Names not handled here are resolved by the base class.
        return super.getPropertyValue(propertyName);
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if (propertyName.equals(PROPERTY_SCENARIO_ID)) {
            // Unchecked cast: a value of the wrong type raises ClassCastException here, before any
            // field changes; the value goes through the setter so that change tracking fires.
            setScenarioId((ID<POType.HistoricalScenario>) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_XML_DATA)) {
            setXmlData((String) propertyValue);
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
        // Returns true for the eight names handled here; for any other name the base class decides
        // the result.
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Reset the attribute change states to all be unchanged.
     */
    @Override
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Replaced with a new empty set rather than null, so later isPropertyModified calls answer
        // false without needing the null check.
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
    * When attributes are changed (set) on the class, firePropertyChange is called.  By overriding
    * this method, we can find out which attributes have changed.  This also fires the PropertyChangeListener.
    */
    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        // Listeners are notified before the equality check, so they hear about every set call,
        // including one that does not change the value.
        super.firePropertyChange(propName, oldValue, newValue);
        // equal old and new values do not mark the property as modified
        if (((oldValue != null) && (newValue != null) && (oldValue.equals(newValue))))
            return;
        setPropertyModified(propName, true);
    }

    /**
    * Tag which properties of the POJO has been changed/saved to persistent storage layer
    * @param property   The fully qualified name of the property that was modified
    * @param modified   true if the property has been modified and changed to the underlying data layer,
    *                   false otherwise
    */
    protected void setPropertyModified (String property, boolean modified){
        // Created lazily because firePropertyChange can run before clearLocalModificationState has
        // ever been called.
        if(changedProperties==null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified){
            changedProperties.add(property);
        } else {
            changedProperties.remove(property);
        }
    }

    /**
     * Query a particular property to check if it has been modified to the persistent data layer
     * @param property  The fully qualified name of the property
     * @return boolean  True if it has been modified, false otherwise
     */
    public boolean isPropertyModified(String property)
    {
        // A null set means nothing has been recorded yet, so the answer is false.
        return changedProperties==null ? false : changedProperties.contains(property);
    }

    /**
    * Set the record state for this object and all objects that it references.
    * @param newState The new value for the record state
    */
    @Override
	public void setRecordStateRecursively( int newState )
	{
	    super.setRecordStateRecursively(newState);
	}

    public ID<POType.HistoricalScenario> getScenarioId()
    {
        return scenarioId;
    }

    public void setScenarioId(ID<POType.HistoricalScenario> newValue)
    {
        // The old value is captured before assignment so that listeners receive both values.
        ID<POType.HistoricalScenario> oldValue = this.scenarioId;
        this.scenarioId = newValue;
        firePropertyChange(PROPERTY_SCENARIO_ID, oldValue, newValue);
    }

    public String getXmlData()
    {
        return xmlData;
    }

    public void setXmlData(String newValue)
    {
        String oldValue = this.xmlData;
        this.xmlData = newValue;
        firePropertyChange(PROPERTY_XML_DATA, oldValue, newValue);
    }

    @Override
	public String getName()
    {
        return name;
    }

    @Override
	public void setName(String newValue)
    {
        // The base setter runs first; the old value is then read from this class's own name field,
        // so events and tracking reflect that field.
        super.setName(newValue);
        String oldValue = this.name;
        this.name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String newValue)
    {
        String oldValue = this.description;
        this.description = newValue;
        firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
    }

    @Override
	public String getGuid()
    {
        return guid;
    }

    public void setGuid(String newValue)
    {
        String oldValue = this.guid;
        this.guid = newValue;
        firePropertyChange(PROPERTY_GUID, oldValue, newValue);
    }

    public TWUUID getVersionId()
    {
        return versionId;
    }

    public void setVersionId(TWUUID newValue)
    {
        TWUUID oldValue = this.versionId;
        this.versionId = newValue;
        firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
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

    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            // Export writes scenarioId, description, guid and versionId as child elements and name
            // as an attribute; xmlData, lastModified and lastModifiedByUserId are not exported.
            element.addContent(ExportImportUtil.exportToElement(TAG_SCENARIO_ID, this.getScenarioId()));
            // The name becomes an attribute rather than a child element, unlike the other exported
            // fields.
            element.setAttribute(ATTR_NAME, this.getName());
            element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, this.getDescription()));
            element.addContent(ExportImportUtil.exportToElement(TAG_GUID, this.getGuid()));
            element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, this.getVersionId()));
        }
        catch (Exception e) {
            // Any failure in the block, checked or unchecked, is rethrown as an
            // ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }
    }

    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        try {
            // Overlay reads name, description and guid from child elements and sets them through
            // the setters, so each one fires a change and is marked modified; other fields keep
            // their current values.
            this.setName(ExportImportUtil.getString(element, TAG_NAME));
            this.setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
            this.setGuid(ExportImportUtil.getString(element, TAG_GUID));
        }
        catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // Each entry shows the modified flag in parentheses, for example name(true) = A, followed
        // by the base class's text.
        buf.append("scenarioId(" + isPropertyModified("scenarioId") + ") = " + scenarioId);
        buf.append(", xmlData(" + isPropertyModified("xmlData") + ") = " + xmlData);
        buf.append(", name(" + isPropertyModified("name") + ") = " + name);
        buf.append(", description(" + isPropertyModified("description") + ") = " + description);
        buf.append(", guid(" + isPropertyModified("guid") + ") = " + guid);
        buf.append(", versionId(" + isPropertyModified("versionId") + ") = " + versionId);
        buf.append(", lastModified(" + isPropertyModified("lastModified") + ") = " + lastModified);
        buf.append(", lastModifiedByUserId(" + isPropertyModified("lastModifiedByUserId") + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    // Helper method to output XML
    @Override
    public void toXML(Element root)
    {
        // Unlike export, this writes all eight fields as child elements, including xmlData and
        // both last-modified fields, and then appends the base content.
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

	public AbstractPO clonePO() throws AlraNoException {
        // The copy is built through setters, so each copied field is marked modified on the new
        // object; scenarioId is not copied and stays unset.
        HistoricalScenario cloning = new HistoricalScenario();

        // The versioning context is set first, before any field is copied, so the clone shares
        // this object's context.
        cloning.setVersioningContext( this.getVersioningContext() );
        cloning.setXmlData( xmlData );
        cloning.setName( name );
        cloning.setDescription( description );
        // The clone receives a newly generated GUID instead of this object's, so the two never
        // share one.
        cloning.setGuid( com.alvilin.core.GUID.generateGUID() );
        cloning.setVersionId( versionId );
        cloning.setLastModified( lastModified );
        cloning.setLastModifiedByUserId( lastModifiedByUserId );
        // Sets the record state to 1 on the clone only; the source object's state is left as it
        // is.
        cloning.setRecordState( 1 );

		return cloning;
	}

}
