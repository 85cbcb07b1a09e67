/*
 * Shows a screen for choosing a task's new due date and time, and turns the submitted values into
 * a timestamp. generateScreen and the re-render path of processScreen both call addTaskActionXML.
 * It loads the task and writes an XML element to the request with the format patterns, the due and
 * read dates in milliseconds, and any values the user typed before. processScreen parses the date
 * and time fields separately in the user's time zone. If either fails to parse, the screen is
 * shown again. Otherwise the day fields and the clock fields are merged into one calendar,
 * returned as TaskActionWorkerData for the worker to read. Both methods expect a UserPreference in
 * the session under "userPreference".
 */
package com.alvilin.component.taskaction.web;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.web.GenerateScreenResult;
import com.alvilin.component.common.web.Id;
import com.alvilin.component.common.web.ProcessScreenResult;
import com.alvilin.component.common.web.TWComponentWebUIImpl;
import com.alvilin.component.common.web.TWWebUIUtils;
import com.alvilin.component.taskaction.worker.TaskActionWorkerData;
import com.alvilin.core.UserPreference;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.data.Task;
import com.alvilin.server.ejb.task.TaskHome;
import com.alvilin.server.ejb.task.TaskInterface;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class TaskActionWebUI extends TWComponentWebUIImpl
{
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(TaskActionWebUI.class.getName());
    /**
     * Request parameter names shared by the rendered screen and processScreen, so they must match
     * the form field names.
     */
    public static final String NEW_DATE = "zNewDate";
    public static final String NEW_TIME = "zNewTime";
    private String screenName = null;
    /**
     * These patterns are sent to the screen for display and reused to parse the submission, so
     * changing one changes both sides together.
     */
    private String dateFormatString = "MM/dd/yyyy";
    private String timeFormatString = "HH:mm";
    private static TaskHome taskHome = null;


    /**
     * Package-private, so instances come from TaskActionWebUIFactory, which supplies the
     * configured screen name.
     */
    TaskActionWebUI(String componentName, String screenName)
    {
        if(logCat.isDebugEnabled()) logCat.debug("TaskActionWebUI(" + componentName + ")");
        setComponentName(componentName);
        this.screenName = screenName;

    }

    public GenerateScreenResult generateScreen(Id id,
                                               LswRequestWrapper wrapper,
                                               HttpServletResponse response)
            throws TWComponentException
    {
        if(logCat.isDebugEnabled()) logCat.debug("generateScreen(" + id + ",...)");
        // The screen only makes sense for a task, so any other kind of id is refused before
        // anything is loaded.
        if (!(id instanceof Id.TaskId))
        {
            throw new TWComponentException("component.taskaction.not_valid_with_no_task",
                                           new Object[]{ id.toString() } );
        }
        BigDecimal dTaskId = id.getValue();
        UserPreference userPreference = (UserPreference) wrapper.getRequest().getSession().getAttribute("userPreference");
        ID taskActionId = getComponentId(wrapper);
        // A first render carries no message; the null makes addTaskActionXML skip the message
        // element.
        addTaskActionXML(dTaskId, taskActionId, wrapper, null, getDebugMode(wrapper), userPreference);
        return new GenerateScreenResult(screenName);
    }

    /**
     * Builds the TaskAction element in a fixed order: header, formats, dates, echoed input,
     * optional message. It then attaches the element to the request under the "TaskAction" key.
     */
    private void addTaskActionXML(BigDecimal taskId,
            ID<POType.Component> taskActionId, LswRequestWrapper wrapper,
            String message, int debugMode, UserPreference userPreference)
            throws TWComponentException
    {
        Id.TaskId id = Id.getTaskId(taskId);

        getSymbolTable(wrapper, id);

        Element e = new Element("TaskAction");

        e.addContent(makeCommonXMLHeader(id, taskActionId, debugMode));

        Task task = getTask(taskId, userPreference);
        // The due date comes back as a Calendar and the read date as a Date, so only the first
        // needs getTime() to become a Date.
        Date dueDate = task.getDateDue().getTime();
        Date readDate = task.getDateRead();

        //Add date & time format strings, so the screen converts them before display
        e.addContent(TWWebUIUtils.makeElement("dateFormatString", dateFormatString));
        e.addContent(TWWebUIUtils.makeElement("timeFormatString", timeFormatString));

        //Add the dates as milliseconds
        e.addContent(TWWebUIUtils.makeElement("dueDate", Long.toString(dueDate.getTime())));
        e.addContent(TWWebUIUtils.makeElement("readDate", Long.toString(readDate.getTime())));

        //If we have a submitted value, send it along, although it's not valid
        String newDate = wrapper.getParameter(NEW_DATE);
        if (newDate != null)
        {
            e.addContent(TWWebUIUtils.makeElement("newDueDate", newDate));
        }

        String newTime = wrapper.getParameter(NEW_TIME);
        if (newTime != null)
        {
            e.addContent(TWWebUIUtils.makeElement("newDueTime", newTime));
        }

        if (message != null) e.addContent(TWWebUIUtils.makeElement("message", message));

        TWWebUIUtils.addXMLToRequest(e, "TaskAction", wrapper);

    }

    public ProcessScreenResult processScreen(Id id, LswRequestWrapper wrapper, HttpServletResponse response, ServletContext servletContext)
            throws TWComponentException
    {
        if(logCat.isDebugEnabled()) logCat.debug("processScreen(" + id + ",...)");
        if (!(id instanceof Id.TaskId))
        {
            throw new TWComponentException("component.taskaction.not_valid_with_no_task",
                    new Object[]{id.toString()} );
        }

        // Retrieve the date parameter.
        String newDate = wrapper.getParameter(NEW_DATE);
        // A missing parameter is treated as a broken request and thrown, unlike a badly formatted
        // value, which only re-renders the screen.
        if(newDate == null)
            throw new TWComponentException("component.taskaction.web.no_new_date_value", new Object[]{NEW_DATE});

        // Retrieve the time parameter.
        String newTime = wrapper.getParameter(NEW_TIME);
        if(newTime == null)
            throw new TWComponentException("component.taskaction.web.no_new_time_value", new Object[]{NEW_TIME});

        // set up the date/time formats to match what's on the screen.  Set to lenient by default
        // so the user doesn't get picky parsings complaints.
        DateFormat dateFormat = new SimpleDateFormat(dateFormatString);
        dateFormat.setLenient(true);
        DateFormat timeFormat = new SimpleDateFormat(timeFormatString);
        timeFormat.setLenient(true);

        UserPreference userPreference = (UserPreference) wrapper.getRequest().getSession().getAttribute("userPreference");
        // Parsing in the user's zone makes the typed wall-clock time mean the same instant the
        // user sees on screen.
        dateFormat.setTimeZone(userPreference.getTimeZone());
        timeFormat.setTimeZone(userPreference.getTimeZone());
        Calendar calDate = new GregorianCalendar(userPreference.getTimeZone(), userPreference.getLocale());
        Calendar calTime = new GregorianCalendar(userPreference.getTimeZone(), userPreference.getLocale());

        //and try to convert parameters to internal date & time
        boolean errors = false;
        // Both parses run even if the first fails, so one re-render covers errors in either field.
        try
        {
            calDate.setTime(dateFormat.parse(newDate));
        }
        catch (ParseException pe)
        {
            errors = true; //get out of Dodge, & stay on the screen
        }

        try
        {
            calTime.setTime(timeFormat.parse(newTime));
        }
        catch (ParseException pe)
        {
            errors = true;  //get out of Dodge, & stay on the screen
        }

        // The re-render passes no message, so the user sees the echoed input again with no error
        // text from this code.
        if (errors)
        {
            BigDecimal dTaskId = id.getValue();
            ID taskActionId = getComponentId(wrapper);
            addTaskActionXML(dTaskId, taskActionId, wrapper, null, getDebugMode(wrapper), userPreference);
            return new ProcessScreenResult(screenName);
        }

        //finally, combine the results to get one Calendar
        Calendar calNew = new GregorianCalendar(userPreference.getTimeZone(), userPreference.getLocale());
        calNew.set(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.get(Calendar.DATE),
                calTime.get(Calendar.HOUR_OF_DAY), calTime.get(Calendar.MINUTE), calTime.get(Calendar.SECOND));

        //Remove from the sessions any cached symbol table or hashtable pertaining to this component
         wrapper.getRequest().getSession(false).removeAttribute(getWebUISessionKey(id));

        // The worker data goes back through the process result; TaskActionWorker reads it as
        // shared data on its next run.
        return new ProcessScreenResult(new TaskActionWorkerData(UtilityAllCore.toTimestamp(calNew)), null);
    }

    /**
     * Creates a task session bean, fetches the task detail, and removes the bean in finally so it
     * is released whether getDetail succeeds or throws. Any exception, including one from create
     * or remove, is wrapped in TWComponentException.
     */
    private Task getTask(BigDecimal taskId, UserPreference userPreference)
            throws TWComponentException
    {

        try
        {
            TaskHome home = getTaskHome();
            TaskInterface taskInterface = home.create();
            try
            {
                return taskInterface.getDetail(userPreference, taskId.toString(), 2);
            }
            finally 
            {
                taskInterface.remove();
            }
        }
        catch (Exception e)
        {
            throw new TWComponentException(e);
        }
    }
}
