/*
 * Computes task due dates from work schedules, holiday schedules and time zones, and resolves
 * which of these apply to a task activity. Resolution runs from the task activity to the root
 * process diagram and then to the server configuration, with a built-in 24x7 schedule and an empty
 * holiday schedule as the last fallbacks. The due-date path goes from calculateDuedate to
 * doCalculate. For hour and minute increments, doCalculate walks a weekly linked chain of
 * PeriodNode objects that buildCalendar builds and caches on the TimeSchedule. Other helpers
 * convert schedules to and from the TWObject form that process scripts see, with times held as
 * HHmm strings and holidays as comma-separated yyyyMMdd strings. Shared state is limited to the
 * two lazily built holder constants, the cached default time zone string, and the chains cached on
 * schedules.
 */
package com.alvilin.server.calendar;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.calendar.PeriodNode;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.HolidayScheduleFactory;
import com.alvilin.client.persistence.TimePeriod;
import com.alvilin.client.persistence.TimePeriodFactory;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.TimeScheduleFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.ServerConfig;
import com.alvilin.core.util.DateFormatRegistry;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.taskservices.DueDateSpecification;
import com.alvilin.utility.ThunderdomeMarker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import alrano.TWObjectFactory;

public class MultiCalendarUtils
{
  private static final Logger log = Logger.getLogger(MultiCalendarUtils.class);

  /**
   * The JVM initializes this nested class only on the first access to timeSchedule24x7, so the
   * 24x7 schedule is built once, lazily, and the same instance is handed to every caller:
   * get24x7TimeSchedule, getDefaultTimeSchedule, doCalculate and buildCalendar.
   */
  static class TimeScheduleHolder
  {
    static final TimeSchedule timeSchedule24x7 = generate24x7TimeSchedule();

    /**
     * Builds a single period from 0000 to 2359 on all seven days. buildCalendar later caches its
     * PeriodNode chain on this shared instance, so any change made to it reaches every caller that
     * falls back to 24x7.
     */
    private static TimeSchedule generate24x7TimeSchedule()
    {
      TimeSchedule timeSchedule = TimeScheduleFactory.getInstance().createTimeSchedule();

      timeSchedule.setName("24x7");
      TimePeriod period = TimePeriodFactory.getInstance().createTimePeriod();
      period.setName("24x7");
      period.setStartTime("0000");
      period.setEndTime("2359");
      period.setEffectiveDays("mon,tue,wed,thu,fri,sat,sun");
      List<TimePeriod> periodList = new ArrayList<TimePeriod>(1);
      periodList.add(period);
      timeSchedule.setTimePeriodList(periodList);
      return timeSchedule;
    }
  }

  /**
   * An empty string means "not resolved yet". getDefaultTimezone fills it on its first call and
   * returns the stored value from then on, so configuration changes made after that are not picked
   * up.
   */
  private static String defaultTimeZone = "";

  public static TimeSchedule get24x7TimeSchedule()
  {
    return TimeScheduleHolder.timeSchedule24x7;
  }

  /**
   * Uses the same lazy-holder pattern as TimeScheduleHolder, here for a holiday schedule whose
   * list holds no dates, so isHoliday never finds a match against it.
   */
  public static class HolidayScheduleHolder
  {
    static final HolidaySchedule emptyHolidaySchedule = generateEmptyHoliday();

    private static HolidaySchedule generateEmptyHoliday()
    {
      HolidaySchedule holidaySchedule = HolidayScheduleFactory.getInstance().createHolidaySchedule();

      holidaySchedule.setName("empty holiday");
      holidaySchedule.setHolidayList("");
      return holidaySchedule;
    }
  }

  public static HolidaySchedule getEmptyHoliday()
  {
    return HolidayScheduleHolder.emptyHolidaySchedule;
  }

  /**
   * The server configuration is read before the cache check, but only the first resolved value is
   * ever used. The configured ID is accepted only if it exactly matches one of
   * TimeZone.getAvailableIDs(). Otherwise, for example with a misspelled ID, the loop finds
   * nothing and the JVM default zone's ID is cached instead.
   */
  public static String getDefaultTimezone()
  {
    ServerConfig serverConfig = TWConfiguration.getInstance().getServer();
    String defaultTZ = serverConfig.getDefaultWorkSchedule().getTimeZone();
    if (defaultTimeZone.length() > 0) {
      return defaultTimeZone;
    }

    String validIds[] = TimeZone.getAvailableIDs();
    boolean valid = false;
    for (int i = 0; i < validIds.length; i++) {
      if (validIds[i].equals(defaultTZ)) {
        valid = true;
        break;
      }
    }
    defaultTimeZone = valid ? defaultTZ : TimeZone.getDefault().getID();
    return defaultTimeZone;
  }

  /**
   * Looks up the configured default schedule by name through findTimeScheduleByName, which logs a
   * warning on a miss. A name that is not found yields the shared 24x7 schedule.
   */
  public static TimeSchedule getDefaultTimeSchedule() throws AlraNoException
  {
    ServerConfig serverConfig = TWConfiguration.getInstance().getServer();
    String defaultName = serverConfig.getDefaultWorkSchedule().getTimeSchedule();
    TimeSchedule defaultTimeSchedule = findTimeScheduleByName(defaultName);
    if (defaultTimeSchedule == null) {
      defaultTimeSchedule = TimeScheduleHolder.timeSchedule24x7;
    }
    return defaultTimeSchedule;
  }

  /**
   * Mirrors getDefaultTimeSchedule for holidays. A configured name that is not found yields the
   * shared empty holiday schedule.
   */
  public static HolidaySchedule getDefaultHolidaySchedule() throws AlraNoException
  {
    ServerConfig serverConfig = TWConfiguration.getInstance().getServer();
    String defaultName = serverConfig.getDefaultWorkSchedule().getHolidaySchedule();
    HolidaySchedule defaultHolidaySchedule = findHolidayByName(defaultName);
    if (defaultHolidaySchedule == null) {
      defaultHolidaySchedule = HolidayScheduleHolder.emptyHolidaySchedule;
    }
    return defaultHolidaySchedule;
  }

