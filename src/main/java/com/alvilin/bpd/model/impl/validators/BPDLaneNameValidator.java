/*
 * Checks that a lane's name is unique within its pool and keeps that check current. validate asks
 * the pool whether the proposed name is unique and reports a clash. installDependencyListeners
 * attaches a structure listener to the pool and registers a dependency on each sibling lane's
 * name, so renaming a sibling revalidates this lane. The listener extends this to lanes added
 * later and drops it for lanes removed, and removeDependencyListeners undoes both.
 */
package com.alvilin.bpd.model.impl.validators;

import com.alvilin.bpd.model.impl.BPDLaneImpl;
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

public class BPDLaneNameValidator extends StringPropertyValidator {

    /**
     * pname is set before any validation or listener call, so every uniqueness check and
     * dependency uses the name property.
     */
    public BPDLaneNameValidator() {
        pname = "name";
    }

    private String pname;

    public static final String MESSAGE_ID_VARIABLE_NOT_UNIQUE =
        BPDLaneNameValidator.class.getName() + ".MESSAGE_ID_VARIABLE_NOT_UNIQUE";

    /**
     * Chooses how a clash is reported: it starts false, which makes a clash a warning, while true
     * makes it a standard error.
     */
    private boolean error = false;

    @Override
    public void validate(Object value, Collection<ValidationError> validationErrors) {
        super.validate(value, validationErrors);
        final BPDLaneImpl item = (BPDLaneImpl)getModelObject();
        final BPDPoolImpl pool = (BPDPoolImpl)item.getPool();

        // The candidate value, the lane and pname are handed to the pool, which decides
        // uniqueness; only a false result produces a message.
        if (!pool.isUnique((String) value, item, pname)) {
            if (error) {
                addStandardError(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + value + "' is not unique.");
            } else
                addWarning(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + value + "' is not unique.");
        }
    }

    /**
     * Keeps name dependencies in step with the pool's membership. Each object the pool reports as
     * added gets a dependency that revalidates this lane's property when that object's name
     * changes, and each removed object loses it. Removal passes a new RevalidateTWProperty built
     * from the same model object and property name as the one registered.
     */
    private TWModelObjectStructureChangeListener structureListener =
        new TWModelObjectStructureChangeListener() {
            public void objectAdded(TWModelObjectStructureChangeEvent event) {
                ((TWModelObject) event.getSource()).registerValidationDependency(pname,
                                                                                 new RevalidateTWProperty(
                                                                                    getModelObject(),
                                                                                    getPropertyName()));
            }

            public void objectRemoved(TWModelObjectStructureChangeEvent event) {
                ((TWModelObject) event.getSource()).removeValidationDependency(pname,
                                                                               new RevalidateTWProperty(
                                                                                    getModelObject(),
                                                                                    getPropertyName()));
            }
        };


    /**
     * The lane is found through getModelObject rather than the modelObject argument; when the lane
     * has no pool, only the inherited listeners are installed.
     */
    @Override
    protected void installDependencyListeners(TWModelObject modelObject, String propertyName) {
        super.installDependencyListeners(modelObject, propertyName);
        final BPDLaneImpl item = (BPDLaneImpl)getModelObject();
        final BPDPoolImpl pool = (BPDPoolImpl)item.getPool();

        if (pool != null) {
            pool.addStructureChangeListener(structureListener);
            // Covers the lanes already in the pool, since the structure listener only sees later
            // additions.
            registerNameDependencies(pool.getLanes(), item);
        }
    }

    /**
     * item is skipped by reference, so the lane gets no dependency on its own name; a null list is
     * ignored.
     */
    private void registerNameDependencies(List variables, BPDLaneImpl item) {
        if(variables!=null) {
            final Iterator iterator = variables.iterator();
            while (iterator.hasNext()) {
                final TWModelObject current = (TWModelObject) iterator.next();
                if (current != item)
                    current.registerValidationDependency(pname, new RevalidateTWProperty(getModelObject(),
                                                                                            getPropertyName()));
            }
        }
    }

    @Override
    protected void removeDependencyListeners(TWModelObject modelObject, String propertyName) {
        super.removeDependencyListeners(modelObject, propertyName);
        final BPDLaneImpl item = (BPDLaneImpl)getModelObject();
        final BPDPoolImpl pool = (BPDPoolImpl)item.getPool();

        if (pool != null) {
            // The structure listener is removed and the dependencies registered on sibling lanes are
            // undone here.
            pool.removeStructureChangeListener(structureListener);
            removeNameDependencies(pool.getLanes(), item);
        }
    }

    /**
     * Walks the same siblings as registerNameDependencies and removes a dependency built from the
     * same object and property name.
     */
    private void removeNameDependencies(List variables, BPDLaneImpl item) {
        if(variables!=null) {
            final Iterator iterator = variables.iterator();
            while (iterator.hasNext()) {
                final TWModelObject current = (TWModelObject) iterator.next();
                if (current != item)
                    current.removeValidationDependency(pname, new RevalidateTWProperty(getModelObject(),
                                                                                          getPropertyName()));
            }
        }
    }

}
