package com.alvilin.expimp.upgrade;

import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.HolidayScheduleFactory;
import com.alvilin.client.persistence.TimePeriod;
import com.alvilin.client.persistence.TimePeriodFactory;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.TimeScheduleFactory;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.TWConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Converts the calendars of a legacy export (/alrano/calendar) into the time schedule, time period
 * and holiday schedule objects that replaced them, and points the steps that named a calendar at
 * the new schedules.
 * <p>
 * Each calendar becomes one TimeSchedule, one TimePeriod and one HolidaySchedule, all three named
 * after the calendar: RepositoryServicesCore.commitPOListFromImport saves them (unless an object of
 * that name exists already) and links each new schedule with the period of the same name.
 * <p>
 * A calendar is known by its id (the id attribute or the calendarId child) and its name (the name
 * child or the name attribute). Its working hours are read from the startTime and endTime children
 * (HHmm, a ':' between hours and minutes is dropped) and its working days from effectiveDays
 * ("mon,tue,...") or from the day flags monday ... sunday; holidays from the text of every holiday
 * element (or its date child) in yyyyMMdd or yyyy-MM-dd form. A calendar without readable hours or
 * days gets those of the server's 24x7 fallback schedule (0000-2359, every day), with a warning.
 */
public final class CalendarUpgradeUtil
{
    private static final Logger logger = Logger.getLogger(CalendarUpgradeUtil.class);

    private static final String CALENDAR_QUERY = "/alrano/calendar";

    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    private CalendarUpgradeUtil()
    {
    }

    /**
     * Builds the uncommitted schedule objects for every legacy calendar of the document. The
     * calendar elements themselves are left in place; the caller removes them afterwards.
     */
    public static List<AbstractRootPO> createNewCalendarPO(Element rootElement) throws AlraNoException
    {
        List<AbstractRootPO> result = new ArrayList<AbstractRootPO>();
        for (Element calendar : TransformationUtils.selectNodes(rootElement, CALENDAR_QUERY))
        {
            String name = getCalendarName(calendar);
            // Unnamed calendars are skipped because the name is what ties the schedule, period and
            // holiday schedule together; the id logged may be null.
            if (TransformationUtils.isNullOrEmpty(name))
            {
                logger.warn("Legacy calendar without a name skipped: " + getCalendarId(calendar));
                continue;
            }

            TimePeriod period = TimePeriodFactory.getInstance().createTimePeriod();
            period.setName(name);
            String startTime = toHHmm(calendar.getChildTextTrim("startTime"));
            String endTime = toHHmm(calendar.getChildTextTrim("endTime"));
            String effectiveDays = getEffectiveDays(calendar);
            // If either time or the days are unreadable, all three values are replaced, so a
            // readable start time on its own is not kept.
            if (startTime == null || endTime == null || effectiveDays.length() == 0)
            {
                logger.warn("Legacy calendar " + name + " has no readable working hours; it is imported as 24x7");
                startTime = "0000";
                endTime = "2359";
                effectiveDays = "mon,tue,wed,thu,fri,sat,sun";
            }
            period.setStartTime(startTime);
            period.setEndTime(endTime);
            period.setEffectiveDays(effectiveDays);

            TimeSchedule schedule = TimeScheduleFactory.getInstance().createTimeSchedule();
            schedule.setName(name);
            schedule.setExcludeHoliday(true);
            List<TimePeriod> periods = new ArrayList<TimePeriod>(1);
            periods.add(period);
            schedule.setTimePeriodList(periods);

            HolidaySchedule holidays = HolidayScheduleFactory.getInstance().createHolidaySchedule();
            holidays.setName(name);
            holidays.setHolidayList(getHolidayList(calendar));

            // Each calendar adds three objects in this order, so two named calendars give a list
            // of six.
            result.add(schedule);
            result.add(period);
            result.add(holidays);
        }
        return result;
    }

