/*
 * Holds the fields of a priority record (id, ranking, default flag, legacy guid, name and
 * description) and exposes them through typed getters and setters and through generic name-keyed
 * access, validation lookup, JDOM export and overlay, XML dumping and cloning. Each typed setter
 * stores the new value and then calls firePropertyChange, which adds the property name to
 * changedProperties unless the old and new values are equal and non-null. isPropertyModified and
 * toString read that set, and clearLocalModificationState empties it. Names this class does not
 * recognise fall through to the parent class.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * represents a Priority
 */
public abstract class PriorityAutoGen extends AbstractRootPO<POType.Priority> implements Serializable, NamedPO, DescribedPO, UnversionedPO {
    /**
     * Property names are the keys for getPropertyValidator, getPropertyValue, setPropertyValue,
     * the modified-property set and the element names written by toXML.
     */
    public static final String PROPERTY_PRIORITY_ID = "priorityId";
    public static final String PROPERTY_RANKING = "ranking";
    public static final String PROPERTY_IS_DEFAULT = "isDefault";
    public static final String PROPERTY_LEGACY_GUID = "legacyGuid";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DESCRIPTION = "description";
    /**
     * Tag names are the element keys used by export and overlay; they hold the same strings as the
     * property names, but name is exported under ATTR_NAME as an attribute.
     */
    public static final String TAG_PRIORITY_ID = "priorityId";
    public static final String TAG_RANKING = "ranking";
    public static final String TAG_IS_DEFAULT = "isDefault";
    public static final String TAG_LEGACY_GUID = "legacyGuid";
    public static final String ATTR_NAME = "name";
    public static final String TAG_NAME = "name";
    public static final String TAG_DESCRIPTION = "description";
	public PriorityAutoGen() {
	}

	/**
	 * The ID of the priority.
	 */
	protected ID<POType.Priority> priorityId;
	/**
	 * Validators are transient and built lazily by getPropertyValidator, so a deserialized
	 * instance rebuilds each one on its next request.
	 */
	protected transient BigDecimalPropertyValidator priorityIdValidator;

	/**
	 * The ranking of the priority.
	 */
	protected BigDecimal ranking;
	protected transient BigDecimalPropertyValidator rankingValidator;

	/**
	 * Indicates if the priority is the default priority.
	 */
	protected boolean isDefault;
	protected transient BooleanPropertyValidator isDefaultValidator;

	/**
	 * The legacy id
	 */
	protected String legacyGuid;
	protected transient StringPropertyValidator legacyGuidValidator;

	/**
	 * The name of the priority.
	 */
	protected String name;
	protected transient StringPropertyValidator nameValidator;

	/**
	 * The description of the priority.
	 */
	protected String description;
	protected transient StringPropertyValidator descriptionValidator;

	/**
	 * Names of properties marked modified. The set stays null until the first recorded change or
	 * the first clearLocalModificationState, and isPropertyModified treats null as nothing
	 * modified.
	 */
	protected Set<String> changedProperties;

    @Override
    public ID<POType.Priority> getId() {
        // The generic id is the priorityId field, so getId and setId share state and change
        // tracking with getPriorityId and setPriorityId.
        return getPriorityId();
    }

    public void setId(final ID<POType.Priority> newValue) {
        setPriorityId(newValue);
    }

	@Override
	public void validate(final Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
	}

	@Override
	public void setVersioningContext(final VersioningContext context) {
		super.setVersioningContext(context);
	}

	public List<PODependency> getExternalDependencies() {
		// internalFindDependencies in this class adds nothing, so the list comes back empty unless
		// a subclass overrides that method.
		final List<PODependency> ret = CollectionsFactory.newArrayList();
		internalFindDependencies(priorityId, "", ret);
		return ret;
	}

	public final POType getPOType() {
		return POType.Priority;
	}

	/**
	 * No outside references on this POType.
	 */
	public void internalFindDependencies(@SuppressWarnings("unused") final ID sourceId, @SuppressWarnings("unused") final String location, @SuppressWarnings("unused") final List<PODependency> dependencies) {
	}

	/**
	 * No outside references on this POType.
	 * 
	 * @return <code>false</code> to indicate no changes were made
	 */
	public boolean updateExternalDependencies(@SuppressWarnings("unused") final Map<Reference, Reference> dependencyUpdates) {
		return false;
	}

