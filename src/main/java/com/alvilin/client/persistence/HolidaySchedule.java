/*
 * Holiday schedule with two public name constants; toString reports the name and holiday list
 * fields inherited from the generated base class.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.HolidayScheduleAutoGen;

public class HolidaySchedule extends HolidayScheduleAutoGen {
    public static String DEFAULT_US_HOLIDAY = "default US holiday";
    public static String EMPTY_HOLIDAY = "empty holiday";


    @Override
	public String toString() {
		return "Holiday: name = " + name + " ; Days = " + holidayList;
	}

}
