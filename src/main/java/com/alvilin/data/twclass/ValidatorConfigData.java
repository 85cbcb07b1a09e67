/*
 * Holds the settings that a field validator is configured with: value type, optional pattern,
 * length mode with fixed or min/max lengths, integer or decimal bounds with set and inclusive
 * flags, scale, precision, format and a list of selection options. Each setter stores its field
 * and fires a property change with the old and new values. getPropertyNames and getPropertyValue
 * expose the same settings by name, reporting the -1 "not set" marker as null.
 * getPropertyValidator builds a validator for a constrained property on first request and caches
 * it; the activation checkers inside read this object's live fields, so a cached validator follows
 * later changes to the set flags and the length type. clone deep-copies the options and gives the
 * copy an empty validator cache.
 */
package com.alvilin.data.twclass;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.client.persistence.common.validator.AbstractPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.RevalidateTWProperty;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.core.Option;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The object is Serializable, but its validator cache is transient and comes back null after
 * deserialization, so getPropertyValidator rebuilds the map before using it.
 */
public class ValidatorConfigData extends TWModelObjectImpl implements Serializable, Cloneable
{
   private static final long serialVersionUID = -5878476898260423142l;

   private static final Logger logger = Logger.getLogger(ValidatorConfigData.class);

   public static final String PROP_MAXIMUM_D_VALUE = "maximumDValue";
   public static final String PROP_MAXIMUM_I_VALUE = "maximumIValue";
   public static final String PROP_MINIMUM_D_VALUE = "minimumDValue";
   public static final String PROP_MINIMUM_I_VALUE = "minimumIValue";
   public static final String PROP_IS_MINIMUM_SET = "isMinimumSet";
   public static final String PROP_IS_MAXIMUM_SET = "isMaximumSet";
   public static final String PROP_IS_MINIMUM_INCLUSIVE = "isMinimumInclusive";
   public static final String PROP_IS_MAXIMUM_INCLUSIVE = "isMaximumInclusive";
   public static final String PROP_SCALE = "scale";
   public static final String PROP_PRECISION = "precision";
   public static final String PROP_PATTERN = "pattern";
   public static final String PROP_OPTIONS = "options";
   public static final String PROP_MIN_LENGTH = "minLength";
   public static final String PROP_MINIMUM_I = "minimumI";
   public static final String PROP_MINIMUM_D = "minimumD";
   public static final String PROP_MAX_LENGTH = "maxLength";
   public static final String PROP_MAXIMUM_I = "maximumI";
   public static final String PROP_MAXIMUM_D = "maximumD";
   public static final String PROP_LENGTH_TYPE = "lengthType";
   public static final String PROP_IS_PATTERN = "isPattern";
   public static final String PROP_FORMAT = "format";
   public static final String PROP_FIXED_LENGTH = "fixedLength";
   public static final String PROP_TYPE = "type";
   /**
    * Codes stored in type; toString prints a label for codes 0 to 5 only, so TYPE_BOOLEAN and an
    * unset type add no label.
    */
   public static final int TYPE_STRING = 0;
   public static final int TYPE_INTEGER = 1;
   public static final int TYPE_DECIMAL = 2;
   public static final int TYPE_DATE = 3;
   public static final int TYPE_TIME = 4;
   public static final int TYPE_SELECTION = 5;
   public static final int TYPE_BOOLEAN = 6;

   /**
    * Values of lengthType: FixedLengthActivateChecker is active only for FIXED_LENGTH and
    * RangeLengthActivateChecker only for LENGTH_RANGE, so NO_LENGTH leaves the fixed, minimum and
    * maximum length validators all inactive.
    */
   public static final int NO_LENGTH = 0;
   public static final int FIXED_LENGTH = 1;
   public static final int LENGTH_RANGE = 2;

   private static final int INTEGER = 1;
   private static final int DOUBLE = 2;

   /**
    * Marker for an unset int setting; getPropertyValue turns it into null through intToObject,
    * while toString prints it as -1.
    */
   private static final int VALUE_NOT_SET = -1;

