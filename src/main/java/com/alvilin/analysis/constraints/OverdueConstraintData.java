package com.alvilin.analysis.constraints;

/**
 * Data for a constraint that keeps only overdue tasks. It cannot be rendered by itself: the
 * ConstraintResolver turns it into a list of the tasks that are overdue now.
 */
public class OverdueConstraintData implements SearchConstraintData {
   private static final long serialVersionUID = 1L;

   /**
    * Holds no state. Which tasks are overdue is worked out when the ConstraintResolver runs.
    */
   public OverdueConstraintData() {
   }
}
