/*
 * Contract for objects with an ID and a schedule held as a frequency type plus month, day, hour
 * and minute lists stored as strings, each with a getter and a setter.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;

import java.math.BigDecimal;

public interface Schedulable
{
    ID getId();
    
    String getMonthList();

    void setMonthList(String monthList);

    BigDecimal getFreqType();

    void setFreqType(BigDecimal freqType);

    String getDayList();

    void setDayList(String dayList);

    String getHourList();

    void setHourList(String hourList);

    String getMinuteList();

    void setMinuteList(String minuteList);

}