   /**
    * Starts unset, but the only constructor replaces it at once through setType.
    */
   private int type = VALUE_NOT_SET;
   private boolean isPattern = false;
   private String pattern = null;
   private int lengthType = NO_LENGTH;
   private int fixedLength = VALUE_NOT_SET;
   private int maxLength = VALUE_NOT_SET;
   private int minLength = VALUE_NOT_SET;
   /**
    * Every setMaximumI or setMaximumD call turns this on, even when the new bound is null, and
    * MaxSetActivateChecker reads it to decide whether the maximum validators run.
    */
   private boolean isMaximumSet = false;
   private BigInteger maximumI = null;
   private BigDecimal maximumD = null;
   private int maximumType = INTEGER;  // 1 for integer, 2 for double
   private boolean isMinimumSet = false;
   private BigInteger minimumI = null;
   private BigDecimal minimumD = null;
   private int minimumType = INTEGER;  // 1 for integer, 2 for double
   /**
    * Both bounds start inclusive; the ValuePlusInclusive setters overwrite these flags before
    * storing a new bound.
    */
   private boolean isMaximumInclusive = true;
   private boolean isMinimumInclusive = true;
   private int scale = VALUE_NOT_SET;
   private int precision = VALUE_NOT_SET;
   private String format = null;
   /**
    * Holds Option entries; getOptions hands out this same list, not a copy, and clone copies it
    * entry by entry.
    */
   private List options = new ArrayList();

   /**
    * Dependent properties given to all four numeric bound validators: the set and inclusive flags
    * plus type. Arrays.asList makes it fixed-size, and all instances share it.
    */
   private static final List minMaxSet = Arrays.asList(new String[]{PROP_IS_MAXIMUM_SET, PROP_IS_MINIMUM_SET, PROP_IS_MAXIMUM_INCLUSIVE, PROP_IS_MINIMUM_INCLUSIVE, PROP_TYPE});
   /**
    * The length validators depend only on lengthType, the same field their activation checkers
    * test.
    */
   private static final List lengthRangeSet = Collections.singletonList(PROP_LENGTH_TYPE);

   /**
    * Checker whose isActive always returns true, shared by the scale and precision validators so
    * they run regardless of any flag or length mode.
    */
   private static final TWClassMaxMinValidator.ActivatorChecker trueActivateChecker = new TWClassMaxMinValidator.ActivatorChecker()
   {
      public boolean isActive()
      {
         return true;
      }
   };
   /**
    * Cache of validators keyed by property name; it is not serialized, so it is null after
    * deserialization and is recreated on demand.
    */
   private transient Map validatorsByPropertyName = new HashMap(23);

