/*
 * Validates a web service operation's name. Besides the inherited identifier checks, it reports a
 * name that the parent web service says is not unique. While installed, it makes the other
 * operations' name properties revalidate this one. It also listens to the parent's structure
 * changes so that added or removed operations gain or lose that dependency.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeEvent;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeListener;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class WebServiceOperationNameValidator extends JSIdentifierPropertyValidator
{
  /**
   * The property that uniqueness is checked against and that dependencies are registered on.
   */
  private String nameProperty = "name";
  private boolean error = true;

  /**
   * The message id is built from the class name, so it matches for both the error and the warning
   * form.
   */
  public static final String MESSAGE_ID_VARIABLE_NOT_UNIQUE =
    WebServiceOperationNameValidator.class.getName() + ".MESSAGE_ID_VARIABLE_NOT_UNIQUE";


  public WebServiceOperationNameValidator()
  {
  }


  /**
   * The inherited identifier checks run first. Then the value is cast to String and checked for
   * uniqueness among the parent's operations, with this operation passed so it is left out of the
   * comparison.
   */
  public void validate(Object value, Collection<ValidationError> validationErrors)
  {
    super.validate(value, validationErrors);

    WebServiceOperation item = (WebServiceOperation)getModelObject();
    WebService ws = item.getParent();

    if (!ws.isUnique((String) value, item, nameProperty))
    {
      // Picks the error or warning form of the same message. The flag starts true and nothing in
      // this class changes it.
      if (error)
      {
        addStandardError(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + value + "' is not unique.");
      }
      else
      {
        addWarning(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + value + "' is not unique.");
      }
    }
  }

  /**
   * With no parent, nothing beyond the inherited listeners is installed. Otherwise the structure
   * listener is attached before the current operations are wired.
   */
  protected void installDependencyListeners(TWModelObject modelObject, String propertyName)
  {
    super.installDependencyListeners(modelObject, propertyName);

    WebServiceOperation item = (WebServiceOperation)getModelObject();
    WebService ws = item.getParent();

    if (ws != null)
    {
      ws.addStructureChangeListener(structureListener);
      registerNameDependencies(ws.getOperations(), item);
    }
  }

  private void registerNameDependencies(List items, WebServiceOperation item)
  {
    TWModelObject current;
    if (items != null)
    {
      for (Iterator iterator = items.iterator(); iterator.hasNext();)
      {
        current = (TWModelObject) iterator.next();
        if (current != item)
        {
          // Renaming any other operation revalidates this operation's property, so a clash or its
          // removal is noticed without editing this name. The operation itself is skipped.
          current.registerValidationDependency(nameProperty, new RevalidateTWProperty(getModelObject(), getPropertyName()));
        }
      }
    }
  }

  protected void removeDependencyListeners(TWModelObject modelObject, String propertyName)
  {
    super.removeDependencyListeners(modelObject, propertyName);

    WebServiceOperation item = (WebServiceOperation)getModelObject();
    WebService ws = item.getParent();

    if (ws != null)
    {
      ws.removeStructureChangeListener(structureListener);
    }
  }

  /**
   * Keeps dependencies in step with the parent's operations. It registers or removes a
   * revalidation on the event source's name property.
   */
  private TWModelObjectStructureChangeListener structureListener = new TWModelObjectStructureChangeListener()
  {
    public void objectAdded(TWModelObjectStructureChangeEvent event)
    {
      TWModelObject item = (TWModelObject)event.getSource();
      item.registerValidationDependency(
        nameProperty, new RevalidateTWProperty(getModelObject(), getPropertyName()));
    }

    public void objectRemoved(TWModelObjectStructureChangeEvent event)
    {
      TWModelObject item = (TWModelObject)event.getSource();
      item.removeValidationDependency(
        nameProperty, new RevalidateTWProperty(getModelObject(), getPropertyName()));
    }
  };

}
