/*
 * Validates the name of a class property: after the inherited identifier check, it reports a null
 * or empty value and a value that the owning TWClassDefinitionData says is not unique. Uniqueness
 * depends on other entries, so installDependencyListeners also subscribes a structure listener on
 * the definition data. When an object is added or removed, that listener registers or drops a
 * validation dependency on the event source's "name", so renaming it revalidates this property.
 * removeDependencyListeners unsubscribes the same listener instance.
 */
package com.alvilin.data.twclass;

import com.alvilin.bpd.model.impl.validators.BPDLocalVariableNameValidator;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeEvent;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeListener;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.JSIdentifierPropertyValidator;
import com.alvilin.client.persistence.common.validator.RevalidateTWProperty;

import java.util.Collection;

import org.apache.log4j.Category;

public class TWClassParameterValidator extends JSIdentifierPropertyValidator
{
	private static final Category logger = Category
		.getInstance(TWClassParameterValidator.class);

	/**
	 * Both message ids are prefixed with BPDLocalVariableNameValidator's class name, not this
	 * class's, so they form the same key strings as ids built that way from that class.
	 */
	public static final String MESSAGE_ID_VARIABLE_NOT_UNIQUE =
		BPDLocalVariableNameValidator.class.getName() + ".MESSAGE_ID_VARIABLE_NOT_UNIQUE";

	public static final String MESSAGE_ID_VARIABLE_EMPTY =
		BPDLocalVariableNameValidator.class.getName() + ".MESSAGE_ID_VARIABLE_EMPTY";

	public TWClassParameterValidator()
	{
		super(64);
	}

	/**
	 * Created once per validator as a field initializer, so install and remove add and remove the
	 * same listener instance.
	 */
	private TWModelObjectStructureChangeListener structureListener = new TWModelObjectStructureChangeListener()
	{

		public void objectAdded(TWModelObjectStructureChangeEvent event)
		{
			TWModelObject enclosing = (TWModelObject) event.getSource();
			// Each added object gets a dependency from its "name" property to this validator's
			// model object and property, so a change there revalidates this name.
			enclosing.registerValidationDependency("name", new RevalidateTWProperty(getModelObject(),
				getPropertyName()));
		}

		public void objectRemoved(TWModelObjectStructureChangeEvent event)
		{
			TWModelObject enclosing = (TWModelObject) event.getSource();
			// Builds a new RevalidateTWProperty from the same model object and property name
			// rather than reusing the one registered on add.
			enclosing.removeValidationDependency("name", new RevalidateTWProperty(getModelObject(),
				getPropertyName()));
		}
	};

	public void validate(Object value, Collection<ValidationError> validationErrors)
	{
		// Runs the inherited identifier checks first, so their errors precede the empty and
		// uniqueness errors in the collection.
		super.validate(value, validationErrors);
		// Assumes the model object is a TWClassProperty, as bound by
		// TWClassProperty.getPropertyValidator.
		TWClassProperty classProp = (TWClassProperty) getModelObject();
		TWClassDefinitionData defData = classProp.getDefinitionData();

		if (logger.isDebugEnabled())
		{
			logger.debug("validate: isUnique ? " + value);
		}
		// Checks the value being validated, not the stored name.
		if (value == null || "".equals(value))
		{
			// The empty check does not return early, so a null or empty value also goes on to the
			// uniqueness check below; a null value shows as 'null' in the message.
			addStandardError(validationErrors, MESSAGE_ID_VARIABLE_EMPTY,
				"Parameter name '" + value + "' can't be empty.");
		}
		// Tests the candidate value, passing the property itself as source; the message below
		// quotes the stored name, which can differ from the candidate.
		if (!defData.isUnique((String) value, classProp, "name"))
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("validate: not unique");
			}
			addStandardError(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE,
				"Parameter name '" + classProp.getName() + "' must be unique.");
		}
	}

	protected void installDependencyListeners(TWModelObject modelObject, String propertyName)
	{
		super.installDependencyListeners(modelObject, propertyName);
		TWClassProperty classProp = (TWClassProperty) getModelObject();
		TWClassDefinitionData defData = classProp.getDefinitionData();
		// Subscribes after the superclass has installed its own listeners; uses the bound model
		// object rather than the modelObject argument to find the definition data.
		defData.addStructureChangeListener(structureListener);
	}

	protected void removeDependencyListeners(TWModelObject modelObject, String propertyName)
	{
		super.removeDependencyListeners(modelObject, propertyName);
		TWClassProperty classProp = (TWClassProperty) getModelObject();
		TWClassDefinitionData defData = classProp.getDefinitionData();
		defData.removeStructureChangeListener(structureListener);
	}

}
