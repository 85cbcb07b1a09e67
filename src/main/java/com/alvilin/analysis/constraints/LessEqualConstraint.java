/*
 * Renders a less-or-equal test as the left expression, " <= ", then the right expression, each
 * resolved through the expression factory.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.IExpressionFactory;

public class LessEqualConstraint extends LessEqualConstraintData implements SearchConstraint {
   /**
    * ConstraintFactory calls this to build a renderer from less-or-equal data, passing on its left
    * and right expressions.
    */
   LessEqualConstraint(LessEqualConstraintData constraintData) {
      this(constraintData.leftExpression, constraintData.rightExpression);
   }

   public LessEqualConstraint(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }

   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendSimpleBinaryConstraintToQuery(query, leftExpression, " <= ", rightExpression, cFactory, eFactory);
   }

}
