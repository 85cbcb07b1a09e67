/*
 * Persistent-object base for a class-definition record that holds ten properties, each with a
 * field, a getter and a setter. Generic name-based access (property names, values, setters and
 * validators) matches the PROPERTY_ constants in order and passes unknown names to the superclass.
 * Every setter goes through firePropertyChange, which records the property name in
 * changedProperties; isPropertyModified and toString read that set, and
 * clearLocalModificationState empties it. There are two XML paths: export and overlay read and
 * write a subset of the fields for export-import, while toXML writes all ten for server sync.
 * clonePO builds a new TWClass with a fresh guid and no class id.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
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
import com.alvilin.client.persistence.common.validator.JSIdentifierPropertyValidator;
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
 * Abstract base whose concrete form is TWClass, the type clonePO instantiates. The mixin
 * interfaces it implements are served by the name, description, guid, version and last-modified
 * members below.
 */
public abstract class TWClassAutoGen
		extends AbstractLibraryPO<POType.TWClass>
		implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {

	/** constants for the various properties of the object **/
	public static final String PROPERTY_CLASS_ID = "classId";
	/**
	 * These values are the keys that getPropertyValue, setPropertyValue, getPropertyValidator and
	 * changedProperties use. toString looks up modified flags with string literals equal to these
	 * values, so changing a value here without changing toString would make toString always report
	 * false for that property.
	 */
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_IS_SYSTEM = "isSystem";
	public static final String PROPERTY_XML_DATA = "xmlData";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";


	/** constants for the tag names used in the XML format **/
	public static final String TAG_CLASS_ID = PROPERTY_CLASS_ID;
	/**
	 * Most tag names equal the property names. The name value is used twice: ATTR_NAME for the
	 * attribute that export writes, and TAG_NAME for what overlay reads.
	 */
	public static final String TAG_TYPE = PROPERTY_TYPE;
	public static final String TAG_IS_SYSTEM = PROPERTY_IS_SYSTEM;
	public static final String TAG_XML_DATA = PROPERTY_XML_DATA;
	public static final String ATTR_NAME = PROPERTY_NAME;
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = PROPERTY_DESCRIPTION;
	public static final String TAG_GUID = PROPERTY_GUID;
	public static final String TAG_VERSION_ID = PROPERTY_VERSION_ID;
	public static final String TAG_LAST_MODIFIED = PROPERTY_LAST_MODIFIED;
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = PROPERTY_LAST_MODIFIED_BY_USER_ID;

	/** property declarations for the object's properties **/
	protected ID<POType.TWClass> classId;
	/**
	 * Each validator is transient and created lazily by getPropertyValidator, so it is null after
	 * deserialization and is rebuilt on the next request. versionId has no validator field, so
	 * requests for it go to the superclass.
	 */
	protected transient BigDecimalPropertyValidator classIdValidator;
	protected BigDecimal type;
	protected transient BigDecimalPropertyValidator typeValidator;
	protected boolean isSystem;
	protected transient BooleanPropertyValidator isSystemValidator;
	protected String xmlData;
	protected transient StringPropertyValidator xmlDataValidator;
	protected String name;
	protected transient JSIdentifierPropertyValidator nameValidator;
	protected String description;
	protected transient StringPropertyValidator descriptionValidator;
	/**
	 * Every new instance starts with a freshly generated guid. setGuid, overlay and
	 * setPropertyValue can replace it, and clonePO always gives the copy a new one instead of
	 * copying this value.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/** 
	* Gets the unique identity of this object
	*/
	@Override
	public ID<POType.TWClass> getId() {
		// The identity and classId are the same field, so setId also fires a change for
		// PROPERTY_CLASS_ID and marks classId as modified.
		return getClassId();
	}
	
	/** 
	* Sets the unique identity of this object
	*/
	public void setId(ID<POType.TWClass> newValue) {
		setClassId( newValue );
	}
	
	/**
	 * validates this object
	 */
	@Override // AbstractPO
	public void validate( Collection<ValidationError> validationErrors ) {
		super.validate( validationErrors );
	}
	
	@Override // AbstractPO
	public void setVersioningContext( VersioningContext context ) {
		super.setVersioningContext( context );
	}
	
	/**
	 * finds objects this object depends on
	 * 
	 * @return the PODependencies this specific subclass has dependencies onto
	 */
	public List<PODependency> getExternalDependencies() {
		// The class id is passed as the source with an empty location. Because
		// internalFindDependencies is empty in this class, the returned list stays empty unless a
		// subclass overrides that hook.
		List<PODependency> ret = CollectionsFactory.newArrayList();
		internalFindDependencies( classId, "", ret );
		return ret;
	}

	@Override
	public final POType getPOType() {
		return POType.TWClass;
	}

	/**
	 * Package-private state outside the property scheme: its setter fires no change, and it is not
	 * listed in getPropertyNames, written by toXML or export, or copied by clonePO.
	 */
	TWUUID versionSummaryId;
	public final TWUUID getVersionSummaryId()
	{
		return versionSummaryId;
	}
	public final void setVersionSummaryId(TWUUID versionSummaryId)
	{
		this.versionSummaryId = versionSummaryId;
	}
	
	/**
	 * Hook that subclasses fill in by appending entries to l. Here it adds nothing.
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)	{

	}
	
	public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
		// No reference in dependencyUpdates is applied here, and false is returned for any map,
		// including an empty one.
		return false;
	}
	/**
	* Returns the name of the server-side validator class for this PO.
	* @return className of server-side validator
	*/
	protected String getServerSideValidatorClassName() {
		// Returned only as a fully qualified class name string. Nothing in this class loads or
		// checks that class.
		return "com.alvilin.server.core.validator.TWClassServerSideValidator";
	}

	/**
	* Returns TWPropertyValidator for given property
	*/
	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		// Each branch creates its validator on the first request and caches it, so later calls
		// return the same instance bound to this object. A null propertyName throws
		// NullPointerException here, because equals is called on it.
		if (propertyName.equals(PROPERTY_CLASS_ID)) {
			if( classIdValidator == null ) {
				classIdValidator = new BigDecimalPropertyValidator();
				classIdValidator.setPropertyName( propertyName );
				classIdValidator.setModelObject(this);
			}
			return classIdValidator;
		}
		if (propertyName.equals(PROPERTY_TYPE)) {
			if( typeValidator == null ) {
				typeValidator = new BigDecimalPropertyValidator();
				typeValidator.setPropertyName( propertyName );
				typeValidator.setModelObject(this);
			}
			return typeValidator;
		}
		if (propertyName.equals(PROPERTY_IS_SYSTEM)) {
			if( isSystemValidator == null ) {
				isSystemValidator = new BooleanPropertyValidator();
				isSystemValidator.setPropertyName( propertyName );
				isSystemValidator.setModelObject(this);
			}
			return isSystemValidator;
		}
		if (propertyName.equals(PROPERTY_XML_DATA)) {
			if( xmlDataValidator == null ) {
				xmlDataValidator = new StringPropertyValidator();
				xmlDataValidator.setPropertyName( propertyName );
				xmlDataValidator.setModelObject(this);
			}
			return xmlDataValidator;
		}
		if (propertyName.equals(PROPERTY_NAME)) {
			if( nameValidator == null ) {
				nameValidator = new JSIdentifierPropertyValidator();
				nameValidator.setPropertyName( propertyName );
				nameValidator.setModelObject(this);
				// Length limits are set only for name (64), description (4000) and guid (128). The
				// other validators get no length.
				nameValidator.setLength( 64 );
			}
			return nameValidator;
		}
		if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			if( descriptionValidator == null ) {
				descriptionValidator = new StringPropertyValidator();
				descriptionValidator.setPropertyName( propertyName );
				descriptionValidator.setModelObject(this);
				descriptionValidator.setLength( 4000 );
			}
			return descriptionValidator;
		}
		if (propertyName.equals(PROPERTY_GUID)) {
			if( guidValidator == null ) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName( propertyName );
				guidValidator.setModelObject(this);
				guidValidator.setLength( 128 );
			}
			return guidValidator;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			if( lastModifiedValidator == null ) {
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName( propertyName );
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			if( lastModifiedByUserIdValidator == null ) {
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName( propertyName );
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		}

		// versionId and any name not matched above end up here, so the superclass decides what
		// validator, if any, they get.
		return super.getPropertyValidator(propertyName);
	}


	/**
	* Used to discover the list of exposed properties on this object programmatically
	*/
	@Override
	public Collection<String> getPropertyNames() {
		// The collection returned by the superclass is extended in place with ten more names,
		// which come after the superclass's own entries in whatever order that collection keeps.
		Collection<String> result = super.getPropertyNames();
		result.add( PROPERTY_CLASS_ID );
		result.add( PROPERTY_TYPE );
		result.add( PROPERTY_IS_SYSTEM );
		result.add( PROPERTY_XML_DATA );
		result.add( PROPERTY_NAME );
		result.add( PROPERTY_DESCRIPTION );
		result.add( PROPERTY_GUID );
		result.add( PROPERTY_VERSION_ID );
		result.add( PROPERTY_LAST_MODIFIED );
		result.add( PROPERTY_LAST_MODIFIED_BY_USER_ID );
		return result;
	}

	/**
	* Used to get the value for a property specified by name. Unknown properties are passed on to the superclass.
	*/
	@Override
	public Object getPropertyValue( String propertyName ) {
		if (propertyName.equals( PROPERTY_CLASS_ID ) ) {
			return classId;
		}
		if (propertyName.equals( PROPERTY_TYPE ) ) {
			return type;
		}
		if (propertyName.equals( PROPERTY_IS_SYSTEM ) ) {
			// The primitive flag is boxed so that callers always get a Boolean object.
			return (isSystem ? Boolean.TRUE : Boolean.FALSE);
		}
		if (propertyName.equals( PROPERTY_XML_DATA ) ) {
			return xmlData;
		}
		if (propertyName.equals( PROPERTY_NAME ) ) {
			return name;
		}
		if (propertyName.equals( PROPERTY_DESCRIPTION ) ) {
			return description;
		}
		if (propertyName.equals( PROPERTY_GUID ) ) {
			return guid;
		}
		if (propertyName.equals( PROPERTY_VERSION_ID ) ) {
			return versionId;
		}
		if (propertyName.equals( PROPERTY_LAST_MODIFIED ) ) {
			return lastModified;
		}
		if (propertyName.equals( PROPERTY_LAST_MODIFIED_BY_USER_ID ) ) {
			return lastModifiedByUserId;
		}

		return super.getPropertyValue(propertyName);
	}

	/**
	* Used to set the value for a property specified by name. Unknown properties are passed on to the superclass.
	* 
	* @param propertyName property name
	* @param propertyValue Object that contains data to be set on the property
	* @return true if the propertyValue was used to set the property
	*/
	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		// Each cast is unchecked, so a value of the wrong type throws ClassCastException. A null
		// value for isSystem throws NullPointerException when it is unboxed for setIsSystem. Every
		// matched name returns true even when the new value equals the old one.
		if (propertyName.equals( PROPERTY_CLASS_ID ) ) {
			setClassId( (ID<POType.TWClass>) propertyValue );
			return true;
		}
		if (propertyName.equals( PROPERTY_TYPE ) ) {
			setType( (BigDecimal) propertyValue );
			return true;
		}
		if (propertyName.equals( PROPERTY_IS_SYSTEM ) ) {
			setIsSystem( (Boolean) propertyValue );
			return true;
		}
		if (propertyName.equals( PROPERTY_XML_DATA ) ) {
			setXmlData( (String) propertyValue );
			return true;
		}
		if (propertyName.equals( PROPERTY_NAME ) ) {
			setName( (String) propertyValue );
			return true;
		}
		if (propertyName.equals( PROPERTY_DESCRIPTION ) ) {
			setDescription( (String) propertyValue );
			return true;
		}
		if (propertyName.equals( PROPERTY_GUID ) ) {
			setGuid( (String) propertyValue );
			return true;
		}
		if (propertyName.equals( PROPERTY_VERSION_ID ) ) {
			setVersionId( (TWUUID) propertyValue );
			return true;
		}
		if (propertyName.equals( PROPERTY_LAST_MODIFIED ) ) {
			setLastModified( (Timestamp) propertyValue );
			return true;
		}
		if (propertyName.equals( PROPERTY_LAST_MODIFIED_BY_USER_ID ) ) {
			setLastModifiedByUserId( (ID<POType.User>) propertyValue );
			return true;
		}
		return super.setPropertyValue(propertyName,propertyValue);
	}

	/**
	 * Stays null until the first change or clear. setPropertyModified creates it on demand, and
	 * isPropertyModified treats null as an empty set.
	 */
	protected Set<String> changedProperties;

	@Override
	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		// Replacing the set with a new empty one resets every modified flag, so isPropertyModified
		// returns false for all properties afterwards.
		changedProperties = CollectionsFactory.newHashSet();
	}

	@Override
	protected void firePropertyChange( String propName, Object oldValue, Object newValue ) {
		super.firePropertyChange( propName, oldValue, newValue );

		// Listeners in the superclass are notified before this check, whatever the values are. The
		// property is skipped only when both values are non-null and equal. A null on either side
		// always marks it: for example, setDescription(null) while description is already null
		// still marks description, but setIsSystem(true) while it is already true does not.
		if( oldValue != null && newValue != null && oldValue.equals( newValue ) ) return;
		setPropertyModified( propName, true );
	}

	/**
	 * A false flag removes the name and a true flag adds it. Adding the same name twice leaves one
	 * entry, because the set holds unique values.
	 */
	protected void setPropertyModified( String property, boolean modified ) {
		if( changedProperties == null ){
			changedProperties = CollectionsFactory.newHashSet();
		}
		if( modified )
			changedProperties.add( property );
		else
			changedProperties.remove( property );
	}

	public boolean isPropertyModified( String property ) {
		// False both when no change was ever recorded and when the flag was cleared.
		return ( changedProperties != null && changedProperties.contains( property ) );
	}

	/**
	* recurses through each entity on the current POs dependency graph and sets its record state appropriately (e.g to DELETED)
	* @param newState the record state to apply to all objects
	*/
	@Override
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
	}

	public ID<POType.TWClass> getClassId() {
		return classId;
	}

	public void setClassId(ID<POType.TWClass> newValue) {
		ID<POType.TWClass> oldValue = this.classId;
		this.classId = newValue;

		firePropertyChange(PROPERTY_CLASS_ID, oldValue, newValue );
	}

	public BigDecimal getType() {
		return type;
	}

	public void setType(BigDecimal newValue) {
		BigDecimal oldValue = this.type;
		this.type = newValue;

		firePropertyChange(PROPERTY_TYPE, oldValue, newValue );
	}

	public boolean getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(boolean newValue) {
		// The old primitive value is boxed, and this.isSystem is boxed when passed, so
		// firePropertyChange gets two non-null Booleans. An unchanged flag is therefore never
		// marked as modified.
		Boolean oldValue = this.isSystem;
		this.isSystem = newValue;

		firePropertyChange(PROPERTY_IS_SYSTEM, oldValue, this.isSystem );
	}

	public String getXmlData() {
		return xmlData;
	}

	public void setXmlData(String newValue) {
		String oldValue = this.xmlData;
		this.xmlData = newValue;

		firePropertyChange(PROPERTY_XML_DATA, oldValue, newValue );
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newValue) {
		// The superclass receives the name first. The change is then fired with this class's
		// previous name field as the old value.
		super.setName( newValue);
		String oldValue = this.name;
		this.name = newValue;

		firePropertyChange(PROPERTY_NAME, oldValue, newValue );
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newValue) {
		String oldValue = this.description;
		this.description = newValue;

		firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue );
	}

	@Override
	public String getGuid() {
		return guid;
	}

	public void setGuid(String newValue) {
		String oldValue = this.guid;
		this.guid = newValue;

		firePropertyChange(PROPERTY_GUID, oldValue, newValue );
	}

	public TWUUID getVersionId() {
		return versionId;
	}

	public void setVersionId(TWUUID newValue) {
		TWUUID oldValue = this.versionId;
		this.versionId = newValue;

		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue );
	}

	public Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(Timestamp newValue) {
		Timestamp oldValue = this.lastModified;
		this.lastModified = newValue;

		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue );
	}

	public ID<POType.User> getLastModifiedByUserId() {
		return lastModifiedByUserId;
	}

	public void setLastModifiedByUserId(ID<POType.User> newValue) {
		ID<POType.User> oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;

		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue );
	}

	/**
	* Writes itself into an XML element <code>element</code>
	* @param element the element to write itself into
	* @param exportImportContext contains information about the context in which the export was started.
	 * @throws com.alvilin.expimp.ExportImportException thrown from {@link com.alvilin.expimp.ExportImportUtil#exportToElement(String, Object)}, etc
	*/
	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// Writes classId, type, isSystem, description, guid and versionId as child elements,
			// and the name as an attribute. xmlData, lastModified and lastModifiedByUserId are not
			// written. Any exception, including one from a child element already added, is
			// rethrown as ExportImportException, so the element may be left partly filled.
			element.addContent(ExportImportUtil.exportToElement(TAG_CLASS_ID, getClassId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_TYPE, getType()));
			element.addContent(ExportImportUtil.exportToElement(TAG_IS_SYSTEM, getIsSystem()));
			element.setAttribute(ATTR_NAME, getName());
			element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
		} catch(Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	* Updates this object to reflect values in <code>element</code> (i.e. updates any preexisting values).
	* @param element the element to read the values from
	* @param exportImportContext contains information about the context in which the import was started.
	 * @throws com.alvilin.expimp.ExportImportException thrown from {@link com.alvilin.expimp.ExportImportUtil#getBigDecimal(Element, String)}, etc
	*/
	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
	{
		try {
			// Reads type, isSystem, name, description and guid in this order. classId, versionId
			// and xmlData are left as they are, so the object keeps its identity. Each setter
			// fires a change, and each value that differs is marked as modified. If a step fails,
			// the values set before it remain in place.
			setType(ExportImportUtil.getBigDecimal(element, TAG_TYPE));
			setIsSystem(ExportImportUtil.getBoolean(element, TAG_IS_SYSTEM));
			setName(ExportImportUtil.getString(element, TAG_NAME));
			setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
			setGuid(ExportImportUtil.getString(element, TAG_GUID));
		} catch(Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * returns a string representation of this object
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();	
		// Each entry shows the modified flag and then the value, for example classId(false) = null
		// for a new object. The superclass text is appended at the end.
		buf.append("classId("+ isPropertyModified("classId")+") = " + classId);
		buf.append(", type("+ isPropertyModified("type")+") = " + type);
		buf.append(", isSystem("+ isPropertyModified("isSystem")+") = " + isSystem);
		buf.append(", xmlData("+ isPropertyModified("xmlData")+") = " + xmlData);
		buf.append(", name("+ isPropertyModified("name")+") = " + name);
		buf.append(", description("+ isPropertyModified("description")+") = " + description);
		buf.append(", guid("+ isPropertyModified("guid")+") = " + guid);
		buf.append(", versionId("+ isPropertyModified("versionId")+") = " + versionId);
		buf.append(", lastModified("+ isPropertyModified("lastModified")+") = " + lastModified);
		buf.append(", lastModifiedByUserId("+ isPropertyModified("lastModifiedByUserId")+") = " + lastModifiedByUserId);

		buf.append(", " + super.toString());
		return buf.toString();
	}

	/**
	* exports this object to the XML format used to sync with the server 
	*/
	@Override
	public void toXML( Element root ) {
		// All ten properties are written in the order they are declared, before the superclass's
		// content. A value is passed even when it is null, and createElementWithContent decides
		// how that is written.
		root.addContent(createElementWithContent( "classId", this.classId ));
		root.addContent(createElementWithContent( "type", this.type ));
		root.addContent(createElementWithContent( "isSystem", this.isSystem ));
		root.addContent(createElementWithContent( "xmlData", this.xmlData ));
		root.addContent(createElementWithContent( "name", this.name ));
		root.addContent(createElementWithContent( "description", this.description ));
		root.addContent(createElementWithContent( "guid", this.guid ));
		root.addContent(createElementWithContent( "versionId", this.versionId ));
		root.addContent(createElementWithContent( "lastModified", this.lastModified ));
		root.addContent(createElementWithContent( "lastModifiedByUserId", this.lastModifiedByUserId ));

		super.toXML( root );
	}

	public AbstractPO clonePO() throws AlraNoException {
		// The copy shares this object's versioning context, which is set before any property
		// setter runs. classId and versionSummaryId are not copied.
		TWClass cloning = new TWClass();
		cloning.setVersioningContext(getVersioningContext());
		cloning.setType( type );
		cloning.setIsSystem( isSystem );
		cloning.setXmlData( xmlData );
		cloning.setName( name );
		cloning.setDescription( description );
		// A new guid is generated so that the copy does not share this object's guid.
		cloning.setGuid( GUID.generateGUID() );
		cloning.setVersionId( versionId );
		cloning.setLastModified( lastModified );
		cloning.setLastModifiedByUserId( lastModifiedByUserId );
		// Because each setter call above went through firePropertyChange, the copy's
		// changedProperties already marks the copied properties. This includes any that were null,
		// since a null old value always marks the property.
		cloning.setRecordState(1);
		return cloning;
	}

}
