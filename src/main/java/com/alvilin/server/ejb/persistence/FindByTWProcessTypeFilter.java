/*
 * Wraps one BigDecimal process type as a Filter, fixed at construction and read through the
 * getter.
 */
package com.alvilin.server.ejb.persistence;

import java.math.BigDecimal;

public class FindByTWProcessTypeFilter implements Filter {
    private BigDecimal processType;

    public FindByTWProcessTypeFilter (BigDecimal processType) {
        this.processType = processType;
    }

    public BigDecimal getProcessType() {
        return processType;
    }

    @Override
    public String toString() {
        // The label leaves out the "Filter" suffix that the class name has.
        return "FindByTWProcessType(processType=" + processType + ")";
    }
}
