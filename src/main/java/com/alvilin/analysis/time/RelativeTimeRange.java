/*
 * Works out the start and end of a calendar period counted from now, storing only the period and
 * an offset so the dates move with the clock. getDateBounds replaces the fixed bounds of
 * TimeRange, so the inherited getters that call it also return the moving dates. The XML methods
 * save and restore the same two fields as one attribute.
 */
package com.alvilin.analysis.time;

import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

/**
 * A time range named relative to now, such as last month or this week. The bounds are worked out
 * each time they are asked for, so a stored range always means the period around the current
 * date: the start of the period (inclusive) to the start of the next one (exclusive).
 */
public class RelativeTimeRange extends TimeRange
{
   private static final long serialVersionUID = 1L;

   private static final String TAG_RELATIVE_TIME_RANGE = "relativeTimeRange";
   private static final String ATTR_PERIOD = "period";

   /** The calendar periods a relative range can span. */
   public static enum Period
   {
      YEAR,
      QUARTER,
      MONTH,
      WEEK
   }

   public static final RelativeTimeRange LAST_YEAR = new RelativeTimeRange(Period.YEAR, -1);
   public static final RelativeTimeRange THIS_YEAR = new RelativeTimeRange(Period.YEAR, 0);
   public static final RelativeTimeRange LAST_QUARTER = new RelativeTimeRange(Period.QUARTER, -1);
   public static final RelativeTimeRange THIS_QUARTER = new RelativeTimeRange(Period.QUARTER, 0);
   public static final RelativeTimeRange LAST_MONTH = new RelativeTimeRange(Period.MONTH, -1);
   public static final RelativeTimeRange THIS_MONTH = new RelativeTimeRange(Period.MONTH, 0);
   public static final RelativeTimeRange LAST_WEEK = new RelativeTimeRange(Period.WEEK, -1);
   public static final RelativeTimeRange THIS_WEEK = new RelativeTimeRange(Period.WEEK, 0);

   private Period period;
   /** 0 for the current period, -1 for the one before it. */
   private int offset;

   /**
    * Leaves period null, so fromXmlElement must run before getDateBounds or toXmlElement, both of
    * which throw NullPointerException on a null period.
    */
   public RelativeTimeRange()
   {
   }

   public RelativeTimeRange(Period period, int offset)
   {
      this.period = period;
      this.offset = offset;
   }

   public Period getPeriod()
   {
      return period;
   }

   public int getOffset()
   {
      return offset;
   }

   public Date[] getDateBounds()
   {
      // Uses the default time zone and locale, and the locale sets the first day of the week used
      // below; the time of day is cut to midnight first so every start falls at 00:00:00.000.
      Calendar start = Calendar.getInstance();
      start.set(Calendar.HOUR_OF_DAY, 0);
      start.set(Calendar.MINUTE, 0);
      start.set(Calendar.SECOND, 0);
      start.set(Calendar.MILLISECOND, 0);

      int field;
      int amount;
      switch (period)
      {
         case YEAR:
            start.set(Calendar.DAY_OF_YEAR, 1);
            field = Calendar.YEAR;
            amount = 1;
            break;
         case QUARTER:
            start.set(Calendar.DAY_OF_MONTH, 1);
            // Months count from 0, so the integer division snaps to the first month of the
            // quarter: August is 7, and 7 / 3 * 3 = 6, which is July.
            start.set(Calendar.MONTH, (start.get(Calendar.MONTH) / 3) * 3);
            field = Calendar.MONTH;
            amount = 3;
            break;
         case MONTH:
            start.set(Calendar.DAY_OF_MONTH, 1);
            field = Calendar.MONTH;
            amount = 1;
            break;
         case WEEK:
            // Moves to the locale's first day within the current week, which is then stepped
            // through WEEK_OF_YEAR.
            start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
            field = Calendar.WEEK_OF_YEAR;
            amount = 1;
            break;
         default:
            throw new IllegalStateException("Unknown period " + period);
      }
      // Steps offset whole periods from the current one, then adds one period for the exclusive
      // end. Example: QUARTER with offset -1 on 14 August gives a start of 1 July minus 3 months,
      // which is 1 April, and an end of 1 July.
      start.add(field, amount * offset);
      Calendar end = (Calendar) start.clone();
      end.add(field, amount);
      return new Date[] {start.getTime(), end.getTime()};
   }

   public Element toXmlElement()
   {
      Element element = new Element(TAG_RELATIVE_TIME_RANGE);
      element.setAttribute(ATTR_PERIOD, period.name() + ":" + offset);
      return element;
   }

   public void fromXmlElement(Element element) throws IllegalAccessException, ClassNotFoundException, InstantiationException
   {
      String value = element.getAttributeValue(ATTR_PERIOD);
      // Splits at the first colon of a value such as "MONTH:-1". A missing attribute throws
      // NullPointerException, a missing colon StringIndexOutOfBoundsException, an unknown name
      // IllegalArgumentException and a bad offset NumberFormatException.
      int colon = value.indexOf(':');
      period = Period.valueOf(value.substring(0, colon));
      offset = Integer.parseInt(value.substring(colon + 1));
   }

   public boolean equals(Object o)
   {
      if (!(o instanceof RelativeTimeRange))
      {
         return false;
      }
      RelativeTimeRange other = (RelativeTimeRange) o;
      // A parsed range equals the constant with the same period and offset; hashCode uses the same
      // two fields.
      return period == other.period && offset == other.offset;
   }

   public int hashCode()
   {
      return (period == null ? 0 : period.hashCode()) * 31 + offset;
   }

   public String toString()
   {
      return period + "(" + offset + ")";
   }
}
