package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.IExpressionFactory;

import java.util.List;

/**
 * A constraint testing that at least one of the constraints of this is true of an object.
 */
public class OrConstraint extends OrConstraintData implements SearchConstraint {
   /**
    * Copies the shared constraint list from the data object.
    */
   OrConstraint(OrConstraintData constraintData) {
      this(constraintData.constraints);
   }

   public OrConstraint(List constraints) {
      super(constraints);
   }

   /**
    * Renders as "(a OR b ...)"; an empty or null list appends nothing at all.
    */
   public void appendToQuery(StringBuilder query, IConstraintFactory cFactory, IExpressionFactory eFactory) {
      ConstraintHelper.appendConstraintsToQuery(constraints, query, " OR ", cFactory, eFactory);
   }

}
