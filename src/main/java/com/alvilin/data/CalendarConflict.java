/*
 * Pairs a recipient name with optional due-date conflict details and renders both as a JDOM
 * recipient element. A null conflict object means no conflict, and toXML then writes only the name
 * and an isConflict of FALSE. Otherwise it adds a conflictData child that describes either a
 * special day or a work-time clash.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.jdom.Element;

/**
 * A class for storing details of the conflicts located for a recipient's due date.
 *
 */
public class CalendarConflict implements Serializable {


    private String recipient = null;
    private MultiCalendarConflictData conflictData = null;


    public CalendarConflict(String recipient_, MultiCalendarConflictData conflictData_) {
        this.recipient = recipient_;
        this.conflictData = conflictData_;
    }


    /**
     * Returns the recipient associated with this instance.
     */
    public String getRecipient() {
        return recipient;
    }


    /**
     * Returns the MultiCalendarConflictData or null if no conflict associated with the recipient.
     */
    public MultiCalendarConflictData getConflictData() {
        return conflictData;
    }


    /**
     * Returns an XML element representation of the CalendarConflict object.
     */
    public Element toXML() {

        // A new formatter per call, because setCalendar below changes its state; the pattern gives
        // month/day/year, 24-hour time and a zone name.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");

        Element result = new Element("recipient");

        Element nameElement = new Element("name");
        nameElement.setText(getRecipient());
        result.addContent(nameElement);

        Element conflictElement = new Element("isConflict");
        MultiCalendarConflictData data = getConflictData();
        result.addContent(conflictElement);
        if (data == null) {
            conflictElement.setText("FALSE");
        }
        else {

            conflictElement.setText("TRUE");

            Element conflictDataElement = new Element("conflictData");

            Element recipDate = new Element("recipientDate");
            // Makes the formatter use the recipient calendar, including its time zone, so the
            // printed time and zone match that calendar. recipDate must be non-null whenever
            // conflict data is present.
            format.setCalendar(data.recipDate);
            String date = format.format(data.recipDate.getTime());
            recipDate.setText(date);
            conflictDataElement.addContent(recipDate);

            // A special day takes precedence: when it is set, the work-time fields are not written
            // at all.
            if (data.specialDay != null) {

                Element e = new Element("specialDay");
                e.setText(data.specialDay);
                conflictDataElement.addContent(e);

                e = new Element("defaultReason");
                e.setText("Recipient Due Date of \"" + date + "\" falls on a Weekend/Holiday \"" + data.specialDay + "\"");
                conflictDataElement.addContent(e);

            }
            else {

                Element e = new Element("worktimeMode");
                // Only a mode of 1 prints BEFORE; any other value, including 0, prints AFTER.
                String mode = (data.worktimeMode == 1) ? "BEFORE" : "AFTER";
                e.setText(mode);
                conflictDataElement.addContent(e);

                e = new Element("worktime");
                e.setText(data.worktime);
                conflictDataElement.addContent(e);

                e = new Element("defaultReason");
                e.setText("Recipient Due Date of \"" + date + "\" falls " + mode + " work time of " + data.worktime);
                conflictDataElement.addContent(e);

            }

            result.addContent(conflictDataElement);

        }



        return result;

    }

}
