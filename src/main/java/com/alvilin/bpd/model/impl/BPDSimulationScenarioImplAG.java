package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.DatePropertyValidator;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Generated bean base for a simulation scenario. It holds the scalar settings, the participant
 * list and the additional-BPD list. Subclasses supply child lookup and creation through the
 * abstract methods. Scalar defaults set here apply only to newly built objects. When reading XML,
 * a missing boolean element is set to FALSE instead of keeping these defaults.
 */
public abstract class BPDSimulationScenarioImplAG extends BPDObjectImpl implements Cloneable, Serializable {
    protected Integer simNumInstances = 100;
    protected Integer simMinutesBetween = 30;
    protected Integer maxInstances = 100;
    /**
     * Defaults to TRUE for a new object, but useMaxInstancesFromXML sets FALSE when the element is
     * absent. A scenario saved without this element therefore loads with the limit turned off.
     */
    protected Boolean useMaxInstances = Boolean.TRUE;
    protected Boolean continueFromReal = Boolean.FALSE;
    protected Boolean useParticipantCalendars = Boolean.FALSE;
    protected Boolean useDuration = Boolean.FALSE;
    protected Integer duration = 86400;
    protected Date startTime = new Date();
    protected BpmnObjectId startEventId = null;
    /**
     * Validators are transient and created lazily in getPropertyValidator. After deserialization
     * they are null and get rebuilt on first request, each bound to this object again.
     */
    protected transient IntegerPropertyValidator simNumInstancesValidator;
    protected transient IntegerPropertyValidator simMinutesBetweenValidator;
    protected transient IntegerPropertyValidator maxInstancesValidator;
    protected transient BooleanPropertyValidator useMaxInstancesValidator;
    protected transient BooleanPropertyValidator continueFromRealValidator;
    protected transient BooleanPropertyValidator useParticipantCalendarsValidator;
    protected transient BooleanPropertyValidator useDurationValidator;
    protected transient IntegerPropertyValidator durationValidator;
    protected transient DatePropertyValidator startTimeValidator;
    /**
     * Raw lists whose elements are cloned one by one in clone(). Whatever is stored here must
     * therefore be a BPDBeanPropertiesImpl.
     */
    protected ArrayList participants = new ArrayList();
    protected ArrayList additionalBPDs = new ArrayList();


    BPDSimulationScenarioImplAG(BPDObjectIdImpl bPDObjectIdImplArg) {
        super(bPDObjectIdImplArg);
    }


