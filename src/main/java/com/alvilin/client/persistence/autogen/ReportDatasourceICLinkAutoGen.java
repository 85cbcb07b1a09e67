package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportDatasourceICLink;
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

/** 
 * This class represents the 'generated' part of {@link ReportDatasourceICLink}.
 */
public abstract class ReportDatasourceICLinkAutoGen extends AbstractPO<POType.ReportDatasourceICLink>	
	implements Serializable, ModificationAwarePO, VersionedPO, POWithGUID
{
	/**
		 * The property name for a ReportDatasourceICLink: reportDatasourceIcLinkId.
		 */
		public static final String PROPERTY_REPORT_DATASOURCE_IC_LINK_ID = "reportDatasourceIcLinkId";
		
		/**
		 * The property name for a ReportDatasourceICLink: reportDatasourceId.
		 */
		public static final String PROPERTY_REPORT_DATASOURCE_ID = "reportDatasourceId";
		
		/**
		 * The property name for a ReportDatasourceICLink: pos.
		 */
		public static final String PROPERTY_POS = "pos";
		
		/**
		 * The property name for a ReportDatasourceICLink: icRef.
		 */
		public static final String PROPERTY_IC_REF = "icRef";
		
		/**
		 * The property name for a ReportDatasourceICLink: guid.
		 */
		public static final String PROPERTY_GUID = "guid";
		
		/**
		 * The property name for a ReportDatasourceICLink: versionId.
		 */
		public static final String PROPERTY_VERSION_ID = "versionId";
		
		/**
		 * The property name for a ReportDatasourceICLink: lastModified.
		 */
		public static final String PROPERTY_LAST_MODIFIED = "lastModified";
		
		/**
		 * The property name for a ReportDatasourceICLink: lastModifiedByUserId.
		 */
		public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
		

		/**
		 * The XML tag for: reportDatasourceIcLinkId.
		 */
		public static final String TAG_REPORT_DATASOURCE_IC_LINK_ID = "reportDatasourceIcLinkId";
		
		/**
		 * The XML tag for: reportDatasourceId.
		 */
		public static final String TAG_REPORT_DATASOURCE_ID = "reportDatasourceId";
		
		/**
		 * The XML tag for: pos.
		 */
		public static final String TAG_POS = "pos";
		
		/**
		 * The XML tag for: icRef.
		 */
		public static final String TAG_IC_REF = "icRef";
		
		/**
		 * The XML tag for: guid.
		 */
		public static final String TAG_GUID = "guid";
		
		/**
		 * The XML tag for: versionId.
		 */
		public static final String TAG_VERSION_ID = "versionId";
		
		/**
		 * The XML tag for: lastModified.
		 */
		public static final String TAG_LAST_MODIFIED = "lastModified";
		
		/**
		 * The XML tag for: lastModifiedByUserId.
		 */
		public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";
		

	/**
	 * the reportDatasourceIcLinkId property, which maps to the Id property
	 */
	protected ID<POType.ReportDatasourceICLink> reportDatasourceIcLinkId;
	protected transient BigDecimalPropertyValidator reportDatasourceIcLinkIdValidator;

	/**
	 * the reportDatasourceId property, which maps to the ParentId property
	 */
	protected ID<POType.ReportDatasource> reportDatasourceId;
	protected transient BigDecimalPropertyValidator reportDatasourceIdValidator;

	/**
	 * the pos property
	 */
	protected BigDecimal pos;
	protected transient BigDecimalPropertyValidator posValidator;

	/**
	 * the icRef property
	 */
	protected Reference<POType.IC> icRef;

	/**
	 * unique identifier used across server boundries...
	 */
	protected String guid = GUID.generateGUID();
	protected transient StringPropertyValidator guidValidator;

	/**
	 * the version id of this object
	 */
	protected TWUUID versionId;

	/**
	 * the date and time at which the server last saved this object
	 */
	protected Timestamp lastModified;
	protected transient DatePropertyValidator lastModifiedValidator;

	/**
	 * the user, who's persistence layer last saved this object
	 */
	protected ID<POType.User> lastModifiedByUserId;
	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/**
	 * The version summary ID that this object belongs to
	 */
	TWUUID versionSummaryId;

	/**
	 * the set of properties modified since the start of the current session 
	 */
	protected Set<String> changedProperties;

	/**
	 * the parent, which can be null
	 */
	protected ReportDatasource parent;

	/**
	 * completely non-functional constructor:
	 */
	public ReportDatasourceICLinkAutoGen()
	{
		// default does nothing
	}

	/**
	 * the constructor
	 * This constructor is to be used ONLY by a collection on the parent whenever a new child link is created.
	 * Developers who want to create a new PO or a whole new arrangement use constructor without parameters instead.
	 * @param parent which may be null
	 */
	public ReportDatasourceICLinkAutoGen(final ReportDatasource parent)
	{
		// Runs the field initializers first, so guid already holds a fresh value before the parent
		// is attached.
		this();
		this.setParent(parent);
	}

	/**
	 * Get the parent object
	 * @return the parent, may return null
	 */
	public ReportDatasource getParent()
	{
		return this.parent;
	}
	
	/**
	 * Set a parent.
	 * @param parent the object to set as parent, can be null
	 */
	public void setParent(final ReportDatasource parent)
	{
		this.parent = parent;
		// Keeps the stored parent key in step with the parent object; detaching with null also
		// clears reportDatasourceId and so marks it modified.
		this.setReportDatasourceId(parent == null ? null : parent.getId());
	}

	/**
	 * Get the parent ID 
	 * @return the parent ID
	 */
	public ID<POType.ReportDatasource> getParentId()
	{
		// An attached parent wins over the stored reportDatasourceId, so the answer follows the
		// parent even before its ID has been copied into this link.
		return parent == null ? this.getReportDatasourceId() : parent.getId();
	}

	/**
	 * get the id of this object. In a PO this is equal to getReportDatasourceIcLinkId.
	 *
	 */
	@Override
	public ID<POType.ReportDatasourceICLink>	getId()
	{
		return this.getReportDatasourceIcLinkId();
	}

	/**
	 * set the id of this object use with care.
	 *fits in the case when a new object is added to a server (remember incoming) and we want to override the ID here with
	 * a value set over there.
	 * @param newValue is the new ID
	 */
	public void setId(final ID<POType.ReportDatasourceICLink> newValue)
	{
		this.setReportDatasourceIcLinkId(newValue);
	}
	
	/**
	 * Validate the object and on error add messages to the given buffer.
	 * @param validationErrors where error messages are placed. Note, it may not be modified on success so do not put warnings etc here.
	 */
	@Override
	public void validate(final Collection<ValidationError> validationErrors)
	{
		super.validate(validationErrors);	
	}

	/**
	 * Set versioning context for this PO and all its children 
	 * @param context versioning context 
	 */ 
	@Override
	public void setVersioningContext(final VersioningContext context)
	{
		super.setVersioningContext(context);
	}

	/**
	 * @return the type of this object.
	 */
	public final POType getPOType()
	{
		return POType.ReportDatasourceICLink;
	}

	/**
	 * Get versionSummaryId
	 * @return the versionSummaryId
	 */
	public final TWUUID getVersionSummaryId()
	{
		return versionSummaryId;
	}

	/**
	 * Set the versionSummaryId to given value
	 * @param versionSummaryId to set to
	 */
	public final void setVersionSummaryId(TWUUID versionSummaryId)
	{
		this.versionSummaryId = versionSummaryId;
	}

	/**
	 * add the references made by one PO to foreign POs into the list of dependencies
	 * @param l the list to add the dependency to
	 */
	public void internalFindDependencies(final ID sourceId, final String location, final List<PODependency> l)
	{
		if (icRef != null)
		{
			// The location is joined directly with the property name, so a caller passing "a."
			// records the dependency at "a.icRef".
			PODependency dependency = new PODependency(sourceId, location + PROPERTY_IC_REF, icRef );
			l.add(dependency);
		}

	}

	/**
	 * update its foreign dependencies as provided by dependencyUpdates. Its a map from
	 * "old" (i.e. not valid anymore) to new replacement reference.
	 * @param dependencyUpdates
	 * @return true when dependencies have successfully been updated.
	 */
	public boolean updateExternalDependencies(final Map<Reference, Reference> dependencyUpdates)
	{
		// Returns false when icRef is null or has no replacement in the map; a key mapped to null
		// still counts as found and clears icRef.
		boolean rc = false;
		if (icRef != null)
		{
			Reference key = icRef;
			if (dependencyUpdates.containsKey(key))
			{
				// The replacement goes through the setter so the change is fired and icRef is
				// marked modified.
				this.setIcRef(POType.IC.cast(dependencyUpdates.get(key)));
				rc = true;
			}
		}

		return rc;
	}

	/**
	 * Get the property validator that handles the given name.
	 *
	 * @return the property validator.
	 * @param propertyName the (Bindable) name of the property
	 */
	@Override
	public TWPropertyValidator getPropertyValidator(final String propertyName)
	{
		// now dispatch within one's specific attributes.
		if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_IC_LINK_ID))
		{
			// Validators are built lazily and cached; the fields are transient, so after
			// deserialization they are simply rebuilt on next request.
			if (this.reportDatasourceIcLinkIdValidator == null)
			{
				this.reportDatasourceIcLinkIdValidator = new BigDecimalPropertyValidator();
				this.reportDatasourceIcLinkIdValidator.setPropertyName(propertyName);
				this.reportDatasourceIcLinkIdValidator.setModelObject(this);
			}
			return this.reportDatasourceIcLinkIdValidator;
		}

		if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_ID))
		{
			if (this.reportDatasourceIdValidator == null)
			{
				this.reportDatasourceIdValidator = new BigDecimalPropertyValidator();
				this.reportDatasourceIdValidator.setPropertyName(propertyName);
				this.reportDatasourceIdValidator.setModelObject(this);
			}
			return this.reportDatasourceIdValidator;
		}

		if (propertyName.equals(PROPERTY_POS))
		{
			if (this.posValidator == null)
			{
				this.posValidator = new BigDecimalPropertyValidator();
				this.posValidator.setPropertyName(propertyName);
				this.posValidator.setModelObject(this);
			}
			return this.posValidator;
		}

		if (propertyName.equals(PROPERTY_GUID))
		{
			if (this.guidValidator == null)
			{
				this.guidValidator = new StringPropertyValidator();
				this.guidValidator.setPropertyName(propertyName);
				this.guidValidator.setModelObject(this);
				// 128 is the length limit the string validator applies to guid.
				this.guidValidator.setLength(128);
			}
			return this.guidValidator;
		}

		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			if (this.lastModifiedValidator == null)
			{
				this.lastModifiedValidator = new DatePropertyValidator();
				this.lastModifiedValidator.setPropertyName(propertyName);
				this.lastModifiedValidator.setModelObject(this);
			}
			return this.lastModifiedValidator;
		}

		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			if (this.lastModifiedByUserIdValidator == null)
			{
				this.lastModifiedByUserIdValidator = new BigDecimalPropertyValidator();
				this.lastModifiedByUserIdValidator.setPropertyName(propertyName);
				this.lastModifiedByUserIdValidator.setModelObject(this);
			}
			return this.lastModifiedByUserIdValidator;
		}

		// for all other, dispatch upward
		return super.getPropertyValidator(propertyName);
	}	


	/**
	 * get the property names, of a PO.
	 * Note that composition, i.e. links to sub collections with their own ID, are NOT mentioned in here.
	 * @return the collection of property names of a PO. (see Updateable's Bindable, BM's property names)
	 */
	@Override
	public Collection<String> getPropertyNames()
	{
		// The superclass collection is extended in place, so its names come first and this level's
		// are appended.
		Collection<String> result = super.getPropertyNames();

		// add the other attributes of myself.
		result.add(PROPERTY_REPORT_DATASOURCE_IC_LINK_ID);
		result.add(PROPERTY_REPORT_DATASOURCE_ID);
		result.add(PROPERTY_POS);
		result.add(PROPERTY_IC_REF);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);

		return result;
	}

	/**
	 * get the property value.
	 * @param propertyName the (Bindable) name of the property
	 * @return the value
	 */
	@Override
	public Object getPropertyValue(final String propertyName)
	{
		// now dispatch within one's specific attributes.
		if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_IC_LINK_ID))
		{
			return reportDatasourceIcLinkId;
		}

		if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_ID))
		{
			return reportDatasourceId;
		}

		if (propertyName.equals(PROPERTY_POS))
		{
			return pos;
		}

		if (propertyName.equals(PROPERTY_IC_REF))
		{
			return icRef;
		}

		if (propertyName.equals(PROPERTY_GUID))
		{
			return guid;
		}

		if (propertyName.equals(PROPERTY_VERSION_ID))
		{
			return versionId;
		}

		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			return lastModified;
		}

		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			return lastModifiedByUserId;
		}

		// for all other, dispatch upward
		return super.getPropertyValue(propertyName);
	}	

	/**
	 * Set the property value. Note that a parent link should not be set here; but through the parent object instead.
	 * @param propertyName the (Bindable) name of the property
	 * @param propertyValue the value to be set
	 * @return whether this was one of the known properties (i.e. true). In case of false this
	 * particular set is also available for implementation in a subclass.
	 */
	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue)
	{
		if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_IC_LINK_ID))
		{
			// The casts are unchecked; a value of the wrong type fails with ClassCastException
			// here, or for generic IDs and references only later where the value is used.
			setReportDatasourceIcLinkId((ID<POType.ReportDatasourceICLink>)propertyValue);
			return true;
		}

		if (propertyName.equals(PROPERTY_REPORT_DATASOURCE_ID))
		{
			setReportDatasourceId((ID<POType.ReportDatasource>)propertyValue);
			return true;
		}

		if (propertyName.equals(PROPERTY_POS))
		{
			setPos((BigDecimal)propertyValue);
			return true;
		}

		if (propertyName.equals(PROPERTY_IC_REF))
		{
			setIcRef((Reference<POType.IC>)propertyValue);
			return true;
		}

		if (propertyName.equals(PROPERTY_GUID))
		{
			setGuid((String)propertyValue);
			return true;
		}

		if (propertyName.equals(PROPERTY_VERSION_ID))
		{
			setVersionId((TWUUID)propertyValue);
			return true;
		}

		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			setLastModified((Timestamp)propertyValue);
			return true;
		}

		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			setLastModifiedByUserId((ID<POType.User>)propertyValue);
			return true;
		}

		// for all other, dispatch upward
		return super.setPropertyValue(propertyName, propertyValue);
	}

	///////////////////////////////////////////////////////////////////////////
	// Implementation of ModificationAwarePO
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Initialize the notion of which bindables are modified.
	 */
	@Override
	public void clearLocalModificationState()
	{
		super.clearLocalModificationState();
		// A new empty set replaces the old one, so every property reads as unmodified afterwards.
		changedProperties = CollectionsFactory.newHashSet();
	}

	/**
	 * Listen as well to changes.
	 */
	@Override
	protected void firePropertyChange(String propName, Object oldValue, Object newValue)
	{
		super.firePropertyChange(propName, oldValue, newValue);
		// A null on either side always counts as a change, so setting null over null still marks
		// the property modified. Only two equal non-null values are skipped, after listeners were
		// already notified.
		if (oldValue != null && newValue != null && oldValue.equals(newValue))
		{
			// No change; skip the rest
			return;
		}
		setPropertyModified(propName, true);
	}


	/**
	 * Register in our list of changes whether this property has been updated.
	 */
	protected void setPropertyModified(String property, boolean modified)
	{
		// changedProperties may still be null before clearLocalModificationState runs, so the set
		// is created on first use instead of failing.
		if (changedProperties == null)
			changedProperties = CollectionsFactory.newHashSet();
		if (modified)
			changedProperties.add(property);
		else
			changedProperties.remove(property);
	}

	/**
	 * Did you set this property already? Can be, even if the value is still unchanged.
	 */
	public boolean isPropertyModified(String property)
	{
		// Before any modification state exists this answers false for every property rather than
		// throwing.
		return changedProperties != null && changedProperties.contains(property);
	}


	/**
	 * set the record state over the entire tree of objects.
	 * @param newState is the new state to be passed to the full tree of objects including myself.
	 */
	@Override
	public void setRecordStateRecursively(final int newState)	
	{
		super.setRecordStateRecursively(newState);
	}

	/**
	 * implementation of ModificationAwarePO#remove officially for a collection.
	 * A record in state 1 is only unlisted from the parent; any other record is
	 * flagged with state 2 and removed from the parent's collection.
	 */
	@Override
	public void remove()
	{
		// State 1 means this link was never saved, so it is only unlisted from the parent; any
		// other state is flagged 2 first so the parent's remove call can queue a deletion. parent
		// is dereferenced without a check, so a link with no parent fails here.
		if (this.getRecordState() == 1)
		{
			// just take it out of the parent's list
			parent.unlistReportDatasourceICLink((ReportDatasourceICLink)this);
		} else
		{
			// flag it for deletion
			this.setRecordState(2);
			// then make sure we get no longer listed...
			parent.removeReportDatasourceICLink((ReportDatasourceICLink)this);
		}
	}

	/**
	 * Override syncWithServer to copy the parent's ID back into reportDatasourceId
	 * after the synchronization and reset the record state.
	 */
	@Override
	public void syncWithServer(final Map updates)
	{
		super.syncWithServer(updates);
		// The parent may have received its server ID during the sync, so that ID is copied back
		// into the foreign key. The record state is reset to 0 only when a parent is attached; an
		// orphan keeps its state.
		if (parent != null)
		{
			this.setReportDatasourceId(parent.getId());
			this.setRecordState(0);
		}
	}

	/**
	 * get the reportDatasourceIcLinkId property of the PO. This maps to the Id property of the object.
	 */
	public ID<POType.ReportDatasourceICLink>	getReportDatasourceIcLinkId()
	{
		return this.reportDatasourceIcLinkId;
	}

	/**
	 * set the reportDatasourceIcLinkId property of the PO. This maps to the Id property of the object.
	 * @param newValue is the new value to set.
	 */
	public void setReportDatasourceIcLinkId(final ID<POType.ReportDatasourceICLink> newValue)
	{
		ID<POType.ReportDatasourceICLink> oldValue = this.reportDatasourceIcLinkId;
		this.reportDatasourceIcLinkId = newValue;
		// Every setter fires after the field is assigned, so listeners reading the object see the
		// new value.
		this.firePropertyChange(PROPERTY_REPORT_DATASOURCE_IC_LINK_ID, oldValue, newValue);
	}

	/**
	 * get the reportDatasourceId property of the PO. This maps to the ParentId property of the object.
	 */
	public ID<POType.ReportDatasource>	getReportDatasourceId()
	{
		return this.reportDatasourceId;
	}

	/**
	 * set the reportDatasourceId property of the PO. This maps to the ParentId property of the object.
	 * @param newValue is the new value to set.
	 */
	public void setReportDatasourceId(final ID<POType.ReportDatasource> newValue)
	{
		ID<POType.ReportDatasource> oldValue = this.reportDatasourceId;
		this.reportDatasourceId = newValue;
		this.firePropertyChange(PROPERTY_REPORT_DATASOURCE_ID, oldValue, newValue);
	}

	/**
	 * get the pos property of the PO. 
	 */
	public BigDecimal	getPos()
	{
		return this.pos;
	}

	/**
	 * set the pos property of the PO. 
	 * @param newValue is the new value to set.
	 */
	public void setPos(final BigDecimal newValue)
	{
		BigDecimal oldValue = this.pos;
		this.pos = newValue;
		this.firePropertyChange(PROPERTY_POS, oldValue, newValue);
	}

	/**
	 * get the icRef property of the PO. 
	 */
	public Reference<POType.IC>	getIcRef()
	{
		return this.icRef;
	}

	/**
	 * set the icRef property of the PO. 
	 * @param newValue is the new value to set.
	 */
	public void setIcRef(final Reference<POType.IC> newValue)
	{
		Reference<POType.IC> oldValue = this.icRef;
		this.icRef = newValue;
		this.firePropertyChange(PROPERTY_IC_REF, oldValue, newValue);
	}

	/**
	 * get the guid property of the PO. unique identifier used across server boundries...
	 */
	public String	getGuid()
	{
		return this.guid;
	}

	/**
	 * set the guid property of the PO. unique identifier used across server boundries...
	 * @param newValue is the new value to set.
	 */
	public void setGuid(final String newValue)
	{
		String oldValue = this.guid;
		this.guid = newValue;
		this.firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	/**
	 * get the versionId property of the PO.
	 */
	public TWUUID	getVersionId()
	{
		return this.versionId;
	}

	/**
	 * set the versionId property of the PO.
	 * @param newValue is the new value to set.
	 */
	public void setVersionId(final TWUUID newValue)
	{
		TWUUID oldValue = this.versionId;
		this.versionId = newValue;
		this.firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	/**
	 * get the lastModified property of the PO. the date and time at which the server last saved this object
	 */
	public Timestamp	getLastModified()
	{
		return this.lastModified;
	}

	/**
	 * set the lastModified property of the PO. the date and time at which the server last saved this object
	 * @param newValue is the new value to set.
	 */
	public void setLastModified(final Timestamp newValue)
	{
		Timestamp oldValue = this.lastModified;
		this.lastModified = newValue;
		this.firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	/**
	 * get the lastModifiedByUserId property of the PO. the user, who's persistence layer last saved this object
	 */
	public ID<POType.User>	getLastModifiedByUserId()
	{
		return this.lastModifiedByUserId;
	}

	/**
	 * set the lastModifiedByUserId property of the PO. the user, who's persistence layer last saved this object
	 * @param newValue is the new value to set.
	 */
	public void setLastModifiedByUserId(final ID<POType.User> newValue)
	{
		ID<POType.User> oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		this.firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	/**
	 * export the contents of the PO onto the given element.
	 * @param elementParam element to copy onto
	 * @param exportImportContext the context that carries extra info for export/import
	 */
	public void export(final org.jdom.Element elementParam, final ExportImportContext exportImportContext) throws ExportImportException
	{
		// Only the six identity and content properties are exported; lastModified and
		// lastModifiedByUserId stay local to the server that saved the object.
		try
		{
			// export regular properties
			elementParam.addContent(ExportImportUtil.exportToElement(TAG_REPORT_DATASOURCE_IC_LINK_ID, getReportDatasourceIcLinkId()));
			elementParam.addContent(ExportImportUtil.exportToElement(TAG_REPORT_DATASOURCE_ID, getReportDatasourceId()));
			elementParam.addContent(ExportImportUtil.exportToElement(TAG_POS, getPos()));
			elementParam.addContent(ExportImportUtil.exportToElement(TAG_IC_REF, getIcRef()));
			elementParam.addContent(ExportImportUtil.exportToElement(TAG_GUID, getGuid()));
			elementParam.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, getVersionId()));
		} catch (Exception e)
		{
			// Any failure, checked or runtime, reaches callers as an ExportImportException.
			throw ExportImportException.asExportImportException(e);
		}
	}
	
	/**
	 * overlay a PO with the contents from the given element as in put in a previously exported element.
	 * @param elementParam element from which the contents is taken
	 * @param exportImportContext the context that carries extra info for export/import
	 */
	public void overlay(final org.jdom.Element elementParam, final ExportImportContext exportImportContext) throws ExportImportException
	{
		try
		{
			// import regular properties
			ID<POType.ReportDatasourceICLink> subPOId = ExportImportUtil.getID((POType) POType.ReportDatasourceICLink, elementParam, TAG_REPORT_DATASOURCE_IC_LINK_ID);
			// An element without an ID keeps the current ID rather than clearing it.
			if (subPOId != null)
			{
				setReportDatasourceIcLinkId(subPOId);
			}
			// The parent key is not read back from the element; it comes from the parent the link
			// is attached to.
			setPos(ExportImportUtil.getBigDecimal(elementParam, TAG_POS));
			setIcRef((Reference<POType.IC>) ExportImportUtil.getReference((POType) POType.IC, ExportImportUtil.getChildElement(elementParam, TAG_IC_REF)));
			// A missing guid element yields a fresh GUID, so older exports without one still
			// import with a unique identifier.
			if (elementParam.getChild(TAG_GUID) == null)
			{
				setGuid(GUID.generateGUID());
			} else
			{
				setGuid(ExportImportUtil.getString(elementParam, TAG_GUID));
			}
		} catch (Exception e)
		{
			throw ExportImportException.asExportImportException(e);
		}
	}
	

	/**
	 * translate instance to readable string.
	 */
	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();

		// first this level's attributes.
		buf.append("reportDatasourceIcLinkId" + "(" + isPropertyModified("reportDatasourceIcLinkId") + ")" + " = "+this.reportDatasourceIcLinkId);
		buf.append(", reportDatasourceId" + "(" + isPropertyModified("reportDatasourceId") + ")" + " = "+this.reportDatasourceId);
		buf.append(", pos" + "(" + isPropertyModified("pos") + ")" + " = "+this.pos);
		buf.append(", icRef" + "(" + isPropertyModified("icRef") + ")" + " = "+this.icRef);
		buf.append(", guid" + "(" + isPropertyModified("guid") + ")" + " = "+this.guid);
		buf.append(", versionId" + "(" + isPropertyModified("versionId") + ")" + " = "+this.versionId);
		buf.append(", lastModified" + "(" + isPropertyModified("lastModified") + ")" + " = "+this.lastModified);
		buf.append(", lastModifiedByUserId" + "(" + isPropertyModified("lastModifiedByUserId") + ")" + " = "+this.lastModifiedByUserId);

		// the superclass
		buf.append(", " + super.toString());

		return buf.toString();
	}


	/**
	 * write this PO into an XML Document, appending all content into the given root
	 * @param root the root that will contain the actual content
	 */
	@Override
	public void toXML(Element root)
	{
		// first add this level's attributes
		root.addContent(createElementWithContent("reportDatasourceIcLinkId", this.reportDatasourceIcLinkId));
		root.addContent(createElementWithContent("reportDatasourceId", this.reportDatasourceId));
		root.addContent(createElementWithContent("pos", this.pos));
		root.addContent(createElementWithContent("icRef", this.icRef));
		root.addContent(createElementWithContent("guid", this.guid));
		root.addContent(createElementWithContent("versionId", this.versionId));
		root.addContent(createElementWithContent("lastModified", this.lastModified));
		root.addContent(createElementWithContent("lastModifiedByUserId", this.lastModifiedByUserId));

		// and lastly do the superclass
		super.toXML(root);
	}

	/**
	 * Create a copy of this PO without ID and parent, with a fresh GUID and record state 1.
	 * @return a clone of this PO.
	 * @throws AlraNoException in cases where failure occurs
	 */
	public AbstractPO clonePO() throws AlraNoException 
	{
		// A null parent leaves reportDatasourceId null, so the clone belongs to no datasource
		// until a collection adopts it.
		ReportDatasourceICLink cloning = new ReportDatasourceICLink((ReportDatasource)null);

		// copy appropriate fields, the ID is not copied.
		cloning.setVersioningContext(this.getVersioningContext());
		cloning.setPos(this.pos);

		// these are the real reference fields, copy them now. 
		cloning.setIcRef(this.icRef);

		// The clone gets its own GUID so it is never mistaken for the source object across
		// servers; the ID stays unset for the same reason.
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(this.versionId);
		cloning.setLastModified(this.lastModified);
		cloning.setLastModifiedByUserId(this.lastModifiedByUserId);

		// All done.
		cloning.setRecordState(1);
		return cloning;
	}

	/**
	 * A Function that can extract the parent key from a ReportDatasourceICLink.
	 */
	public static final UnaryFunction<ReportDatasourceICLinkAutoGen, ID<POType.ReportDatasource>, RuntimeException> getParentIdFunction =
		new UnaryFunction<ReportDatasourceICLinkAutoGen, ID<POType.ReportDatasource>, RuntimeException>()
		{
			public ID<POType.ReportDatasource> execute(ReportDatasourceICLinkAutoGen po)
			{
				// Goes through getParentId, so grouping by this function sees the attached
				// parent's ID when a parent is set.
				return po.getParentId();
			}
		};

}
