/*
 * Abstract persistent-object base for one value row that belongs to a UserAttributeDefinition
 * parent, holding its own id, the parent's id, a string value, a sequence number, a GUID, a
 * version id and last-modified audit fields. Each property setter records the old value and calls
 * firePropertyChange, which adds the property name to changedProperties unless old and new are
 * equal non-null values; clearLocalModificationState empties that set again. Access by property
 * name goes through getPropertyNames, getPropertyValue, setPropertyValue and getPropertyValidator;
 * each handles this class's properties first and passes any other name to AbstractPO. The attached
 * parent decides the stored parent id, how remove detaches the row and the state left after
 * syncWithServer. export and overlay read and write the TAG_ elements, while toXML writes every
 * property under its PROPERTY_ name.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.UserAttributeDefValue;
import com.alvilin.client.persistence.UserAttributeDefinition;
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

public abstract class UserAttributeDefValueAutoGen extends AbstractPO<POType.UserAttributeDefinitionValue> implements
		Serializable, ModificationAwarePO, VersionedPO, POWithGUID {
	public static final String PROPERTY_USER_ATTR_DEF_VALUE_ID = "userAttributeDefValueId";

	public static final String PROPERTY_USER_ATTRIBUTE_DEF_ID = "userAttributeDefId";

	public static final String PROPERTY_VALUE = "value";

	public static final String PROPERTY_SEQ = "seq";

	public static final String PROPERTY_GUID = "guid";

	public static final String PROPERTY_VERSION_ID = "versionId";

	public static final String PROPERTY_LAST_MODIFIED = "lastModified";

	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * Element names used by export and overlay; each equals the PROPERTY_ constant of the same
	 * field, so the two sets stay interchangeable only while the strings match.
	 */
	public static final String TAG_USER_ATTR_DEF_VALUE_ID = "userAttributeDefValueId";

	public static final String TAG_USER_ATTRIBUTE_DEF_ID = "userAttributeDefId";

	public static final String TAG_VALUE = "value";

	public static final String TAG_SEQ = "seq";

	public static final String TAG_GUID = "guid";

	public static final String TAG_VERSION_ID = "versionId";

	public static final String TAG_LAST_MODIFIED = "lastModified";

	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	protected ID<POType.UserAttributeDefinitionValue> userAttributeDefValueId;

	/**
	 * Validators are transient and built lazily by getPropertyValidator, so after deserialization
	 * they are null and are recreated on the next lookup.
	 */
	protected transient BigDecimalPropertyValidator userAttributeDefValueIdValidator;

	protected ID<POType.UserAttributeDefinition> userAttributeDefId;

	protected transient BigDecimalPropertyValidator userAttributeDefIdValidator;

	protected String value;

	protected transient StringPropertyValidator valueValidator;

	protected BigDecimal seq;

	protected transient BigDecimalPropertyValidator seqValidator;

	/**
	 * Every new instance starts with a generated GUID; overlay and clonePO replace it through
	 * setGuid, which marks it modified.
	 */
	protected String guid = GUID.generateGUID();

	protected transient StringPropertyValidator guidValidator;

	/**
	 * versionId has no validator field; getPropertyValidator passes its name on to the superclass.
	 */
	protected TWUUID versionId;

	protected Timestamp lastModified;

	protected transient DatePropertyValidator lastModifiedValidator;

	protected ID<POType.User> lastModifiedByUserId;

	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/*************************************************************************
	 * Holds the version summary id.
	 */
	TWUUID versionSummaryId;

	/**
	 * Stays null until the first recorded change or clearLocalModificationState;
	 * isPropertyModified reports false for every property while it is null.
	 */
	protected Set<String> changedProperties;

	protected UserAttributeDefinition parent;

	public UserAttributeDefValueAutoGen() {

	}

	/**
	 * Going through setParent means userAttributeDefId is set and marked modified at construction,
	 * even for a null parent, since a null-to-null change still counts.
	 */
	public UserAttributeDefValueAutoGen(UserAttributeDefinition parent) {
		this();
		setParent(parent);
	}

	public UserAttributeDefinition getParent() {
		return this.parent;
	}

	/**
	 * The parent id is copied at link time; if the parent's id changes later, the stored field
	 * keeps the old value until setParent or syncWithServer runs again, while getParentId already
	 * reads the live id.
	 */
	public void setParent(UserAttributeDefinition parent) {
		this.parent = parent;
		setUserAttributeDefId(parent == null ? null : parent.getId());
	}

	public ID<POType.UserAttributeDefinition> getParentId() {
		// With a parent attached its current id wins; the stored userAttributeDefId is used only
		// when parent is null.
		return this.parent == null ? getUserAttributeDefId() : this.parent.getId();
	}

	/**
	 * Wraps getParentId as a UnaryFunction so it can be passed where a function from these objects
	 * to parent ids is expected.
	 */
	public static final UnaryFunction<UserAttributeDefValueAutoGen, ID<POType.UserAttributeDefinition>, RuntimeException> getParentIdFunction = new UnaryFunction<UserAttributeDefValueAutoGen, ID<POType.UserAttributeDefinition>, RuntimeException>() {
		public ID<POType.UserAttributeDefinition> execute(UserAttributeDefValueAutoGen po) {
			return po.getParentId();
		}
	};

	public ID<POType.UserAttributeDefinitionValue> getId() {
		// The generic id is userAttributeDefValueId, so setId fires and records a change under
		// that property's name.
		return getUserAttributeDefValueId();
	}

	public void setId(ID<POType.UserAttributeDefinitionValue> newValue) {
		setUserAttributeDefValueId(newValue);
	}

	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
	}

	@Override
	public void setVersioningContext(VersioningContext context)
	{
		super.setVersioningContext(context);
	}

	public final POType getPOType() {
		return POType.UserAttributeDefinitionValue;
	}

	/**
	 * Returns the version summary id.
	 */
	public final TWUUID getVersionSummaryId()
	{
		return versionSummaryId;
	}

	/**
	 * Sets the version summary id.
	 */
	public final void setVersionSummaryId(TWUUID twuuid)
	{
		versionSummaryId = twuuid;
	}





	@SuppressWarnings({"unchecked"})
	public void internalFindDependencies(ID poId, String poPath, List<PODependency> dependencies) {
		return;
	}

	public boolean updateExternalDependencies(Map<Reference, Reference> sourceToClone) {
		return false;
	}


	/**
	 * Each validator is created once per object, bound to this object and the property name, and
	 * then reused; string properties also get a maximum length, 100 for value and 128 for guid. A
	 * null propertyName throws NullPointerException at the first equals call.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		if (propertyName.equals(PROPERTY_USER_ATTR_DEF_VALUE_ID)) {
			if (userAttributeDefValueIdValidator == null) {
				userAttributeDefValueIdValidator = new BigDecimalPropertyValidator();
				userAttributeDefValueIdValidator.setPropertyName(propertyName);
				userAttributeDefValueIdValidator.setModelObject(this);
			}
			return userAttributeDefValueIdValidator;
		}
		if (propertyName.equals(PROPERTY_USER_ATTRIBUTE_DEF_ID)) {
			if (userAttributeDefIdValidator == null) {
				userAttributeDefIdValidator = new BigDecimalPropertyValidator();
				userAttributeDefIdValidator.setPropertyName(propertyName);
				userAttributeDefIdValidator.setModelObject(this);
			}
			return userAttributeDefIdValidator;
		}
		if (propertyName.equals(PROPERTY_VALUE)) {
			if (valueValidator == null) {
				valueValidator = new StringPropertyValidator();
				valueValidator.setPropertyName(propertyName);
				valueValidator.setModelObject(this);
				valueValidator.setLength(100);
			}
			return valueValidator;
		}
		if (propertyName.equals(PROPERTY_SEQ)) {
			if (seqValidator == null) {
				seqValidator = new BigDecimalPropertyValidator();
				seqValidator.setPropertyName(propertyName);
				seqValidator.setModelObject(this);
			}
			return seqValidator;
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

	@SuppressWarnings({"unchecked"})
	public Collection<String> getPropertyNames() {
		// The collection from the superclass must be mutable because the eight names of this class
		// are appended to it.
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_USER_ATTR_DEF_VALUE_ID);
		result.add(PROPERTY_USER_ATTRIBUTE_DEF_ID);
		result.add(PROPERTY_VALUE);
		result.add(PROPERTY_SEQ);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);

		return result;
	}

	public Object getPropertyValue(String propertyName) {
		if (propertyName.equals(PROPERTY_USER_ATTR_DEF_VALUE_ID)) {
			return userAttributeDefValueId;
		}
		if (propertyName.equals(PROPERTY_USER_ATTRIBUTE_DEF_ID)) {
			return userAttributeDefId;
		}
		if (propertyName.equals(PROPERTY_VALUE)) {
			return value;
		}
		if (propertyName.equals(PROPERTY_SEQ)) {
			return seq;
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
	 * Values are cast without checks, so a wrongly typed value throws ClassCastException; every
	 * handled name goes through its setter, so change tracking applies and true is returned, while
	 * other names return whatever the superclass returns.
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if (propertyName.equals(PROPERTY_USER_ATTR_DEF_VALUE_ID)) {
			setUserAttributeDefValueId((ID) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_USER_ATTRIBUTE_DEF_ID)) {
			setUserAttributeDefId((ID) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_VALUE)) {
			setValue((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_SEQ)) {
			setSeq((BigDecimal) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_GUID)) {
			setGuid((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_VERSION_ID)) {
			setVersionId((TWUUID) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			setLastModified((Timestamp) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			setLastModifiedByUserId((ID) propertyValue);
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}

	// Tracking of client-side modifications

	public void clearLocalModificationState() {
		// A fresh empty set replaces the old one, so every isPropertyModified call returns false
		// until the next change.
		super.clearLocalModificationState();
		changedProperties = CollectionsFactory.newHashSet();
	}

	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		// The superclass is notified first and always, even when the values are equal and nothing
		// gets marked.
		super.firePropertyChange(propName, oldValue, newValue);

		// Equal non-null values are not marked as modified; a null on either side always counts as a change.
		if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
			return;
		}

		// Worked cases: value "a" to "a" returns early and is not marked; "a" to null and null to
		// null both reach this line and mark the property.
		setPropertyModified(propName, true);
	}

	protected void setPropertyModified(String property, boolean modified) {
		// Created lazily, so marking works before clearLocalModificationState was ever called.
		if (changedProperties == null) {
			changedProperties = CollectionsFactory.newHashSet();
		}
		// Passing false removes the name, which clears the modified flag for just that property.
		if (modified) {
			changedProperties.add(property);
		} else {
			changedProperties.remove(property);
		}
	}

	public boolean isPropertyModified(String property) {
		return changedProperties != null && changedProperties.contains(property);
	}

	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
	}

	// Client-side persistence / synchronization methods

	public void remove() {
		// State 1 is the state clonePO gives a new copy, which takes the unlist path; any other
		// state is first set to 2 and then removed through the parent. Both paths need a non-null
		// parent and a runtime type of UserAttributeDefValue.
		if (getRecordState() == 1) {
			parent.unlistUserAttributeDefValue((UserAttributeDefValue) this);
		} else {
			setRecordState(2);
			parent.removeUserAttributeDefValue((UserAttributeDefValue) this);
		}
	}

	public void syncWithServer(Map updates) {
		// The superclass applies the updates first; the parent id is then copied back and the
		// record state reset to 0, so the parent link overrides whatever the update wrote into
		// userAttributeDefId.
		super.syncWithServer(updates);

		// Without a parent the id and the record state are left exactly as the superclass set
		// them.
		if (parent != null) {
			setUserAttributeDefId(parent.getId());
			setRecordState(0);
		}
	}

	public ID<POType.UserAttributeDefinitionValue> getUserAttributeDefValueId() {
		return userAttributeDefValueId;
	}

	public void setUserAttributeDefValueId(ID<POType.UserAttributeDefinitionValue> newValue) {
		// The old value is captured before the assignment so firePropertyChange can compare it;
		// the same pattern repeats in every setter below.
		ID oldValue = userAttributeDefValueId;
		this.userAttributeDefValueId = newValue;
		firePropertyChange(PROPERTY_USER_ATTR_DEF_VALUE_ID, oldValue, newValue);
	}

	public ID<POType.UserAttributeDefinition> getUserAttributeDefId() {
		return userAttributeDefId;
	}

	public void setUserAttributeDefId(ID<POType.UserAttributeDefinition> newValue) {
		ID oldValue = userAttributeDefId;
		this.userAttributeDefId = newValue;
		firePropertyChange(PROPERTY_USER_ATTRIBUTE_DEF_ID, oldValue, newValue);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		String oldValue = value;
		this.value = newValue;
		firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
	}

	public BigDecimal getSeq() {
		return seq;
	}

	public void setSeq(BigDecimal newValue) {
		BigDecimal oldValue = seq;
		this.seq = newValue;
		firePropertyChange(PROPERTY_SEQ, oldValue, newValue);
	}

	public String getGuid() {
		return guid;
	}

	/**
	 * No format or length check happens here; the 128-character limit lives only in the validator
	 * returned by getPropertyValidator.
	 */
	public void setGuid(String newValue) {
		String oldValue = guid;
		this.guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	public TWUUID getVersionId() {
		return versionId;
	}

	/**
	 * versionId is tracked like other properties but has no validator of its own here.
	 */
	public void setVersionId(TWUUID newValue) {
		TWUUID oldValue = versionId;
		this.versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	public Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(Timestamp newValue) {
		Timestamp oldValue = lastModified;
		this.lastModified = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	public ID<POType.User> getLastModifiedByUserId() {
		return lastModifiedByUserId;
	}

	/**
	 * Like lastModified, this audit field is written by toXML but not by export or overlay.
	 */
	public void setLastModifiedByUserId(ID<POType.User> newValue) {
		ID oldValue = lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		// Six elements are written in a fixed order; lastModified and lastModifiedByUserId are
		// left out of the exported form.
		try {
			element.addContent(ExportImportUtil.exportToElement(TAG_USER_ATTR_DEF_VALUE_ID, getUserAttributeDefValueId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_USER_ATTRIBUTE_DEF_ID, getUserAttributeDefId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VALUE, getValue()));
			element.addContent(ExportImportUtil.exportToElement(TAG_SEQ, getSeq()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
		} catch (Exception e) {
			// Any failure, including a runtime one, reaches the caller as an
			// ExportImportException.
			throw ExportImportException.asExportImportException(e);
		}
	}

	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// The id is replaced only when the element carries one, so overlaying onto an existing
			// row keeps its id when the tag is missing.
			ID<POType.UserAttributeDefinitionValue> subPOId = ExportImportUtil.getID(POType.UserAttributeDefinitionValue, element, TAG_USER_ATTR_DEF_VALUE_ID);
			if (subPOId != null) {
				setUserAttributeDefValueId(subPOId);
			}

			// value and seq are set unconditionally from whatever the util returns, and each call
			// marks its property modified if the value changed; userAttributeDefId and versionId
			// are never read back here.
			setValue(ExportImportUtil.getString(element, TAG_VALUE));
			setSeq(ExportImportUtil.getBigDecimal(element, TAG_SEQ));
			// Without a guid element a fresh GUID is generated.
			if (element.getChild(TAG_GUID) == null) {
				setGuid(GUID.generateGUID());
			} else {
				setGuid(ExportImportUtil.getString(element, TAG_GUID));
			}
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}




	/**
	 * Each property is shown with its modified flag, for example "seq(true) = 3", followed by the
	 * superclass text.
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("userAttributeDefValueId(" + isPropertyModified(PROPERTY_USER_ATTR_DEF_VALUE_ID) + ") = "
				+ userAttributeDefValueId);
		buf.append(", userAttributeDefId(" + isPropertyModified(PROPERTY_USER_ATTRIBUTE_DEF_ID) + ") = "
				+ userAttributeDefId);
		buf.append(", value(" + isPropertyModified(PROPERTY_VALUE) + ") = " + value);
		buf.append(", seq(" + isPropertyModified(PROPERTY_SEQ) + ") = " + seq);
		buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = "
				+ lastModifiedByUserId);
		buf.append(", " + super.toString());

		return buf.toString();
	}

	public void toXML(Element root) {
		// All eight properties are written under their PROPERTY_ names, then the superclass
		// appends its own content to the same root.
		root.addContent(createElementWithContent(PROPERTY_USER_ATTR_DEF_VALUE_ID, userAttributeDefValueId));
		root.addContent(createElementWithContent(PROPERTY_USER_ATTRIBUTE_DEF_ID, userAttributeDefId));
		root.addContent(createElementWithContent(PROPERTY_VALUE, value));
		root.addContent(createElementWithContent(PROPERTY_SEQ, seq));
		root.addContent(createElementWithContent(PROPERTY_GUID, guid));
		root.addContent(createElementWithContent(PROPERTY_VERSION_ID, versionId));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));

		super.toXML(root);
	}

	public AbstractPO clonePO() throws AlraNoException {
		// Built with a null parent, so the copy starts with a null userAttributeDefId and no
		// userAttributeDefValueId; the caller must attach it and assign an id.
		UserAttributeDefValue cloning = new UserAttributeDefValue(null);
		// The same versioning context reference is passed to the copy, not a new one.
		cloning.setVersioningContext(getVersioningContext());
		cloning.setValue(value);
		cloning.setSeq(seq);
		// A fresh GUID keeps the copy distinct from its source; value, seq, versionId and the
		// audit fields are copied, and each setter call marks them modified.
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);

		// State 1 makes remove on this copy go through the parent's unlist path rather than the
		// removal path.
		cloning.setRecordState(1);
		return cloning;
	}


}
