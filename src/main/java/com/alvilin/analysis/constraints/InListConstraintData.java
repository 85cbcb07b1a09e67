package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;

/**
 * Data for a constraint that is true when left is one of the values of the list that right renders.
 */
public class InListConstraintData extends BinaryConstraintData {
   private static final long serialVersionUID = 1L;

   /**
    * right must render a list of values, and left is compared against each one.
    */
   public InListConstraintData(ExpressionData leftExpression, ExpressionData rightExpression) {
      super(leftExpression, rightExpression);
   }
}
