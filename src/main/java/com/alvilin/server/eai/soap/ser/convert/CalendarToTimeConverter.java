/*
 * Wraps a Calendar in an Axis Time built from that Calendar; null stays null, and a non-Calendar
 * value fails the cast.
 */
package com.alvilin.server.eai.soap.ser.convert;

import com.alvilin.core.AlraNoException;

import java.util.Calendar;

import org.apache.axis.types.Time;

public class CalendarToTimeConverter implements Converter {

   /**
    * {@inheritDoc}
    */
   public Object convert(Object value) throws AlraNoException {
      if (value == null) {
         return null;
      }
      Calendar calendar = (Calendar) value;
      Time time = new Time(calendar);
      return time;
   }

}
