/*
 * Constraint data that can write itself into a query; ConstraintFactory returns such objects
 * unchanged.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.IExpressionFactory;

public interface SearchConstraint extends SearchConstraintData {

   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory);
}
