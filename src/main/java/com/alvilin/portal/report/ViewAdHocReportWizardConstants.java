/*
 * Shared constants for the ad hoc report wizard: field source kinds, time-grouping options, sort
 * orders, aggregate functions, millisecond conversion suffixes, date range codes and chart labels.
 * Each string option set pairs its named constants with an array listing them in a fixed order.
 */
package com.alvilin.portal.report;

public interface ViewAdHocReportWizardConstants
{
    /**
     * Source kind codes 0 to 3 for the fields the wizard offers.
     */
    int AUTO_TRACKED = 0;
    int TRACKING_GROUP = 1;
    int STEP_DURATION = 2;
    int TIMING_INTERVALS = 3;

    /**
     * Display keys and stored values for time grouping. GROUP_KEYS and GROUP_VALUES are parallel,
     * so index i of one matches index i of the other; for example index 6 pairs "4 Hours" with
     * "4_HOUR". Reordering one array without the other breaks the pairing.
     */
    String GROUP_NONE_KEY = "None";
    String GROUP_YEAR_KEY = "Year";
    String GROUP_QUARTER_KEY = "Quarter";
    String GROUP_MONTH_KEY = "Month";
    String GROUP_WEEK_KEY = "Week";
    String GROUP_DAY_KEY = "Day";
    String GROUP_4_HOUR_KEY = "4 Hours";
    String GROUP_HOUR_KEY = "Hour";
    String GROUP_NONE_VALUE = "NONE";
    String GROUP_YEAR_VALUE = "YEAR";
    String GROUP_QUARTER_VALUE = "QUARTER";
    String GROUP_MONTH_VALUE = "MONTH";
    String GROUP_WEEK_VALUE = "WEEK";
    String GROUP_DAY_VALUE = "DAY";
    String GROUP_4_HOUR_VALUE = "4_HOUR";
    String GROUP_HOUR_VALUE = "HOUR";
    String[] GROUP_KEYS = new String[]{
        GROUP_NONE_KEY,
        GROUP_YEAR_KEY,
        GROUP_QUARTER_KEY,
        GROUP_MONTH_KEY,
        GROUP_WEEK_KEY,
        GROUP_DAY_KEY,
        GROUP_4_HOUR_KEY,
        GROUP_HOUR_KEY
    };
    String[] GROUP_VALUES = new String[]{
        GROUP_NONE_VALUE,
        GROUP_YEAR_VALUE,
        GROUP_QUARTER_VALUE,
        GROUP_MONTH_VALUE,
        GROUP_WEEK_VALUE,
        GROUP_DAY_VALUE,
        GROUP_4_HOUR_VALUE,
        GROUP_HOUR_VALUE
    };

    /**
     * NO_ORDER_VALUE and GROUP_NONE_VALUE share the text NONE, so the value alone does not tell
     * which set it came from.
     */
    String NO_ORDER_VALUE = "NONE";
    String ASCENDING_ORDER_VALUE = "ASC";
    String DESCENDING_ORDER_VALUE = "DESC";
    String SORTING_ORDER_VALUES[] = new String[]{
        NO_ORDER_VALUE,
        ASCENDING_ORDER_VALUE,
        DESCENDING_ORDER_VALUE
    };

    String COUNT_FUNCTION_VALUE = "COUNT";
    String SUM_FUNCTION_VALUE = "SUM";
    String AVG_FUNCTION_VALUE = "AVG";
    String MIN_FUNCTION_VALUE = "MIN";
    String MAX_FUNCTION_VALUE = "MAX";
    String FUNCTION_TYPE_VALUES[] = new String[]{
        COUNT_FUNCTION_VALUE,
        SUM_FUNCTION_VALUE,
        AVG_FUNCTION_VALUE,
        MIN_FUNCTION_VALUE,
        MAX_FUNCTION_VALUE
    };

    /**
     * Each conversion is a division suffix for a millisecond value, with divisors 1000, 60000,
     * 3600000 and 86400000, all within int range; the empty string means no conversion.
     */
    String NO_CONVERSION_VALUE = "";
    String MLS_IN_SECONDS_CONVERSION_VALUE = "/ 1000";
    String MLS_IN_MINUTES_CONVERSION_VALUE = "/ " + (1000 * 60);
    String MLS_IN_HOURS_CONVERSION_VALUE = "/ " + (1000 * 60 * 60);
    String MLS_IN_DAYS_CONVERSION_VALUE = "/ " + (1000 * 60 * 60 * 24);
    String CONVERSION_TYPE_VALUES[] = new String[]{
        NO_CONVERSION_VALUE,
        MLS_IN_SECONDS_CONVERSION_VALUE,
        MLS_IN_MINUTES_CONVERSION_VALUE,
        MLS_IN_HOURS_CONVERSION_VALUE,
        MLS_IN_DAYS_CONVERSION_VALUE
    };

    /**
     * Date range codes run from 0 to 9, with RANGE_CUSTOM_PERIOD last.
     */
    int RANGE_ALL_AVAILABLE = 0;
    int RANGE_LAST_YEAR = 1;
    int RANGE_CURRENT_YEAR = 2;
    int RANGE_LAST_QUARTER = 3;
    int RANGE_CURRENT_QUARTER = 4;
    int RANGE_LAST_MONTH = 5;
    int RANGE_CURRENT_MONTH = 6;
    int RANGE_LAST_WEEK = 7;
    int RANGE_CURRENT_WEEK = 8;
    int RANGE_CUSTOM_PERIOD = 9;

    String DIAL_CHART_TYPE = "Dial Chart 180 - (scale 0  - 7000000)";
    String MULTI_COLOR_BAR_CHART_TYPE = "Multi Color bar chart";
    String RADAR_CHART_TYPE = "Radar Chart";
    String SIDE_BY_SIDE_BAR_CHART_TYPE = "Side by side bar chart";
    String SIMPLE_COMBO_CHART_TYPE = "Simple Combo Chart";
    String SIMPLE_LINE_CHART_TYPE = "Simple Line Chart";
    String SIMPLE_PIE_CHART_TYPE = "Simple Pie Chart";
    String STOCK_BAR_CHART_TYPE = "Stock Bar Chart";
    String XY_CHART_TYPE = "XY Chart";
    /**
     * Chart labels in the order the array lists them.
     */
    String CHART_TYPES[] = new String[]{
        DIAL_CHART_TYPE,
        MULTI_COLOR_BAR_CHART_TYPE,
        RADAR_CHART_TYPE,
        SIDE_BY_SIDE_BAR_CHART_TYPE,
        SIMPLE_COMBO_CHART_TYPE,
        SIMPLE_LINE_CHART_TYPE,
        SIMPLE_PIE_CHART_TYPE,
        STOCK_BAR_CHART_TYPE,
        XY_CHART_TYPE
    };

}