   /**
    * Returns the cached validator for the name, or builds one, because register* stores it in the
    * cache. Names without a branch here fall through to the superclass. The method is
    * synchronized, so two threads asking for the same name cannot both build and cache a
    * validator.
    */
   public synchronized TWPropertyValidator getPropertyValidator(String propertyName)
   {
      // After deserialization the transient field is null, and without this check the get below
      // would throw NullPointerException.
      if( validatorsByPropertyName == null )
      {
         validatorsByPropertyName = new HashMap(23);
      }

      TWPropertyValidator validator = (TWPropertyValidator) validatorsByPropertyName.get(propertyName);

      if( validator == null )
      {
         // Each bound validator is paired with its opposite bound: for example, minimumD gets
         // maximumD as its max property and a MaxSetActivateChecker for that partner. Its own
         // activity follows isMinimumSet.
         if( PROP_MINIMUM_D.equals(propertyName) )
            validator = registerMinValidator(PROP_MINIMUM_D, new MinSetActivateChecker(), PROP_MAXIMUM_D, new MaxSetActivateChecker(), minMaxSet);
         else if( PROP_MAXIMUM_D.equals(propertyName) )
            validator = registerMaxValidator(PROP_MAXIMUM_D, new MaxSetActivateChecker(), PROP_MINIMUM_D, new MinSetActivateChecker(), minMaxSet);
         else if( PROP_MINIMUM_I.equals(propertyName) )
            validator = registerMinValidator(PROP_MINIMUM_I, new MinSetActivateChecker(), PROP_MAXIMUM_I, new MaxSetActivateChecker(), minMaxSet);
         else if( PROP_MAXIMUM_I.equals(propertyName) )
            validator = registerMaxValidator(PROP_MAXIMUM_I, new MaxSetActivateChecker(), PROP_MINIMUM_I, new MinSetActivateChecker(), minMaxSet);
         else if( PROP_MIN_LENGTH.equals(propertyName) )
            validator = registerMinValidator(PROP_MIN_LENGTH, new RangeLengthActivateChecker(), PROP_MAX_LENGTH, new RangeLengthActivateChecker(), lengthRangeSet, 0);
         else if( PROP_MAX_LENGTH.equals(propertyName) )
            validator = registerMaxValidator(PROP_MAX_LENGTH, new RangeLengthActivateChecker(), PROP_MIN_LENGTH, new RangeLengthActivateChecker(), lengthRangeSet, 1);
         else if( PROP_FIXED_LENGTH.equals(propertyName) )
            validator = registerValidator(PROP_FIXED_LENGTH, new FixedLengthActivateChecker(), lengthRangeSet, 1);
         else if( PROP_SCALE.equals(propertyName) )
            validator = registerValidator(PROP_SCALE, trueActivateChecker, Collections.EMPTY_LIST, 0);
         else if( PROP_PRECISION.equals(propertyName) )
            validator = registerValidator(PROP_PRECISION, trueActivateChecker, Collections.EMPTY_LIST, 0);
         else if( PROP_PATTERN.equals(propertyName) )
            validator = registerPatternValidator(PROP_PATTERN);

         // the following validators revalidate the maximum/minimum properties
         // when those are set or reset
         else if( PROP_IS_MAXIMUM_SET.equals(propertyName) )
         {
            // These flag validators are never put in validatorsByPropertyName, so each call for
            // isMaximumSet or isMinimumSet builds a new one.
            validator = new BooleanPropertyValidator()
            {
               protected void installDependencyListeners(TWModelObject modelObject, String propertyName)
               {
                  super.installDependencyListeners(modelObject, propertyName);

                  // Registers maximumD and maximumI to be revalidated when isMaximumSet changes,
                  // so toggling the flag rechecks both bounds at once.
                  modelObject.registerValidationDependency(getPropertyName(), new RevalidateTWProperty(modelObject, PROP_MAXIMUM_D));

                  modelObject.registerValidationDependency(getPropertyName(), new RevalidateTWProperty(modelObject, PROP_MAXIMUM_I));
               }
            };
            ((BooleanPropertyValidator) validator).setPropertyName(propertyName);
         }

         else if( PROP_IS_MINIMUM_SET.equals(propertyName) )
         {
            validator = new BooleanPropertyValidator()
            {
               protected void installDependencyListeners(TWModelObject modelObject, String propertyName)
               {
                  super.installDependencyListeners(modelObject, propertyName);

                  // Same wiring for the minimum side: a change to isMinimumSet revalidates
                  // minimumD and minimumI.
                  modelObject.registerValidationDependency(getPropertyName(), new RevalidateTWProperty(modelObject, PROP_MINIMUM_D));

                  modelObject.registerValidationDependency(getPropertyName(), new RevalidateTWProperty(modelObject, PROP_MINIMUM_I));
               }
            };
            ((BooleanPropertyValidator) validator).setPropertyName(propertyName);
         }
         // Binds the new validator to this object. A validator taken from the cache was bound when
         // it was created and skips this step.
         if( validator instanceof AbstractPropertyValidator )
         {
            ((AbstractPropertyValidator) validator).setModelObject(this);
         }
         else if( validator == null )
         {
            // No branch matched (for example format, options or the inclusive flags), so the
            // superclass decides which validator applies, if any.
            validator = super.getPropertyValidator(propertyName);
         }
      }

      return validator;
   }

   /**
    * Builds a maximum validator and then passes minValue to setMinValue; only maxLength uses this
    * overload, with 1.
    */
   private TWClassMaxMinValidator registerMaxValidator(String propertyName, TWClassMaxMinValidator.ActivatorChecker maxSet, String minProperty, TWClassMaxMinValidator.ActivatorChecker minSet, List dependentProperties, int minValue)
   {
      TWClassMaxMinValidator validator = registerMaxValidator(propertyName, maxSet, minProperty, minSet, dependentProperties);
      validator.setMinValue(minValue);
      return validator;
   }

   /**
    * Builds a cached validator for a maximum bound and names the minimum property it is paired
    * with, along with the checker that tells whether that minimum is in force.
    */
   private TWClassMaxMinValidator registerMaxValidator(String propertyName, TWClassMaxMinValidator.ActivatorChecker maxSet, String minProperty, TWClassMaxMinValidator.ActivatorChecker minSet, List dependentProperties)
   {
      TWClassMaxMinValidator validator = registerValidator(propertyName, maxSet, dependentProperties);
      validator.setMinProp(minProperty);
      validator.setOtherPropActivateChecker(minSet);
      return validator;
   }

   /**
    * Builds a minimum validator and then passes minValue to setMinValue; only minLength uses this
    * overload, with 0.
    */
   private TWClassMaxMinValidator registerMinValidator(String propertyName, TWClassMaxMinValidator.ActivatorChecker minSet, String maxProperty, TWClassMaxMinValidator.ActivatorChecker maxSet, List dependentProperties, int minValue)
   {
      TWClassMaxMinValidator validator = registerMinValidator(propertyName, minSet, maxProperty, maxSet, dependentProperties);
      validator.setMinValue(minValue);
      return validator;
   }

