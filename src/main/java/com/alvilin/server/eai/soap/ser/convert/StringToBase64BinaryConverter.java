/*
 * Decodes a Base64 string to bytes with the Axis decoder; null stays null, and a non-String value
 * fails the cast.
 */
package com.alvilin.server.eai.soap.ser.convert;

import com.alvilin.core.AlraNoException;

import org.apache.axis.encoding.Base64;

public class StringToBase64BinaryConverter implements Converter {

   /**
    * {@inheritDoc}
    */
   public Object convert(Object value) throws AlraNoException {
      if (value == null) {
         return null;
      }
      return Base64.decode((String) value);
   }

}
