package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Generated persistence base for a holiday schedule. It is unversioned and holds an id, a name and
 * a holidayList string. Change tracking works as in the other generated POs.
 */
public abstract class HolidayScheduleAutoGen extends AbstractRootPO<POType.HolidaySchedule>
    implements Serializable, NamedPO, UnversionedPO
{
    public static final String PROPERTY_HOLIDAY_ID = "holidayId";
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_HOLIDAY_LIST = "holidayList";

    protected ID<POType.HolidaySchedule> holidayId;
    protected transient BigDecimalPropertyValidator holidayIdValidator;
    protected String name;
    protected transient StringPropertyValidator nameValidator;
    protected String holidayList;
    protected transient StringPropertyValidator holidayListValidator;

    /**
     * Stays null until the first change or clearLocalModificationState. isPropertyModified treats
     * null as "nothing modified".
     */
    protected Set<String> changedProperties;

    @Override
    public ID<POType.HolidaySchedule> getId()
    {
        return getHolidayId();
    }

    public void setId(ID<POType.HolidaySchedule> newValue)
    {
        setHolidayId(newValue);
    }

    /**
     * Performs validation on this PO.
     */
    @Override
	public void validate(Collection<ValidationError> validationErrors)
	{
        super.validate(validationErrors);
	}

	/**
	 * Set the versioning context for this database object.
	 */
	@Override
	public void setVersioningContext(VersioningContext context)
	{
	    super.setVersioningContext(context);
	}

    /**
     * get a list of Dependencies that this PO has on other POs external to the internal structure of this object
     */
	public List<PODependency> getExternalDependencies()
	{
	    List<PODependency> ret = CollectionsFactory.newArrayList();
	    // internalFindDependencies adds nothing, so this always returns an empty list.
	    internalFindDependencies(this.holidayId, "", ret);
	 	return ret;
    }
	public final POType getPOType() {
		return POType.HolidaySchedule;
	}

    /**
	 * Find internal dependencies in the PO.
	 * Place these dependencies in the collection dependencies.
	 * @param sourceId - the PO from which these dependencies originate
	 * @param dependencies - the collection in which to add the dependencies
	 */
	public void internalFindDependencies( final ID sourceId, final String location, List<PODependency> dependencies)
    {
    }

	/**
	 * This PO has no external dependencies to update; always returns false.
	 */
	public boolean updateExternalDependencies( Map<Reference,Reference> dependencyUpdates )
	{
	    return false;
	}

    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // Validators are created lazily and cached. They are transient, so after deserialization
        // they are rebuilt on first request.
        if (propertyName.equals(PROPERTY_HOLIDAY_ID)) {
            if (holidayIdValidator == null) {
                holidayIdValidator = new BigDecimalPropertyValidator();
                holidayIdValidator.setPropertyName(propertyName);
                holidayIdValidator.setModelObject(this);
            }
            return holidayIdValidator;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            if (nameValidator == null) {
                nameValidator = new StringPropertyValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                // Names longer than 64 characters fail validation.
                nameValidator.setLength(64);
            }
            return nameValidator;
        } else if (propertyName.equals(PROPERTY_HOLIDAY_LIST)) {
            if (holidayListValidator == null) {
                holidayListValidator = new StringPropertyValidator();
                holidayListValidator.setPropertyName(propertyName);
                holidayListValidator.setModelObject(this);
                // The whole holiday list is a single string limited to 2000 characters.
                holidayListValidator.setLength(2000);
            }
            return holidayListValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    @Override
    public Collection<String> getPropertyNames()
    {
        // Adds to the collection returned by super, so that collection must be mutable.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_HOLIDAY_ID);
        result.add(PROPERTY_NAME);
        result.add(PROPERTY_HOLIDAY_LIST);
        return result;
    }

    @Override
    public Object getPropertyValue(String propertyName)
    {
        if (propertyName.equals(PROPERTY_HOLIDAY_ID)) {
            return holidayId;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            return name;
        } else if (propertyName.equals(PROPERTY_HOLIDAY_LIST)) {
            return holidayList;
        }
        return super.getPropertyValue(propertyName);
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        // Each matched name is cast to the field's type. A value of the wrong type throws
        // ClassCastException, and unknown names go to super.
        if (propertyName.equals(PROPERTY_HOLIDAY_ID)) {
            setHolidayId((ID<POType.HolidaySchedule>) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_NAME)) {
            setName((String) propertyValue);
            return true;
        } else if (propertyName.equals(PROPERTY_HOLIDAY_LIST)) {
            setHolidayList((String) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Reset the attribute change states to all be unchanged.
     */
    @Override
    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        // Replaces the set rather than clearing it, so every property reads as unmodified
        // afterwards.
        changedProperties = CollectionsFactory.newHashSet();
    }

    /**
    * When attributes are changed (set) on the class, firePropertyChange is called.  By overriding
    * this method, we can find out which attributes have changed.  This also fires the PropertyChangeListener.
    */
    @Override
    protected void firePropertyChange(String propName, Object oldValue, Object newValue)
    {
        // Listeners are notified even when the value does not change; only the modified flag is
        // skipped.
        super.firePropertyChange(propName, oldValue, newValue);
        // equal old and new values do not mark the property as modified
        if (((oldValue != null) && (newValue != null) && (oldValue.equals(newValue))))
            return;
        // Reached whenever either value is null, so setting null over null still marks the
        // property modified.
        setPropertyModified(propName, true);
    }

    /**
    * Tag which properties of the POJO has been changed/saved to persistent storage layer
    * @param property   The fully qualified name of the property that was modified
    * @param modified   true if the property has been modified and changed to the underlying data layer,
    *                   false otherwise
    */
    protected void setPropertyModified (String property, boolean modified){
        // Created lazily so that a change before any clearLocalModificationState is still
        // recorded.
        if(changedProperties==null)
            changedProperties = CollectionsFactory.newHashSet();
        if (modified){
            changedProperties.add(property);
        } else {
            changedProperties.remove(property);
        }
    }

    /**
     * Query a particular property to check if it has been modified to the persistent data layer
     * @param property  The fully qualified name of the property
     * @return boolean  True if it has been modified, false otherwise
     */
    public boolean isPropertyModified(String property)
    {
        return changedProperties==null ? false : changedProperties.contains(property);
    }

    /**
    * Set the record state for this object and all objects that it references.
    * @param newState The new value for the record state
    */
    @Override
	public void setRecordStateRecursively( int newState )
	{
	    super.setRecordStateRecursively(newState);
	}

    public ID<POType.HolidaySchedule> getHolidayId()
    {
        return holidayId;
    }

    public void setHolidayId(ID<POType.HolidaySchedule> newValue)
    {
        ID<POType.HolidaySchedule> oldValue = this.holidayId;
        this.holidayId = newValue;
        firePropertyChange(PROPERTY_HOLIDAY_ID, oldValue, newValue);
    }

	public String getName()
    {
        return name;
    }

    @Override
	public void setName(String newValue)
    {
        // The inherited setName runs first, before this field changes and before the change event
        // fires.
        super.setName(newValue);
        String oldValue = this.name;
        this.name = newValue;
        firePropertyChange(PROPERTY_NAME, oldValue, newValue);
    }

    public String getHolidayList()
    {
        return holidayList;
    }

    public void setHolidayList(String newValue)
    {
        String oldValue = this.holidayList;
        this.holidayList = newValue;
        firePropertyChange(PROPERTY_HOLIDAY_LIST, oldValue, newValue);
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("holidayId(" + isPropertyModified("holidayId") + ") = " + holidayId);
        buf.append(", name(" + isPropertyModified("name") + ") = " + name);
        buf.append(", holidayList(" + isPropertyModified("holidayList") + ") = " + holidayList);
        buf.append(", " + super.toString());
        return buf.toString();
    }

    // Helper method to output XML
    @Override
    public void toXML(Element root)
    {
        // These tag literals match the PROPERTY_ constants, so renaming a constant does not rename
        // the XML tag. Super's elements follow this class's.
        root.addContent(createElementWithContent("holidayId", holidayId));
        root.addContent(createElementWithContent("name", name));
        root.addContent(createElementWithContent("holidayList", holidayList));
        super.toXML(root);
    }

	public AbstractPO clonePO() throws AlraNoException {
        // The copy is a concrete HolidaySchedule. holidayId is not copied, so the copy starts with
        // a null id.
        HolidaySchedule cloning = new HolidaySchedule();

        cloning.setVersioningContext( this.getVersioningContext() );
        cloning.setName( name );
        cloning.setHolidayList( holidayList );
        // Record state is set to 1 after the fields have been copied. The setters above have
        // already marked name and holidayList modified on the copy.
        cloning.setRecordState( 1 );

		return cloning;
	}

}
