/*
 * Validates an integer property against a lower bound and against a sibling property that must be
 * greater or smaller, on top of the checks IntegerPropertyValidator makes. validate runs only
 * while the optional activation checker allows it, adds at most one of its own errors per call,
 * and reads sibling values from the model object through getPropertyValue.
 * installDependencyListeners asks the model to revalidate this property when the sibling or any
 * extra named property changes, and removeDependencyListeners undoes the same registrations. Both
 * read maxProp, minProp and the extra names at call time, so these should be set before
 * installing.
 */
package com.alvilin.data.twclass;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.RevalidateTWProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Category;

public class TWClassMaxMinValidator extends IntegerPropertyValidator
{
   private static final Category logger = Category.getInstance(TWClassMaxMinValidator.class);
   /**
    * Adding a string to a Class uses the class's toString, so this key reads "class
    * com.alvilin.data.twclass.TWClassMaxMinValidator.maxSmallerThanMin".
    */
   private static final String MAX_SMALLER_THAN_MIN = TWClassMaxMinValidator.class+".maxSmallerThanMin";
   private static final String MIN_GREATER_THAN_MAX = TWClassMaxMinValidator.class+".minGreaterThanMax";
   private static final String NO_VALUE_SPECIFIED = TWClassMaxMinValidator.class+".noValue";
   private static final String VALUE_TOO_SMALL = TWClassMaxMinValidator.class+".tooSmall";
   private String maxProp; //name of its sibling property which must be greater than this one
   private String minProp; //name of its sibling property which must be less than this one
   /**
    * Integer.MIN_VALUE means no lower bound; any other value turns on both the -1 check and the
    * minimum check.
    */
   private int minValue = Integer.MIN_VALUE;
   /**
    * Extra property names whose changes also trigger revalidation; entries are cast to String when
    * listeners are installed or removed.
    */
   private List otherDependentProperties = new LinkedList(); //serializable List of String property names

   public TWClassMaxMinValidator() {
   }

   public void validate(Object value, Collection<ValidationError> validationErrors)
   {
      // When inactive, nothing is checked, not even the superclass validation, and no errors are
      // added.
      if (!isActivated())
      {
         if(logger.isDebugEnabled())
         {
            logger.debug("validate ("+getPropertyName()+") : not activated.");
         }
         return;
      }

      super.validate(value, validationErrors); //does general validation

      if(logger.isDebugEnabled())
         logger.debug("validate ("+getPropertyName()
                 +") : maxp="+maxProp+"("+(maxProp!=null?this.getNumericPropValue(maxProp):"NA")+")"
                 +", minp="+minProp+"("+(minProp!=null?this.getNumericPropValue(minProp):"NA")+")"
                 +", value="+value);
      
      Object otherValue=null;
      // Null or empty text is reported as no value; any other text must parse as a BigDecimal, or
      // the constructor throws NumberFormatException.
      if(value != null && !"".equals(value.toString())) {
         BigDecimal numberValue = new BigDecimal(value.toString());

	 // With a lower bound set, -1 counts as nothing entered. intValue truncates toward zero, so
	 // "-1.5" also counts as no value, while with minValue 0 an input of "-3" gives "Value must be
	 // at least 0".
	 if(minValue!=Integer.MIN_VALUE && numberValue.intValue()==-1) { //e.g. not set by user (text box)
            addStandardError(validationErrors, NO_VALUE_SPECIFIED, "No value specified");
         }
         else if(minValue>Integer.MIN_VALUE && numberValue.intValue()<minValue) {
            addStandardError(validationErrors, VALUE_TOO_SMALL, "Value must be at least "+minValue);
         }
         else if(maxProp!=null && isOtherPropActivated() && (otherValue=getNumericPropValue(maxProp))!=null) {
            //if maxProp isn't activated, revalidate when it's re-activated
            int cmp = numberValue.compareTo(new BigDecimal(otherValue.toString()));
            // Reached only when the value passes the -1 and minimum checks. compareTo ignores
            // scale, so 5 against a maxProp value of 5.00 passes, while 10 against 5 gives cmp 1
            // and an error.
            if (cmp > 0) { //this property is greater than the maxProp
               addStandardError(validationErrors, MAX_SMALLER_THAN_MIN, "Minimum value must be smaller than the maximum value");
            }
         }
         else if(minProp!=null && isOtherPropActivated() && (otherValue=getNumericPropValue(minProp))!=null) {
            //if minProp isn't activated, revalidate when it's re-activated
            int cmp = numberValue.compareTo(new BigDecimal(otherValue.toString()));
            // Runs only when the maxProp branch does not apply: maxProp is null, the other
            // property is inactive, or its value is null. A sibling value whose text is not
            // numeric makes the BigDecimal constructor throw.
            if ((cmp < 0))  { //this property is smaller than the minProp
               addStandardError(validationErrors, MIN_GREATER_THAN_MAX, "Maximum value must be greater than the minimum value");
            }
         }
      }
      else {
         addStandardError(validationErrors, NO_VALUE_SPECIFIED, "No value specified");
      }
   }//validate()


