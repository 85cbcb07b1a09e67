/*
 * Persistent-object base for a named, versioned set of environment variables that owns a list of
 * EnvironmentVariable children. The property API (getPropertyNames, getPropertyValue,
 * setPropertyValue) dispatches on the PROPERTY_ constants to typed setters. Each setter fires a
 * property change, which records the property name in changedProperties unless the old and new
 * values are equal and non-null. validate, setVersioningContext, prepareSave,
 * clearLocalModificationState, setRecordStateRecursively and syncWithServer each call the
 * superclass first and then the same method on every child. Children dropped through
 * removeEnvironmentVariable wait in removed_environmentVariables until syncWithServer gives them
 * record state 2 and discards the list. export/overlay, toXML and clonePO copy this state into
 * JDOM elements or into a new object.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentVariableSet;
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
 * Several methods cast this to EnvironmentVariableSet, so a concrete subclass that is not an
 * EnvironmentVariableSet fails with ClassCastException when adding children.
 */
public abstract class EnvironmentVariableSetAutoGen extends AbstractLibraryPO<POType.EnvironmentVariableSet> implements Serializable, ModificationAwarePO, NamedPO, DescribedPO, VersionedPO, POWithGUID
{
	/**
	 * Property keys shared by the property API, the validators, the changedProperties set and
	 * toString; toXML also uses them as element names.
	 */
	public static final String PROPERTY_ENV_VAR_SET_ID = "envVarSetId";

	public static final String PROPERTY_NAME = "name";

	public static final String PROPERTY_DESCRIPTION = "description";

	public static final String PROPERTY_GUID = "guid";

	public static final String PROPERTY_VERSION_ID = "versionId";

	public static final String PROPERTY_LAST_MODIFIED = "lastModified";

	public static final String PROPERTY_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	public static final String COLLECTION_ENV_VARS = "environmentVariables";

	/**
	 * Element and attribute names used by export and overlay; export writes the name as an
	 * attribute, while overlay reads it through TAG_NAME.
	 */
	public static final String TAG_ENV_VAR_SET_ID = "envVarSetId";

	public static final String ATTR_NAME = "name";

	public static final String TAG_NAME = "name";

	public static final String TAG_DESCRIPTION = "description";

	public static final String TAG_GUID = "guid";

	public static final String TAG_VERSION_ID = "versionId";

	public static final String TAG_LAST_MODIFIED = "lastModified";

	public static final String TAG_LAST_MODIFIED_BY_USER_ID = "lastModifiedByUserId";

	public static final String TAG_ENV_VAR = "envVar";

	/**
	 * Also exposed as getId/setId; clonePO does not copy it, so a clone starts with a null id.
	 */
	protected ID<POType.EnvironmentVariableSet> envVarSetId;

	protected String name;

	/**
	 * Validators are transient and created lazily in getPropertyValidator, so after
	 * deserialization they are null and are rebuilt on first request.
	 */
	protected transient StringPropertyValidator nameValidator;

	protected String description;

	protected transient StringPropertyValidator descriptionValidator;

	/**
	 * Each new instance gets a fresh GUID at construction; clonePO also assigns a new one instead
	 * of copying this value.
	 */
	protected String guid = GUID.generateGUID();

	protected transient StringPropertyValidator guidValidator;

	protected TWUUID versionId;

	protected Timestamp lastModified;

	protected transient DatePropertyValidator lastModifiedValidator;

	protected ID<POType.User> lastModifiedByUserId;

	protected transient BigDecimalPropertyValidator lastModifiedByUserIdValidator;

	/** @serial */
	TWUUID versionSummaryId;

	/**
	 * Live child list; it may stay null until getEnvironmentVariables or an add method creates it,
	 * which is why code reading the field directly checks for null first.
	 */
	protected List<EnvironmentVariable> environmentVariables;

	/**
	 * Children taken out with removeEnvironmentVariable, held until syncWithServer processes them;
	 * null when nothing is pending.
	 */
	protected List<EnvironmentVariable> removed_environmentVariables;

	/**
	 * Names of properties changed since the last clearLocalModificationState; null until the first
	 * change or clear.
	 */
	protected Set<String> changedProperties;

	/**
	 * Alias for the generic id accessor; both names read and write the same field and fire the
	 * same change event.
	 */
	public ID<POType.EnvironmentVariableSet> getId()
	{
		return this.getEnvVarSetId();
	}

