/*
 * Renders a greater-or-equal test as the left expression, " >= ", then the right expression, each
 * resolved through the expression factory.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.IExpressionFactory;

public class GreaterEqualConstraint extends GreaterEqualConstraintData implements SearchConstraint {
   /**
    * ConstraintFactory calls this to build a renderer from greater-or-equal data, passing on its
    * left and right expressions.
    */
   GreaterEqualConstraint(GreaterEqualConstraintData constraintData) {
      this(constraintData.leftExpression, constraintData.rightExpression);
   }

   public GreaterEqualConstraint(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }

   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendSimpleBinaryConstraintToQuery(query, leftExpression, " >= ", rightExpression, cFactory, eFactory);
   }

}
