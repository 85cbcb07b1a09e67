/*
 * Stand-in for the application server's configuration Session (the host server can't be had).
 * Only the members its callers use.
 */
package com.ibm.websphere.management;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A workspace of the configuration service: changes made in it are kept apart until saved or
 * discarded.
 */
public class Session implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final long id;

    public Session() {
        this.id = NEXT_ID.incrementAndGet();
    }

    public long getSessionId() {
        return id;
    }

    public boolean equals(Object o) {
        return (o instanceof Session) && ((Session) o).id == id;
    }

    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public String toString() {
        return "Session[" + id + "]";
    }
}
