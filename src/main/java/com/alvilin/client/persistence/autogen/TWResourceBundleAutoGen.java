/*
 * Holds one locale-specific resource bundle: its IDs, its language, country and variant, its GUID,
 * its version data, and the list of resource bundle keys it owns under a parent group. Every
 * setter goes through firePropertyChange, which records changed property names in a set that
 * isPropertyModified and toString read. Validation, versioning context, save preparation, record
 * state, server sync, modification checks and dependency work run on this object and then on each
 * owned key. Keys taken out through removeResourceBundleKey wait in a removed list until
 * syncWithServer sets them to state 2 and drops the list. export/overlay and toXML write to and
 * read from JDOM elements, and clonePO builds an unparented copy with a new GUID.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.TWResourceBundle;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.TWResourceBundleKey;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Several methods cast this to TWResourceBundle, so adding keys, removing and cloning only work
 * when the runtime object is a TWResourceBundle.
 */
@SuppressWarnings({"FieldCanBeLocal"})
public abstract class TWResourceBundleAutoGen extends AbstractPO<POType.ResourceBundle> implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID {

	// Property names are the keys for the generic getters and setters, the validator lookup and
	// change tracking.
	public static final String PROPERTY_RESOURCE_BUNDLE_ID = "resourceBundleId";
	public static final String PROPERTY_RESOURCE_BUNDLE_GROUP_ID = "resourceBundleGroupId";
	public static final String PROPERTY_LOCALE_LANGUAGE = "localeLanguage";
	public static final String PROPERTY_LOCALE_COUNTRY = "localeCountry";
	public static final String PROPERTY_LOCALE_VARIANT = "localeVariant";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	public static final String COLLECTION_RESOURCE_BUNDLE_KEYS = "resourceBundleKeys";

	// XML tag names match the property names; TAG_RESOURCE_BUNDLE_KEY wraps each nested key.
	public static final String TAG_RESOURCE_BUNDLE_ID = "resourceBundleId";
	public static final String TAG_RESOURCE_BUNDLE_GROUP_ID = "resourceBundleGroupId";
	public static final String TAG_LOCALE_LANGUAGE = "localeLanguage";
	public static final String TAG_LOCALE_COUNTRY = "localeCountry";
	public static final String TAG_LOCALE_VARIANT = "localeVariant";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	public static final String TAG_RESOURCE_BUNDLE_KEY = "resourceBundleKey";

	// persistent instance variables
	protected ID<POType.ResourceBundle> resourceBundleId;
	// Kept in step with parent by setParent and syncWithServer, so it still holds the group ID
	// when only the ID is loaded.
	protected ID<POType.ResourceBundleGroup> resourceBundleGroupId;
	protected String localeLanguage;
	// Validators are transient and built lazily in getPropertyValidator, so they are not
	// serialized and get rebuilt on first use after deserialization.
	protected transient StringPropertyValidator localeLanguageValidator;
	protected String localeCountry;
	protected transient StringPropertyValidator localeCountryValidator;
	protected String localeVariant;
	protected transient StringPropertyValidator localeVariantValidator;
	// Each new instance gets its own GUID; overlay and clonePO replace it.
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
	// Not in getPropertyNames and set without firing a change, so it is neither tracked as
	// modified nor written by export or toXML.
	TWUUID versionSummaryId;
	// Created lazily by getResourceBundleKeys, so read it through that getter rather than the
	// field.
	protected List<TWResourceBundleKey> resourceBundleKeys;

	// non-persistent instance variables
	protected List<TWResourceBundleKey> removed_resourceBundleKeys;
	// Names of properties changed since the last clearLocalModificationState; created on first
	// use.
	protected Set<String> changedProperties;
	protected TWResourceBundleGroup parent;

	// Lets callers that take a UnaryFunction map bundles to their group IDs, with the same
	// parent-first rule as getParentId.
	public static final UnaryFunction<TWResourceBundleAutoGen, ID<POType.ResourceBundleGroup>, RuntimeException> getParentIdFunction = new UnaryFunction<TWResourceBundleAutoGen, ID<POType.ResourceBundleGroup>, RuntimeException>() {
		public ID<POType.ResourceBundleGroup> execute(TWResourceBundleAutoGen po) {
			return po.getParentId();
		}
	};

