package com.alvilin.client.persistence.common.validator;

/**
 * Validates a decimal number property that may hold fractions (any java Number is accepted).
 */
public class NonIntegerBigDecimalPropertyValidator extends BigDecimalPropertyValidator
{
    /**
     * Adds no rules of its own. Every check comes from BigDecimalPropertyValidator.
     */
    private static final long serialVersionUID = 1L;
}
