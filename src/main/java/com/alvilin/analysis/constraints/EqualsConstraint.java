/*
 * Renders an equality test as the left expression, " = ", then the right expression, resolving
 * both sides through the expression factory.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.IExpressionFactory;

public class EqualsConstraint extends EqualsConstraintData implements SearchConstraint {
   /**
    * Used by ConstraintFactory to turn plain equality data into a renderer with the same two
    * expressions.
    */
   EqualsConstraint(EqualsConstraintData constraintData) {
      this(constraintData.leftExpression, constraintData.rightExpression);
   }

   public EqualsConstraint(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }

   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendSimpleBinaryConstraintToQuery(query, leftExpression, " = ", rightExpression, cFactory, eFactory);
   }

}
