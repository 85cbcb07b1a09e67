/*
 * Extends the shared simulation scenario configuration with event-specific simulation settings: a
 * list of execution-time distributions, three Boolean flags and an integer percentage. Each
 * setting can be reached through typed getters and setters and through name-keyed generic methods,
 * which handle these names here and pass every other name up to the superclass. The four scalar
 * settings are written to and read from child XML elements. The distribution list goes through the
 * visitor methods instead, and a factory supplied by the subclass rebuilds it from XML. Validators
 * are built lazily and are dropped on clone, so each copy builds its own.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDDataDistributionListImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.BPDSimulationScenarioConfigImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDDataDistributionList;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Abstract because a subclass must supply createForRestoreExecTimeDistributions, which builds the
 * host used to rebuild the distribution list from XML.
 */
public abstract class BPDSimulationScenarioEventConfigImplAG
    extends BPDSimulationScenarioConfigImpl
    implements Cloneable, Serializable
{

    /**
     * Built with this object passed in, so every instance starts with its own list rather than
     * null. The XML property methods never write or read it; it travels only through
     * visitChildren.
     */
    protected BPDDataDistributionList execTimeDistributions
        = new BPDDataDistributionListImpl( this );
    /**
     * These starting values apply only to new objects. Reading XML overwrites them, and a missing
     * element sets each Boolean to FALSE, so simulateUsingFiringTimeWhenAttached reads back as
     * FALSE when its element is absent even though a new object starts at TRUE.
     */
    protected Boolean includeInSimulation = Boolean.FALSE;
    protected Boolean realSimulationWhenAttached = Boolean.FALSE;
    protected Boolean simulateUsingFiringTimeWhenAttached = Boolean.TRUE;
    /**
     * Starts at 0; neither the setter nor the XML reader here limits its range.
     */
    protected Integer percentageFiredWhenAttached = 0;

    /**
     * Transient, so these are not serialized and are null after deserialization;
     * getPropertyValidator rebuilds each one on its first request.
     */
    transient protected BooleanPropertyValidator includeInSimulationValidator;
    transient protected BooleanPropertyValidator realSimulationWhenAttachedValidator;
    transient protected BooleanPropertyValidator simulateUsingFiringTimeWhenAttachedValidator;
    transient protected IntegerPropertyValidator percentageFiredWhenAttachedValidator;

    /**
     * Package-private, so only code in this package can call it; the id is passed unchanged to the
     * superclass.
     */
    BPDSimulationScenarioEventConfigImplAG(BPDObjectIdImpl bpmnId)
    {
        super(bpmnId);
    }

    /**
     * Returns a validator bound to this object for the four scalar settings, creating it on the
     * first request and caching it in its field. For example, two calls with "includeInSimulation"
     * return the same instance. Any other name, including execTimeDistributions, which has no
     * validator here, gets the superclass's result.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        TWPropertyValidator validator = null;
        if ("includeInSimulation".equals(propertyName)) {
            // The model object and property name are bound once at creation, so later calls reuse
            // the cached validator as it is.
            if(includeInSimulationValidator == null) {
                includeInSimulationValidator = new BooleanPropertyValidator();
                includeInSimulationValidator.setModelObject(this);
                includeInSimulationValidator.setPropertyName("includeInSimulation");
            }
            validator = includeInSimulationValidator;
        }else if ("realSimulationWhenAttached".equals(propertyName)) {
            if(realSimulationWhenAttachedValidator == null) {
                realSimulationWhenAttachedValidator = new BooleanPropertyValidator();
                realSimulationWhenAttachedValidator.setModelObject(this);
                realSimulationWhenAttachedValidator.setPropertyName("realSimulationWhenAttached");
            }
            validator = realSimulationWhenAttachedValidator;
        }else if ("simulateUsingFiringTimeWhenAttached".equals(propertyName)) {
            if(simulateUsingFiringTimeWhenAttachedValidator == null) {
                simulateUsingFiringTimeWhenAttachedValidator = new BooleanPropertyValidator();
                simulateUsingFiringTimeWhenAttachedValidator.setModelObject(this);
                simulateUsingFiringTimeWhenAttachedValidator.setPropertyName("simulateUsingFiringTimeWhenAttached");
            }
            validator = simulateUsingFiringTimeWhenAttachedValidator;
        }else if ("percentageFiredWhenAttached".equals(propertyName)) {
            if(percentageFiredWhenAttachedValidator == null) {
                percentageFiredWhenAttachedValidator = new IntegerPropertyValidator();
                percentageFiredWhenAttachedValidator.setModelObject(this);
                percentageFiredWhenAttachedValidator.setPropertyName("percentageFiredWhenAttached");
            }
            validator = percentageFiredWhenAttachedValidator;
        }
        // Only an unmatched name reaches the superclass here; a matched name never does.
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    /**
     * Adds this class's five names after the superclass's names, so the collection the superclass
     * returns must accept add.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("execTimeDistributions");
        result.add("includeInSimulation");
        result.add("realSimulationWhenAttached");
        result.add("simulateUsingFiringTimeWhenAttached");
        result.add("percentageFiredWhenAttached");
        return result;
    }

    /**
     * Unmatched names go to the superclass, so an unknown name is resolved or rejected there
     * rather than here.
     */
    public Object getPropertyValue(String propertyName)
    {
        if ("execTimeDistributions".equals(propertyName)) {
            return getExecTimeDistributions();
        }
        if ("includeInSimulation".equals(propertyName)) {
            return getIncludeInSimulation();
        }
        if ("realSimulationWhenAttached".equals(propertyName)) {
            return getRealSimulationWhenAttached();
        }
        if ("simulateUsingFiringTimeWhenAttached".equals(propertyName)) {
            return getSimulateUsingFiringTimeWhenAttached();
        }
        if ("percentageFiredWhenAttached".equals(propertyName)) {
            return getPercentageFiredWhenAttached();
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * Each matched name casts the value to its setter's type, so a value of another type throws
     * ClassCastException, while null passes the cast and is stored. These names return true; for
     * any other name the superclass decides.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        if ("execTimeDistributions".equals(propertyName)) {
            setExecTimeDistributions((BPDDataDistributionList)propertyValue);
            return true;
        }
        if ("includeInSimulation".equals(propertyName)) {
            setIncludeInSimulation((Boolean)propertyValue);
            return true;
        }
        if ("realSimulationWhenAttached".equals(propertyName)) {
            setRealSimulationWhenAttached((Boolean)propertyValue);
            return true;
        }
        if ("simulateUsingFiringTimeWhenAttached".equals(propertyName)) {
            setSimulateUsingFiringTimeWhenAttached((Boolean)propertyValue);
            return true;
        }
        if ("percentageFiredWhenAttached".equals(propertyName)) {
            setPercentageFiredWhenAttached((Integer)propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public BPDDataDistributionList getExecTimeDistributions()
    {
        return execTimeDistributions;
    }

    /**
     * The old value is read before the field is assigned, so the change event carries both values.
     * The list is stored as given, not copied.
     */
    public void setExecTimeDistributions(BPDDataDistributionList execTimeDistributions)
    {
        BPDDataDistributionList oldValue = getExecTimeDistributions();
        this.execTimeDistributions = execTimeDistributions;
        firePropertyChange("execTimeDistributions", oldValue, execTimeDistributions);
    }

    public Boolean getIncludeInSimulation()
    {
        return includeInSimulation;
    }

    public void setIncludeInSimulation(Boolean includeInSimulation)
    {
        Boolean oldValue = getIncludeInSimulation();
        this.includeInSimulation = includeInSimulation;
        firePropertyChange("includeInSimulation", oldValue, includeInSimulation);
    }

    public Boolean getRealSimulationWhenAttached()
    {
        return realSimulationWhenAttached;
    }

    public void setRealSimulationWhenAttached(Boolean realSimulationWhenAttached)
    {
        Boolean oldValue = getRealSimulationWhenAttached();
        this.realSimulationWhenAttached = realSimulationWhenAttached;
        firePropertyChange("realSimulationWhenAttached", oldValue, realSimulationWhenAttached);
    }

    public Boolean getSimulateUsingFiringTimeWhenAttached()
    {
        return simulateUsingFiringTimeWhenAttached;
    }

    public void setSimulateUsingFiringTimeWhenAttached(Boolean simulateUsingFiringTimeWhenAttached)
    {
        Boolean oldValue = getSimulateUsingFiringTimeWhenAttached();
        this.simulateUsingFiringTimeWhenAttached = simulateUsingFiringTimeWhenAttached;
        firePropertyChange("simulateUsingFiringTimeWhenAttached", oldValue, simulateUsingFiringTimeWhenAttached);
    }

    public Integer getPercentageFiredWhenAttached()
    {
        return percentageFiredWhenAttached;
    }

    public void setPercentageFiredWhenAttached(Integer percentageFiredWhenAttached)
    {
        Integer oldValue = getPercentageFiredWhenAttached();
        this.percentageFiredWhenAttached = percentageFiredWhenAttached;
        firePropertyChange("percentageFiredWhenAttached", oldValue, percentageFiredWhenAttached);
    }

    /**
     * Writes only the four scalar settings, after the superclass's properties; the distribution
     * list is not written here. A null setting produces no element, and on reading it back a
     * Boolean becomes FALSE while the percentage keeps its current value.
     */
    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);
        includeInSimulationToXML(element);
        realSimulationWhenAttachedToXML(element);
        simulateUsingFiringTimeWhenAttachedToXML(element);
        percentageFiredWhenAttachedToXML(element);
    }

    /**
     * For example, with includeInSimulation TRUE, one child element named includeInSimulation,
     * holding XMLHelper's form of the value, is appended to the parent.
     */
    protected void includeInSimulationToXML(Element parent)
    {
        Boolean value = getIncludeInSimulation();
        if (value != null)
        {
            Element element = new Element("includeInSimulation");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void realSimulationWhenAttachedToXML(Element parent)
    {
        Boolean value = getRealSimulationWhenAttached();
        if (value != null)
        {
            Element element = new Element("realSimulationWhenAttached");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void simulateUsingFiringTimeWhenAttachedToXML(Element parent)
    {
        Boolean value = getSimulateUsingFiringTimeWhenAttached();
        if (value != null)
        {
            Element element = new Element("simulateUsingFiringTimeWhenAttached");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void percentageFiredWhenAttachedToXML(Element parent)
    {
        Integer value = getPercentageFiredWhenAttached();
        if (value != null)
        {
            Element element = new Element("percentageFiredWhenAttached");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Reads in the same order as propertiesToXML writes. Fields are assigned directly, so no
     * property change events fire.
     */
    public void propertiesFromXML(Element element) throws BpmnException
    {
        super.propertiesFromXML(element);
        includeInSimulationFromXML(element);
        realSimulationWhenAttachedFromXML(element);
        simulateUsingFiringTimeWhenAttachedFromXML(element);
        percentageFiredWhenAttachedFromXML(element);
    }

    protected void includeInSimulationFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("includeInSimulation");
        if (child != null)
        {
            this.includeInSimulation = XMLHelper.BooleanFromXML(child);
        }else{
            // A missing element resets the flag to FALSE rather than keeping it, so reading into a
            // reused object clears an earlier TRUE.
            includeInSimulation = Boolean.FALSE;
        }
    }

    protected void realSimulationWhenAttachedFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("realSimulationWhenAttached");
        if (child != null)
        {
            this.realSimulationWhenAttached = XMLHelper.BooleanFromXML(child);
        }else{
            realSimulationWhenAttached = Boolean.FALSE;
        }

    }

    protected void simulateUsingFiringTimeWhenAttachedFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("simulateUsingFiringTimeWhenAttached");
        if (child != null)
        {
            this.simulateUsingFiringTimeWhenAttached = XMLHelper.BooleanFromXML(child);
        }else{
            // FALSE here even though a new object starts with TRUE, so an absent element does not
            // restore the initial value.
            simulateUsingFiringTimeWhenAttached = Boolean.FALSE;
        }
    }

    protected void percentageFiredWhenAttachedFromXML(Element element) throws BpmnException
    {
        Element child = element.getChild("percentageFiredWhenAttached");
        // Unlike the Boolean readers, a missing element leaves the current value unchanged.
        if (child != null)
        {
            this.percentageFiredWhenAttached = XMLHelper.integerFromXML(child);
        }
    }

    /**
     * Visits the superclass's children first, then the distribution list under the name
     * execTimeDistributions.
     */
    public void visitChildren(BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(visitor);
        visitExecTimeDistributions(visitor);
    }

    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(element, visitor);
        visitExecTimeDistributions(element, visitor);
    }

    /**
     * A null list is skipped. Otherwise the list is cast to BPDVisitorHost to accept the visitor,
     * and a list that does not implement it throws ClassCastException.
     */
    protected void visitExecTimeDistributions(BPDVisitor visitor) throws BpmnException
    {
        BPDDataDistributionList value = getExecTimeDistributions();
        if (value != null)
        {
            ((BPDVisitorHost)value).accept("execTimeDistributions", visitor);
        }
    }

    protected abstract BPDVisitorHost createForRestoreExecTimeDistributions(Element element) throws BpmnException;

    /**
     * Restore path: when an execTimeDistributions child exists, the visitor's parent element is
     * moved to that child, a host from the subclass factory accepts it, and the parent is then set
     * back to the outer element so later visits see the right parent. Without the child, nothing
     * is visited.
     */
    protected void visitExecTimeDistributions(Element element, BPDVisitor visitor) throws BpmnException
    {
        Element child = element.getChild("execTimeDistributions");
        if (child != null)
        {
            visitor.setParentElement(child);
            BPDVisitorHost visitorHost = createForRestoreExecTimeDistributions(child);
            visitorHost.accept(child, visitor);
            visitor.setParentElement(element);
        }
    }

    /**
     * super.clone copies fields shallowly, so the validators would still be bound to the original
     * through setModelObject; nulling them makes the clone build its own on demand. The
     * distribution list is cloned as well, so edits to one copy's list do not reach the other.
     */
    public Object clone() throws CloneNotSupportedException
    {
        BPDSimulationScenarioEventConfigImplAG clone = (BPDSimulationScenarioEventConfigImplAG) super.clone();
        clone.includeInSimulationValidator = null;
        clone.realSimulationWhenAttachedValidator = null;
        clone.simulateUsingFiringTimeWhenAttachedValidator = null;
        clone.percentageFiredWhenAttachedValidator = null;

        if (clone.execTimeDistributions != null)
        {
            clone.execTimeDistributions = (BPDDataDistributionList) ((BPDBeanPropertiesImpl)clone.execTimeDistributions).clone();
        }


        return clone;
    }


    /**
     * Reports no dependencies; the list passed in is left unchanged.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }

    /**
     * Always returns false because nothing held here is rewritten.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }
}
