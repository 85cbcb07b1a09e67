/*
 * One-way value conversion, registered by XML type in ConverterMap.
 */
package com.alvilin.server.eai.soap.ser.convert;

import com.alvilin.core.AlraNoException;

public interface Converter {

   /**
    * Converts the given value.
    */
   Object convert(Object value) throws AlraNoException;

}
