/*
 * Holds one metric assignment, which is either a numeric value or script text, together with an
 * assignment type code. Every setter reports its change through firePropertyChange, inherited from
 * TWModelObjectImpl. getPropertyNames and getPropertyValue expose the same four properties by
 * name, on top of those of the superclass. toXML writes the type and value as attributes of an
 * element the caller supplies, and writes each non-null script as a child element. fromXML reads
 * that shape back into a new instance.
 */
package com.alvilin.data.metric;

import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.math.BigDecimal;
import java.util.Collection;

import org.jdom.Element;

/** Represents an assignment value for a metric on a BPD object. The assignment is either:
 * <ul>
 * <li>Direct value</li>
 * <li>Script</li>
 * </ul> 
 *
 */
public class MetricAssignment extends TWModelObjectImpl implements Cloneable
{
    public static final String PROPERTY_ASSIGNMENT_TYPE = "assignmentType";
    public static final String PROPERTY_VALUE = "value";
    public static final String PROPERTY_SCRIPT = "script";
    public static final String PROPERTY_PARAMETRIC_SCRIPT = "parametricScript";
    
    public static final String TAG_ASSIGNMENT_TYPE = "assignmentType";
    public static final String TAG_VALUE = "value";
    public static final String TAG_SCRIPT = "script";
    public static final String TAG_PARAMETRIC_SCRIPT = "parametricScript";
    /**
     * Starts as Metrics.AssignmentTypes.NONE (0). toXML calls toString on it, so it must not be
     * null when writing.
     */
    private Integer assignmentType = Metrics.AssignmentTypes.NONE;
    /**
     * Defaults to zero, so an instance read from XML without a value attribute still holds 0. If
     * this is set to null, toXML omits the attribute, and reading that XML back yields 0 again.
     */
    private BigDecimal value = BigDecimal.valueOf(0);
    private String script;
    private String parametricScript;

    public MetricAssignment() {}
    
    public Integer getAssignmentType() {
        return assignmentType;
    }

    public void setAssignmentType(final Integer assignmentType) {
        final Integer oldValue = this.assignmentType;
        this.assignmentType = assignmentType;
        firePropertyChange(PROPERTY_ASSIGNMENT_TYPE, oldValue, assignmentType);
    }

    public BigDecimal getValue() {
        return value;
    }

    /**
     * Stores true as 1 and false as 0 through the BigDecimal setter, so listeners see a
     * PROPERTY_VALUE change as for any other value.
     */
    public void setValue(boolean value) {
        setValue(BigDecimal.valueOf(value? 1 : 0));
    }
    
    public void setValue(BigDecimal value) {
        final BigDecimal oldValue = this.value;
        this.value = value;
        firePropertyChange(PROPERTY_VALUE, oldValue, value);
    }
    
    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        final String oldValue = this.script;
        this.script = script;
        firePropertyChange(PROPERTY_SCRIPT, oldValue, script);
    }
    
    public String getParametricScript() {
        return parametricScript;
    }

    public void setParametricScript(final String value) {
        final String oldValue = this.parametricScript;
        this.parametricScript = value;
        firePropertyChange(PROPERTY_PARAMETRIC_SCRIPT, oldValue, value);
    }
    
    @Override
    public MetricAssignment clone() throws CloneNotSupportedException {
        // super.clone copies field references, so both copies share the same BigDecimal and String
        // objects; both types are immutable.
        return (MetricAssignment)super.clone();
    }

    @Override
    public Collection<String> getPropertyNames() {
        // Adds to the collection the superclass returns and hands back that same collection, so
        // the result holds the inherited names plus these four.
        Collection<String> rc = super.getPropertyNames();
        rc.add(PROPERTY_ASSIGNMENT_TYPE);
        rc.add(PROPERTY_VALUE);
        rc.add(PROPERTY_SCRIPT);
        rc.add(PROPERTY_PARAMETRIC_SCRIPT);
        return rc;
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        // Names not matched here fall through to the superclass. propertyName must not be null,
        // because equals is called on it.
        if (propertyName.equals(PROPERTY_VALUE)) {
            return value;
        } else if (propertyName.equals(PROPERTY_ASSIGNMENT_TYPE)) {
            return assignmentType;
        } else if (propertyName.equals(PROPERTY_SCRIPT)) {
            return script;
        } else if (propertyName.equals(PROPERTY_PARAMETRIC_SCRIPT)) {
            return parametricScript;
        } else {
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * Writes into parent itself rather than into a new wrapper element, so the caller chooses the
     * element name, and fromXML must be given that same element.
     */
    public void toXML(Element parent) {
        parent.setAttribute(TAG_ASSIGNMENT_TYPE, assignmentType.toString());
        if (value != null) {
            parent.setAttribute(TAG_VALUE, value.toString());
        }
        if (script != null) {
            Element scriptElement = new Element(TAG_SCRIPT);
            XMLHelper.toXML(scriptElement, script);
            parent.addContent(scriptElement);
        }
        if (parametricScript != null) {
            Element scriptElement = new Element(TAG_PARAMETRIC_SCRIPT);
            XMLHelper.toXML(scriptElement, parametricScript);
            parent.addContent(scriptElement);
        }
    }

    public static MetricAssignment fromXML(Element element) {
        MetricAssignment rc = new MetricAssignment();
        // Goes through the setter, so a property change fires on the new instance. A missing or
        // non-numeric assignmentType attribute makes the Integer constructor throw
        // NumberFormatException.
        rc.setAssignmentType(new Integer(element.getAttributeValue(TAG_ASSIGNMENT_TYPE)));
        String attr = element.getAttributeValue(TAG_VALUE);
        if (attr != null) {
            rc.setValue(new BigDecimal(attr));
        }
        Element scriptElement = element.getChild(TAG_SCRIPT);
        if (scriptElement != null) {
            // Assigned to the field directly, so unlike type and value, no property change event
            // fires for scripts read from XML.
            rc.script = XMLHelper.stringFromXML(scriptElement);
        }
        scriptElement = element.getChild(TAG_PARAMETRIC_SCRIPT);
        if (scriptElement != null) {
            rc.parametricScript = XMLHelper.stringFromXML(scriptElement);
        }
        return rc;
    }
}
