/*
 * Holds one key/value entry of a resource bundle as a persistent object with eight properties: two
 * ids, key, value, guid, version id and two last-modified fields. Every setter stores the new
 * value and then calls firePropertyChange, which records the property name in changedProperties
 * before the superclass listeners run, so isPropertyModified and toString can report which fields
 * changed. The PROPERTY_ names drive generic access through getPropertyValue, setPropertyValue and
 * getPropertyValidator, and the TAG_ names drive XML export and overlay. The parent link keeps
 * resourceBundleId in step with the owning bundle, and remove and syncWithServer work through that
 * parent and the record state.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.TWResourceBundle;
import com.alvilin.client.persistence.TWResourceBundleKey;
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
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * remove casts this to TWResourceBundleKey, and clonePO builds a TWResourceBundleKey, so concrete
 * instances are expected to be of that subclass.
 */
public abstract class TWResourceBundleKeyAutoGen extends AbstractPO<POType.ResourceBundleKey>
                                 implements Serializable, ModificationAwarePO, VersionedPO,
								 POWithGUID {

	/**
	 * These names are the keys matched by getPropertyValue, setPropertyValue and
	 * getPropertyValidator, and the strings stored in changedProperties; PROPERTY_AKEY is spelled
	 * "key".
	 */
	public static final String PROPERTY_RESOURCE_BUNDLE_KEY_ID = "resourceBundleKeyId";
	public static final String PROPERTY_RESOURCE_BUNDLE_ID = "resourceBundleId";
	public static final String PROPERTY_AKEY = "key";
	public static final String PROPERTY_VALUE = "value";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	/**
	 * Element names read and written by export and overlay; they equal the matching property
	 * names, while toXML and toString use the same strings as literals.
	 */
	public static final String TAG_RESOURCE_BUNDLE_KEY_ID = "resourceBundleKeyId";
	public static final String TAG_RESOURCE_BUNDLE_ID = "resourceBundleId";
	public static final String TAG_AKEY = "key";
	public static final String TAG_VALUE = "value";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	protected ID<POType.ResourceBundleKey> resourceBundleKeyId;
	protected ID<POType.ResourceBundle> resourceBundleId;
	protected String key;
	/**
	 * Validators are transient and built lazily by getPropertyValidator, so after deserialization
	 * they are null and are rebuilt on the next request.
	 */
	protected transient StringPropertyValidator keyValidator;
	protected String value;
	protected transient StringPropertyValidator valueValidator;
	/**
	 * Every new instance gets a fresh GUID at construction; overlay and clonePO later replace it
	 * through setGuid.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/**
	 * Package-private and set only through its own accessors, with no change event, so it never
	 * shows up in changedProperties, the property name list, export or toXML.
	 */
	TWUUID versionSummaryId;

	/**
	 * Names of properties changed since the last clearLocalModificationState; it stays null until
	 * the first change, and isPropertyModified treats null as nothing modified.
	 */
	protected Set<String> changedProperties;

	/**
	 * remove calls methods on this field without a null check, so removal requires an attached
	 * parent.
	 */
	protected TWResourceBundle parent;

	/**
	 * Default Constructor<br/>
	 */
	public TWResourceBundleKeyAutoGen() {
		super();
	}

	/**
	 * Options Constructor<br/>
	 * @param parent TWResourceBundle
	 */
	public TWResourceBundleKeyAutoGen(TWResourceBundle parent) {
		// Because setParent goes through setResourceBundleId, and firePropertyChange records
		// null-to-null as a change, an object built with this constructor always starts with
		// resourceBundleId marked modified, even when the parent is null.
		this();
		setParent(parent);
	}

	// Parent Strategy
	public TWResourceBundle getParent() {
		return parent;
	}

	public void setParent(TWResourceBundle parent) {
		this.parent = parent;
		// A null parent clears the stored bundle id; otherwise the parent's id at this moment is
		// copied into the field.
		setResourceBundleId(null == parent ? null : parent.getId());
	}

	public ID<POType.ResourceBundle> getParentId() {
		// With a parent attached, the parent's current id wins over the copied field, which can be
		// stale if the parent's id changed after setParent; the field is only the fallback for
		// detached objects.
		return null == parent ? getResourceBundleId() : parent.getId();
	}

	/**
	 * Wraps getParentId as a function value so callers can pass it where a UnaryFunction is
	 * expected; it declares RuntimeException, so it throws no checked exception.
	 */
	public static final UnaryFunction<TWResourceBundleKeyAutoGen, ID<POType.ResourceBundle>, RuntimeException> getParentIdFunction = new UnaryFunction<TWResourceBundleKeyAutoGen, ID<POType.ResourceBundle>, RuntimeException>() {
		@Override
		public ID<POType.ResourceBundle> execute(TWResourceBundleKeyAutoGen po) {
			return po.getParentId();
		}
	};

	@Override
	public ID<POType.ResourceBundleKey> getId() {
		// The generic id is the resourceBundleKeyId property, and setId routes through its setter,
		// so assigning an id fires a change and marks it modified.
		return getResourceBundleKeyId();
	}

	public void setId(ID<POType.ResourceBundleKey> newValue) {
		setResourceBundleKeyId(newValue);
	}

	@Override
	public void validate(Collection<ValidationError> validationErrors) {
		// by default, does nothing; can be overridden by other classes
		super.validate(validationErrors);
	}

	@Override
	public void setVersioningContext(VersioningContext versioningContext) {
		super.setVersioningContext(versioningContext);
	}

	public final POType getPOType() {
		return POType.ResourceBundleKey;
	}

	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}

	/**
	 * Adds nothing to the dependency list; a key reports no dependencies here.
	 */
	public void internalFindDependencies(final ID id, final String type, final List<PODependency> dependencies) {
	}

	/**
	 * Always returns false, meaning no references were rewritten.
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		boolean result = false;
		//subclasses should override this method to fill in these dependencies
		return result;
	}

	// implement some portions of the PropertyValidator

	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		if (propertyName.equals(PROPERTY_AKEY)) {
			if (null == keyValidator) {
				keyValidator = new StringPropertyValidator();
				keyValidator.setPropertyName(propertyName);
				keyValidator.setModelObject(this);
				keyValidator.setLength(64);
			}
			return keyValidator;
		} else if (propertyName.equals(PROPERTY_VALUE)) {
			if (null == valueValidator) {
				valueValidator = new StringPropertyValidator();
				valueValidator.setPropertyName(propertyName);
				valueValidator.setModelObject(this);
			}
			return valueValidator;
		} else if (propertyName.equals(PROPERTY_GUID)) {
			if (null == guidValidator) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			return guidValidator;
		} else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			if (null == lastModifiedValidator) {
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		} else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			if (null == lastModifiedByUserIdValidator) {
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		} else {
			return super.getPropertyValidator(propertyName);
		}
	}


	@Override
	public Collection<String> getPropertyNames() {
		// Appends the eight names to whatever collection the superclass returns, so that
		// collection must accept additions.
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_RESOURCE_BUNDLE_KEY_ID);
		result.add(PROPERTY_RESOURCE_BUNDLE_ID);
		result.add(PROPERTY_AKEY);
		result.add(PROPERTY_VALUE);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		// Matching uses propertyName.equals, so a null name throws NullPointerException; unknown
		// names are delegated to the superclass.
		if(propertyName.equals(PROPERTY_RESOURCE_BUNDLE_KEY_ID)){
			return this.resourceBundleKeyId;
		} else if(propertyName.equals(PROPERTY_RESOURCE_BUNDLE_ID)){
			return this.resourceBundleId;
		} else if(propertyName.equals(PROPERTY_AKEY)){
			return this.key;
		} else if(propertyName.equals(PROPERTY_VALUE)){
			return this.value;
		} else if(propertyName.equals(PROPERTY_GUID)){
			return this.guid;
		} else if(propertyName.equals(PROPERTY_VERSION_ID)){
			return this.versionId;
		} else if(propertyName.equals(PROPERTY_LAST_MODIFIED)){
			return this.lastModified;
		} else if(propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)){
			return this.lastModifiedByUserId;
		} else {
			return super.getPropertyValue(propertyName);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if(propertyName.equals(PROPERTY_RESOURCE_BUNDLE_KEY_ID)){
			setResourceBundleKeyId((ID<POType.ResourceBundleKey>)propertyValue);
			return true;
		} else if(propertyName.equals(PROPERTY_RESOURCE_BUNDLE_ID)){
			setResourceBundleId((ID<POType.ResourceBundle>)propertyValue);
			return true;
		} else if(propertyName.equals(PROPERTY_AKEY)){
			setKey((String)propertyValue);
			return true;
		} else if(propertyName.equals(PROPERTY_VALUE)){
			setValue((String)propertyValue);
			return true;
		} else if(propertyName.equals(PROPERTY_GUID)){
			setGuid((String)propertyValue);
			return true;
		} else if(propertyName.equals(PROPERTY_VERSION_ID)){
			setVersionId((TWUUID)propertyValue);
			return true;
		} else if(propertyName.equals(PROPERTY_LAST_MODIFIED)){
			setLastModified((Timestamp)propertyValue);
			return true;
		} else if(propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)){
			setLastModifiedByUserId((ID<POType.User>)propertyValue);
			return true;
		} else {
			return super.setPropertyValue(propertyName, propertyValue);
		}
	}

	// implement the PropertyModificationAwarePO portion

	@SuppressWarnings("unchecked")
	@Override
	public void clearLocalModificationState() {
		// clear out those records which the server considers modified
        super.clearLocalModificationState();
		// Runs after the superclass has cleared its own state and replaces the set with a new
		// empty one, so every isPropertyModified answer becomes false.
		changedProperties = CollectionsFactory.newHashSet();
	}

	@Override
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		// The equality shortcut applies only when both values are non-null. A change from null to
		// a value, from a value to null, or even from null to null is always recorded as a
		// modification. Superclass listeners run after the modified set is updated.
		if ((oldValue != null && newValue != null) && (oldValue.equals(newValue))) {
			// do nothing, because the property was not changed
			super.firePropertyChange(propName, oldValue, newValue);
			return;
		}
		// do this first because listeners could potentially ask us if this property
		// was modified, so our internal set needs to be up-to-date first
		setPropertyModified(propName, true);
		super.firePropertyChange(propName, oldValue, newValue);
	}

	/**
	 * Creates the set on first use; for example, setPropertyModified("key", true) followed by
	 * setPropertyModified("key", false) leaves the set empty, and isPropertyModified("key")
	 * returns false.
	 */
	protected void setPropertyModified(String property, boolean modified) {
		if (null == changedProperties) {
			changedProperties = CollectionsFactory.newHashSet();
		}
		if (modified) {
			changedProperties.add(property);
		} else {
			changedProperties.remove(property);
		}
	}

	public boolean isPropertyModified(String property) {
		// A null set means no change has been recorded since construction or deserialization.
		return changedProperties != null && changedProperties.contains(property);
	}

	/**
	 * @see com.alvilin.client.persistence.common.AbstractPO#setRecordStateRecursively(int)
	 */
	@Override
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
	}

	// implement the ParentChildPO portion

	@Override
	public void remove() {
		// record state 1: not yet stored, so it is only unlisted from the parent
		if (getRecordState() == 1) {
			parent.unlistResourceBundleKey((TWResourceBundleKey)this);
		} else {
			// Any other state is flagged as 2 before the parent is told, so the parent's removal
			// logic already sees the object marked.
			setRecordState(2);
			parent.removeResourceBundleKey((TWResourceBundleKey)this);
		}
	}

	@Override
	public void syncWithServer(Map updates) {
		// After the superclass sync, an attached key takes the parent's current id and is reset to
		// record state 0; a detached key keeps both its stored bundle id and its state.
		super.syncWithServer(updates);
		if (parent != null) {
			setResourceBundleId(parent.getId());
			setRecordState(0);
		}
	}

	public ID<POType.ResourceBundleKey> getResourceBundleKeyId() {
		return resourceBundleKeyId;
	}

	public void setResourceBundleKeyId(ID<POType.ResourceBundleKey> newValue) {
		// The field is assigned before firing, so listeners that read the getter see the new
		// value; equal non-null values are not marked modified, but a change to or from null is.
		ID<POType.ResourceBundleKey> oldValue = this.resourceBundleKeyId;
		this.resourceBundleKeyId = newValue;
		firePropertyChange(TWResourceBundleKey.PROPERTY_RESOURCE_BUNDLE_KEY_ID, oldValue, newValue);
	}

	public ID<POType.ResourceBundle> getResourceBundleId() {
		return resourceBundleId;
	}

	public void setResourceBundleId(ID<POType.ResourceBundle> newValue) {
		ID<POType.ResourceBundle> oldValue = this.resourceBundleId;
		this.resourceBundleId = newValue;
		firePropertyChange(TWResourceBundleKey.PROPERTY_RESOURCE_BUNDLE_ID, oldValue, newValue);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String newValue) {
		String oldValue = this.key;
		this.key = newValue;
		firePropertyChange(TWResourceBundleKey.PROPERTY_AKEY, oldValue, newValue);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		String oldValue = this.value;
		this.value = newValue;
		firePropertyChange(TWResourceBundleKey.PROPERTY_VALUE, oldValue, newValue);
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String newValue) {
		String oldValue = this.guid;
		this.guid = newValue;
		firePropertyChange(TWResourceBundleKey.PROPERTY_GUID, oldValue, newValue);
	}

	public TWUUID getVersionId() {
		return versionId;
	}

	public void setVersionId(TWUUID newValue) {
		TWUUID oldValue = this.versionId;
		this.versionId = newValue;
		firePropertyChange(TWResourceBundleKey.PROPERTY_VERSION_ID, oldValue, newValue);
	}

	public Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(Timestamp newValue) {
		Timestamp oldValue = this.lastModified;
		this.lastModified = newValue;
		firePropertyChange(TWResourceBundleKey.PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	public ID<POType.User> getLastModifiedByUserId() {
		return lastModifiedByUserId;
	}

	public void setLastModifiedByUserId(ID<POType.User> newValue) {
		ID<POType.User> oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		firePropertyChange(TWResourceBundleKey.PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// Only six fields are written; lastModified and lastModifiedByUserId are left out of
			// the export, and any failure is rewrapped as ExportImportException.
			element.addContent(ExportImportUtil.exportToElement(TWResourceBundleKeyAutoGen.TAG_RESOURCE_BUNDLE_KEY_ID, getResourceBundleKeyId()));
			element.addContent(ExportImportUtil.exportToElement(TWResourceBundleKeyAutoGen.TAG_RESOURCE_BUNDLE_ID, getResourceBundleId()));
			element.addContent(ExportImportUtil.exportToElement(TWResourceBundleKeyAutoGen.TAG_AKEY, getKey()));
			element.addContent(ExportImportUtil.exportToElement(TWResourceBundleKeyAutoGen.TAG_VALUE, getValue()));
			element.addContent(ExportImportUtil.exportToElement(TWResourceBundleKeyAutoGen.TAG_GUID, getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TWResourceBundleKeyAutoGen.TAG_VERSION_ID, getVersionId()));
		} catch (Exception t) {
			throw ExportImportException.asExportImportException(t);
		}
	}

	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {

			// The id is replaced only when the element yields one, so overlaying onto an existing
			// object keeps its id when the tag is absent.
			ID<POType.ResourceBundleKey> subPOId = ExportImportUtil.getID(POType.ResourceBundleKey, element, TAG_RESOURCE_BUNDLE_KEY_ID);
			if(subPOId != null) {
				setResourceBundleKeyId(subPOId);
			}

			// Key and value are always overwritten with whatever getString returns, even when the
			// tag is missing; resourceBundleId and versionId are not read.
			setKey(ExportImportUtil.getString(element, TAG_AKEY));
			setValue(ExportImportUtil.getString(element, TAG_VALUE));
			// JDOM getChild returns null when no child of that name exists, so imported data
			// without a guid tag gets a freshly generated GUID instead of an empty one.
			if(element.getChild(TAG_GUID) == null) {
				setGuid(GUID.generateGUID());
			} else {
				setGuid(ExportImportUtil.getString(element, TAG_GUID));
			}

		} catch (Exception t) {
			throw ExportImportException.asExportImportException(t);
		}
	}

	@Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Each entry has the form name(modified) = value, for example key(true) = greeting right
        // after setKey("greeting") on a new object.
        buf.append("resourceBundleKeyId" +"("+ isPropertyModified("resourceBundleKeyId") +")" +" = " + this.resourceBundleKeyId);
        buf.append(", resourceBundleId" +"("+ isPropertyModified("resourceBundleId") +")" +" = " + this.resourceBundleId);
        buf.append(", key" +"("+ isPropertyModified("key") +")" +" = " + this.key);
        buf.append(", value" +"("+ isPropertyModified("value") +")" +" = " + this.value);
        buf.append(", guid" +"("+ isPropertyModified("guid") +")" +" = " + this.guid);
        buf.append(", versionId" +"("+ isPropertyModified("versionId") +")" +" = " + this.versionId);
        buf.append(", lastModified" +"("+ isPropertyModified("lastModified") +")" +" = " + this.lastModified);
        buf.append(", lastModifiedByUserId" +"("+ isPropertyModified("lastModifiedByUserId") +")" +" = " + this.lastModifiedByUserId);
		buf.append(", " + super.toString());
        return buf.toString();
    }

	@Override
	public void toXML(Element root) {
		// Unlike export, this writes all eight fields, including both last-modified fields, and
		// then lets the superclass append its own content.
		root.addContent(createElementWithContent("resourceBundleKeyId", resourceBundleKeyId));
		root.addContent(createElementWithContent("resourceBundleId", resourceBundleId));
		root.addContent(createElementWithContent("key", key));
		root.addContent(createElementWithContent("value", value));
		root.addContent(createElementWithContent("guid", guid));
		root.addContent(createElementWithContent("versionId", versionId));
		root.addContent(createElementWithContent("lastModified", lastModified));
		root.addContent(createElementWithContent("lastModifiedByUserId", lastModifiedByUserId));
		super.toXML(root);
	}

	public AbstractPO clonePO() throws AlraNoException {
		// The clone has no parent, so its resourceBundleId stays null, and it gets no
		// resourceBundleKeyId and a new GUID; content, version id and last-modified fields are
		// copied, and the versioning context is attached before any setter runs.
		TWResourceBundleKey cloning = new TWResourceBundleKey(null);
		cloning.setVersioningContext(getVersioningContext());

		cloning.setKey(key);
		cloning.setValue(value);
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);
		// the clone starts out as a new, not yet stored object
		cloning.setRecordState(1);

		return cloning;
	}
}
