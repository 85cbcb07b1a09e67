/*
 * Holds the persistent fields of an entry linked to a task, keyed by taskAddrId, and exposes them
 * both through typed getters and setters and by name through the generic property methods. Every
 * setter captures the old value, assigns the new one and calls firePropertyChange, which records
 * the property name in changedProperties when the value changes or either side is null.
 * isPropertyModified and toString read that record, and clearLocalModificationState empties it.
 * Validators are built on first request and cached in transient fields. toXML and toString emit
 * this class's fields before the superclass's, and clonePO copies everything except the id into a
 * new TaskSendToList.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TaskSendToList;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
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
 * Persistent properties of a task send-to list entry.<BR>
 * <BR>
 * <strong>Parent POs:</strong><br>
 * <ul>
 * <li>{@link com.alvilin.client.persistence.Task}(taskId)
 * </ul>
 * @see com.alvilin.client.persistence.TaskSendToList
 */
public abstract class TaskSendToListAutoGen
    extends AbstractRootPO<POType.TaskSendToList>
    implements Serializable, UnversionedPO {
  
  /**
   * These names are the dispatch keys for getPropertyValue, setPropertyValue and
   * getPropertyValidator, the entries stored in changedProperties, and the element names written
   * by toXML, so renaming one changes all of these together.
   */
  public static final String PROPERTY_TASK_ADDR_ID = "taskAddrId";
  public static final String PROPERTY_TASK_ID = "taskId";
  public static final String PROPERTY_SEQ = "seq";
  public static final String PROPERTY_SEND_TO_ID = "sendToId";

  /**
   * Each value field has a transient validator beside it, so validators are never serialized;
   * after deserialization they are null and getPropertyValidator rebuilds them on first use.
   */
  protected ID< POType.TaskSendToList > taskAddrId;
  protected transient BigDecimalPropertyValidator taskAddrIdValidator;
  protected ID< POType.Task > taskId;
  protected transient BigDecimalPropertyValidator taskIdValidator;
  protected Long seq;
  protected transient BigDecimalPropertyValidator seqValidator;
  protected String sendToId;
  protected transient StringPropertyValidator sendToIdValidator;
  /**
   * Names of properties changed since the last clearLocalModificationState. It is not transient,
   * so it is serialized with the object, and it stays null until the first change or clear, which
   * is why every reader checks it for null.
   */
  protected Set< String > changedProperties;

  /**
   * The object's id is the taskAddrId field, so setId fires a change event and marks taskAddrId,
   * not a separate id property, as modified.
   */
  public ID< POType.TaskSendToList > getId() {
    return getTaskAddrId();
  }

  public void setId( ID< POType.TaskSendToList > newValue ) {
    setTaskAddrId( newValue );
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
    // The list is filled only by internalFindDependencies, whose body here is empty, so with this
    // class's definitions a new empty list is returned on each call.
    List<PODependency> ret = CollectionsFactory.newArrayList();
    internalFindDependencies( taskAddrId, "", ret );
    return ret;
  }
  /**
   * Accessor for POTypes.
   */
  public final POType getPOType() {
    return POType.TaskSendToList;
  }

  /**
   * The empty body means any id, including null, adds nothing to the dependencies list.
   */
  public void internalFindDependencies( ID relatedObjectID, String relationshipName, List<PODependency> dependencies ) {
  }

  /**
   * Returns false without reading the map and changes no field.
   */
  public boolean updateExternalDependencies( Map<Reference,Reference> dependencyUpdates ) {
    return false;
  }

  public TWPropertyValidator getPropertyValidator( String propertyName ) {
    // Dispatch calls propertyName.equals, so a null name throws NullPointerException instead of
    // reaching the superclass. Each matching branch creates its validator once, binds it to this
    // object and the property name, and returns the same instance on later calls; names not
    // handled here go to the superclass.
    if ( propertyName.equals( PROPERTY_TASK_ADDR_ID ) ) {
      if ( taskAddrIdValidator == null ) {
        taskAddrIdValidator = new BigDecimalPropertyValidator();
        taskAddrIdValidator.setPropertyName( propertyName );
        taskAddrIdValidator.setModelObject( this );
      }
      return taskAddrIdValidator;
    }
    else if ( propertyName.equals( PROPERTY_TASK_ID ) ) {
      if ( taskIdValidator == null ) {
        taskIdValidator = new BigDecimalPropertyValidator();
        taskIdValidator.setPropertyName( propertyName );
        taskIdValidator.setModelObject( this );
      }
      return taskIdValidator;
    }
    else if ( propertyName.equals( PROPERTY_SEQ ) ) {
      if ( seqValidator == null ) {
        seqValidator = new BigDecimalPropertyValidator();
        seqValidator.setPropertyName( propertyName );
        seqValidator.setModelObject( this );
      }
      return seqValidator;
    }
    else if ( propertyName.equals( PROPERTY_SEND_TO_ID ) ) {
      if ( sendToIdValidator == null ) {
        sendToIdValidator = new StringPropertyValidator();
        sendToIdValidator.setPropertyName( propertyName );
        sendToIdValidator.setModelObject( this );
        // The 255 limit is applied only when the validator is created, and because the instance is
        // cached it holds for every later lookup of sendToId on this object.
        sendToIdValidator.setLength( 255 );
      }
      return sendToIdValidator;
    } else {
      return super.getPropertyValidator( propertyName );
    }
  }
  /**
   * Returns names of all supported properties.
   * @return The PROPERTY_* constants defined in this class, added after those of the superclass
   */
  public Collection< String > getPropertyNames() {
    // Appends to the collection the superclass returns, so that collection must accept add; the
    // result lists the superclass names first, then these four in declaration order.
    Collection< String > result = super.getPropertyNames();
    result.add( PROPERTY_TASK_ADDR_ID );
    result.add( PROPERTY_TASK_ID );
    result.add( PROPERTY_SEQ );
    result.add( PROPERTY_SEND_TO_ID );
    return result;
  }

  public Object getPropertyValue( String propertyName ) {
    if ( propertyName.equals( PROPERTY_TASK_ADDR_ID ) ) {
      return taskAddrId;
    }
    else if ( propertyName.equals( PROPERTY_TASK_ID ) ) {
      return taskId;
    }
    else if ( propertyName.equals( PROPERTY_SEQ ) ) {
      return seq;
    }
    else if ( propertyName.equals( PROPERTY_SEND_TO_ID ) ) {
      return sendToId;
    } else {
      return super.getPropertyValue( propertyName );
    }
  }

  public boolean setPropertyValue( String propertyName, Object propertyValue ) {
    // The unchecked casts make a value of the wrong type fail with ClassCastException before the
    // setter runs, leaving the field unchanged, while null passes every cast and is stored.
    // Returns true for the four names handled here, otherwise whatever the superclass returns.
    if ( propertyName.equals( PROPERTY_TASK_ADDR_ID ) ) {
      setTaskAddrId( (ID< POType.TaskSendToList >) propertyValue );
      return true;
    }
    else if ( propertyName.equals( PROPERTY_TASK_ID ) ) {
      setTaskId( (ID< POType.Task >) propertyValue );
      return true;
    }
    else if ( propertyName.equals( PROPERTY_SEQ ) ) {
      setSeq( (Long) propertyValue );
      return true;
    }
    else if ( propertyName.equals( PROPERTY_SEND_TO_ID ) ) {
      setSendToId( (String) propertyValue );
      return true;
    } else {
      return super.setPropertyValue( propertyName, propertyValue );
    }
  }

  /**
   * The superclass clears its state first, then the set is replaced with a new empty one, so
   * isPropertyModified returns false for every property here until the next setter call.
   */
  public void clearLocalModificationState() {
    super.clearLocalModificationState();
    changedProperties = CollectionsFactory.newHashSet();
  }

  protected void firePropertyChange( String propName, Object oldValue, Object newValue ) {
    super.firePropertyChange( propName, oldValue, newValue );
    // The superclass event fires in every case; the property is marked only when either value is
    // null or they differ by equals. Example: seq 5 to 5 stays unmarked, 5 to 6 is marked, and
    // null to null is also marked because the null test comes first.
    if( (oldValue == null) || (newValue == null) || ! oldValue.equals( newValue ) )
      setPropertyModified( propName, true );
  }

  protected void setPropertyModified( String property, boolean modified ) {
    // Creating the set here lets this work before clearLocalModificationState has ever run;
    // passing false removes the name and is the only way in this class to unmark a single
    // property.
    if ( changedProperties == null ) changedProperties = CollectionsFactory.newHashSet();
    if ( modified ) {
      changedProperties.add(property);
    } else {
      changedProperties.remove(property);
    }
  }

  public boolean isPropertyModified( String property ) {
    // A null set means nothing has been recorded yet, so the answer is false rather than an
    // exception.
    return (changedProperties != null) && changedProperties.contains( property );
  }

  public void setRecordStateRecursively( int newState ) {
    super.setRecordStateRecursively( newState );
  }
  /**
   * Accessor for taskAddrId.
   */
  public ID< POType.TaskSendToList > getTaskAddrId() {
    return taskAddrId;
  }
  /**
   * Accessor for taskAddrId.
   */
  public void setTaskAddrId( ID< POType.TaskSendToList > newValue ) {
    // The old value is read before assignment so the change event and the modified check compare
    // the previous value against the new one.
    ID<POType.TaskSendToList > oldValue = taskAddrId;
    taskAddrId = newValue;
    firePropertyChange( PROPERTY_TASK_ADDR_ID, oldValue, newValue );
  }
  /**
   * Accessor for taskId.
   */
  public ID< POType.Task > getTaskId() {
    return taskId;
  }
  /**
   * Accessor for taskId.
   */
  public void setTaskId( ID< POType.Task > newValue ) {
    ID<POType.Task > oldValue = taskId;
    taskId = newValue;
    firePropertyChange( PROPERTY_TASK_ID, oldValue, newValue );
  }
  /**
   * Accessor for seq.
   */
  public Long getSeq() {
    return seq;
  }
  /**
   * Accessor for seq.
   */
  public void setSeq( Long newValue ) {
    Long oldValue = seq;
    seq = newValue;
    firePropertyChange( PROPERTY_SEQ, oldValue, newValue );
  }
  /**
   * Accessor for sendToId.
   */
  public String getSendToId() {
    return sendToId;
  }
  /**
   * Accessor for sendToId.
   */
  public void setSendToId( String newValue ) {
    String oldValue = sendToId;
    sendToId = newValue;
    firePropertyChange( PROPERTY_SEND_TO_ID, oldValue, newValue );
  }
  /**
   * Returns a string description of the bean, useful for debugging or logging
   */
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // Each entry has the form name(modified) = value, for example seq(true) = 3 after setSeq(3L)
    // on a fresh object; the superclass text is appended last.
    buf.append( PROPERTY_TASK_ADDR_ID + "(" + isPropertyModified( PROPERTY_TASK_ADDR_ID ) + ") = " + taskAddrId );
    buf.append( ", " + PROPERTY_TASK_ID + "(" + isPropertyModified( PROPERTY_TASK_ID ) + ") = " + taskId );
    buf.append( ", " + PROPERTY_SEQ + "(" + isPropertyModified( PROPERTY_SEQ ) + ") = " + seq );
    buf.append( ", " + PROPERTY_SEND_TO_ID + "(" + isPropertyModified( PROPERTY_SEND_TO_ID ) + ") = " + sendToId );
    buf.append( ", " + super.toString() );
    return buf.toString();
  }
  /**
   * Add this object's properties to the given root element, followed by those of the superclass.
   */
  public void toXML( Element root ) {
    // These four elements are added to root before super.toXML runs, so they precede the
    // superclass's elements in the output.
    root.addContent( createElementWithContent( PROPERTY_TASK_ADDR_ID, taskAddrId ) );
    root.addContent( createElementWithContent( PROPERTY_TASK_ID, taskId ) );
    root.addContent( createElementWithContent( PROPERTY_SEQ, seq ) );
    root.addContent( createElementWithContent( PROPERTY_SEND_TO_ID, sendToId ) );
    super.toXML( root );
  }
  /**
   * Creates a clone of this object without its id and sets its recordState to 1
   *
   * <br><br>If you override this method to add some initialization for a subclass, you probably <b>SHOULD</b> call super.clonePO().
   */
  public AbstractPO clonePO() throws AlraNoException {
    // The clone never gets taskAddrId, so it starts without an id; it shares this object's
    // versioning context and receives taskId, seq and sendToId.
    TaskSendToList cloning = new TaskSendToList();
    cloning.setVersioningContext( getVersioningContext() );
    // Copying through the setters marks each copied property as modified on the clone, a null one
    // included, since null to null counts as a change in firePropertyChange.
    cloning.setTaskId( this.taskId );
    cloning.setSeq( this.seq );
    cloning.setSendToId( this.sendToId );
    cloning.setRecordState( 1 );
    return cloning;
  }
}
