/*
 * Checks that a process local variable's name is unique within its parent process and reports
 * duplicates as errors. After the base identifier checks, validate asks the parent process whether
 * the value is unique for the name property, passing the variable itself.
 * installDependencyListeners listens for structure changes on the process. It also registers a
 * revalidation of this property on the name of every other process variable and parameter, so a
 * change to any of them rechecks this one.
 */
package com.alvilin.bpd.model.impl.validators;

import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessLocalVariable;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeEvent;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeListener;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.JSIdentifierPropertyValidator;
import com.alvilin.client.persistence.common.validator.RevalidateTWProperty;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Makes sure that the local variable has a unique name within its parent TWProcess.
 * 
 * Requires a TWProcessLocalVariable as the modelObject.
 * Registers for revalidation with the other variables and parameters of the parent process.
 */
public class ServiceLocalVariableNameValidator extends JSIdentifierPropertyValidator
{
  /**
   * Message Id for name not being unique.
   */
  public static final String MESSAGE_ID_VARIABLE_NOT_UNIQUE = ServiceLocalVariableNameValidator.class.getName() + ".MESSAGE_ID_VARIABLE_NOT_UNIQUE";  
  
  /**
   * Keeps registrations in step with the process: objects added later get the name dependency, and
   * removed ones have it dropped.
   */
  private TWModelObjectStructureChangeListener structureListener = new TWModelObjectStructureChangeListener()
  {

    public void objectAdded(TWModelObjectStructureChangeEvent event)
    {
      ((TWModelObject) event.getSource()).registerValidationDependency("name", new RevalidateTWProperty(getModelObject(),
          getPropertyName()));
    }

    public void objectRemoved(TWModelObjectStructureChangeEvent event)
    {
      ((TWModelObject) event.getSource()).removeValidationDependency("name", new RevalidateTWProperty(getModelObject(),
          getPropertyName()));
    }

  };

  public void validate(Object objectToValidate, Collection<ValidationError> errors)
  {
    super.validate(objectToValidate, errors);
    TWProcessLocalVariable object = (TWProcessLocalVariable) getModelObject();
    // getParent is cast to TWProcess, so the variable must belong to a process when validated.
    TWProcess parent = (TWProcess) object.getParent();
    // Unlike the milestone name check, a duplicate here is always added as an error, never a
    // warning.
    if(parent.isUnique((String) objectToValidate, object, "name") == false) {
      addStandardError(errors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + objectToValidate + "' is not unique");      
    }
  }

  protected void installDependencyListeners(TWModelObject model, String property)
  {
    super.installDependencyListeners(model, property);
    TWProcessLocalVariable object = (TWProcessLocalVariable) getModelObject();
    TWProcess parent = (TWProcess) object.getParent();
    // A variable not yet attached to a process gets no sibling dependencies and no structure
    // listener.
    if (parent != null)
    {
      parent.addStructureChangeListener(structureListener);
      // Variables and parameters come from two separate lists, and each is walked with the same
      // registration.
      registerNameDependencies(parent.getProcessVariables(), object);
      registerNameDependencies(parent.getProcessParameters(), object);
    }
  }

  /**
   * Skips a null list and the variable itself; every other entry must be a TWModelObject.
   */
  private void registerNameDependencies(List variables, TWProcessLocalVariable object)
  {
    if (variables != null)
    {
      Iterator iterator = variables.iterator();
      while (iterator.hasNext())
      {
        TWModelObject modelObject = (TWModelObject) iterator.next();
        // Don't register for the object we're registering for
        if (modelObject != object)
          modelObject.registerValidationDependency("name", new RevalidateTWProperty(getModelObject(), getPropertyName()));
      }
    }
  }

  /**
   * Undoes the process subscription made in installDependencyListeners, after the base class
   * removes its own listeners.
   */
  protected void removeDependencyListeners(TWModelObject model, String property)
  {
    super.removeDependencyListeners(model, property);
    TWProcessLocalVariable object = (TWProcessLocalVariable) getModelObject();
    TWProcess parent = (TWProcess) object.getParent();
    if (parent != null)
    {
      parent.removeStructureChangeListener(structureListener);
    }
  }

}