   /**
    * Mirror of registerMaxValidator: names the paired maximum property and the checker for it.
    */
   private TWClassMaxMinValidator registerMinValidator(String propertyName, TWClassMaxMinValidator.ActivatorChecker minSet, String maxProperty, TWClassMaxMinValidator.ActivatorChecker maxSet, List dependentProperties)
   {
      TWClassMaxMinValidator validator = registerValidator(propertyName, minSet, dependentProperties);
      validator.setMaxProp(maxProperty);
      validator.setOtherPropActivateChecker(maxSet);
      return validator;
   }

   /**
    * Adds a setMinValue call on top of the three-argument form; used by fixedLength, scale and
    * precision.
    */
   private TWClassMaxMinValidator registerValidator(String propertyName, TWClassMaxMinValidator.ActivatorChecker maxSet, List dependentProperties, int minValue)
   {
      TWClassMaxMinValidator validator = registerValidator(propertyName, maxSet, dependentProperties);
      validator.setMinValue(minValue);
      return validator;
   }


   /**
    * The maxSet parameter is this validator's own activation checker, whatever the bound type. The
    * dependent property names are added after the validator is already cached.
    */
   private TWClassMaxMinValidator registerValidator(String propertyName, TWClassMaxMinValidator.ActivatorChecker maxSet, List dependentProperties)
   {
      TWClassMaxMinValidator validator = registerValidator(propertyName);
      validator.setActivateChecker(maxSet);
      validator.addDependentProperties(dependentProperties);
      return validator;
   }

   /**
    * All register chains end here, so every validator they return is already in the cache. The
    * lock is the same monitor as getPropertyValidator's, and Java locks are reentrant, so calling
    * it from there cannot deadlock.
    */
   private synchronized TWClassMaxMinValidator registerValidator(String propertyName)
   {
      TWClassMaxMinValidator validator = new TWClassMaxMinValidator();
      validator.setPropertyName(propertyName);
      validatorsByPropertyName.put(propertyName, validator);
      return validator;
   }

   /**
    * Unlike registerValidator, this binds the model object here, before the validator is cached.
    */
   private synchronized TWClassPatternValidator registerPatternValidator(String propertyName)
   {
      TWClassPatternValidator validator = new TWClassPatternValidator();
      validator.setModelObject(this);
      validator.setPropertyName(propertyName);
      validatorsByPropertyName.put(propertyName, validator);
      return validator;
   }

   /**
    * Create a validator config data object of the specified type.
    *
    */
   public ValidatorConfigData(int newType)
   {
      // The type goes through setType, so the new object fires a PROP_TYPE change from -1 to
      // newType during construction.
      setType(newType);
   }

   public int getType()
   {
      return type;
   }

   /**
    * Builds a new list on each call with all 23 PROP_ names, including the four *Value names that
    * get and set bound and inclusive flag together.
    */
   public Collection<String> getPropertyNames()
   {
      List l = new ArrayList();
      l.add(PROP_TYPE);
      l.add(PROP_FIXED_LENGTH);
      l.add(PROP_FORMAT);
      l.add(PROP_IS_PATTERN);
      l.add(PROP_LENGTH_TYPE);
      l.add(PROP_MAXIMUM_D);
      l.add(PROP_MAXIMUM_I);
      l.add(PROP_MAX_LENGTH);
      l.add(PROP_MINIMUM_D);
      l.add(PROP_MINIMUM_I);
      l.add(PROP_MIN_LENGTH);
      l.add(PROP_OPTIONS);
      l.add(PROP_PATTERN);
      l.add(PROP_PRECISION);
      l.add(PROP_SCALE);
      l.add(PROP_IS_MAXIMUM_INCLUSIVE);
      l.add(PROP_IS_MINIMUM_INCLUSIVE);
      l.add(PROP_IS_MAXIMUM_SET);
      l.add(PROP_IS_MINIMUM_SET);
      l.add(PROP_MAXIMUM_D_VALUE);
      l.add(PROP_MAXIMUM_I_VALUE);
      l.add(PROP_MINIMUM_D_VALUE);
      l.add(PROP_MINIMUM_I_VALUE);
      return l;
   }


