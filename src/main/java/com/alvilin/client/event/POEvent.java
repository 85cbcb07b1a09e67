/*
 * Distributed event reporting that a persistent object was removed, added or changed, identified
 * by its ID and an int type code.
 */
package com.alvilin.client.event;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Represents an update made to a persistent object.
 */
public class POEvent extends DistributedEvent {
    public static final int PO_REMOVED = 1;
    public static final int PO_ADDED = 2;
    public static final int PO_CHANGED = 3;

    private static final long serialVersionUID = 1L;

    private int type;
    private ID id;

    /**
     * Constructs a POEvent with the specified parameters.
     */
    public POEvent( ID id, int type ) {
        this.id = id;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    protected String getTypeAsString() {
        // Any code other than 1 or 2, whether PO_CHANGED or an unknown value such as 7, is
        // rendered as CHANGE.
        switch ( getType() ) {
            case PO_REMOVED:
                return "REMOVE";
            case PO_ADDED:
                return "ADD";
        }
        return "CHANGE";
    }

    public ID getId() {
        return id;
    }

    public POType getPOType() {
        // Derived from the ID, so a null id makes this throw NullPointerException.
        return id.getType();
    }

    @Override
    public String toString() {
        return "[POEvent " + getTypeAsString() + ", id=" + id + "]";
    }
}
