package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;

/**
 * Data for a constraint that is true when left is greater than right.
 */
public class GreaterConstraintData extends BinaryConstraintData {
   private static final long serialVersionUID = 1L;

   /**
    * A strict comparison: equal values fail it. GreaterEqualConstraintData accepts them.
    */
   public GreaterConstraintData(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }
}
