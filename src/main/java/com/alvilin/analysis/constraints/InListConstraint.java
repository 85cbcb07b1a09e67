/*
 * Renders a membership test: the left expression, " IN ", then the right expression, each resolved
 * through the expression factory.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.IExpressionFactory;

public class InListConstraint extends InListConstraintData implements SearchConstraint {
   InListConstraint(InListConstraintData constraintData) {
      this(constraintData.leftExpression, constraintData.rightExpression);
   }

   public InListConstraint(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }

   /**
    * Whatever the right expression renders follows IN directly; no parentheses are added here.
    */
   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendSimpleBinaryConstraintToQuery(query, leftExpression, " IN ", rightExpression, cFactory, eFactory);
   }

}
