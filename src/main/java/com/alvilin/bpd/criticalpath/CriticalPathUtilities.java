package com.alvilin.bpd.criticalpath;

import com.gartaro.langutil.collections.Triple;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.HolidayScheduleFactory;
import com.alvilin.client.persistence.TimePeriod;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.TimeScheduleFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.calendar.MultiCalendarUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Work schedule arithmetic for the critical path views: which time schedule, time zone and holiday
 * schedule a task activity works by, and how much working time is left until a due date.
 */
public class CriticalPathUtilities
{
   private static final Logger log = Logger.getLogger(CriticalPathUtilities.class);

   /** Name used by the designer for "take the setting of the level above". */
   private static final String USE_DEFAULT = "(use default)";

   public static final String AMOUNT_TYPE_MINUTES = "minutes";
   public static final String AMOUNT_TYPE_HOURS = "hours";
   public static final String AMOUNT_TYPE_DAYS = "days";

   private static final long MINUTES_PER_HOUR = 60;
   private static final long MILLIS_PER_MINUTE = 60L * 1000L;
   private static final long MILLIS_PER_DAY = 24L * MINUTES_PER_HOUR * MILLIS_PER_MINUTE;

   private CriticalPathUtilities()
   {
   }

   /**
    * The working time left, as a whole number of amountType units; negative when the due date has
    * passed.
    */
   public static class AmountLeftData
   {
      public long amountLeft;
      public String amountType;

      public AmountLeftData(long amountLeft, String amountType)
      {
         this.amountLeft = amountLeft;
         this.amountType = amountType;
      }
   }

   /**
    * The names of the time schedule, time zone and holiday schedule of the activity: its own
    * setting, else the diagram's, else the server's default work schedule. Settings given as
    * expressions need a running instance to evaluate, so here they pass to the next level.
    */
   public static Triple<String, String, String> getWorkSchedule(BPDTaskActivity activity, BPDBusinessProcessDiagramImpl diagram)
   {
      String timeSchedule = firstName(
            staticName(activity.getTimeScheduleType(), BPDTaskActivity.TIME_SCHEDULE_TYPE_USE_TIME_SCHEDULE, activity.getTimeSchedule()),
            staticName(diagram.getTimeScheduleType(), BPDTaskActivity.TIME_SCHEDULE_TYPE_USE_TIME_SCHEDULE, diagram.getTimeScheduleName()),
            TWConfiguration.getInstance().getServer().getDefaultWorkSchedule().getTimeSchedule());
      String timeZone = firstName(
            staticName(activity.getTimeZoneType(), BPDTaskActivity.TIMEZONE_TYPE_USE_TIMEZONE, activity.getTimeZone()),
            staticName(diagram.getTimezoneType(), BPDTaskActivity.TIMEZONE_TYPE_USE_TIMEZONE, diagram.getTimezone()),
            MultiCalendarUtils.getDefaultTimezone());
      String holidaySchedule = firstName(
            staticName(activity.getHolidayScheduleType(), BPDTaskActivity.HOLIDAY_SCHEDULE_TYPE_USE_HOLIDAY_SCHEDULE, activity.getHolidaySchedule()),
            staticName(diagram.getHolidayScheduleType(), BPDTaskActivity.HOLIDAY_SCHEDULE_TYPE_USE_HOLIDAY_SCHEDULE, diagram.getHolidayScheduleName()),
            TWConfiguration.getInstance().getServer().getDefaultWorkSchedule().getHolidaySchedule());
      return new Triple<String, String, String>(timeSchedule, timeZone, holidaySchedule);
   }

   /**
    * Returns the name only when the type selects a fixed name (or is missing). An expression type,
    * an empty name or "(use default)" in any case gives null, so the next level is tried.
    */
   private static String staticName(Integer type, Integer staticType, String name)
   {
      // A missing type means a plain name, as the older models stored it.
      if ((type == null || staticType.equals(type)) && name != null && name.length() > 0 && !USE_DEFAULT.equalsIgnoreCase(name)) {
         return name;
      }
      return null;
   }

   /**
    * Returns the first non-empty name, or null when every level is empty.
    */
   private static String firstName(String... names)
   {
      for (String name : names) {
         if (name != null && name.length() > 0) {
            return name;
         }
      }
      return null;
   }