   /**
    * Maps each name to its getter. Int settings go through intToObject, booleans are autoboxed,
    * and the *Value names return new ValuePlusInclusive wrappers. Unknown names go to the
    * superclass.
    */
   public Object getPropertyValue(String propertyName)
   {
      if( PROP_TYPE.equals(propertyName) )
         return intToObject(getType());
      if( PROP_FIXED_LENGTH.equals(propertyName) )
         return intToObject(getFixedLength());
      if( PROP_FORMAT.equals(propertyName) )
         return getFormat();
      if( PROP_IS_PATTERN.equals(propertyName) )
         return getIsPattern();
      if( PROP_LENGTH_TYPE.equals(propertyName) )
         return intToObject(getLengthType());
      if( PROP_MAXIMUM_D.equals(propertyName) )
         return getMaximumD();
      if( PROP_MAXIMUM_I.equals(propertyName) )
         return getMaximumI();
      if( PROP_MAX_LENGTH.equals(propertyName) )
         return intToObject(getMaxLength());
      if( PROP_MINIMUM_D.equals(propertyName) )
         return getMinimumD();
      if( PROP_MINIMUM_I.equals(propertyName) )
         return getMinimumI();
      if( PROP_MIN_LENGTH.equals(propertyName) )
         return intToObject(getMinLength());
      if( PROP_PATTERN.equals(propertyName) )
         return getPattern();
      if( PROP_PRECISION.equals(propertyName) )
         return intToObject(getPrecision());
      if( PROP_SCALE.equals(propertyName) )
         return intToObject(getScale());
      if( PROP_IS_MAXIMUM_INCLUSIVE.equals(propertyName) )
         return isMaximumInclusive();
      if( PROP_IS_MAXIMUM_SET.equals(propertyName) )
         return isMaximumSet();
      if( PROP_IS_MINIMUM_INCLUSIVE.equals(propertyName) )
         return isMinimumInclusive();
      if( PROP_IS_MINIMUM_SET.equals(propertyName) )
         return isMinimumSet();
      if( PROP_OPTIONS.equals(propertyName) )
         return getOptions();
      if( PROP_MAXIMUM_D_VALUE.equals(propertyName) )
         return getMaximumDValue();
      if( PROP_MAXIMUM_I_VALUE.equals(propertyName) )
         return getMaximumIValue();
      if( PROP_MINIMUM_D_VALUE.equals(propertyName) )
         return getMinimumDValue();
      if( PROP_MINIMUM_I_VALUE.equals(propertyName) )
         return getMinimumIValue();
      return super.getPropertyValue(propertyName);
   }

   /**
    * Example: maxLength -1 yields null, and 0 yields the boxed Integer 0, so a real zero stays
    * distinct from an unset value.
    */
   private Object intToObject(int value)
   {
      if( value == VALUE_NOT_SET )
      {
         return null;
      }
      return value;
   }

   /**
    * Being final, this method cannot be overridden, so the call from the constructor always runs
    * this body.
    */
   public final void setType(int newType)
   {
      int old = type;
      this.type = newType;
      firePropertyChange(PROP_TYPE, old, newType);
   }

   public void setIsPattern(boolean isPattern)
   {
      boolean old = this.isPattern;
      this.isPattern = isPattern;
      firePropertyChange(PROP_IS_PATTERN, old, isPattern);
   }

   public boolean getIsPattern()
   {
      return isPattern;
   }

   public void setPattern(String pattern)
   {
      Object old= this.pattern;
      this.pattern = pattern;
      firePropertyChange(PROP_PATTERN, old, pattern);
   }

   public String getPattern()
   {
      return pattern;
   }

   public void setLengthType(int lengthType)
   {
      int old = this.lengthType;
      this.lengthType = lengthType;
      firePropertyChange(PROP_LENGTH_TYPE, old, lengthType);
   }

   public int getLengthType()
   {
      return lengthType;
   }

   public void setFixedLength(int newFixedLength)
   {
      int old = this.fixedLength;
      this.fixedLength = newFixedLength;
      firePropertyChange(PROP_FIXED_LENGTH, old, newFixedLength);
   }

   public int getFixedLength()
   {
      return fixedLength;
   }

   public void setMaxLength(int newMaxLength)
   {
      int old = this.maxLength;
      this.maxLength = newMaxLength;
      firePropertyChange(PROP_MAX_LENGTH, old, newMaxLength);
   }

   public int getMaxLength()
   {
      return maxLength;
   }

   public void setMinLength(int newMinLength)
   {
      int old = this.minLength;
      this.minLength = newMinLength;
      firePropertyChange(PROP_MIN_LENGTH, old, newMinLength);
   }

   public int getMinLength()
   {
      return minLength;
   }

   public boolean isMaximumSet()
   {
      return isMaximumSet;
   }

   public void setIsMaximumSet(boolean isMaximumSet)
   {
      boolean old = this.isMaximumSet;
      this.isMaximumSet = isMaximumSet;
      firePropertyChange(PROP_IS_MAXIMUM_SET, old, isMaximumSet);
   }

