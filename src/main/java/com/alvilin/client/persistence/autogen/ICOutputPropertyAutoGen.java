/*
 * Holds the persistent fields of one output-property record that hangs off a parent object, with
 * typed getters and setters that pass each change through firePropertyChange so the object keeps a
 * set of changed property names. Generic code can also reach every field by name through
 * getPropertyNames, getPropertyValue, setPropertyValue and lazily built validators, with unknown
 * names handed to the superclass. setParent and syncWithServer keep the parent reference and the
 * stored parent id in step. export and overlay write and read a subset of the fields as JDOM child
 * elements, toXML writes all of them, and clonePO builds a detached copy with a fresh guid.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.ICOutputProperty;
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
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract, but remove casts this to ICOutputProperty and clonePO always builds an
 * ICOutputProperty, so remove throws ClassCastException on any other subclass.
 */
public abstract class ICOutputPropertyAutoGen extends AbstractPO<POType.ICOutputProperty> implements Serializable, ModificationAwarePO,
		NamedPO, DescribedPO, VersionedPO, POWithGUID {
	/**
	 * PROPERTY_ names are the keys for name-based access, validator lookup and the
	 * changedProperties set; a typo in a caller's string silently falls through to the superclass
	 * instead of failing.
	 */
	public static final String PROPERTY_IC_OUTPUT_PROPERTY_ID = "iCOutputPropertyId";
	public static final String PROPERTY_IC_ID = "iCId";
	public static final String PROPERTY_SEQ = "seq";
	public static final String PROPERTY_KEY = "key";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_CLASS_TYPE = "classType";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_VALUE = "value";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	/**
	 * TAG_ names are the XML child element names used by export and overlay; they hold the same
	 * strings as the PROPERTY_ names, and toXML repeats those strings as literals, so renaming one
	 * means changing all three places.
	 */
	public static final String TAG_IC_OUTPUT_PROPERTY_ID = "iCOutputPropertyId";
	public static final String TAG_IC_ID = "iCId";
	public static final String TAG_SEQ = "seq";
	public static final String TAG_KEY = "key";
	public static final String TAG_NAME = "name";
	public static final String TAG_CLASS_TYPE = "classType";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_VALUE = "value";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	/**
	 * Backing field for getId and setId, which simply delegate to its getter and setter.
	 */
	protected ID<POType.ICOutputProperty> iCOutputPropertyId;
	/**
	 * Validators are transient, so a deserialized object has them all null; getPropertyValidator
	 * rebuilds each one on first request.
	 */
	protected transient BigDecimalPropertyValidator iCOutputPropertyIdValidator;
	/**
	 * Stored parent id; it outlives a null parent, which is why getParentId falls back to it.
	 */
	protected ID<POType.IC> iCId;
	protected transient BigDecimalPropertyValidator iCIdValidator;
	protected BigDecimal seq;
	protected transient BigDecimalPropertyValidator seqValidator;
	protected String key;
	protected transient StringPropertyValidator keyValidator;
	protected String name;
	protected transient StringPropertyValidator nameValidator;
	protected String classType;
	protected transient StringPropertyValidator classTypeValidator;
	protected String description;
	protected transient StringPropertyValidator descriptionValidator;
	protected String value;
	protected transient StringPropertyValidator valueValidator;
	/**
	 * Each new instance gets its own guid at construction; overlay and clonePO overwrite it, and
	 * setGuid records the change.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	/**
	 * versionId has no validator field, so getPropertyValidator passes its name on to the
	 * superclass.
	 */
	protected TWUUID versionId;
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
	/**
	 * Package-private and outside the property-name scheme: not listed, not exported, and its
	 * setter fires no change, so edits to it are never marked as modified.
	 */
	TWUUID versionSummaryId;
	/**
	 * Null until the first recorded change or clearLocalModificationState; isPropertyModified
	 * treats null as nothing modified.
	 */
	protected Set<String> changedProperties;
	/**
	 * Live parent reference; it is not written by export or toXML, and clonePO leaves it null in
	 * the copy.
	 */
	protected IC parent;
	/**
	 * Shared stateless function that maps an instance to getParentId, so it prefers the live
	 * parent's id over the stored iCId.
	 */
	public static final UnaryFunction<ICOutputPropertyAutoGen, ID<POType.IC>, RuntimeException> getParentIdFunction = new UnaryFunction<ICOutputPropertyAutoGen, ID<POType.IC>, RuntimeException>() {
		public ID<POType.IC> execute(ICOutputPropertyAutoGen po) {
			return po.getParentId();
		}
	};
	public IC getParent() {
		return parent;
	}
	/**
	 * Also rewrites iCId through setICId, so attaching or detaching marks iCId as modified; a null
	 * parent clears iCId to null.
	 */
	public void setParent(IC parent) {
		this.parent = parent;
		setICId(parent == null ? null : parent.getId());
	}
	/**
	 * Falls back to the stored iCId only when no parent is attached; for example a clone made by
	 * clonePO has a null parent and a null iCId, so this returns null.
	 */
	public ID<POType.IC> getParentId() {
		return parent == null ? getICId() : parent.getId();
	}
	public ID<POType.ICOutputProperty> getId() {
		return getICOutputPropertyId();
	}
	public void setId(ID<POType.ICOutputProperty> newValue) {
		setICOutputPropertyId(newValue);
	}
	public ICOutputPropertyAutoGen() {
		super();
	}
	/**
	 * setParent runs even for a null parent: setICId(null) then calls firePropertyChange with null
	 * and null, which does not count as equal, so iCId ends up marked modified.
	 */
	public ICOutputPropertyAutoGen(IC parent) {
		this();
		setParent(parent);
	}
	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
	}
	public void setVersioningContext(VersioningContext ctx) {
		super.setVersioningContext(ctx);
	}
	public final POType getPOType() {
		return POType.ICOutputProperty;
	}
	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}
	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}
	/**
	 * Reports no dependencies: the list is left exactly as passed in.
	 */
	public void internalFindDependencies(ID sourceId, String sourcePropertyPath, List<PODependency> dependencies) {
	}
	/**
	 * Applies none of the given updates and reports that nothing changed.
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		return false;
	}
	/**
	 * Builds each validator on first request, stores it in its field and returns the same instance
	 * afterwards. Names are matched with equals on the argument, so a null propertyName throws
	 * NullPointerException, and names with no branch here go to the superclass.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		if (propertyName.equals(PROPERTY_IC_OUTPUT_PROPERTY_ID)) {
			if (iCOutputPropertyIdValidator == null) {
				iCOutputPropertyIdValidator = new BigDecimalPropertyValidator();
				iCOutputPropertyIdValidator.setPropertyName(propertyName);
				iCOutputPropertyIdValidator.setModelObject(this);
			}
			return iCOutputPropertyIdValidator;
		}
		if (propertyName.equals(PROPERTY_IC_ID)) {
			if (iCIdValidator == null) {
				iCIdValidator = new BigDecimalPropertyValidator();
				iCIdValidator.setPropertyName(propertyName);
				iCIdValidator.setModelObject(this);
			}
			return iCIdValidator;
		}
		if (propertyName.equals(PROPERTY_SEQ)) {
			if (seqValidator == null) {
				seqValidator = new BigDecimalPropertyValidator();
				seqValidator.setPropertyName(propertyName);
				seqValidator.setModelObject(this);
			}
			return seqValidator;
		}
		if (propertyName.equals(PROPERTY_KEY)) {
			if (keyValidator == null) {
				keyValidator = new StringPropertyValidator();
				keyValidator.setPropertyName(propertyName);
				keyValidator.setModelObject(this);
				// Each string validator gets its own setLength argument: 1024 for key, name and
				// classType, 255 for description, 4000 for value and 128 for guid.
				keyValidator.setLength(1024);
			}
			return keyValidator;
		}
		if (propertyName.equals(PROPERTY_NAME)) {
			if (nameValidator == null) {
				nameValidator = new StringPropertyValidator();
				nameValidator.setPropertyName(propertyName);
				nameValidator.setModelObject(this);
				nameValidator.setLength(1024);
			}
			return nameValidator;
		}
		if (propertyName.equals(PROPERTY_CLASS_TYPE)) {
			if (classTypeValidator == null) {
				classTypeValidator = new StringPropertyValidator();
				classTypeValidator.setPropertyName(propertyName);
				classTypeValidator.setModelObject(this);
				classTypeValidator.setLength(1024);
			}
			return classTypeValidator;
		}
		if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			if (descriptionValidator == null) {
				descriptionValidator = new StringPropertyValidator();
				descriptionValidator.setPropertyName(propertyName);
				descriptionValidator.setModelObject(this);
				descriptionValidator.setLength(255);
			}
			return descriptionValidator;
		}
		if (propertyName.equals(PROPERTY_VALUE)) {
			if (valueValidator == null) {
				valueValidator = new StringPropertyValidator();
				valueValidator.setPropertyName(propertyName);
				valueValidator.setModelObject(this);
				valueValidator.setLength(4000);
			}
			return valueValidator;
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
	 * Appends twelve names to the collection the superclass returns and hands back that same
	 * collection, so the superclass must return a mutable one.
	 */
	public Collection<String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_IC_OUTPUT_PROPERTY_ID);
		result.add(PROPERTY_IC_ID);
		result.add(PROPERTY_SEQ);
		result.add(PROPERTY_KEY);
		result.add(PROPERTY_NAME);
		result.add(PROPERTY_CLASS_TYPE);
		result.add(PROPERTY_DESCRIPTION);
		result.add(PROPERTY_VALUE);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}
	/**
	 * Reads the fields directly rather than through the getters; any name not matched here is
	 * resolved by the superclass.
	 */
	public Object getPropertyValue(String propertyName) {
		if (propertyName.equals(PROPERTY_IC_OUTPUT_PROPERTY_ID)) {
			return iCOutputPropertyId;
		}
		if (propertyName.equals(PROPERTY_IC_ID)) {
			return iCId;
		}
		if (propertyName.equals(PROPERTY_SEQ)) {
			return seq;
		}
		if (propertyName.equals(PROPERTY_KEY)) {
			return key;
		}
		if (propertyName.equals(PROPERTY_NAME)) {
			return name;
		}
		if (propertyName.equals(PROPERTY_CLASS_TYPE)) {
			return classType;
		}
		if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			return description;
		}
		if (propertyName.equals(PROPERTY_VALUE)) {
			return value;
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
	 * Casts are unchecked, so a value of the wrong type throws ClassCastException. Going through
	 * the setters means changes are recorded as modified. Returns true for each name handled here,
	 * otherwise whatever the superclass returns.
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if (propertyName.equals(PROPERTY_IC_OUTPUT_PROPERTY_ID)) {
			setICOutputPropertyId((ID<POType.ICOutputProperty>) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_IC_ID)) {
			setICId((ID<POType.IC>) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_SEQ)) {
			setSeq((BigDecimal) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_KEY)) {
			setKey((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_NAME)) {
			setName((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_CLASS_TYPE)) {
			setClassType((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			setDescription((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_VALUE)) {
			setValue((String) propertyValue);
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
			setLastModifiedByUserId((ID<POType.User>) propertyValue);
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}
	/**
	 * Replaces the set with a new empty one, so isPropertyModified returns false for every
	 * property until the next setter call.
	 */
	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		changedProperties = CollectionsFactory.newHashSet();
	}
	/**
	 * The superclass is notified on every call, but the property is marked only when the values
	 * differ. For example, setName("a") while name is "a" marks nothing, while setName(null) while
	 * name is null does mark it, because equality is checked only for two non-null values. A
	 * property is never unmarked here, so setting a field back to its earlier value leaves it
	 * marked.
	 */
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		super.firePropertyChange(propName, oldValue, newValue);
		if (oldValue != null && newValue != null && oldValue.equals(newValue))
			return;
		setPropertyModified(propName, true);
	}
	/**
	 * Creates the set lazily, so it can be called before clearLocalModificationState has ever run.
	 */
	protected void setPropertyModified(String property, boolean modified) {
		if (changedProperties == null) {
			changedProperties = CollectionsFactory.newHashSet();
		}
		if (modified) {
			changedProperties.add(property);
		} else {
			changedProperties.remove(property);
		}
	}
	public boolean isPropertyModified(String property) {
		return (changedProperties != null && changedProperties.contains(property));
	}
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
	}
	/**
	 * Requires a non-null parent. With record state 1 the parent's unlistOutputProperty is called.
	 * Any other state is first set to 2 and the parent's removeOutputProperty is called. A copy
	 * from clonePO starts in state 1, so it takes the first branch.
	 */
	public void remove() {
		if (getRecordState() == 1) {
			parent.unlistOutputProperty((ICOutputProperty) this);
		} else {
			setRecordState(2);
			parent.removeOutputProperty((ICOutputProperty) this);
		}
	}
	/**
	 * Only an attached object is touched after the superclass sync: iCId is copied from the
	 * parent's current id and the record state is set to 0. A detached object keeps its iCId and
	 * state.
	 */
	public void syncWithServer(Map updates) {
		super.syncWithServer(updates);
		if (parent != null) {
			setICId(parent.getId());
			setRecordState(0);
		}
	}
	public ID<POType.ICOutputProperty> getICOutputPropertyId() {
		return iCOutputPropertyId;
	}
	/**
	 * Each setter keeps the old value before assigning so firePropertyChange can compare old with
	 * new; a setter that skipped this call would leave its property out of changedProperties.
	 */
	public void setICOutputPropertyId(ID<POType.ICOutputProperty> newValue) {
		Object oldValue = this.iCOutputPropertyId;
		this.iCOutputPropertyId = newValue;
		firePropertyChange(PROPERTY_IC_OUTPUT_PROPERTY_ID, oldValue, newValue);
	}
	public ID<POType.IC> getICId() {
		return iCId;
	}
	public void setICId(ID<POType.IC> newValue) {
		Object oldValue = this.iCId;
		this.iCId = newValue;
		firePropertyChange(PROPERTY_IC_ID, oldValue, newValue);
	}
	public BigDecimal getSeq() {
		return seq;
	}
	public void setSeq(BigDecimal newValue) {
		Object oldValue = this.seq;
		this.seq = newValue;
		firePropertyChange(PROPERTY_SEQ, oldValue, newValue);
	}
	public String getKey() {
		return key;
	}
	public void setKey(String newValue) {
		Object oldValue = this.key;
		this.key = newValue;
		firePropertyChange(PROPERTY_KEY, oldValue, newValue);
	}
	public String getName() {
		return name;
	}
	public void setName(String newValue) {
		Object oldValue = this.name;
		this.name = newValue;
		firePropertyChange(PROPERTY_NAME, oldValue, newValue);
	}
	public String getClassType() {
		return classType;
	}
	public void setClassType(String newValue) {
		Object oldValue = this.classType;
		this.classType = newValue;
		firePropertyChange(PROPERTY_CLASS_TYPE, oldValue, newValue);
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String newValue) {
		Object oldValue = this.description;
		this.description = newValue;
		firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
	}
	public String getValue() {
		return value;
	}
	public void setValue(String newValue) {
		Object oldValue = this.value;
		this.value = newValue;
		firePropertyChange(PROPERTY_VALUE, oldValue, newValue);
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String newValue) {
		Object oldValue = this.guid;
		this.guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}
	public TWUUID getVersionId() {
		return versionId;
	}
	public void setVersionId(TWUUID newValue) {
		Object oldValue = this.versionId;
		this.versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}
	public Timestamp getLastModified() {
		return lastModified;
	}
	public void setLastModified(Timestamp newValue) {
		Object oldValue = this.lastModified;
		this.lastModified = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}
	public ID<POType.User> getLastModifiedByUserId() {
		return lastModifiedByUserId;
	}
	public void setLastModifiedByUserId(ID<POType.User> newValue) {
		Object oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}
	/**
	 * Writes ten fields in a fixed order; lastModified and lastModifiedByUserId are not exported.
	 * Any exception, checked or runtime, is wrapped by asExportImportException, so callers see
	 * only ExportImportException.
	 */
	public void export(Element parentElem, ExportImportContext ctx) throws ExportImportException {
		try {
			parentElem.addContent(ExportImportUtil.exportToElement(TAG_IC_OUTPUT_PROPERTY_ID, getICOutputPropertyId()));
			parentElem.addContent(ExportImportUtil.exportToElement(TAG_IC_ID, getICId()));
			parentElem.addContent(ExportImportUtil.exportToElement(TAG_SEQ, getSeq()));
			parentElem.addContent(ExportImportUtil.exportToElement(TAG_KEY, getKey()));
			parentElem.addContent(ExportImportUtil.exportToElement(TAG_NAME, getName()));
			parentElem.addContent(ExportImportUtil.exportToElement(TAG_CLASS_TYPE, getClassType()));
			parentElem.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
			parentElem.addContent(ExportImportUtil.exportToElement(TAG_VALUE, getValue()));
			parentElem.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			parentElem.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}
	/**
	 * Reads back what export writes, except iCId and versionId, which are left untouched. The id
	 * is replaced only when getID returns a non-null value, while seq, key, name, classType,
	 * description and value are always assigned whatever the helpers return.
	 */
	public void overlay(Element parentElem, ExportImportContext ctx) throws ExportImportException {
		try {
			ID<POType.ICOutputProperty> subPOId = null;
			subPOId = ExportImportUtil.getID((POType) POType.ICOutputProperty, parentElem, TAG_IC_OUTPUT_PROPERTY_ID);
			if (subPOId != null) {
				setICOutputPropertyId(subPOId);
			}
			setSeq(ExportImportUtil.getBigDecimal(parentElem, TAG_SEQ));
			setKey(ExportImportUtil.getString(parentElem, TAG_KEY));
			setName(ExportImportUtil.getString(parentElem, TAG_NAME));
			setClassType(ExportImportUtil.getString(parentElem, TAG_CLASS_TYPE));
			setDescription(ExportImportUtil.getString(parentElem, TAG_DESCRIPTION));
			setValue(ExportImportUtil.getString(parentElem, TAG_VALUE));
			// A missing guid element yields a freshly generated guid rather than keeping the
			// current one, so the existing guid is replaced on either branch.
			if (parentElem.getChild(TAG_GUID) == null) {
				setGuid(GUID.generateGUID());
			} else {
				setGuid(ExportImportUtil.getString(parentElem, TAG_GUID));
			}
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}
	/**
	 * Each field is shown with its modified flag in parentheses, for example "name(true) = x", and
	 * the superclass text comes last.
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("iCOutputPropertyId(" + isPropertyModified(PROPERTY_IC_OUTPUT_PROPERTY_ID) + ") = " + iCOutputPropertyId);
		buf.append(", iCId(" + isPropertyModified(PROPERTY_IC_ID) + ") = " + iCId);
		buf.append(", seq(" + isPropertyModified(PROPERTY_SEQ) + ") = " + seq);
		buf.append(", key(" + isPropertyModified(PROPERTY_KEY) + ") = " + key);
		buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
		buf.append(", classType(" + isPropertyModified(PROPERTY_CLASS_TYPE) + ") = " + classType);
		buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
		buf.append(", value(" + isPropertyModified(PROPERTY_VALUE) + ") = " + value);
		buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}
	/**
	 * Unlike export, writes all twelve fields, including lastModified and lastModifiedByUserId,
	 * and then lets the superclass add its own elements.
	 */
	public void toXML(Element parentElem) {
		parentElem.addContent(createElementWithContent("iCOutputPropertyId", iCOutputPropertyId));
		parentElem.addContent(createElementWithContent("iCId", iCId));
		parentElem.addContent(createElementWithContent("seq", seq));
		parentElem.addContent(createElementWithContent("key", key));
		parentElem.addContent(createElementWithContent("name", name));
		parentElem.addContent(createElementWithContent("classType", classType));
		parentElem.addContent(createElementWithContent("description", description));
		parentElem.addContent(createElementWithContent("value", value));
		parentElem.addContent(createElementWithContent("guid", guid));
		parentElem.addContent(createElementWithContent("versionId", versionId));
		parentElem.addContent(createElementWithContent("lastModified", lastModified));
		parentElem.addContent(createElementWithContent("lastModifiedByUserId", lastModifiedByUserId));
		super.toXML(parentElem);
	}
	/**
	 * The copy gets a null parent, so its iCId is null. The id is not copied, and the guid is
	 * newly generated. versionId, lastModified and lastModifiedByUserId are copied as they are.
	 * Each setter here goes through firePropertyChange, so a copied value is marked modified
	 * unless the copy already held an equal non-null value. Record state 1 is set last.
	 */
	public AbstractPO clonePO() throws AlraNoException {
		ICOutputProperty target = new ICOutputProperty((IC) null);
		target.setVersioningContext( getVersioningContext() );
		target.setSeq(seq);
		target.setKey(key);
		target.setName(name);
		target.setClassType(classType);
		target.setDescription(description);
		target.setValue(value);
		target.setGuid(GUID.generateGUID());
		target.setVersionId(versionId);
		target.setLastModified(lastModified);
		target.setLastModifiedByUserId(lastModifiedByUserId);
		target.setRecordState(1);
		return target;
	}
}
