/*
 * Extends the generated time-period record with preset period names and one check per weekday.
 * Each check asks whether the effective-days value contains that day's three-letter lowercase
 * token, such as "mon" or "sat". The checks read only that value, so they agree with whatever the
 * base record last loaded or was given.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TimePeriodAutoGen;

import org.apache.log4j.Logger;

public class TimePeriod extends TimePeriodAutoGen
{
  /**
   * Names of the preset periods. These fields are public and not final, so any code can reassign
   * them.
   */
  public static String DEFAULT_24X7 = "24X7";
  public static String DEFAULT_7AM_7PM_M_F = "7AM-7PM M-F";
  public static String DEFAULT_7AM_7PM_Every_Day = "7AM-7PM Every Day";
  public static String DEFAULT_9AM_5PM_M_F = "9AM-5PM M-F";
  public static String DEFAULT_9AM_1PM_Sat = "9AM-1PM Sat";

  private static final Logger logger = Logger.getLogger(TimePeriod.class);

    public String toString () {
        return "TimePeriod: " + name + " = " + name + " ; StartTime = " + startTime + " ; EndTime = " + endTime + " ; Days = " + effectiveDays;
    }

  /**
   * The match is case-sensitive. A days value holding "Mon" instead of "mon" reports false here.
   */
  public boolean isEffectiveOnMonday()
  {
    return getEffectiveDays().contains("mon");
  }

  public boolean isEffectiveOnTuesday()
  {
    return getEffectiveDays().contains("tue");
  }

  public boolean isEffectiveOnWednesday()
  {
    return getEffectiveDays().contains("wed");
  }

  public boolean isEffectiveOnThursday()
  {
    return getEffectiveDays().contains("thu");
  }

  public boolean isEffectiveOnFriday()
  {
    return getEffectiveDays().contains("fri");
  }

  public boolean isEffectiveOnSaturday()
  {
    return getEffectiveDays().contains("sat");
  }

  public boolean isEffectiveOnSunday()
  {
    return getEffectiveDays().contains("sun");
  }

}
