/*
 * Renders a strict greater-than test as the left expression, " > ", then the right expression,
 * each resolved through the expression factory.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.IExpressionFactory;

public class GreaterConstraint extends GreaterConstraintData implements SearchConstraint {
   /**
    * Used by ConstraintFactory to turn greater-than data into a renderer carrying the same two
    * expressions.
    */
   GreaterConstraint(GreaterConstraintData constraintData) {
      this(constraintData.leftExpression, constraintData.rightExpression);
   }

   public GreaterConstraint(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }

   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendSimpleBinaryConstraintToQuery(query, leftExpression, " > ", rightExpression, cFactory, eFactory);
   }

}
