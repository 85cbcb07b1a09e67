package com.alvilin.analysis.constraints;

import java.util.List;

/**
 * Data for a constraint that is true when all of its constraints are true.
 */
public class AndConstraintData extends CompositeConstraintData {
   private static final long serialVersionUID = 1L;

   /**
    * The list is held as given, not copied.
    */
   public AndConstraintData(List constraints) {
      super(constraints);
   }
}
