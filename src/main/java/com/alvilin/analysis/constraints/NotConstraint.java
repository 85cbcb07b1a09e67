/*
 * Negates one wrapped constraint by writing " NOT (", then the resolved inner constraint, then
 * ")".
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.IExpressionFactory;

public class NotConstraint extends NotConstraintData implements SearchConstraint {
   NotConstraint(NotConstraintData constraintData) {
      // Only the first element of the data's constraint list is used; an empty list throws
      // IndexOutOfBoundsException.
      this((SearchConstraintData) constraintData.constraints.get(0));
   }

   public NotConstraint(SearchConstraintData delegate) {
      super(delegate);
   }

   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      query.append(" NOT (");
      cFactory.resolveConstraintData((SearchConstraintData) constraints.get(0)).appendToQuery(query, cFactory, eFactory);
      query.append(')');
   }

}