    /**
     * Replaces the calendar of every BPD task activity (the calendarType, calendar and
     * calendarExpression children of a flow object's implementation) with the time schedule and
     * holiday schedule made from that calendar. An activity whose calendar is an expression or
     * names no calendar of the export keeps the default schedules.
     *
     * @return the warnings for the user
     */
    public static List<String> updateBPDTaskActivty(Element rootElement) throws AlraNoException
    {
        List<String> warnings = new ArrayList<String>();
        Map<String, String> calendarNames = getCalendarNamesById(rootElement);
        List<Element> activities = TransformationUtils.selectNodes(rootElement,
                "/alrano/bpd//flowObject/component/implementation[calendar or calendarType or calendarExpression]");
        for (Element activity : activities)
        {
            String calendarType = activity.getChildTextTrim("calendarType");
            String calendar = activity.getChildTextTrim("calendar");
            String expression = activity.getChildTextTrim("calendarExpression");
            // The calendar child may hold a calendar id or a calendar name. The id is looked up
            // first, and otherwise a matching name is used as it stands.
            String name = calendar == null ? null : calendarNames.get(calendar);
            if (name == null && calendar != null && calendarNames.containsValue(calendar))
            {
                name = calendar;
            }

            // All four references get the calendar's name, since the schedule and holiday schedule
            // made from it share that name.
            if (!isExpressionType(calendarType) && name != null)
            {
                setChild(activity, "timeScheduleType", "0");
                setChild(activity, "timeSchedule", name);
                setChild(activity, "holidayScheduleType", "0");
                setChild(activity, "holidaySchedule", name);
            }
            else if (isExpressionType(calendarType) && !TransformationUtils.isNullOrEmpty(expression))
            {
                warnings.add("The calendar expression \"" + expression + "\" of activity " + getActivityName(activity)
                        + " can not be converted; the activity uses the default time schedule and holiday schedule.");
            }
            else if (!TransformationUtils.isNullOrEmpty(calendar)
                    && !TWConstants.CALENDAR_DEFAULT_VALUE.equals(calendar))
            {
                warnings.add("The calendar " + calendar + " of activity " + getActivityName(activity)
                        + " is not part of the import; the activity uses the default time schedule and holiday schedule.");
            }
            // The legacy children are removed in every case, including when nothing was converted
            // and no warning was given.
            TransformationUtils.removeElement(activity.getChild("calendarType"));
            TransformationUtils.removeElement(activity.getChild("calendar"));
            TransformationUtils.removeElement(activity.getChild("calendarExpression"));
        }
        return warnings;
    }

    /**
     * Task sender steps compute due dates with the server's default time schedule and holiday
     * schedule; a calendar they named (calendarId child of the step's TWComponent) is dropped with
     * a warning.
     *
     * @return the warnings for the user
     */
    public static List<String> updateTaskAction(Element rootElement) throws AlraNoException
    {
        List<String> warnings = new ArrayList<String>();
        Map<String, String> calendarNames = getCalendarNamesById(rootElement);
        List<Element> steps = TransformationUtils.selectNodes(rootElement,
                "/alrano/process/item[tWComponentName='TaskSender']/TWComponent[calendarId]");
        for (Element step : steps)
        {
            Element calendarId = step.getChild("calendarId");
            String id = calendarId.getTextTrim();
            // Empty text or isNull="true" means no calendar was chosen, so there is no warning,
            // but the element is still removed.
            if (id.length() > 0 && !"true".equals(calendarId.getAttributeValue("isNull")))
            {
                // An id with no named calendar in the export is reported as the raw id.
                String name = calendarNames.containsKey(id) ? calendarNames.get(id) : id;
                Element item = step.getParentElement();
                String itemName = item == null ? null : item.getChildText("name");
                warnings.add("The task sender step " + (itemName == null ? "" : itemName + " ") + "used the calendar "
                        + name + "; it now uses the default time schedule and holiday schedule.");
            }
            TransformationUtils.removeElement(calendarId);
        }
        return warnings;
    }

