/*
 * Renders a strict less-than test as the left expression, " < ", then the right expression, each
 * resolved through the expression factory.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.IExpressionFactory;

public class LessConstraint extends LessConstraintData implements SearchConstraint {
   /**
    * Used by ConstraintFactory to turn less-than data into a renderer carrying the same two
    * expressions.
    */
   LessConstraint(LessConstraintData constraintData) {
      this(constraintData.leftExpression, constraintData.rightExpression);
   }

   public LessConstraint(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }

   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendSimpleBinaryConstraintToQuery(query, leftExpression, " < ", rightExpression, cFactory, eFactory);
   }

}
