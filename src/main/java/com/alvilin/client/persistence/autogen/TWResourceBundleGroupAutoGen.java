/*
 * Holds the persisted state of a group of resource bundles: an id, name, description, GUID,
 * version id and last-modified stamp, plus an owned list of TWResourceBundle children. Each setter
 * routes through firePropertyChange, which records the property name in changedProperties so
 * isPropertyModified and toString can report it until clearLocalModificationState resets the set.
 * Validation, versioning context, modification checks, save preparation, record state and server
 * sync run on the superclass first and then fan out to every listed child. Removed children wait
 * in removed_resourceBundles until syncWithServer sets their record state and drops the list, and
 * a removed child that is re-added is taken back out of it. String-keyed property access, lazily
 * built validators, XML export and import, XML serialization and cloning round out the persistence
 * contract.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWResourceBundle;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * A named, versioned group holding a set of resource bundles.
 */
public abstract class TWResourceBundleGroupAutoGen
	extends AbstractLibraryPO<POType.ResourceBundleGroup>
	implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID {

	/**
	 * Property names are the keys accepted by getPropertyValue, setPropertyValue and
	 * getPropertyValidator, and the names recorded in changedProperties by firePropertyChange.
	 */
	public static final String PROPERTY_RESOURCE_BUNDLE_GROUP_ID = "resourceBundleGroupId";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	public static final String COLLECTION_RESOURCE_BUNDLES = "resourceBundles";
	
	/**
	 * Element names used by export, overlay and toXML; ATTR_NAME is used only by export, which
	 * writes the name as an attribute rather than a child element.
	 */
	public static final String TAG_RESOURCE_BUNDLE_GROUP_ID = "resourceBundleGroupId";
	public static final String ATTR_NAME = "name";
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	
	/**
	 * Wraps each child bundle's content in both export and toXML, and selects the children read
	 * back by overlay.
	 */
	public static final String TAG_RESOURCE_BUNDLE = "resourceBundle";

	protected ID<POType.ResourceBundleGroup> resourceBundleGroupId;

	protected String name;
	/**
	 * Validators are transient and built on first request in getPropertyValidator, so a
	 * deserialized object rebuilds them rather than carrying them.
	 */
	protected transient StringPropertyValidator nameValidator;

	protected String description;
	protected transient StringPropertyValidator descriptionValidator;

	/**
	 * Each new instance starts with a freshly generated GUID, so guid is set even before one is
	 * assigned or imported.
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;

	protected TWUUID versionId;

	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;

	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

    /**
     * Package-private and outside the property-name scheme: it is not listed by getPropertyNames,
     * not written by toXML, and its setter fires no change event.
     */
    TWUUID versionSummaryId;

	/**
	 * Owned children; getResourceBundles creates the list on first access, so callers going
	 * through it never see null.
	 */
	protected List<TWResourceBundle> resourceBundles;

	/**
	 * Children taken out with removeResourceBundle, kept until syncWithServer marks them and
	 * clears this list; null when nothing is pending.
	 */
	protected List<TWResourceBundle> removed_resourceBundles;

	/**
	 * Names of properties changed since the last clearLocalModificationState; created lazily by
	 * setPropertyModified.
	 */
	protected Set<String> changedProperties;

	public ID<POType.ResourceBundleGroup> getId() { return getResourceBundleGroupId(); }	
	public void setId(ID<POType.ResourceBundleGroup> newValue) { setResourceBundleGroupId(newValue); }

	/**
	 * Validates the superclass part first, then lets every child add its own errors to the same
	 * collection.
	 */
	public void validate(Collection<ValidationError> validationErrors) { 
		// nothing to do for this node itself
		super.validate(validationErrors); 

		// give the contained objects a chance to validate their nodes
		if (getResourceBundles() != null) {
			Iterator i = getResourceBundles().iterator();
			while (i.hasNext()) {
				TWModelObject child = (TWResourceBundle) i.next();
				child.validate(validationErrors);
			} // for each child
		}

	}

	/**
	 * Pushes the same context down to each listed child so the group and its children share one
	 * versioning context.
	 */
	public void setVersioningContext(VersioningContext context) {
		super.setVersioningContext(context);
		if (getResourceBundles() != null) {
			for (TWResourceBundle child: getResourceBundles()) {
				child.setVersioningContext(context);
			}
		}
	}

	/**
	 * Uses this group's own id as the source and an empty location prefix; each child call appends
	 * its findings to ret.
	 */
	public List<PODependency> getExternalDependencies() {
		List<PODependency> ret = CollectionsFactory.newArrayList();
		internalFindDependencies(resourceBundleGroupId, "", ret);
		return ret;
	}

	public final POType getPOType() { return POType.ResourceBundleGroup; }

	public final TWUUID getVersionSummaryId() { return versionSummaryId; }

	public final void setVersionSummaryId(TWUUID versionSummaryId) { this.versionSummaryId = versionSummaryId; }

	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
		if (getResourceBundles() != null) {
			for (TWResourceBundle child: getResourceBundles()) {
				// Builds a path prefix per child, e.g. "" becomes "resourceBundle:" plus the
				// child's external id plus "/", which the child extends further for its own items.
				String newlocation = location + "resourceBundle:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, dependencies);
			}
		}
	}

	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		boolean rc = false;
		if (getResourceBundles() != null) {
			for (TWResourceBundle child: getResourceBundles()) {
				// The non-short-circuit |= makes every child receive the updates even after one
				// has already reported a change; the result is true if any child changed.
				rc |= child.updateExternalDependencies(dependencyUpdates);
			}
		}
		return rc;
	}

	/**
	 * Returns a cached validator per property, creating and configuring it on first use; names not
	 * handled here fall through to the superclass.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		if (propertyName.equals(PROPERTY_NAME)) {
			if (nameValidator == null) {
				nameValidator = new StringPropertyValidator();
				nameValidator.setPropertyName(propertyName);
				nameValidator.setModelObject(this);
				// Name is limited to 64 characters; description gets no length limit here, while
				// guid is capped at 128.
				nameValidator.setLength(64);
			}
			return nameValidator;
		}

		if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			if (descriptionValidator == null) {
				descriptionValidator = new StringPropertyValidator();
				descriptionValidator.setPropertyName(propertyName);
				descriptionValidator.setModelObject(this);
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

	@SuppressWarnings("unchecked")
	public Collection<String> getPropertyNames() {
		// Appends this class's seven property names to the superclass collection; the
		// resourceBundles collection is not included.
		Collection<String> result = super.getPropertyNames();

		result.add(PROPERTY_RESOURCE_BUNDLE_GROUP_ID);

		result.add(PROPERTY_NAME);

		result.add(PROPERTY_DESCRIPTION);

		result.add(PROPERTY_GUID);

		result.add(PROPERTY_VERSION_ID);

		result.add(PROPERTY_LAST_MODIFIED);

		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);

		return result;
	}

	/**
	 * Plain field reads with no side effects; unrecognized names are answered by the superclass.
	 */
	public Object getPropertyValue(String propertyName) {
		if (propertyName.equals(PROPERTY_RESOURCE_BUNDLE_GROUP_ID)) {
			return resourceBundleGroupId;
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
	 * Delegates to the typed setters so each assignment fires a change event and marks the
	 * property modified; a value not of the field's class fails at the cast with
	 * ClassCastException.
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if (propertyName.equals(PROPERTY_RESOURCE_BUNDLE_GROUP_ID)) {
			setResourceBundleGroupId((ID<POType.ResourceBundleGroup>) propertyValue);
			return true;
		}

		if (propertyName.equals(PROPERTY_NAME)) {
			setName((String) propertyValue);
			return true;
		}

		if (propertyName.equals(PROPERTY_DESCRIPTION)) {
			setDescription((String) propertyValue);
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

	@Override
	public boolean isLocallyModified() {
		// True if the superclass reports a change or any child does; stops at the first modified
		// child.
		if (super.isLocallyModified()) { return true; }
		for (TWResourceBundle current : getResourceBundles()) {
			if (current.isLocallyModified()) { return true; }
		}
		return false;
	}

	public void prepareSave() {
		super.prepareSave();
		// Children are prepared after the group itself, in list order.
		for (TWResourceBundle current : getResourceBundles()) {
			current.prepareSave();
		}
	}

	public void clearLocalModificationState() {
		super.clearLocalModificationState();
		for (TWResourceBundle current : getResourceBundles()) {
			current.clearLocalModificationState();
		}

		// Replacing the set, rather than clearing it, also covers the case where it was never
		// created.
		changedProperties = CollectionsFactory.newHashSet();
	}

    /**
     * The superclass event is fired first; only then is the property marked. Setting name from "a"
     * to "a" leaves it unmarked, but null to null, or "a" to null, marks it because the equality
     * check needs both values non-null.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        super.firePropertyChange(propName, oldValue, newValue);

        // setting an equal non-null value doesn't mark the property as modified
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }

        setPropertyModified(propName, true);
    }

    /**
     * Passing false un-marks a single property without affecting the others.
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
        return changedProperties != null && changedProperties.contains(property);
    }

	/**
	 * Sets the group's own state through the superclass, then recurses into each listed child;
	 * children in removed_resourceBundles are not touched.
	 */
	public void setRecordStateRecursively(int newState) {
		super.setRecordStateRecursively(newState);
		if (getResourceBundles() != null) {
			for (Iterator i = getResourceBundles().iterator(); i.hasNext();) {
				AbstractPO po = (TWResourceBundle)i.next();
				po.setRecordStateRecursively(newState);
			}
		}
	}

	/**
	 * Listed children sync first, then every pending removed child is given record state 2 and the
	 * pending list is dropped, so a later sync does not revisit them.
	 */
	public void syncWithServer(Map updates) {
		super.syncWithServer(updates);
		for (TWResourceBundle current : getResourceBundles()) {
			current.syncWithServer(updates);
		}
		if (removed_resourceBundles != null) {
			for (TWResourceBundle current : removed_resourceBundles) {
				current.setRecordState(2);
			}
			removed_resourceBundles = null;
		}
	}

	public ID<POType.ResourceBundleGroup> getResourceBundleGroupId() {
		return resourceBundleGroupId;
	}

	public void setResourceBundleGroupId(ID<POType.ResourceBundleGroup> newValue) {
		ID<POType.ResourceBundleGroup> oldValue = resourceBundleGroupId;
		resourceBundleGroupId = newValue;
		firePropertyChange(PROPERTY_RESOURCE_BUNDLE_GROUP_ID, oldValue, newValue);
	}

	public String getName() {
		return name;
	}

	/**
	 * The superclass setName runs before this class stores the value and fires its own event.
	 */
	public void setName(String newValue) {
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

	/**
	 * Lazily creates the list so the loops in isLocallyModified, prepareSave and elsewhere need no
	 * null check.
	 */
	public List<TWResourceBundle> getResourceBundles() {
		if (resourceBundles == null) {
			resourceBundles = CollectionsFactory.newArrayList();
		}
		return resourceBundles;
	}

	/**
	 * May return null when no removal is pending, unlike getResourceBundles.
	 */
	public List<TWResourceBundle> getRemovedResourceBundles() {
		return removed_resourceBundles;
	}

	/**
	 * Creates a child bound to this group, sets its parent and gives it the group's versioning
	 * context before firing the added event; overlay builds imported children this way.
	 */
	public TWResourceBundle addResourceBundle() {
		TWResourceBundle result = new TWResourceBundle((TWResourceBundleGroup)this);

		if (resourceBundles == null)
			resourceBundles = CollectionsFactory.newArrayList();
		resourceBundles.add(result);
		result.setParent((TWResourceBundleGroup)this);
		result.setVersioningContext(((TWResourceBundleGroup)this).getVersioningContext());

		fireObjectAdded(result);
		return result;
	}

	/**
	 * Unlike the no-argument form, this does not set the child's versioning context. A bundle
	 * removed earlier and re-added is dropped from the removed list and set to state 3; a bundle
	 * whose state is 2 has its subtree set to 1 before being listed.
	 */
	public TWResourceBundle addResourceBundle(TWResourceBundle result) {
		if (resourceBundles == null) {
			resourceBundles = CollectionsFactory.newArrayList();
		}
		if (removed_resourceBundles != null) {
			if (removed_resourceBundles.remove(result)) {
				// it was previously removed and is now re-added, so reset its record state
				result.setRecordState(3);
			}
		}
		if (result.getRecordState() == 2) {
			result.setRecordStateRecursively(1);
		}

		resourceBundles.add(result);
		result.setParent((TWResourceBundleGroup)this);

		fireObjectAdded(result);

		return result;
	}

	/**
	 * Unlist does NOT mark the object as deleted, it just removes it from the currently
	 * listed objects.
	 */
	public void unlistResourceBundle(TWResourceBundle obj) {
		// The object stays out of removed_resourceBundles, so syncWithServer will not change its
		// record state.
		if (resourceBundles != null) {
			resourceBundles.remove(obj);

			fireObjectRemoved(obj);
		}
	}

	/**
	 * When resourceBundles was never created nothing happens and no event fires; otherwise the
	 * object is queued in removed_resourceBundles for the next syncWithServer.
	 */
	public void removeResourceBundle(TWResourceBundle obj) {
		if (resourceBundles != null) {
			resourceBundles.remove(obj);
			if (removed_resourceBundles == null) {
				removed_resourceBundles = new ArrayList<TWResourceBundle> ();
			}
			removed_resourceBundles.add(obj);

			fireObjectRemoved(obj);
		}
	}

	/** Exports to XML */
	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
	{
		try {
			// Writes id, name, description, guid and versionId; the last-modified fields are not
			// exported. Each child goes into its own resourceBundle element.
			element.addContent(ExportImportUtil.exportToElement(TAG_RESOURCE_BUNDLE_GROUP_ID, getResourceBundleGroupId()));

			element.setAttribute(ATTR_NAME, getName());

			element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));

			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));

			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));

			for (TWResourceBundle current: getResourceBundles()) {
				Element newElement = new Element(TAG_RESOURCE_BUNDLE);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}
		} catch (Exception e) {
			// Any failure, including one from a child's export, is rethrown as
			// ExportImportException.
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Imports from XML over any pre-existing information.
	 */
	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// Reads name, description and guid only; imported children are appended to any already
			// listed, since the existing list is not cleared.
			setName(ExportImportUtil.getString(element, TAG_NAME));
			setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
			setGuid(ExportImportUtil.getString(element, TAG_GUID));

			for (Element currentElement : (List<Element>) element.getChildren(TAG_RESOURCE_BUNDLE)) {
				// addResourceBundle() sets parent and versioning context before the child reads
				// its element.
				TWResourceBundle current = addResourceBundle();
				current.overlay(currentElement, exportImportContext);
			}
		} catch (Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	@SuppressWarnings("unchecked")
    public String toString() {
        // Each entry shows the modified flag in parentheses, e.g. "name(true) = Labels", followed
        // by the superclass's own text.
        StringBuilder buf = new StringBuilder();

        // write out each property with an isDirty indicator
		buf.append("resourceBundleGroupId(" + isPropertyModified(PROPERTY_RESOURCE_BUNDLE_GROUP_ID) + ") = " + resourceBundleGroupId);
		buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
		buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
		buf.append(", guid(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", versionId(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", lastModified(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", lastModifiedByUserId(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
        buf.append(", " + super.toString());

        return buf.toString();
    }

	/** Serializes to XML */
	@SuppressWarnings("unchecked")
	public void toXML(Element root) {
		// Unlike export, this writes every property including lastModified and
		// lastModifiedByUserId, then the children, with the superclass's content last.
		root.addContent(createElementWithContent(TAG_RESOURCE_BUNDLE_GROUP_ID, resourceBundleGroupId));

		root.addContent(createElementWithContent(TAG_NAME, name));
		root.addContent(createElementWithContent(TAG_DESCRIPTION, description));
		root.addContent(createElementWithContent(TAG_GUID, guid));
		root.addContent(createElementWithContent(TAG_VERSION_ID, versionId));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED, lastModified));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, lastModifiedByUserId));

		for (TWResourceBundle current: getResourceBundles()) {
			Element newElement = new Element(TAG_RESOURCE_BUNDLE);
			root.addContent(newElement);
			current.toXML(newElement);
		}

		super.toXML(root);
	}

	/**
	 * Copies the group's data into a new TWResourceBundleGroup with a fresh GUID; the id is not
	 * copied. Each setter fires a change event on the clone, so the copied properties are marked
	 * modified there.
	 */
	public AbstractPO clonePO() throws AlraNoException {
		TWResourceBundleGroup cloning = new TWResourceBundleGroup();

		cloning.setVersioningContext(getVersioningContext());
		cloning.setName(name);
		cloning.setDescription(description);
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);
		// Children are cloned recursively and attached by assigning the list and parent field
		// directly, so no added events fire for them.
		cloning.resourceBundles = CollectionsFactory.newArrayList();
		for (TWResourceBundle current : getResourceBundles()) {
			TWResourceBundle currentCloning = (TWResourceBundle) current.clonePO();
			currentCloning.parent = cloning;
			cloning.resourceBundles.add(currentCloning);
		}
		// The clone gets record state 1, set after all children are attached.
		cloning.setRecordState(1);

		return cloning;
	}

}
