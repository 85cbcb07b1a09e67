/*
 * Validates the name of a pool's local variable. The inherited identifier checks run first, and
 * then the pool must report the name unique for the name property, or else a standard error is
 * added. To keep that result current, installDependencyListeners registers a name dependency on
 * every other input parameter, output parameter and private variable of the pool. It also attaches
 * a structure listener that does the same for objects added to or removed from the pool later.
 * removeDependencyListeners detaches that structure listener.
 */
package com.alvilin.bpd.model.impl.validators;

import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.runtime.BPDLocalVariable;
import com.alvilin.bpd.model.runtime.BPDPool;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeEvent;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeListener;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.JSIdentifierPropertyValidator;
import com.alvilin.client.persistence.common.validator.RevalidateTWProperty;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class BPDLocalVariableNameValidator extends JSIdentifierPropertyValidator {

    public static final String MESSAGE_ID_VARIABLE_NOT_UNIQUE =
        BPDLocalVariableNameValidator.class.getName() + ".MESSAGE_ID_VARIABLE_NOT_UNIQUE";


    @Override
    public void validate(Object value, Collection<ValidationError> validationErrors) {
        super.validate(value, validationErrors);
        final BPDLocalVariable localVariable = (BPDLocalVariable) getModelObject();
        BPDPool pool = localVariable.getParent();

        // The pool decides uniqueness from the candidate value, the variable and the name
        // property; only a false result adds the error.
        if (!((BPDPoolImpl) pool).isUnique((String) value, localVariable, "name")) {
            String msg = getLocalVarMessage(localVariable);
            addStandardError(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, msg);
        }
    }

    /**
     * MessageFormat puts the variable's name in place of {0}, e.g. a variable named total gives a
     * message that begins with The local variable total must be unique.
     */
    private String getLocalVarMessage(BPDLocalVariable localVariable) {
        final String pat = "The local variable {0} must be unique across Input/Output Variables, and Private Variables";
        return MessageFormat.format(pat, localVariable.getName());
    }

    /**
     * Each object the pool reports as added gets a dependency that revalidates this variable when
     * its name changes, and each removed object is given a new RevalidateTWProperty with the same
     * model object and property name for removal.
     */
    private TWModelObjectStructureChangeListener structureListener =
        new TWModelObjectStructureChangeListener() {
            public void objectAdded(TWModelObjectStructureChangeEvent event) {
                ((TWModelObject) event.getSource()).registerValidationDependency("name",
                                                                                 new RevalidateTWProperty(
                                                                                    getModelObject(),
                                                                                    getPropertyName()));
            }

            public void objectRemoved(TWModelObjectStructureChangeEvent event) {
                ((TWModelObject) event.getSource()).removeValidationDependency("name",
                                                                               new RevalidateTWProperty(
                                                                                    getModelObject(),
                                                                                    getPropertyName()));
            }
        };


    /**
     * The pool comes from the variable's own parent; a variable with no parent gets only the
     * inherited listeners.
     */
    @Override
    protected void installDependencyListeners(TWModelObject modelObject, String propertyName) {
        super.installDependencyListeners(modelObject, propertyName);
        final BPDLocalVariable localVariable = (BPDLocalVariable) modelObject;
        final BPDPoolImpl pool = localVariable.getParent();
        if (pool != null) {
            pool.addStructureChangeListener(structureListener);
            // The three lists form the scope named in the error message, so renaming any input,
            // output or private variable revalidates this one.
            registerNameDependencies(pool.getInputParameters(), localVariable);
            registerNameDependencies(pool.getOutputParameters(), localVariable);
            registerNameDependencies(pool.getPrivateVariables(), localVariable);
        }
    }

    /**
     * Skips the variable itself by reference, so it does not depend on its own name; null lists
     * are ignored.
     */
    private void registerNameDependencies(List variables, BPDLocalVariable localVariable) {
        if(variables!=null) {
            final Iterator iterator = variables.iterator();
            while (iterator.hasNext()) {
                final TWModelObject current = (TWModelObject) iterator.next();
                if (current != localVariable)
                    current.registerValidationDependency("name", new RevalidateTWProperty(getModelObject(),
                                                                                          getPropertyName()));
            }
        }
    }

    @Override
    protected void removeDependencyListeners(TWModelObject modelObject, String propertyName) {
        super.removeDependencyListeners(modelObject, propertyName);
        final BPDLocalVariable localVariable = (BPDLocalVariable) modelObject;
        final BPDPoolImpl pool = localVariable.getParent();
        // With no parent pool there is no structure listener to detach.
        if (pool != null) {
            pool.removeStructureChangeListener(structureListener);
        }
    }
    
}