   /**
    * The flag change fires before the PROP_MAXIMUM_I change, so isMaximumSet listeners, which
    * revalidate both maximum properties, see the flag before the new value is announced.
    */
   public void setMaximumI(BigInteger newMaximum)
   {
      Object old = this.maximumI;
      this.maximumI = newMaximum;
      setIsMaximumSet(true);
      maximumType = INTEGER;
      firePropertyChange(PROP_MAXIMUM_I, old, newMaximum);
   }

   public void setMaximumD(BigDecimal newMaximum)
   {
      Object old = this.maximumD;
      this.maximumD = newMaximum;
      setIsMaximumSet(true);
      maximumType = DOUBLE;
      firePropertyChange(PROP_MAXIMUM_D, old, newMaximum);
   }

   public BigInteger getMaximumI()
   {
      return maximumI;
   }

   public BigDecimal getMaximumD()
   {
      return maximumD;
   }

   public boolean isMinimumSet()
   {
      return isMinimumSet;
   }

   public void setIsMinimumSet(boolean isMinimumSet)
   {
      boolean old = this.isMinimumSet;
      this.isMinimumSet = isMinimumSet;
      firePropertyChange(PROP_IS_MINIMUM_SET, old, isMinimumSet);
   }

   /**
    * Like setMaximumI, this marks the minimum as set even when newMinimum is null.
    */
   public void setMinimumI(BigInteger newMinimum)
   {
      Object old = this.minimumI;
      this.minimumI = newMinimum;

      setIsMinimumSet(true);
      minimumType = INTEGER;
      firePropertyChange(PROP_MINIMUM_I, old, newMinimum);
   }

   public void setMinimumD(BigDecimal newMinimum)
   {
      Object old = this.minimumD;
      this.minimumD = newMinimum;
      setIsMinimumSet(true);
      minimumType = DOUBLE;
      firePropertyChange(PROP_MINIMUM_D, old, newMinimum);
   }

   public BigInteger getMinimumI()
   {
      return minimumI;
   }

   public BigDecimal getMinimumD()
   {
      return minimumD;
   }

   public void setPrecision(int newPrecision)
   {
      int old = this.precision;
      this.precision = newPrecision;
      firePropertyChange(PROP_PRECISION, old, newPrecision);
   }

   public int getPrecision()
   {
      return precision;
   }

   /**
    * The argument must not be null, because its inclusive field is read first. The inclusive flag
    * is stored before the bound, so when the bound change fires, both are already current.
    */
   public void setMaximumDValue(ValuePlusInclusive value)
   {
      setIsMaximumInclusive(value.inclusive);
      if( value.getValue() != null )
      {
         // The number goes through its text form: a Double 2.5 becomes "2.5" and then BigDecimal
         // 2.5, instead of the long binary expansion that new BigDecimal(double) would give.
         setMaximumD(new BigDecimal(value.getValue().toString()));
      }
      else
      {
         // A null value still goes through setMaximumD, which clears the bound but leaves
         // isMaximumSet true.
         setMaximumD(null);
      }
   }

   /**
    * Returns a new wrapper on each call; ValuePlusInclusive.equals compares contents, so two reads
    * of an unchanged bound compare equal.
    */
   public ValuePlusInclusive getMaximumDValue()
   {
      return new ValuePlusInclusive(getMaximumD(), isMaximumInclusive());
   }

   public void setMaximumIValue(ValuePlusInclusive value)
   {
      setIsMaximumInclusive(value.inclusive);
      if( value.getValue() != null )
      {
         // Text with a fraction, such as "2.5" from a Double, makes the BigInteger constructor
         // throw NumberFormatException; integral Number types convert directly.
         setMaximumI(new BigInteger(value.getValue().toString()));
      }
      else
      {
         setMaximumI(null);
      }
   }

   public ValuePlusInclusive getMaximumIValue()
   {
      return new ValuePlusInclusive(getMaximumI(), isMaximumInclusive());
   }

   public void setMinimumDValue(ValuePlusInclusive value)
   {
      setIsMinimumInclusive(value.inclusive);
      if( value.getValue() != null )
      {
         // Same conversion through the text form as in setMaximumDValue, for the lower bound.
         setMinimumD(new BigDecimal(value.getValue().toString()));
      }
      else
      {
         setMinimumD(null);
      }
   }

   public ValuePlusInclusive getMinimumDValue()
   {
      return new ValuePlusInclusive(getMinimumD(), isMinimumInclusive());
   }

