/*
 * Groups the integer codes and identifier strings used for metrics into nested constant
 * interfaces.
 */
package com.alvilin.data.metric;

public class Metrics {
    public interface ThresholdTypes {
        int NONE = 0;
        int RANGE_MIN_EXP_MAX = 1;
    }
    
    /**
     * Apart from NONE, each code is a distinct power of two, so codes can be combined with bitwise
     * OR and tested with AND.
     */
    public interface AssignmentTypes {
        int NONE = 0;
        int PER_TRAVERSAL = 1;
        int PER_CLOCK_TIME = 0x02;
        int PER_CALENDAR_TIME = 0x04;
        int PER_WORK_TIME = 0x08;
        int PARAMETRIC = 0x10;
        int CUSTOM = 0x20;
        /**
         * 0x3F is 0x01|0x02|0x04|0x08|0x10|0x20, which is every flag above set at once.
         */
        int ALL = 0x3F;
    }
    
    public interface ItemTypes {
        int TIMING_INTERVAL = 0x01;
        int PROCESS = 0x02;
        int ACTIVITY = 0x04;
        int ORG_UNIT = 0x08;
        int USER = 0x10;
        int FLOW = 0x20;
        /**
         * Same layout as AssignmentTypes.ALL: 0x3F sets all six item type flags.
         */
        int ALL = 0x3F;
    }
    
    public interface UnitTypes {
        int CURRENCY = 0x01;
        int TIME = 0x02;
        int COUNT = 0x04;
        int BOOLEAN = 0x08;
        /**
         * 0x0F sets all four unit flags, 0x01 through 0x08.
         */
        int ALL = 0x0F;
    }
    /**
     * Intrinsic metrics, i.e. those built in to a BPD itself.
     */
    public interface Intrinsics {
        String EXECUTION_TIME_CLOCK = "guid:0daab08e2712fc36:160c21a:110e190354b:-7ffe";
        String EXECUTION_TIME_CALENDAR = "guid:0daab08e2712fc36:160c21a:110e190354b:-7ffd";
        String WAIT_TIME_CLOCK = "guid:0daab08e2712fc36:160c21a:110e190354b:-7ffc";
        String WAIT_TIME_CALENDAR = "guid:0daab08e2712fc36:160c21a:110e190354b:-7ffb";
        String COST = "guid:0daab08e2712fc36:160c21a:110e190354b:-7ffa";
        String VALUE_ADD = "guid:0daab08e2712fc36:160c21a:110e190354b:-7ff9";
        String REWORK = "guid:0daab08e2712fc36:160c21a:110e190354b:-7ff8";
        String LABOR_COST = "guid:0daab08e2712fc36:160c21a:110e190354b:-7ff7";
        String RESOURCE_COST = "guid:0daab08e2712fc36:160c21a:110e190354b:-7ff6";
        String TOTAL_TIME_CLOCK = "guid:0daab08e2712fc36:160c21a:110e190354b:-7ff5";
        String TOTAL_TIME_CALENDAR = "guid:0daab08e2712fc36:160c21a:110e190354b:-7ff4";
    }
}
