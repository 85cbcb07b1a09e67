/*
 * Checks that a layout parameter's name is unique within its parent Layout, after the inherited
 * string checks. The check is kept current by registering revalidation of this parameter on every
 * sibling's name. It also listens for parameters added to or removed from the Layout. The
 * no-argument constructor fixes the property to 'name' and the severity to error, so the warning
 * branch is not reached with it.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutParam;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeEvent;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeListener;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LayoutParamNameValidator extends StringPropertyValidator
{
    /**
     * Property name used for the uniqueness query and as the key of the dependencies registered on
     * siblings.
     */
    private String pname;
    private boolean error;

    public static final String MESSAGE_ID_VARIABLE_NOT_UNIQUE = LayoutParamNameValidator.class.getName() + ".MESSAGE_ID_VARIABLE_NOT_UNIQUE";

    public LayoutParamNameValidator()
    {
        pname = "name";
        error = true;
    }


    /**
     * Checks if the new value has already been used in the Layout and adds an error if so.
     * @see com.alvilin.client.persistence.common.validator.StringPropertyValidator
     * @see #addStandardError
     */
    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        // The inherited checks run first and the uniqueness result is added on top, so one value
        // can get both kinds of message.
        super.validate(value, validationErrors);
        LayoutParam item = (LayoutParam) getModelObject();
        Layout epv = item.getParent();
        if (!epv.isUnique((String)value, item, pname))
        {
            if (error)
                addStandardError(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + value + "' is not unique.");
            else
                addWarning(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + value + "' is not unique.");
        }
    }

    /**
     * Listen for all parameter renames.
     */
    protected void installDependencyListeners(TWModelObject modelObject, String propertyName)
    {
        super.installDependencyListeners(modelObject, propertyName);
        LayoutParam item = (LayoutParam) getModelObject();
        Layout epv = item.getParent();
        if (epv != null) {
            epv.addStructureChangeListener(structureListener);
            // Parameters present now are registered here; ones added later are handled by the
            // structure listener.
            registerNameDependencies(epv.getParams(), item);
        }
    }

    /**
     * Kept in a field so removeDependencyListeners can detach the same instance. An added child
     * gets a dependency on its name that revalidates this parameter; a removed child has that
     * dependency removed.
     */
    private TWModelObjectStructureChangeListener structureListener = new TWModelObjectStructureChangeListener() {
        public void objectAdded(TWModelObjectStructureChangeEvent e) {
            TWModelObject modelObject = (TWModelObject) e.getSource();
            modelObject.registerValidationDependency(pname,
                    new RevalidateTWProperty(getModelObject(), getPropertyName()));
        }
        public void objectRemoved(TWModelObjectStructureChangeEvent e) {
            TWModelObject modelObject = (TWModelObject) e.getSource();
            modelObject.removeValidationDependency(pname,
                    new RevalidateTWProperty(getModelObject(), getPropertyName()));
        }
    };

    private void registerNameDependencies(List variables, LayoutParam item)
    {
        if (variables != null)
        {
            Iterator iterator = variables.iterator();
            while (iterator.hasNext())
            {
                TWModelObject current = (TWModelObject) iterator.next();
                // Identity check keeps this parameter from depending on its own name.
                if (current != item)
                {
                    current.registerValidationDependency(pname,
                            new RevalidateTWProperty(getModelObject(), getPropertyName()));
                }
            }
        }
    }

    protected void removeDependencyListeners(TWModelObject modelObject, String propertyName)
    {
        super.removeDependencyListeners(modelObject, propertyName);
        // The parent is read again here, so the listener is removed from whichever Layout the
        // parameter belongs to at this point.
        LayoutParam item = (LayoutParam) getModelObject();
        Layout epv = item.getParent();
        if (epv != null)
        {
            epv.removeStructureChangeListener(structureListener);
        }
    }
}
