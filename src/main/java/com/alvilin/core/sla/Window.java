package com.alvilin.core.sla;

import com.gartaro.langutil.collections.CollectionsFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A window represented a growing logical set of items. Subclasses implement behaviours affecting 
 * how the window increases. One window can be chained to another window, this means that items
 * leaving this window can be added to the previous window.
 */
public abstract class Window<V> {
    /**
     * The times and values lists are parallel: index i of each describes the same entry, so the
     * two must always change together.
     */
    private LinkedList<Long> times = CollectionsFactory.newLinkedList();
    private LinkedList<V> values = CollectionsFactory.newLinkedList();
    /**
     * A read-only view over the live list, so later additions and removals show through it.
     */
    private List<V> unmodifiableValues = Collections.unmodifiableList(values);
    private Window<V> previous;
    private Listener<V> listener;
    
    public interface Task {
        public void run(long time);
    }
    
    public interface Listener<V> {
        /**
         * Schedule a task to run at a specified time
         * @param time the time to run the task at
         * @param task the task to run
         */
        void schedule(long time, Task task);
        
        /**
         * Called when the window has been updated.
         * @param window the window
         * @param time the time of the update
         * @param interim whether the update is interim
         */
        void windowUpdated(Window<V> window, long time, boolean interim);
        
        /**
         * This method called whenever a value is added.
         * @param window the window
         * @param value the newly added value
         */
        void valueAdded(Window<V> window, V value);
        
        /**
         * This method called whenever a value is removed.
         * @param window the window
         * @param value the removed value
         */
        void valueRemoved(Window<V> window, V value);
    }
    
    /**
     * Provides default implementation for listener. This provides no-op implementations
     * for all of the methods of the Listener interface except schedule.
     */
    public static abstract class ListenerAdapter<V> implements Listener<V> {
        @Override
        abstract public void schedule(long time, Task task);
        @Override
        public void windowUpdated(Window<V> window, long time, boolean interim) { }
        @Override
        public void valueAdded(Window<V> window, V value) { }
        @Override
        public void valueRemoved(Window<V> window, V value) { }
    }
    
    /**
     * Constructor
     * @param listener the listener
     */
    public Window(Listener<V> listener) {
        this.listener = listener;
    }
    
    /**
     * Chain to a previous window.
     * @param previous the previous window
     */
    public void chain(Window<V> previous) {
        this.previous = previous;
    }
    
    /**
     * Add the value to the window.
     * @param time the time of the value
     * @param value the value
     */
    public final void add(long time, V value) {
        addInternal(time, value);
    }
    
    public Collection<V> getContents() {
        return unmodifiableValues;
    }
    
    /**
     * Get the oldest relevant time. This is the start of this window, or of the
     * previous window if one is chained.
     * @param endTime the end time the window is required for
     * @return the oldest interesting time
     */
    public final long getOldestRelevantTime(long endTime) {
        // When another window is chained, the start of that window is used; it ends just before
        // this window starts.
        if (previous == null) {
            return getWindowStart(endTime);
        } else {
            return previous.getWindowStart(getWindowStart(endTime) - 1);
        }
    }
    
    /**
     * Get the start of the window, given the end time. For a fixed window this would be the
     * windows start. For a count window this would be a value in the past large enough to 
     * include the whole window. 
     * @param endTime the desired window end time, the window start will be less than or equal 
     * to this value
     * @return the start of the window for interesting values of endTime that greater
     * or the same than the end time of the last window update. 
     */
    protected abstract long getWindowStart(long endTime);
    
    public V get(int index) {
        return values.get(index);
    }

    public void remove(int index) {
        times.remove(index);
        // The listener is told of every removal so that running totals, such as the condition sum
        // and count, stay correct.
        getListener().valueRemoved(this, values.remove(index));
    }
    
    protected abstract void addInternal(final long addTime, final V value);
    
    protected Window<V> getPrevious() {
        return previous;
    }
    
    protected Listener<V> getListener() {
        return listener;
    }
    
    protected long getLastTime() {
        // An empty window reports 0, so any non-negative first time is accepted.
        return times.size() > 0 ? times.getLast() : 0;
    }
    
    /**
     * Adding out of time order throws an exception, which keeps the times list ascending for the
     * removal loops.
     */
    protected void addValue(long time, V value) {
        checkTime(time);
        times.add(time);
        values.add(value);
        getListener().valueAdded(this, value);
    }
    
    protected LinkedList<Long> getTimes() {
        return times;
    }
    
    protected LinkedList<V> getValues() {
        return values;
    }
    
    /**
     * Values strictly older than the given time are dropped from the front; entries at exactly
     * that time are kept.
     */
    protected void removeValuesUntil(long time) {
        for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
            long t = it.next();
            if (t >= time) {
                break;
            }
            it.remove();
            getListener().valueRemoved(this, values.remove(0));
        }
    }
    
    private void checkTime(long time) {
        if (time < getLastTime()) {
            throw new IllegalArgumentException("methods must be called in ascending time order");
        }
    }
}
