/*
 * Adds pool checks after the inherited string checks. A null or blank name gets an error.
 * Otherwise, an error is added when another pool of the same diagram already has that exact name.
 * The uniqueness check runs only when the model object is a pool whose diagram is a business
 * process diagram with a pool list.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;
import java.util.List;

/**
 * Validates a pool's name: not empty, within the length limit, and not used by another pool of
 * the same diagram.
 */
public class BPDPoolNamePropertyValidator extends StringPropertyValidator
{
    private static final long serialVersionUID = 1L;

    public static final String MESSAGE_ID_EMPTY = BPDPoolNamePropertyValidator.class.getName() + ".MESSAGE_ID_EMPTY";
    public static final String MESSAGE_ID_NOT_UNIQUE = BPDPoolNamePropertyValidator.class.getName() + ".MESSAGE_ID_NOT_UNIQUE";

    @Override
    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);
        String name = value instanceof String ? (String) value : null;
        if (name == null || name.trim().length() == 0)
        {
            addStandardError(validationErrors, MESSAGE_ID_EMPTY, "The pool name must not be empty.");
            // A blank name stops here, so it is not also compared for uniqueness.
            return;
        }
        TWModelObject model = getModelObject();
        if (!(model instanceof BPDPoolImpl))
            return;
        BPDPoolImpl pool = (BPDPoolImpl) model;
        if (!(pool.getDiagram() instanceof BPDBusinessProcessDiagramImpl))
            return;
        List pools = ((BPDBusinessProcessDiagramImpl) pool.getDiagram()).getPools();
        if (pools == null)
            return;
        for (Object o : pools)
        {
            // Identity comparison skips the pool itself. The names are compared with
            // case-sensitive equals, so 'Sales' and 'sales' count as different. Only the first
            // clash is reported.
            if (o != pool && o instanceof BPDPoolImpl && name.equals(((BPDPoolImpl) o).getName()))
            {
                addStandardError(validationErrors, MESSAGE_ID_NOT_UNIQUE, "The pool name '" + name + "' is not unique.");
                break;
            }
        }
    }
}
