/*
 * Writes a Calendar as one child element per field, each holding the field's decimal value as
 * plain text, so a reader can rebuild the moment from numbers alone. Field values are read in the
 * calendar's own time zone, with no zone written.
 */
package com.alvilin.core.helpers;

import java.io.Serializable;
import java.util.Calendar;

import org.jdom.Element;

public class STCalendarHelper implements SymbolTableObjectHelper {

    public void serializeToXML(Serializable obj, Element objectXmlElement,
                               XMLSerializationContext context) {
        if (obj != null) {
            java.util.Calendar calendarToStore = (java.util.Calendar) obj;

            objectXmlElement.addContent(createElementWithText("fullYear",
                    calendarToStore.get(Calendar.YEAR)));
            // Calendar.MONTH counts from zero, so March is written as 2.
            objectXmlElement.addContent(createElementWithText("month",
                    calendarToStore.get(Calendar.MONTH)));
            objectXmlElement.addContent(createElementWithText("date",
                    calendarToStore.get(Calendar.DATE)));

            // DAY_OF_WEEK uses Calendar's numbering, where Sunday is 1 and Saturday is 7.
            objectXmlElement.addContent(createElementWithText("dayOfWeek",
                    calendarToStore.get(Calendar.DAY_OF_WEEK)));
            // HOUR_OF_DAY gives the 24-hour value, so 3 pm is written as 15 and no AM/PM field is
            // needed.
            objectXmlElement.addContent(createElementWithText("hours",
                    calendarToStore.get(Calendar.HOUR_OF_DAY)));
            objectXmlElement.addContent(createElementWithText("minutes",
                    calendarToStore.get(Calendar.MINUTE)));
            objectXmlElement.addContent(createElementWithText("seconds",
                    calendarToStore.get(Calendar.SECOND)));
            objectXmlElement.addContent(createElementWithText("milliseconds",
                    calendarToStore.get(Calendar.MILLISECOND)));
        }
    }

    /**
     * Returns an Element with the given intValue as the text of the Element.
     */
    private Element createElementWithText( String elementName, int intValue ) {
        // String.valueOf adds no padding, so 7 minutes is written as 7, not 07.
        return createElementWithText( elementName, String.valueOf( intValue ) );
    }

    /**
     * Returns an Element with the given value as the text of the Element.
     */
    private Element createElementWithText( String elementName, String value ) {
        Element el = new Element( elementName );
        el.setText( value );
        return el;
    }

    public String getTWClassName(Serializable obj) {
        // Every calendar reports the same type name, whatever its time zone.
        return "Date";
    }

}
