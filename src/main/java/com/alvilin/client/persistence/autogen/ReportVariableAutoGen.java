/*
 * Holds the persisted fields of a report variable (ids, value, name, description, GUID, version
 * and last-modified data) and exposes them through typed getters and setters and through
 * string-keyed generic property access. Each of the nine property setters passes the old and new
 * values to firePropertyChange, which adds the property to the changedProperties set unless both
 * values are non-null and equal; clearLocalModificationState empties that set again. The owning
 * Report is held in parent, and setParent, remove and syncWithServer keep reportId and the record
 * state in step with it. export and overlay move a subset of the fields to and from an XML
 * element, toXML writes all of them, and clonePO copies the content into a new instance that has
 * no parent.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportVariable;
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

//##################################################################
/**
* Auto-generated base class.
* !!DO NOT MODIFY THIS FILE!!!
*
* @see com.alvilin.client.persistence.ReportVariable
**/
public abstract class ReportVariableAutoGen extends AbstractPO<POType.ReportVariable>
	implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {
// Property constants
	public static final String PROPERTY_REPORT_VARIABLE_ID = "reportVariableId";
	public static final String PROPERTY_REPORT_ID = "reportId";
	public static final String PROPERTY_VALUE = "value";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	/**
	 * Tag names match the property names. Export writes the name under ATTR_NAME as an attribute,
	 * while toXML writes it under TAG_NAME as a child element.
	 */
	public static final String TAG_REPORT_VARIABLE_ID = "reportVariableId";
	public static final String TAG_REPORT_ID = "reportId";
	public static final String TAG_VALUE = "value";
	public static final String ATTR_NAME = "name";
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

// Instance fields
	protected ID<POType.ReportVariable> reportVariableId;
	/**
	 * Validators are transient and created lazily in getPropertyValidator, so after
	 * deserialization they are null and get rebuilt on first request.
	 */
	protected transient BigDecimalPropertyValidator reportVariableIdValidator;
	protected ID<POType.Report> reportId;
	protected transient BigDecimalPropertyValidator reportIdValidator;
	protected String value;
	protected transient StringPropertyValidator valueValidator;
	protected String name;
	protected transient StringPropertyValidator nameValidator;
	protected String description;
	protected transient StringPropertyValidator descriptionValidator;
	/**
	 * Every new instance gets a fresh GUID here, before any setter runs. The field initializer
	 * assigns directly, so this value is not marked as modified.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
	/**
	 * Package-private and kept outside the property lists and change tracking. Only the two final
	 * accessors below read or write it.
	 */
	TWUUID versionSummaryId;

	/**
	 * Use this to track which properties have changed in this session.
	 */
	protected Set<String> changedProperties;

	/**
	 * The owning report, or null. When it is set, getParentId and syncWithServer take the report
	 * id from it rather than from the stored reportId.
	 */
	protected Report parent;

	/** Returns the id of the parent report of a report variable. */
	public static final UnaryFunction<ReportVariableAutoGen, ID<POType.Report>, RuntimeException> getParentIdFunction
			= new UnaryFunction<ReportVariableAutoGen, ID<POType.Report>, RuntimeException>() {
		@Override
		public ID<POType.Report> execute(ReportVariableAutoGen po) {
			// Lets generic code map a collection of variables to their parent report ids. It
			// delegates to getParentId, so it prefers the live parent over the stored id.
			return po.getParentId();
		}
	};

// Constructors
	/** Default constructor - for use when creating a new PO. */
	public ReportVariableAutoGen() {
		super();
	}

	/**
	 * Routing through setParent also sets reportId, so a variable built with a parent starts with
	 * reportId marked as modified.
	 */
	public ReportVariableAutoGen(Report parent) {
		this();
		setParent(parent);
	}

// Accessors
	public Report getParent() {
		return parent;
	}

	public void setParent(Report parent) {
		this.parent = parent;
		// A null parent clears reportId. Because setReportId fires a change, this also marks
		// reportId as modified, for example when going from a set id to null.
		setReportId(parent == null ? null : parent.getId());
	}

	public ID<POType.Report> getParentId() {
		// Falls back to the stored reportId when no parent object is attached, such as after
		// construction with the default constructor.
		return parent == null ? getReportId() : parent.getId();
	}

	@Override
	public ID<POType.ReportVariable> getId() {
		// The generic id is the same value as reportVariableId, so setId and setReportVariableId
		// change the same field and both fire the reportVariableId change.
		return getReportVariableId();
	}

	public void setId(ID<POType.ReportVariable> newValue) {
		setReportVariableId(newValue);
	}

	/* (non-Javadoc)
	 * @see com.alvilin.client.persistence.common.AbstractPO#validate(java.util.Collection)
	 */
	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
	}

	/* (non-Javadoc)
	 * @see com.alvilin.client.persistence.common.AbstractPO#setVersioningContext(com.alvilin.client.persistence.common.versioning.VersioningContext)
	 */
	@Override
	public void setVersioningContext(VersioningContext context) {
		super.setVersioningContext(context);
	}

	public final POType getPOType() {
		// Always reports the ReportVariable type, whatever subclass is in use.
		return (POType) POType.ReportVariable;
	}

	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	public final void setVersionSummaryId(final TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}

	public void internalFindDependencies(ID sourceId, final String location, final List<PODependency> dependencies) {
	}

	/**
	 * Returns false, meaning that no stored reference was changed.
	 */
	public boolean updateExternalDependencies(final Map<Reference, Reference> dependencyUpdates) {
		return false;
	}

	/* ------------------------------------------------------------------------------------------------------ */
	/* (non-Javadoc)
	 * @see com.alvilin.client.persistence.common.PropertySupport#getPropertyValidator(java.lang.String)
	 */
	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		// Each known name gets one cached validator that is bound to this object. versionId has no
		// branch here, so it falls through to super, like any unknown name.
		if ( propertyName.equals("reportVariableId") ) {
			if ( reportVariableIdValidator == null ) {
				reportVariableIdValidator = new BigDecimalPropertyValidator();
				reportVariableIdValidator.setPropertyName(propertyName);
				reportVariableIdValidator.setModelObject(this);
				// no bounds for reportVariableId
			}
			return reportVariableIdValidator;
		}
		if ( propertyName.equals("reportId") ) {
			if ( reportIdValidator == null ) {
				reportIdValidator = new BigDecimalPropertyValidator();
				reportIdValidator.setPropertyName(propertyName);
				reportIdValidator.setModelObject(this);
				// no bounds for reportId
			}
			return reportIdValidator;
		}
		if ( propertyName.equals("value") ) {
			if ( valueValidator == null ) {
				valueValidator = new StringPropertyValidator();
				valueValidator.setPropertyName(propertyName);
				valueValidator.setModelObject(this);
				// String limits in this method are 1024 for value, 64 for name, 4000 for
				// description and 128 for guid. The id and timestamp validators get no bounds.
				valueValidator.setLength(1024);
			}
			return valueValidator;
		}
		if ( propertyName.equals("name") ) {
			if ( nameValidator == null ) {
				nameValidator = new StringPropertyValidator();
				nameValidator.setPropertyName(propertyName);
				nameValidator.setModelObject(this);
				nameValidator.setLength(64);
			}
			return nameValidator;
		}
		if ( propertyName.equals("description") ) {
			if ( descriptionValidator == null ) {
				descriptionValidator = new StringPropertyValidator();
				descriptionValidator.setPropertyName(propertyName);
				descriptionValidator.setModelObject(this);
				descriptionValidator.setLength(4000);
			}
			return descriptionValidator;
		}
		if ( propertyName.equals("guid") ) {
			if ( guidValidator == null ) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			return guidValidator;
		}
		if ( propertyName.equals("lastModified") ) {
			if ( lastModifiedValidator == null ) {
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
				// no bounds for lastModified
			}
			return lastModifiedValidator;
		}
		if ( propertyName.equals("lastModifiedByUserId") ) {
			if ( lastModifiedByUserIdValidator == null ) {
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
				// no bounds for lastModifiedByUserId
			}
			return lastModifiedByUserIdValidator;
		}
		// Names not matched above, including versionId, are resolved by the superclass.
		return super.getPropertyValidator(propertyName);
	}

	/* ------------------------------------------------------------------------------------------------------ */
	/* (non-Javadoc)
	 * @see com.alvilin.client.persistence.common.PropertySupport#getPropertyNames()
	 */
	@Override
	public Collection<String> getPropertyNames() {
	    // Appends this class's nine names to whatever collection the superclass returns, so
	    // callers see the superclass names first.
	    Collection<String> result = super.getPropertyNames();
		result.add("reportVariableId");
		result.add("reportId");
		result.add("value");
		result.add("name");
		result.add("description");
		result.add("guid");
		result.add("versionId");
		result.add("lastModified");
		result.add("lastModifiedByUserId");
	    return result;
	}

	/* (non-Javadoc)
	 * @see com.alvilin.client.persistence.common.PropertySupport#getPropertyValue(java.lang.String)
	 */
	@Override
	public Object getPropertyValue(String propertyName) {
		if ( propertyName.equals("reportVariableId") ) {
			return reportVariableId;
		}else if ( propertyName.equals("reportId") ) {
			return reportId;
		}else if ( propertyName.equals("value") ) {
			return value;
		}else if ( propertyName.equals("name") ) {
			return name;
		}else if ( propertyName.equals("description") ) {
			return description;
		}else if ( propertyName.equals("guid") ) {
			return guid;
		}else if ( propertyName.equals("versionId") ) {
			return versionId;
		}else if ( propertyName.equals("lastModified") ) {
			return lastModified;
		}else if ( propertyName.equals("lastModifiedByUserId") ) {
			return lastModifiedByUserId;
		} else {
			// Unknown names are resolved by the superclass. The same name order is used in
			// setPropertyValue.
			return super.getPropertyValue(propertyName);
		}
	}

	/* (non-Javadoc)
	 * @see com.alvilin.client.persistence.common.PropertySupport#setPropertyValue(java.lang.String, java.lang.Object)
	 */
	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if ( propertyName.equals("reportVariableId") ) {
			// The casts are unchecked, so a value of the wrong type for a property throws
			// ClassCastException here. For generic ID types the check is only against the raw ID
			// class.
			setReportVariableId((ID<POType.ReportVariable>) propertyValue);
			// Going through the typed setter means generic writes are change-tracked exactly like
			// direct setter calls.
			return true;
		} else if ( propertyName.equals("reportId") ) {
			setReportId((ID<POType.Report>) propertyValue);
			return true;
		} else if ( propertyName.equals("value") ) {
			setValue((String) propertyValue);
			return true;
		} else if ( propertyName.equals("name") ) {
			setName((String) propertyValue);
			return true;
		} else if ( propertyName.equals("description") ) {
			setDescription((String) propertyValue);
			return true;
		} else if ( propertyName.equals("guid") ) {
			setGuid((String) propertyValue);
			return true;
		} else if ( propertyName.equals("versionId") ) {
			setVersionId((TWUUID) propertyValue);
			return true;
		} else if ( propertyName.equals("lastModified") ) {
			setLastModified((Timestamp) propertyValue);
			return true;
		} else if ( propertyName.equals("lastModifiedByUserId") ) {
			setLastModifiedByUserId((ID<POType.User>) propertyValue);
			return true;
		} else {
			// The return value reports whether some class handled the name. Known names here
			// always return true.
			return super.setPropertyValue(propertyName, propertyValue);
		}
	}

	/* ------------------------------------------------------------------------------------------------------ */
	/* ModificationAwarePO methods                                                                            */
	/* ------------------------------------------------------------------------------------------------------ */
	/* (non-Javadoc)
	 * @see com.alvilin.client.persistence.common.mixin.ModificationAwarePO#clearLocalModificationState()
	 */
	@Override
	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		// Replaces the set with a new empty one instead of clearing it in place, so a set obtained
		// earlier is left untouched.
		changedProperties = CollectionsFactory.newHashSet();
	}

	/**
	 * Set the modified property in this PO when the property is changing.
	 *
	 * @param propName
	 * @param oldValue
	 * @param newValue
	 */
	@Override
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		// The superclass is notified first, even for equal values. Only the modified mark below
		// depends on equality.
		super.firePropertyChange(propName, oldValue, newValue);

		// Use oldValue.equals(newValue) because the two may be equal, but not ref-equal.  Equal values
		// do not mark the property as modified.
		if ( oldValue != null && newValue != null && oldValue.equals(newValue) ) {
			// Example: setName("a") when the name is already "a" leaves name unmarked. A null old
			// value or a null new value (including null to null) always marks the property.
			return;
		}

		// The set is created on demand, so marking works even before clearLocalModificationState
		// has ever run.
		setPropertyModified(propName, true);
	}

	/**
	 * Sets whether the specified property is marked as modified.
	 *
	 * @param property the name of the property
	 * @param modified <tt>true</tt> to mark the property as modified,
	 * 				   <tt>false</tt> to clear the mark
	 */
	protected void setPropertyModified(String property, boolean modified) {
		// Lazily created, because changedProperties has no initializer and the constructors do not
		// set it.
		if (changedProperties == null) {
			changedProperties = CollectionsFactory.newHashSet();
		}

		if (modified) {
			changedProperties.add(property);
		} else {
			changedProperties.remove(property);
		}
	}

	/**
	 * Returns whether the specified property is marked as modified.
	 *
	 * @param property the name of the property
	 * @return <tt>true</tt> if property is marked as modified,
	 * 		   <tt>false</tt> otherwise
	 */
	public boolean isPropertyModified(String property) {
		// A null set means nothing has been marked yet, so the answer is false instead of an
		// exception.
		return changedProperties != null && changedProperties.contains(property);
	}

	/**
	 * Sets the record state of this PO and its children.
	 * @param newState
	 */
	@Override
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
	}

	@Override
	public void remove() {
		// A record in state 1 is only dropped from the parent's list and its state stays as it is.
		// Any other state is first set to 2 and then passed to the parent's remove method. Both
		// paths call the parent directly, so parent must be set before this is called.
		if(getRecordState() == 1) {
			parent.unlistReportVariable((ReportVariable) this);
		} else {
			setRecordState(2);
			parent.removeReportVariable((ReportVariable) this);
		}
	}

	@Override
	public void syncWithServer(final Map updates) {
		super.syncWithServer(updates);

		// After the superclass has applied the server updates, the parent's id, which may have
		// just been assigned, is copied into reportId, and the record state is reset to 0. Without
		// a parent, both are left as the superclass left them.
		if (parent != null) {
			setReportId(parent.getId());
			setRecordState(0);
		}
	}

	/* ------------------------------------------------------------------------------------------------------ */
	public ID<POType.ReportVariable> getReportVariableId() {
		return reportVariableId;
	}

	public void setReportVariableId( ID<POType.ReportVariable> newValue) {
		ID<POType.ReportVariable> oldValue = reportVariableId;
		reportVariableId = newValue;
		// The field is assigned before the event fires, so listeners that read the getter already
		// see the new value.
		firePropertyChange(PROPERTY_REPORT_VARIABLE_ID, oldValue, newValue);
	}

	/* ------------------------------------------------------------------------------------------------------ */
	public ID<POType.Report> getReportId() {
		return reportId;
	}

	public void setReportId( ID<POType.Report> newValue) {
		ID<POType.Report> oldValue = reportId;
		reportId = newValue;
		// setParent and syncWithServer both come through here, so parent changes are tracked as
		// reportId changes.
		firePropertyChange(PROPERTY_REPORT_ID, oldValue, newValue);
	}

	/* ------------------------------------------------------------------------------------------------------ */
	public String getValue() {
		return value;
	}

	public void setValue( String newValue) {
		String oldValue = value;
		value = newValue;
		firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
	}

	/* ------------------------------------------------------------------------------------------------------ */
	public String getName() {
		return name;
	}

	public void setName( String newValue) {
		String oldValue = name;
		name = newValue;
		firePropertyChange(PROPERTY_NAME, oldValue, newValue);
	}

	/* ------------------------------------------------------------------------------------------------------ */
	public String getDescription() {
		return description;
	}

	public void setDescription( String newValue) {
		String oldValue = description;
		description = newValue;
		firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
	}

	/* ------------------------------------------------------------------------------------------------------ */
	public String getGuid() {
		return guid;
	}

	public void setGuid( String newValue) {
		String oldValue = guid;
		guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	/* ------------------------------------------------------------------------------------------------------ */
	public TWUUID getVersionId() {
		return versionId;
	}

	public void setVersionId( TWUUID newValue) {
		TWUUID oldValue = versionId;
		versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	/* ------------------------------------------------------------------------------------------------------ */
	public Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified( Timestamp newValue) {
		Timestamp oldValue = lastModified;
		lastModified = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	/* ------------------------------------------------------------------------------------------------------ */
	public ID<POType.User> getLastModifiedByUserId() {
		return lastModifiedByUserId;
	}

	public void setLastModifiedByUserId( ID<POType.User> newValue) {
		ID<POType.User> oldValue = lastModifiedByUserId;
		lastModifiedByUserId = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	/* ------------------------------------------------------------------------------------------------------ */
	/* XML Methods                                                                                            */
	/* ------------------------------------------------------------------------------------------------------ */
	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// Export writes only the ids, value, name, description, guid and versionId.
			// lastModified and lastModifiedByUserId are left out, unlike in toXML.
			element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_VARIABLE_ID, getReportVariableId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_REPORT_ID, getReportId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VALUE, getValue()));
			// The name is stored as an attribute on the element itself. Every other field becomes
			// a child element.
			element.setAttribute(ATTR_NAME, getName() );
			element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
		} catch (Exception e) {
			// Any failure during the export, checked or unchecked, is rethrown wrapped as an
			// ExportImportException.
			throw ExportImportException.asExportImportException(e);
		}
	}

	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			ID<POType.ReportVariable> reportVariableIdFromXML
					= ExportImportUtil.getID((POType) POType.ReportVariable, element, TAG_REPORT_VARIABLE_ID);
			// The id is overwritten only when the element carries one, so overlaying XML without
			// an id keeps the existing reportVariableId. reportId is never read back from XML.
			if ( reportVariableIdFromXML != null ) {
				setReportVariableId(reportVariableIdFromXML);
			}
			// value, name and description are set from the element whether or not the tags are
			// present, each firing its own change event.
			setValue(ExportImportUtil.getString(element, TAG_VALUE));
			setName(ExportImportUtil.getString(element, ATTR_NAME));
			setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
			// An element without a guid child gets a newly generated GUID rather than keeping the
			// current one, so overlaying such XML always replaces the guid.
			if(element.getChild(TAG_GUID) == null) {
				setGuid(GUID.generateGUID());
			} else {
				setGuid(ExportImportUtil.getString(element, TAG_GUID));
			}
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/* ------------------------------------------------------------------------------------------------------ */
	/* Debug                                                                                                  */
	/* ------------------------------------------------------------------------------------------------------ */
	/* (non-Javadoc)
	* @see com.alvilin.client.persistence.common.AbstractPO#toString()
	*/
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// Each entry has the form name(modified) = value, for example name(true) = Total when the
		// name has been changed in this session.
		buf.append(PROPERTY_REPORT_VARIABLE_ID+"("+isPropertyModified(PROPERTY_REPORT_VARIABLE_ID)+") = "+reportVariableId);
		buf.append(", ").append(PROPERTY_REPORT_ID+"("+isPropertyModified(PROPERTY_REPORT_ID)+") = "+reportId);
		buf.append(", ").append(PROPERTY_VALUE+"("+isPropertyModified(PROPERTY_VALUE)+") = "+value);
		buf.append(", ").append(PROPERTY_NAME+"("+isPropertyModified(PROPERTY_NAME)+") = "+name);
		buf.append(", ").append(PROPERTY_DESCRIPTION+"("+isPropertyModified(PROPERTY_DESCRIPTION)+") = "+description);
		buf.append(", ").append(PROPERTY_GUID+"("+isPropertyModified(PROPERTY_GUID)+") = "+guid);
		buf.append(", ").append(PROPERTY_VERSION_ID+"("+isPropertyModified(PROPERTY_VERSION_ID)+") = "+versionId);
		buf.append(", ").append(PROPERTY_LAST_MODIFIED+"("+isPropertyModified(PROPERTY_LAST_MODIFIED)+") = "+lastModified);
		buf.append(", ").append(PROPERTY_LAST_MODIFIED_BY_USER_ID+"("+isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID)+") = "+lastModifiedByUserId);
		// The superclass text is appended last, after this class's nine fields.
		buf.append(", ").append(super.toString());
		return buf.toString();
	}

	@Override
	public void toXML(Element root) {
		// Unlike export, all nine fields are written here as child elements, including the name
		// and the last-modified data, and the superclass then appends its own content.
		root.addContent(createElementWithContent(TAG_REPORT_VARIABLE_ID, reportVariableId));
		root.addContent(createElementWithContent(TAG_REPORT_ID, reportId));
		root.addContent(createElementWithContent(TAG_VALUE, value));
		root.addContent(createElementWithContent(TAG_NAME, name));
		root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
		root.addContent(createElementWithContent(TAG_GUID, guid));
		root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));
		super.toXML(root);
	}

	/* ------------------------------------------------------------------------------------------------------ */
	/* Cloning                                                                                                */
	/* ------------------------------------------------------------------------------------------------------ */
	public AbstractPO clonePO() throws AlraNoException {
		// The copy starts with no parent, so its reportId is null, and the original's
		// reportVariableId is not copied, so the clone has no id of its own.
		ReportVariable cloning = new ReportVariable(null);
		cloning.setVersioningContext(this.getVersioningContext());
		cloning.setValue(value);
		cloning.setName(name);
		cloning.setDescription(description);
		// The clone always gets a new GUID instead of sharing the original's, so the two stay
		// distinct.
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);
		// The clone is put in record state 1, the same state that remove treats as the unlist-only
		// case.
		cloning.setRecordState(1);
		return cloning;
	}

}