   /**
    * The working time between now and the due date under the named schedules (unknown names fall
    * back to the server defaults). Under an hour it is given in minutes; when the due date is less
    * than a day away, in hours; otherwise in working days, the days with working time in between.
    */
   public static AmountLeftData calculateAmountLeft(String timeScheduleName, String timeZoneName, String holidayScheduleName, Calendar dueDate,
         Calendar now) throws AlraNoException
   {
      // An unknown or null name falls back to the server's default time schedule, so a schedule is
      // always found here.
      TimeSchedule schedule = findTimeSchedule(timeScheduleName);
      // Holidays are looked up only when the schedule excludes them; a null holiday schedule makes
      // every day count as an ordinary working day.
      HolidaySchedule holidays = schedule.getExcludeHoliday() ? findHolidaySchedule(holidayScheduleName) : null;
      // A null zone name uses the default time zone. An unrecognised zone ID quietly gives GMT, as
      // TimeZone.getTimeZone does.
      TimeZone zone = TimeZone.getTimeZone(timeZoneName != null ? timeZoneName : MultiCalendarUtils.getDefaultTimezone());

      // An overdue date swaps the two ends so the day loop always runs forward. The sign then
      // makes the result negative: due 3 working days ago gives -3 days.
      boolean overdue = dueDate.before(now);
      Calendar from = overdue ? dueDate : now;
      Calendar to = overdue ? now : dueDate;
      int sign = overdue ? -1 : 1;

      long workingMillis = 0;
      long workingDays = 0;
      Calendar day = Calendar.getInstance(zone);
      day.setTimeInMillis(from.getTimeInMillis());
      // The walk starts at local midnight of the first day, in the schedule's zone rather than the
      // caller's. Each period is then clipped to the real start and end.
      setTimeOfDay(day, 0, 0);
      long end = to.getTimeInMillis();
      while (day.getTimeInMillis() < end) {
         // Passing the exact start and end means only part of the first and last days is counted.
         long dayMillis = workingMillisOfDay(day, schedule, holidays, from.getTimeInMillis(), end);
         if (dayMillis > 0) {
            workingMillis += dayMillis;
            // Any day with working time inside the range counts as a whole day, even ten minutes
            // of it.
            workingDays++;
         }
         // Adding a calendar day keeps the next start at local midnight, even where a day is not
         // 24 hours long.
         day.add(Calendar.DATE, 1);
      }

      // The count is truncated to whole minutes, and later to whole hours: 119 working minutes
      // gives 1 hour.
      long minutes = workingMillis / MILLIS_PER_MINUTE;
      if (minutes < MINUTES_PER_HOUR) {
         return new AmountLeftData(sign * minutes, AMOUNT_TYPE_MINUTES);
      }
      // This test uses the wall-clock span, not working time. A due date 20 hours away with 8
      // working hours in between gives 8 hours. One 30 hours away gives its count of working days.
      if (end - from.getTimeInMillis() < MILLIS_PER_DAY) {
         return new AmountLeftData(sign * (minutes / MINUTES_PER_HOUR), AMOUNT_TYPE_HOURS);
      }
      return new AmountLeftData(sign * workingDays, AMOUNT_TYPE_DAYS);
   }

   /**
    * The working time of the day (a calendar at midnight) that lies between from and to.
    */
   private static long workingMillisOfDay(Calendar day, TimeSchedule schedule, HolidaySchedule holidays, long from, long to)
         throws AlraNoException
   {
      if (holidays != null && MultiCalendarUtils.isHoliday(day, holidays)) {
         return 0;
      }
      List<TimePeriod> periods;
      try {
         periods = MultiCalendarUtils.getAppliableTimePeriod(day, schedule);
      } catch (java.text.ParseException e) {
         throw new AlraNoException("Invalid time period in time schedule " + schedule.getName(), e);
      }
      long total = 0;
      for (TimePeriod period : periods) {
         Calendar start = (Calendar) day.clone();
         setTimeOfDay(start, hours(period.getStartTime()), minutes(period.getStartTime()));
         Calendar stop = (Calendar) day.clone();
         // A period ending at 2359 runs to the end of the day.
         if ("2359".equals(period.getEndTime())) {
            // Ending at the next midnight counts the final minute, which 23:59 would drop.
            stop.add(Calendar.DATE, 1);
         } else {
            setTimeOfDay(stop, hours(period.getEndTime()), minutes(period.getEndTime()));
         }
         // The period is clipped to the range; a period wholly outside it adds nothing.
         long s = Math.max(start.getTimeInMillis(), from);
         long e = Math.min(stop.getTimeInMillis(), to);
         if (e > s) {
            total += e - s;
         }
      }
      return total;
   }

   private static int hours(String hhmm)
   {
      // The time must be at least four digits as HHMM: "0830" gives 8 hours and 30 minutes.
      return Integer.parseInt(hhmm.substring(0, 2));
   }

   private static int minutes(String hhmm)
   {
      return Integer.parseInt(hhmm.substring(2, 4));
   }

   private static void setTimeOfDay(Calendar c, int hour, int minute)
   {
      c.set(Calendar.HOUR_OF_DAY, hour);
      c.set(Calendar.MINUTE, minute);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);
   }

   private static TimeSchedule findTimeSchedule(String name) throws AlraNoException
   {
      // A null name skips the lookup and logs nothing; only a name that is not found is logged.
      TimeSchedule schedule = name == null ? null : TimeScheduleFactory.getInstance().findByName(name);
      if (schedule == null) {
         if (name != null) {
            log.warn("TimeSchedule " + name + " doesn't exist, using the default");
         }
         schedule = MultiCalendarUtils.getDefaultTimeSchedule();
      }
      return schedule;
   }

   private static HolidaySchedule findHolidaySchedule(String name) throws AlraNoException
   {
      HolidaySchedule schedule = name == null ? null : HolidayScheduleFactory.getInstance().findByName(name);
      if (schedule == null) {
         if (name != null) {
            log.warn("Holiday schedule " + name + " doesn't exist, using the default");
         }
         schedule = MultiCalendarUtils.getDefaultHolidaySchedule();
      }
      return schedule;
   }
}
