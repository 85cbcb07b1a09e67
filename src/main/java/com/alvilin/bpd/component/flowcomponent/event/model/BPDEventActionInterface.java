/*
 * Holds only five string constants naming time-related properties; implementing classes, such as
 * the cancel and compensation actions, inherit them as plain names.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

public interface BPDEventActionInterface
{
    public final static String PROPERTY_RELATIVE_TIME = "relativeTime";

    public final static String PROPERTY_TIME_RESOLUTION = "timeResolution";

    public final static String PROPERTY_DATE_TYPE = "dateType";

    public final static String PROPERTY_TOLERANCE_INTERVAL = "toleranceInterval";

    public final static String PROPERTY_TOLERANCE_INTERVAL_RESOLUTION = "toleranceIntervalResolution";
}
