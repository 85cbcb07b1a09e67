package com.ibm.bpm.api.util;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Conversions between the XML date type of the web service messages and java.util.Date.
 */
public class Utils {

    private Utils() {
    }

    /**
     * @return the date of the calendar, or null for null
     */
    public static Date asDate(XMLGregorianCalendar xmlCalendar) {
        if (xmlCalendar == null)
            return null;
        // An XML value without a time zone is read in the default zone by toGregorianCalendar.
        return xmlCalendar.toGregorianCalendar().getTime();
    }

    /**
     * @return the XML calendar of the date in the default time zone, or null for null
     */
    public static XMLGregorianCalendar asXMLGregorianCalendar(Date date) throws DatatypeConfigurationException {
        if (date == null)
            return null;
        // The calendar takes the default time zone, so the XML value carries the server's offset.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // A factory is looked up on every call. Failing to find an implementation surfaces as
        // DatatypeConfigurationException.
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
    }
}
