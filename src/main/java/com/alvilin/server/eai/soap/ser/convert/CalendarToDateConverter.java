/*
 * Turns a Calendar into a Date for the same instant; the Calendar's time zone is not kept, and
 * null stays null.
 */
package com.alvilin.server.eai.soap.ser.convert;

import com.alvilin.core.AlraNoException;

import java.util.Calendar;
import java.util.Date;

public class CalendarToDateConverter implements Converter {

   /**
    * {@inheritDoc}
    */
   public Object convert(Object value) throws AlraNoException {
      if (value == null) {
         return null;
      }
      Calendar calendar = (Calendar) value;
      Date date = calendar.getTime();
      return date;
   }

}
