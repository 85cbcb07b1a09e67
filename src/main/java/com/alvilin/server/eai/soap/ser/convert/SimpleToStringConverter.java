/*
 * Turns any non-null value into its toString form; null stays null.
 */
package com.alvilin.server.eai.soap.ser.convert;

import com.alvilin.core.AlraNoException;

public class SimpleToStringConverter implements Converter {

   /**
    * {@inheritDoc}
    */
   public Object convert(Object value) throws AlraNoException {
      return value != null ? value.toString() : null;
   }

}
