/*
 * Holds the persistent fields of a time period keyed by periodId: a name, start and end time
 * strings and an effective-days string, reachable through typed accessors and by name through the
 * generic property methods. Each setter captures the old value, assigns, and calls
 * firePropertyChange, which records the property in changedProperties when the value changes or
 * either side is null; clearLocalModificationState empties that record, and isPropertyModified and
 * toString read it. Validators are created on demand, cached in transient fields and given length
 * limits for the string properties. setName also hands the value to the superclass before updating
 * the local field, and clonePO builds a new TimePeriod from every field except periodId.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TimePeriod;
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
 * Persistent properties of a time period.<BR>
 * <BR>
 * <strong>Parent POs:</strong><br>
 * <ul>
 * <li>none
 * </ul>
 * @see com.alvilin.client.persistence.TimePeriod
 */
public abstract class TimePeriodAutoGen
    extends AbstractRootPO<POType.TimePeriod>
    implements Serializable, NamedPO, UnversionedPO {
  
  /**
   * The constants are the dispatch keys in the property methods, the entries kept in
   * changedProperties and the element names written by toXML.
   */
  public static final String PROPERTY_PERIOD_ID = "periodId";
  public static final String PROPERTY_NAME = "name";
  public static final String PROPERTY_START_TIME = "startTime";
  public static final String PROPERTY_END_TIME = "endTime";
  public static final String PROPERTY_EFFECTIVE_DAYS = "effectiveDays";

  /**
   * Validator fields are transient and start null; getPropertyValidator fills each on first
   * request, including after deserialization.
   */
  protected ID< POType.TimePeriod > periodId;
  protected transient BigDecimalPropertyValidator periodIdValidator;
  protected String name;
  protected transient StringPropertyValidator nameValidator;
  protected String startTime;
  protected transient StringPropertyValidator startTimeValidator;
  protected String endTime;
  protected transient StringPropertyValidator endTimeValidator;
  protected String effectiveDays;
  protected transient StringPropertyValidator effectiveDaysValidator;
  /**
   * Set of changed property names; it stays null until a setter or clearLocalModificationState
   * first runs, and it is serialized with the object.
   */
  protected Set< String > changedProperties;

  /**
   * periodId doubles as the object id, so setId goes through setPeriodId and marks periodId as
   * modified.
   */
  public ID< POType.TimePeriod > getId() {
    return getPeriodId();
  }

  public void setId( ID< POType.TimePeriod > newValue ) {
    setPeriodId( newValue );
  }

  public void validate( Collection<ValidationError> validationErrors ) {
    super.validate( validationErrors );
  }

  public void setVersioningContext( VersioningContext context ) {
    super.setVersioningContext( context );
  }
  /**
   * Enumerates the external dependencies of this object.
   */
  public List<PODependency> getExternalDependencies() {
    // internalFindDependencies below has an empty body, so as defined here this returns a new
    // empty list on each call.
    List<PODependency> ret = CollectionsFactory.newArrayList();
    internalFindDependencies( periodId, "", ret );
    return ret;
  }
  /**
   * Accessor for POTypes.
   */
  public final POType getPOType() {
    return POType.TimePeriod;
  }

  /**
   * Any id, null included, leaves the dependencies list untouched.
   */
  public void internalFindDependencies( ID relatedObjectID, String relationshipName, List<PODependency> dependencies ) {
  }

  /**
   * Returns false without reading or changing the map.
   */
  public boolean updateExternalDependencies( Map<Reference,Reference> dependencyUpdates ) {
    return false;
  }

  public TWPropertyValidator getPropertyValidator( String propertyName ) {
    // A null propertyName throws NullPointerException at the first equals. Each known name gets
    // one validator, created and bound to this object and name on first request and reused
    // afterwards; other names are passed to the superclass.
    if ( propertyName.equals( PROPERTY_PERIOD_ID ) ) {
      if ( periodIdValidator == null ) {
        periodIdValidator = new BigDecimalPropertyValidator();
        periodIdValidator.setPropertyName( propertyName );
        periodIdValidator.setModelObject( this );
      }
      return periodIdValidator;
    }
    else if ( propertyName.equals( PROPERTY_NAME ) ) {
      if ( nameValidator == null ) {
        nameValidator = new StringPropertyValidator();
        nameValidator.setPropertyName( propertyName );
        nameValidator.setModelObject( this );
        // Length limits are set once, at creation: name 64, startTime 4, endTime 4, effectiveDays
        // 1024. Since the validators are cached, a changed limit here reaches only validators
        // built after the change.
        nameValidator.setLength( 64 );
      }
      return nameValidator;
    }
    else if ( propertyName.equals( PROPERTY_START_TIME ) ) {
      if ( startTimeValidator == null ) {
        startTimeValidator = new StringPropertyValidator();
        startTimeValidator.setPropertyName( propertyName );
        startTimeValidator.setModelObject( this );
        startTimeValidator.setLength( 4 );
      }
      return startTimeValidator;
    }
    else if ( propertyName.equals( PROPERTY_END_TIME ) ) {
      if ( endTimeValidator == null ) {
        endTimeValidator = new StringPropertyValidator();
        endTimeValidator.setPropertyName( propertyName );
        endTimeValidator.setModelObject( this );
        endTimeValidator.setLength( 4 );
      }
      return endTimeValidator;
    }
    else if ( propertyName.equals( PROPERTY_EFFECTIVE_DAYS ) ) {
      if ( effectiveDaysValidator == null ) {
        effectiveDaysValidator = new StringPropertyValidator();
        effectiveDaysValidator.setPropertyName( propertyName );
        effectiveDaysValidator.setModelObject( this );
        effectiveDaysValidator.setLength( 1024 );
      }
      return effectiveDaysValidator;
    } else {
      return super.getPropertyValidator( propertyName );
    }
  }
  /**
   * Returns names of all supported properties.
   * @return The PROPERTY_* constants defined in this class, added after those of the superclass
   */
  public Collection< String > getPropertyNames() {
    // The superclass collection is extended in place, so it must support add; its names come
    // first, followed by the five here in declaration order.
    Collection< String > result = super.getPropertyNames();
    result.add( PROPERTY_PERIOD_ID );
    result.add( PROPERTY_NAME );
    result.add( PROPERTY_START_TIME );
    result.add( PROPERTY_END_TIME );
    result.add( PROPERTY_EFFECTIVE_DAYS );
    return result;
  }

  public Object getPropertyValue( String propertyName ) {
    if ( propertyName.equals( PROPERTY_PERIOD_ID ) ) {
      return periodId;
    }
    else if ( propertyName.equals( PROPERTY_NAME ) ) {
      return name;
    }
    else if ( propertyName.equals( PROPERTY_START_TIME ) ) {
      return startTime;
    }
    else if ( propertyName.equals( PROPERTY_END_TIME ) ) {
      return endTime;
    }
    else if ( propertyName.equals( PROPERTY_EFFECTIVE_DAYS ) ) {
      return effectiveDays;
    } else {
      return super.getPropertyValue( propertyName );
    }
  }

  public boolean setPropertyValue( String propertyName, Object propertyValue ) {
    // Each value is cast to the field's type before its setter runs, so a mismatched type throws
    // ClassCastException and leaves the field as it was. Returning true means the name was handled
    // here; other names fall to the superclass.
    if ( propertyName.equals( PROPERTY_PERIOD_ID ) ) {
      setPeriodId( (ID< POType.TimePeriod >) propertyValue );
      return true;
    }
    else if ( propertyName.equals( PROPERTY_NAME ) ) {
      setName( (String) propertyValue );
      return true;
    }
    else if ( propertyName.equals( PROPERTY_START_TIME ) ) {
      setStartTime( (String) propertyValue );
      return true;
    }
    else if ( propertyName.equals( PROPERTY_END_TIME ) ) {
      setEndTime( (String) propertyValue );
      return true;
    }
    else if ( propertyName.equals( PROPERTY_EFFECTIVE_DAYS ) ) {
      setEffectiveDays( (String) propertyValue );
      return true;
    } else {
      return super.setPropertyValue( propertyName, propertyValue );
    }
  }

  /**
   * Superclass state is cleared first, then changedProperties becomes an empty set, so toString
   * shows (false) for all five properties afterwards.
   */
  public void clearLocalModificationState() {
    super.clearLocalModificationState();
    changedProperties = CollectionsFactory.newHashSet();
  }

  protected void firePropertyChange( String propName, Object oldValue, Object newValue ) {
    super.firePropertyChange( propName, oldValue, newValue );
    // The superclass event always fires; the property is marked when either side is null or the
    // values differ. Example: name "A" to "A" stays unmarked, "A" to "B" is marked, and null to
    // null is marked as well.
    if( (oldValue == null) || (newValue == null) || ! oldValue.equals( newValue ) )
      setPropertyModified( propName, true );
  }

  protected void setPropertyModified( String property, boolean modified ) {
    // Lazy creation lets this run before clearLocalModificationState ever has; false removes the
    // single name from the set.
    if ( changedProperties == null ) changedProperties = CollectionsFactory.newHashSet();
    if ( modified ) {
      changedProperties.add(property);
    } else {
      changedProperties.remove(property);
    }
  }

  public boolean isPropertyModified( String property ) {
    // Null-safe: before any change is recorded every property reads as unmodified.
    return (changedProperties != null) && changedProperties.contains( property );
  }

  public void setRecordStateRecursively( int newState ) {
    super.setRecordStateRecursively( newState );
  }
  /**
   * Accessor for periodId.
   */
  public ID< POType.TimePeriod > getPeriodId() {
    return periodId;
  }
  /**
   * Accessor for periodId.
   */
  public void setPeriodId( ID< POType.TimePeriod > newValue ) {
    // Capturing the old value first lets the change event and the modified test compare the
    // previous and new periodId.
    ID<POType.TimePeriod > oldValue = periodId;
    periodId = newValue;
    firePropertyChange( PROPERTY_PERIOD_ID, oldValue, newValue );
  }
  /**
   * Accessor for name.
   */
  public String getName() {
    return name;
  }
  /**
   * Accessor for name.
   */
  public void setName( String newValue ) {
    // super.setName runs before the local field changes, so the local name field still holds the
    // previous value during that call; the change event then compares the old and new local
    // values.
    super.setName( newValue );
    String oldValue = name;
    name = newValue;
    firePropertyChange( PROPERTY_NAME, oldValue, newValue );
  }
  /**
   * Accessor for startTime.
   */
  public String getStartTime() {
    return startTime;
  }
  /**
   * Accessor for startTime.
   */
  public void setStartTime( String newValue ) {
    // The field is assigned before firePropertyChange, so anything that reads it during the event
    // sees the new value.
    String oldValue = startTime;
    startTime = newValue;
    firePropertyChange( PROPERTY_START_TIME, oldValue, newValue );
  }
  /**
   * Accessor for endTime.
   */
  public String getEndTime() {
    return endTime;
  }
  /**
   * Accessor for endTime.
   */
  public void setEndTime( String newValue ) {
    String oldValue = endTime;
    endTime = newValue;
    firePropertyChange( PROPERTY_END_TIME, oldValue, newValue );
  }
  /**
   * Accessor for effectiveDays.
   */
  public String getEffectiveDays() {
    return effectiveDays;
  }
  /**
   * Accessor for effectiveDays.
   */
  public void setEffectiveDays( String newValue ) {
    String oldValue = effectiveDays;
    effectiveDays = newValue;
    firePropertyChange( PROPERTY_EFFECTIVE_DAYS, oldValue, newValue );
  }
  /**
   * Returns a string description of the bean, useful for debugging or logging
   */
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // Each entry reads name(modified) = value, for example name(true) = Night after
    // setName("Night") on a fresh object, with the superclass text appended at the end.
    buf.append( PROPERTY_PERIOD_ID + "(" + isPropertyModified( PROPERTY_PERIOD_ID ) + ") = " + periodId );
    buf.append( ", " + PROPERTY_NAME + "(" + isPropertyModified( PROPERTY_NAME ) + ") = " + name );
    buf.append( ", " + PROPERTY_START_TIME + "(" + isPropertyModified( PROPERTY_START_TIME ) + ") = " + startTime );
    buf.append( ", " + PROPERTY_END_TIME + "(" + isPropertyModified( PROPERTY_END_TIME ) + ") = " + endTime );
    buf.append( ", " + PROPERTY_EFFECTIVE_DAYS + "(" + isPropertyModified( PROPERTY_EFFECTIVE_DAYS ) + ") = " + effectiveDays );
    buf.append( ", " + super.toString() );
    return buf.toString();
  }
  /**
   * Add this object's properties to the given root element, followed by those of the superclass.
   */
  public void toXML( Element root ) {
    // These five elements go into root before super.toXML adds the superclass's, fixing their
    // order in the output.
    root.addContent( createElementWithContent( PROPERTY_PERIOD_ID, periodId ) );
    root.addContent( createElementWithContent( PROPERTY_NAME, name ) );
    root.addContent( createElementWithContent( PROPERTY_START_TIME, startTime ) );
    root.addContent( createElementWithContent( PROPERTY_END_TIME, endTime ) );
    root.addContent( createElementWithContent( PROPERTY_EFFECTIVE_DAYS, effectiveDays ) );
    super.toXML( root );
  }
  /**
   * Creates a clone of this object without its id and sets its recordState to 1
   *
   * <br><br>If you override this method to add some initialization for a subclass, you probably <b>SHOULD</b> call super.clonePO().
   */
  public AbstractPO clonePO() throws AlraNoException {
    // The clone gets no periodId, so it has no id; it shares this object's versioning context, and
    // copying through the setters marks name, startTime, endTime and effectiveDays as modified on
    // it, null values included, while setName also passes the name to the superclass.
    TimePeriod cloning = new TimePeriod();
    cloning.setVersioningContext( getVersioningContext() );
    cloning.setName( this.name );
    cloning.setStartTime( this.startTime );
    cloning.setEndTime( this.endTime );
    cloning.setEffectiveDays( this.effectiveDays );
    cloning.setRecordState( 1 );
    return cloning;
  }
}
