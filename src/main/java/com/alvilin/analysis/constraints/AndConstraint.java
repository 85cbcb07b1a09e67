package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.IExpressionFactory;

import java.util.List;

/**
 * A constraint testing that all the constraints of this are true of an object.
 */
public class AndConstraint extends AndConstraintData implements SearchConstraint {
   /**
    * Copies the shared constraint list from the data object so it renders with the same children.
    */
   AndConstraint(AndConstraintData constraintData) {
      this(constraintData.constraints);
   }

   public AndConstraint(List constraints) {
      super(constraints);
   }

   /**
    * Renders as "(a AND b ...)"; an empty or null list appends nothing at all.
    */
   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendConstraintsToQuery(constraints, query, " AND ", cFactory, eFactory);
   }

}
