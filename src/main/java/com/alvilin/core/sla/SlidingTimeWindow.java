package com.alvilin.core.sla;

import com.alvilin.data.sla.SLATrigger;

import java.util.Calendar;

/**
 * A window in which values added are only kept for fixed number of time units.
 */
public class SlidingTimeWindow<V> extends Window<V> {
    private int unit;
    private int count;
    
    /**
     * Constructor
     * @param listener the listener for events
     * @param unit the time unit
     * @param count the number of time units before an item is removed
     */
    public SlidingTimeWindow(Listener<V> listener, int unit, int count) {
        super(listener);
        this.unit = unit;
        this.count = count;
    }

    protected void addInternal(final long addTime, final V value) {
        // calculate the new window
        addValue(addTime, value);
        getListener().windowUpdated(this, addTime, false);
        
        // remove the value again once it has left the window
        getListener().schedule(addWindow(addTime), new Task() {
            public void run(long time) {
                boolean updated = false;
                // Every value added at or before addTime is removed, because entries are kept in
                // ascending time order. If several values share the same time, the first task to
                // run removes them all and later tasks find nothing to do.
                while (getTimes().size() > 0 && getTimes().get(0) <= addTime) {
                    updated = true;
                    V oldValue = getValues().get(0);
                    remove(0);
                    // A value leaving this window moves into the chained previous window, which is
                    // how the trend calculation gets its earlier window.
                    if (getPrevious() != null) {
                        getPrevious().add(time, oldValue);
                    }
                }
                if (updated) {
                    getListener().windowUpdated(SlidingTimeWindow.this, time, false);
                }
            }
        });
    }
    
    /**
     * Return the time at which an item added at the specified time leaves the window.
     * @param time the time of the addition
     * @return the time the item leaves the window
     */
    protected long addWindow(long time) {
        return adjust(time, count);
    }
    
    @Override
    protected long getWindowStart(long endTime) {
        return adjust(endTime, -count);
    }
    
    /**
     * Calendar.add carries into larger fields, so the result moves by the whole amount of time
     * units. An unrecognised unit returns the time unchanged.
     */
    protected long adjust(long time, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        if (unit == SLATrigger.UNIT_HOURS.intValue()) {
            calendar.add(Calendar.HOUR, amount);
        } else if (unit == SLATrigger.UNIT_DAYS.intValue()) {
            calendar.add(Calendar.DAY_OF_YEAR, amount);
        } else if (unit == SLATrigger.UNIT_WEEKS.intValue()) {
            calendar.add(Calendar.WEEK_OF_YEAR, amount);
        } else if (unit == SLATrigger.UNIT_MONTHS.intValue()) {
            calendar.add(Calendar.MONTH, amount);
        } else if (unit == SLATrigger.UNIT_YEARS.intValue()) {
            calendar.add(Calendar.YEAR, amount);
        } 
        return calendar.getTimeInMillis();
    }
}
