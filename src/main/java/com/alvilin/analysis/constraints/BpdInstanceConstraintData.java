package com.alvilin.analysis.constraints;

import java.util.List;

/**
 * Data for a constraint that keeps only the BPD instances whose ids (Numbers) are listed.
 */
public class BpdInstanceConstraintData implements SearchConstraintData {
   private static final long serialVersionUID = 1L;

   protected List instanceIds;

   /**
    * The list is held as given, not copied, so later changes to it change this constraint.
    */
   public BpdInstanceConstraintData(List instanceIds) {
      this.instanceIds = instanceIds;
   }

   public List getInstanceIds() {
      return instanceIds;
   }
}
