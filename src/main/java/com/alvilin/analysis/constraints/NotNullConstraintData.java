package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;

/**
 * Data for a constraint that is true when the expression is not null.
 */
public class NotNullConstraintData implements SearchConstraintData {
   private static final long serialVersionUID = 1L;

   protected ExpressionData expr;

   /**
    * The only operand. It is held as given and not checked for null.
    */
   public NotNullConstraintData(ExpressionData expr) {
      this.expr = expr;
   }

   public ExpressionData getExpression() {
      return expr;
   }
}
