package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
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
import com.alvilin.client.persistence.common.validator.SimpleTrackedFieldPropertyValidator;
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
	Tracked Variable persistent object.
	@generated
*/
public abstract class TrackedVariableAutoGen 
					extends AbstractPO<POType.TrackedVariable>
					implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
	// Static -------------------------------------------------------------------------------------

	/**	Property constants */
	public static final String PROPERTY_TRACKED_VARIABLE_ID = "trackedVariableId";
	public static final String PROPERTY_TRACKING_GROUP_ID = "trackingGroupId";
	public static final String PROPERTY_EXTERNAL_UNIQUE_ID = "externalUniqueId";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_GUID = "guid";
	public static final String PROPERTY_VERSION_ID = "versionId";
	public static final String PROPERTY_LAST_MODIFIED = "lastModified";
	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";


	/**	Tag constants */
	public static final String TAG_TRACKED_VARIABLE_ID = "trackedVariableId";
	public static final String TAG_TRACKING_GROUP_ID = "trackingGroupId";
	public static final String TAG_EXTERNAL_UNIQUE_ID = "externalUniqueId";
	public static final String ATTR_NAME = "name";
	public static final String TAG_NAME = "name";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_TYPE = "type";
	public static final String TAG_GUID = "guid";
	public static final String TAG_VERSION_ID = "versionId";
	public static final String TAG_LAST_MODIFIED = "lastModified";
	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	// Fields -------------------------------------------------------------------------------------

	protected ID<POType.TrackedVariable> trackedVariableId;
	protected transient BigDecimalPropertyValidator trackedVariableIdValidator;
	protected ID<POType.TrackingGroup> trackingGroupId;
	protected transient BigDecimalPropertyValidator trackingGroupIdValidator;
	protected String externalUniqueId;
	protected transient StringPropertyValidator externalUniqueIdValidator;
	protected String name;
	protected transient SimpleTrackedFieldPropertyValidator nameValidator;
	protected String description;
	protected transient StringPropertyValidator descriptionValidator;
	protected String type;
	protected transient StringPropertyValidator typeValidator;
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;
	protected TWUUID versionId;
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;
    TWUUID versionSummaryId;
	protected Set<String> changedProperties;

	/** The cached parent */
    protected TrackingGroup parent;

	// Constructors -------------------------------------------------------------------------------

    /**
        Default constructor
        @generated
     */
     public TrackedVariableAutoGen()
     {
     	super();
     }
	
     /**
        Constructor with parent.
        @param parent the parent of this trackedVariable.
        @generated
     */
    public TrackedVariableAutoGen(TrackingGroup parent)
    {
    	this();
    	setParent(parent);
    }

	// Public -------------------------------------------------------------------------------------

	/**
	 * Returns the cached parent of this {@link TrackedVariable}, or null if none is set.
	 * @return The parent {@link TrackingGroup}
	 * @generated
	 */
	public TrackingGroup getParent()
	{
		return parent;
	}

	/**
	 * Sets the parent of this {@link TrackedVariable} to the given {@link TrackingGroup}.
	 * The parent id of this PO gets set to the parent's id as well.
	 * @generated
	 */
	public void setParent(TrackingGroup parent)
	{
		this.parent = parent;
		setTrackingGroupId(parent == null ? null : parent.getId());
	}

	/**
	 * Returns the parent id of this {@link TrackedVariable}
	 */
	public ID<POType.TrackingGroup> getParentId()
	{
		return parent == null ? getTrackingGroupId() : parent.getId();
	}

	/**
	 * Returns the id of this PO.
	 * @generated
	 */
	@Override
	public ID<POType.TrackedVariable> getId()
	{
		return getTrackedVariableId();
	}

	/**
	 * Sets the id of this PO.
	 * @generated
	 */
	public void setId(ID<POType.TrackedVariable> newValue)
	{
		setTrackedVariableId(newValue);
	}

	/**
	 * Validates this PO's contents
	 * @generated
	 */
	@Override
	public void validate(Collection<ValidationError> validationErrors)
	{
		super.validate(validationErrors);
	}

	@Override
	public void setVersioningContext(VersioningContext context) 
	{
		super.setVersioningContext(context);
	}

	/**
	 * @generated
	 */
	public final POType getPOType()
	{
		return POType.TrackedVariable;
	}

	/**
	 * Getter for the version summary id
	 * @return The TWUUID of versionSummaryId
	 */
	public final TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}
	
	/**
	 * Setter for the version summary id
	 * @param versionSummaryId Sets the TWUUID of versionSummaryId
	 */
	public final void setVersionSummaryId(TWUUID versionSummaryId) {
		this.versionSummaryId = versionSummaryId;
	}

	/**
	 * Used internally to implement finding dependencies among POs
	 * @param sourceId The source identifier
	 * @param location The location
	 * @param dependencies The list to add dependencies to
	 * @generated
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
	{
	}

	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		return false;
	}

	/**
	 * This method gets the property validator for the given property.
	 * @param propertyName the property name that requires an validator.
	 * @return TWPropertyValidator
	 * @generated
	 */
	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName)
	{
		if (propertyName.equals(PROPERTY_TRACKED_VARIABLE_ID))
		{
			if (trackedVariableIdValidator == null)
			{
				trackedVariableIdValidator = new BigDecimalPropertyValidator();
				trackedVariableIdValidator.setPropertyName(propertyName);
				trackedVariableIdValidator.setModelObject(this);
			}
			return trackedVariableIdValidator;
		}

		if (propertyName.equals(PROPERTY_TRACKING_GROUP_ID))
		{
			if (trackingGroupIdValidator == null)
			{
				trackingGroupIdValidator = new BigDecimalPropertyValidator();
				trackingGroupIdValidator.setPropertyName(propertyName);
				trackingGroupIdValidator.setModelObject(this);
			}
			return trackingGroupIdValidator;
		}

		if (propertyName.equals(PROPERTY_EXTERNAL_UNIQUE_ID))
		{
			if (externalUniqueIdValidator == null)
			{
				externalUniqueIdValidator = new StringPropertyValidator();
				externalUniqueIdValidator.setPropertyName(propertyName);
				externalUniqueIdValidator.setModelObject(this);
				externalUniqueIdValidator.setLength(64);
			}
			return externalUniqueIdValidator;
		}

		if (propertyName.equals(PROPERTY_NAME))
		{
			if (nameValidator == null)
			{
				nameValidator = new SimpleTrackedFieldPropertyValidator();
				nameValidator.setPropertyName(propertyName);
				nameValidator.setModelObject(this);
				nameValidator.setLength(30);
			}
			return nameValidator;
		}

		if (propertyName.equals(PROPERTY_DESCRIPTION))
		{
			if (descriptionValidator == null)
			{
				descriptionValidator = new StringPropertyValidator();
				descriptionValidator.setPropertyName(propertyName);
				descriptionValidator.setModelObject(this);
				descriptionValidator.setLength(4000);
			}
			return descriptionValidator;
		}

		if (propertyName.equals(PROPERTY_TYPE))
		{
			if (typeValidator == null)
			{
				typeValidator = new StringPropertyValidator();
				typeValidator.setPropertyName(propertyName);
				typeValidator.setModelObject(this);
				typeValidator.setLength(8);
			}
			return typeValidator;
		}

		if (propertyName.equals(PROPERTY_GUID))
		{
			if (guidValidator == null)
			{
				guidValidator = new StringPropertyValidator();
				guidValidator.setPropertyName(propertyName);
				guidValidator.setModelObject(this);
				guidValidator.setLength(128);
			}
			return guidValidator;
		}

		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			if (lastModifiedValidator == null)
			{
				lastModifiedValidator = new DatePropertyValidator();
				lastModifiedValidator.setPropertyName(propertyName);
				lastModifiedValidator.setModelObject(this);
			}
			return lastModifiedValidator;
		}

		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			if (lastModifiedByUserIdValidator == null)
			{
				lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				lastModifiedByUserIdValidator.setPropertyName(propertyName);
				lastModifiedByUserIdValidator.setModelObject(this);
			}
			return lastModifiedByUserIdValidator;
		}

		return super.getPropertyValidator(propertyName);
	}

	/**
	 * This method gets the names of all properties. Use {@link #getPropertyValue(String)} to get
	 * the value of each property.
	 * @return Collection
	 * @generated
	 */
	@Override
	public Collection<String> getPropertyNames()
	{
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_TRACKED_VARIABLE_ID);
		result.add(PROPERTY_TRACKING_GROUP_ID);
		result.add(PROPERTY_EXTERNAL_UNIQUE_ID);
		result.add(PROPERTY_NAME);
		result.add(PROPERTY_DESCRIPTION);
		result.add(PROPERTY_TYPE);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	/**
	 * This method gets the value of the given property.
	 * @param property the property name to get the value.
	 * @return Object
	 * @generated
	 */
	@Override
	public Object getPropertyValue(String property)
	{
		if (property.equals(PROPERTY_TRACKED_VARIABLE_ID))
		{
			return trackedVariableId;
		}
		if (property.equals(PROPERTY_TRACKING_GROUP_ID))
		{
			return trackingGroupId;
		}
		if (property.equals(PROPERTY_EXTERNAL_UNIQUE_ID))
		{
			return externalUniqueId;
		}
		if (property.equals(PROPERTY_NAME))
		{
			return name;
		}
		if (property.equals(PROPERTY_DESCRIPTION))
		{
			return description;
		}
		if (property.equals(PROPERTY_TYPE))
		{
			return type;
		}
		if (property.equals(PROPERTY_GUID))
		{
			return guid;
		}
		if (property.equals(PROPERTY_VERSION_ID))
		{
			return versionId;
		}
		if (property.equals(PROPERTY_LAST_MODIFIED))
		{
			return lastModified;
		}
		if (property.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			return lastModifiedByUserId;
		}
		return super.getPropertyValue(property);
	}

	/**
	 * This sets the value of the given property.
	 * @param property the property name to set the value.
	 * @param value the value to set to.
	 * @return boolean
	 * @generated
	 */
	@Override
	public boolean setPropertyValue(String property, Object value)
	{
		if (property.equals(PROPERTY_TRACKED_VARIABLE_ID))
		{
			setTrackedVariableId((ID) value);
			return true;
		}
		if (property.equals(PROPERTY_TRACKING_GROUP_ID))
		{
			setTrackingGroupId((ID) value);
			return true;
		}
		if (property.equals(PROPERTY_EXTERNAL_UNIQUE_ID))
		{
			setExternalUniqueId((String) value);
			return true;
		}
		if (property.equals(PROPERTY_NAME))
		{
			setName((String) value);
			return true;
		}
		if (property.equals(PROPERTY_DESCRIPTION))
		{
			setDescription((String) value);
			return true;
		}
		if (property.equals(PROPERTY_TYPE))
		{
			setType((String) value);
			return true;
		}
		if (property.equals(PROPERTY_GUID))
		{
			setGuid((String) value);
			return true;
		}
		if (property.equals(PROPERTY_VERSION_ID))
		{
			setVersionId((TWUUID) value);
			return true;
		}
		if (property.equals(PROPERTY_LAST_MODIFIED))
		{
			setLastModified((Timestamp) value);
			return true;
		}
		if (property.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			setLastModifiedByUserId((ID) value);
			return true;
		}
		return super.setPropertyValue(property, value);
	}

	/**
	 * This clears the modification state of of this model.
	 * @generated
	 */
	@Override
	public void clearLocalModificationState()
	{
		super.clearLocalModificationState();
		changedProperties = CollectionsFactory.newHashSet();
	}

	/**
	 * If the model arrives at a new state (old values must differ from new values),
	 * then the modified flag for the property is set to true.
	 * @param name the name of the property.
	 * @param oldValue the old value of the property.
	 * @param newValue the new value of the property to reset to.
	 * @generated
	 */
	@Override
	protected void firePropertyChange(String name, Object oldValue, Object newValue)
	{
		super.firePropertyChange(name, oldValue, newValue);

		if ((oldValue != null) && (newValue != null))
		{
			if (oldValue.equals(newValue))
			{
				return;
			}
		}
		setPropertyModified(name,true);
	}

	/**
	 * Marks the given property as modified or unmodified.
	 * @param property the property name.
	 * @param modified whether the property is modified.
	 * @generated
	 */
	protected void setPropertyModified(String property, boolean modified)
	{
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
	 * Tells whether the given property has been marked as modified.
	 * @param property the property name to check.
	 * @return boolean
	 * @generated
	 */
	public boolean isPropertyModified(String property)
	{
		return ((changedProperties != null) && changedProperties.contains(property));
	}

	/**
	 * Sets the record state of this object and its children.
	 * @param newState the integer value of the state to set.
	 * @generated
	 */
	@Override
	public void setRecordStateRecursively(int newState)
	{
		super.setRecordStateRecursively(newState);
	}

	/**
	 * Removes this PO from its parent; a PO in record state 1 is only unlisted.
	 * @generated
	 */
	@Override
	public void remove() {
		if (getRecordState() == 1) {
			parent.unlistTrackedVariable((TrackedVariable) this);
		}
		else {
			setRecordState(2);
			parent.removeTrackedVariable((TrackedVariable) this);
		}
	}

	/**
	 * Synchronizes this PO after a save and re-reads the parent id from the parent.
	 * @param keyTransformationMap the updates from the server.
	 * @generated
	 */
	@Override
	public void syncWithServer(Map keyTransformationMap)
	{
		super.syncWithServer(keyTransformationMap);
		if (parent != null) {
			setTrackingGroupId(parent.getId());
			setRecordState(0);
		}
	}

	   /**
	   * Returns the value of the property. 
	   * @return Id
	   * @generated
	   */
		public ID<POType.TrackedVariable> getTrackedVariableId()
		{
			return trackedVariableId;
		}

		/**
		 * The setter method to set property value.
		 * @param newValue the latest value of the property.
		 * @generated
		 */
		public void setTrackedVariableId(ID<POType.TrackedVariable> newValue)
		{
			ID oldValue = trackedVariableId;

			trackedVariableId = newValue;

			firePropertyChange(PROPERTY_TRACKED_VARIABLE_ID, oldValue, newValue);
		}

	   /**
	   * Returns the value of the property. 
	   * @return Id
	   * @generated
	   */
		public ID<POType.TrackingGroup> getTrackingGroupId()
		{
			return trackingGroupId;
		}

		/**
		 * The setter method to set property value.
		 * @param newValue the latest value of the property.
		 * @generated
		 */
		public void setTrackingGroupId(ID<POType.TrackingGroup> newValue)
		{
			ID oldValue = trackingGroupId;

			trackingGroupId = newValue;

			firePropertyChange(PROPERTY_TRACKING_GROUP_ID, oldValue, newValue);
		}

	   /**
	   * Returns the value of the property. 
	   * @return String
	   * @generated
	   */
		public String getExternalUniqueId()
		{
			return externalUniqueId;
		}

		/**
		 * The setter method to set property value.
		 * @param newValue the latest value of the property.
		 * @generated
		 */
		public void setExternalUniqueId(String newValue)
		{
			String oldValue = externalUniqueId;

			externalUniqueId = newValue;

			firePropertyChange(PROPERTY_EXTERNAL_UNIQUE_ID, oldValue, newValue);
		}

	   /**
	   * Returns the value of the property. 
	   * @return String
	   * @generated
	   */
		public String getName()
		{
			return name;
		}

		/**
		 * The setter method to set property value.
		 * @param newValue the latest value of the property.
		 * @generated
		 */
		public void setName(String newValue)
		{
			String oldValue = name;

			name = newValue;

			firePropertyChange(PROPERTY_NAME, oldValue, newValue);
		}

	   /**
	   * Returns the value of the property. 
	   * @return String
	   * @generated
	   */
		public String getDescription()
		{
			return description;
		}

		/**
		 * The setter method to set property value.
		 * @param newValue the latest value of the property.
		 * @generated
		 */
		public void setDescription(String newValue)
		{
			String oldValue = description;

			description = newValue;

			firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
		}

	   /**
	   * Returns the value of the property. 
	   * @return String
	   * @generated
	   */
		public String getType()
		{
			return type;
		}

		/**
		 * The setter method to set property value.
		 * @param newValue the latest value of the property.
		 * @generated
		 */
		public void setType(String newValue)
		{
			String oldValue = type;

			type = newValue;

			firePropertyChange(PROPERTY_TYPE, oldValue, newValue);
		}

	   /**
	   * Returns the value of the property. 
	   * @return String
	   * @generated
	   */
		public String getGuid()
		{
			return guid;
		}

		/**
		 * The setter method to set property value.
		 * @param newValue the latest value of the property.
		 * @generated
		 */
		public void setGuid(String newValue)
		{
			String oldValue = guid;

			guid = newValue;

			firePropertyChange(PROPERTY_GUID, oldValue, newValue);
		}

	   /**
	   * Returns the value of the property. 
	   * @return TWUUID
	   * @generated
	   */
		public TWUUID getVersionId()
		{
			return versionId;
		}

		/**
		 * The setter method to set property value.
		 * @param newValue the latest value of the property.
		 * @generated
		 */
		public void setVersionId(TWUUID newValue)
		{
			TWUUID oldValue = versionId;

			versionId = newValue;

			firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
		}

	   /**
	   * Returns the value of the property. 
	   * @return Timestamp
	   * @generated
	   */
		public Timestamp getLastModified()
		{
			return lastModified;
		}

		/**
		 * The setter method to set property value.
		 * @param newValue the latest value of the property.
		 * @generated
		 */
		public void setLastModified(Timestamp newValue)
		{
			Timestamp oldValue = lastModified;

			lastModified = newValue;

			firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
		}

	   /**
	   * Returns the value of the property. 
	   * @return Id
	   * @generated
	   */
		public ID<POType.User> getLastModifiedByUserId()
		{
			return lastModifiedByUserId;
		}

		/**
		 * The setter method to set property value.
		 * @param newValue the latest value of the property.
		 * @generated
		 */
		public void setLastModifiedByUserId(ID<POType.User> newValue)
		{
			ID oldValue = lastModifiedByUserId;

			lastModifiedByUserId = newValue;

			firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
		}

	   /**
	   * Exports the properties of this PO into the given element. 
	   * @param element the Element to export into.
	   * @param exportImportContext the export/import context.
	   * @generated
	   */
		public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
		{
			try
			{
				element.addContent(ExportImportUtil.exportToElement(TAG_TRACKED_VARIABLE_ID,getTrackedVariableId()));
				element.addContent(ExportImportUtil.exportToElement(TAG_TRACKING_GROUP_ID,getTrackingGroupId()));
				element.addContent(ExportImportUtil.exportToElement(TAG_EXTERNAL_UNIQUE_ID,getExternalUniqueId()));
				element.setAttribute(ATTR_NAME,getName());
				element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION,getDescription()));
				element.addContent(ExportImportUtil.exportToElement(TAG_TYPE,getType()));
				element.addContent(ExportImportUtil.exportToElement(TAG_GUID,getGuid()));
				element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID,getVersionId()));
			}
			catch (Exception ex)
			{
				throw ExportImportException.asExportImportException(ex);
			}
		}

		/**
		 * Reads the properties of this PO from the given exported element. 
		 * @param element the Element to read from.
		 * @param exportImportContext the export/import context.
		 * @generated
		 */
		public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
		{
			try
			{
				ID<POType.TrackedVariable> subPOId = ExportImportUtil.getID(POType.TrackedVariable,element, TAG_TRACKED_VARIABLE_ID);
				if (subPOId != null)
				{
					setTrackedVariableId(subPOId);
				}
				setExternalUniqueId(ExportImportUtil.getString(element, TAG_EXTERNAL_UNIQUE_ID));
				setName(ExportImportUtil.getString(element, TAG_NAME));
				setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
				setType(ExportImportUtil.getString(element, TAG_TYPE));
				if (element.getChild(TAG_GUID) == null)
				{
					setGuid(GUID.generateGUID());
				}
				else
				{
					setGuid(ExportImportUtil.getString(element, TAG_GUID));
				}
			}
			catch (Exception ex)
			{
				throw ExportImportException.asExportImportException(ex);
			}
		}

	/**
	 *	This is the string method to build the string type variable to return.
	 *	@return java.lang.String
	 *	@generated
	 */
	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();

		buf.append(PROPERTY_TRACKED_VARIABLE_ID + "(" + isPropertyModified(PROPERTY_TRACKED_VARIABLE_ID) + ") = " + trackedVariableId);
		buf.append(", " + PROPERTY_TRACKING_GROUP_ID + "(" + isPropertyModified(PROPERTY_TRACKING_GROUP_ID) + ") = " + trackingGroupId);
		buf.append(", " + PROPERTY_EXTERNAL_UNIQUE_ID + "(" + isPropertyModified(PROPERTY_EXTERNAL_UNIQUE_ID) + ") = " + externalUniqueId);
		buf.append(", " + PROPERTY_NAME + "(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
		buf.append(", " + PROPERTY_DESCRIPTION + "(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
		buf.append(", " + PROPERTY_TYPE + "(" + isPropertyModified(PROPERTY_TYPE) + ") = " + type);
		buf.append(", " + PROPERTY_GUID + "(" + isPropertyModified(PROPERTY_GUID) + ") = " + guid);
		buf.append(", " + PROPERTY_VERSION_ID + "(" + isPropertyModified(PROPERTY_VERSION_ID) + ") = " + versionId);
		buf.append(", " + PROPERTY_LAST_MODIFIED + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + lastModified);
		buf.append(", " + PROPERTY_LAST_MODIFIED_BY_USER_ID + "(" + isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + lastModifiedByUserId);
		buf.append(", " + super.toString());

		return buf.toString();
	}

	/**
	 * Appends the properties of this PO to the given element.
	 * @param root the Element root to append to.
	 * @generated
	 */
	@Override
	public void toXML(Element root)
	{
		root.addContent(createElementWithContent(TAG_TRACKED_VARIABLE_ID,trackedVariableId));
		root.addContent(createElementWithContent(TAG_TRACKING_GROUP_ID,trackingGroupId));
		root.addContent(createElementWithContent(TAG_EXTERNAL_UNIQUE_ID,externalUniqueId));
		root.addContent(createElementWithContent(TAG_NAME,name));
		root.addContent(createElementWithContent(TAG_DESCRIPTION,description));
		root.addContent(createElementWithContent(TAG_TYPE,type));
		root.addContent(createElementWithContent(TAG_GUID,guid));
		root.addContent(createElementWithContent(TAG_VERSION_ID,versionId));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED,lastModified));
		root.addContent(createElementWithContent(TAG_LAST_MODIFIED_BY_USER_ID,lastModifiedByUserId));

		super.toXML(root);
	}

	public AbstractPO clonePO() throws AlraNoException
	{
		TrackedVariable cloning = new TrackedVariable(null);
		cloning.setVersioningContext(this.getVersioningContext());
		cloning.setExternalUniqueId(externalUniqueId);
		cloning.setName(name);
		cloning.setDescription(description);
		cloning.setType(type);
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(versionId);
		cloning.setLastModified(lastModified);
		cloning.setLastModifiedByUserId(lastModifiedByUserId);
		cloning.setRecordState(1);
		return cloning;
	}

    public static final UnaryFunction<TrackedVariableAutoGen, ID<POType.TrackingGroup>, RuntimeException> getParentIdFunction = new UnaryFunction<TrackedVariableAutoGen, ID<POType.TrackingGroup>, RuntimeException>()
    {
        @Override
        public ID<POType.TrackingGroup> execute(TrackedVariableAutoGen po)
        {
            return po.getParentId();
        }
    };

}