    private static Map<String, String> getCalendarNamesById(Element rootElement) throws AlraNoException
    {
        // Unnamed calendars are left out, as in createNewCalendarPO, and a repeated id keeps the
        // name of the last calendar read.
        Map<String, String> names = new HashMap<String, String>();
        for (Element calendar : TransformationUtils.selectNodes(rootElement, CALENDAR_QUERY))
        {
            String id = getCalendarId(calendar);
            String name = getCalendarName(calendar);
            if (id != null && !TransformationUtils.isNullOrEmpty(name))
            {
                names.put(id, name);
            }
        }
        return names;
    }

    private static String getCalendarId(Element calendar)
    {
        String id = calendar.getChildTextTrim("calendarId");
        if (TransformationUtils.isNullOrEmpty(id))
        {
            id = calendar.getAttributeValue("id");
        }
        // Null when the calendar has neither a calendarId child with text nor an id attribute.
        return id;
    }

    private static String getCalendarName(Element calendar)
    {
        String name = calendar.getChildTextTrim("name");
        if (TransformationUtils.isNullOrEmpty(name))
        {
            name = calendar.getAttributeValue("name");
        }
        return name;
    }

    private static String getActivityName(Element implementation)
    {
        Element component = implementation.getParentElement();
        Element flowObject = component == null ? null : component.getParentElement();
        String name = flowObject == null ? null : flowObject.getAttributeValue("name");
        // The name attribute wins over a name child, and an activity with neither is reported with
        // an empty name.
        if (name == null && flowObject != null)
        {
            name = flowObject.getChildText("name");
        }
        return name == null ? "" : name;
    }

    /** Type 0 (or none) names a calendar; any other type is an expression. */
    private static boolean isExpressionType(String calendarType)
    {
        return !TransformationUtils.isNullOrEmpty(calendarType) && !"0".equals(calendarType);
    }

    private static void setChild(Element parent, String name, String text)
    {
        Element child = parent.getChild(name);
        if (child == null)
        {
            TransformationUtils.addElement(parent, name, text);
        }
        else
        {
            // isNull is dropped so that an element which was marked empty now counts as set.
            child.removeAttribute("isNull");
            child.setText(text);
        }
    }

    /** @return the time as HHmm, or null when it is not four digits once a ':' is dropped */
    private static String toHHmm(String time)
    {
        if (time == null)
        {
            return null;
        }
        String digits = time.replace(":", "");
        // A three-digit time gets a leading zero, so "9:30" becomes "930" and then "0930". Only
        // the digit count is checked, not the hour or minute range.
        if (digits.length() == 3)
        {
            digits = "0" + digits;
        }
        return digits.matches("\\d{4}") ? digits : null;
    }

    private static String getEffectiveDays(Element calendar)
    {
        String days = calendar.getChildTextTrim("effectiveDays");
        if (!TransformationUtils.isNullOrEmpty(days))
        {
            // The text is taken as given apart from case and is not checked against the day names.
            return days.toLowerCase();
        }
        StringBuilder result = new StringBuilder();
        for (String day : DAYS)
        {
            // Flags are read in DAYS order, so the result always starts with Monday: monday and
            // friday set give "mon,fri".
            if ("true".equalsIgnoreCase(calendar.getChildTextTrim(day)))
            {
                if (result.length() > 0)
                {
                    result.append(",");
                }
                result.append(day.substring(0, 3));
            }
        }
        return result.toString();
    }

    /** @return the holidays as comma separated yyyyMMdd dates, the form HolidaySchedule keeps */
    private static String getHolidayList(Element calendar) throws AlraNoException
    {
        StringBuilder result = new StringBuilder();
        for (Element holiday : TransformationUtils.selectNodes(calendar, ".//holiday"))
        {
            // A date child wins over the element's own text, and an empty date child is not
            // replaced by that text.
            String date = holiday.getChild("date") != null ? holiday.getChildTextTrim("date") : holiday.getTextTrim();
            String digits = date.replace("-", "");
            // Only the first eight digits are kept, so text after a yyyy-MM-dd date is cut off;
            // shorter or non-digit values are skipped without a warning.
            if (digits.length() >= 8 && digits.substring(0, 8).matches("\\d{8}"))
            {
                if (result.length() > 0)
                {
                    result.append(",");
                }
                result.append(digits.substring(0, 8));
            }
        }
        return result.toString();
    }
}
