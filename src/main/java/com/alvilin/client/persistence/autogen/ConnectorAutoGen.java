/*
 * Holds one connector record as a persistence object with ten named properties, per-property
 * change tracking, lookup of values and validators by name, XML output, import from XML and
 * cloning. Every property setter saves the old value, stores the new one and calls
 * firePropertyChange, which notifies the superclass and records the property name in
 * changedProperties unless the old and new values are both non-null and equal.
 * clearLocalModificationState empties that set, so isPropertyModified and toString report only
 * changes made since the last clear. getPropertyValue, setPropertyValue and getPropertyValidator
 * dispatch on the property name string and hand unknown names to the superclass.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ConnectorDef;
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
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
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
 * Although this class is abstract, clonePO always constructs a ConnectorDef, so a copy has that
 * type whatever the runtime subclass is.
 */
public abstract class ConnectorAutoGen extends AbstractLibraryPO<POType.Connector> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {

	// propertyNames
	public static final String PROPERTY_CONNECTOR_ID = "connectorId";
	/**
	 * The setters and toString use these constants, but getPropertyValue, setPropertyValue,
	 * getPropertyValidator and getPropertyNames compare against literal strings with the same
	 * text. Renaming a constant therefore means editing those literals as well.
	 */
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	public static final String PROPERTY_CONNECTOR_TYPE = "connectorType";
	public static final String PROPERTY_IS_SYSTEM = "isSystem";
	public static final String PROPERTY_DEFINITION = "definition";

	// original tag names
	public static final String TAG_CONNECTOR_ID = "connectorId";
	/**
	 * export writes the name as an XML attribute under ATTR_NAME. toXML writes it as a child
	 * element under TAG_NAME, and overlay reads it through TAG_NAME.
	 */
	public static final String ATTR_NAME = "name";
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	public static final String TAG_CONNECTOR_TYPE = "connectorType";
	public static final String TAG_IS_SYSTEM = "isSystem";
	public static final String TAG_DEFINITION = "definition";


	// attributes of ConnectorAutoGen
	protected ID<POType.Connector> connectorId;
	/**
	 * The validator fields are transient, so they are not serialized. After deserialization they
	 * are null, and getPropertyValidator builds them again the first time each one is requested.
	 */
	protected transient BigDecimalPropertyValidator connectorIdValidator;
	protected String name;
	protected transient StringPropertyValidator nameValidator;
	protected String description;
	protected transient StringPropertyValidator descriptionValidator;
	/**
	 * Set by a field initializer, not through setGuid, so a new instance has a GUID without the
	 * property being marked modified.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	/**
	 * No validator field exists for versionId, and getPropertyValidator has no branch for it, so a
	 * request for that name falls through to the superclass.
	 */
	protected TWUUID versionId;
    protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
	protected BigDecimal connectorType;
	protected transient BigDecimalPropertyValidator connectorTypeValidator;
	/**
	 * As a primitive this defaults to false. getPropertyValue boxes it, and setPropertyValue
	 * unboxes it.
	 */
	protected boolean isSystem;
	protected transient BooleanPropertyValidator isSystemValidator;
	protected String definition;
	protected transient StringPropertyValidator definitionValidator;


    /**
     * Package-private and not transient. It is absent from getPropertyNames, toString, toXML,
     * export and clonePO, and its setter calls no firePropertyChange, so changes to it are never
     * marked modified.
     */
    TWUUID versionSummaryId;

    @Override
    public ID<POType.Connector> getId() {
		// The generic id is the connectorId property, so setId also goes through setConnectorId
		// and marks connectorId modified.
		return getConnectorId();
	}

	/**
	 * Stays null until the first change or the first clearLocalModificationState. Because it is
	 * not transient, the modification flags are serialized with the object.
	 */
	protected Set<String> changedProperties;

