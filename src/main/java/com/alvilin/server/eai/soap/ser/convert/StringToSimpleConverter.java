/*
 * Builds values of a given class by calling that class's one-String constructor, found once when
 * the converter is created; for Integer.class, "42" gives new Integer("42").
 */
package com.alvilin.server.eai.soap.ser.convert;

import com.alvilin.core.AlraNoException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class StringToSimpleConverter implements Converter {

   private Class valueClass;

   private Constructor constructor;

   public StringToSimpleConverter(Class valueClass) throws AlraNoException {
      this.valueClass = valueClass;
      try {
         if (constructor == null) {
            // A class without a single-String constructor fails here, when the converter is made.
            constructor = valueClass.getDeclaredConstructor(String.class);
         }
      } catch (Exception ex) {
         throw AlraNoException.asAlraNoException(ex);
      }
   }

   public Class getValueClass() {
      return valueClass;
   }

   /**
    * {@inheritDoc}
    */
   public Object convert(Object value) throws AlraNoException {
      try {
         String str = (String) value;
         // Null and the empty string both give null without calling the constructor.
         return (str == null || str.length() == 0) ? null : constructor.newInstance(str);
      } catch (InvocationTargetException ex) {
         // Passes on the constructor's own exception, such as NumberFormatException for "abc".
         throw AlraNoException.asAlraNoException(ex.getTargetException());
      } catch (Exception ex) {
         throw AlraNoException.asAlraNoException(ex);
      }
   }

}