	public void setId(ID<POType.EnvironmentVariableSet> newValue)
	{
		this.setEnvVarSetId(newValue);
	}

	/**
	 * Errors from this object and from every child are appended to the same collection, so the
	 * caller sees all problems in one pass.
	 */
	@Override
	public void validate(Collection<ValidationError> validationErrors)
	{
		super.validate(validationErrors);
		if (this.getEnvironmentVariables() != null)
			for (Iterator iterator = this.getEnvironmentVariables().iterator(); iterator.hasNext();)
			{
				TWModelObject child = (TWModelObject) iterator.next();
				child.validate(validationErrors);
			}
	}

	@Override
	public void setVersioningContext(VersioningContext context)
	{
		// Children receive the same context so that the whole tree is versioned consistently.
		super.setVersioningContext(context);
		if (this.getEnvironmentVariables() != null)
			for (EnvironmentVariable child : this.getEnvironmentVariables())
				child.setVersioningContext(context);
	}

	/**
	 * Gets dependencies (POs that this PO depends on)
	 */
	public List<PODependency> getExternalDependencies()
	{
		// The result comes only from the children, because internalFindDependencies here just
		// recurses; this set's id is passed as the source of every dependency found.
		List<PODependency> ret = CollectionsFactory.newArrayList();
		this.internalFindDependencies(this.envVarSetId, "", ret);
		return ret;
	}

	@Override
	public final POType getPOType()
	{
		return POType.EnvironmentVariableSet;
	}

	public final TWUUID getVersionSummaryId()
	{
		return this.versionSummaryId;
	}

