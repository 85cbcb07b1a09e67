package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;

/**
 * Data for a constraint that is true when left differs from right.
 */
public class NotEqualsConstraintData extends BinaryConstraintData {
   private static final long serialVersionUID = 1L;

   /**
    * The inverse of EqualsConstraintData over the same two operands.
    */
   public NotEqualsConstraintData(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }
}
