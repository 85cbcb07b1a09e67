/*
 * Holds the timer settings of an event action (a date type, a custom date, a relative offset with
 * its direction and resolution, a tolerance interval with its resolution, and a calendar flag) and
 * exposes them through the generic by-name property interface inherited from
 * BPDEventImplementation. Callers read and write by name through getPropertyValue and
 * setPropertyValue, which dispatch to the typed getters and setters, and each setter reports the
 * change through firePropertyChange. propertiesToXML and propertiesFromXML map each field to a
 * child element of the same name, after the superclass has handled its own part. Validators are
 * built lazily for each property and cached in transient fields, which clone clears.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDTimerEventActionImplAG extends BPDEventImplementation
    implements Cloneable, Serializable
{

    /**
     * Every field except UseCalendar starts null and stays null until it is set or loaded, and a
     * null field is left out of the XML entirely.
     */
    protected Integer dateType = null;


    protected String customDate = null;


    protected Integer relativeDirection = null;


    protected String relativeTime = null;


    protected Integer relativeTimeResolution = null;


    protected String toleranceInterval = null;


    protected Integer toleranceIntervalResolution = null;


    /**
     * The only field with a non-null default; propertiesFromXML also resets it to FALSE when its
     * element is missing.
     */
    protected Boolean UseCalendar = Boolean.FALSE;


    /**
     * The validators are transient, so default Java serialization leaves them null on the
     * receiving side; getPropertyValidator rebuilds each one on first use.
     */
    protected transient IntegerPropertyValidator dateTypeValidator;


    protected transient StringPropertyValidator customDateValidator;


    protected transient IntegerPropertyValidator relativeDirectionValidator;


    protected transient StringPropertyValidator relativeTimeValidator;


    protected transient IntegerPropertyValidator relativeTimeResolutionValidator;


    protected transient StringPropertyValidator toleranceIntervalValidator;


    protected transient IntegerPropertyValidator toleranceIntervalResolutionValidator;


    protected transient BooleanPropertyValidator UseCalendarValidator;


    /**
     * Package-private, so only classes in this package can call it as a subclass constructor; both
     * arguments go straight to BPDEventImplementation.
     */
    BPDTimerEventActionImplAG(BPDObjectIdImpl objectId, BPDEventActionImpl eventAction) {
        super(objectId, eventAction);
    }

    /**
     * Matches the name against this class's eight properties with case-sensitive equals, so
     * "usecalendar" does not match "UseCalendar". On a match it creates the validator once, binds
     * it to this object and the property name, and returns that same instance on later calls. Any
     * other name falls through to the superclass; a null name matches nothing, because
     * equals(null) returns false instead of throwing.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        TWPropertyValidator validator = null;
        if ("dateType".equals(propertyName)) {
            if (dateTypeValidator == null) {
                dateTypeValidator = new IntegerPropertyValidator();
                dateTypeValidator.setModelObject(this);
                dateTypeValidator.setPropertyName("dateType");
            }
            // Repeated calls for one name return the same cached object until clone or
            // deserialization leaves the field null again.
            validator = dateTypeValidator;
        } else if ("customDate".equals(propertyName)) {
            if (customDateValidator == null) {
                customDateValidator = new StringPropertyValidator();
                customDateValidator.setModelObject(this);
                customDateValidator.setPropertyName("customDate");
            }
            validator = customDateValidator;
        } else if ("relativeDirection".equals(propertyName)) {
            if (relativeDirectionValidator == null) {
                relativeDirectionValidator = new IntegerPropertyValidator();
                relativeDirectionValidator.setModelObject(this);
                relativeDirectionValidator.setPropertyName("relativeDirection");
            }
            validator = relativeDirectionValidator;
        } else if ("relativeTime".equals(propertyName)) {
            if (relativeTimeValidator == null) {
                relativeTimeValidator = new StringPropertyValidator();
                relativeTimeValidator.setModelObject(this);
                relativeTimeValidator.setPropertyName("relativeTime");
            }
            validator = relativeTimeValidator;
        } else if ("relativeTimeResolution".equals(propertyName)) {
            if (relativeTimeResolutionValidator == null) {
                relativeTimeResolutionValidator = new IntegerPropertyValidator();
                relativeTimeResolutionValidator.setModelObject(this);
                relativeTimeResolutionValidator.setPropertyName("relativeTimeResolution");
            }
            validator = relativeTimeResolutionValidator;
        } else if ("toleranceInterval".equals(propertyName)) {
            if (toleranceIntervalValidator == null) {
                toleranceIntervalValidator = new StringPropertyValidator();
                toleranceIntervalValidator.setModelObject(this);
                toleranceIntervalValidator.setPropertyName("toleranceInterval");
            }
            validator = toleranceIntervalValidator;
        } else if ("toleranceIntervalResolution".equals(propertyName)) {
            if (toleranceIntervalResolutionValidator == null) {
                toleranceIntervalResolutionValidator = new IntegerPropertyValidator();
                toleranceIntervalResolutionValidator.setModelObject(this);
                toleranceIntervalResolutionValidator.setPropertyName("toleranceIntervalResolution");
            }
            validator = toleranceIntervalResolutionValidator;
        } else if ("UseCalendar".equals(propertyName)) {
            if (UseCalendarValidator == null) {
                UseCalendarValidator = new BooleanPropertyValidator();
                UseCalendarValidator.setModelObject(this);
                UseCalendarValidator.setPropertyName("UseCalendar");
            }
            validator = UseCalendarValidator;
        }
        // Reached only when no branch above matched, because every branch leaves validator
        // non-null.
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    public Collection<String> getPropertyNames() {
        // The superclass names come first and these eight follow in declaration order, added
        // directly to the collection that super returned.
        Collection<String> result = super.getPropertyNames();
        result.add("dateType");
        result.add("customDate");
        result.add("relativeDirection");
        result.add("relativeTime");
        result.add("relativeTimeResolution");
        result.add("toleranceInterval");
        result.add("toleranceIntervalResolution");
        result.add("UseCalendar");
        return result;
    }

    /**
     * Uses the same name dispatch as setPropertyValue; a name this class does not own goes to the
     * superclass, which decides what an unknown name yields.
     */
    public Object getPropertyValue(String propertyName) {
        if ("dateType".equals(propertyName)) {
            return getDateType();
        }
        if ("customDate".equals(propertyName)) {
            return getCustomDate();
        }
        if ("relativeDirection".equals(propertyName)) {
            return getRelativeDirection();
        }
        if ("relativeTime".equals(propertyName)) {
            return getRelativeTime();
        }
        if ("relativeTimeResolution".equals(propertyName)) {
            return getRelativeTimeResolution();
        }
        if ("toleranceInterval".equals(propertyName)) {
            return getToleranceInterval();
        }
        if ("toleranceIntervalResolution".equals(propertyName)) {
            return getToleranceIntervalResolution();
        }
        if ("UseCalendar".equals(propertyName)) {
            return getUseCalendar();
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * Casts the value to the property's type before calling the setter. A wrong type, for example
     * a String for "dateType", therefore throws ClassCastException and leaves the field unchanged.
     * A null value passes the cast and clears the field. Returns true for any of these eight
     * names, and whatever the superclass returns for other names.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if ("dateType".equals(propertyName)) {
            setDateType(((Integer) propertyValue));
            return true;
        }
        if ("customDate".equals(propertyName)) {
            setCustomDate(((String) propertyValue));
            return true;
        }
        if ("relativeDirection".equals(propertyName)) {
            setRelativeDirection(((Integer) propertyValue));
            return true;
        }
        if ("relativeTime".equals(propertyName)) {
            setRelativeTime(((String) propertyValue));
            return true;
        }
        if ("relativeTimeResolution".equals(propertyName)) {
            setRelativeTimeResolution(((Integer) propertyValue));
            return true;
        }
        if ("toleranceInterval".equals(propertyName)) {
            setToleranceInterval(((String) propertyValue));
            return true;
        }
        if ("toleranceIntervalResolution".equals(propertyName)) {
            setToleranceIntervalResolution(((Integer) propertyValue));
            return true;
        }
        if ("UseCalendar".equals(propertyName)) {
            setUseCalendar(((Boolean) propertyValue));
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public Integer getDateType() {
        return dateType;
    }

    public void setDateType(Integer dateType) {
        // The old value is read before the assignment so the change event carries both values;
        // every setter below repeats this pattern.
        Integer oldValue = getDateType();
        this.dateType = dateType;
        firePropertyChange("dateType", oldValue, dateType);
    }

    public String getCustomDate() {
        return customDate;
    }

    public void setCustomDate(String customDate) {
        String oldValue = getCustomDate();
        this.customDate = customDate;
        firePropertyChange("customDate", oldValue, customDate);
    }

    public Integer getRelativeDirection() {
        return relativeDirection;
    }

    public void setRelativeDirection(Integer relativeDirection) {
        Integer oldValue = getRelativeDirection();
        this.relativeDirection = relativeDirection;
        firePropertyChange("relativeDirection", oldValue, relativeDirection);
    }

    public String getRelativeTime() {
        return relativeTime;
    }

    public void setRelativeTime(String relativeTime) {
        String oldValue = getRelativeTime();
        this.relativeTime = relativeTime;
        firePropertyChange("relativeTime", oldValue, relativeTime);
    }

    public Integer getRelativeTimeResolution() {
        return relativeTimeResolution;
    }

    public void setRelativeTimeResolution(Integer relativeTimeResolution) {
        Integer oldValue = getRelativeTimeResolution();
        this.relativeTimeResolution = relativeTimeResolution;
        firePropertyChange("relativeTimeResolution", oldValue, relativeTimeResolution);
    }

    public String getToleranceInterval() {
        return toleranceInterval;
    }

    public void setToleranceInterval(String toleranceInterval) {
        String oldValue = getToleranceInterval();
        this.toleranceInterval = toleranceInterval;
        firePropertyChange("toleranceInterval", oldValue, toleranceInterval);
    }

    public Integer getToleranceIntervalResolution() {
        return toleranceIntervalResolution;
    }

    public void setToleranceIntervalResolution(Integer toleranceIntervalResolution) {
        Integer oldValue = getToleranceIntervalResolution();
        this.toleranceIntervalResolution = toleranceIntervalResolution;
        firePropertyChange("toleranceIntervalResolution", oldValue, toleranceIntervalResolution);
    }

    public Boolean getUseCalendar() {
        return UseCalendar;
    }

    /**
     * Accepts null, which replaces the FALSE default; a null flag is then omitted from XML and
     * comes back as FALSE on load.
     */
    public void setUseCalendar(Boolean UseCalendar) {
        Boolean oldValue = getUseCalendar();
        this.UseCalendar = UseCalendar;
        firePropertyChange("UseCalendar", oldValue, UseCalendar);
    }

    /**
     * Superclass elements are written first, then each field in a fixed order, and that sequence
     * sets the order of the child elements in the output.
     */
    public void propertiesToXML(Element element) {
        super.propertiesToXML(element);
        dateTypeToXML(element);
        customDateToXML(element);
        relativeDirectionToXML(element);
        relativeTimeToXML(element);
        relativeTimeResolutionToXML(element);
        toleranceIntervalToXML(element);
        toleranceIntervalResolutionToXML(element);
        UseCalendarToXML(element);
    }

    protected void dateTypeToXML(Element parent) {
        Integer value = getDateType();
        // A null value produces no element, and the matching FromXML method then leaves the field
        // untouched on load.
        if (value!= null) {
            Element element = new Element("dateType");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void customDateToXML(Element parent) {
        String value = getCustomDate();
        if (value!= null) {
            Element element = new Element("customDate");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void relativeDirectionToXML(Element parent) {
        Integer value = getRelativeDirection();
        if (value!= null) {
            Element element = new Element("relativeDirection");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void relativeTimeToXML(Element parent) {
        String value = getRelativeTime();
        if (value!= null) {
            Element element = new Element("relativeTime");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void relativeTimeResolutionToXML(Element parent) {
        Integer value = getRelativeTimeResolution();
        if (value!= null) {
            Element element = new Element("relativeTimeResolution");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void toleranceIntervalToXML(Element parent) {
        String value = getToleranceInterval();
        if (value!= null) {
            Element element = new Element("toleranceInterval");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void toleranceIntervalResolutionToXML(Element parent) {
        Integer value = getToleranceIntervalResolution();
        if (value!= null) {
            Element element = new Element("toleranceIntervalResolution");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void UseCalendarToXML(Element parent) {
        Boolean value = getUseCalendar();
        // With the FALSE default this element is written unless the flag was explicitly set to
        // null.
        if (value!= null) {
            Element element = new Element("UseCalendar");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Reads the fields in the same order that propertiesToXML writes them. Fields are assigned
     * directly rather than through the setters, so loading fires no property-change events. A
     * missing child element leaves its field at the current value; UseCalendar is the one
     * exception.
     */
    public void propertiesFromXML(Element element)
        throws BpmnException
    {
        super.propertiesFromXML(element);
        // If any later read throws, the fields read before it already hold their new values.
        dateTypeFromXML(element);
        customDateFromXML(element);
        relativeDirectionFromXML(element);
        relativeTimeFromXML(element);
        relativeTimeResolutionFromXML(element);
        toleranceIntervalFromXML(element);
        toleranceIntervalResolutionFromXML(element);
        UseCalendarFromXML(element);
    }

    protected void dateTypeFromXML(Element element)
        throws BpmnException
    {
        // getChild returns the first child with this name, or null when there is none.
        Element child = element.getChild("dateType");
        if (child!= null) {
            dateType = XMLHelper.integerFromXML(child);
        }
    }

    protected void customDateFromXML(Element element)
        throws BpmnException
    {
        Element child = element.getChild("customDate");
        if (child!= null) {
            customDate = XMLHelper.stringFromXML(child);
        }
    }

    protected void relativeDirectionFromXML(Element element)
        throws BpmnException
    {
        Element child = element.getChild("relativeDirection");
        if (child!= null) {
            relativeDirection = XMLHelper.integerFromXML(child);
        }
    }

    protected void relativeTimeFromXML(Element element)
        throws BpmnException
    {
        Element child = element.getChild("relativeTime");
        if (child!= null) {
            relativeTime = XMLHelper.stringFromXML(child);
        }
    }

    protected void relativeTimeResolutionFromXML(Element element)
        throws BpmnException
    {
        Element child = element.getChild("relativeTimeResolution");
        if (child!= null) {
            relativeTimeResolution = XMLHelper.integerFromXML(child);
        }
    }

    protected void toleranceIntervalFromXML(Element element)
        throws BpmnException
    {
        Element child = element.getChild("toleranceInterval");
        if (child!= null) {
            toleranceInterval = XMLHelper.stringFromXML(child);
        }
    }

    protected void toleranceIntervalResolutionFromXML(Element element)
        throws BpmnException
    {
        Element child = element.getChild("toleranceIntervalResolution");
        if (child!= null) {
            toleranceIntervalResolution = XMLHelper.integerFromXML(child);
        }
    }

    protected void UseCalendarFromXML(Element element)
        throws BpmnException
    {
        // Unlike the other fields, a missing element resets UseCalendar to FALSE. For example, a
        // flag set to null is written as no element and read back as FALSE, not null.
        Element child = element.getChild("UseCalendar");
        if (child!= null) {
            UseCalendar = XMLHelper.BooleanFromXML(child);
        } else {
            UseCalendar = Boolean.FALSE;
        }
    }

    /**
     * Only delegates to the superclass; this class adds no visiting of its own.
     */
    public void visitChildren(BPDVisitor visitor)
        throws BpmnException
    {
        super.visitChildren(visitor);
    }

    /**
     * The overload that also takes an XML element delegates in the same way.
     */
    public void visitChildren(Element element, BPDVisitor visitor)
        throws BpmnException
    {
        super.visitChildren(element, visitor);
    }

    /**
     * Shallow clone: the immutable wrapper and String fields are shared. The cached validators
     * point at the original object, so they are reset and the clone builds its own.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        BPDTimerEventActionImplAG clone = ((BPDTimerEventActionImplAG) super.clone());
        clone.dateTypeValidator = null;
        clone.customDateValidator = null;
        clone.relativeDirectionValidator = null;
        clone.relativeTimeValidator = null;
        clone.relativeTimeResolutionValidator = null;
        clone.toleranceIntervalValidator = null;
        clone.toleranceIntervalResolutionValidator = null;
        clone.UseCalendarValidator = null;
        return clone;
    }

    /**
     * Reports no dependencies, so the list l is left exactly as it was received.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
    }

    /**
     * Changes nothing and returns false for any map, including an empty one.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        return false;
    }

}
