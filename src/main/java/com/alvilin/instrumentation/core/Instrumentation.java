package com.alvilin.instrumentation.core;

import com.alvilin.jmx.AlraNoBase;

import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * An instrumentation of the server: a named node of the instrumentation tree that keeps
 * statistics, overall and per label. Subclasses call init(theirClass) at the end of their
 * constructor; the instrumentation is then registered with the InstrumentationManager.
 * Statistics are kept only while it is recording (enabled, and the manager collects).
 */
public class Instrumentation extends InstrumentationContainer
{
    /** Statistics of one label: count, total, smallest and largest amount, and the last value. */
    public static final class Statistics
    {
        private long count;
        private long total;
        /**
         * Starting at the extremes lets the first amount become both min and max; the getters
         * report 0 until something is counted.
         */
        private long min = Long.MAX_VALUE;
        private long max = Long.MIN_VALUE;
        private long value;

        synchronized void add(long amount)
        {
            count++;
            // The total is a plain long sum and wraps around silently if it passes Long.MAX_VALUE.
            total += amount;
            min = Math.min(min, amount);
            max = Math.max(max, amount);
        }

        synchronized void set(long newValue)
        {
            value = newValue;
            // A set is also counted as a sample. For example, set(5) then set(9) gives count 2,
            // total 14, min 5, max 9, value 9.
            add(newValue);
        }

        synchronized void delta(long change)
        {
            // Min and max follow the running value, not the change. For example, from 0, delta(3)
            // then delta(-5) gives value -2, count 2, min -2, max 3, total 0.
            value += change;
            count++;
            min = Math.min(min, value);
            max = Math.max(max, value);
        }

        public synchronized long getCount()
        {
            return count;
        }

        public synchronized long getTotal()
        {
            return total;
        }

        public synchronized long getMin()
        {
            return count == 0 ? 0 : min;
        }

        public synchronized long getMax()
        {
            return count == 0 ? 0 : max;
        }

        public synchronized long getValue()
        {
            return value;
        }
    }

    private static final String OVERALL = "";

    private final String key;
    private final String propertyId;
    private final boolean userVisible;
    private volatile boolean enabled = true;
    /**
     * Keyed by label string; the overall statistics sit under OVERALL.
     */
    private final ConcurrentMap<String, Statistics> statistics = new ConcurrentHashMap<String, Statistics>();
    private volatile boolean initialized;

    public Instrumentation(InstrumentationContainer parent, String name, String key)
    {
        // Nothing here calls init(), so an object built only through this constructor is never
        // registered.
        this(parent, name, key, null, true);
    }

    protected Instrumentation(InstrumentationContainer parent, String name, String key, String propertyId, boolean userVisible)
    {
        super(parent, name);
        this.key = key;
        // A null property id is replaced here.
        this.propertyId = propertyId == null ? InstrumentationRecord.PROPERTY_ID_NONE : propertyId;
        this.userVisible = userVisible;
    }

    /**
     * Completes construction. Only the call made for the object's own class counts, so that a
     * subclass's constructor finishes before init() runs.
     */
    protected final void init(Class<?> constructedClass)
    {
        // Each constructor in the chain calls init with its own class, and only the most derived
        // one matches. The flag keeps a second matching call from registering twice.
        if (constructedClass == getClass() && !initialized) {
            initialized = true;
            init();
        }
    }

    /**
     * Registers this instrumentation. Subclasses that override it call super.init().
     */
    protected void init()
    {
        InstrumentationManager.register(this);
    }

    /**
     * The key this instrumentation is known by in logs, or null.
     */
    public String getKey()
    {
        return key;
    }

    public String getPropertyId()
    {
        return propertyId;
    }

    public boolean isUserVisible()
    {
        return userVisible;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isRecording()
    {
        // Both conditions are read on every call, so disabling or stopping collection takes effect
        // for the next record.
        return enabled && InstrumentationManager.isCollecting();
    }

    /**
     * Exposes or withdraws the management beans of this instrumentation; there are none unless a
     * subclass has its own.
     */
    public void exposeOwnMBeans(boolean expose)
    {
    }

    public AlraNoBase getMBean()
    {
        return null;
    }

    public void reset()
    {
        // Every label goes, overall included. An update that already fetched a Statistics just
        // before the clear lands in a detached object and is lost.
        statistics.clear();
    }

    /** Overall statistics first, then each label in order. */
    public Map<String, Statistics> getStatistics()
    {
        // Only the map is copied; the Statistics objects in it are the live ones.
        return new TreeMap<String, Statistics>(statistics);
    }

    protected Statistics statisticsFor(String label)
    {
        String k = label == null ? OVERALL : label;
        Statistics s = statistics.get(k);
        if (s == null) {
            Statistics created = new Statistics();
            // If two threads create the entry at once, the loser takes the winner's object, so
            // counts are never split across two objects.
            s = statistics.putIfAbsent(k, created);
            if (s == null) {
                s = created;
            }
        }
        return s;
    }

    void periodEnded(InstrumentationRecord record, long nanos)
    {
        // Division truncates: 1999 ns is kept as 1 µs.
        long micros = nanos / 1000L;
        statisticsFor(null).add(micros);
        if (record.getLabel() != null) {
            statisticsFor(record.getLabel()).add(micros);
        }
        InstrumentationManager.log(record, "period", micros);
    }

    void pointRecorded(InstrumentationRecord record)
    {
        statisticsFor(null).add(1);
        if (record.getLabel() != null) {
            statisticsFor(record.getLabel()).add(1);
        }
        InstrumentationManager.log(record, "point", 1);
    }

    protected void valueSet(Object label, long value)
    {
        if (!isRecording()) {
            return;
        }
        InstrumentationRecord record = new InstrumentationRecord(this, propertyId, label);
        // A labelled set touches only the label's statistics.
        if (label == null) {
            statisticsFor(null).set(value);
        } else {
            statisticsFor(record.getLabel()).set(value);
        }
        InstrumentationManager.log(record, "value", value);
    }

    protected void valueChanged(Object label, long change)
    {
        if (!isRecording()) {
            return;
        }
        InstrumentationRecord record = new InstrumentationRecord(this, propertyId, label);
        // The overall statistics always take the change; a label's take it only when a label is
        // given.
        statisticsFor(null).delta(change);
        if (label != null) {
            statisticsFor(record.getLabel()).delta(change);
        }
        InstrumentationManager.log(record, "delta", change);
    }

    /**
     * Writes this instrumentation's statistics as an XML element.
     */
    public void writeXml(PrintWriter pw)
    {
        pw.print("<instrumentation path=\"");
        pw.print(InstrumentationManager.escape(getPath()));
        pw.print("\" type=\"");
        pw.print(getClass().getSimpleName());
        // The key attribute is left out when there is no key.
        if (key != null) {
            pw.print("\" key=\"");
            pw.print(InstrumentationManager.escape(key));
        }
        pw.print("\" property=\"");
        pw.print(InstrumentationManager.escape(propertyId));
        pw.println("\">");
        for (Map.Entry<String, Statistics> e : getStatistics().entrySet()) {
            Statistics s = e.getValue();
            pw.print("  <stat label=\"");
            pw.print(InstrumentationManager.escape(e.getKey()));
            // Each getter locks on its own, so one line may mix values from before and after a
            // concurrent update.
            pw.print("\" count=\"" + s.getCount() + "\" total=\"" + s.getTotal() + "\" min=\"" + s.getMin() + "\" max=\"" + s.getMax()
                    + "\" value=\"" + s.getValue() + "\"/>");
            pw.println();
        }
        pw.println("</instrumentation>");
    }
}