	public TWResourceBundleAutoGen() {
	}

	// Goes through setParent, so the group ID is copied from the parent at construction.
	public TWResourceBundleAutoGen(TWResourceBundleGroup parent) {
		this();
		setParent(parent);
	}

	public TWResourceBundleGroup getParent() {
		return parent;
	}

	// Passing null clears the stored group ID as well, and that change is tracked like any other
	// setter call.
	public void setParent(TWResourceBundleGroup parent) {
		this.parent = parent;
		setResourceBundleGroupId(parent == null ? null : parent.getId());
	}

	// Prefers the loaded parent's ID and falls back to the stored group ID when no parent object
	// is attached.
	public ID<POType.ResourceBundleGroup> getParentId() {
		return parent == null ? getResourceBundleGroupId() : parent.getId();
	}

	public ID<POType.ResourceBundle> getId() {
		return getResourceBundleId();
	}

	public void setId(ID<POType.ResourceBundle> newValue) {
		setResourceBundleId(newValue);
	}

	// After the inherited checks, each key appends its own errors to the same collection.
	public void validate(java.util.Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);

		if (getResourceBundleKeys() != null) {
			for (Iterator i = getResourceBundleKeys().iterator(); i.hasNext();) {
				TWModelObject child = (TWResourceBundleKey) i.next();
				child.validate(validationErrors);
			}
		}
	}

	// Each key gets the same context, so the bundle and its keys are versioned together.
	public void setVersioningContext(VersioningContext context) {
		super.setVersioningContext(context);
		if (getResourceBundleKeys() != null) {
			for (TWResourceBundleKey child : getResourceBundleKeys()) {
				child.setVersioningContext(context);
			}
		}
	}

	public final POType getPOType() {
		return POType.ResourceBundle;
	}

	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}

	// Extends the location path per key, e.g. "bundles/" becomes
	// "bundles/resourceBundleKey:<external id>/", before the key adds its own dependencies.
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
		if (getResourceBundleKeys() != null) {
			for (TWResourceBundleKey child : getResourceBundleKeys()) {
				String newlocation = location + "resourceBundleKey:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, dependencies);
			}
		}
	}

	// The non-short-circuit |= visits every key even after one reports a change; the result is
	// true if any key changed.
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		boolean rc = false;

		if (getResourceBundleKeys() != null) {
			for (TWResourceBundleKey child : getResourceBundleKeys()) {
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}
		}
		return rc;
	}

	// Builds one validator per property on first request and caches it; lengths are 2 for language
	// and country, 32 for variant and 128 for GUID. Names not handled here go to the superclass. A
	// null propertyName throws NullPointerException.
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		if (propertyName.equals(PROPERTY_LOCALE_LANGUAGE)) {
			if (localeLanguageValidator == null) {
				localeLanguageValidator = new StringPropertyValidator();
				localeLanguageValidator.setPropertyName(propertyName);
				localeLanguageValidator.setModelObject(this);
				localeLanguageValidator.setLength(2);
			}
			return localeLanguageValidator;
		}
		else if (propertyName.equals(PROPERTY_LOCALE_COUNTRY)) {
			if (localeCountryValidator == null) {
				localeCountryValidator = new StringPropertyValidator();
				localeCountryValidator.setPropertyName(propertyName);
				localeCountryValidator.setModelObject(this);
				localeCountryValidator.setLength(2);
			}
			return localeCountryValidator;
		}
		else if (propertyName.equals(PROPERTY_LOCALE_VARIANT)) {
			if (localeVariantValidator == null) {
				localeVariantValidator = new StringPropertyValidator();
				localeVariantValidator.setPropertyName(propertyName);
				localeVariantValidator.setModelObject(this);
				localeVariantValidator.setLength(32);
			}
			return localeVariantValidator;
		}
		else if (propertyName.equals(PROPERTY_GUID)) {
			if (guidValidator == null) {
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			return guidValidator;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			if (lastModifiedValidator == null) {
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			if (lastModifiedByUserIdValidator == null) {
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		}
		else {
			return super.getPropertyValidator(propertyName);
		}
	}

	// Appends this class's nine property names to the superclass's collection; the key collection
	// is not included.
	public Collection<String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_RESOURCE_BUNDLE_ID);
		result.add(PROPERTY_RESOURCE_BUNDLE_GROUP_ID);
		result.add(PROPERTY_LOCALE_LANGUAGE);
		result.add(PROPERTY_LOCALE_COUNTRY);
		result.add(PROPERTY_LOCALE_VARIANT);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		if (propertyName.equals(PROPERTY_RESOURCE_BUNDLE_ID)) {
			return resourceBundleId;
		}
		else if (propertyName.equals(PROPERTY_RESOURCE_BUNDLE_GROUP_ID)) {
			return resourceBundleGroupId;
		}
		else if (propertyName.equals(PROPERTY_LOCALE_LANGUAGE)) {
			return localeLanguage;
		}
		else if (propertyName.equals(PROPERTY_LOCALE_COUNTRY)) {
			return localeCountry;
		}
		else if (propertyName.equals(PROPERTY_LOCALE_VARIANT)) {
			return localeVariant;
		}
		else if (propertyName.equals(PROPERTY_GUID)) {
			return guid;
		}
		else if (propertyName.equals(PROPERTY_VERSION_ID)) {
			return versionId;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			return lastModified;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			return lastModifiedByUserId;
		}
		else {
			return super.getPropertyValue(propertyName);
		}
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if (propertyName.equals(PROPERTY_RESOURCE_BUNDLE_ID)) {
			setResourceBundleId((ID<POType.ResourceBundle>) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_RESOURCE_BUNDLE_GROUP_ID)) {
			setResourceBundleGroupId((ID<POType.ResourceBundleGroup>) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_LOCALE_LANGUAGE)) {
			setLocaleLanguage((String) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_LOCALE_COUNTRY)) {
			setLocaleCountry((String) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_LOCALE_VARIANT)) {
			setLocaleVariant((String) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_GUID)) {
			setGuid((String) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_VERSION_ID)) {
			setVersionId((TWUUID) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED)) {
			setLastModified((Timestamp) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID)) {
			setLastModifiedByUserId((ID<POType.User>) propertyValue);
			return true;
		}
		else {
			return super.setPropertyValue(propertyName, propertyValue);
		}
	}

	// True if this object or any key reports local changes; stops at the first modified key.
	public boolean isLocallyModified() {
		if (super.isLocallyModified()) {
			return true;
		}

		for (TWResourceBundleKey current : getResourceBundleKeys()) {
			if (current.isLocallyModified()) {
				return true;
			}
		}

		return false;
	}

	// Prepares this object first, then each key.
	public void prepareSave() {
		super.prepareSave();

		for (TWResourceBundleKey current : getResourceBundleKeys()) {
			current.prepareSave();
		}
	}

	// Clears the inherited state and each key's state, then starts a new empty set of changed
	// property names.
	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		for (TWResourceBundleKey current : getResourceBundleKeys()) {
			current.clearLocalModificationState();
		}
		changedProperties = CollectionsFactory.newHashSet();
	}

	// Listeners are always notified, but the property is marked modified only when the values
	// differ. Two nulls also count as a change: setGuid(null) on a null guid still marks guid as
	// modified.
	protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
		super.firePropertyChange(propName, oldValue, newValue);

		if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
			return;
		}
		setPropertyModified(propName, true);
	}

	// Adds the name when modified is true and removes it otherwise, creating the set on first use.
	protected void setPropertyModified(String property, boolean modified) {
		if (changedProperties == null) {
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
		return changedProperties != null && changedProperties.contains(property);
	}

	// Applies the new state to this object and then recursively to each key.
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);

		if (getResourceBundleKeys() != null) {
			for (Iterator i = getResourceBundleKeys().iterator(); i.hasNext();) {
				AbstractPO po = (TWResourceBundleKey) i.next();
				po.setRecordStateRecursively(newState);
			}
		}
	}

	// In state 1 the bundle is only unlisted from its parent. In any other state it is first set
	// to state 2 and then passed to the parent's removeResourceBundle. Throws NullPointerException
	// when no parent is attached.
	public void remove() {
		if (getRecordState() == 1) {
			parent.unlistResourceBundle((TWResourceBundle) this);
		}
		else {
			setRecordState(2);
			parent.removeResourceBundle((TWResourceBundle) this);
		}
	}

	// The group ID is copied and the state set to 0 only when a parent object is attached. After
	// the keys sync, each queued removed key is set to state 2 and the queue is dropped, so later
	// syncs do not revisit them.
	public void syncWithServer(Map updates) {
		super.syncWithServer(updates);
		if (parent != null) {
			setResourceBundleGroupId(parent.getId());
			setRecordState(0);
		}

		for (TWResourceBundleKey current : getResourceBundleKeys()) {
			current.syncWithServer(updates);
		}

		if (removed_resourceBundleKeys != null) {
			for (TWResourceBundleKey current : removed_resourceBundleKeys) {
				current.setRecordState(2);
			}
			removed_resourceBundleKeys = null;
		}
	}

	public ID<POType.ResourceBundle> getResourceBundleId() {
		return resourceBundleId;
	}

	public void setResourceBundleId(ID<POType.ResourceBundle> newValue) {
		ID<POType.ResourceBundle> oldValue = resourceBundleId;
		resourceBundleId = newValue;
		firePropertyChange(PROPERTY_RESOURCE_BUNDLE_ID, oldValue, newValue);
	}

	public ID<POType.ResourceBundleGroup> getResourceBundleGroupId() {
		return resourceBundleGroupId;
	}

	public void setResourceBundleGroupId(ID<POType.ResourceBundleGroup> newValue) {
		ID<POType.ResourceBundleGroup> oldValue = resourceBundleGroupId;
		resourceBundleGroupId = newValue;
		firePropertyChange(PROPERTY_RESOURCE_BUNDLE_GROUP_ID, oldValue, newValue);
	}

	public String getLocaleLanguage() {
		return localeLanguage;
	}

	public void setLocaleLanguage(String newValue) {
		String oldValue = localeLanguage;
		localeLanguage = newValue;
		firePropertyChange(PROPERTY_LOCALE_LANGUAGE, oldValue, newValue);
	}

	public String getLocaleCountry() {
		return localeCountry;
	}

	public void setLocaleCountry(String newValue) {
		String oldValue = localeCountry;
		localeCountry = newValue;
		firePropertyChange(PROPERTY_LOCALE_COUNTRY, oldValue, newValue);
	}

	public String getLocaleVariant() {
		return localeVariant;
	}

	public void setLocaleVariant(String newValue) {
		String oldValue = localeVariant;
		localeVariant = newValue;
		firePropertyChange(PROPERTY_LOCALE_VARIANT, oldValue, newValue);
	}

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

	// Never returns null; an empty list is created and stored on first call.
	public List<TWResourceBundleKey> getResourceBundleKeys() {
		if (resourceBundleKeys == null) {
			resourceBundleKeys = CollectionsFactory.newArrayList();
		}
		return resourceBundleKeys;
	}

	// May return null when no key has been removed since the last sync.
	public List<TWResourceBundleKey> getRemovedResourceBundleKeys() {
		return removed_resourceBundleKeys;
	}

	// The new key gets this bundle as parent (passed to its constructor and set again) and this
	// bundle's versioning context, then listeners are told it was added.
	public TWResourceBundleKey addResourceBundleKey() {
		TWResourceBundleKey result = new TWResourceBundleKey((TWResourceBundle) this);
		if (resourceBundleKeys == null) {
			resourceBundleKeys = CollectionsFactory.newArrayList();
		}
		resourceBundleKeys.add(result);
		result.setParent((TWResourceBundle) this);
		result.setVersioningContext(((TWResourceBundle) this).getVersioningContext());

		fireObjectAdded(result);
		return result;
	}

	// A key re-added from the removed queue is taken out of it and set to state 3. Otherwise a key
	// in state 2 is set back to state 1, together with its children. This overload does not pass
	// on the versioning context and does not check whether the key is already listed.
	public TWResourceBundleKey addResourceBundleKey(TWResourceBundleKey result) {
		if (resourceBundleKeys == null) {
			resourceBundleKeys = CollectionsFactory.newArrayList();
		}
		if (removed_resourceBundleKeys != null) {
			if (removed_resourceBundleKeys.remove(result)) {
				result.setRecordState(3);
			}
		}
		if (result.getRecordState() == 2) {
			result.setRecordStateRecursively(1);
		}
		resourceBundleKeys.add(result);
		result.setParent((TWResourceBundle) this);

		fireObjectAdded(result);
		return result;
	}

	// Drops the key without queueing it, so syncWithServer never marks it. The removal event fires
	// whenever the list exists, even if the key was not in it.
	public void unlistResourceBundleKey(TWResourceBundleKey obj) {
		if (resourceBundleKeys != null) {
			resourceBundleKeys.remove(obj);
			fireObjectRemoved(obj);
		}
	}

	// Queues the key so the next syncWithServer sets it to state 2.
	public void removeResourceBundleKey(TWResourceBundleKey obj) {
		if (resourceBundleKeys != null) {
			resourceBundleKeys.remove(obj);
			if (removed_resourceBundleKeys == null) {
				removed_resourceBundleKeys = new ArrayList<TWResourceBundleKey>();
			}
			removed_resourceBundleKeys.add(obj);
			fireObjectRemoved(obj);
		}
	}

	// Writes IDs, locale fields, GUID and version ID, but not lastModified or
	// lastModifiedByUserId, which toXML does include. Each key is nested in its own
	// resourceBundleKey element, and any failure is rethrown as ExportImportException.
	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			element.addContent(ExportImportUtil.exportToElement(TAG_RESOURCE_BUNDLE_ID, getResourceBundleId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_RESOURCE_BUNDLE_GROUP_ID, getResourceBundleGroupId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_LOCALE_LANGUAGE, getLocaleLanguage()));
			element.addContent(ExportImportUtil.exportToElement(TAG_LOCALE_COUNTRY, getLocaleCountry()));
			element.addContent(ExportImportUtil.exportToElement(TAG_LOCALE_VARIANT, getLocaleVariant()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));

			for (TWResourceBundleKey current : getResourceBundleKeys()) {
				Element newElement = new Element(TAG_RESOURCE_BUNDLE_KEY);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}
		}
		catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	// The bundle ID is replaced only when the element carries one, and the group ID is not read.
	// The locale fields are always set from whatever getString returns for their tags.
	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			ID<POType.ResourceBundle> subPOId = ExportImportUtil.getID((POType) POType.ResourceBundle, element, TAG_RESOURCE_BUNDLE_ID);
			if (subPOId != null) {
				setResourceBundleId(subPOId);
			}

			setLocaleLanguage(ExportImportUtil.getString(element, TAG_LOCALE_LANGUAGE));
			setLocaleCountry(ExportImportUtil.getString(element, TAG_LOCALE_COUNTRY));
			setLocaleVariant(ExportImportUtil.getString(element, TAG_LOCALE_VARIANT));

			// Without a guid tag the bundle gets a new GUID, not the one it had before.
			if (element.getChild(TAG_GUID) == null) {
				setGuid(GUID.generateGUID());
			}
			else {
				setGuid(ExportImportUtil.getString(element, TAG_GUID));

			}

			// Each key element adds a new key through addResourceBundleKey, so keys already
			// present stay and the imported ones are appended.
			for (Element currentElement : (List<Element>) element.getChildren(TAG_RESOURCE_BUNDLE_KEY)) {
				TWResourceBundleKey current = addResourceBundleKey();
				current.overlay(currentElement, exportImportContext);
			}
		}
		catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}

	}

	// Yields entries such as "localeLanguage(true) = en", where the flag comes from
	// isPropertyModified, followed by the superclass's text.
	public String toString() {
		StringBuilder buf = new StringBuilder();

		buf.append(PROPERTY_RESOURCE_BUNDLE_ID + '(' + isPropertyModified(PROPERTY_RESOURCE_BUNDLE_ID) + ')' + " = " + resourceBundleId);
		buf.append(", " + PROPERTY_RESOURCE_BUNDLE_GROUP_ID + '(' + isPropertyModified(PROPERTY_RESOURCE_BUNDLE_GROUP_ID) + ')' + " = " + resourceBundleGroupId);
		buf.append(", " + PROPERTY_LOCALE_LANGUAGE + '(' + isPropertyModified(PROPERTY_LOCALE_LANGUAGE) + ')' + " = " + localeLanguage);
		buf.append(", " + PROPERTY_LOCALE_COUNTRY + '(' + isPropertyModified(PROPERTY_LOCALE_COUNTRY) + ')' + " = " + localeCountry);
		buf.append(", " + PROPERTY_LOCALE_VARIANT + '(' + isPropertyModified(PROPERTY_LOCALE_VARIANT) + ')' + " = " + localeVariant);
		buf.append(", " + PROPERTY_GUID + '(' + isPropertyModified(PROPERTY_GUID) + ')' + " = " + guid);
		buf.append(", " + PROPERTY_VERSION_ID + '(' + isPropertyModified(PROPERTY_VERSION_ID) + ')' + " = " + versionId);
		buf.append(", " + PROPERTY_LAST_MODIFIED + '(' + isPropertyModified(PROPERTY_LAST_MODIFIED) + ')' + " = " + lastModified);
		buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + '(' + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ')' + " = " + lastModifiedByUserId);

		buf.append(", " + super.toString());
		return buf.toString();
	}

	// Unlike export, this writes all nine properties, including last-modified data, before the
	// keys and the superclass content.
	public void toXML(Element root) {
		root.addContent(createElementWithContent(TAG_RESOURCE_BUNDLE_ID, resourceBundleId));
		root.addContent(createElementWithContent(TAG_RESOURCE_BUNDLE_GROUP_ID, resourceBundleGroupId));
		root.addContent(createElementWithContent(TAG_LOCALE_LANGUAGE, localeLanguage));
		root.addContent(createElementWithContent(TAG_LOCALE_COUNTRY, localeCountry));
		root.addContent(createElementWithContent(TAG_LOCALE_VARIANT, localeVariant));
		root.addContent(createElementWithContent(TAG_GUID, guid));
		root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));

		// The child element is attached to root before the key fills it in.
		for (TWResourceBundleKey current : getResourceBundleKeys()) {
			Element newElement = new Element(TAG_RESOURCE_BUNDLE_KEY);
			root.addContent(newElement);
			current.toXML(newElement);
		}
		super.toXML(root);
	}

	// The copy has no parent, no bundle ID, a new GUID and cloned keys. It receives each value
	// through a setter, so all seven copied properties are marked modified on the clone, even
	// those set to null.
	public AbstractPO clonePO() throws AlraNoException {
		TWResourceBundle cloning = new TWResourceBundle(null);
		cloning.setVersioningContext(getVersioningContext());

		cloning.setLocaleLanguage(localeLanguage);
		cloning.setLocaleCountry(localeCountry);
		cloning.setLocaleVariant(localeVariant);
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);

		// Filled directly rather than through addResourceBundleKey, so no add events fire and the
		// cloned keys keep their own versioning context.
		cloning.resourceBundleKeys = CollectionsFactory.newArrayList();

		for (TWResourceBundleKey current : getResourceBundleKeys()) {
			TWResourceBundleKey currentCloning = (TWResourceBundleKey) current.clonePO();
			// Sets the field directly instead of calling setParent.
			currentCloning.parent = cloning;
			cloning.resourceBundleKeys.add(currentCloning);
		}

		// State 1 is set only after the clone is fully populated.
		cloning.setRecordState(1);
		return cloning;
	}
}
