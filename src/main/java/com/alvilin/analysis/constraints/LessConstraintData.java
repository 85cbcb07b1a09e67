package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;

/**
 * Data for a constraint that is true when left is less than right.
 */
public class LessConstraintData extends BinaryConstraintData {
   private static final long serialVersionUID = 1L;

   /**
    * A strict comparison: equal values fail it. LessEqualConstraintData accepts them.
    */
   public LessConstraintData(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }
}
