/*
 * Validates a flow object's name. After the inherited string checks, it requires that no other
 * flow object in the same diagram has the same name, and otherwise it adds one standard error.
 */
package com.alvilin.bpd.model.impl.validators;

import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeEvent;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeListener;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.RevalidateTWProperty;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;

import java.text.MessageFormat;
import java.util.Collection;

import org.apache.log4j.Logger;

public class BPDFlowObjectPropertyValidator extends StringPropertyValidator {

    private static final Logger logger = Logger.getLogger(BPDFlowObjectPropertyValidator.class);

    /**
     * The message id is built from the class name, which keeps it apart from the ids of other
     * validators.
     */
    public static final String MESSAGE_ID_DUPLICATE_NAME =
        BPDFlowObjectPropertyValidator.class.getName() + ".MESSAGE_ID_DUPLICATE_NAME";

    @Override
    public void validate(Object value, Collection<ValidationError> validationErrors) {
        super.validate(value, validationErrors);
        // The validated object is the flow object that owns the name property; value is the
        // proposed name and may differ from the object's current name.
        BPDFlowObjectImpl thisFlowObject = (BPDFlowObjectImpl) getModelObject();
        String name = (String) value;

        // Every flow object in the diagram is visited, this one included; the id check below
        // leaves it out.
        for (Object o : thisFlowObject.getDiagram().getAllFlowObjects()) {
            BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) o;
            // Objects are matched by their object id strings rather than by reference, so a
            // separate instance with the same id counts as this object; names must match exactly,
            // including letter case.
            if (!flowObject.getBpmnId().getObjectId().equals(thisFlowObject.getBpmnId().getObjectId())
                && name.equals(flowObject.getName())) {

                final String pat = "The flow object name {0} must be unique within the diagram.";
                final String msg = MessageFormat.format(pat, name);
                addStandardError(validationErrors, MESSAGE_ID_DUPLICATE_NAME, msg);
                // Stops at the first clash, so at most one duplicate-name error is added however
                // many objects share the name.
                return;
            }
        }
    }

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

}