    /**
     * Returns a cached validator for each known scalar property, built on first use and bound to
     * this object and the property name. startEventId has no branch here, so it falls through to
     * the superclass like any unknown name. A null name matches no branch and also goes to the
     * superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        TWPropertyValidator validator = null;

        if ("simNumInstances".equals(propertyName)) {//$NON-NLS-1$
            if (simNumInstancesValidator == null) {
                simNumInstancesValidator = new IntegerPropertyValidator();
                simNumInstancesValidator.setModelObject(this);
                simNumInstancesValidator.setPropertyName("simNumInstances");//$NON-NLS-1$
            }
            validator = simNumInstancesValidator;
        }

        else if ("simMinutesBetween".equals(propertyName)) {//$NON-NLS-1$
            if (simMinutesBetweenValidator == null) {
                simMinutesBetweenValidator = new IntegerPropertyValidator();
                simMinutesBetweenValidator.setModelObject(this);
                simMinutesBetweenValidator.setPropertyName("simMinutesBetween");//$NON-NLS-1$
            }
            validator = simMinutesBetweenValidator;
        }

        else if ("maxInstances".equals(propertyName)) {//$NON-NLS-1$
            if (maxInstancesValidator == null) {
                maxInstancesValidator = new IntegerPropertyValidator();
                maxInstancesValidator.setModelObject(this);
                maxInstancesValidator.setPropertyName("maxInstances");//$NON-NLS-1$
            }
            validator = maxInstancesValidator;
        }

        else if ("useMaxInstances".equals(propertyName)) {//$NON-NLS-1$
            if (useMaxInstancesValidator == null) {
                useMaxInstancesValidator = new BooleanPropertyValidator();
                useMaxInstancesValidator.setModelObject(this);
                useMaxInstancesValidator.setPropertyName("useMaxInstances");//$NON-NLS-1$
            }
            validator = useMaxInstancesValidator;
        }

        else if ("continueFromReal".equals(propertyName)) {//$NON-NLS-1$
            if (continueFromRealValidator == null) {
                continueFromRealValidator = new BooleanPropertyValidator();
                continueFromRealValidator.setModelObject(this);
                continueFromRealValidator.setPropertyName("continueFromReal");//$NON-NLS-1$
            }
            validator = continueFromRealValidator;
        }

        else if ("useParticipantCalendars".equals(propertyName)) {//$NON-NLS-1$
            if (useParticipantCalendarsValidator == null) {
                useParticipantCalendarsValidator = new BooleanPropertyValidator();
                useParticipantCalendarsValidator.setModelObject(this);
                useParticipantCalendarsValidator.setPropertyName("useParticipantCalendars");//$NON-NLS-1$
            }
            validator = useParticipantCalendarsValidator;
        }

        else if ("useDuration".equals(propertyName)) {//$NON-NLS-1$
            if (useDurationValidator == null) {
                useDurationValidator = new BooleanPropertyValidator();
                useDurationValidator.setModelObject(this);
                useDurationValidator.setPropertyName("useDuration");//$NON-NLS-1$
            }
            validator = useDurationValidator;
        }

        else if ("duration".equals(propertyName)) {//$NON-NLS-1$
            if (durationValidator == null) {
                durationValidator = new IntegerPropertyValidator();
                durationValidator.setModelObject(this);
                durationValidator.setPropertyName("duration");//$NON-NLS-1$
            }
            validator = durationValidator;
        }

        else if ("startTime".equals(propertyName)) {//$NON-NLS-1$
            if (startTimeValidator == null) {
                startTimeValidator = new DatePropertyValidator();
                startTimeValidator.setModelObject(this);
                startTimeValidator.setPropertyName("startTime");//$NON-NLS-1$
            }
            validator = startTimeValidator;
        }

        // Reached only when no local property matched, so subclass names take precedence over
        // inherited ones.
        if (validator == null)
            validator = super.getPropertyValidator(propertyName);
        return validator;
    }

    /**
     * Appends this class's names to the collection returned by the superclass, which must
     * therefore be modifiable. The list includes startEventId, although getPropertyValidator has
     * no validator for it.
     */
    public Collection<String> getPropertyNames() {
        Collection result;

        result = super.getPropertyNames();
        result.add("simNumInstances");//$NON-NLS-1$
        result.add("simMinutesBetween");//$NON-NLS-1$
        result.add("maxInstances");//$NON-NLS-1$
        result.add("useMaxInstances");//$NON-NLS-1$
        result.add("continueFromReal");//$NON-NLS-1$
        result.add("useParticipantCalendars");//$NON-NLS-1$
        result.add("useDuration");//$NON-NLS-1$
        result.add("duration");//$NON-NLS-1$
        result.add("startTime");//$NON-NLS-1$
        result.add("startEventId");//$NON-NLS-1$
        return result;
    }


    /**
     * Generic read access by name. It mirrors the bean getters and delegates unknown names to the
     * superclass.
     */
    public Object getPropertyValue(String propertyName) {

        if ("simNumInstances".equals(propertyName)) {//$NON-NLS-1$
            return getSimNumInstances();
        }

        if ("simMinutesBetween".equals(propertyName)) {//$NON-NLS-1$
            return getSimMinutesBetween();
        }

        if ("maxInstances".equals(propertyName)) {//$NON-NLS-1$
            return getMaxInstances();
        }

        if ("useMaxInstances".equals(propertyName)) {//$NON-NLS-1$
            return getUseMaxInstances();
        }

        if ("continueFromReal".equals(propertyName)) {//$NON-NLS-1$
            return getContinueFromReal();
        }

        if ("useParticipantCalendars".equals(propertyName)) {//$NON-NLS-1$
            return getUseParticipantCalendars();
        }

        if ("useDuration".equals(propertyName)) {//$NON-NLS-1$
            return getUseDuration();
        }

        if ("duration".equals(propertyName)) {//$NON-NLS-1$
            return getDuration();
        }

        if ("startTime".equals(propertyName)) {//$NON-NLS-1$
            return getStartTime();
        }

        if ("startEventId".equals(propertyName)) {//$NON-NLS-1$
            return getStartEventId();
        }

        return super.getPropertyValue(propertyName);
    }


