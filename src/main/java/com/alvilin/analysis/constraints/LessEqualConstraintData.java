package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;

/**
 * Data for a constraint that is true when left is less than or equal to right.
 */
public class LessEqualConstraintData extends BinaryConstraintData {
   private static final long serialVersionUID = 1L;

   /**
    * Unlike LessConstraintData, this also accepts values equal to the right operand.
    */
   public LessEqualConstraintData(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }
}
