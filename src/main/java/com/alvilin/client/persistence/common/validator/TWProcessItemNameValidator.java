/*
 * Checks a process item's name against the inherited string rules with a length setting of 64. It
 * then asks the parent TWProcess whether the name is unique among its items and reports a
 * duplicate only as a warning. Installing the validator registers revalidation of this item on
 * each sibling's name and listens for items added to or removed from the process. Renaming one
 * item therefore rechecks the others.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeEvent;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeListener;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The name uniqueness check for process items is a warning.
 *
 **/
public class TWProcessItemNameValidator extends StringPropertyValidator
{
    public static final String MESSAGE_ID_VARIABLE_NOT_UNIQUE = TWProcessItemNameValidator.class.getName() + ".MESSAGE_ID_VARIABLE_NOT_UNIQUE";

    public TWProcessItemNameValidator()
    {
        // Stores a length of 64 in the inherited setting.
        setLength(64);
    }

    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);
        TWProcessItem item = (TWProcessItem) getModelObject();
        TWProcess service = item.getParent();
        // The property is hard-coded as 'name', unlike the validators that keep it in a field.
        if (!service.isUnique((String)value, item, "name"))
        {
            // A warning rather than an error, so a duplicate name is reported without being
            // counted as an error.
            addWarning(
                    validationErrors,
                    MESSAGE_ID_VARIABLE_NOT_UNIQUE,
                    "The name '" +
                    value +
                    "' is not unique. This can cause problems for debugging and error reporting, " +
                    "but the Service will still run."
            );
        }
    }

    /**
     * Listen for all item renames.
     */
    protected void installDependencyListeners(TWModelObject modelObject, String propertyName)
    {
        super.installDependencyListeners(modelObject, propertyName);
        TWProcessItem item = (TWProcessItem) getModelObject();
        TWProcess service = item.getParent();
        if (service != null) {
            service.addStructureChangeListener(structureListener);
            // Existing items get their dependency now; items added later get it from the structure
            // listener.
            registerNameDependencies(service.getProcessItems(), item);
        }
    }

    /**
     * Held in a field so the same instance can be removed later. Each added or removed child gains
     * or loses a dependency on its 'name' property that revalidates this item.
     */
    private TWModelObjectStructureChangeListener structureListener = new TWModelObjectStructureChangeListener() {
        public void objectAdded(TWModelObjectStructureChangeEvent e) {
            TWModelObject modelObject = (TWModelObject) e.getSource();
            modelObject.registerValidationDependency("name",
                    new RevalidateTWProperty(getModelObject(), getPropertyName()));
        }
        public void objectRemoved(TWModelObjectStructureChangeEvent e) {
            TWModelObject modelObject = (TWModelObject) e.getSource();
            modelObject.removeValidationDependency("name",
                    new RevalidateTWProperty(getModelObject(), getPropertyName()));
        }
    };

    private void registerNameDependencies(List variables, TWProcessItem item)
    {
        if (variables != null)
        {
            Iterator iterator = variables.iterator();
            while (iterator.hasNext())
            {
                TWModelObject current = (TWModelObject) iterator.next();
                // Identity comparison keeps the item from depending on its own name.
                if (current != item)
                {
                    current.registerValidationDependency("name",
                            new RevalidateTWProperty(getModelObject(), getPropertyName()));
                }
            }
        }
    }

    protected void removeDependencyListeners(TWModelObject modelObject, String propertyName)
    {
        super.removeDependencyListeners(modelObject, propertyName);
        TWProcessItem item = (TWProcessItem) getModelObject();
        TWProcess service = item.getParent();
        if (service != null)
        {
            // Detaches the listener from the item's current parent; nothing happens when the item
            // has no parent.
            service.removeStructureChangeListener(structureListener);
        }
    }
}
