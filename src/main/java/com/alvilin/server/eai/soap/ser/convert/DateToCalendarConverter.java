/*
 * Turns a Date into a Calendar for the same instant, using the default time zone and locale from
 * Calendar.getInstance; null stays null.
 */
package com.alvilin.server.eai.soap.ser.convert;

import com.alvilin.core.AlraNoException;

import java.util.Calendar;
import java.util.Date;

public class DateToCalendarConverter implements Converter {

   /**
    * {@inheritDoc}
    */
   public Object convert(Object value) throws AlraNoException {
      if (value == null) {
         return null;
      }
      Date date = (Date) value;
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      return calendar;
   }

}
