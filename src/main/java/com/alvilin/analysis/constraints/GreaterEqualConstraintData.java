package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;

/**
 * Data for a constraint that is true when left is greater than or equal to right.
 */
public class GreaterEqualConstraintData extends BinaryConstraintData {
   private static final long serialVersionUID = 1L;

   /**
    * Unlike GreaterConstraintData, this also accepts values equal to the right operand.
    */
   public GreaterEqualConstraintData(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }
}