	@Override
	public TWPropertyValidator getPropertyValidator(final String propertyName) {
		// propertyName must be non-null because equals is called on it. Each branch creates its
		// validator once per instance and then returns that same cached object.
		if (propertyName.equals(Priority.PROPERTY_PRIORITY_ID)) {
			if (priorityIdValidator == null) {
				priorityIdValidator = new BigDecimalPropertyValidator();
				priorityIdValidator.setPropertyName(propertyName);
				priorityIdValidator.setModelObject(this);
			}

			return priorityIdValidator;

		} else if (propertyName.equals(Priority.PROPERTY_RANKING)) {
			if (rankingValidator == null) {
				rankingValidator = new BigDecimalPropertyValidator();
				rankingValidator.setPropertyName(propertyName);
				rankingValidator.setModelObject(this);
			}

			return rankingValidator;

		} else if (propertyName.equals(Priority.PROPERTY_IS_DEFAULT)) {
			if (isDefaultValidator == null) {
				isDefaultValidator = new BooleanPropertyValidator();
				isDefaultValidator.setPropertyName(propertyName);
				isDefaultValidator.setModelObject(this);
			}

			return isDefaultValidator;

		} else if (propertyName.equals(Priority.PROPERTY_LEGACY_GUID)) {
			if (legacyGuidValidator == null) {
				legacyGuidValidator = new StringPropertyValidator();
				legacyGuidValidator.setPropertyName(propertyName);
				legacyGuidValidator.setModelObject(this);
				// legacyGuid is limited to 128 characters and name to 64; description gets no
				// length set here.
				legacyGuidValidator.setLength(128);
			}

			return legacyGuidValidator;

		} else if (propertyName.equals(Priority.PROPERTY_NAME)) {
			if (nameValidator == null) {
				nameValidator = new StringPropertyValidator();
				nameValidator.setPropertyName(propertyName);
				nameValidator.setModelObject(this);
				nameValidator.setLength(64);
			}

			return nameValidator;

		} else if (propertyName.equals(Priority.PROPERTY_DESCRIPTION)) {
			if (descriptionValidator == null) {
				descriptionValidator = new StringPropertyValidator();
				descriptionValidator.setPropertyName(propertyName);
				descriptionValidator.setModelObject(this);
			}

			return descriptionValidator;

		}

		// Names not matched above are passed to the parent unchanged.
		return super.getPropertyValidator(propertyName);
	}

	@Override
	public Collection<String> getPropertyNames() {
		final Collection<String> result = super.getPropertyNames();
		result.add(Priority.PROPERTY_PRIORITY_ID);
		result.add(Priority.PROPERTY_RANKING);
		result.add(Priority.PROPERTY_IS_DEFAULT);
		result.add(Priority.PROPERTY_LEGACY_GUID);
		result.add(Priority.PROPERTY_NAME);
		result.add(Priority.PROPERTY_DESCRIPTION);
		return result;
	}

	@Override
	public Object getPropertyValue(final String propertyName) {
		if (propertyName.equals(Priority.PROPERTY_PRIORITY_ID)) {
			return priorityId;

		} else if (propertyName.equals(Priority.PROPERTY_RANKING)) {
			return ranking;

		} else if (propertyName.equals(Priority.PROPERTY_IS_DEFAULT)) {
			// The primitive flag is returned boxed, so generic callers always receive a Boolean
			// for this property.
			return isDefault ? Boolean.TRUE : Boolean.FALSE;

		} else if (propertyName.equals(Priority.PROPERTY_LEGACY_GUID)) {
			return legacyGuid;

		} else if (propertyName.equals(Priority.PROPERTY_NAME)) {
			return name;

		} else if (propertyName.equals(Priority.PROPERTY_DESCRIPTION)) {
			return description;

		}

		return super.getPropertyValue(propertyName);
	}

	@Override
	public boolean setPropertyValue(final String propertyName, final Object propertyValue) {
		if (propertyName.equals(Priority.PROPERTY_PRIORITY_ID)) {
			// Each branch goes through the typed setter rather than the field, so generic writes
			// are change-tracked too. The cast fails with ClassCastException on a value of the
			// wrong type.
			setPriorityId((ID<POType.Priority>) propertyValue);
			return true;

		} else if (propertyName.equals(Priority.PROPERTY_RANKING)) {
			setRanking((BigDecimal) propertyValue);
			return true;

		} else if (propertyName.equals(Priority.PROPERTY_IS_DEFAULT)) {
			// The value is unboxed into setIsDefault's boolean parameter, so it must be a non-null
			// Boolean.
			setIsDefault((Boolean) propertyValue);
			return true;

		} else if (propertyName.equals(Priority.PROPERTY_LEGACY_GUID)) {
			setLegacyGuid((String) propertyValue);
			return true;

		} else if (propertyName.equals(Priority.PROPERTY_NAME)) {
			setName((String) propertyValue);
			return true;

		} else if (propertyName.equals(Priority.PROPERTY_DESCRIPTION)) {
			setDescription((String) propertyValue);
			return true;

		}

		// Returns true for the names handled here; any other name gets the parent's result.
		return super.setPropertyValue(propertyName, propertyValue);
	}

