/*
 * Checks that a milestone's name is unique among the milestones of its pool, and keeps that result
 * current as the pool changes. validate runs the base string checks, then asks the pool whether
 * the value is unique for the pname property. installDependencyListeners needs the model object
 * already set. It subscribes to the pool's structure changes and registers a revalidation of this
 * property on the name of every other milestone, so a sibling's rename or arrival triggers a
 * recheck.
 */
package com.alvilin.bpd.model.impl.validators;

import com.alvilin.bpd.model.impl.BPDMilestoneImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeEvent;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeListener;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.RevalidateTWProperty;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Requires a BPDMilestoneImpl as the model object. Checks that the milestone name is unique
 * within its pool and registers for revalidation with the other milestones of the pool.
 * 
 */
public class BPDMilestoneNameValidator extends StringPropertyValidator
{
  /**
   * Message Id for name not being unique.
   */
  public static final String MESSAGE_ID_VARIABLE_NOT_UNIQUE = BPDMilestoneNameValidator.class.getName() + ".MESSAGE_ID_VARIABLE_NOT_UNIQUE";
  
  
  /**
   * Property compared for uniqueness and watched on sibling milestones; validate and every
   * dependency registration use it.
   */
  private String pname = "name";
  /**
   * Chooses error over warning for duplicates; it starts false and nothing here changes it, so
   * duplicates are reported through addWarning.
   */
  private boolean error = false;

  private TWModelObjectStructureChangeListener structureListener = new TWModelObjectStructureChangeListener()
  {

    // Called when an object is added to the pool, so later changes to that object's name
    // revalidate this milestone's property.
    public void objectAdded(TWModelObjectStructureChangeEvent event)
    {
      ((TWModelObject) event.getSource()).registerValidationDependency(pname, new RevalidateTWProperty(getModelObject(),
          getPropertyName()));
    }

    public void objectRemoved(TWModelObjectStructureChangeEvent event)
    {
      ((TWModelObject) event.getSource()).removeValidationDependency(pname, new RevalidateTWProperty(getModelObject(),
          getPropertyName()));
    }

  };

  public void validate(Object objectToValidate, Collection<ValidationError> errors)
  {
    super.validate(objectToValidate, errors);
    BPDMilestoneImpl object = (BPDMilestoneImpl) getModelObject();
    BPDPoolImpl parent = object.getPool();
    // The milestone itself is passed so the pool can leave it out of the comparison; two
    // milestones both named Review each get their own report.
    if(parent.isUnique((String) objectToValidate, object, pname) == false) {
      if (error)
        addStandardError(errors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + objectToValidate + "' is not unique.");
      else
        addWarning(errors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + objectToValidate + "' is not unique.");
    }
  }

  protected void installDependencyListeners(TWModelObject model, String property)
  {
    super.installDependencyListeners(model, property);
    BPDMilestoneImpl object = (BPDMilestoneImpl) getModelObject();
    BPDPoolImpl parent = object.getPool();
    if (parent != null)
    {
      parent.addStructureChangeListener(structureListener);
      // Covers milestones already in the pool; milestones added later are picked up by
      // structureListener.
      registerNameDependencies(parent.getMilestones(), object);
    }
  }

  private void registerNameDependencies(List variables, BPDMilestoneImpl object)
  {
    if (variables != null)
    {
      Iterator iterator = variables.iterator();
      while (iterator.hasNext())
      {
        // Each entry is cast to TWModelObject, so the list must hold only model objects.
        TWModelObject modelObject = (TWModelObject) iterator.next();
        // Don't register for the object we're registering for
        if (modelObject != object)
          modelObject.registerValidationDependency(pname, new RevalidateTWProperty(getModelObject(), getPropertyName()));
      }
    }
  }

  /**
   * Undoes the pool subscription made in installDependencyListeners, after the base class removes
   * its own listeners.
   */
  protected void removeDependencyListeners(TWModelObject model, String property)
  {
    super.removeDependencyListeners(model, property);
    BPDMilestoneImpl object = (BPDMilestoneImpl) getModelObject();
    BPDPoolImpl parent = object.getPool();
    if (parent != null)
    {
      parent.removeStructureChangeListener(structureListener);
    }
  }

}
