/*
 * Converts a Number to the target class given at construction. Supported targets are the Java
 * wrappers, BigDecimal, BigInteger and the Axis unsigned and sign-restricted integer types. Each
 * call picks a branch by comparing the target class. A target outside that list is accepted by the
 * constructor and fails only when convert runs.
 */
package com.alvilin.server.eai.soap.ser.convert;

import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.axis.types.NegativeInteger;
import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.NonPositiveInteger;
import org.apache.axis.types.PositiveInteger;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;
import org.apache.axis.types.UnsignedShort;

public class NumberToNumberConverter implements Converter {

   private Class targetClass;

   public NumberToNumberConverter(Class targetClass) {
      this.targetClass = targetClass;
   }

   /**
    * {@inheritDoc}
    */
   public Object convert(Object value) throws AlraNoException {
      if (value == null) {
         return null;
      }
      // A value already of the target class is returned as is. Any other value that is not a
      // Number fails the Number cast.
      if (targetClass == value.getClass()) {
         return value;
      }
      // Narrowing uses the primitive conversions, so it truncates and wraps without error: 300 to
      // Byte gives 44, and 3.9 to Integer gives 3.
      if (targetClass == Byte.class) {
         return ((Number) value).byteValue();
      } else if (targetClass == Short.class) {
         return ((Number) value).shortValue();
      } else if (targetClass == Integer.class) {
         return ((Number) value).intValue();
      } else if (targetClass == Long.class) {
         return ((Number) value).longValue();
      } else if (targetClass == Double.class) {
         return ((Number) value).doubleValue();
      } else if (targetClass == Float.class) {
         return ((Number) value).floatValue();
      } else if (targetClass == BigDecimal.class) {
         // Integral values are converted exactly; other values go through double, so
         // BigDecimal.valueOf(0.1) gives 0.1 from the double's string form.
         if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
         } else if (value instanceof Long || value instanceof Integer || value instanceof Short
               || value instanceof Byte) {
            // These four types fit a long exactly, so 7 becomes a BigDecimal of 7 with scale 0.
            return BigDecimal.valueOf(((Number) value).longValue());
         }
         return BigDecimal.valueOf(((Number) value).doubleValue());
      } else if (targetClass == BigInteger.class) {
         // The string form keeps every digit; a fraction such as 3.9 is rejected.
         return new BigDecimal(value.toString()).toBigIntegerExact();
      } else if (targetClass == UnsignedByte.class) {
         // The three smaller unsigned types go through longValue, so any fraction is truncated
         // first, and any range check is left to the Axis type.
         return new UnsignedByte(((Number) value).longValue());
      } else if (targetClass == UnsignedShort.class) {
         return new UnsignedShort(((Number) value).longValue());
      } else if (targetClass == UnsignedInt.class) {
         return new UnsignedInt(((Number) value).longValue());
      } else if (targetClass == UnsignedLong.class) {
         // The remaining types are built from the number's string form, so a BigInteger larger
         // than a long keeps every digit.
         return new UnsignedLong(((Number) value).toString());
      } else if (targetClass == PositiveInteger.class) {
         return new PositiveInteger(((Number) value).toString());
      } else if (targetClass == NegativeInteger.class) {
         return new NegativeInteger(((Number) value).toString());
      } else if (targetClass == NonPositiveInteger.class) {
         return new NonPositiveInteger(((Number) value).toString());
      } else if (targetClass == NonNegativeInteger.class) {
         return new NonNegativeInteger(((Number) value).toString());
      } else {
         throw new AlraNoException("Unsupported target type: " + targetClass);
      }
   }

}