    /**
     * Generic write access by name. The value is cast to the property's type, so a value of the
     * wrong type throws ClassCastException before anything changes. Null passes the cast and is
     * stored. A local match always returns true; other names return whatever the superclass
     * returns.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue) {

        if ("simNumInstances".equals(propertyName)) {//$NON-NLS-1$
            setSimNumInstances((Integer) propertyValue);
            return true;
        }

        if ("simMinutesBetween".equals(propertyName)) {//$NON-NLS-1$
            setSimMinutesBetween((Integer) propertyValue);
            return true;
        }

        if ("maxInstances".equals(propertyName)) {//$NON-NLS-1$
            setMaxInstances((Integer) propertyValue);
            return true;
        }

        if ("useMaxInstances".equals(propertyName)) {//$NON-NLS-1$
            setUseMaxInstances((Boolean) propertyValue);
            return true;
        }

        if ("continueFromReal".equals(propertyName)) {//$NON-NLS-1$
            setContinueFromReal((Boolean) propertyValue);
            return true;
        }

        if ("useParticipantCalendars".equals(propertyName)) {//$NON-NLS-1$
            setUseParticipantCalendars((Boolean) propertyValue);
            return true;
        }

        if ("useDuration".equals(propertyName)) {//$NON-NLS-1$
            setUseDuration((Boolean) propertyValue);
            return true;
        }

        if ("duration".equals(propertyName)) {//$NON-NLS-1$
            setDuration((Integer) propertyValue);
            return true;
        }

        if ("startTime".equals(propertyName)) {//$NON-NLS-1$
            setStartTime((Date) propertyValue);
            return true;
        }

        if ("startEventId".equals(propertyName)) {//$NON-NLS-1$
            setStartEventId((BpmnObjectId) propertyValue);
            return true;
        }

        return super.setPropertyValue(propertyName, propertyValue);
    }


    /**
     * Superclass errors are collected first, then those of each participant and each additional
     * BPD, all into the same collection. Every element must be a TWModelObject or the cast fails.
     */
    public void validate(Collection<ValidationError> validationErrors) {
        Iterator iter;

        super.validate(validationErrors);
        if (getParticipants() != null) {
            iter = getParticipants().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }
        }
        if (getAdditionalBPDs() != null) {
            iter = getAdditionalBPDs().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }
        }
    }



    /* bean setter/getter methods */

    public Integer getSimNumInstances() {
        return simNumInstances;
    }

    /**
     * Reads the old value through the getter so the change event carries the previous state. The
     * event fires even when the value is unchanged or null.
     */
    public void setSimNumInstances(Integer simNumInstances) {
        Integer oldValue = getSimNumInstances();
        this.simNumInstances = simNumInstances;
        firePropertyChange("simNumInstances", oldValue, simNumInstances);//$NON-NLS-1$
    }


    public Integer getSimMinutesBetween() {
        return simMinutesBetween;
    }

    public void setSimMinutesBetween(Integer simMinutesBetween) {
        Integer oldValue = getSimMinutesBetween();
        this.simMinutesBetween = simMinutesBetween;
        firePropertyChange("simMinutesBetween", oldValue, simMinutesBetween);//$NON-NLS-1$
    }


    public Integer getMaxInstances() {
        return maxInstances;
    }

    public void setMaxInstances(Integer maxInstances) {
        Integer oldValue = getMaxInstances();
        this.maxInstances = maxInstances;
        firePropertyChange("maxInstances", oldValue, maxInstances);//$NON-NLS-1$
    }


    public Boolean getUseMaxInstances() {
        return useMaxInstances;
    }

    public void setUseMaxInstances(Boolean useMaxInstances) {
        Boolean oldValue = getUseMaxInstances();
        this.useMaxInstances = useMaxInstances;
        firePropertyChange("useMaxInstances", oldValue, useMaxInstances);//$NON-NLS-1$
    }


    public Boolean getContinueFromReal() {
        return continueFromReal;
    }

    public void setContinueFromReal(Boolean continueFromReal) {
        Boolean oldValue = getContinueFromReal();
        this.continueFromReal = continueFromReal;
        firePropertyChange("continueFromReal", oldValue, continueFromReal);//$NON-NLS-1$
    }


    public Boolean getUseParticipantCalendars() {
        return useParticipantCalendars;
    }

    public void setUseParticipantCalendars(Boolean useParticipantCalendars) {
        Boolean oldValue = getUseParticipantCalendars();
        this.useParticipantCalendars = useParticipantCalendars;
        firePropertyChange("useParticipantCalendars", oldValue, useParticipantCalendars);//$NON-NLS-1$
    }


    public Boolean getUseDuration() {
        return useDuration;
    }

    public void setUseDuration(Boolean useDuration) {
        Boolean oldValue = getUseDuration();
        this.useDuration = useDuration;
        firePropertyChange("useDuration", oldValue, useDuration);//$NON-NLS-1$
    }


    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        Integer oldValue = getDuration();
        this.duration = duration;
        firePropertyChange("duration", oldValue, duration);//$NON-NLS-1$
    }


    public Date getStartTime() {
        return startTime;
    }

    /**
     * The Date is stored as given, not copied. A caller that later mutates its Date changes this
     * scenario without any event.
     */
    public void setStartTime(Date startTime) {
        Date oldValue = getStartTime();
        this.startTime = startTime;
        firePropertyChange("startTime", oldValue, startTime);//$NON-NLS-1$
    }


    public BpmnObjectId getStartEventId() {
        return startEventId;
    }

    /**
     * Replacing the start event id fires a change like the other setters, even though no validator
     * exists for it.
     */
    public void setStartEventId(BpmnObjectId startEventId) {
        BpmnObjectId oldValue = getStartEventId();
        this.startEventId = startEventId;
        firePropertyChange("startEventId", oldValue, startEventId);//$NON-NLS-1$
    }




    /**
     * Must return the live participant list. visitParticipant and the dependency methods iterate
     * it directly and call remove() on its members.
     */
    protected abstract List getParticipants();
    protected abstract BPDSimulationParticipantImpl getParticipant(BpmnObjectId id);



    /**
     * Must return the live additional-BPD list, with the same expectations as getParticipants.
     */
    protected abstract List getAdditionalBPDs();
    protected abstract BPDSimulationBpdRefImpl getAdditionalBPD(BpmnObjectId id);


    /**
     * Write all properties of this object to the given JDOM element.
     * @param element the JDOM element to write to.
     */
    public void propertiesToXML(Element element) {

        // Superclass properties are written first, then each local property in a fixed order. A
        // null property produces no element at all.
        super.propertiesToXML(element);

        simNumInstancesToXML(element);
        simMinutesBetweenToXML(element);
        maxInstancesToXML(element);
        useMaxInstancesToXML(element);
        continueFromRealToXML(element);
        useParticipantCalendarsToXML(element);
        useDurationToXML(element);
        durationToXML(element);
        startTimeToXML(element);
        startEventIdToXML(element);
    }

    /**
     * Write the 'simNumInstances' property element to the given parent element.
     * @param parent the parent to which the property should be appended
     */
    protected void simNumInstancesToXML(Element parent) {

        Integer value = getSimNumInstances();

        // Skipping null means a null value is written as absence. On reload, absence keeps the
        // field default (100 here) rather than restoring null.
        if (value != null) {
            Element element = new Element("simNumInstances");//$NON-NLS-1$
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Write the 'simMinutesBetween' property element to the given parent element.
     * @param parent the parent to which the property should be appended
     */
    protected void simMinutesBetweenToXML(Element parent) {

        Integer value = getSimMinutesBetween();

        if (value != null) {
            Element element = new Element("simMinutesBetween");//$NON-NLS-1$
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Write the 'maxInstances' property element to the given parent element.
     * @param parent the parent to which the property should be appended
     */
    protected void maxInstancesToXML(Element parent) {

        Integer value = getMaxInstances();

        if (value != null) {
            Element element = new Element("maxInstances");//$NON-NLS-1$
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Write the 'useMaxInstances' property element to the given parent element.
     * @param parent the parent to which the property should be appended
     */
    protected void useMaxInstancesToXML(Element parent) {

        Boolean value = getUseMaxInstances();

        if (value != null) {
            Element element = new Element("useMaxInstances");//$NON-NLS-1$
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Write the 'continueFromReal' property element to the given parent element.
     * @param parent the parent to which the property should be appended
     */
    protected void continueFromRealToXML(Element parent) {

        Boolean value = getContinueFromReal();

        if (value != null) {
            Element element = new Element("continueFromReal");//$NON-NLS-1$
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Write the 'useParticipantCalendars' property element to the given parent element.
     * @param parent the parent to which the property should be appended
     */
    protected void useParticipantCalendarsToXML(Element parent) {

        Boolean value = getUseParticipantCalendars();

        if (value != null) {
            Element element = new Element("useParticipantCalendars");//$NON-NLS-1$
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Write the 'useDuration' property element to the given parent element.
     * @param parent the parent to which the property should be appended
     */
    protected void useDurationToXML(Element parent) {

        Boolean value = getUseDuration();

        if (value != null) {
            Element element = new Element("useDuration");//$NON-NLS-1$
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Write the 'duration' property element to the given parent element.
     * @param parent the parent to which the property should be appended
     */
    protected void durationToXML(Element parent) {

        Integer value = getDuration();

        if (value != null) {
            Element element = new Element("duration");//$NON-NLS-1$
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Write the 'startTime' property element to the given parent element.
     * @param parent the parent to which the property should be appended
     */
    protected void startTimeToXML(Element parent) {

        Date value = getStartTime();

        if (value != null) {
            Element element = new Element("startTime");//$NON-NLS-1$
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Write the 'startEventId' property element to the given parent element.
     * @param parent the parent to which the property should be appended
     */
    protected void startEventIdToXML(Element parent) {

        BpmnObjectId value = getStartEventId();

        if (value != null) {
            Element element = new Element("startEventId");//$NON-NLS-1$
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Initialize this object's properties using the given JDOM element.
     * @param element JDOM element containing properties
     */
    public void propertiesFromXML(Element element) throws BpmnException {

        // Fields are assigned directly in the FromXML helpers, so loading fires no property-change
        // events. The order matches propertiesToXML.
        super.propertiesFromXML(element);
        simNumInstancesFromXML(element);
        simMinutesBetweenFromXML(element);
        maxInstancesFromXML(element);
        useMaxInstancesFromXML(element);
        continueFromRealFromXML(element);
        useParticipantCalendarsFromXML(element);
        useDurationFromXML(element);
        durationFromXML(element);
        startTimeFromXML(element);
        startEventIdFromXML(element);
    }

    /**
     * Initialize the 'simNumInstances' property using the given JDOM element.
     * @param element the JDOM element to parse for the simNumInstances property.
     */
    protected void simNumInstancesFromXML(Element element) throws BpmnException {

        Element child = element.getChild("simNumInstances");//$NON-NLS-1$

        if (child != null) {
            // Assigned only when the element exists. Otherwise the field keeps its current value,
            // which is the constructor default for a fresh object.
            simNumInstances = XMLHelper.integerFromXML(child);
        }
    }

    /**
     * Initialize the 'simMinutesBetween' property using the given JDOM element.
     * @param element the JDOM element to parse for the simMinutesBetween property.
     */
    protected void simMinutesBetweenFromXML(Element element) throws BpmnException {

        Element child = element.getChild("simMinutesBetween");//$NON-NLS-1$

        if (child != null) {
            simMinutesBetween = XMLHelper.integerFromXML(child);
        }
    }

    /**
     * Initialize the 'maxInstances' property using the given JDOM element.
     * @param element the JDOM element to parse for the maxInstances property.
     */
    protected void maxInstancesFromXML(Element element) throws BpmnException {

        Element child = element.getChild("maxInstances");//$NON-NLS-1$

        if (child != null) {
            maxInstances = XMLHelper.integerFromXML(child);
        }
    }

    /**
     * Initialize the 'useMaxInstances' property using the given JDOM element.
     * @param element the JDOM element to parse for the useMaxInstances property.
     */
    protected void useMaxInstancesFromXML(Element element) throws BpmnException {

        Element child = element.getChild("useMaxInstances");//$NON-NLS-1$

        // Unlike the integer and date properties, a missing boolean element resets the field to
        // FALSE rather than keeping the current value.
        if (child != null) {
            useMaxInstances = XMLHelper.BooleanFromXML(child);
        }
        else
            useMaxInstances = Boolean.FALSE;
    }

    /**
     * Initialize the 'continueFromReal' property using the given JDOM element.
     * @param element the JDOM element to parse for the continueFromReal property.
     */
    protected void continueFromRealFromXML(Element element) throws BpmnException {

        Element child = element.getChild("continueFromReal");//$NON-NLS-1$

        if (child != null) {
            continueFromReal = XMLHelper.BooleanFromXML(child);
        }
        else
            continueFromReal = Boolean.FALSE;
    }

    /**
     * Initialize the 'useParticipantCalendars' property using the given JDOM element.
     * @param element the JDOM element to parse for the useParticipantCalendars property.
     */
    protected void useParticipantCalendarsFromXML(Element element) throws BpmnException {

        Element child = element.getChild("useParticipantCalendars");//$NON-NLS-1$

        if (child != null) {
            useParticipantCalendars = XMLHelper.BooleanFromXML(child);
        }
        else
            useParticipantCalendars = Boolean.FALSE;
    }

    /**
     * Initialize the 'useDuration' property using the given JDOM element.
     * @param element the JDOM element to parse for the useDuration property.
     */
    protected void useDurationFromXML(Element element) throws BpmnException {

        Element child = element.getChild("useDuration");//$NON-NLS-1$

        if (child != null) {
            useDuration = XMLHelper.BooleanFromXML(child);
        }
        else
            useDuration = Boolean.FALSE;
    }

    /**
     * Initialize the 'duration' property using the given JDOM element.
     * @param element the JDOM element to parse for the duration property.
     */
    protected void durationFromXML(Element element) throws BpmnException {

        Element child = element.getChild("duration");//$NON-NLS-1$

        if (child != null) {
            duration = XMLHelper.integerFromXML(child);
        }
    }

    /**
     * Initialize the 'startTime' property using the given JDOM element.
     * @param element the JDOM element to parse for the startTime property.
     */
    protected void startTimeFromXML(Element element) throws BpmnException {

        Element child = element.getChild("startTime");//$NON-NLS-1$

        if (child != null) {
            // When the element is absent, startTime keeps its initial value, which is the moment
            // this object was constructed.
            startTime = XMLHelper.dateFromXML(child);
        }
    }

    /**
     * Initialize the 'startEventId' property using the given JDOM element.
     * @param element the JDOM element to parse for the startEventId property.
     */
    protected void startEventIdFromXML(Element element) throws BpmnException {

        Element child = element.getChild("startEventId");//$NON-NLS-1$

        if (child != null) {
            // When the element is absent, startEventId stays at whatever it already was, null for
            // a fresh object.
            startEventId = XMLHelper.bpmnObjectIdFromXML(child);
        }
    }
    /**
     * Have all "children" of this object "accept" the given visitor:
     * the participants and the additional BPDs.
     * @param visitor the visitor object
     */
    public void visitChildren(BPDVisitor visitor) throws BpmnException {

        // Visits inherited children first, then participants under the tag "participant", then
        // additional BPDs under "additionalBPD". These tags must match the names read back in the
        // Element-driven overload.
        super.visitChildren(visitor);
        visitParticipant(visitor);
        visitAdditionalBPD(visitor);

    }


    /*
     * Have all "children" of this object "accept" the given visitor,
     * driven by the child elements of the given JDOM element.
     * @param visitor the visitor object
     */
    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {

        // Element-driven counterpart. The XML children determine which objects are kept, visited,
        // created for restore, or removed.
        super.visitChildren(element, visitor);
        visitParticipant(element, visitor);
        visitAdditionalBPD(element, visitor);

    }

    /**
     * Visits the live list by index. Every element must be a BPDSimulationParticipantImpl.
     */
    protected void visitParticipant(BPDVisitor visitor) throws BpmnException {
        List hosts = getParticipants();

        for (int i = 0; i < hosts.size(); i++) {
            BPDSimulationParticipantImpl host = (BPDSimulationParticipantImpl) hosts.get(i);
            host.accept("participant", visitor);//$NON-NLS-1$

        }
    }

    protected abstract BPDSimulationParticipantImpl createForRestoreParticipant( 
        BPDObjectIdImpl objectId, Element element) throws BpmnException;

    /**
     * Ids start as every current participant. Each one still found in the element is struck off,
     * and whatever remains afterwards is removed. An element with no participant children
     * therefore removes all participants.
     */
    protected void visitParticipant(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects (getParticipants());

        List children = element.getChildren("participant");//$NON-NLS-1$
        for ( int i=0; i<children.size(); i++) {
            Element child = (Element)children.get(i);

            // The visitor's parent is switched to each child before it is visited, and switched
            // back to the original element after the loop.
            visitor.setParentElement(child);

            BPDObjectIdImpl objectId = getOrCreateObjectId(child);
            // An id that is new, or not found, takes the else branch. There a restore object is
            // created from the child, and it is accepted instead.
            BPDSimulationParticipantImpl participant = getParticipant(objectId);
            if (participant != null) {
                // still present in the element, so keep it
                existingIds.remove( participant.getBpmnId() );
                participant.accept(child, visitor);
            }
            else {
                //create a pseudo one solely so as to be able to invoke "accept" on it.
                createForRestoreParticipant( objectId, child).accept(child, visitor);
            }
        }
        // remove participants that no longer appear in the element
        Iterator iterator = existingIds.iterator();
        while( iterator.hasNext() ) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            // Looked up again by id. An entry may no longer resolve, and those are skipped instead
            // of failing.
            BPDSimulationParticipantImpl bpmnObjectImpl = getParticipant(objectId);
            if (bpmnObjectImpl != null) {
                bpmnObjectImpl.remove();
            }
        }


        //restore the parent element on the visitor.
        visitor.setParentElement(element);
    }


    /**
     * Same pattern as visitParticipant for the additional-BPD list.
     */
    protected void visitAdditionalBPD(BPDVisitor visitor) throws BpmnException {
        List hosts = getAdditionalBPDs();

        for (int i = 0; i < hosts.size(); i++) {
            BPDSimulationBpdRefImpl host = (BPDSimulationBpdRefImpl) hosts.get(i);
            host.accept("additionalBPD", visitor);//$NON-NLS-1$

        }
    }

    protected abstract BPDSimulationBpdRefImpl createForRestoreAdditionalBPD( 
        BPDObjectIdImpl objectId, Element element) throws BpmnException;

    /**
     * Same keep, create-for-restore, and remove-leftovers logic as visitParticipant, applied to
     * "additionalBPD" children.
     */
    protected void visitAdditionalBPD(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects (getAdditionalBPDs());

        List children = element.getChildren("additionalBPD");//$NON-NLS-1$
        for ( int i=0; i<children.size(); i++) {
            Element child = (Element)children.get(i);

            visitor.setParentElement(child);

            BPDObjectIdImpl objectId = getOrCreateObjectId(child);
            BPDSimulationBpdRefImpl additionalBPD = getAdditionalBPD(objectId);
            if (additionalBPD != null) {
                // still present in the element, so keep it
                existingIds.remove( additionalBPD.getBpmnId() );
                additionalBPD.accept(child, visitor);
            }
            else {
                //create a pseudo one solely so as to be able to invoke "accept" on it.
                createForRestoreAdditionalBPD( objectId, child).accept(child, visitor);
            }
        }
        // remove additional BPDs that no longer appear in the element
        Iterator iterator = existingIds.iterator();
        while( iterator.hasNext() ) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            BPDSimulationBpdRefImpl bpmnObjectImpl = getAdditionalBPD(objectId);
            if (bpmnObjectImpl != null) {
                bpmnObjectImpl.remove();
            }
        }


        //restore the parent element on the visitor.
        visitor.setParentElement(element);
    }

    public Object clone()
    throws CloneNotSupportedException
    {
        // super.clone is shallow. The fields fixed up below would otherwise be shared between the
        // original and the clone.
        BPDSimulationScenarioImplAG clone = (BPDSimulationScenarioImplAG)super.clone();
        // Copies the Date so that mutating one scenario's start time does not change the other's.
        if (clone.startTime != null) {
            clone.startTime = new Date( clone.startTime.getTime() );
        }
        
        // the clone keeps referring to the same start event as the original
        clone.startEventId = this.startEventId;
        
        
        // Builds new lists of cloned children. The clone's lists hold copies, not the original
        // elements, so edits to children do not cross between scenarios.
        ArrayList clonedParticipant = new ArrayList();
        for ( int i=0; i<clone.participants.size(); i++ ) {
            clonedParticipant.add(((BPDBeanPropertiesImpl)clone.participants.get(i)).clone());
        }
        clone.participants = clonedParticipant;
        
        ArrayList clonedAdditionalBPD = new ArrayList();
        for ( int i=0; i<clone.additionalBPDs.size(); i++ ) {
            clonedAdditionalBPD.add(((BPDBeanPropertiesImpl)clone.additionalBPDs.get(i)).clone());
        }
        clone.additionalBPDs = clonedAdditionalBPD;
        clone.simNumInstancesValidator = null;
        clone.simMinutesBetweenValidator = null;
        clone.maxInstancesValidator = null;
        clone.useMaxInstancesValidator = null;
        clone.continueFromRealValidator = null;
        clone.useParticipantCalendarsValidator = null;
        clone.useDurationValidator = null;
        clone.durationValidator = null;
        clone.startTimeValidator = null;
        
        return clone;
    }
    
    /**
     * Builds a location path for each child by appending its kind and object id. For example,
     * location "scen/" and a participant id "7" give "scen/participant:7/". Children must have a
     * non-null bpmn id.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
        // Finding dependencies for the [participants Collection] contained within this [BPDSimulationScenarioImpl]
        Iterator iter = getParticipants().iterator();
        while ( iter.hasNext() ) {
            BPDSimulationParticipantImpl o = (BPDSimulationParticipantImpl)iter.next();
            // The path grows by one segment per nesting level, so nested children produce paths
            // like "scen/participant:7/…".
            String newlocation = location + "participant:"+o.getBpmnId().getObjectId()+"/";
            o.internalFindDependencies(sourceId, newlocation, l);
        }
        // Finding dependencies for the [additionalBPDs Collection] contained within this [BPDSimulationScenarioImpl]
        iter = getAdditionalBPDs().iterator();
        while ( iter.hasNext() ) {
            BPDSimulationBpdRefImpl o = (BPDSimulationBpdRefImpl)iter.next();
            String newlocation = location + "additionalBPD:"+o.getBpmnId().getObjectId()+"/";
            o.internalFindDependencies(sourceId, newlocation, l);
        }
    }

    /**
     * Returns true if any child reported a change.
     */
    public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates)
    {
        boolean rc = false;
        // Updating dependencies for the [participants Collection] contained within this [BPDSimulationScenarioImpl]
        Iterator iter = getParticipants().iterator();
        while ( iter.hasNext() ) {
            BPDSimulationParticipantImpl o = (BPDSimulationParticipantImpl)iter.next();
            // The |= operator does not short-circuit, so every child is updated even after one has
            // already returned true.
            rc |= o.updateExternalDependencies(dependencyUpdates);
        }
        // Updating dependencies for the [additionalBPDs Collection] contained within this [BPDSimulationScenarioImpl]
        iter = getAdditionalBPDs().iterator();
        while ( iter.hasNext() ) {
            BPDSimulationBpdRefImpl o = (BPDSimulationBpdRefImpl)iter.next();
            rc |= o.updateExternalDependencies(dependencyUpdates);
        }
        return rc;
    }
}
