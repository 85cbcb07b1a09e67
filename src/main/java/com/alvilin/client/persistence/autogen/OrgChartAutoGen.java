/*
 * Abstract persisted record for an org chart, holding an id, an XML payload string, a name, a
 * description, a GUID, a version id and last-modified data. Each setter stores the new value and
 * then calls firePropertyChange, which adds the property name to changedProperties;
 * isPropertyModified and toString read that set, and clearLocalModificationState empties it.
 * Generic access by name goes through getPropertyValue, setPropertyValue and getPropertyValidator,
 * and any name this class does not handle is passed to the superclass. export and toXML write
 * fields to JDOM elements, overlay reads a subset back through the setters, and clonePO copies
 * values into a new OrgChart.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.OrgChart;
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

public abstract class OrgChartAutoGen
		extends AbstractLibraryPO<POType.OrgChart> 
		implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {
	/**
	 * Property names are the shared keys for the name-based accessors, the validator lookup and
	 * the changedProperties set; each one has the same string as its TAG_ constant.
	 */
	public static final String PROPERTY_ORG_CHART_ID = "orgChartId";
	public static final String PROPERTY_XML_DATA = "xmlData";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	public static final String TAG_ORG_CHART_ID = "orgChartId";
	public static final String TAG_XML_DATA = "xmlData";
	/**
	 * export writes the name as an attribute of the target element rather than as a child element.
	 */
	public static final String ATTR_NAME = "name";
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	protected ID<POType.OrgChart> orgChartId;
	/**
	 * Validator fields are transient and start null, so after deserialization they are rebuilt on
	 * the next getPropertyValidator call for that property.
	 */
	protected transient BigDecimalPropertyValidator orgChartIdValidator;
	protected String xmlData;
	protected transient StringPropertyValidator xmlDataValidator;
	protected String name;
	protected transient StringPropertyValidator nameValidator;
	protected String description;
	protected transient StringPropertyValidator descriptionValidator;
	/**
	 * Each new instance gets a freshly generated GUID at construction; setGuid, overlay or clonePO
	 * can replace it.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	protected java.sql.Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
	/**
	 * Package-private and outside the named properties: its setter does not call
	 * firePropertyChange, so changing it never marks anything modified, and it is not part of
	 * toString, toXML, export or clonePO.
	 */
	TWUUID versionSummaryId;

	/**
	 * Stays null until the first setPropertyModified or clearLocalModificationState call;
	 * isPropertyModified treats null as "nothing changed".
	 */
	protected Set<String> changedProperties;

	@Override
	public ID<POType.OrgChart> getId() {
		// The generic id is the orgChartId, and setId routes through setOrgChartId, so setting it
		// also fires a change and marks orgChartId modified.
		return getOrgChartId();
	}

	public void setId(ID<POType.OrgChart> newValue) {
		setOrgChartId(newValue);
	}

	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
	}

	@Override
	public void setVersioningContext(VersioningContext context) {
		super.setVersioningContext(context);
	}

	/**
	 * This method fetches and returns all dependencies this object has on others.
	 *
	 * @return The list of P.O.s this object depends on.
	 */
	public List<PODependency> getExternalDependencies() {
		// Scans only orgChartId, under an empty location; because internalFindDependencies is
		// empty in this class, the list comes back empty unless a subclass overrides it.
		List<PODependency> ret = CollectionsFactory.newArrayList();
		internalFindDependencies(orgChartId, "", ret);
		return ret;
	}

	@Override
	public final POType getPOType() {
		return POType.OrgChart;
	}

	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}

	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
	}

	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		// Returning false reports that no reference in the map was applied to this object.
		return false;
	}

	/**
	 * Creates each validator on first request, binds it to this object and the property name, and
	 * returns the cached instance afterwards. Name, description and guid get length limits of 64,
	 * 4000 and 128. versionId has no branch here and falls through to the superclass. A null
	 * propertyName throws NullPointerException from the equals call.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		if (propertyName.equals(PROPERTY_ORG_CHART_ID)) {
			if (orgChartIdValidator == null) {
				orgChartIdValidator = new BigDecimalPropertyValidator();
				orgChartIdValidator.setPropertyName(propertyName);
				orgChartIdValidator.setModelObject(this);
			}
			return orgChartIdValidator;
		} else if (propertyName.equals(PROPERTY_XML_DATA)) {
			if (xmlDataValidator == null) {
				xmlDataValidator = new StringPropertyValidator();
				xmlDataValidator.setPropertyName(propertyName);
				xmlDataValidator.setModelObject(this);
			}
			return xmlDataValidator;
		} else if (propertyName.equals(PROPERTY_NAME)) {
			if (nameValidator == null) {
				nameValidator = new StringPropertyValidator();
				nameValidator.setPropertyName(propertyName);
				nameValidator.setModelObject(this);
				nameValidator.setLength(64); ;
			}
			return nameValidator;
		} else if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			if (descriptionValidator == null) {
				descriptionValidator = new StringPropertyValidator();
				descriptionValidator.setPropertyName(propertyName);
				descriptionValidator.setModelObject(this);
				descriptionValidator.setLength(4000); ;
			}
			return descriptionValidator;
		} else if (propertyName.equals(PROPERTY_GUID)) {
			if (guidValidator == null) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128); ;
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
		} else {
			return super.getPropertyValidator(propertyName);
		}
	}

	public Collection<String> getPropertyNames() {
		// The superclass collection must accept add, since the eight names of this class are
		// appended to it in place.
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_ORG_CHART_ID);
		result.add(PROPERTY_XML_DATA);
		result.add(PROPERTY_NAME);
		result.add(PROPERTY_DESCRIPTION);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	public Object getPropertyValue(String propertyName) {
		if (propertyName.equals(PROPERTY_ORG_CHART_ID)) {
			return orgChartId;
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
		} else {
			return super.getPropertyValue(propertyName);
		}
	}

	/**
	 * Casts are unchecked against the generic type: a value of the wrong raw type throws
	 * ClassCastException before the setter runs. The method returns true for the eight names
	 * handled here; for any other name it returns the superclass result.
	 */
	@SuppressWarnings({"unchecked"})
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if (propertyName.equals(PROPERTY_ORG_CHART_ID)) {
			setOrgChartId((ID<POType.OrgChart>) propertyValue);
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
			setLastModified((java.sql.Timestamp) propertyValue);
			return true;
		} else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			setLastModifiedByUserId((ID<POType.User>) propertyValue);
			return true;
		} else {
			return super.setPropertyValue(propertyName, propertyValue);
		}
	}

	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		// Replacing the set with an empty one makes isPropertyModified return false for every
		// property until the next change.
		changedProperties = CollectionsFactory.newHashSet();
	}

	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		// The superclass is notified on every call; only the local modified flag depends on the
		// comparison below.
		super.firePropertyChange(propName, oldValue, newValue);
		// A property is left unmarked only when both values are non-null and equal. For example,
		// setting name from "A" to "A" does not mark it, but null to null does, and so do null to
		// "A" and "A" to null.
		if ((oldValue != null) && (newValue != null) && (oldValue.equals(newValue))) {
			// unchanged values are not marked as modified
		} else {
			setPropertyModified(propName, true);
		}
	}

	protected void setPropertyModified(String property, boolean modified) {
		// Lazy creation means this method works on an instance whose set was never initialised,
		// such as one read back through deserialization.
		if (changedProperties == null) {
			changedProperties = CollectionsFactory.newHashSet();
		}
		if (modified) {
			// Flags are only added here or removed by an explicit call with false; a later change
			// back to the original value does not clear the flag.
			changedProperties.add(property);
		} else {
			changedProperties.remove(property);
		}
	}

	public boolean isPropertyModified(String property) {
		return (changedProperties != null) && (changedProperties.contains(property));
	}

	@SuppressWarnings({"ImplicitNumericConversion"})
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
	}

	public ID<POType.OrgChart> getOrgChartId() {
		return orgChartId;
	}

	public void setOrgChartId(ID<POType.OrgChart> newValue) {
		ID<POType.OrgChart> oldValue = this.orgChartId;
		this.orgChartId = newValue;
		firePropertyChange(PROPERTY_ORG_CHART_ID, oldValue, newValue);
	}

	public String getXmlData() {
		return xmlData;
	}

	public void setXmlData(String newValue) {
		String oldValue = this.xmlData;
		this.xmlData = newValue;
		firePropertyChange(PROPERTY_XML_DATA, oldValue, newValue);
	}

	@Override public String getName() {
		return name;
	}

	@Override public void setName(String newValue) {
		// The superclass setName runs before this class stores the value and fires its own change
		// event, so both layers see the new name.
		super.setName(newValue);
		String oldValue = this.name;
		this.name = newValue;
		firePropertyChange(PROPERTY_NAME, oldValue, newValue);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newValue) {
		String oldValue = this.description;
		this.description = newValue;
		firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String newValue) {
		String oldValue = this.guid;
		this.guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	public TWUUID getVersionId() {
		return versionId;
	}

	public void setVersionId(TWUUID newValue) {
		TWUUID oldValue = this.versionId;
		this.versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	public java.sql.Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(java.sql.Timestamp newValue) {
		java.sql.Timestamp oldValue = this.lastModified;
		this.lastModified = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	public ID<POType.User> getLastModifiedByUserId() {
		return lastModifiedByUserId;
	}

	public void setLastModifiedByUserId(ID<POType.User> newValue) {
		ID<POType.User> oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// Only orgChartId, xmlData, name, description, guid and versionId are written;
			// lastModified and lastModifiedByUserId are left out. Any failure is rethrown wrapped
			// as an ExportImportException.
			element.addContent(ExportImportUtil.exportToElement(TAG_ORG_CHART_ID, getOrgChartId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_XML_DATA, getXmlData()));
			element.setAttribute(ATTR_NAME, getName());
			element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
		} catch(Exception e) {
			throw ExportImportException.asExportImportException(e);
		}

	}

	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// Only xmlData, name, description and guid are read back; orgChartId and versionId
			// keep their current values. Each setter fires a change, so all four become marked
			// modified even if the element holds the same text.
			setXmlData(ExportImportUtil.getString(element, TAG_XML_DATA));
			setName(ExportImportUtil.getString(element, TAG_NAME));
			setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
			setGuid(ExportImportUtil.getString(element, TAG_GUID));
		} catch(Exception e) {
			throw ExportImportException.asExportImportException(e);
		}

	}

	public String toString() {
		StringBuilder buf = new StringBuilder();
		// The output pairs each value with its modified flag, for example "orgChartId(false) = 5,
		// xmlData(true) = <chart/>", and the superclass text comes last.
		buf.append(PROPERTY_ORG_CHART_ID + "(" + isPropertyModified(PROPERTY_ORG_CHART_ID) + ") = " + orgChartId);
		buf.append(", " + PROPERTY_XML_DATA + "(" + isPropertyModified(PROPERTY_XML_DATA) + ") = " + xmlData);
		buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
		buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
		buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

	@SuppressWarnings({"unchecked"})
	@Override public void toXML(Element root) {
		// All eight properties, including the last-modified fields that export omits, are written
		// as child elements in a fixed order. The superclass then appends its own content after
		// them.
		root.addContent(createElementWithContent(TAG_ORG_CHART_ID, orgChartId));
		root.addContent(createElementWithContent(TAG_XML_DATA, xmlData));
		root.addContent(createElementWithContent(TAG_NAME, name));
		root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
		root.addContent(createElementWithContent(TAG_GUID, guid));
		root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
		super.toXML(root);
	}

	@SuppressWarnings({"ImplicitNumericConversion"})
	public AbstractPO clonePO() throws AlraNoException {
		// The new OrgChart gets the same versioning context before any value is copied. orgChartId
		// is not copied, so the clone has no id yet, and the GUID is replaced with a newly
		// generated one instead of the source GUID. Every copy goes through a setter, so each
		// copied property, and the new GUID, is marked modified on the clone.
		OrgChart cloning = new OrgChart();
		cloning.setVersioningContext(this.getVersioningContext());
		cloning.setXmlData(this.xmlData); ;
		cloning.setName(this.name); ;
		cloning.setDescription(this.description); ;
		cloning.setGuid(GUID.generateGUID()); ;
		cloning.setVersionId(this.versionId); ;
		cloning.setLastModified(this.lastModified); ;
		cloning.setLastModifiedByUserId(this.lastModifiedByUserId); ;
		cloning.setRecordState(1);
		return cloning;
	}
}
