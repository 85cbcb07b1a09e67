/*
 * Validates an Epv variable's name. The inherited identifier checks run first, then the parent Epv
 * is asked whether the value is unique for the configured property. A duplicate is reported as an
 * error or a warning, as the constructor flag chooses. Installing the validator subscribes to the
 * parent's structure changes and registers a revalidation of this variable on every sibling's
 * property. As a result, renaming, adding or removing a sibling reruns this check.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeEvent;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeListener;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Validates that the name of a {@link com.alvilin.client.persistence.EpvVar} is unique in it's {@link com.alvilin.client.persistence.Epv}.
 *
 **/
public class EpvVarNameValidator extends JSIdentifierPropertyValidator
{
    /**
     * Property name passed to isUnique and used as the key for the revalidation dependencies
     * registered on siblings.
     */
    private String pname;
    /**
     * True reports a duplicate as an error, false as a warning.
     */
    private boolean error;

    public static final String MESSAGE_ID_VARIABLE_NOT_UNIQUE = EpvVarNameValidator.class.getName() + ".MESSAGE_ID_VARIABLE_NOT_UNIQUE";

    /**
     * Construct this validator for the given property; error selects error or warning severity.
     */
    public EpvVarNameValidator(String pname, boolean error)
    {
        this.pname = pname;
        this.error = error;
    }

    /**
     * Checks if the new value has already been used in the Epv and adds an error if so.
     * @see com.alvilin.client.persistence.common.validator.StringPropertyValidator
     * @see #addStandardError
     */
    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);
        EpvVar item = (EpvVar) getModelObject();
        Epv epv = item.getParent();
        if (!epv.isUnique((String)value, item, pname))
        {
            if (error)
                addStandardError(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + value + "' is not unique.");
            else
                addWarning(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + value + "' is not unique.");
        }
    }

    /**
     * Listen for all variable renames.
     */
    protected void installDependencyListeners(TWModelObject modelObject, String propertyName)
    {
        super.installDependencyListeners(modelObject, propertyName);
        EpvVar item = (EpvVar) getModelObject();
        Epv epv = item.getParent();
        if (epv != null) {
            // The structure listener keeps dependencies in step with later additions and removals;
            // siblings that already exist are registered directly below.
            epv.addStructureChangeListener(structureListener);
            registerNameDependencies(epv.getEpvVars(), item);
        }
    }

    /**
     * One listener instance per validator, so the same object is added to and later removed from
     * the parent. The event source is treated as the child being added or removed. A dependency on
     * that child's pname property, which revalidates this validator's object and property, is
     * registered or removed.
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

    private void registerNameDependencies(List variables, EpvVar item)
    {
        if (variables != null)
        {
            Iterator iterator = variables.iterator();
            while (iterator.hasNext())
            {
                TWModelObject current = (TWModelObject) iterator.next();
                // Reference comparison skips the validated variable, so it never depends on its
                // own name.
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
        EpvVar item = (EpvVar) getModelObject();
        Epv epv = item.getParent();
        if (epv != null)
        {
            // Detaches the structure listener that installDependencyListeners added to the parent.
            epv.removeStructureChangeListener(structureListener);
        }
    }
}
