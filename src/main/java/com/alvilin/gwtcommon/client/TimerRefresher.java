/*
 * Calls every registered refresh listener on a repeating GWT Timer, once per interval
 * milliseconds, 15000 unless the constructor is given another value. start creates the timer once
 * and reuses it, so repeated start calls reschedule rather than stack timers; stop cancels it, and
 * a later start resumes it.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of a refresher. Refresh is fired at regular intervals based on a Timer.
 * 
 * 
 */
public class TimerRefresher implements IRefresher {
    protected static final int DEFAULT_INTERVAL = 15000; // default of 15s
    protected int interval = DEFAULT_INTERVAL;
    protected List<IRefreshListener> listeners = new ArrayList<IRefreshListener>();
    protected Timer timer = null;

    public TimerRefresher() {
    }


    /**
     * Construct a timer refresher with a modified interval
     * 
     * @param interval, in milliseconds
     */
    public TimerRefresher(int interval) {
        this.interval = interval;
    }


    public void addListener(IRefreshListener listener) {
        // Duplicate listeners are ignored, so each one is refreshed at most once per tick.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }


    public void removeListener(IRefreshListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }


    public void start() {
        if (timer == null) {
            timer = new Timer() {
                public void run() {
                    // Cancelling before firing and rescheduling afterwards counts the next tick
                    // from when the listeners finish, not from the original schedule.
                    timer.cancel();
                    fireListeners(new RefreshEvent());
                    timer.scheduleRepeating(interval);
                }
            };
        } else {
            timer.cancel();
        }

        timer.scheduleRepeating(interval);
    }

    protected void fireListeners(final RefreshEvent event) {
        for (IRefreshListener listener : listeners)
            listener.refresh(event);
    }

    public void stop() {
        if (timer != null)
            timer.cancel();
    }

}
