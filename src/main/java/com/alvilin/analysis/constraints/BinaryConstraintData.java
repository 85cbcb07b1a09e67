/*
 * Holds the left and right operands of a comparison; the comparison classes built on it add only a
 * constructor, so the concrete class alone tells which comparison is meant.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;

/**
 * A constraint comparing a left and a right expression.
 */
public abstract class BinaryConstraintData implements SearchConstraintData {
   private static final long serialVersionUID = 1L;

   protected ExpressionData leftExpression;
   protected ExpressionData rightExpression;

   /**
    * Operands are stored as given, null included.
    */
   protected BinaryConstraintData(ExpressionData leftExpression, ExpressionData rightExpression) {
      this.leftExpression = leftExpression;
      this.rightExpression = rightExpression;
   }

   public ExpressionData getLeftExpression() {
      return leftExpression;
   }

   public ExpressionData getRightExpression() {
      return rightExpression;
   }
}
