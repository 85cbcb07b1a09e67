/*
 * Turns constraint data objects into renderable SearchConstraint objects and holds the name of the
 * system searched from. Renderers call resolveConstraintData on every nested constraint, so this
 * class decides which renderer each data type gets. And and Or lists reach it again through
 * ConstraintHelper for each child, so nesting resolves recursively.
 */
package com.alvilin.analysis.constraints;

public class ConstraintFactory implements IConstraintFactory {
   /**
    * Set once at construction and only returned by the getter; nothing here changes it.
    */
   private String fromSystemName;

   public ConstraintFactory(String fromSystemName) {
      this.fromSystemName = fromSystemName;
   }

   public String getFromSystemName() {
      return fromSystemName;
   }

   /**
    * Checks run top to bottom and the first instanceof match wins. An object that already
    * implements SearchConstraint comes back unchanged before any data check. If one listed data
    * class extended another, whichever appears first would claim it. Each other match wraps the
    * data in a new renderer built from its fields.
    */
   public SearchConstraint resolveConstraintData(SearchConstraintData constraintData) {
      if (constraintData instanceof SearchConstraint) {
         return (SearchConstraint) constraintData;
      } else if (constraintData instanceof AndConstraintData) {
         return new AndConstraint((AndConstraintData) constraintData);
      } else if (constraintData instanceof BetweenConstraintData) {
         return new BetweenConstraint((BetweenConstraintData) constraintData);
      } else if (constraintData instanceof BpdInstanceConstraintData) {
         return new BpdInstanceConstraint((BpdInstanceConstraintData) constraintData);
      } else if (constraintData instanceof EqualsConstraintData) {
         return new EqualsConstraint((EqualsConstraintData) constraintData);
      } else if (constraintData instanceof GreaterConstraintData) {
         return new GreaterConstraint((GreaterConstraintData) constraintData);
      } else if (constraintData instanceof GreaterEqualConstraintData) {
         return new GreaterEqualConstraint((GreaterEqualConstraintData) constraintData);
      } else if (constraintData instanceof InListConstraintData) {
         return new InListConstraint((InListConstraintData) constraintData);
      } else if (constraintData instanceof LessConstraintData) {
         return new LessConstraint((LessConstraintData) constraintData);
      } else if (constraintData instanceof LessEqualConstraintData) {
         return new LessEqualConstraint((LessEqualConstraintData) constraintData);
      } else if (constraintData instanceof NotConstraintData) {
         return new NotConstraint((NotConstraintData) constraintData);
      } else if (constraintData instanceof NotEqualsConstraintData) {
         return new NotEqualsConstraint((NotEqualsConstraintData) constraintData);
      } else if (constraintData instanceof NotNullConstraintData) {
         return new NotNullConstraint((NotNullConstraintData) constraintData);
      } else if (constraintData instanceof NullConstraintData) {
         return new NullConstraint((NullConstraintData) constraintData);
      } else if (constraintData instanceof OrConstraintData) {
         return new OrConstraint((OrConstraintData) constraintData);
      }
      // Also reached for null input, because instanceof is false for null, so the message then
      // ends in "null".
      throw new IllegalArgumentException("Unrecognized SearchConstraintData type: " + constraintData);
   }

}