  /**
   * The date is formatted as yyyyMMdd by a formatter whose zone is left at the JVM default. The
   * result is then searched for as a substring of the stored comma-separated list, which is the
   * format convertTWObjectToHolidaySchedule produces. A null schedule or a null list counts as no
   * holiday.
   */
  public static boolean isHoliday(Calendar date, HolidaySchedule holidaySchedule)
  {
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
    String d = df.format(date.getTime());
    if (holidaySchedule == null || holidaySchedule.getHolidayList() == null) {
      return false;
    }

    String holidayList = holidaySchedule.getHolidayList();

    return holidayList.indexOf(d) >= 0;
  }

  /**
   * A day is a weekend when no period's effectiveDays string contains its three-letter name. For
   * example, with the single period "mon,tue,wed,thu,fri", "sat" finds no match, so Saturday
   * returns true. An empty period list makes every day a weekend.
   */
  public static boolean isWeekend(Calendar date, TimeSchedule schedule) throws AlraNoException
  {
    String day = getShortEnglishDayName(date);
    List<TimePeriod> periodList = schedule.getTimePeriodList();
    for (TimePeriod per : periodList) {
      if (per.getEffectiveDays().indexOf(day) >= 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the instant's wall-clock time as HHmm in the named zone, for example "1405" for 14:05.
   * TimeZone.getTimeZone gives GMT for an ID it does not recognize.
   */
  public static String convertTZ(Calendar date, String timeZone)
  {
    SimpleDateFormat df = new SimpleDateFormat("HHmm");
    df.setTimeZone(TimeZone.getTimeZone(timeZone));
    return df.format(date.getTime());
  }

  /**
   * Formats in the calendar's own zone and in English, then lowercases the result. This gives
   * "mon" through "sun", the same tokens used in effectiveDays strings and in buildCalendar's week
   * array.
   */
  public static String getShortEnglishDayName(Calendar date)
  {
    DateFormat df = new SimpleDateFormat("EEE", Locale.ENGLISH);
    df.setTimeZone(date.getTimeZone());
    String dayName = df.format(date.getTime());
    return dayName.toLowerCase();
  }
  
  public static List<TimePeriod> getAppliableTimePeriod(Calendar date, TimeSchedule schedule) throws AlraNoException,
    ParseException
  {
    String day = getShortEnglishDayName(date);
    return getAppliableTimePeriod(day, schedule);
  }

  /**
   * Uses the same substring rule as isWeekend. The matching periods keep the schedule's list
   * order, and buildCalendar links a day's nodes in that order.
   */
  public static List<TimePeriod> getAppliableTimePeriod(String day, TimeSchedule schedule) throws AlraNoException,
    ParseException
  {

    List<TimePeriod> result = CollectionsFactory.newArrayList();
    for (TimePeriod period : schedule.getTimePeriodList()) {
      if (period.getEffectiveDays().indexOf(day) >= 0) {
        result.add(period);
      }
    }
    return result;
  }

  /**
   * Builds a linked chain of PeriodNode entries covering Monday through Sunday and stores it on
   * the schedule. Later calls return the stored chain without reading the period list again, so
   * edits to the periods after the first call are not reflected.
   */
  public static PeriodNode buildCalendar(TimeSchedule schedule) throws AlraNoException, ParseException
  {
    if(schedule.getPeriodNode() != null)
    {
      return schedule.getPeriodNode();
    }
    
    Map<String, PeriodNode> calendar = new HashMap<String, PeriodNode>();
    // This array sets the chain's day order. doCalculate relies on consecutive nodes being in day
    // order, because it advances the date by one day whenever the day name changes between nodes.
    String weeks[] = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    PeriodNode period = new PeriodNode();
    period.setEmpty(true);

    boolean isValid = false;

    for (int i = 0; i < weeks.length; i++)
    {
      String day = weeks[i];

      List<TimePeriod> timePeriodList = getAppliableTimePeriod(day, schedule);
      if (timePeriodList.size() == 0) // we can't be sure a day always belongs to a
                   // period
      {
        // Because a day without periods still gets a zero-length node, the chain visits every day
        // of the week. That keeps doCalculate's one-day steps aligned with the real calendar
        // across weekends.
        period = period.add(new PeriodNode("0001", "0001", day));
      }
      else
      {
        for (TimePeriod per : timePeriodList)
        {
          String startTime = per.getStartTime();
          String endTime = per.getEndTime();
          // The schedule counts as usable as soon as any period has different start and end
          // strings.
          isValid = isValid || !startTime.equals(endTime);
          PeriodNode node = new PeriodNode(startTime, endTime, day);
          period = period.add(node);
        }
      }
    }
    schedule.setPeriodNode(period);
    // When no period is usable, the 24x7 schedule's chain is returned instead; it is built on
    // first use and taken from its cache afterwards.
    if (!isValid) {
      // by default, return 24x7 schedule
      return buildCalendar(TimeScheduleHolder.timeSchedule24x7);
    }
    return period;
  }

  /**
   * Entry point for a DueDateSpecification. Type 2 is computed from the schedule, holidays, zone
   * and increment. Any other type returns the specification's specific date as it is. A null
   * specification gives the current time in the JVM zone.
   */
  public static Calendar calculateDuedate(DueDateSpecification specification) throws AlraNoException
  {
    try {
      if (specification == null) {
        return new GregorianCalendar();
      }

      if (specification.getType() == 2) {
        // If any of the three inputs is missing, the method returns the current time in the JVM
        // zone instead of failing.
        if (
            specification.getSchedule() == null
            ||
            specification.getHoliday() == null
            ||
            specification.getTimeZone() == null) {
          // this should never happen, but if it does, just behave in a friendly manner.
          return new GregorianCalendar();
        }
        TimeSchedule schedule = specification.getSchedule();
        HolidaySchedule holidayList = specification.getHoliday();
        // The calculation starts from the current instant, with its fields read in the
        // specification's zone.
        GregorianCalendar startDate = new GregorianCalendar(TimeZone.getTimeZone(specification.getTimeZone()));
  
        // For units "2", which doCalculate treats as days, the start's hour and minute are
        // replaced by the specification's fixed time, so a day count lands at that time of day.
        // Seconds and milliseconds are kept from the current time.
        if ("2".equals(specification.getIncrementUnits())) {
          Calendar hourAndMinute = specification.getIncrementFixedHourAndMinute();
          startDate.set(Calendar.HOUR_OF_DAY, hourAndMinute.get(Calendar.HOUR_OF_DAY));
          startDate.set(Calendar.MINUTE, hourAndMinute.get(Calendar.MINUTE));
        }
  
        return doCalculate(schedule,
            holidayList,
            specification.getTimeZone(),
            startDate,
            specification.getIncrementUnits(),
            specification.getIncrement());
      }
      else
      {
        return specification.getSpecificDate();  
      }
    } catch (ParseException e) {
      // A malformed HHmm value in the schedule ends as the current time in the specification's
      // zone rather than as a thrown exception.
      log.error(" Parse Error in doCalculate: ", e);
      return new GregorianCalendar(TimeZone.getTimeZone(specification.getTimeZone()));
    }
  }
    
  /**
   * Adds incrAmount to startDate in the units given by incrType ("1" months, "2" days, "3" hours,
   * otherwise minutes), counting only working time of the schedule and skipping holidays.
   */
  public static Calendar doCalculate(
      TimeSchedule schedule,
      HolidaySchedule holidayList,
      String timeZone,
      Calendar startDate,
      final String incrType,
      int incrAmount) throws AlraNoException, ParseException
  {
    Calendar dueDate = (Calendar) startDate.clone(); // clone it now because we
                             // don't want side effect.
    int sign = (incrAmount < 0 ? -1 : 1);
    // Setting the zone on the clone keeps the instant but makes every later field read and set
    // (day, hour, minute) happen in the target zone.
    dueDate.setTimeZone(TimeZone.getTimeZone(timeZone));

    HolidaySchedule emptyHoliday = HolidayScheduleHolder.emptyHolidaySchedule;
    // Holidays count only when the schedule's excludeHoliday flag is set. Otherwise the empty
    // holiday schedule makes every isHoliday check return false.
    holidayList = schedule.getExcludeHoliday() ? holidayList : emptyHoliday;

    // A schedule with no period that has both distinct start and end times and at least one
    // effective day is replaced by 24x7, and a warning is logged.
    boolean isValidTimeSchedule = isValidTimeSchedule(schedule);
    if (!isValidTimeSchedule) {
      schedule = TimeScheduleHolder.timeSchedule24x7;
      log.warn("Unable to calculate a due date using the work schedule specified. Please check the work schedule");
    }

    // Months use plain calendar arithmetic first. The date then moves one day at a time in the
    // increment's direction until it reaches a working, non-holiday day, keeping the time of day.
    if ("1".equals(incrType)) {
      dueDate.add(Calendar.MONTH, incrAmount);
      while (isWeekend(dueDate, schedule) || isHoliday(dueDate, holidayList)) {
        dueDate.add(Calendar.DATE, sign);
      }
      return dueDate;
    }

    if ("2".equals(incrType)) {
      // The loop first moves off any weekend or holiday start and then counts only working days.
      // Trace with a Monday–Friday schedule, a Friday start and +1: Friday is a working day, so
      // the count drops to 0 and the date moves to Saturday. Saturday and Sunday are skipped. On
      // Monday the count is already 0, so the loop breaks at Monday with the start's time of day.
      while (isWeekend(dueDate, schedule) || isHoliday(dueDate, holidayList) || incrAmount != 0) {
        if (isWeekend(dueDate, schedule) || isHoliday(dueDate, holidayList)) {
          dueDate.add(Calendar.DATE, sign);
          continue;
        }
                                    
        if (incrAmount == 0) {
          break;
        }
        incrAmount += (-1 * sign);
        dueDate.add(Calendar.DATE, sign);
      }
      return dueDate;
    }

    if ("3".equals(incrType)) {
      // Hours are converted to minutes. Any unit other than "1", "2" or "3" falls through and is
      // treated as minutes.
      incrAmount = incrAmount * 60;
    }

    PeriodNode node = buildCalendar(schedule);

    // The time of day and the day name are both read in the target zone, because dueDate's zone
    // was set above.
    String time = convertTZ(dueDate, timeZone);
    DateFormat dfHHmm = new SimpleDateFormat("HHmm");
    String day = getShortEnglishDayName(dueDate);
    // A result with no second node is treated as the time lying inside the first node. A result
    // with both nodes is treated as a gap between them.
    Pair<PeriodNode, PeriodNode> location = node.locate(time, day);

   PeriodNode adjustedPeriod;
   String adjustedTime;

    if (location.getSecond() == null)
    {
      adjustedTime = time;
      adjustedPeriod = location.getFirst();
    }
    else
    {
      // In a gap, a backward or zero increment snaps to the end of the earlier node, and a forward
      // increment snaps to the start of the later one. The date then shifts by the day distance
      // between the current day and that node's day; for a Tuesday start and a Wednesday node,
      // that is one day.
      if (incrAmount <= 0) {
        adjustedPeriod = location.getFirst();
        adjustedTime = adjustedPeriod.getEnd();
      }
      else {
        adjustedPeriod = location.getSecond();
        adjustedTime = adjustedPeriod.getStart();
      }
      Calendar tmpCal = Calendar.getInstance();
      // Parsing HHmm sets only the hour and minute, so the seconds become zero. Milliseconds are
      // left as they were.
      tmpCal.setTime(dfHHmm.parse(adjustedTime));
      dueDate.set(Calendar.HOUR_OF_DAY, tmpCal.get(Calendar.HOUR_OF_DAY));
      dueDate.set(Calendar.MINUTE, tmpCal.get(Calendar.MINUTE));
      dueDate.set(Calendar.SECOND, tmpCal.get(Calendar.SECOND));

      int diff = getDiffInDay(day, adjustedPeriod.getDay());
      dueDate.add(Calendar.DATE, sign * diff);
    }
      // length in minutes we wish to increment the clock
    incrAmount = Math.abs(incrAmount);
    // Each pass uses up the working minutes between adjustedTime and the current node's end, or
    // its start when going backward. A holiday date contributes none. Trace with a 0900–1700
    // weekday schedule, a Monday 1600 start and +3 hours: 180 minutes are needed but only 60
    // remain on Monday, so the date moves to 1700 with 120 left. The next node is Tuesday, so the
    // date advances a day and is set to 0900. Its 480 minutes cover the 120, giving Tuesday 1100.
    while (incrAmount > 0) {
      // till we arrive at our destination
      String tmpStart = adjustedPeriod.getStart();
      String tmpEnd = adjustedPeriod.getEnd();
      long diff = (isHoliday(dueDate, holidayList)) ? 0 : getDiffInMinute(adjustedTime, sign < 0 ? tmpStart : tmpEnd);
      if (diff >= incrAmount) { // a hit
        dueDate.add(Calendar.MINUTE, sign * incrAmount); // apply the time signature
        incrAmount = 0;
        continue;
      }

      incrAmount = (int)(incrAmount + (-1) * diff);
      dueDate.add(Calendar.MINUTE, (int)diff * sign);
      String oldDay;
      String newDay;
      if (sign < 0) {
        oldDay = adjustedPeriod.getDay();
        adjustedPeriod = adjustedPeriod.getPreviousPeriod();
        // Stepping back past the first node wraps to the chain's end node. Stepping forward past
        // the last node wraps to the node buildCalendar returned. Either way, the week repeats for
        // as long as minutes remain.
        if (adjustedPeriod == null) {
          adjustedPeriod = node.getEndNode();
        }
        newDay =  adjustedPeriod.getDay();
        adjustedTime = adjustedPeriod.getEnd();
        // Every day has at least one node, so a change of day name between neighboring nodes
        // always means exactly one calendar day.
        if (!oldDay.equals(newDay)) {
          dueDate.add(Calendar.DATE, sign);
        }
      }
      else {
        oldDay = adjustedPeriod.getDay();
        adjustedPeriod = adjustedPeriod.getNextPeriod();
        if (adjustedPeriod == null) {
          adjustedPeriod = node;
        }
        newDay =  adjustedPeriod.getDay();
        adjustedTime = adjustedPeriod.getStart();
        if (!oldDay.equals(newDay)) {
          dueDate.add(Calendar.DATE, sign);
        }
      }
      // Resets the clock to the new node's boundary, because the minute addition above only
      // reached the old node's edge.
      Calendar tmpCal = Calendar.getInstance();
      tmpCal.setTime(dfHHmm.parse(adjustedTime));
      dueDate.set(Calendar.HOUR_OF_DAY, tmpCal.get(Calendar.HOUR_OF_DAY));
      dueDate.set(Calendar.MINUTE, tmpCal.get(Calendar.MINUTE));
      dueDate.set(Calendar.SECOND, tmpCal.get(Calendar.SECOND));
    }
    return dueDate;
  }

  /**
   * Both HHmm strings are parsed onto the same base day, and the gap is returned in whole minutes
   * regardless of order. For example, "0900" and "1730" give 510, and "0000" to "2359" gives 1439.
   */
  public static long getDiffInMinute(String time1, String time2) throws ParseException
  {
    DateFormat df = new SimpleDateFormat("HHmm");
    Date date1 = df.parse(time1);
    Date date2 = df.parse(time2);
    return Math.abs(date1.getTime() - date2.getTime()) / (60 * 1000);
  }

  /**
   * getDay numbers Sunday 1 and Saturday 7, so the Saturday–Sunday pair, six apart by number, is
   * forced to 1. Other pairs use the plain absolute difference, for example 3 for "mon" and "thu".
   */
  private static int getDiffInDay(String day1, String day2)
  {
    if ((day1.equalsIgnoreCase("sun") && day2.equalsIgnoreCase("sat")) || (day1.equalsIgnoreCase("sat") && day2.equalsIgnoreCase("sun")))
      return 1;
    else
      return Math.abs(getDay(day1) - getDay(day2));
  }

  /**
   * Each name starts one past a multiple of four in the marker string, so the index divided by
   * four, plus one, gives "sun" 1, "mon" 2, up to "sat" 7. A name that is not found gives -1,
   * which integer division turns into 0, so it also returns 1.
   */
  public static int getDay(String day)
  {
    day = day.toLowerCase();
    String week = "#sun#mon#tue#wed#thu#fri#sat#";
    return week.indexOf(day) / 4 + 1;
  }

  /* Retrieve the time schedule defined in the bpd */
  public static TimeSchedule getTimeScheduleFromBPDTaskActivity(final BPDFlowComponentWorkerContext context, BPDTaskActivity taskActivity)
    throws AlraNoException
  {
    BPDBusinessProcessDiagramImpl bpd = getRootDiagram(context);
    // Each evaluation passes context.evaluateExpression a location text looked up from the message
    // cache for time schedule expressions.
    Evaluator evaluator = new Evaluator()
    {
      @Override
      public Object evaluate(String expression) throws AlraNoException
      {
        String timeScheduleExpressionErrorLocation = MessageCache.getInstance().getMessage(
          "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.timeScheduleExpression");
        return context.evaluateExpression(expression, timeScheduleExpressionErrorLocation);
      }          
    };

    TimeSchedule result = null;

    // The activity-level setting is evaluated with useDefault false, so "(use default)" on the
    // activity yields null. That null falls through to the diagram's setting, which falls back in
    // turn to the server default.
    if (taskActivity.getTimeSchedule() != null || taskActivity.getTimeScheduleExpression() != null)
    {
      result = evaluateTimeSchedule(taskActivity.getTimeScheduleType(), taskActivity.getTimeSchedule(), taskActivity.getTimeScheduleExpression(), evaluator,
        false);
    }

    if (result == null)
    {
      result = getTimeScheduleFromBPD(evaluator, bpd);
    }

    return result;
  }

  public static TimeSchedule getTimeScheduleFromBPD(Evaluator evaluator, BPDBusinessProcessDiagramImpl bpd) throws AlraNoException
  {
    TimeSchedule result = null;
    // At diagram level useDefault is true, so "(use default)" resolves here. An unknown name or a
    // bad expression still ends at getDefaultTimeSchedule.
    if (bpd.getTimeScheduleName() != null || bpd.getTimeScheduleExpression() != null)
    {
      result = evaluateTimeSchedule(bpd.getTimeScheduleType(), bpd.getTimeScheduleName(), bpd.getTimeScheduleExpression(), evaluator,
        true);
    }

    if (result == null)
    {
      result = getDefaultTimeSchedule();
    }

    return result;
  }

  /**
   * Returns null after logging a warning when the name is not found; callers choose the fallback.
   */
  private static TimeSchedule findTimeScheduleByName(String timeScheduleName) throws AlraNoException
  {
    TimeSchedule timeSchedule = TimeScheduleFactory.getInstance().findByName(timeScheduleName);
    if (timeSchedule == null)
    {
      log.warn("TimeSchedule " + timeScheduleName + " doesn't exist");
    }
    return timeSchedule;
  }

  /**
   * For the named type, "(use default)" gives either null or the server default depending on
   * useDefault, and any other name goes to findTimeScheduleByName. Every other type, including
   * null, evaluates the expression. It accepts a TWTimeSchedule object, which is converted, or a
   * String naming a stored schedule. Anything else is logged and yields null.
   */
  private static TimeSchedule evaluateTimeSchedule(Integer timeScheduleType, String timeScheduleName, String timeScheduleExpression, Evaluator eval, boolean useDefault)
    throws AlraNoException
  {
    // The server default is looked up on every call, even on paths that do not use it.
    TimeSchedule sysDefaultTimeSchedule = getDefaultTimeSchedule();

    if (BPDTaskActivity.TIME_SCHEDULE_TYPE_USE_TIME_SCHEDULE.equals(timeScheduleType))
    {
      if ("(use default)".equals(timeScheduleName))
      {
        if (!useDefault) {
          return null;
        }
        return sysDefaultTimeSchedule;
      }
      return findTimeScheduleByName(timeScheduleName);
    }
    Object result = eval.evaluate(timeScheduleExpression);
    if (result != null)
    {
      if (result instanceof TWObject)
      {
        TWObject timeScheduleObject = (TWObject) result;
        // must be TWTimeSchedule type
        if ("TWTimeSchedule".equals(timeScheduleObject.getTWClassName()))
        {
          return convertTWObjectToTimeSchedule(timeScheduleObject);
        }
        else
        {
          log.warn(timeScheduleExpression + " is neither a string nor evaluated to a TWTimeSchedule");
        }
      }
      else
        if (result instanceof String)
        {
          TimeSchedule sched = TimeScheduleFactory.getInstance().findByName((String) result);
          if (sched != null)
          {
            return sched;
          }
          log.warn(result + " is not a valid time Schedule name");
        }
        else
        {
          log.warn(timeScheduleExpression + " evaluated to " + result.getClass().toString() +
            ".\n TWObject of Type TWTimeSchedule or a string with the name of a TimeSchedule is expected ");
        }
    }
    return null;
  }

  /* Retrieve the holiday defined in the bpd */
  public static HolidaySchedule getHolidayScheduleFromBPDTaskActivity(final BPDFlowComponentWorkerContext context, BPDTaskActivity taskActivity)
    throws AlraNoException
  {
    BPDBusinessProcessDiagramImpl bpd = getRootDiagram(context);

    Evaluator evaluator = new Evaluator()
    {
      @Override
      public Object evaluate(String expression) throws AlraNoException
      {
        String holidayScheduleExpresionErrorLocation = MessageCache.getInstance().getMessage(
          "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.holidayScheduleExpression");
        return context.evaluateExpression(expression, holidayScheduleExpresionErrorLocation);
      }
      
    };

    HolidaySchedule schedule = null;
    // Uses the same layering as time schedules: the activity is tried with useDefault false, then
    // the diagram with true, then the server default.
    if (taskActivity.getHolidaySchedule() != null || taskActivity.getHolidayScheduleExpression() != null)
    {
      Integer holidayScheduleType = taskActivity.getHolidayScheduleType();
      String holidayScheduleName = taskActivity.getHolidaySchedule();
      String holidayScheduleExpression = taskActivity.getHolidayScheduleExpression();
      schedule = evaluateHolidaySchedule(holidayScheduleType, holidayScheduleName, holidayScheduleExpression, evaluator, false);
    }

    if (schedule == null)
    {
      schedule = getHolidayScheduleFromBPD(evaluator, bpd);
    }

    return schedule;
  }

  private static HolidaySchedule findHolidayByName(String name) throws AlraNoException
  {
    HolidaySchedule holidaySchedule = HolidayScheduleFactory.getInstance().findByName(name);
    if (holidaySchedule == null)
    {
      log.warn("holiday schedule " + name + " doesn't exist");
    }
    return holidaySchedule;
  }

  public static HolidaySchedule getHolidayScheduleFromBPD(Evaluator evaluator, BPDBusinessProcessDiagramImpl bpd) throws AlraNoException
  {
    HolidaySchedule result = null;
    if (bpd.getHolidayScheduleName() != null || bpd.getHolidayScheduleExpression() != null)
    {
      result = evaluateHolidaySchedule(bpd.getHolidayScheduleType(), bpd.getHolidayScheduleName(), bpd.getHolidayScheduleExpression(), evaluator,
        true);
    }

    if (result == null)
    {
      result = getDefaultHolidaySchedule();
    }

    return result;
  }

  /**
   * Mirrors evaluateTimeSchedule, except that "(use default)" is matched ignoring case and the
   * default holiday schedule is looked up only on the path that returns it.
   */
  private static HolidaySchedule evaluateHolidaySchedule(Integer holidayScheduleType, String holidayScheduleName, String holidayScheduleExpression, Evaluator evaluator, boolean useDefault)
    throws AlraNoException
  {
    if (BPDTaskActivity.HOLIDAY_SCHEDULE_TYPE_USE_HOLIDAY_SCHEDULE.equals(holidayScheduleType))
    {
      if ("(use default)".equalsIgnoreCase(holidayScheduleName))
      {
        if (!useDefault) {
          return null;
        }

        return getDefaultHolidaySchedule();
      }
      return findHolidayByName(holidayScheduleName);
    }

    // has to be a holiday expression
    Object result = evaluator.evaluate(holidayScheduleExpression);
    if (result != null)
    {
      if (result instanceof TWObject)
      {
        TWObject holidayScheduleObject = (TWObject) result;
        if ("TWHolidaySchedule".equals(holidayScheduleObject.getTWClassName()))
        {
          return convertTWObjectToHolidaySchedule(holidayScheduleObject);
        }
        else
        {
          log.warn(holidayScheduleExpression + " is neither a string nor evaluated to a TWHolidaySchedule");
        }
      }
      else
        if (result instanceof String)
        {
          HolidaySchedule po = HolidayScheduleFactory.getInstance().findByName((String) result);
          if (po != null)
          {
            return po;
          }
          else
          {
            log.warn("Invalid Name i.e. not a name of an actual Holiday schedule: " + (String) result);
          }
        }
        else
        {
          log.warn(holidayScheduleExpression + " evaluated to " + result.getClass().toString() +
            ".\n TWObject of Type TWHolidaySchedule or a string with the name of a HolidaySchedule is expected ");
        }
    }
    return null;
  }

  public static String getTimezoneFromBPDTaskActivity(final BPDFlowComponentWorkerContext context, BPDTaskActivity taskActivity)
    throws AlraNoException
  {
    BPDBusinessProcessDiagramImpl bpd = getRootDiagram(context);

    Evaluator evaluator = new Evaluator()
    {
      @Override
      public Object evaluate(String expression) throws AlraNoException
      {
        String timeZoneExpresionErrorLocation = MessageCache.getInstance().getMessage(
          "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.timezoneExpression");
        return context.evaluateExpression(expression, timeZoneExpresionErrorLocation);
      }
      
    };

    // Unlike the schedule lookups, "(use default)" at the activity level returns the runtime
    // default zone directly instead of deferring to the diagram. Only a null result, such as from
    // a failed expression, falls through to the diagram level.
    if (taskActivity.getTimeZone() != null || taskActivity.getTimeZoneExpression() != null)
    {
      String temp = evaluateTimezone(taskActivity.getTimeZoneType(), taskActivity.getTimeZone(), taskActivity.getTimeZoneExpression(), evaluator);
      if (temp != null)
      {
        return temp;
      }
    }
    return getTimezoneFromBPD(evaluator, bpd);
  }

  public static String getTimezoneFromBPD(Evaluator evaluator, BPDBusinessProcessDiagramImpl bpd) throws AlraNoException
  {
    // This default is fetched before the diagram check. It is used when the diagram defines no
    // zone or its evaluation yields null, and the JVM default zone's ID is the final fallback.
    String defaultTimezone = RuntimeServicesDelegateFactory.getInstance().newInstance().getDefaultTimeZone();

    if (bpd.getTimezone() != null || bpd.getTimezoneExpression() != null) { // we have a valid
                                          // configuration of
                                          // timezone

      // if there are no valid configurations, use default time zone register
      // on the server.
      String temp = evaluateTimezone(bpd.getTimezoneType(), bpd.getTimezone(), bpd.getTimezoneExpression(), evaluator);
      if (temp != null)
      {
        return temp;
      }
    }
    
    if (defaultTimezone != null)
    {
      return defaultTimezone;
    }
    return TimeZone.getDefault().getID();
  }

  /**
   * A literal zone name is returned without checking it against the known IDs; doCalculate's
   * TimeZone.getTimeZone would then read an unknown ID as GMT. An expression must evaluate to a
   * String. A non-string result or any exception during evaluation is logged and gives null, so
   * the caller falls back.
   */
  private static String evaluateTimezone(Integer timezoneType, String timezone, String timezoneExpression, Evaluator evaluator)
    throws AlraNoException
  {
    if (BPDTaskActivity.TIMEZONE_TYPE_USE_TIMEZONE.equals(timezoneType))
    {
      if ("(use default)".equalsIgnoreCase(timezone))
      {
        // use a default
        RuntimeServicesDelegate rsd = RuntimeServicesDelegateFactory.getInstance().newInstance();
        return rsd.getDefaultTimeZone();
      }

      return timezone;
    }
    try
    {
      Object result = evaluator.evaluate(timezoneExpression);
      if (result instanceof String)
      {
        return result.toString(); // this is a string
      }
      else
      {
        // this is not a string
        log.error(timezoneExpression + " is not a string");
        return null;
      }
    } catch (Exception e)
    {
      log.error(e);
      return null;
    }
  }

  /**
   * Computes five working days (units "2") from now in the JVM zone, using the server's default
   * schedule and holidays. A ParseException from an HHmm value is rethrown wrapped.
   */
  public static Calendar calcSystemDefaultDueDate() throws AlraNoException
  {
    try
    {
      TimeSchedule sched = getDefaultTimeSchedule();
      TimeZone tz = TimeZone.getDefault();
      HolidaySchedule holiday = getDefaultHolidaySchedule();
      Calendar cal = Calendar.getInstance(tz);
      return doCalculate(sched, holiday, tz.getID(), cal, "2", 5);
    } catch (ParseException e)
    {
      throw AlraNoException.asAlraNoException(e);
    }
  }

  /**
   * Checks the class name at each level and throws AlraNoRuntimeException on a mismatch or when
   * periods are missing; a null excludeHolidays counts as false. Each TWTimePeriod becomes a
   * TimePeriod named after the schedule, "_period_" and its index, for example "x_period_0" for a
   * schedule named "x", with HHmm times and a comma list of day tokens.
   */
  public static TimeSchedule convertTWObjectToTimeSchedule(TWObject timeScheduleObject) throws AlraNoException
  {
    String twTimeScheduleClass = "TWTimeSchedule";
    if (!twTimeScheduleClass.equals(timeScheduleObject.getTWClassName()))
    {
      throw new AlraNoRuntimeException(timeScheduleObject + " is not of the type TWTimeSchedule object ");
    }

    String name = (String) timeScheduleObject.getPropertyValue("name");
    Boolean excludeHolidays = (Boolean) timeScheduleObject.getPropertyValue("excludeHolidays");
    TWObject periods = (TWObject) timeScheduleObject.getPropertyValue("periods");
    if (excludeHolidays == null)
      excludeHolidays = false;

    if (periods == null)
    {
      throw new AlraNoRuntimeException("TWTimeSchedule object \n   " + timeScheduleObject + "\n with name " + name
        + " does not define list of timePeriod objects as its properties");
    }

    List<TimePeriod> periodList = CollectionsFactory.newArrayList();
    String twTimePeriodArrayClassName = "TWTimePeriod[]";
    // The periods value must report both the class "TWTimePeriod[]" and type 2 before any element
    // is read.
    if (!twTimePeriodArrayClassName.equals(periods.getTWClassName()) || 2 != periods.getType())
    {
      throw new AlraNoRuntimeException("Invalid definition of " + "TWTimePeriod: " + periods.getTWClassName());
    }
    for (int i = 0; i < periods.getArraySize(); i++)
    {
      ThunderdomeMarker.todoNeedsIssue("Are we allowing a list of of list of timePeriod. For now we are asumming that per will be a singleton");
      TWObject per = (TWObject) periods.getArrayData(i);
      String twTimePeriodClass = "TWTimePeriod";
      if (!twTimePeriodClass.equals(per.getTWClassName()))
        throw new AlraNoRuntimeException("Invalid definition of TWTimePeriod: " + per.getTWClassName());

      // Any failure while reading one period, including a missing or non-Calendar time, is logged
      // and rethrown as a runtime exception, so no partial schedule is returned.
      try
      {
        TimePeriod timePeriod = new TimePeriod();
        timePeriod.setName((name == null ? "" : name) + "_period_" + i);
        timePeriod.setStartTime(formatTime("HHmm", (Calendar) per.getPropertyValue("startTime")));
        timePeriod.setEndTime(formatTime("HHmm", (Calendar) per.getPropertyValue("endTime")));
        timePeriod.setEffectiveDays(getEffectiveDays(per));
        periodList.add(timePeriod);
      } catch (Exception e)
      {
        log.error(e);
        throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
      }
    }
    TimeSchedule schedule = new TimeSchedule();
    schedule.setName(name);
    schedule.setExcludeHoliday(excludeHolidays);
    schedule.setTimePeriodList(periodList);
    return schedule;
  }

  public static TWObject convertTimeScheduleToTWObject(VersioningContext currentVersioningContext, TimeSchedule timeSchedule) throws AlraNoException
  {
    // Sets the thread's versioning context before creating objects, so the objects below are made
    // under the caller's context. Any failure is wrapped as AlraNoException.
    TWObjectFactory.setThreadVersioningContext(currentVersioningContext);
    try
    {
      TWObject twObject = (TWObject) TWObjectFactory.createObject("TWTimeSchedule");
      // The id property is set, as an external string, only for a schedule that has an id.
      if (timeSchedule.getId() != null)
      {
        twObject.setPropertyValue("id", ID.toExternalString(timeSchedule.getId()));
      }
      twObject.setPropertyValue("name", timeSchedule.getName());
      twObject.setPropertyValue("excludeHolidays", timeSchedule.getExcludeHoliday());

      TWObject periods = (TWObject) TWObjectFactory.createList("TWTimePeriod");

      if (timeSchedule.getTimePeriodList() != null)
      {
        for (TimePeriod timePeriod : timeSchedule.getTimePeriodList())
        {
          periods.addArrayData(toTWObject(timePeriod));
        }
      }

      twObject.setPropertyValue("periods", periods);

      return twObject;
    } catch (Exception e)
    {
      throw AlraNoException.asAlraNoException(e);
    }
  }

  /**
   * Does the reverse of getEffectiveDays and formatTime: HHmm strings become Calendar values, and
   * the day list becomes seven separate booleans.
   */
  private static TWObject toTWObject(TimePeriod timePeriod) throws Exception
  {
    TWObject twObject = (TWObject) TWObjectFactory.createObject("TWTimePeriod");
    twObject.setPropertyValue("startTime", parseTime("HHmm", timePeriod.getStartTime()));
    twObject.setPropertyValue("endTime", parseTime("HHmm", timePeriod.getEndTime()));
    twObject.setPropertyValue("sunday", timePeriod.isEffectiveOnSunday());
    twObject.setPropertyValue("monday", timePeriod.isEffectiveOnMonday());
    twObject.setPropertyValue("tuesday", timePeriod.isEffectiveOnTuesday());
    twObject.setPropertyValue("wednesday", timePeriod.isEffectiveOnWednesday());
    twObject.setPropertyValue("thursday", timePeriod.isEffectiveOnThursday());
    twObject.setPropertyValue("friday", timePeriod.isEffectiveOnFriday());
    twObject.setPropertyValue("saturday", timePeriod.isEffectiveOnSaturday());

    return twObject;
  }

  /**
   * Takes the format from DateFormatRegistry by pattern. Only the fields present in the pattern
   * come from the text, so an HHmm value carries just an hour and minute.
   */
  private static Calendar parseTime(String format, String time) throws ParseException
  {
    Calendar calendar = Calendar.getInstance();
    DateFormat dateFormat = DateFormatRegistry.getInstance().getDateFormat(format);

    calendar.setTime(dateFormat.parse(time));

    return calendar;
  }

  private static String formatTime(String format, Calendar calendar)
  {
    DateFormat dateFormat = DateFormatRegistry.getInstance().getDateFormat(format);
    return dateFormat.format(calendar.getTime());
  }

  /**
   * Builds the day tokens Monday-first from the first three letters of each property name, so
   * monday and wednesday set true give "mon,wed". A missing flag counts as false. No effective
   * days gives an empty string, which isValidTimeSchedule treats as unusable.
   */
  private static String getEffectiveDays(TWObject twTimePeriod) throws AlraNoException
  {
    if (!"TWTimePeriod".equals(twTimePeriod.getTWClassName()))
      throw new AlraNoRuntimeException("Illegal class name: " + twTimePeriod.getTWClassName());

    StringBuilder effectiveDays = new StringBuilder();

    String days[] = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" };

    for (String day : days)
    {
      Boolean effectiveDay = (Boolean) twTimePeriod.getPropertyValue(day);
      if (effectiveDay == null)
        effectiveDay = false;

      if (effectiveDay)
      {
        if (effectiveDays.length() > 0)
        {
          effectiveDays.append(",");
        }
        effectiveDays.append(day.substring(0, 3));
      }
    }

    return effectiveDays.toString();
  }

  /**
   * The class name is compared ignoring case. Each date becomes yyyyMMdd, joined by commas, which
   * is the form isHoliday searches. A missing dates list gives an empty holiday list.
   */
  public static HolidaySchedule convertTWObjectToHolidaySchedule(TWObject holidayScheduleObject) throws AlraNoException
  {
    if (!"TWHolidaySchedule".equalsIgnoreCase(holidayScheduleObject.getTWClassName()))
    {
      throw new AlraNoRuntimeException("twObject with name " + holidayScheduleObject + " is not of type TWHolidaySchedule");
    }

    String id = (String) holidayScheduleObject.getPropertyValue("id");
    String name = (String) holidayScheduleObject.getPropertyValue("name");
    TWObject dates = (TWObject) holidayScheduleObject.getPropertyValue("dates");

    StringBuilder holidayList = new StringBuilder();
    if (dates != null)
    {
      for (int index = 0; index < dates.getArraySize(); index++)
      {
        if (holidayList.length() > 0)
        {
          holidayList.append(",");
        }
        Calendar date = (Calendar) dates.getArrayData(index);
        holidayList.append(formatTime("yyyyMMdd", date));
      }
    }

    HolidaySchedule holidaySchedule = new HolidaySchedule();
    holidaySchedule.setName(name);
    holidaySchedule.setHolidayList(holidayList.toString());
    return holidaySchedule;
  }

  /**
   * Splits the stored list on commas and parses each entry as yyyyMMdd. A null or blank list
   * produces an empty Date list rather than a parse error.
   */
  public static TWObject convertHolidayScheduleToTWObject(VersioningContext currentVersioningContext, HolidaySchedule holidaySchedule) throws AlraNoException
  {
    TWObjectFactory.setThreadVersioningContext(currentVersioningContext);
    try
    {
      TWObject twObject = (TWObject) TWObjectFactory.createObject("TWHolidaySchedule");
      if (holidaySchedule.getId() != null)
      {
        twObject.setPropertyValue("id", ID.toExternalString(holidaySchedule.getId()));
      }
      twObject.setPropertyValue("name", holidaySchedule.getName());
      TWObject dates = (TWObject) TWObjectFactory.createList("Date");

      String holidayList = holidaySchedule.getHolidayList();
      if (holidayList != null && !"".equals(holidayList.trim()))
      {
        for (String date : holidaySchedule.getHolidayList().split(","))
        {
          dates.addArrayData(parseTime("yyyyMMdd", date));
        }
      }

      twObject.setPropertyValue("dates", dates);
      return twObject;
    } catch (Exception e)
    {
      throw AlraNoException.asAlraNoException(e);
    }
  }
  
  /**
   * A callback that turns a script expression into a value. It lets the schedule, holiday and zone
   * lookups work both inside an activity context and for callers of the public diagram-level
   * methods that supply their own evaluator.
   */
  public interface Evaluator
  {
    public Object evaluate(String expression) throws AlraNoException;
  }
  
  private static BPDBusinessProcessDiagramImpl getRootDiagram(BPDFlowComponentWorkerContext context)
    throws AlraNoException
  {
    // Diagram-level settings are read from the root of the execution tree, cast to the
    // implementation class.
    return (BPDBusinessProcessDiagramImpl) context.getBPDExecutionContext().getExecutionTree().getRoot().getDiagram();
  }
  
  /**
   * Returns true as soon as one period has different start and end strings and a non-empty
   * effective-days string. An empty period list returns false.
   */
  private static boolean isValidTimeSchedule(TimeSchedule schedule) throws AlraNoException
  {
    List<TimePeriod> periodList = schedule.getTimePeriodList();
    for (TimePeriod period : periodList)
    {
      String startTime = period.getStartTime();
      String endTime = period.getEndTime();
      String effectiveDays = period.getEffectiveDays();
      if (!startTime.equals(endTime) && effectiveDays.length() != 0)
        return true;
    }
    return false;
  }
}
