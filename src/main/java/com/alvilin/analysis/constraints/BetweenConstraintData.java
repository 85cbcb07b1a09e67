package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;

/**
 * Data for a constraint that is true when an expression lies between a lower and an upper bound,
 * both inclusive.
 */
public class BetweenConstraintData implements SearchConstraintData {
   private static final long serialVersionUID = 1L;

   protected ExpressionData expr;
   protected ExpressionData lowerBound;
   protected ExpressionData upperBound;

   /**
    * All three expressions are held as given. The bounds are not checked for order here, and
    * either may be null.
    */
   public BetweenConstraintData(ExpressionData expr, ExpressionData lowerBound, ExpressionData upperBound) {
      this.expr = expr;
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
   }

   public ExpressionData getExpression() {
      return expr;
   }

   public ExpressionData getLowerBound() {
      return lowerBound;
   }

   public ExpressionData getUpperBound() {
      return upperBound;
   }
}
