/*
 * Implements the min/expected/max range threshold, with three optional BigDecimal bounds. The
 * no-arg constructor fixes the type to RANGE_MIN_EXP_MAX, and MetricThreshold.create instantiates
 * it that way. toXML first lets the base class write the class name, then adds each non-null bound
 * as an attribute. The static fromXML, reached by reflection from MetricThreshold.fromXML, reads
 * those attributes back. isViolation tests a value against min and max only.
 */
package com.alvilin.data.metric;

import java.math.BigDecimal;
import java.util.Collection;

import org.jdom.Element;

public class MinExpMaxThreshold extends MetricThreshold
{

    public static String PROPERTY_MIN = "min";
    public static String PROPERTY_EXPECTED = "expected";
    public static String PROPERTY_MAX = "max";
    private static String TAG_MIN = "min";
    private static String TAG_EXPECTED = "expected";
    private static String TAG_MAX = "max";
    private BigDecimal min;
    private BigDecimal expected;
    private BigDecimal max;

    /**
     * Used by MetricThreshold.create and by fromXML; all bounds start null, meaning unset.
     */
    public MinExpMaxThreshold() {
        super(Metrics.ThresholdTypes.RANGE_MIN_EXP_MAX);
    }
    public MinExpMaxThreshold(BigDecimal min, BigDecimal expected, BigDecimal max) {
        this();
        this.min = min;
        this.expected = expected;
        this.max = max;
    }
    public BigDecimal getMin()
    {
        return min;
    }

    /**
     * These setters assign without firing property change events, unlike the setters in
     * MetricAssignment.
     */
    public void setMin(BigDecimal min)
    {
        this.min = min;
    }

    public BigDecimal getExpected()
    {
        return expected;
    }

    public void setExpected(BigDecimal expected)
    {
        this.expected = expected;
    }

    public BigDecimal getMax()
    {
        return max;
    }

    public void setMax(BigDecimal max)
    {
        this.max = max;
    }
    @Override
    public Collection<String> getPropertyNames() {
        // Adds the three bound names to the superclass collection; getPropertyValue answers for
        // them through the getters.
        Collection<String> rc = super.getPropertyNames();
        rc.add(PROPERTY_MIN);
        rc.add(PROPERTY_EXPECTED);
        rc.add(PROPERTY_MAX);
        return rc;
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        if (propertyName.equals(PROPERTY_MIN)) {
            return getMin();
        } else if (propertyName.equals(PROPERTY_EXPECTED)) {
            return getExpected();
        } else if (propertyName.equals(PROPERTY_MAX)) {
            return getMax();
        } else {
            return super.getPropertyValue(propertyName);
        }
    }
    @Override
    public void toXML(final Element parent) {
        // Must run first so the "type" attribute is present; without it, MetricThreshold.fromXML
        // returns null instead of dispatching here.
        super.toXML(parent);
        if (min != null) {
            parent.setAttribute(TAG_MIN, min.toString());
        }
        if (expected != null) {
            parent.setAttribute(TAG_EXPECTED, expected.toString());
        }
        if (max != null) {
            parent.setAttribute(TAG_MAX, max.toString());
        }
    }
    /**
     * The reflective lookup matches only the name and the Element parameter, and the caller casts
     * the result to MetricThreshold. A missing attribute leaves that bound null, and a non-numeric
     * one makes the BigDecimal constructor throw NumberFormatException.
     */
    public static MetricThreshold fromXML(final Element parent) {
        MinExpMaxThreshold rc = new MinExpMaxThreshold();
        String attr = parent.getAttributeValue(TAG_MIN);
        if (attr != null) {
            rc.min = new BigDecimal(attr);
        }
        attr = parent.getAttributeValue(TAG_EXPECTED);
        if (attr != null) {
            rc.expected = new BigDecimal(attr);
        }
        attr = parent.getAttributeValue(TAG_MAX);
        if (attr != null) {
            rc.max = new BigDecimal(attr);
        }
        return rc;
    }
    /**
     * Returns true if a value is out of the min/max boundaries for this object. 
     */
    public boolean isViolation(double value) {
        // A null bound is open on that side, comparisons are strict, and expected is ignored. With
        // min 10 and max 20, the values 5 and 25 are violations but 10 and 20 are not. Bounds are
        // compared as doubles, so very large or very precise BigDecimal values are rounded first.
        return (getMin() != null && getMin().doubleValue() > value) || (getMax() != null && getMax().doubleValue() < value);
    }
}
