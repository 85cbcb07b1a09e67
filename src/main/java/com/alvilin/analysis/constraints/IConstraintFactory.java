package com.alvilin.analysis.constraints;

/**
 * Resolves constraint data into renderable constraints for a given source system.
 */
public interface IConstraintFactory {
   /**
    * The system to search from
    */
   public String getFromSystemName();

   /**
    * Create a SearchConstraint from a SearchConstraintData
    */
   public SearchConstraint resolveConstraintData(SearchConstraintData constraintData);
}
