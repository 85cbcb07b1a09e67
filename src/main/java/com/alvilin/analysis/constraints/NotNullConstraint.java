/*
 * Renders a test that an expression has a value: the resolved expression followed by " IS NOT
 * NULL".
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.IExpressionFactory;

public class NotNullConstraint extends NotNullConstraintData implements SearchConstraint {
   NotNullConstraint(NotNullConstraintData data) {
      this(data.expr);
   }

   public NotNullConstraint(ExpressionData expr) {
      super(expr);
   }

   /**
    * A null expression goes through the helper's null-literal path before the suffix is written.
    */
   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendExpression(query, expr, cFactory, eFactory);
      query.append(" IS NOT NULL");
   }
}
