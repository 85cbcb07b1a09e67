/*
 * Renders an inequality test as the left expression, " != ", then the right expression, both
 * resolved through the expression factory.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.IExpressionFactory;

public class NotEqualsConstraint extends EqualsConstraintData implements SearchConstraint {
   /**
    * Takes NotEqualsConstraintData so ConstraintFactory can build this renderer from it, passing
    * on both expression fields.
    */
   NotEqualsConstraint(NotEqualsConstraintData constraintData) {
      this(constraintData.leftExpression, constraintData.rightExpression);
   }

   public NotEqualsConstraint(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }

   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendSimpleBinaryConstraintToQuery(query, leftExpression, " != ", rightExpression, cFactory, eFactory);
   }

}