	@Override
	public void clearLocalModificationState() {
		super.clearLocalModificationState();

		// Replacing the set with a fresh empty one makes isPropertyModified false for every
		// property until the next change.
		changedProperties = CollectionsFactory.newHashSet();
	}

	/**
	 * Fires property change events
	 * 
	 * @param propName
	 *            the property
	 * @param oldValue
	 *            old value
	 * @param newValue
	 *            new value
	 */
	@Override
	protected void firePropertyChange(final String propName, final Object oldValue, final Object newValue) {
		// The parent is notified first; only after that does this class decide whether to mark the
		// property modified.
		super.firePropertyChange(propName, oldValue, newValue);

		// A property is left unmarked only when both values are non-null and equal. For example,
		// setting name "A" over "A" is skipped, but setting null over null is marked. Setting
		// ranking 1.00 over 1.0 is also marked, because BigDecimal equals compares scale.
		if ((oldValue != null) && (newValue != null) && oldValue.equals(newValue)) {
			return;
		}

		// Marking is never undone here. Setting a property back to its earlier value leaves it
		// marked until setPropertyModified(name, false) or clearLocalModificationState is called.
		setPropertyModified(propName, true);
	}

	/**
	 * Updates the "modified" state of a property.
	 * 
	 * @param property
	 *            the property
	 * @param modified
	 *            true if the property has been modified. False otherwise
	 */
	protected void setPropertyModified(final String property, final boolean modified) {
		// The set is created on demand so tracking works even before clearLocalModificationState
		// has been called.
		if (changedProperties == null) {
			changedProperties = CollectionsFactory.newHashSet();
		}

		if (modified) {
			changedProperties.add(property);

		} else {
			changedProperties.remove(property);
		}
	}

	public boolean isPropertyModified(final String property) {
		return (changedProperties != null) && changedProperties.contains(property);
	}

	@Override
	public void setRecordStateRecursively(final int newState) {
		super.setRecordStateRecursively(newState);
	}

	/**
	 * Property accessor for priorityId
	 * 
	 * @return the value of priorityId
	 */
	public ID<POType.Priority> getPriorityId() {
		return priorityId;
	}

	/**
	 * Setter for priorityId
	 * 
	 * @param newValue
	 *            a ID<POType.Priority> value
	 */
	public void setPriorityId(final ID<POType.Priority> newValue) {
		// The old value is captured before assignment so the change event and the equality check
		// compare the previous value with the new one.
		final ID<POType.Priority> oldValue = priorityId;
		priorityId = newValue;
		firePropertyChange(PROPERTY_PRIORITY_ID, oldValue, newValue);

	}

	/**
	 * Property accessor for ranking
	 * 
	 * @return the value of ranking
	 */
	public BigDecimal getRanking() {
		return ranking;
	}

	/**
	 * Setter for ranking
	 * 
	 * @param newValue
	 *            a BigDecimal value
	 */
	public void setRanking(final BigDecimal newValue) {
		final BigDecimal oldValue = ranking;
		ranking = newValue;
		firePropertyChange(PROPERTY_RANKING, oldValue, newValue);

	}

	/**
	 * Property accessor for isDefault
	 * 
	 * @return the value of isDefault
	 */
	public boolean getIsDefault() {
		return isDefault;
	}

	/**
	 * Setter for isDefault
	 * 
	 * @param newValue
	 *            a boolean value
	 */
	public void setIsDefault(final boolean newValue) {
		// The old value is boxed so firePropertyChange can compare two non-null Booleans. For
		// example, true over true is not marked, while false over true is.
		final Boolean oldValue = isDefault;
		isDefault = newValue;
		firePropertyChange(PROPERTY_IS_DEFAULT, oldValue, isDefault);

	}

	/**
	 * Property accessor for legacyGuid
	 * 
	 * @return the value of legacyGuid
	 */
	public String getLegacyGuid() {
		return legacyGuid;
	}

	/**
	 * Setter for legacyGuid
	 * 
	 * @param newValue
	 *            a String value
	 */
	public void setLegacyGuid(final String newValue) {
		final String oldValue = legacyGuid;
		legacyGuid = newValue;
		firePropertyChange(PROPERTY_LEGACY_GUID, oldValue, newValue);

	}

	/**
	 * Property accessor for name
	 * 
	 * @return the value of name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setter for name
	 * 
	 * @param newValue
	 *            a String value
	 */
	@Override
	public void setName(final String newValue) {
		// Both the parent's name handling and this class's own field are updated; getName and the
		// other accessors here read only the local field.
		super.setName(newValue);
		final String oldValue = name;
		name = newValue;
		firePropertyChange(PROPERTY_NAME, oldValue, newValue);

	}

