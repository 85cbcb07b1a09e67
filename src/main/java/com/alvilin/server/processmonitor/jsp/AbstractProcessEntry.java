/*
 * Display entry that adds a numeric state to the execution counters, readable through the getter
 * or under the key "state".
 */
package com.alvilin.server.processmonitor.jsp;

import com.alvilin.server.processmonitor.data.AbstractProcess;

public abstract class AbstractProcessEntry extends ExecutionUnitEntry {
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_INACTIVE = 2;
    public static final int STATE_COMPLETED = 3;

    private int state = STATE_UNKNOWN;

    /**
     * The no-argument form leaves state at STATE_UNKNOWN and every inherited counter at zero.
     */
    protected AbstractProcessEntry() {

    }

    protected AbstractProcessEntry(AbstractProcess p) {
        super(p);
        // Only STATE_ACTIVE or STATE_INACTIVE can come from the process; STATE_COMPLETED is
        // reached only through setState or setValue.
        state = p.isActive() ? STATE_ACTIVE : STATE_INACTIVE;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public Object getValue(String key) {
        if ("state".equals(key)) {
            return this.state;
        } else
            return super.getValue(key);
    }

    /**
     * The value must be an Integer: any other type throws ClassCastException, and null throws
     * NullPointerException on unboxing. The previous state is returned.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public Object setValue(String key, Object value) {
        if ("state".equals(key)) {
            Integer oldValue = this.state;
            this.state = (Integer) value;
            return oldValue;
        } else
            return super.setValue(key, value);
    }
}
