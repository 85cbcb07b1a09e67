/*
 * Turns an Axis Time back into a Calendar through getAsCalendar; null stays null, and any other
 * type fails the Time cast.
 */
package com.alvilin.server.eai.soap.ser.convert;

import com.alvilin.core.AlraNoException;

import org.apache.axis.types.Time;

public class TimeToCalendarConverter implements Converter {

   /**
    * {@inheritDoc}
    */
   public Object convert(Object value) throws AlraNoException {
      if (value == null) {
         return null;
      }
      Time time = (Time) value;
      return time.getAsCalendar();
   }

}
