/*
 * Renders a range test as SQL text: the tested expression, then " BETWEEN ", the lower bound, "
 * AND ", and the upper bound, each resolved through the expression factory.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.IExpressionFactory;

public class BetweenConstraint extends BetweenConstraintData implements SearchConstraint {
   BetweenConstraint(BetweenConstraintData constraintData) {
      this(constraintData.expr, constraintData.lowerBound, constraintData.upperBound);
   }

   public BetweenConstraint(ExpressionData expr, ExpressionData lowerBound, ExpressionData upperBound) {
      super(expr, lowerBound, upperBound);
   }

   /**
    * No parentheses are added here, so an enclosing And, Or or Not constraint supplies any
    * grouping; a null bound goes through the helper's null-literal path instead of being resolved.
    */
   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendExpression(query, expr, cFactory, eFactory);
      query.append(" BETWEEN ");
      ConstraintHelper.appendExpression(query, lowerBound, cFactory, eFactory);
      query.append(" AND ");
      ConstraintHelper.appendExpression(query, upperBound, cFactory, eFactory);
   }
}