   public void setMinimumIValue(ValuePlusInclusive value)
   {
      setIsMinimumInclusive(value.inclusive);
      if( value.getValue() != null )
      {
         // Same BigInteger conversion from text as setMaximumIValue, so a fractional value throws
         // NumberFormatException here as well.
         setMinimumI(new BigInteger(value.getValue().toString()));
      }
      else
      {
         setMinimumI(null);
      }
   }

   public ValuePlusInclusive getMinimumIValue()
   {
      return new ValuePlusInclusive(getMinimumI(), isMinimumInclusive());
   }

   public void setIsMaximumInclusive(boolean newIsMaximumInclusive)
   {
      boolean old = this.isMaximumInclusive;
      this.isMaximumInclusive = newIsMaximumInclusive;
      firePropertyChange(PROP_IS_MAXIMUM_INCLUSIVE, old, newIsMaximumInclusive);
   }

   public boolean isMaximumInclusive()
   {
      return isMaximumInclusive;
   }

   public void setIsMinimumInclusive(boolean newIsMinimumInclusive)
   {
      boolean old = this.isMinimumInclusive;
      this.isMinimumInclusive = newIsMinimumInclusive;
      firePropertyChange(PROP_IS_MINIMUM_INCLUSIVE, old, newIsMinimumInclusive);
   }

   public boolean isMinimumInclusive()
   {
      return isMinimumInclusive;
   }

   public void setScale(int newScale)
   {
      int old = this.scale;
      this.scale = newScale;
      firePropertyChange(PROP_SCALE, old, newScale);
   }

   public int getScale()
   {
      return scale;
   }

   public void setFormat(String newFormat)
   {
      Object old = this.format;
      this.format = newFormat;
      firePropertyChange(PROP_FORMAT, old, newFormat);
   }

   public String getFormat()
   {
      return format;
   }

   /**
    * Wraps the pair in an Option, appends it and fires an object-added event for that option.
    */
   public void addOption(String value, String label)
   {
      Option o = new Option(value, label);
      options.add(o);
      fireObjectAdded(o);
   }

   public void addOption(Option newOption)
   {
      options.add(newOption);
      fireObjectAdded(newOption);
   }

   /**
    * Linear search for the first option whose value equals the given string; value must not be
    * null. If no option matches, index stops at size() and the get below throws
    * IndexOutOfBoundsException.
    */
   public void removeOption(String value)
   {
      int index = 0;
      while( index < options.size() && !value.equals(((Option) options.get(index)).getValue()) )
         index++;
      Option o = (Option) options.get(index);
      // Removal goes through remove(Object), so the first element equal to o is removed, and only
      // one option goes even if several share the value.
      options.remove(o);
      fireObjectRemoved(o);
   }

   public void removeOption(Option option)
   {
      options.remove(option);
      fireObjectRemoved(option);
   }

   /**
    * Replaces the list without firing any removed events, and a list obtained earlier from
    * getOptions keeps its old entries.
    */
   public void removeAllOptions()
   {
      options = new ArrayList();
   }

   /**
    * Returns the live internal list, so a caller's direct edits bypass the added and removed
    * events. A null field is replaced with an empty list first.
    */
   public List getOptions()
   {
      if( options == null )
      {
         options = new ArrayList();
      }
      return options;
   }

   /**
    * Debug text built from the raw fields: unset ints appear as -1 and null bounds as "null",
    * unlike getPropertyValue.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();

      switch( type )
      {
      case TYPE_STRING:
         sb.append("STRING");
         break;
      case TYPE_INTEGER:
         sb.append("INTEGER");
         break;
      case TYPE_DECIMAL:
         sb.append("DECIMAL");
         break;
      case TYPE_DATE:
         sb.append("DATE");
         break;
      case TYPE_TIME:
         sb.append("TIME");
         break;
      case TYPE_SELECTION:
         sb.append("SELECTION");
         break;
      }

      sb.append(" pattern: ");
      sb.append(isPattern);
      sb.append(" ");
      sb.append(pattern);
      sb.append(" lengthType: ");
      sb.append(lengthType);
      sb.append(" ");
      sb.append(fixedLength);
      sb.append(" maxLength: ");
      sb.append(maxLength);
      sb.append(" minLength: ");
      sb.append(minLength);
      sb.append(" maximum: ");
      sb.append(isMaximumSet);
      sb.append(" I ");
      sb.append(maximumI);
      sb.append(" D ");
      sb.append(maximumD);
      sb.append(" inclusive ");
      sb.append(isMaximumInclusive);
      sb.append(" minimum: ");
      sb.append(isMinimumSet);
      sb.append(" I ");
      sb.append(minimumI);
      sb.append(" D ");
      sb.append(minimumD);
      sb.append(" inclusive ");
      sb.append(isMinimumInclusive);
      sb.append(" scale: ");
      sb.append(scale);
      sb.append(" precision: ");
      sb.append(precision);
      sb.append(" format: ");
      sb.append(format);

      sb.append(" options: ");
      // Each option is printed with its own toString, separated by spaces.
      for( Iterator it = options.iterator(); it.hasNext(); )
      {
         sb.append(it.next());
         sb.append(" ");
      }

      return sb.toString();
   }


   /**
    * Pairs a bound with its inclusive flag so both travel as one property value; the owning
    * class's setters read the package-private fields directly.
    */
   public static class ValuePlusInclusive
   {
      Number value;
      boolean inclusive;

