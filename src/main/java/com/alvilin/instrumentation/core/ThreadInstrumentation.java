package com.alvilin.instrumentation.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The periods open on the current thread. beginPeriod gives the id that the period is ended with;
 * ending it adds its duration to the statistics of the instrumentation that began it.
 */
public class ThreadInstrumentation
{
    private static final class OpenPeriod
    {
        final InstrumentationRecord record;
        final long startNanos;

        OpenPeriod(InstrumentationRecord record, long startNanos)
        {
            this.record = record;
            this.startNanos = startNanos;
        }
    }

    /**
     * One instance per thread, created on first use. This is why openPeriods and nextId need no
     * locking.
     */
    private static final ThreadLocal<ThreadInstrumentation> current = new ThreadLocal<ThreadInstrumentation>()
    {
        @Override
        protected ThreadInstrumentation initialValue()
        {
            return new ThreadInstrumentation();
        }
    };

    private final Map<Integer, OpenPeriod> openPeriods = new HashMap<Integer, OpenPeriod>();
    private int nextId;

    private ThreadInstrumentation()
    {
    }

    /**
     * Starts a period described by the record and returns its id (never negative).
     */
    public static int beginPeriod(InstrumentationRecord record)
    {
        ThreadInstrumentation ti = current.get();
        int id = ti.nextId++;
        // Wraps to 0 after Integer.MAX_VALUE so ids stay non-negative. endPeriod ignores negative
        // ids as "nothing started".
        if (ti.nextId < 0) {
            ti.nextId = 0;
        }
        // Only the difference between two nanoTime readings is used, so changes to the wall clock
        // do not affect durations.
        ti.openPeriods.put(Integer.valueOf(id), new OpenPeriod(record, System.nanoTime()));
        return id;
    }

    /**
     * Ends the period with the id given by beginPeriod. A negative id (nothing was started) or an
     * id already ended is ignored.
     */
    public static void endPeriod(int id)
    {
        if (id < 0) {
            return;
        }
        // Looks only in the calling thread's map. An id ended on a different thread than the one
        // that began it is not found, and the call does nothing.
        OpenPeriod period = current.get().openPeriods.remove(Integer.valueOf(id));
        if (period == null) {
            return;
        }
        // Example: start at 1,000,000 ns and end at 3,500,000 ns gives 2,500,000 ns passed to the
        // instrumentation.
        long nanos = System.nanoTime() - period.startNanos;
        period.record.getSource().periodEnded(period.record, nanos);
    }

    /**
     * Adds a point record to the statistics of its instrumentation.
     */
    public static void addRecord(InstrumentationRecord record)
    {
        record.getSource().pointRecorded(record);
    }

    /**
     * The number of periods still open on this thread.
     */
    public static int getOpenPeriodCount()
    {
        // Counts only the calling thread's periods.
        return current.get().openPeriods.size();
    }
}