   /**
    * Returns whatever the model holds under that name; callers parse its toString, so any value
    * type with numeric text works.
    */
   private Object getNumericPropValue(String prop) {
      return getModelObject().getPropertyValue(prop);
   }


   /**
    * A null checker means always active; the fields are package-private, so code in this package
    * can also set them directly.
    */
   ActivatorChecker activateChecker = null;
   ActivatorChecker otherPropActivateChecker = null;

   public void setActivateChecker(ActivatorChecker activateChecker) {
      this.activateChecker = activateChecker;
   }

   public void setOtherPropActivateChecker(ActivatorChecker otherPropActivateChecker) {
      this.otherPropActivateChecker = otherPropActivateChecker;
   }

   /**
    * Appends the names as given, duplicates included; only names added before
    * installDependencyListeners runs get registered.
    */
   public void addDependentProperties(List propertyNames) {
      otherDependentProperties.addAll(propertyNames);
   }

   public boolean isActivated() {
      if(activateChecker==null)
         return true;
      else
         return activateChecker.isActive();
   }
   public boolean isOtherPropActivated() {
      if(otherPropActivateChecker==null)
         return true;
      else
         return otherPropActivateChecker.isActive();
   }

   public void setMaxProp(String maxProp)
   {
      this.maxProp = maxProp;
   }

   public void setMinProp(String minProp)
   {
      this.minProp = minProp;
   }

   public void setMinValue(int minValue)
   {
      this.minValue = minValue;
   }

   protected void installDependencyListeners(TWModelObject modelObject, String propertyName)
   {
      super.installDependencyListeners(modelObject, propertyName);

      // Request re-validation of our property if maxProp/minProp changes
      TWModelObject model = getModelObject();
      String myPropertyName = getPropertyName();
      // Only one sibling is registered: maxProp wins when both are set, so a change to minProp
      // alone then does not revalidate this property.
      if (maxProp != null)
      {
         model.registerValidationDependency(maxProp, new RevalidateTWProperty(model, myPropertyName));
      }
      else if (minProp != null)
      {
         model.registerValidationDependency(minProp, new RevalidateTWProperty(model, myPropertyName));
      }
      for(Iterator it=otherDependentProperties.iterator(); it.hasNext();) {
         String dependentPropName=(String)it.next();
         model.registerValidationDependency(dependentPropName, new RevalidateTWProperty(model, myPropertyName));
      }
   }

   protected void removeDependencyListeners(TWModelObject modelObject, String propertyName)
   {
      super.removeDependencyListeners(modelObject, propertyName);

      TWModelObject model = getModelObject();
      String myPropertyName = getPropertyName();
      // Mirrors installDependencyListeners call for call, with freshly built RevalidateTWProperty
      // objects; any change to the install logic must be matched here.
      if (maxProp != null)
      {
         model.removeValidationDependency(maxProp, new RevalidateTWProperty(model, myPropertyName));
      }
      else if (minProp != null)
      {
         model.removeValidationDependency(minProp, new RevalidateTWProperty(model, myPropertyName));
      }
      for(Iterator it=otherDependentProperties.iterator(); it.hasNext();) {
         String dependentPropName=(String)it.next();
         model.removeValidationDependency(dependentPropName, new RevalidateTWProperty(model, myPropertyName));
      }
   }

   /**
    * Callback that validate asks each time whether this property, or its sibling, currently takes
    * part.
    */
   public static abstract class ActivatorChecker implements Serializable {
      public abstract boolean isActive();
   }


}
