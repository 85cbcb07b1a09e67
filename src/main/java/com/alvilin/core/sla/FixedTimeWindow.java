/*
 * Groups values by calendar period (hour, day, week, month or year) and empties the window when
 * the period closes. The first add in a period schedules a task at the period's last millisecond.
 * That task notifies the listener and schedules a second task one millisecond later. The second
 * task moves every held value to the previous window, stamped with the drain time, and clears the
 * scheduled flag so the next add schedules again.
 */
package com.alvilin.core.sla;

import com.alvilin.data.sla.SLATrigger;

import java.util.Calendar;

public class FixedTimeWindow<V> extends Window<V> {

  private int unit;
  /**
   * True while a close-and-drain cycle is pending; it stops later adds in the same period from
   * scheduling duplicate tasks.
   */
  private boolean scheduled;

  public FixedTimeWindow(Listener<V> listener, int unit) {
    super(listener);
    this.unit = unit;
  }

  protected void addInternal(final long addTime, V value) {
    addValue(addTime, value);
    // The listener is told at once, with the last argument true, before any scheduling happens.
    getListener().windowUpdated(this, addTime, true);
    if (!scheduled) {
      getListener().schedule(windowEnd(addTime), new Task() {
        public void run(final long time) {
          getListener().windowUpdated(FixedTimeWindow.this, time, false);
          // One millisecond past the end is the first instant of the next period, so the drain
          // runs after the closing notification.
          getListener().schedule(time + 1, new Task() {
            public void run(final long time) {
              boolean updated = false;
              while (getTimes().size() > 0) {
                updated = true;
                V oldValue = getValues().get(0);
                remove(0);
                if (getPrevious() != null) {
                  getPrevious().add(time, oldValue);
                }
              }
              // No update is reported when the window held nothing at drain time.
              if (updated) {
                getListener().windowUpdated(FixedTimeWindow.this, time, true);
              }
              scheduled = false;
            }
          });
        }
      });
      scheduled = true;
    }
  }

  /**
   * Pushes the time to the last millisecond of its period: for an hourly unit 10:17:05.123 becomes
   * 10:59:59.999. Any other unit first moves to 23:59:59.999 of that day, then weeks go on to
   * Saturday, months to the month's last day and years to the year's last day.
   */
  protected long windowEnd(long time) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);
    calendar.set(java.util.Calendar.MILLISECOND, calendar.getMaximum(java.util.Calendar.MILLISECOND));
    calendar.set(java.util.Calendar.SECOND, calendar.getMaximum(java.util.Calendar.SECOND));
    calendar.set(java.util.Calendar.MINUTE, calendar.getMaximum(java.util.Calendar.MINUTE));
    if (unit != SLATrigger.UNIT_HOURS.intValue()) {
      calendar.set(java.util.Calendar.HOUR_OF_DAY, calendar.getMaximum(java.util.Calendar.HOUR_OF_DAY));
      if (unit == SLATrigger.UNIT_WEEKS.intValue()) {
        calendar.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
        calendar.set(java.util.Calendar.DAY_OF_WEEK, calendar.getMaximum(java.util.Calendar.DAY_OF_WEEK));
      }
      else if (unit == SLATrigger.UNIT_MONTHS.intValue()) calendar.set(java.util.Calendar.DAY_OF_MONTH, calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
      else if (unit == SLATrigger.UNIT_YEARS.intValue()) calendar.set(java.util.Calendar.DAY_OF_YEAR, calendar.getActualMaximum(java.util.Calendar.DAY_OF_YEAR));
    }
    return calendar.getTimeInMillis();
  }

  /**
   * Mirror of windowEnd that pulls the time back to the first millisecond of its period, e.g.
   * 10:17:05.123 becomes 10:00:00.000 for hours, and becomes midnight on the first day for months.
   */
  protected long getWindowStart(long time) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);
    calendar.set(java.util.Calendar.MILLISECOND, calendar.getMinimum(java.util.Calendar.MILLISECOND));
    calendar.set(java.util.Calendar.SECOND, calendar.getMinimum(java.util.Calendar.SECOND));
    calendar.set(java.util.Calendar.MINUTE, calendar.getMinimum(java.util.Calendar.MINUTE));
    if (unit != SLATrigger.UNIT_HOURS.intValue()) {
      calendar.set(java.util.Calendar.HOUR_OF_DAY, calendar.getMinimum(java.util.Calendar.HOUR_OF_DAY));
      // Weeks run from Sunday to Saturday whatever the locale's first day is, as in windowEnd.
      if (unit == SLATrigger.UNIT_WEEKS.intValue()) {
        calendar.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
        calendar.set(java.util.Calendar.DAY_OF_WEEK, calendar.getMinimum(java.util.Calendar.DAY_OF_WEEK));
      }
      else if (unit == SLATrigger.UNIT_MONTHS.intValue()) calendar.set(java.util.Calendar.DAY_OF_MONTH, calendar.getMinimum(java.util.Calendar.DAY_OF_MONTH));
      else if (unit == SLATrigger.UNIT_YEARS.intValue()) calendar.set(java.util.Calendar.DAY_OF_YEAR, calendar.getMinimum(java.util.Calendar.DAY_OF_YEAR));
    }
    return calendar.getTimeInMillis();
  }

}