      public ValuePlusInclusive(Number value, boolean inclusive)
      {
         this.value = value;
         this.inclusive = inclusive;
      }

      public boolean isInclusive()
      {
         return inclusive;
      }

      public void setInclusive(boolean inclusive)
      {
         this.inclusive = inclusive;
      }

      public Number getValue()
      {
         return value;
      }

      public void setValue(Number value)
      {
         this.value = value;
      }

      /**
       * Equal when the flags match and the values are both null or equal by Number.equals. For
       * BigDecimal that includes scale, so 2.0 and 2.00 count as different.
       */
      public boolean equals(Object o)
      {
         if( this == o )
         {
            return true;
         }
         if( !(o instanceof ValuePlusInclusive) )
         {
            return false;
         }

         final ValuePlusInclusive inclusive1 = (ValuePlusInclusive) o;

         if( inclusive != inclusive1.inclusive )
         {
            return false;
         }
         if( value != null ? !value.equals(inclusive1.value) : inclusive1.value != null )
         {
            return false;
         }

         return true;
      }

      /**
       * Consistent with equals: Integer 5 inclusive gives 29 * 5 + 1 = 146, and a null value that
       * is not inclusive gives 0.
       */
      public int hashCode()
      {
         int result;
         result = (value != null ? value.hashCode() : 0);
         result = 29 * result + (inclusive ? 1 : 0);
         return result;
      }
   }

   /**
    * Inner, not static, classes: isActive reads the enclosing object's field each time it is
    * called, so clearing isMinimumSet switches off a cached validator without rebuilding it.
    */
   private class MinSetActivateChecker extends TWClassMaxMinValidator.ActivatorChecker
   {
      public boolean isActive()
      {
         return isMinimumSet;
      }
   }

   private class MaxSetActivateChecker extends TWClassMaxMinValidator.ActivatorChecker
   {
      public boolean isActive()
      {
         return isMaximumSet;
      }
   }

   /**
    * Active only while lengthType is FIXED_LENGTH (1); NO_LENGTH and LENGTH_RANGE both turn the
    * fixedLength validator off.
    */
   private class FixedLengthActivateChecker extends TWClassMaxMinValidator.ActivatorChecker
   {
      public boolean isActive()
      {
         return lengthType == FIXED_LENGTH;
      }
   }

   /**
    * Active only while lengthType is LENGTH_RANGE (2); the minLength and maxLength validators both
    * use it, for themselves and for their partner.
    */
   private class RangeLengthActivateChecker extends TWClassMaxMinValidator.ActivatorChecker
   {
      public boolean isActive()
      {
         return lengthType == LENGTH_RANGE;
      }
   }

    /**
     * Overridden to clone any options.
     */
   public Object clone()
   {
      try
      {
         // super.clone copies fields shallowly, so without the next steps the copy would share
         // this object's option list and validator map.
         ValidatorConfigData cloning = (ValidatorConfigData) super.clone();
         // The cached validators were bound to the original through setModelObject, so the copy
         // starts with an empty map and builds its own validators.
         cloning.validatorsByPropertyName = new HashMap(23);
         // clone options
         if(options != null )
         {
            Iterator iterator;
            // Each Option is cloned, so editing an option in the copy leaves the original's
            // options unchanged.
            cloning.options = new ArrayList();
            for( iterator = options.iterator(); iterator.hasNext(); ) {
               Option current = (Option) iterator.next();
               cloning.options.add( current.clone() );
            }
         }
         return cloning;
      }
      catch( CloneNotSupportedException e )
      {
         // The checked exception is wrapped in an unchecked one, so callers of clone need no
         // throws clause.
         throw new RuntimeException("Clone not supported. e=" + e.toString());
      }
   }
}
