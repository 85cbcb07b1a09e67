/*
 * Base for metric thresholds; it records a threshold type code and writes the concrete class name
 * into XML. create builds a fresh subclass instance from a type code. fromXML reads the stored
 * class name, expands it to a full name, and invokes that class's static fromXML(Element) by
 * reflection. Each subclass must therefore declare that static method and read its own fields from
 * the same element.
 */
package com.alvilin.data.metric;

import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.lang.reflect.Method;

import org.jdom.Element;

/** Represents a threshold for a metric.
 * 
 *
 */
public abstract class MetricThreshold extends TWModelObjectImpl implements Cloneable
{
    private Integer thresholdType;
    private static final String TAG_TYPE_NAME = "type";
    /**
     * The package name with its trailing dot, for example "com.alvilin.data.metric." for classes
     * in this package.
     */
    private static final String PACKAGE = MetricThreshold.class.getName().substring(
            0, MetricThreshold.class.getName().lastIndexOf('.') + 1);
    
     public MetricThreshold(int thresholdType) 
    {
        this.thresholdType = thresholdType;
    }

    public Integer getThresholdType()
    {
        return thresholdType;
    }

    @Override
    public MetricThreshold clone() throws CloneNotSupportedException {
        return (MetricThreshold)super.clone();
    }

    /**
     * Accepts only Metrics.ThresholdTypes.RANGE_MIN_EXP_MAX; any other code, including NONE,
     * throws IllegalArgumentException.
     */
    public static MetricThreshold create(int type) {
        if (type == Metrics.ThresholdTypes.RANGE_MIN_EXP_MAX) {
            return new MinExpMaxThreshold();
        } else {
            throw new IllegalArgumentException("unknown threshold type " + type);
        }
    }
    public void toXML(final Element parent) {
        parent.setAttribute(TAG_TYPE_NAME, getShortClassName());
    }
    public static MetricThreshold fromXML(final Element parent) {
        MetricThreshold rc = null;
        String typeName = parent.getAttributeValue(TAG_TYPE_NAME);
        if (typeName != null) {
            typeName = getFullClassName(typeName);
            try {
                
                // Any failure here, from an unknown class to a missing static fromXML or an
                // exception thrown inside it, is rethrown as a RuntimeException naming the type. A
                // missing type attribute instead returns null.
                Class clazz = Class.forName(typeName);
                Method fromXML = clazz.getMethod("fromXML", new Class [] { Element.class });
                rc = (MetricThreshold)fromXML.invoke(null, parent);
            } catch (Throwable e) {
                throw new RuntimeException("Couldn't deserialize metric threshold of type " + typeName, e);
            }   
        }   
        return rc;
    }
    /**
     * @return the short class name
     */
    public String getShortClassName() {
        return getShortClassName(getClass().getName());
    }
    /**
     * @return the short class name
     */
    public String getShortClassName(String name) {
        if (name.startsWith(PACKAGE)) {
            name = name.substring(PACKAGE.length());
        }
        return name;
    }
    /**
     * @return the full class name given the short one
     */
    public static String getFullClassName(String shortClassName) {
        // A name that contains a dot is taken as already full, so classes outside this package,
        // whose prefix was not stripped on writing, still resolve. "MinExpMaxThreshold" becomes
        // PACKAGE plus that name.
        if (shortClassName.indexOf('.') != -1) {
            return shortClassName;
        } else {
            return PACKAGE + shortClassName;
        }
    }

}
