/*
 * Renders a missing-value test: the resolved expression followed by " IS NULL".
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.IExpressionFactory;

public class NullConstraint extends NullConstraintData implements SearchConstraint {
   NullConstraint(NullConstraintData data) {
      this(data.expr);
   }

   public NullConstraint(ExpressionData expr) {
      super(expr);
   }

   /**
    * A null expression is written through the helper's null-literal path, then the suffix is
    * appended.
    */
   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendExpression(query, expr, cFactory, eFactory);
      query.append(" IS NULL");
   }
}