	public void setId(ID<POType.Connector> newValue) {
		setConnectorId(newValue );
	}


	
	/**
	 * Default constructor.
	 */
	public ConnectorAutoGen() {
		super();
	}

	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		// No connector-specific checks run here; length and type limits come only from the
		// property validators handed out below.
		super.validate(validationErrors);		
	}

	/**
	 * @see VersionedPO#setVersioningContext(VersioningContext)
	 */
	@Override
	public void setVersioningContext(VersioningContext context) {
		super.setVersioningContext(context);

	}

	/**
	 * @see ModificationAwarePO#getExternalDependencies()
	 */
	public List<PODependency> getExternalDependencies() {
		// connectorId is passed as the source with an empty location. This class's
		// internalFindDependencies adds nothing, so the list is empty unless a subclass overrides
		// that method.
		List<PODependency> ret = CollectionsFactory.newArrayList();
		this.internalFindDependencies(connectorId, "", ret);
		return ret;
	}

	@Override
	public final POType getPOType() {
		// Declared final, so every subclass reports the Connector type.
		return POType.Connector;
	}

	/**
	 * EXPERT USE
	 * Returns the version summary id.
	 */
	public final TWUUID getVersionSummaryId() {
		// Plain field access. It triggers no change notification and takes no part in modification
		// tracking.
		return versionSummaryId;
	}

	/**
	 * EXPERT USE
	 * Sets the version summary id.
	 * @param versionSummaryId - version summary reference for this object
	 */
	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		// Bypasses firePropertyChange, unlike the property setters, so isPropertyModified never
		// reports this field.
		this.versionSummaryId = versionSummaryId;
	}
	
	/**
	 * Generated implementation is a no-op.
	 * Override this method in concrete child classes PO to be available for recognition
	 * of PO instances.
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies){
		//generated implementation is a no-op
		return;
	}

	/**
	 * Generated implementation is a no-op. 
	 * Override this method in concrete child classes to use new references for POs 
	 * which have earlier been using references which are being replaced.
	 * 
	 * @see ModificationAwarePO#updateExternalDependencies(Map)
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		// Returns false unless a subclass overrides this method to replace references.
		boolean rc = false;
		//generated implementation is a no-op 
		return rc;
	}
	
	/**
	 * @see com.alvilin.client.persistence.common.AbstractPO#getServerSideValidatorClassName()
	 */
	protected String getServerSideValidatorClassName() {
		// The validator is named only as a string, so the compiler does not check that a class
		// with this name exists.
		return "com.alvilin.server.core.validator.ConnectorDefServerSideValidator";
	}
	
	/**
	 * @see com.alvilin.client.persistence.common.AbstractPO#getPropertyValidator(java.lang.String)
	 */
	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		// Each branch creates its validator on first request, binds it to this object and the
		// property name, caches it in a transient field, and returns the same instance on later
		// calls. For example, the first getPropertyValidator("name") builds a
		// StringPropertyValidator with length 64, and a second call returns that same object.
		if (propertyName.equals("connectorId")) {
			if (connectorIdValidator == null) {
				connectorIdValidator = new BigDecimalPropertyValidator();
				connectorIdValidator.setPropertyName(propertyName);
				connectorIdValidator.setModelObject(this);
			}
			return connectorIdValidator;
		}
		if (propertyName.equals("name")) {
			if (nameValidator == null) {
				nameValidator = new StringPropertyValidator();
				nameValidator.setPropertyName(propertyName);
				nameValidator.setModelObject(this);
				// String limits differ by property: name 64, description 4000, guid 128, and
				// definition gets no length at all.
				nameValidator.setLength(64);
			}
			return nameValidator;
		}
		if (propertyName.equals("description")) {
			if (descriptionValidator == null) {
				descriptionValidator = new StringPropertyValidator();
				descriptionValidator.setPropertyName(propertyName);
				descriptionValidator.setModelObject(this);
				descriptionValidator.setLength(4000);
			}
			return descriptionValidator;
		}
		if (propertyName.equals("guid")) {
			if (guidValidator == null) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			return guidValidator;
		}
		if (propertyName.equals("lastModified")) {
			if (lastModifiedValidator == null) {
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}
		if (propertyName.equals("lastModifiedByUserId")) {
			if (lastModifiedByUserIdValidator == null) {
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		}
		if (propertyName.equals("connectorType")) {
			if (connectorTypeValidator == null) {
				connectorTypeValidator = new BigDecimalPropertyValidator();
				connectorTypeValidator.setPropertyName(propertyName);
				connectorTypeValidator.setModelObject(this);
			}
			return connectorTypeValidator;
		}
		if (propertyName.equals("isSystem")) {
			if (isSystemValidator == null) {
				isSystemValidator = new BooleanPropertyValidator();
				isSystemValidator.setPropertyName(propertyName);
				isSystemValidator.setModelObject(this);
			}
			return isSystemValidator;
		}
		if (propertyName.equals("definition")) {
			if (definitionValidator == null) {
				definitionValidator = new StringPropertyValidator();
				definitionValidator.setPropertyName(propertyName);
				// No setLength call here, so the definition validator carries no length limit from
				// this class.
				definitionValidator.setModelObject(this);
			}
			return definitionValidator;
		}

		return super.getPropertyValidator(propertyName);
	}

	/**
	 * @see com.alvilin.client.persistence.common.AbstractPO#getPropertyNames()
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<String> getPropertyNames() {
		// Appends to the collection the superclass returns, so that collection must accept add.
		// The names are appended after the superclass's own names.
		Collection<String> result = super.getPropertyNames();
		result.add("connectorId");
		result.add("name");
		result.add("description");
		result.add("guid");
		result.add("versionId");
		result.add("lastModified");
		result.add("lastModifiedByUserId");
		result.add("connectorType");
		result.add("isSystem");
		result.add("definition");
		return result;
	}

	/**
	 * @see com.alvilin.client.persistence.common.AbstractPO#getPropertyValue(java.lang.String)
	 */
	@Override
	public Object getPropertyValue(String propertyName) {
		// Returns the field directly, without calling the getter, so a subclass overriding a
		// getter does not change what this method reports.
		if (propertyName.equals("connectorId")) {
			return connectorId;
		}
		if (propertyName.equals("name")) {
			return name;
		}
		if (propertyName.equals("description")) {
			return description;
		}
		if (propertyName.equals("guid")) {
			return guid;
		}
		if (propertyName.equals("versionId")) {
			return versionId;
		}
		if (propertyName.equals("lastModified")) {
			return lastModified;
		}
		if (propertyName.equals("lastModifiedByUserId")) {
			return lastModifiedByUserId;
		}
		if (propertyName.equals("connectorType")) {
			return connectorType;
		}
		if (propertyName.equals("isSystem")) {
			// Boxes the primitive so callers always receive a non-null Boolean for this name.
			return isSystem ? Boolean.TRUE : Boolean.FALSE;
		}
		if (propertyName.equals("definition")) {
			return definition;
		}

		return super.getPropertyValue(propertyName);
	}

	/**
	 * @see com.alvilin.client.persistence.common.AbstractPO#setPropertyValue(java.lang.String, Object)
	 */
	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if (propertyName.equals("connectorId")) {
			// The casts are unchecked. A value of the wrong type throws ClassCastException from
			// these casts or from the setter, and each known name returns true once its setter has
			// run.
			setConnectorId((ID<POType.Connector>) propertyValue);
			return true;
		}
		if (propertyName.equals("name")) {
			setName((String) propertyValue);
			return true;
		}
		if (propertyName.equals("description")) {
			setDescription((String) propertyValue);
			return true;
		}
		if (propertyName.equals("guid")) {
			setGuid((String) propertyValue);
			return true;
		}
		if (propertyName.equals("versionId")) {
			setVersionId((TWUUID) propertyValue);
			return true;
		}
		if (propertyName.equals("lastModified")) {
			setLastModified((Timestamp) propertyValue);
			return true;
		}
		if (propertyName.equals("lastModifiedByUserId")) {
			setLastModifiedByUserId((ID<POType.User>) propertyValue);
			return true;
		}
		if (propertyName.equals("connectorType")) {
			setConnectorType((BigDecimal) propertyValue);
			return true;
		}
		if (propertyName.equals("isSystem")) {
			// The cast value is auto-unboxed for setIsSystem(boolean), so a null value here throws
			// NullPointerException.
			setIsSystem((Boolean) propertyValue);
			return true;
		}
		if (propertyName.equals("definition")) {
			setDefinition((String) propertyValue);
			return true;
		}

		return super.setPropertyValue(propertyName, propertyValue);
	}

	/* When this method is called, the object's property modification flags should be cleared. */
	@Override
	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		// Replaces the set rather than clearing it, so isPropertyModified returns false for every
		// property until the next change.
		changedProperties = CollectionsFactory.newHashSet();
	}

	@Override
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		super.firePropertyChange(propName, oldValue, newValue);
		// The superclass is notified before this check, so listeners see even unchanged values.
		// Only the modification flag is skipped. For example, setting name "a" over "a" leaves
		// name unflagged, but setting null over null flags it because the check needs both values
		// non-null.
		if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
			return;
		}
		setPropertyModified(propName, true);
	}

	protected void setPropertyModified(String property, boolean modified) {
		// Created lazily so that setters called before any clearLocalModificationState still
		// record their changes.
		if ( changedProperties == null ) {
			changedProperties = CollectionsFactory.newHashSet();
		}
		if (modified) {
			changedProperties.add(property);
		}
		else {
			changedProperties.remove(property);
		}
	}
	public boolean isPropertyModified(String property) {
		// Safe before any change, because a null set simply reports false.
		return (changedProperties != null) && changedProperties.contains(property);
	}


	@Override
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
	}

	/**
	 * Returns <code>connectorId</code>.
	 */
	public ID<POType.Connector> getConnectorId() {
	    return connectorId;
	}

	/**
	 * Sets <code>connectorId</code> to the provided value.
	 */
	public void setConnectorId(ID<POType.Connector> newValue) {
	    // The old value is read before the field is overwritten, so the change event carries both
	    // values.
	    ID oldValue = this.connectorId;
	    this.connectorId = newValue;
	    firePropertyChange(PROPERTY_CONNECTOR_ID, oldValue, newValue);
	}

	/**
	 * Returns <code>name</code>.
	 */
	@Override
	public String getName() {
	    return name;
	}

	/**
	 * Sets <code>name</code> to the provided value.
	 */
	@Override
	public void setName(String newValue) {
		// super.setName runs before this class reads or writes its own field, so oldValue still
		// comes from this.name.
		super.setName(newValue);
	    String oldValue = this.name;
	    this.name = newValue;
	    firePropertyChange(PROPERTY_NAME, oldValue, newValue);
	}

	/**
	 * Returns <code>description</code>.
	 */
	public String getDescription() {
	    return description;
	}

	/**
	 * Sets <code>description</code> to the provided value.
	 */
	public void setDescription(String newValue) {
	    String oldValue = this.description;
	    this.description = newValue;
	    firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
	}

	/**
	 * Returns <code>guid</code>.
	 */
	@Override
	public String getGuid() {

	    return guid;
	}

	/**
	 * Sets <code>guid</code> to the provided value.
	 */
	public void setGuid(String newValue) {
	    String oldValue = this.guid;
	    this.guid = newValue;
	    firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	/**
	 * Returns <code>versionId</code>.
	 */
	public TWUUID getVersionId() {
	    return versionId;
	}

	/**
	 * Sets <code>versionId</code> to the provided value.
	 */
	public void setVersionId(TWUUID newValue) {
	    TWUUID oldValue = this.versionId;
	    this.versionId = newValue;
	    firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	/**
	 * Returns <code>lastModified</code>.
	 */
	public Timestamp getLastModified() {
	    return lastModified;
	}

	/**
	 * Sets <code>lastModified</code> to the provided value.
	 */
	public void setLastModified(Timestamp newValue) {
	    Timestamp oldValue = this.lastModified;
	    this.lastModified = newValue;
	    firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	/**
	 * Returns <code>lastModifiedByUserId</code>.
	 */
	public ID<POType.User> getLastModifiedByUserId() {
	    return lastModifiedByUserId;
	}

	/**
	 * Sets <code>lastModifiedByUserId</code> to the provided value.
	 */
	public void setLastModifiedByUserId(ID<POType.User> newValue) {
	    ID oldValue = this.lastModifiedByUserId;
	    this.lastModifiedByUserId = newValue;
	    firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	/**
	 * Returns <code>connectorType</code>.
	 */
	public BigDecimal getConnectorType() {
	    return connectorType;
	}

	/**
	 * Sets <code>connectorType</code> to the provided value.
	 */
	public void setConnectorType(BigDecimal newValue) {
	    BigDecimal oldValue = this.connectorType;
	    this.connectorType = newValue;
	    firePropertyChange(PROPERTY_CONNECTOR_TYPE, oldValue, newValue);
	}

	/**
	 * Returns <code>isSystem</code>.
	 */
	public boolean getIsSystem() {
	    return isSystem;
	}

	/**
	 * Sets <code>isSystem</code> to the provided value.
	 */
	public void setIsSystem(boolean newValue) {
	    // Both arguments to firePropertyChange are boxed non-null Booleans, so an unchanged value
	    // is never marked modified; for example, false set over false is not flagged.
	    Boolean oldValue = this.isSystem;
	    this.isSystem = newValue;
	    firePropertyChange(PROPERTY_IS_SYSTEM, oldValue, this.isSystem);
	}

	/**
	 * Returns <code>definition</code>.
	 */
	public String getDefinition() {
	    return definition;
	}

	/**
	 * Sets <code>definition</code> to the provided value.
	 */
	public void setDefinition(String newValue) {
	    String oldValue = this.definition;
	    this.definition = newValue;
	    firePropertyChange(PROPERTY_DEFINITION, oldValue, newValue);
	}




	/**
	 * Adds XML nodes to the root element that will represent the object in XML.
	 * This method should add both the originally specified attributes, and the
	 * the provided tag names.
	 * This must be overridden by the sub-class in order to add additional
	 * XML nodes for any new attributes, and remove nodes for any attributes
	 * that were removed.
	 *
	 * @param element element to which the attributes are added
	 * @param exportImportContext contextual information for the data import or export in progress
	 * @throws ExportImportException
	 */
	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
	    try {
				// Writes connectorId, name, description, guid, versionId, connectorType, isSystem
				// and definition. lastModified and lastModifiedByUserId are left out of the
				// export.
				element.addContent(ExportImportUtil.exportToElement(TAG_CONNECTOR_ID, getConnectorId()));
			element.setAttribute(ATTR_NAME, getName());
			element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_CONNECTOR_TYPE, getConnectorType()));
			element.addContent(ExportImportUtil.exportToElement(TAG_IS_SYSTEM, getIsSystem()));
			// Reads the field rather than the getter and converts the stored string into a JDOM
			// element before wrapping it in the definition tag.
			element.addContent(ExportImportUtil.exportToElement(TAG_DEFINITION, ExportImportUtil.stringToJDomElement(definition)));
		
	    }
	    catch (Exception e) {
	      // Any failure while building the XML reaches callers only as an ExportImportException.
	      throw ExportImportException.asExportImportException(e);
	    }
	}

	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
	    try {
			// Restores only name, description, guid, connectorType, isSystem and definition, so
			// connectorId and versionId keep their current values. Each value goes through its
			// setter, so every restored property that changes is marked modified.
			setName(ExportImportUtil.getString(element, TAG_NAME));
			setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
			setGuid(ExportImportUtil.getString(element, TAG_GUID));
			setConnectorType(ExportImportUtil.getBigDecimal(element, TAG_CONNECTOR_TYPE));
			setIsSystem(ExportImportUtil.getBoolean(element, TAG_IS_SYSTEM));
			// Takes the child element named "connector" under the definition tag and serializes it
			// back to a string. Overlay therefore expects the exported definition to have that
			// element as its root.
			setDefinition(XMLUtilities.getXMLAsString(ExportImportUtil.getChildElement( ExportImportUtil.getChildElement(element, TAG_DEFINITION) , "connector"), true, true, false));
	    }
	    catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
	    }
	}

	/**
	 * Returns a string that represents the current object state
	 */
	@Override
	public String toString() {
	    StringBuilder buf = new StringBuilder();
		// Each entry has the form name(modified) = value, for example "name(true) = X", followed
		// by the superclass's own text.
		buf.append(PROPERTY_CONNECTOR_ID + "(" + isPropertyModified(PROPERTY_CONNECTOR_ID) + ") = " + connectorId);
		buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
		buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
		buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + PROPERTY_CONNECTOR_TYPE + "(" + isPropertyModified(PROPERTY_CONNECTOR_TYPE) + ") = " + connectorType);
		buf.append(", " + PROPERTY_IS_SYSTEM + "(" + isPropertyModified(PROPERTY_IS_SYSTEM) + ") = " + isSystem);
		buf.append(", " + PROPERTY_DEFINITION + "(" + isPropertyModified(PROPERTY_DEFINITION) + ") = " + definition);
		buf.append(", " + super.toString());
		return buf.toString();
	}

	/**
	 * Adds XML nodes to the root element that will represent the object in XML.
	 * This method should add the tag name for each XML attribute.
	 * This must be overridden by the sub-class in order to add additional
	 * XML nodes for any new attributes, and remove nodes for any attributes
	 * that were removed.
	 *
	 * @param root element to which the attributes are added
	 */
	@Override
	public void toXML(Element root) {
		// Unlike export, this writes all ten properties, including lastModified and
		// lastModifiedByUserId, and the superclass's elements are appended after them.
		root.addContent(createElementWithContent(TAG_CONNECTOR_ID, connectorId));
		root.addContent(createElementWithContent(TAG_NAME, name));
		root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
		root.addContent(createElementWithContent(TAG_GUID, guid));
		root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
		root.addContent(createElementWithContent(TAG_CONNECTOR_TYPE, connectorType));
		root.addContent(createElementWithContent(TAG_IS_SYSTEM, isSystem));
		root.addContent(createElementWithContent(TAG_DEFINITION, definition));
		super.toXML(root);
	}

	/**
	 * Creates a copy of this connector with a newly generated GUID and without its id.
	 */
	public AbstractPO clonePO() throws AlraNoException {
		// connectorId is not copied. The GUID the new object got at construction is replaced by
		// another freshly generated one, so the copy never shares this object's GUID.
		ConnectorDef cloning = new ConnectorDef();

		// The versioning context is set first, before the setters run on the copy.
		cloning.setVersioningContext(getVersioningContext());		
		cloning.setName(name);
		cloning.setDescription(description);
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);
		cloning.setConnectorType(connectorType);
		cloning.setIsSystem(isSystem);
		cloning.setDefinition(definition);

		// Record state is set last, after the setters have each marked their property modified on
		// the copy.
		cloning.setRecordState(1);
		return cloning;
	}
	
}
