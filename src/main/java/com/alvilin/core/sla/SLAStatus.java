package com.alvilin.core.sla;

import java.math.BigDecimal;

/**
 * The current status of an SLA i.e. how close it is to violation
 */
public interface SLAStatus {
    /**
     * The SLA violation level, the value is < 0 if not in violation and >= 0 if in violation.
     * 
     * @return the percentage difference between the current value and the threshold, if < 0 no violation
     */
    public double getViolationLevel();
    
    /**
     * The SLA value. The value used to compute the violation.
     * 
     * @return the current value
     */
    public BigDecimal getValue();
    
    /**
     * The SLA violation level. The value is < 0 if not in violation and >= 0 if in violation.
     * The violation level is computed using the the last non-interim value.
     *  
     * @return the percentage difference between the current non-interim value and the threshold, if < 0 no violation
     */
    public double getNonInterimViolationLevel();
    
    /**
     * The SLA value. The value used to compute the violation.
     * The value used is the last non-interim value.
     * 
     * @return the current non-interim value
     */
    public BigDecimal getNonInterimValue();
}
