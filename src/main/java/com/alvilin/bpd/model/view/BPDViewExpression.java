/*
 * Pairs a runtime expression with diagram access and names its expression property as a key.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.runtime.BPDExpression;

public interface BPDViewExpression extends BPDExpression,BPDViewBeanProperties
{
    public static final String PROPERTY_EXPRESSION = "expression";
}
