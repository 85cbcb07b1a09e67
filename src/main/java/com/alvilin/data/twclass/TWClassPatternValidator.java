/*
 * Validates the regular-expression text held by a ValidatorConfigData, but only while its
 * isPattern flag is set. When it is, an empty or null value is reported, and any other value is
 * compiled with Jakarta ORO's Perl5Compiler only to see whether it is well formed. Installing
 * dependency listeners also ties revalidation to "isPattern", so switching the flag rechecks the
 * pattern.
 */
package com.alvilin.data.twclass;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.RevalidateTWProperty;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;

import java.util.Collection;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;

public class TWClassPatternValidator extends StringPropertyValidator
{

	/**
	 * Concatenating a Class with a String uses Class.toString, so the id starts with "class " and
	 * the suffix follows the class name with no separator.
	 */
	private static final String PATTERN_ID_IDENTIFIER_IS_EMPTY = TWClassPatternValidator.class
		+ "PATTERN_ID_IDENTIFIER_IS_EMPTY";

	private static final String PATTERN_ID_ILLEGAL = TWClassPatternValidator.class + "PATTERN_ID_ILLEGAL";

	public void validate(Object value, Collection<ValidationError> validationErrors)
	{
		super.validate(value, validationErrors);
		ValidatorConfigData data = (ValidatorConfigData) getModelObject();
		// With the flag off, only the superclass's string checks apply.
		if (!data.getIsPattern())
			return;
		if (value == null || value.toString().equals(""))
		{
			addStandardError(validationErrors, PATTERN_ID_ILLEGAL, "RegExp pattern is on but pattern is empty");
		}
		else
		{
			Perl5Compiler compiler = new Perl5Compiler();
			try
			{
				// The compiled pattern is discarded; only a MalformedPatternException matters,
				// turning into a validation error instead of propagating.
				compiler.compile(value.toString().toCharArray(), 32768);
			}
			catch (MalformedPatternException mpe)
			{
				addStandardError(validationErrors, PATTERN_ID_IDENTIFIER_IS_EMPTY,
					"The RegExp pattern is not valid.");
			}
		}
	}

	@Override
	protected void installDependencyListeners(TWModelObject modelObject, String propertyName)
	{
		super.installDependencyListeners(modelObject, propertyName);

		// Registers the dependency on the same model object, so a change to its "isPattern"
		// property revalidates the pattern property.
		getModelObject().registerValidationDependency("isPattern",
			new RevalidateTWProperty(getModelObject(), getPropertyName()));
	}

	@Override
	protected void removeDependencyListeners(TWModelObject modelObject, String propertyName)
	{
		super.removeDependencyListeners(modelObject, propertyName);

		getModelObject().removeValidationDependency("isPattern",
			new RevalidateTWProperty(getModelObject(), getPropertyName()));

	}
}
