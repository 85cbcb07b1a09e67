/*
 * Declares lookups of a tracked business field's value by field name. Int constants label a
 * value's kind as none, string, number or date. Numbers come back as double and dates as long.
 */
package com.alvilin.data.analysis.datasets;

public abstract interface BusinessDataMap
{
  public static final int TRACKED_TYPE_NONE = 0;
  public static final int TRACKED_TYPE_STRING = 1;
  public static final int TRACKED_TYPE_NUMBER = 2;
  public static final int TRACKED_TYPE_DATE = 3;
  
  public abstract boolean hasTrackedData(String trackedFieldName);
  
  public abstract int getTrackedValueType(String trackedFieldName);
  
  public abstract double getTrackedNumberValue(String trackedFieldName);
  
  public abstract long getTrackedDateValue(String trackedFieldName);
  
  public abstract String getTrackedStringValue(String trackedFieldName);
}
