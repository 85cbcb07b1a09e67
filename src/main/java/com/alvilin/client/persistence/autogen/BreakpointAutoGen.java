/*
 * Holds a breakpoint's stored fields: its own id, a user id, process and process item ids, the
 * item name, a condition text and a flag for whether that condition is used. The fields can be
 * reached through typed getters and setters or through string-keyed generic access. Each typed
 * setter saves the old value, stores the new one and calls firePropertyChange, which notifies the
 * superclass and then records the property name in changedProperties unless both values are equal
 * and non-null. isPropertyModified and toString read that set, and clearLocalModificationState
 * empties it. toXML writes each field as a child element, and clonePO copies every field except
 * the breakpoint id into a new Breakpoint.
 */
package com.alvilin.client.persistence.autogen;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Breakpoint;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

// Base class for Breakpoint.
public abstract class BreakpointAutoGen extends AbstractPO<POType.Breakpoint> 
	implements Serializable, UnversionedPO {



	/**
	 * Property-name keys used by the validator, get and set dispatch and toString;
	 * getPropertyNames adds the same strings as literals, so renaming a constant means changing
	 * that list too.
	 */
	public final static String PROPERTY_BREAKPOINT_ID = "breakpointId";
	protected ID<POType.Breakpoint> breakpointId;
	/**
	 * Validators are transient, so they are null after deserialization and getPropertyValidator
	 * rebuilds them on demand.
	 */
	protected transient BigDecimalPropertyValidator breakpointIdValidator;
	public final static String PROPERTY_USER_ID = "userId";
	protected BigDecimal userId;
	protected transient BigDecimalPropertyValidator userIdValidator;
	public final static String PROPERTY_PROCESS_ID = "processId";
	protected ID<POType.TWProcess> processId;
	protected transient BigDecimalPropertyValidator processIdValidator;
	public final static String PROPERTY_PROCESS_ITEM_ID = "processItemId";
	protected ID<POType.ProcessItem> processItemId;
	protected transient BigDecimalPropertyValidator processItemIdValidator;
	public final static String PROPERTY_IS_CONDITION_IN_USE = "isConditionInUse";
	/**
	 * Primitive field, so it starts as false and can never hold null.
	 */
	protected boolean isConditionInUse;
	protected transient BooleanPropertyValidator isConditionInUseValidator;
	public final static String PROPERTY_PROCESS_ITEM_NAME = "processItemName";
	protected String processItemName;
	protected transient StringPropertyValidator processItemNameValidator;
	public final static String PROPERTY_CONDITION = "condition";
	protected String condition;
	protected transient StringPropertyValidator conditionValidator;

	/**
	 * Names of properties set since the last clear; it stays null until the first recorded change
	 * or clear, and isPropertyModified reads null as "nothing modified".
	 */
	protected Set<String> changedProperties;

    @Override
    public ID<POType.Breakpoint> getId() {
      // The generic id is the breakpoint id, so setId goes through setBreakpointId and is recorded
      // as a modification like any other set.
      return getBreakpointId();
    }

    public void setId(ID<POType.Breakpoint> id) {
       setBreakpointId(id);
    }

	/**
	 * Method validate,  Validate   
	 * @param validationErrors
	 */
    @Override
    public void validate(Collection<ValidationError> validationErrors) {
        // Adds no checks of its own; all validation comes from the superclass.
        super.validate(validationErrors);
    }

       @Override
	public void setVersioningContext(VersioningContext versioningContext) {
	super.setVersioningContext(versioningContext);
	
	}
	
	/**
	*  Find dependencies to other PO's that are not local to this PO.
	* @return List of PODependency
	*/
	public List<PODependency> getExternalDependencies()
	{
	// internalFindDependencies has an empty body here, so this list comes back empty unless a
	// subclass overrides that method.
	List<PODependency> ret = CollectionsFactory.newArrayList();
	
	internalFindDependencies(breakpointId,"",ret);
	return ret;
	}

	public final POType getPOType() {
	return POType.Breakpoint;
	}


	public void internalFindDependencies(ID sourceId, String sourceAttribute, List<PODependency> dependencies)
	{
	}
	/**
	*  Update the external dependencies stored in this PO's data.
	* @param oldToNewIds Map of Reference pairs.

	* @return true if any data has been changed.
	*/
	
	public boolean updateExternalDependencies(Map<Reference,Reference> oldToNewIds)
	{
	// Always reports no change; no stored reference is rewritten from the map.
	return false;
	}

	/**
	 * Method getPropertyValidator,  Returns a property validator (if any) for the 
	 * specified property, or null if there is no validator 
	 * @param propertyName
	 * @return TWPropertyValidator
	 */

	public TWPropertyValidator getPropertyValidator(String propertyName) {
	  // propertyName must not be null because equals is called on it; a null name throws
	  // NullPointerException.
	  if (propertyName.equals(PROPERTY_BREAKPOINT_ID)) {
	    // Each validator is created on first request, bound to this object and the property name,
	    // and the same instance is returned on later calls.
	    if (breakpointIdValidator == null) { 
	      breakpointIdValidator = new BigDecimalPropertyValidator();
		breakpointIdValidator.setPropertyName(propertyName);
		breakpointIdValidator.setModelObject(this);
	    }
	    return breakpointIdValidator;
	  }
	  else if (propertyName.equals(PROPERTY_USER_ID)) {
	    if (userIdValidator == null) { 
	      userIdValidator = new BigDecimalPropertyValidator();
		userIdValidator.setPropertyName(propertyName);
		userIdValidator.setModelObject(this);
	    }
	    return userIdValidator;
	  }
	  else if (propertyName.equals(PROPERTY_PROCESS_ID)) {
	    if (processIdValidator == null) { 
	      processIdValidator = new BigDecimalPropertyValidator();
		processIdValidator.setPropertyName(propertyName);
		processIdValidator.setModelObject(this);
	    }
	    return processIdValidator;
	  }
	  else if (propertyName.equals(PROPERTY_PROCESS_ITEM_ID)) {
	    if (processItemIdValidator == null) { 
	      processItemIdValidator = new BigDecimalPropertyValidator();
		processItemIdValidator.setPropertyName(propertyName);
		processItemIdValidator.setModelObject(this);
	    }
	    return processItemIdValidator;
	  }
	  else if (propertyName.equals(PROPERTY_IS_CONDITION_IN_USE)) {
	    if (isConditionInUseValidator == null) { 
	      isConditionInUseValidator = new BooleanPropertyValidator();
		isConditionInUseValidator.setPropertyName(propertyName);
		isConditionInUseValidator.setModelObject(this);
	    }
	    return isConditionInUseValidator;
	  }
	  else if (propertyName.equals(PROPERTY_PROCESS_ITEM_NAME)) {
	    if (processItemNameValidator == null) { 
	      processItemNameValidator = new StringPropertyValidator();
		processItemNameValidator.setPropertyName(propertyName);
		processItemNameValidator.setModelObject(this);
	    }
	    return processItemNameValidator;
	  }
	  else if (propertyName.equals(PROPERTY_CONDITION)) {
	    if (conditionValidator == null) { 
	      conditionValidator = new StringPropertyValidator();
		conditionValidator.setPropertyName(propertyName);
		conditionValidator.setModelObject(this);
		// Only condition gets a length limit (1024); processItemName gets a string validator with
		// no length set here.
		conditionValidator.setLength(1024);
	    }
	    return conditionValidator;
	  }
	  // Names this class does not know are passed on to the superclass, which may return null.
	  return super.getPropertyValidator(propertyName);
	}

	
	/**
	 * Method getPropertyNames,  Return a Collection of the java style property names for the given DB object.  
	 * @return Collection
	 */
	public Collection<String> getPropertyNames() {
	  // Appends this class's seven names to the collection the superclass returns, so that
	  // collection must accept add.
	  Collection<String> result = super.getPropertyNames();
	  result.add("breakpointId");
	  result.add("userId");
	  result.add("processId");
	  result.add("processItemId");
	  result.add("isConditionInUse");
	  result.add("processItemName");
	  result.add("condition");
	  return result;
	}


	/**
	  * getPropertyValue - return the property value for the given property name.
	  * @param propertyName String
	  * @return Object
	  */
	public Object getPropertyValue(String propertyName) {
	  if (propertyName.equals(PROPERTY_BREAKPOINT_ID)) {
	    return breakpointId;
	  }
	  else if (propertyName.equals(PROPERTY_USER_ID)) {
	    return userId;
	  }
	  else if (propertyName.equals(PROPERTY_PROCESS_ID)) {
	    return processId;
	  }
	  else if (propertyName.equals(PROPERTY_PROCESS_ITEM_ID)) {
	    return processItemId;
	  }
	  else if (propertyName.equals(PROPERTY_IS_CONDITION_IN_USE)) {
	    // Boxes the primitive flag into the shared Boolean constants so callers get an Object.
	    return (isConditionInUse == true) ? Boolean.TRUE : Boolean.FALSE;
	  }
	  else if (propertyName.equals(PROPERTY_PROCESS_ITEM_NAME)) {
	    return processItemName;
	  }
	  else if (propertyName.equals(PROPERTY_CONDITION)) {
	    return condition;
	  }
	  return super.getPropertyValue(propertyName);
	}

	/**
	 * Method setPropertyValue,  For the named property on this object, set its value to the indicated value object.  
	 * @param propertyName String
	 * @param propertyValue Object
	 * @return true if this method handled this property, false otherwise 
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue) {

	  if (propertyName.equals(PROPERTY_BREAKPOINT_ID)) {
		// The casts are unchecked; a value of the wrong type gives ClassCastException here or when
		// the field is later used.
		setBreakpointId((ID<POType.Breakpoint>) propertyValue);
		return true;
	  }
	  else if (propertyName.equals(PROPERTY_USER_ID)) {
		setUserId((BigDecimal) propertyValue);
		return true;
	  }
	  else if (propertyName.equals(PROPERTY_PROCESS_ID)) {
		setProcessId((ID<POType.TWProcess>) propertyValue);
		return true;
	  }
	  else if (propertyName.equals(PROPERTY_PROCESS_ITEM_ID)) {
		setProcessItemId((ID<POType.ProcessItem>) propertyValue);
		return true;
	  }
	  else if (propertyName.equals(PROPERTY_IS_CONDITION_IN_USE)) {
		// The Boolean is unboxed for the primitive setter, so passing null for this property
		// throws NullPointerException.
		setIsConditionInUse((Boolean) propertyValue);
		return true;
	  }
	  else if (propertyName.equals(PROPERTY_PROCESS_ITEM_NAME)) {
		setProcessItemName((String) propertyValue);
		return true;
	  }
	  else if (propertyName.equals(PROPERTY_CONDITION)) {
		setCondition((String) propertyValue);
		return true;
	  }
	  // Returns the superclass's answer, which tells the caller whether any class handled the
	  // name.
	  return super.setPropertyValue(propertyName,propertyValue);
	}


	public void clearLocalModificationState() {
	super.clearLocalModificationState();
	// Replaces the set with an empty one instead of null, so every property reads as unmodified
	// afterwards.
	changedProperties = CollectionsFactory.newHashSet();
	}

	protected void firePropertyChange(String propName, Object oldValue, Object newValue)
	{
	// The superclass is notified on every set, even when the value did not change; only the
	// modified marking below is skipped.
	super.firePropertyChange(propName, oldValue, newValue);
	// Equal non-null values are not marked: setting condition from "a" to "a" leaves it unmarked.
	// The check needs both values non-null, so null to null still marks the property, as does null
	// to "a".
	if (oldValue != null && newValue != null && oldValue.equals(newValue)) { return; }
	
	setPropertyModified(propName,true);
	}

	protected void setPropertyModified(String property, boolean modified) {
	  // Created lazily because this can run before clearLocalModificationState ever does.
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
	  // Null-safe, so it returns false before any change has been recorded.
	  return changedProperties != null && changedProperties.contains(property);
	}

	
	
	public void setRecordStateRecursively(int recordState) {
		// Adds nothing of its own to the superclass's record-state handling.
		super.setRecordStateRecursively(recordState);
	
	}
	// Getters and setters.
	
	public ID<POType.Breakpoint> getBreakpointId() { return breakpointId;}
	public void setBreakpointId(ID<POType.Breakpoint> v) 
	{ 
	ID<POType.Breakpoint> oldValue = this.breakpointId;
	this.breakpointId = v;
	firePropertyChange(PROPERTY_BREAKPOINT_ID,oldValue,v);
	}

	public BigDecimal getUserId() { return userId;}
	public void setUserId(BigDecimal v) 
	{ 
	BigDecimal oldValue = this.userId;
	this.userId = v;
	firePropertyChange(PROPERTY_USER_ID,oldValue,v);
	}

	public ID<POType.TWProcess> getProcessId() { return processId;}
	public void setProcessId(ID<POType.TWProcess> v) 
	{ 
	ID<POType.TWProcess> oldValue = this.processId;
	this.processId = v;
	firePropertyChange(PROPERTY_PROCESS_ID,oldValue,v);
	}

	public ID<POType.ProcessItem> getProcessItemId() { return processItemId;}
	public void setProcessItemId(ID<POType.ProcessItem> v) 
	{ 
	ID<POType.ProcessItem> oldValue = this.processItemId;
	this.processItemId = v;
	firePropertyChange(PROPERTY_PROCESS_ITEM_ID,oldValue,v);
	}

	public boolean getIsConditionInUse() { return isConditionInUse;}
	public void setIsConditionInUse(boolean v) 
	{ 
	// The old value is boxed so firePropertyChange can compare it with equals against the
	// autoboxed new value; setting true over true compares equal and is not marked.
	Boolean oldValue = Boolean.valueOf(this.isConditionInUse);
	this.isConditionInUse = v;
	firePropertyChange(PROPERTY_IS_CONDITION_IN_USE,oldValue,this.isConditionInUse);
	}

	public String getProcessItemName() { return processItemName;}
	public void setProcessItemName(String v) 
	{ 
	String oldValue = this.processItemName;
	this.processItemName = v;
	firePropertyChange(PROPERTY_PROCESS_ITEM_NAME,oldValue,v);
	}

	public String getCondition() { return condition;}
	public void setCondition(String v) 
	{ 
	String oldValue = this.condition;
	this.condition = v;
	firePropertyChange(PROPERTY_CONDITION,oldValue,v);
	}


    @Override
	public String toString() {
 	  StringBuilder buf = new StringBuilder();
	  // Each entry shows the name, its modified flag in parentheses and its value, for example
	  // "condition(true) = x > 1", with the superclass's text at the end.
	  buf.append(PROPERTY_BREAKPOINT_ID + "("+isPropertyModified(PROPERTY_BREAKPOINT_ID )+") = " + this.breakpointId );
	  buf.append(", " + PROPERTY_USER_ID + "("+isPropertyModified(PROPERTY_USER_ID )+") = " + this.userId );
	  buf.append(", " + PROPERTY_PROCESS_ID + "("+isPropertyModified(PROPERTY_PROCESS_ID )+") = " + this.processId );
	  buf.append(", " + PROPERTY_PROCESS_ITEM_ID + "("+isPropertyModified(PROPERTY_PROCESS_ITEM_ID )+") = " + this.processItemId );
	  buf.append(", " + PROPERTY_IS_CONDITION_IN_USE + "("+isPropertyModified(PROPERTY_IS_CONDITION_IN_USE )+") = " + this.isConditionInUse );
	  buf.append(", " + PROPERTY_PROCESS_ITEM_NAME + "("+isPropertyModified(PROPERTY_PROCESS_ITEM_NAME )+") = " + this.processItemName );
	  buf.append(", " + PROPERTY_CONDITION + "("+isPropertyModified(PROPERTY_CONDITION )+") = " + this.condition );
 	  buf.append(", " + super.toString() );
	  return buf.toString();
	}

	/**
	 * toXML,  Serialize this object to XML.
	 * @param parent element to put content into
	 */
    public void toXML(Element parent) {
       // Elements are added in field order, and the superclass content goes after them.
       parent.addContent(createElementWithContent(Breakpoint.PROPERTY_BREAKPOINT_ID, this.breakpointId));
       parent.addContent(createElementWithContent(Breakpoint.PROPERTY_USER_ID, this.userId));
       parent.addContent(createElementWithContent(Breakpoint.PROPERTY_PROCESS_ID, this.processId));
       parent.addContent(createElementWithContent(Breakpoint.PROPERTY_PROCESS_ITEM_ID, this.processItemId));
       parent.addContent(createElementWithContent(Breakpoint.PROPERTY_IS_CONDITION_IN_USE, this.isConditionInUse));
       parent.addContent(createElementWithContent(Breakpoint.PROPERTY_PROCESS_ITEM_NAME, this.processItemName));
       parent.addContent(createElementWithContent(Breakpoint.PROPERTY_CONDITION, this.condition));
 	  super.toXML(parent);
    }

    
    /**
    * clonePO, Create a copy of this object without its breakpoint id.
    * @return A clone of this object.
    * @throws AlraNoException if the cloning fails for any reason.
    */
    public AbstractPO clonePO() 
    throws AlraNoException {
   		// The clone shares this object's versioning context. breakpointId is not copied, so the
   		// clone does not carry this object's id.
   		Breakpoint cloning =  new Breakpoint();
   	    cloning.setVersioningContext(getVersioningContext());

    	// Values are copied through the setters, so the clone's own change notification and
    	// modified marking run for each copied field.
    	cloning.setUserId(this.userId);
    	cloning.setProcessId(this.processId);
    	cloning.setProcessItemId(this.processItemId);
    	cloning.setIsConditionInUse(this.isConditionInUse);
    	cloning.setProcessItemName(this.processItemName);
    	cloning.setCondition(this.condition);
		// The record state is set last, after every field copy.
		cloning.setRecordState(1);
		return cloning;
    }


}
