package com.alvilin.component.coach.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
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
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.coach.persistence.CoachResource;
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

public abstract class CoachResourceAutoGen
	extends AbstractPO<POType.Component.CoachResource>
	implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
	public static final String PROPERTY_COACH_RESOURCE_ID = "coachResourceId";
	public static final String PROPERTY_COACH_ID = "coachId";
	public static final String PROPERTY_VIRTUAL_NAME = "virtualName";
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_RESOURCE_DATA = "resourceData";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
	public static final String TAG_COACH_RESOURCE_ID = "coachResourceId";
	public static final String TAG_COACH_ID = "coachId";
	public static final String TAG_VIRTUAL_NAME = "virtualName";
	public static final String TAG_TYPE = "type";
	public static final String TAG_RESOURCE_DATA = "resourceData";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	protected ID<POType.Component.CoachResource> coachResourceId;

	protected transient BigDecimalPropertyValidator coachResourceIdValidator;

	protected ID<POType.Component.Coach> coachId;

	protected transient BigDecimalPropertyValidator coachIdValidator;

	protected String virtualName;

	protected transient StringPropertyValidator virtualNameValidator;

	protected String type;

	protected transient StringPropertyValidator typeValidator;

	protected String resourceData;

	protected transient StringPropertyValidator resourceDataValidator;

	/**
	 * Every new instance gets its own GUID at construction; overlay and clonePO may replace it.
	 */
	protected String guid = GUID.generateGUID();

	protected transient StringPropertyValidator guidValidator;

	protected TWUUID versionId;

	protected Timestamp lastModified;

	protected transient DatePropertyValidator lastModifiedValidator;

	protected ID<POType.User> lastModifiedByUserId;

	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/**
	 * Package-private and not part of the property list, so it is never tracked as modified,
	 * exported or written by toXML.
	 */
	TWUUID versionSummaryId;

	protected Set<String> changedProperties;

	/**
	 * Holds the containing Coach; remove() and syncWithServer rely on it.
	 */
	protected Coach parent;

	/**
	 * Default constructor.
	 */
	public CoachResourceAutoGen()
	{
	}

	/**
	 * Returns a new CoachResourceAutoGen and sets the parent, if any.
	 */
	public CoachResourceAutoGen(final Coach parent)
	{
		this();
		this.setParent(parent);
	}

	/**
	 * Use this method to access the containing object.
	 */
	public Coach getParent()
	{
		return parent;
	}

	/**
	 * Use this method to set the parent object directly; also updates the coach id.
	 */
	public void setParent(final Coach parent)
	{
		this.parent = parent;
		// Setting the parent also overwrites coachId, so a null parent clears the stored coach id
		// and fires a change for it.
		this.setCoachId(parent == null ? null : parent.getId());
	}

	/**
	 * Returns the id of the parent container, or the stored coach id when there is no parent.
	 */
	public ID<POType.Component.Coach> getParentId()
	{
		// Falls back to the stored coachId when detached, so the parent id survives after the
		// Coach object is dropped, for example after overlay or deserialization.
		return parent == null ? getCoachId() : parent.getId();
	}

	/**
	 * Returns the internal id.
	 */
	@Override
	public ID<POType.Component.CoachResource> getId()
	{
		return this.getCoachResourceId();
	}

	/**
	 * Sets the internal id.
	 */
	public void setId(final ID<POType.Component.CoachResource> newValue)
	{
		this.setCoachResourceId(newValue);
	}

	/**
	 * Validates the object.
	 * 
	 * @param validationErrors validation errors are appended to this collection
	 */
	@Override
	public void validate(final Collection<ValidationError> validationErrors)
	{
		super.validate(validationErrors);
		// no children to validate
	}

	@Override
	public void setVersioningContext(final VersioningContext context)
	{
		super.setVersioningContext(context);
		// no children to update
	}

	/**
	 * Return the POType that matches the PO.
	 */
	public final POType getPOType()
	{
		return POType.Component.CoachResource;
	}

	/**
	 * Returns the id of the version summary.
	 */
	public final TWUUID getVersionSummaryId()
	{
		return versionSummaryId;
	}

	/**
	 * Sets the id of the version summary.
	 */
	public final void setVersionSummaryId(final TWUUID versionSummaryId)
	{
		this.versionSummaryId = versionSummaryId;
	}

	/**
	 * Internal method for finding dependencies.
	 */
	public void internalFindDependencies(final ID sourceId, final String location, final List<PODependency> dependencies)
	{
		// no non-containment dependencies to resolve
	}

	public boolean updateExternalDependencies(final Map<Reference, Reference> dependencyUpdates)
	{
		boolean rc = false;
		// no non-containment dependencies to update
		return rc;
	}

	@Override
	public TWPropertyValidator getPropertyValidator(final String propertyName)
	{
		// Each validator is built on first request and cached in a transient field, so it is
		// rebuilt after deserialization. Unknown names fall through to the superclass.
		if (propertyName.equals(PROPERTY_COACH_RESOURCE_ID))
		{
			if (coachResourceIdValidator == null)
			{
				coachResourceIdValidator = new BigDecimalPropertyValidator();
				coachResourceIdValidator.setPropertyName(propertyName);
				coachResourceIdValidator.setModelObject(this);
			}
			return coachResourceIdValidator;
		}
		else if (propertyName.equals(PROPERTY_COACH_ID))
		{
			if (coachIdValidator == null)
			{
				coachIdValidator = new BigDecimalPropertyValidator();
				coachIdValidator.setPropertyName(propertyName);
				coachIdValidator.setModelObject(this);
			}
			return coachIdValidator;
		}
		else if (propertyName.equals(PROPERTY_VIRTUAL_NAME))
		{
			if (virtualNameValidator == null)
			{
				virtualNameValidator = new StringPropertyValidator();
				virtualNameValidator.setPropertyName(propertyName);
				virtualNameValidator.setModelObject(this);
				// Virtual names are limited to 100 characters.
				virtualNameValidator.setLength(100);
			}
			return virtualNameValidator;
		}
		else if (propertyName.equals(PROPERTY_TYPE))
		{
			if (typeValidator == null)
			{
				typeValidator = new StringPropertyValidator();
				typeValidator.setPropertyName(propertyName);
				typeValidator.setModelObject(this);
				// Type values are limited to 64 characters.
				typeValidator.setLength(64);
			}
			return typeValidator;
		}
		else if (propertyName.equals(PROPERTY_RESOURCE_DATA))
		{
			if (resourceDataValidator == null)
			{
				resourceDataValidator = new StringPropertyValidator();
				resourceDataValidator.setPropertyName(propertyName);
				resourceDataValidator.setModelObject(this);
				// Resource data is limited to 4000 characters.
				resourceDataValidator.setLength(4000);
			}
			return resourceDataValidator;
		}
		else if (propertyName.equals(PROPERTY_GUID))
		{
			if (guidValidator == null)
			{
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				// GUIDs are limited to 128 characters.
				guidValidator.setLength(128);
			}
			return guidValidator;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			if (lastModifiedValidator == null)
			{
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			if (lastModifiedByUserIdValidator == null)
			{
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		}
		else
		{
			return super.getPropertyValidator(propertyName);
		}
	}

	/**
	 * Returns a collection of the properties defined on this PO by name.
	 */
	@Override
	public Collection<String> getPropertyNames()
	{
		// Adds to the collection returned by the superclass, so that collection must be mutable.
		final Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_COACH_RESOURCE_ID);
		result.add(PROPERTY_COACH_ID);
		result.add(PROPERTY_VIRTUAL_NAME);
		result.add(PROPERTY_TYPE);
		result.add(PROPERTY_RESOURCE_DATA);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	/**
	 * Returns the value of a property by name.
	 */
	@Override
	public Object getPropertyValue(final String propertyName)
	{
		if (propertyName.equals(PROPERTY_COACH_RESOURCE_ID))
		{
			return this.coachResourceId;
		}
		else if (propertyName.equals(PROPERTY_COACH_ID))
		{
			return this.coachId;
		}
		else if (propertyName.equals(PROPERTY_VIRTUAL_NAME))
		{
			return this.virtualName;
		}
		else if (propertyName.equals(PROPERTY_TYPE))
		{
			return this.type;
		}
		else if (propertyName.equals(PROPERTY_RESOURCE_DATA))
		{
			return this.resourceData;
		}
		else if (propertyName.equals(PROPERTY_GUID))
		{
			return this.guid;
		}
		else if (propertyName.equals(PROPERTY_VERSION_ID))
		{
			return this.versionId;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			return this.lastModified;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			return this.lastModifiedByUserId;
		}
		else
		{
			return super.getPropertyValue(propertyName);
		}
	}

	/**
	 * Sets the value of a property by name. Returns true if found and set.
	 */
	@Override
	public boolean setPropertyValue(final String propertyName, final Object propertyValue)
	{
		// The casts are unchecked; a value of the wrong type fails with a ClassCastException here,
		// or later for the generic ID casts. Each known name returns true after the setter runs,
		// so a change event fires as usual.
		if (propertyName.equals(PROPERTY_COACH_RESOURCE_ID))
		{
			setCoachResourceId((ID<POType.Component.CoachResource>) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_COACH_ID))
		{
			setCoachId((ID<POType.Component.Coach>) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_VIRTUAL_NAME))
		{
			setVirtualName((String) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_TYPE))
		{
			setType((String) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_RESOURCE_DATA))
		{
			setResourceData((String) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_GUID))
		{
			setGuid((String) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_VERSION_ID))
		{
			setVersionId((TWUUID) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			setLastModified((Timestamp) propertyValue);
			return true;
		}
		else if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			setLastModifiedByUserId((ID<POType.User>) propertyValue);
			return true;
		}
		else
		{
			return super.setPropertyValue(propertyName, propertyValue);
		}
	}

	/**
	 * Erases local modification state
	 */
	@Override
	public void clearLocalModificationState()
	{
		super.clearLocalModificationState();
		// Replaces the set rather than clearing it, so after this call isPropertyModified returns
		// false for every property until a setter fires again.
		changedProperties = CollectionsFactory.newHashSet();
	}

	@Override
	protected void firePropertyChange(final String propName, final Object theOldValue, final Object theNewValue)
	{
		super.firePropertyChange(propName, theOldValue, theNewValue);
		// A change is skipped only when both values are non-null and equal; a change to or from
		// null, including null to null, still marks the property as modified.
		if (theOldValue != null && theNewValue != null && theOldValue.equals(theNewValue))
		{
			return;
		}
		setPropertyModified(propName, true);
	}

	protected void setPropertyModified(final String property, final boolean modified)
	{
		// The set is created lazily because a PO may be deserialized or constructed without ever
		// calling clearLocalModificationState.
		if (changedProperties == null)
		{
			changedProperties = CollectionsFactory.newHashSet();
		}
		if (modified)
		{
			changedProperties.add(property);
		}
		else
		{
			changedProperties.remove(property);
		}
	}

	/**
	 * Returns true if the property is modified and needs to be saved.
	 */
	public boolean isPropertyModified(final String property)
	{
		return changedProperties != null && changedProperties.contains(property);
	}

	/**
	 * Sets the recordState on this PO and all of it's potential children.
	 */
	@Override
	public void setRecordStateRecursively(final int newState)
	{
		super.setRecordStateRecursively(newState);
	}

	/**
	 * Use this method to remove the object from the containing object. In record state 1 it is
	 * only unlisted; otherwise it is set to record state 2 and removed from the parent.
	 */
	@Override
	public void remove()
	{
		// Record state 1 is the state clonePO assigns to a fresh copy; such an object is only
		// unlisted from the parent, while any other state is first set to 2 before removal. Both
		// branches dereference parent, so remove requires a parent to be set.
		if (this.getRecordState() == 1)
		{
			parent.unlistCoachResource((CoachResource) this);
		}
		else
		{
			this.setRecordState(2);
			parent.removeCoachResource((CoachResource) this);
		}
	}

	/**
	 * Synchronize the object with data from the server.
	 */
	@Override
	public void syncWithServer(final java.util.Map updates)
	{
		super.syncWithServer(updates);

		// Without a parent the coach id and record state are left as the server update set them;
		// with one, the coach id is re-read from the parent and the record state is reset to 0.
		if (parent != null)
		{
			this.setCoachId(parent.getId());
			this.setRecordState(0);
		}
	}

	/**
	 * Getter for Coach Resource Id.
	 */
	public ID<POType.Component.CoachResource> getCoachResourceId()
	{
		return coachResourceId;
	}

	/**
	 * Setter for Coach Resource Id.
	 */
	public void setCoachResourceId(final ID<POType.Component.CoachResource> newValue)
	{
		ID<POType.Component.CoachResource> oldValue = this.coachResourceId;
		this.coachResourceId = newValue;
		firePropertyChange(PROPERTY_COACH_RESOURCE_ID, oldValue, newValue);
	}

	/**
	 * Getter for Coach Id.
	 */
	public ID<POType.Component.Coach> getCoachId()
	{
		return coachId;
	}

	/**
	 * Setter for Coach Id.
	 */
	public void setCoachId(final ID<POType.Component.Coach> newValue)
	{
		ID<POType.Component.Coach> oldValue = this.coachId;
		this.coachId = newValue;
		firePropertyChange(PROPERTY_COACH_ID, oldValue, newValue);
	}

	/**
	 * Getter for Virtual Name.
	 */
	public String getVirtualName()
	{
		return virtualName;
	}

	/**
	 * Setter for Virtual Name.
	 */
	public void setVirtualName(final String newValue)
	{
		String oldValue = this.virtualName;
		this.virtualName = newValue;
		firePropertyChange(PROPERTY_VIRTUAL_NAME, oldValue, newValue);
	}

	/**
	 * Getter for Type.
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Setter for Type.
	 */
	public void setType(final String newValue)
	{
		String oldValue = this.type;
		this.type = newValue;
		firePropertyChange(PROPERTY_TYPE, oldValue, newValue);
	}

	/**
	 * Getter for Resource Data.
	 */
	public String getResourceData()
	{
		return resourceData;
	}

	/**
	 * Setter for Resource Data.
	 */
	public void setResourceData(final String newValue)
	{
		String oldValue = this.resourceData;
		this.resourceData = newValue;
		firePropertyChange(PROPERTY_RESOURCE_DATA, oldValue, newValue);
	}

	/**
	 * Getter for Guid.
	 * <p>
	 * This is a unique guid identifier for this object.
	 * </p>
	 */
	public String getGuid()
	{
		return guid;
	}

	/**
	 * Setter for Guid.
	 * <p>
	 * This is a unique guid identifier for this object.
	 * </p>
	 */
	public void setGuid(final String newValue)
	{
		String oldValue = this.guid;
		this.guid = newValue;
		firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	/**
	 * Getter for Version Id.
	 */
	public TWUUID getVersionId()
	{
		return versionId;
	}

	/**
	 * Setter for Version Id.
	 */
	public void setVersionId(final TWUUID newValue)
	{
		TWUUID oldValue = this.versionId;
		this.versionId = newValue;
		firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	/**
	 * Getter for Last Modified.
	 * <p>
	 * This is a timestamp representing the last time something changed on the item.
	 * </p>
	 */
	public Timestamp getLastModified()
	{
		return lastModified;
	}

	/**
	 * Setter for Last Modified.
	 * <p>
	 * This is a timestamp representing the last time something changed on the item.
	 * </p>
	 */
	public void setLastModified(final Timestamp newValue)
	{
		Timestamp oldValue = this.lastModified;
		this.lastModified = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	/**
	 * Getter for Last Modified By User Id.
	 * <p>
	 * This is the ID of the user that last modified the record.
	 * </p>
	 */
	public ID<POType.User> getLastModifiedByUserId()
	{
		return lastModifiedByUserId;
	}

	/**
	 * Setter for Last Modified By User Id.
	 * <p>
	 * This is the ID of the user that last modified the record.
	 * </p>
	 */
	public void setLastModifiedByUserId(final ID<POType.User> newValue)
	{
		ID<POType.User> oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	/**
	 * Exporting this object to the root element.
	 */
	public void export(final Element element, final ExportImportContext exportImportContext) throws ExportImportException
	{
		try
		{
			// Only these seven properties are exported; lastModified and lastModifiedByUserId are
			// left out, and overlay reads neither them nor coachId nor versionId back.
			element.addContent(ExportImportUtil.exportToElement(TAG_COACH_RESOURCE_ID, this.getCoachResourceId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_COACH_ID, this.getCoachId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VIRTUAL_NAME, this.getVirtualName()));
			element.addContent(ExportImportUtil.exportToElement(TAG_TYPE, this.getType()));
			element.addContent(ExportImportUtil.exportToElement(TAG_RESOURCE_DATA, this.getResourceData()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, this.getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, this.getVersionId()));
		}
		catch (Exception ex)
		{
			// Any failure while building the elements is rethrown as an ExportImportException, so
			// callers see only that type.
			throw ExportImportException.asExportImportException(ex);
		}
	}

	/**
	 * Overlay this object with the root element.
	 */
	public void overlay(final Element element, final ExportImportContext exportImportContext) throws ExportImportException
	{
		try
		{
			// An element without a coach resource id keeps the current id instead of clearing it.
			ID<POType.Component.CoachResource> subPOId = ExportImportUtil.getID(POType.Component.CoachResource, element, TAG_COACH_RESOURCE_ID);
			if (subPOId != null)
			{
				this.setCoachResourceId(subPOId);
			}
			// Virtual name, type and resource data are always overwritten, so a missing tag
			// replaces the current value with whatever ExportImportUtil.getString returns for it.
			this.setVirtualName(ExportImportUtil.getString(element, TAG_VIRTUAL_NAME));
			this.setType(ExportImportUtil.getString(element, TAG_TYPE));
			this.setResourceData(ExportImportUtil.getString(element, TAG_RESOURCE_DATA));
			// Elements without a GUID get a newly generated one.
			if (element.getChild(TAG_GUID) == null)
			{
				this.setGuid(GUID.generateGUID());
			}
			else
			{
				this.setGuid(ExportImportUtil.getString(element, TAG_GUID));
			}
		}
		catch (Exception ex)
		{
			throw ExportImportException.asExportImportException(ex);
		}
	}

	/**
	 * Returns the object as a String for debugging.
	 */
	@Override
	public String toString()
	{
		// Each property is printed with its modified flag in parentheses, for example "type(true)
		// = ...".
		final StringBuilder buf = new StringBuilder();
		buf.append(PROPERTY_COACH_RESOURCE_ID + "(" + isPropertyModified(PROPERTY_COACH_RESOURCE_ID) + ") = " + this.coachResourceId);
		buf.append(", " + PROPERTY_COACH_ID + "(" + isPropertyModified(PROPERTY_COACH_ID) + ") = " + this.coachId);
		buf.append(", " + PROPERTY_VIRTUAL_NAME + "(" + isPropertyModified(PROPERTY_VIRTUAL_NAME) + ") = " + this.virtualName);
		buf.append(", " + PROPERTY_TYPE + "(" + isPropertyModified(PROPERTY_TYPE) + ") = " + this.type);
		buf.append(", " + PROPERTY_RESOURCE_DATA + "(" + isPropertyModified(PROPERTY_RESOURCE_DATA) + ") = " + this.resourceData);
		buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + this.guid);
		buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + this.versionId);
		buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + this.lastModified);
		buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + this.lastModifiedByUserId);
		buf.append(", " + super.toString());
		return buf.toString();
	}

	/**
	 * Returns the PO as an XML wrapped object.
	 */
	@Override
	public void toXML(final Element root)
	{
		root.addContent(createElementWithContent(TAG_COACH_RESOURCE_ID, this.coachResourceId));
		root.addContent(createElementWithContent(TAG_COACH_ID, this.coachId));
		root.addContent(createElementWithContent(TAG_VIRTUAL_NAME, this.virtualName));
		root.addContent(createElementWithContent(TAG_TYPE, this.type));
		root.addContent(createElementWithContent(TAG_RESOURCE_DATA, this.resourceData));
		root.addContent(createElementWithContent(TAG_GUID, this.guid));
		root.addContent(createElementWithContent(TAG_VERSION_ID, this.versionId));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED, this.lastModified));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID, this.lastModifiedByUserId));
		// Superclass content is appended after this class's own elements, so element order in the
		// output is fixed by this sequence.
		super.toXML(root);
	}

	public AbstractPO clonePO() throws AlraNoException
	{
		// The clone starts without a parent and gets a new GUID instead of the source GUID;
		// coachResourceId and coachId are not copied, so the clone has no id until one is
		// assigned.
		CoachResource cloning = new CoachResource(null);
		cloning.setVersioningContext(getVersioningContext());
		// Clone the local record-state of this object
		cloning.setVirtualName(virtualName);
		cloning.setType(type);
		cloning.setResourceData(resourceData);
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);
		// Record state 1 makes a later remove() on the clone only unlist it from its parent.
		cloning.setRecordState(1);
		return cloning;
	}

	/**
	 * Shared function that maps a resource to its parent coach id, using the same fallback to the
	 * stored coachId as getParentId.
	 */
	public static final UnaryFunction<CoachResourceAutoGen, ID<POType.Component.Coach>, RuntimeException> getParentIdFunction = new UnaryFunction<CoachResourceAutoGen, ID<POType.Component.Coach>, RuntimeException>()
	{
		@Override
		public ID<POType.Component.Coach> execute(final CoachResourceAutoGen po)
		{
			return po.getParentId();
		}
	};
}
