/*
 * Holds a pool of TokenMarking objects, with operations to add a marking and to take any one back
 * out. TokenMarking keeps Object identity equality, so two markings with the same locations are
 * both kept.
 */
package com.alvilin.bpd.runtime.engine;

import java.util.HashSet;
import java.util.Set;

public class SetOfTokenMarkings {
    private Set markings = new HashSet();

    SetOfTokenMarkings() {
        markings = new HashSet();
    }

    void addMarking(TokenMarking marking) {
        markings.add(marking);
    }

    TokenMarking removeSomeMarking() {
        if (markings.size() > 0) {
            // Takes whichever marking the HashSet iterator yields first, so the order of removal
            // is unspecified; an empty set yields null.
            TokenMarking marking = (TokenMarking) markings.iterator().next();
            markings.remove(marking);
            return marking;
        } else {
            return null;
        }

    }

    public Set getMarkings() {
        return markings;
    }

    public String toString() {
        return "SetOfTokenMarkings(" + "markings=" + markings + ")";
    }

    public int size() {
        return markings.size();
    }
}
