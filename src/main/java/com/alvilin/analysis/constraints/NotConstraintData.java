package com.alvilin.analysis.constraints;

import java.util.ArrayList;
import java.util.List;

/**
 * Data for the negation of one constraint, kept as the only element of the constraint list.
 */
public class NotConstraintData extends CompositeConstraintData {
   private static final long serialVersionUID = 1L;

   public NotConstraintData(SearchConstraintData delegate) {
      super(singleton(delegate));
   }

   /**
    * The composite holds this one-element list as its constraints, which is where getDelegate
    * reads it from.
    */
   private static List singleton(SearchConstraintData delegate) {
      List list = new ArrayList(1);
      list.add(delegate);
      return list;
   }

   public SearchConstraintData getDelegate() {
      // Index 0 always exists, because the constructor always adds the delegate, even a null one.
      return (SearchConstraintData) constraints.get(0);
   }
}
