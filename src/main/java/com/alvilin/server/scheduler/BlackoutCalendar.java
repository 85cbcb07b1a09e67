/*
 * Answers whether a moment falls inside a set of blackout windows, and finds the next moments when
 * a blackout begins or ends. A window is either a one-off span between two dates or a span that
 * repeats every week, and every check scans the whole list. Both public searches share
 * getNextTransitionPoint, which takes a selector picking each window's start or end. They also
 * share moveAfter, which folds weekly times into the week after a reference instant.
 */
package com.alvilin.server.scheduler;

import com.alvilin.utility.functions.UnaryFunction;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BlackoutCalendar {

    /**
     * 604,800,000 milliseconds, the period after which weekly windows repeat.
     */
    public static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;

    private interface DateRange {
        boolean includes(Date date);
        Date getStart();
        Date getEnd();
    }

    /**
     * A one-off window: both ends are excluded, so a date equal to start or end is not blacked
     * out.
     */
    private static class AbsoluteDateRange implements DateRange {

        private Date start;
        private Date end;

        AbsoluteDateRange(Date start, Date end) {
            this.start = start;
            this.end = end;
        }

        public boolean includes(Date d) {
            return d.after(start) && d.before(end);
        }
        
        public Date getStart() {
            return start;
        }
        
        public Date getEnd() {
            return end;
        }
    }
    
    /**
     * A window that repeats every week, so only the positions of start and end within a week
     * matter. The end is folded into the week beginning at start, so an end earlier than start
     * wraps into the next week. An end equal to start modulo a week gives an empty window.
     */
    private static class WeekdayDateRange implements DateRange {

        private Date start;
        private long startMillis;
        private Date end;
        private long endMillis;

        WeekdayDateRange(Date start, Date end) {
            this.start = start;
            startMillis = start.getTime();

            long endMillis = end.getTime();
            endMillis = moveAfter(endMillis, startMillis, ONE_WEEK);
            this.endMillis = endMillis;
            this.end = new Date(endMillis);
        }

        public boolean includes(Date d) {
            long millis = d.getTime();
            // Folding the date into the week that begins at start lets one strict comparison cover
            // every weekly repetition.
            millis = moveAfter(millis, startMillis, ONE_WEEK);
            return (startMillis < millis && endMillis > millis);
        }

        public Date getStart() {
            return start;
        }
        
        public Date getEnd() {
            return end;
        }
    }
    
    /**
     * When set, every date counts as blacked out; the transition searches below ignore this flag.
     */
    private boolean markedBlackedOut = false;
    private List dateRanges = new LinkedList();

    public void addWeekdayRange(Date start, Date end) {
        dateRanges.add(new WeekdayDateRange(start, end));
    }
    
    public void addDateRange(Date start, Date end) {
        dateRanges.add(new AbsoluteDateRange(start, end));
    }
    
    public boolean isBlackedOut(Date date) {
        if (markedBlackedOut) {
            return true;
        }
        return isBlackedOutInternal(date);
    }
    
    private boolean isBlackedOutInternal(Date date) {
        Iterator iter = dateRanges.iterator();
        while (iter.hasNext()) {
            DateRange range = (DateRange) iter.next();
            if (range.includes(date)) {
                return true;
            }
        }
        return false;
    }
    
    private static final UnaryFunction getStartDate = new UnaryFunction() {
        public Object execute(Object argument) {
            return ((DateRange) argument).getStart();
        }
    };

    /**
     * If date is already inside a blackout, the search starts from that blackout's end, so the
     * start returned lies after the current blackout; null means no such end was found.
     */
    public Date getNextBlackoutStart(Date date) {
        if (isBlackedOutInternal(date)) {
            date = getNextBlackoutEnd(date);
        }
        
        if (date == null) {
            return null;
        }
        return getNextTransitionPoint(date, getStartDate);
    }
    
    private static final UnaryFunction getEndDate = new UnaryFunction() {
        public Object execute(Object argument) {
            return ((DateRange) argument).getEnd();
        }
    };
    
    private static final int BLACKOUT_END_LOOP_MAX = 100;
    
    /**
     * Steps from one window end to the next until it reaches an end not covered by another window,
     * which handles overlapping windows. After 100 steps it returns the last end found, even if
     * that point is still blacked out. Returns null when no later end exists.
     */
    public Date getNextBlackoutEnd(Date date) {
        Date found;
        found = date;
        int loopCount = 0;
        do {
            found = getNextTransitionPoint(found, getEndDate);
            loopCount++;
        } while (found != null && isBlackedOutInternal(found) && loopCount < BLACKOUT_END_LOOP_MAX);
        return found;
    }

    /**
     * Returns the earliest selected point strictly after date across all windows. Any weekly
     * window always yields a point within the next week, so null comes only when there are no
     * weekly windows and no one-off point lies after date.
     */
    private Date getNextTransitionPoint(Date date, UnaryFunction rangeToDate) {
        Date nextAbsolute = null;
        Iterator iter = dateRanges.iterator();
        while (iter.hasNext()) {
            DateRange range = (DateRange) iter.next();
            if (range instanceof AbsoluteDateRange) {
                AbsoluteDateRange absoluteRange = (AbsoluteDateRange) range;
                Date changePoint = (Date) rangeToDate.execute(absoluteRange);
                if (date.before(changePoint)) {
                    if (nextAbsolute == null || nextAbsolute.after(changePoint)) {
                        nextAbsolute = changePoint;
                    }
                }
            }
        }
        long nextWeekday = Long.MAX_VALUE;
        iter = dateRanges.iterator();
        while (iter.hasNext()) {
            DateRange range = (DateRange) iter.next();
            if (range instanceof WeekdayDateRange) {
                WeekdayDateRange weekdayRange = (WeekdayDateRange) range;
                long changePoint = ((Date) rangeToDate.execute(weekdayRange)).getTime();
                changePoint = moveAfter(changePoint, date.getTime(), ONE_WEEK);
                // moveAfter may return date itself; moving one week on keeps the result strictly
                // after date, matching the one-off test.
                if (changePoint == date.getTime()) { // careful for off-by-one bugs
                    changePoint += ONE_WEEK;
                }
                if (changePoint < nextWeekday) {
                    nextWeekday = changePoint;
                }
            }
        }
        if (nextAbsolute == null) {
            if (nextWeekday == Long.MAX_VALUE) {
                return null;
            }
            return new Date(nextWeekday);
        }
        if (nextAbsolute.getTime() < nextWeekday) {
            return nextAbsolute;
        }
        return new Date(nextWeekday);
    }

    /**
     * Shifts ts by whole periods into [laterThan, laterThan + period); integer division truncates
     * toward zero, so a negative diff with a remainder needs one more step down. With period 7 and
     * laterThan 10: ts 25 gives chunks 2 and result 11; ts 5 gives chunks 0, then -1, and result
     * 12.
     */
    private static long moveAfter(long ts, long laterThan, long period) {
        long diff = ts - laterThan;
        long chunks = diff / period;
        if (diff < 0 && (diff % period) != 0) {
            chunks--;
        }
        return ts - (chunks * period);
    }
}
