package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;

/**
 * Data for a constraint that is true when left equals right.
 */
public class EqualsConstraintData extends BinaryConstraintData {
   private static final long serialVersionUID = 1L;

   /**
    * Only the class records the comparison; there is no state beyond the two operands.
    */
   public EqualsConstraintData(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }
}
