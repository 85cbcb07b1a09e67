package com.alvilin.portal.utils;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.Task;

import java.rmi.dgc.VMID;
import java.text.MessageFormat;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * UI to support iCalendar - ical & ics files
 * 
 */
public class ICalendarUtils
{
	/**
	 * MessageFormat placeholders are UID, start, stamp, summary and description, in that order.
	 * Apostrophes in this template would be read as MessageFormat quoting.
	 */
	private static final String VEVENT_TEMPLATE = "BEGIN:VCALENDAR\n" 
												+ "PRODID:-//Lombardi Software//Alrano//EN\n" 
												+ "VERSION:2.0\n" 
												+ "METHOD:PUBLISH\n" 
												+ "BEGIN:VEVENT\n" 
												+ "UID:{0}\n" 
												+ "DTSTART:{1}\n" 
												+ "DTSTAMP:{2}\n" 
												+ "SUMMARY:{3}\n" 
												+ "DESCRIPTION:{4}\n" 
												+ "CLASS:PUBLIC\n" 
												+ "END:VEVENT\n" 
												+ "END:VCALENDAR";

	/**
	 * 
	 * @param task instance of com.alvilin.psapi.data.Task context
	 * @return a text representation of tast as vtype iCalendar output
	 * @throws BusinessDelegateException if an error occured in the business delegate
	 */
    public static String taskToICal(Task task, String url)
    throws BusinessDelegateException
    {
		// The basic ISO form without millis gives values like 20240115T093000Z or with an offset,
		// which is the compact shape iCalendar DTSTART and DTSTAMP expect.
		DateTimeFormatter fmt = ISODateTimeFormat.basicDateTimeNoMillis();
        
		// A fresh VMID per call means every export gets a new UID, so importing the same task
		// twice creates two calendar events rather than an update.
		return MessageFormat.format( VEVENT_TEMPLATE, 
				                     new VMID(), 
				                     fmt.print(task.getDueDate().getTime()),
                                     fmt.print(task.getRcvdDateTime().getTime()),
				                     task.getActivityName(), 
				                     task.getActivityName() + ": " + url );	
    }
    
	/**
	 * 
	 * @param instance instance of com.alvilin.psapi.data.BPDInstance context
	 * @return a text representation of instance as vtype iCalendar output
	 * @throws BusinessDelegateException if an error occured in the business delegate
	 */
    public static String bpdInstanceToICal(BPDInstance instance, String url)
    throws BusinessDelegateException
    {
		DateTimeFormatter fmt = ISODateTimeFormat.basicDateTimeNoMillis();
        
		// Same layout as the task export. The due date becomes DTSTART and the creation date
		// becomes DTSTAMP; a null due date fails here.
		return MessageFormat.format( VEVENT_TEMPLATE, 
				                     new VMID(), 
				                     fmt.print(instance.getDueDate().getTime()),
                                     fmt.print(instance.getCreateDate().getTime()),
				                     instance.getName(), 
				                     instance.getName()+ ": " + url );		
    }
}
