package com.alvilin.analysis.constraints;

import java.util.List;

/**
 * A constraint made of other constraints, held as a list of SearchConstraintData.
 */
public abstract class CompositeConstraintData implements SearchConstraintData {
   private static final long serialVersionUID = 1L;

   protected List constraints;

   /**
    * A raw list whose elements should be SearchConstraintData. Neither the element types nor null
    * are checked here.
    */
   protected CompositeConstraintData(List constraints) {
      this.constraints = constraints;
   }

   public List getConstraints() {
      return constraints;
   }
}
