package com.alvilin.analysis.constraints;

import java.util.List;

/**
 * Data for a constraint that is true when at least one of its constraints is true.
 */
public class OrConstraintData extends CompositeConstraintData {
   private static final long serialVersionUID = 1L;

   /**
    * The list is held as given, not copied.
    */
   public OrConstraintData(List constraints) {
      super(constraints);
   }
}