	/**
	 * Property accessor for description
	 * 
	 * @return the value of description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Setter for description
	 * 
	 * @param newValue
	 *            a String value
	 */
	public void setDescription(final String newValue) {
		final String oldValue = description;
		description = newValue;
		firePropertyChange(PROPERTY_DESCRIPTION, oldValue, newValue);

	}

	/**
	 * Stores this priority object to an element element.
	 * 
	 * @param element
	 *            The element for this priority
	 * @param exportImportContext
	 *            The export import context
	 * @throws ExportImportException
	 *             An error
	 */
	public void export(final Element element, final ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// A failure from any step, including exportToElement, is rethrown as an
			// ExportImportException, and contents already added before the failure stay on the
			// element.
			element.addContent(ExportImportUtil.exportToElement(TAG_PRIORITY_ID, getPriorityId()));
			element.addContent(ExportImportUtil.exportToElement(TAG_RANKING, getRanking()));
			element.addContent(ExportImportUtil.exportToElement(TAG_IS_DEFAULT, getIsDefault()));
			element.addContent(ExportImportUtil.exportToElement(TAG_LEGACY_GUID, getLegacyGuid()));
			// The name goes onto the element as an attribute, not as a child, while the other
			// properties become child elements.
			element.setAttribute(ATTR_NAME, getName());
			element.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, getDescription()));
		} catch (final Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	/**
	 * Overlays the priority with priority data from from an element element.
	 * 
	 * @param element
	 *            The element for this priority
	 * @param exportImportContext
	 *            The export import context
	 * @throws ExportImportException
	 *             An error
	 */
	public void overlay(final Element element, final ExportImportContext exportImportContext) throws ExportImportException {
		try {
			// priorityId is not read, so overlaying keeps the current id. Each value passes
			// through its setter, so every overlaid property that differs, or is null on both
			// sides, is marked modified.
			setRanking(ExportImportUtil.getBigDecimal(element, TAG_RANKING));
			// The value from getBoolean is passed to a boolean parameter, so a missing flag must
			// not come back as null from that call.
			setIsDefault(ExportImportUtil.getBoolean(element, TAG_IS_DEFAULT));
			setLegacyGuid(ExportImportUtil.getString(element, TAG_LEGACY_GUID));
			// The name is read with the same ATTR_NAME key that export used to write it as an
			// attribute.
			setName(ExportImportUtil.getString(element, ATTR_NAME));
			setDescription(ExportImportUtil.getString(element, TAG_DESCRIPTION));
		} catch (final Exception e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();

        // Each entry shows the modified flag in parentheses, e.g. "ranking(true) = 5" after
        // setRanking(5) on a record whose ranking was null.
        buf.append("priorityId(" + isPropertyModified(PROPERTY_PRIORITY_ID) + ") = " + priorityId);
        buf.append(", ranking(" + isPropertyModified(PROPERTY_RANKING) + ") = " + ranking);
        buf.append(", isDefault(" + isPropertyModified(PROPERTY_IS_DEFAULT) + ") = " + isDefault);
        buf.append(", legacyGuid(" + isPropertyModified(PROPERTY_LEGACY_GUID) + ") = " + legacyGuid);
        buf.append(", name(" + isPropertyModified(PROPERTY_NAME) + ") = " + name);
        buf.append(", description(" + isPropertyModified(PROPERTY_DESCRIPTION) + ") = " + description);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    @Override
    public void toXML(final Element root) {
    	// Element names here are the property names, unlike export, and name is written as a child
    	// element rather than an attribute. The parent's content is appended after this class's
    	// six elements.
    	root.addContent(createElementWithContent(PROPERTY_PRIORITY_ID, priorityId));
   		root.addContent(createElementWithContent(PROPERTY_RANKING, ranking));
   		root.addContent(createElementWithContent(PROPERTY_IS_DEFAULT, isDefault));
   		root.addContent(createElementWithContent(PROPERTY_LEGACY_GUID, legacyGuid));
   		root.addContent(createElementWithContent(PROPERTY_NAME, name));
   		root.addContent(createElementWithContent(PROPERTY_DESCRIPTION, description));
   		super.toXML(root);
    }

    public AbstractPO clonePO() throws AlraNoException {
    	// The copy receives every field except priorityId. Because the values go through the
    	// clone's setters, each copy is change-tracked in the same way as any other set.
    	final Priority cloning = new Priority();
    	// The versioning context is copied before the field values are set, so the clone shares
    	// the source's context when those setters run.
    	cloning.setVersioningContext(getVersioningContext());
    	cloning.setRanking(ranking);
    	cloning.setIsDefault(isDefault);
    	cloning.setLegacyGuid(legacyGuid);
    	cloning.setName(name);
    	cloning.setDescription(description);
    	// record state 1 marks the clone as a new record
   		cloning.setRecordState(1);
    	return cloning;
    }
}
