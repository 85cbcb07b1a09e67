/*
 * Encodes a byte array as a Base64 string; null stays null, and any other type fails the byte[]
 * cast.
 */
package com.alvilin.server.eai.soap.ser.convert;

import com.alvilin.core.AlraNoException;

import org.apache.axis.encoding.Base64;

public class Base64BinaryToStringConverter implements Converter {

   /**
    * {@inheritDoc}
    */
   public Object convert(Object value) throws AlraNoException {
      if (value == null) {
         return null;
      }
      return Base64.encode((byte[]) value);
   }

}
