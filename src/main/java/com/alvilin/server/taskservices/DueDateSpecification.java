package com.alvilin.server.taskservices;

import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.TimeSchedule;

import java.io.Serializable;
import java.util.Calendar;

/**
 * This class should contain all relevant information that may be needed to determine the next
 * due date.
 * It can contain and handle 3 different types of today's date.
 * <ol>
 * <li>Specific (Set an exact date, ex. 2005-08-31T10:00:00r)</li>
 * <li>Increment (Add incr of increment units to today's date, ex. 30 days)</li>
 * <li>Use Priority (Use Priority mapping, ex. LOW = 30 days, NORMAL = 14 days...)</li>
 * </ol>
 */
public class DueDateSpecification implements Serializable
{
  /**
   * These are the codes for type. The first constructor stores the code it is given without
   * checking it.
   */
  public static final int SPECIFIC_TYPE = 1;
  public static final int INCREMENT_TYPE = 2;
  public static final int USE_PRIORITY = 3;


  private String calendarToUse;
  private int increment;
  private String incrementUnits;
  private Calendar incrementFixedHourAndMinute;
  private Calendar specificDate;
  private boolean ignoreCalendarException;
  private int type;
  private TimeSchedule schedule;
  private String timeZone;
  private HolidaySchedule holiday;

  /**
   * This is the only constructor that sets schedule, time zone and holiday. Here calendarToUse
   * stays null, while the other constructors set it and leave those three null.
   */
  public DueDateSpecification(TimeSchedule ts, String tz, HolidaySchedule hs, int inc,
                              String units, Calendar fixedHourAndMin, int type)
  {
    schedule = ts;
    timeZone = tz;
    holiday = hs;
    increment = inc;
    incrementUnits = units;
    // The one Calendar argument is read two ways: as the exact date for SPECIFIC_TYPE, and
    // otherwise as the hour and minute for an increment. Only one of the two fields is ever set.
    if (DueDateSpecification.SPECIFIC_TYPE == type)
      specificDate = fixedHourAndMin;
    else
      incrementFixedHourAndMinute = fixedHourAndMin;
    this.type = type;
  }

  /**
   * Used when specifying the use of priority calendar mappings to determine TODAY's date.
   * @param unitsToUse calendar Name to use to perform priority calendar mapping.
   */
  public DueDateSpecification(String unitsToUse)
  {
    // Increment stays 0 and units stay null, so only the calendar name is carried.
    calendarToUse = unitsToUse;
    type = USE_PRIORITY;
  }

  /**
   * Use for specifying a time relative today so we add x amount of units.
   * @param inc The number of units (ex. 32 d or 1 w).
   * @param units Units to use (ex. d,w,m,y).
   * @param unitsToUse calendar Name to use to perform priority calendar mapping.
   */
  public DueDateSpecification(String unitsToUse, int inc, String units)
  {
    calendarToUse = unitsToUse;
    increment = inc;
    incrementUnits = units;
    type = INCREMENT_TYPE;
  }

  /**
   * Use for specifying an increment + a fixed hour representation for today's date.
   * @param inc The amount of units to add to now.
   * @param units The type of units to use (ex. d,w,m,y).
   * @param unitsToUse Calendar to use when determining what unique date to return.
   * @param fixedHourAndMin Apply this date's hour and minute to the target date.
   */
  public DueDateSpecification(String unitsToUse, int inc, String units, Calendar fixedHourAndMin)
  {
    calendarToUse = unitsToUse;
    increment = inc;
    incrementFixedHourAndMinute = fixedHourAndMin;
    incrementUnits = units;
    type = INCREMENT_TYPE;
  }

  /**
   * Use for specifying an exact date.
   * @param unitsToUse Calendar to use when determining the date that will be returned.
   * @param todaysDate The specific date to use.
   * @param sameDaySpecifiedTime Whether calendar exceptions are ignored.
   */
  public DueDateSpecification(String unitsToUse, Calendar todaysDate, boolean sameDaySpecifiedTime)
  {
    calendarToUse = unitsToUse;
    // Only this constructor sets ignoreCalendarException. Every other constructor leaves it false.
    ignoreCalendarException = sameDaySpecifiedTime;
    specificDate = todaysDate;
    type = SPECIFIC_TYPE;
  }

  public String getCalendarToUse()
  {
    return calendarToUse;
  }

  public boolean isIgnoreCalendarException()
  {
    return ignoreCalendarException;
  }

  public int getIncrement()
  {
    return increment;
  }

  public Calendar getIncrementFixedHourAndMinute()
  {
    return incrementFixedHourAndMinute;
  }

  public String getIncrementUnits()
  {
    return incrementUnits;
  }

  public Calendar getSpecificDate()
  {
    return specificDate;
  }

  public int getType()
  {
    return type;
  }

  public String getTimeZone()
  {
    return timeZone;
  }

  public TimeSchedule getSchedule()
  {
    return schedule;
  }

  public HolidaySchedule getHoliday()
  {
    return holiday;
  }

  public String toString()
  {
    // Units, fixed time, time zone, schedule and holiday are not printed.
    return "[DueDateSpec: " + type + ", incr=" + increment + ", date=" + specificDate + ", calendar=" + calendarToUse + "]";
  }
}