	public final void setVersionSummaryId(TWUUID versionSummaryId)
	{
		this.versionSummaryId = versionSummaryId;
	}

	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
	{
		if (this.getEnvironmentVariables() != null)
			for (EnvironmentVariable child : this.getEnvironmentVariables())
			{
				// Builds a path per child, for example location "" and a child whose external id
				// string is X gives "environmentVariable:X/", which the child extends further.
				String newlocation = location + "environmentVariable:" + ID.toExternalString(child.getId()) + "/";
				child.internalFindDependencies(sourceId, newlocation, l);
			}
	}

	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		// The non-short-circuit |= makes every child apply the updates even after one reports a
		// change; the result is true if any child changed.
		boolean rc = false;
		if (this.getEnvironmentVariables() != null)
			for (EnvironmentVariable child : this.getEnvironmentVariables())
				rc |= child.updateExternalDependencies(dependencyUpdates);
		return rc;
	}

	/**
	 * Each validator is built once and cached in its field; name is limited to length 64 and guid
	 * to 128, while description, lastModified and lastModifiedByUserId get no length limit here.
	 * Any other property, including envVarSetId and versionId, falls through to the superclass.
	 */
	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName)
	{
		if (propertyName.equals(PROPERTY_NAME))
		{
			if (this.nameValidator == null)
			{
				this.nameValidator = new StringPropertyValidator();
				this.nameValidator.setPropertyName(propertyName);
				this.nameValidator.setModelObject(this);
				this.nameValidator.setLength(64);
			}
			return this.nameValidator;
		}
		if (propertyName.equals(PROPERTY_DESCRIPTION))
		{
			if (this.descriptionValidator == null)
			{
				this.descriptionValidator = new StringPropertyValidator();
				this.descriptionValidator.setPropertyName(propertyName);
				this.descriptionValidator.setModelObject(this);
			}
			return this.descriptionValidator;
		}
		if (propertyName.equals(PROPERTY_GUID))
		{
			if (this.guidValidator == null)
			{
				this.guidValidator = new StringPropertyValidator();
				this.guidValidator.setPropertyName(propertyName);
				this.guidValidator.setModelObject(this);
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
		return super.getPropertyValidator(propertyName);
	}

	@Override
	public Collection<String> getPropertyNames()
	{
		// Appends the seven local names to whatever the superclass returns, so that collection
		// must be modifiable.
		Collection<String> result = super.getPropertyNames();
		result.add(PROPERTY_ENV_VAR_SET_ID);
		result.add(PROPERTY_NAME);
		result.add(PROPERTY_DESCRIPTION);
		result.add(PROPERTY_GUID);
		result.add(PROPERTY_VERSION_ID);
		result.add(PROPERTY_LAST_MODIFIED);
		result.add(PROPERTY_LAST_MODIFIED_BY_USER_ID);
		return result;
	}

	@Override
	public Object getPropertyValue(String propertyName)
	{
		// Returns the raw fields directly; unknown names are answered by the superclass.
		if (propertyName.equals(PROPERTY_ENV_VAR_SET_ID))
			return this.envVarSetId;
		if (propertyName.equals(PROPERTY_NAME))
			return this.name;
		if (propertyName.equals(PROPERTY_DESCRIPTION))
			return this.description;
		if (propertyName.equals(PROPERTY_GUID))
			return this.guid;
		if (propertyName.equals(PROPERTY_VERSION_ID))
			return this.versionId;
		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
			return this.lastModified;
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
			return this.lastModifiedByUserId;
		return super.getPropertyValue(propertyName);
	}

	/** @return true if the property was defined. */
	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue)
	{
		// Every branch goes through the setter, so property-change events fire and
		// changedProperties is updated; a value of the wrong type throws ClassCastException from
		// the cast.
		if (propertyName.equals(PROPERTY_ENV_VAR_SET_ID))
		{
			this.setEnvVarSetId((ID) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_NAME))
		{
			this.setName((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_DESCRIPTION))
		{
			this.setDescription((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_GUID))
		{
			this.setGuid((String) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_VERSION_ID))
		{
			this.setVersionId((TWUUID) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED))
		{
			this.setLastModified((Timestamp) propertyValue);
			return true;
		}
		if (propertyName.equals(PROPERTY_LAST_MODIFIED_BY_USER_ID))
		{
			this.setLastModifiedByUserId((ID<POType.User>) propertyValue);
			return true;
		}
		// Names not handled here defer to the superclass, whose boolean is returned unchanged.
		return super.setPropertyValue(propertyName, propertyValue);
	}

	//
	// ModificationAwarePO
	//

	@Override
	public boolean isLocallyModified()
	{
		// Returns at the first sign of change: the superclass first, then each child in list
		// order.
		if (super.isLocallyModified())
			return true;
		// Uses the getter, so a set with no child list yet simply has no children to check.
		for (Iterator iterator = this.getEnvironmentVariables().iterator(); iterator.hasNext();)
		{
			EnvironmentVariable current = (EnvironmentVariable) iterator.next();
			if (current.isLocallyModified())
				return true;
		}
		return false;
	}

	/**
	 * Prepares for a save operation. This is called recursively on the environment variables.
	 */
	@Override
	public void prepareSave()
	{
		// The set prepares itself before its children, so the superclass step always runs before
		// any child's.
		super.prepareSave();
		for (Iterator iterator = this.getEnvironmentVariables().iterator(); iterator.hasNext();)
		{
			EnvironmentVariable current = (EnvironmentVariable) iterator.next();
			current.prepareSave();
		}
	}

	/** Resets the <b>local</b> modification state for this PO, if any is remembered. */
	@Override
	public void clearLocalModificationState()
	{
		// Children are cleared first, then the local set of changed names is replaced with an
		// empty set rather than nulled, so isPropertyModified keeps answering false afterwards.
		super.clearLocalModificationState();
		for (Iterator iterator = this.getEnvironmentVariables().iterator(); iterator.hasNext();)
		{
			EnvironmentVariable current = (EnvironmentVariable) iterator.next();
			current.clearLocalModificationState();
		}
		this.changedProperties = CollectionsFactory.newHashSet();
	}

	@Override
	protected void firePropertyChange(String propName, Object oldValue, Object newValue)
	{
		// Listeners are notified for every call, but the property is marked modified unless both
		// values are non-null and equal: "a" to "a" is ignored, while "a" to null and null to null
		// are both marked.
		super.firePropertyChange(propName, oldValue, newValue);

		if (oldValue != null && newValue != null && oldValue.equals(newValue))
			return;

		this.setPropertyModified(propName, true);
	}

	/**
	 * Creates the set on first use, so it works before any clear; passing false removes the name
	 * if present.
	 */
	protected void setPropertyModified(String property, boolean modified)
	{
		if (this.changedProperties == null)
			this.changedProperties = CollectionsFactory.newHashSet();
		if (modified)
			this.changedProperties.add(property);
		else
			this.changedProperties.remove(property);
	}

	public boolean isPropertyModified(String property)
	{
		// A null set means nothing has been recorded, so the answer is false.
		return (this.changedProperties != null && this.changedProperties.contains(property));
	}

	@Override
	public void setRecordStateRecursively(int newState)
	{
		// Propagates the new state to every child after the set itself, so the whole tree shares
		// one state.
		super.setRecordStateRecursively(newState);
		if (this.getEnvironmentVariables() != null)
			for (Iterator iterator = this.getEnvironmentVariables().iterator(); iterator.hasNext();)
			{
				AbstractPO po = (EnvironmentVariable) iterator.next();
				po.setRecordStateRecursively(newState);
			}
	}

	@Override
	public void syncWithServer(Map updates)
	{
		// Syncs the set and its live children first; only then are the pending removed children
		// handled.
		super.syncWithServer(updates);
		for (EnvironmentVariable current : this.getEnvironmentVariables())
			current.syncWithServer(updates);
		// remove stale objects
		if (this.removed_environmentVariables != null)
		{
			// Each removed child gets record state 2, and the list is dropped so a later sync does
			// not process them again and a re-add no longer finds them there.
			for (EnvironmentVariable current : this.removed_environmentVariables)
				current.setRecordState(2);
			this.removed_environmentVariables = null;
		}

	}

	/** The identifier for this library resource. */
	public ID<POType.EnvironmentVariableSet> getEnvVarSetId()
	{
		return this.envVarSetId;
	}

	/** The identifier for this library resource. */
	public void setEnvVarSetId(ID<POType.EnvironmentVariableSet> newValue)
	{
		// Each setter follows the same order: keep the old value, store the new one, then fire the
		// change so listeners see the updated field.
		ID<POType.EnvironmentVariableSet> oldValue = this.envVarSetId;
		this.envVarSetId = newValue;
		this.firePropertyChange(PROPERTY_ENV_VAR_SET_ID, oldValue, newValue);
	}

	/** A simple string identifier for this library resource. */
	@Override
	public String getName()
	{
		return this.name;
	}

	/** A simple string identifier for this library resource. */
	@Override
	public void setName(String newValue)
	{
		// The superclass setter runs before the local field is stored, so the name is kept both in
		// the superclass and in this field.
		super.setName(newValue);
		String oldValue = this.name;
		this.name = newValue;
		this.firePropertyChange(PROPERTY_NAME, oldValue, newValue);
	}

	/** A human-readable description of this library resource. */
	public String getDescription()
	{
		return this.description;
	}

	/** A human-readable description of this library resource. */
	public void setDescription(String newValue)
	{
		String oldValue = this.description;
		this.description = newValue;
		this.firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);
	}

	/** A globally unique identifier for this library resource. */
	@Override
	public String getGuid()
	{
		return this.guid;
	}

	/** A globally unique identifier for this library resource. */
	public void setGuid(String newValue)
	{
		String oldValue = this.guid;
		this.guid = newValue;
		this.firePropertyChange(PROPERTY_GUID, oldValue, newValue);
	}

	/** The version identifier of this object. */
	public TWUUID getVersionId()
	{
		return this.versionId;
	}

	/** The version identifier of this object. */
	public void setVersionId(TWUUID newValue)
	{
		TWUUID oldValue = this.versionId;
		this.versionId = newValue;
		this.firePropertyChange(PROPERTY_VERSION_ID, oldValue, newValue);
	}

	/** The timestamp this resource was last changed. */
	public Timestamp getLastModified()
	{
		return this.lastModified;
	}

	/** The timestamp this resource was last changed. */
	public void setLastModified(Timestamp newValue)
	{
		Timestamp oldValue = this.lastModified;
		this.lastModified = newValue;
		this.firePropertyChange(PROPERTY_LAST_MODIFIED, oldValue, newValue);
	}

	/** The User/group that last changed this library resource. */
	public ID<POType.User> getLastModifiedByUserId()
	{
		return this.lastModifiedByUserId;
	}

	/** The User/group that last changed this library resource. */
	public void setLastModifiedByUserId(ID<POType.User> newValue)
	{
		ID<POType.User> oldValue = this.lastModifiedByUserId;
		this.lastModifiedByUserId = newValue;
		this.firePropertyChange(PROPERTY_LAST_MODIFIED_BY_USER_ID, oldValue, newValue);
	}

	public List<EnvironmentVariable> getEnvironmentVariables()
	{
		// Returns the live list, creating it if needed; changing it directly skips the
		// added/removed events and the removed-list bookkeeping.
		if (this.environmentVariables == null)
			this.environmentVariables = CollectionsFactory.newArrayList();
		return this.environmentVariables;
	}

	public List<EnvironmentVariable> getRemovedEnvironmentVariables()
	{
		return this.removed_environmentVariables;
	}

	public EnvironmentVariable addEnvironmentVariable()
	{
		// The new child is created with this set as its owner, appended, given this set as parent
		// and given this set's versioning context before the added event fires.
		EnvironmentVariable result = new EnvironmentVariable((EnvironmentVariableSet) this);
		if (this.environmentVariables == null)
			this.environmentVariables = CollectionsFactory.newArrayList();
		this.environmentVariables.add(result);
		result.setParent((EnvironmentVariableSet) this);
		result.setVersioningContext(((EnvironmentVariableSet) this).getVersioningContext());

		this.fireObjectAdded(result);
		return result;
	}

	/**
	 * Accepts a previously instantiated EnvironmentVariable. It differs from the regular addEnvironmentVariable() in
	 * that it does not instantiate a new EnvironmentVariable, but re-uses the given one.
	 */
	public EnvironmentVariable addEnvironmentVariable(EnvironmentVariable result)
	{
		if (this.environmentVariables == null)
			this.environmentVariables = CollectionsFactory.newArrayList();
		// A child found in the pending removed list is taken out of it, so syncWithServer will not
		// give it state 2, and it is set to state 3.
		if (this.removed_environmentVariables != null && this.removed_environmentVariables.remove(result))
			result.setRecordState(3);
		// A child that already has state 2 is put back to state 1 together with its own
		// descendants; the versioning context is left as the given child already has it.
		if (result.getRecordState() == 2)
			result.setRecordStateRecursively(1);
		this.environmentVariables.add(result);
		result.setParent((EnvironmentVariableSet) this);

		this.fireObjectAdded(result);
		return result;
	}

	/**
	 * Removes the child without recording it in the removed list, so syncWithServer never touches
	 * it; the removed event fires even if the child was not in the list.
	 */
	public void unlistEnvironmentVariable(EnvironmentVariable obj)
	{
		if (this.environmentVariables != null)
		{
			this.environmentVariables.remove(obj);
			this.fireObjectRemoved(obj);
		}
	}

	/**
	 * Records the child for syncWithServer; the child is appended to the removed list even if it
	 * was not in the live list, and calling this twice records it twice.
	 */
	public void removeEnvironmentVariable(EnvironmentVariable obj)
	{
		if (this.environmentVariables != null)
		{
			this.environmentVariables.remove(obj);
			if (this.removed_environmentVariables == null)
				this.removed_environmentVariables = new ArrayList<EnvironmentVariable>();
			this.removed_environmentVariables.add(obj);
			this.fireObjectRemoved(obj);
		}
	}

	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
	{
		try
		{
			// Writes id, description, guid and versionId as child elements and the name as an
			// attribute; lastModified and lastModifiedByUserId are not exported.
			element.addContent(ExportImportUtil.exportToElement(TAG_ENV_VAR_SET_ID, this.getEnvVarSetId()));
			element.setAttribute(ATTR_NAME, this.getName());
			element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, this.getDescription()));
			element.addContent(ExportImportUtil.exportToElement(TAG_GUID, this.getGuid()));
			element.addContent(ExportImportUtil.exportToElement(TAG_VERSION_ID, this.getVersionId()));

			// Each child is exported into its own envVar element, in list order.
			for (EnvironmentVariable current : this.getEnvironmentVariables())
			{
				Element newElement = new Element(TAG_ENV_VAR);
				current.export(newElement, exportImportContext);
				element.addContent(newElement);
			}
		}
		catch (Exception e)
		{
			// Any failure, including one from a child, is rethrown as an ExportImportException.
			throw ExportImportException.asExportImportException(e);
		}
	}

	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
	{
		try
		{
			// The name, description and guid are replaced with the element's values through the
			// setters, so each one is marked modified when it differs.
			this.setName(ExportImportUtil.getString(element, TAG_NAME));

			this.setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
			this.setGuid(ExportImportUtil.getString(element, TAG_GUID));

			// Each envVar element adds a brand-new child, so existing children are kept and
			// overlaying the same element twice yields duplicate children.
			for (Element currentElement : (List<Element>) element.getChildren(TAG_ENV_VAR))
			{
				EnvironmentVariable current = this.addEnvironmentVariable();
				current.overlay(currentElement, exportImportContext);
			}
		}
		catch (Exception e)
		{
			throw ExportImportException.asExportImportException(e);
		}
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		// Each entry shows whether the property is modified, for example "name(true) = vars" after
		// the name has been changed.
		buf.append("envVarSetId(" + this.isPropertyModified(PROPERTY_ENV_VAR_SET_ID) + ") = " + this.envVarSetId); //$NON-NLS-1$
		buf.append(", name(" + this.isPropertyModified(PROPERTY_NAME) + ") = " + this.name); //$NON-NLS-1$
		buf.append(", description(" + this.isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + this.description); //$NON-NLS-1$
		buf.append(", guid(" + this.isPropertyModified(PROPERTY_GUID) + ") = " + this.guid); //$NON-NLS-1$
		buf.append(", versionId(" + this.isPropertyModified(PROPERTY_VERSION_ID) + ") = " + this.versionId); //$NON-NLS-1$
		buf.append(", lastModified(" + this.isPropertyModified(PROPERTY_LAST_MODIFIED) + ") = " + this.lastModified); //$NON-NLS-1$
		buf.append(", lastModifiedByUserId(" + this.isPropertyModified(PROPERTY_LAST_MODIFIED_BY_USER_ID) + ") = " + this.lastModifiedByUserId); //$NON-NLS-1$
		buf.append(", " + super.toString()); //$NON-NLS-1$
		return buf.toString();
	}

	@Override
	public void toXML(Element root)
	{
		// Unlike export, this uses the property names as element names and includes lastModified
		// and lastModifiedByUserId.
		root.addContent(createElementWithContent(PROPERTY_ENV_VAR_SET_ID, this.envVarSetId));
		root.addContent(createElementWithContent(PROPERTY_NAME, this.name));
		root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, this.description));
		root.addContent(createElementWithContent(PROPERTY_GUID, this.guid));
		root.addContent(createElementWithContent(PROPERTY_VERSION_ID, this.versionId));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED, this.lastModified));
		root.addContent(createElementWithContent(PROPERTY_LAST_MODIFIED_BY_USER_ID, this.lastModifiedByUserId));

		// Children are written as environmentVariable elements before the superclass adds its own
		// content.
		for (EnvironmentVariable current : this.getEnvironmentVariables())
		{
			Element newElement = new Element("environmentVariable");
			root.addContent(newElement);
			current.toXML(newElement);
		}
		super.toXML(root);
	}

	public AbstractPO clonePO() throws AlraNoException
	{
		// The copy gets the same versioning context first, so the setters that follow run under
		// it; those setters also mark each copied property as modified on the clone.
		EnvironmentVariableSet cloning = new EnvironmentVariableSet();
		cloning.setVersioningContext(this.getVersioningContext());
		cloning.setName(this.name);
		cloning.setDescription(this.description);
		// The clone gets a fresh GUID instead of this one, so the two objects stay distinct.
		cloning.setGuid(GUID.generateGUID());
		cloning.setVersionId(this.versionId);
		cloning.setLastModified(this.lastModified);
		cloning.setLastModifiedByUserId(this.lastModifiedByUserId);
		// The list is filled directly rather than through addEnvironmentVariable, so no added
		// events fire for the cloned children.
		cloning.environmentVariables = CollectionsFactory.newArrayList();
		for (EnvironmentVariable current : this.getEnvironmentVariables())
		{
			EnvironmentVariable currentCloning = (EnvironmentVariable) current.clonePO();
			// The parent field is assigned directly, without calling setParent, to tie each cloned
			// child to the new set.
			currentCloning.parent = cloning;
			cloning.environmentVariables.add(currentCloning);
		}
		// The finished clone is given record state 1, while each cloned child keeps whatever state
		// its own clonePO assigned.
		cloning.setRecordState(1);
		return cloning;
	}
}
