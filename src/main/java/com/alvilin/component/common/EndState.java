package com.alvilin.component.common;

import java.io.Serializable;

/**
 * Defines an abstract Component {@link EndState}. The EndState
 * represents a possible state that a Component may finish
 * in. For example, for an Approval Component the states could be
 * "Approved" and "Not Approved".
 */
public final class EndState implements Serializable {
    /**
     * Fixed so that serialized EndStates stay compatible while the field layout is unchanged.
     */
    private static final long serialVersionUID = 2988854463388706688L;
    private String id;
    private String displayName;

    /**
     * EndState constructor.
     * @param id the end state id.
     */
    public EndState (String id) {
        // The display name stays null, so displayEndState falls back to whatever callers do with a
        // null name.
        this(id, null);
    }

    /**
     * EndState constructor.
     * @param id the end state id.
     * @param displayName name that will be displayed in layout editor and properties tab
     */
    public EndState (String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * Gets the id for this EndState.
     * @return the id for the EndState.
     */
    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Provided basic <code>EndState</code> information as String.
     * @return String with <code>EndState's</code> name and id.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("EndState(");
        buf.append("id = " + id);
        buf.append(", displayName = " + displayName);
        buf.append(")");
        return buf.toString();
    }

    /**
     * Compares two <code>EndState</code> objects.
     * @param e object to compare to.
     * @return true if object state is equal.
     */
    public boolean equals(Object e) {
        // instanceof also rejects null, so equals(null) is false rather than throwing.
        if (!(e instanceof EndState))
            return false;
        // Equality is by id alone: two states with the same id and different display names are
        // equal.
        return ((EndState)e).getId().equals(getId());
    }

    /**
     * Get the hash code for this object.
     * @return calculated hash code.
     */
    public int hashCode() {
        // Matches equals by hashing only the id; a null id makes this throw, as does equals on
        // either side.
        return id.hashCode();
    }
}
