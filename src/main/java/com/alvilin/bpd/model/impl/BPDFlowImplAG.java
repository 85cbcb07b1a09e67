/*
 * Abstract base for a flow in a BPD model: on top of BPDObjectImpl it adds four bean properties
 * (category, nameVisible, connectionModel, metricSettings), reached by name through
 * getPropertyValue and setPropertyValue, whose setters fire property-change events. It also adds
 * two child collections, simulation scenario configs and control points, which subclasses expose
 * through abstract lookups and factories. Three of the properties go to and from JDOM elements
 * directly. The children are handled by visitChildren, which either walks the live objects or
 * reconciles them against an element by id. clone deep-copies every mutable field and drops the
 * cached validator.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.data.metric.MultipleMetricSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class BPDFlowImplAG extends BPDObjectImpl
        implements Cloneable, Serializable {
    BPDFlowImplAG(BPDObjectIdImpl bpdId) {
        super(bpdId);
    }

    /**
     * Only "nameVisible" gets a validator here: a BooleanPropertyValidator bound to this object,
     * created on first request and cached in the transient field. Any other name, or a null
     * result, falls through to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        TWPropertyValidator validator = null;
        if ("nameVisible".equals(propertyName)) {
            if (nameVisibleValidator == null) {
                nameVisibleValidator = new BooleanPropertyValidator();
                nameVisibleValidator.setModelObject(this);
                nameVisibleValidator.setPropertyName("nameVisible");
            }
            validator = nameVisibleValidator;
        }
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    /**
     * Appends to whatever collection the superclass returns, so that collection must accept
     * additions; the four names must match the strings used in getPropertyValue and
     * setPropertyValue.
     */
    public Collection<String> getPropertyNames() {
        Collection<String> result = super.getPropertyNames();
        result.add("category");
        result.add("nameVisible");
        result.add("connectionModel");
        result.add("metricSettings");
        return result;
    }

    /**
     * Each branch compares the name against a literal and returns the matching getter's value; a
     * name not handled here goes to the superclass.
     */
    public Object getPropertyValue(String propertyName) {
        if ("category".equals(propertyName)) {
            return getCategory();
        }
        if ("nameVisible".equals(propertyName)) {
            return getNameVisible();
        }
        if ("connectionModel".equals(propertyName)) {
            return getConnectionModel();
        }
        if ("metricSettings".equals(propertyName)) {
            return getMetricSettings();
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * The value is cast to the property's type before the setter runs, so a wrong type throws
     * ClassCastException rather than returning false; true is returned as soon as a name here
     * matches.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if ("category".equals(propertyName)) {
            setCategory((String[]) propertyValue);
            return true;
        }
        if ("nameVisible".equals(propertyName)) {
            setNameVisible((Boolean) propertyValue);
            return true;
        }
        if ("connectionModel".equals(propertyName)) {
            setConnectionModel((BPDConnectionModel) propertyValue);
            return true;
        }
        if ("metricSettings".equals(propertyName)) {
            setMetricSettings((MultipleMetricSettings) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * After the superclass checks, every simulation scenario config and every control point
     * validates itself into the same error collection; a null list from either abstract accessor
     * is skipped rather than failing.
     */
    public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);
        if (getSimulationScenarioConfigs() != null) {
            Iterator iter = getSimulationScenarioConfigs().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }
        }
        if (getControlPoints() != null) {
            Iterator iter = getControlPoints().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }
        }
    }

    // *************************************************************************
    // category
    // *************************************************************************

    public String[] getCategory() {
        return category;
    }

    /**
     * An index outside the array throws ArrayIndexOutOfBoundsException, and a null category array
     * throws NullPointerException.
     */
    public String getCategory(int index) {
        return category[index];
    }

    /**
     * The given array is stored as is, so later changes to it by the caller also change this
     * flow's category; the event carries the previous array reference as the old value.
     */
    public void setCategory(String[] category) {
        String[] oldValue = getCategory();
        this.category = category;
        firePropertyChange("category", oldValue, category);
    }

    /**
     * The old value is a copy taken before the slot is overwritten, because the stored array is
     * changed in place. The event pairs that copy with the updated array. An
     * index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public void setCategory(int index,
            String category) throws BpmnException {
        String[] oldValue = new String[getCategory().length];
        System.arraycopy(this.category, 0, oldValue, 0, this.category.length);
        this.category[index] = category;
        firePropertyChange("category", oldValue, this.category);
    }

    // *************************************************************************
    // nameVisible
    // *************************************************************************

    public Boolean getNameVisible() {
        return nameVisible;
    }

    /**
     * A null value is accepted here, but nameVisibleToXML skips null and nameVisibleFromXML reads
     * an absent element as FALSE, so null does not survive a round trip.
     */
    public void setNameVisible(Boolean nameVisible) {
        Boolean oldValue = getNameVisible();
        this.nameVisible = nameVisible;
        firePropertyChange("nameVisible", oldValue, nameVisible);
    }

    // *************************************************************************
    // collection of simulationScenarioConfigs
    // *************************************************************************

    protected abstract List getSimulationScenarioConfigs();

    /**
     * Returns null for an id with no config; visitSimulationScenarioConfig relies on that null to
     * decide between visiting an existing config and creating one.
     */
    protected abstract BPDSimulationScenarioFlowConfigImpl
            getSimulationScenarioConfig(BpmnObjectId bpmnId);

    // *************************************************************************
    // connectionModel
    // *************************************************************************

    public BPDConnectionModel getConnectionModel() {
        return connectionModel;
    }

    /**
     * The connection model is not written by propertiesToXML; it is reached only through the
     * visitChildren methods.
     */
    public void setConnectionModel(BPDConnectionModel connectionModel) {
        BPDConnectionModel oldValue = getConnectionModel();
        this.connectionModel = connectionModel;
        firePropertyChange("connectionModel", oldValue, connectionModel);
    }

    // *************************************************************************
    // metricSettings
    // *************************************************************************

    public MultipleMetricSettings getMetricSettings() {
        return metricSettings;
    }

    /**
     * Replaces the whole settings object and fires one event.
     */
    public void setMetricSettings(MultipleMetricSettings metricSettings) {
        MultipleMetricSettings oldValue = getMetricSettings();
        this.metricSettings = metricSettings;
        firePropertyChange("metricSettings", oldValue, metricSettings);
    }

    // *************************************************************************
    // collection of controlPoints
    // *************************************************************************

    protected abstract List getControlPoints();

    /**
     * Returns null for an id with no control point, which is what drives creation versus reuse in
     * visitControlPoint.
     */
    protected abstract BPDControlPointImpl getControlPoint(BpmnObjectId
            bpmnId);

    // *************************************************************************
    // XML serialization
    // *************************************************************************

    public void propertiesToXML(Element element) {
        // Writes only category, nameVisible and metricSettings after the superclass properties, in
        // the same order propertiesFromXML reads them back; connection model and child collections
        // travel through visitChildren instead.
        super.propertiesToXML(element);
        categoryToXML(element);
        nameVisibleToXML(element);
        metricSettingsToXML(element);
    }

    /**
     * An empty array writes no element at all; categoryFromXML then leaves the field untouched,
     * which for a new object is the empty array. A null category would throw here on length.
     */
    protected void categoryToXML(Element parent) {
        String[] value = getCategory();
        if (value.length > 0) {
            Element element = new Element("category");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * A null value writes nothing, and reading it back yields FALSE, not null.
     */
    protected void nameVisibleToXML(Element parent) {
        Boolean value = getNameVisible();
        if (value != null) {
            Element element = new Element("nameVisible");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Null settings write nothing; reading then keeps whatever settings the object already holds.
     */
    protected void metricSettingsToXML(Element parent) {
        MultipleMetricSettings value = getMetricSettings();
        if (value != null) {
            Element element = new Element("metricSettings");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }


    // *************************************************************************
    // XML deserialization
    // *************************************************************************

    public void propertiesFromXML(Element element) throws BpmnException {
        // Each reader assigns the field directly, so restoring from XML fires no property-change
        // events.
        super.propertiesFromXML(element);
        categoryFromXML(element);
        nameVisibleFromXML(element);
        metricSettingsFromXML(element);
    }

    /**
     * A missing element leaves category unchanged instead of resetting it, unlike nameVisible.
     */
    protected void categoryFromXML(Element element) throws BpmnException {
        Element child = element.getChild("category");
        if (child != null) {
            category = XMLHelper.stringArrayFromXML(child);
        }
    }

    /**
     * Absence is read as FALSE, matching the field's initial value.
     */
    protected void nameVisibleFromXML(Element element) throws BpmnException {
        Element child = element.getChild("nameVisible");
        if (child != null) {
            nameVisible = XMLHelper.BooleanFromXML(child);
        } else {
            nameVisible = Boolean.FALSE;
        }
    }

    /**
     * A missing element keeps the current settings, for a new object the 32-slot default.
     */
    protected void metricSettingsFromXML(Element element) throws BpmnException {
        Element child = element.getChild("metricSettings");
        if (child != null) {
            metricSettings = XMLHelper.multipleMetricSettingsFromXML(child);
        }
    }

    // *************************************************************************
    // Internal methods
    // *************************************************************************

    public void visitChildren(BPDVisitor visitor) throws BpmnException {
        // Children are visited in a fixed order: superclass children, then scenario configs,
        // connection model and control points.
        super.visitChildren(visitor);
        visitSimulationScenarioConfig(visitor);
        visitConnectionModel(visitor);
        visitControlPoint(visitor);
    }

    public void visitChildren(Element element,
            BPDVisitor visitor) throws BpmnException {
        // Same order as the live walk; each step points the visitor's parent element at the child
        // element it handles and sets it back to this element afterwards.
        super.visitChildren(element, visitor);
        visitSimulationScenarioConfig(element, visitor);
        visitConnectionModel(element, visitor);
        visitControlPoint(element, visitor);
    }

    /**
     * Each config is accepted under the role "simulationScenarioConfig", the same name the
     * element-based variant looks for among child elements.
     */
    protected void visitSimulationScenarioConfig(BPDVisitor visitor)
            throws BpmnException {
        List hosts = getSimulationScenarioConfigs();
        for (int i = 0; i < hosts.size(); i++) {
            BPDSimulationScenarioFlowConfigImpl host =
                    (BPDSimulationScenarioFlowConfigImpl) hosts.get(i);
            host.accept("simulationScenarioConfig", visitor);
        }
    }

    /**
     * Builds a new config for an id that appears in the XML but not in the model.
     */
    protected abstract BPDSimulationScenarioFlowConfigImpl
            createForRestoreSimulationScenarioConfig(
            BPDObjectIdImpl bpdId, Element element) throws BpmnException;

    protected void visitSimulationScenarioConfig(Element element,
            BPDVisitor visitor) throws BpmnException {
        // Reconciliation starts with the ids of all current configs. Each XML child whose id
        // resolves is struck from the set and visited in place; an unknown id gets a new config.
        // Example: model holds A and B, XML holds B and C, so B is visited, C is created and A,
        // still in the set, is removed below.
        Set existingIds = getIdsOfExistingObjects(
                getSimulationScenarioConfigs());
        List children = element.getChildren("simulationScenarioConfig");
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            // Set before the id is read and the child visited, so both work with this child as the
            // visitor's context.
            visitor.setParentElement(child);

            // Get the BpmnId from the element.
            BPDObjectIdImpl bpdId = getOrCreateObjectId(child);

            BPDSimulationScenarioFlowConfigImpl simulationScenarioConfig =
                    getSimulationScenarioConfig(bpdId);

            if (simulationScenarioConfig != null) {
                existingIds.remove(simulationScenarioConfig.getBpmnId());
                simulationScenarioConfig.accept(child, visitor);
            } else {
                createForRestoreSimulationScenarioConfig(bpdId, child).
                        accept(child, visitor);
            }
        }

        // Remove all the objects that weren't in the XML element.
        Iterator iterator = existingIds.iterator();
        while (iterator.hasNext()) {
            BpmnObjectId bpmnId = (BpmnObjectId) iterator.next();
            BPDSimulationScenarioFlowConfigImpl bpmnObjectImpl =
                    getSimulationScenarioConfig(bpmnId);
            // The lookup is repeated per leftover id and only a config still found is removed.
            if (bpmnObjectImpl != null) {
                bpmnObjectImpl.remove();
            }
        }
        // Restores this flow's element as the visitor context so the following connection-model
        // and control-point steps see the right parent.
        visitor.setParentElement(element);
    }

    protected void visitConnectionModel(BPDVisitor visitor)
            throws BpmnException {
        // A null connection model is simply not visited.
        BPDConnectionModel value = getConnectionModel();
        if (value != null) {
            value.accept("connectionModel", visitor);
        }
    }

    /**
     * Builds the connection model from its element; called every time one is present, with no
     * lookup of an existing model.
     */
    protected abstract BPDVisitorHost createForRestoreConnectionModel(
            Element element) throws BpmnException;

    protected void visitConnectionModel(Element element,
            BPDVisitor visitor) throws BpmnException {
        // getChild yields only the first "connectionModel" child, so at most one model is
        // restored; without one the current model is left as it is and the visitor context is not
        // touched.
        Element child = element.getChild("connectionModel");
        if (child != null) {
            visitor.setParentElement(child);
            createForRestoreConnectionModel(child).accept(child, visitor);
            visitor.setParentElement(element);
        }
    }

    protected void visitControlPoint(BPDVisitor visitor)
            throws BpmnException {
        // Each control point is accepted under the role "controlPoint", matching the child element
        // name read by the element-based variant.
        List hosts = getControlPoints();
        for (int i = 0; i < hosts.size(); i++) {
            BPDControlPointImpl host =
                    (BPDControlPointImpl) hosts.get(i);
            host.accept("controlPoint", visitor);
        }
    }

    /**
     * Builds a new control point for an id present in the XML but unknown to the model.
     */
    protected abstract BPDControlPointImpl
            createForRestoreControlPoint(
            BPDObjectIdImpl bpdId, Element element) throws BpmnException;

    protected void visitControlPoint(Element element,
            BPDVisitor visitor) throws BpmnException {
        // Same reconciliation as for scenario configs: ids seen in the XML are kept and visited,
        // new ids are created, and ids left in the set afterwards are removed.
        Set existingIds = getIdsOfExistingObjects(getControlPoints());
        List children = element.getChildren("controlPoint");
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            visitor.setParentElement(child);

            // Get the BpmnId from the element.
            BPDObjectIdImpl bpdId = getOrCreateObjectId(child);

            BPDControlPointImpl controlPoint =
                    getControlPoint(bpdId);

            if (controlPoint != null) {
                existingIds.remove(controlPoint.getBpmnId());
                controlPoint.accept(child, visitor);
            } else {
                createForRestoreControlPoint(bpdId, child).
                        accept(child, visitor);
            }
        }

        // Remove all the objects that weren't in the XML element.
        Iterator iterator = existingIds.iterator();
        while (iterator.hasNext()) {
            BpmnObjectId bpmnId = (BpmnObjectId) iterator.next();
            BPDControlPointImpl bpmnObjectImpl =
                    getControlPoint(bpmnId);
            if (bpmnObjectImpl != null) {
                bpmnObjectImpl.remove();
            }
        }
        visitor.setParentElement(element);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so each mutable field is replaced below to keep the
        // copy from sharing state with the original. The validator is cleared because it is bound
        // to the original; getPropertyValidator rebuilds it for the clone on demand.
        BPDFlowImplAG clone = (BPDFlowImplAG)super.clone();
        clone.nameVisibleValidator = null;
        if (clone.category != null)
            clone.category = clone.category.clone();

        // Copies straight from the field rather than the abstract accessor; every element must be
        // a BPDBeanPropertiesImpl, and a null list throws.
        ArrayList clonedSimulationScenarioConfig = new ArrayList();
        for (int i = 0; i < clone.simulationScenarioConfigs.size(); i++) {
            clonedSimulationScenarioConfig.add(
                    ((BPDBeanPropertiesImpl)clone.simulationScenarioConfigs.
                    get(i)).clone());
        }
    
        
        clone.simulationScenarioConfigs = clonedSimulationScenarioConfig;

        if (clone.connectionModel != null) {
            clone.connectionModel = (BPDConnectionModel) ((BPDBeanPropertiesImpl)clone.connectionModel).clone();
        }

        if (clone.metricSettings != null) {
            clone.metricSettings = clone.metricSettings.clone();
        }

        // Control points are deep-copied the same way, one clone per element, into a fresh list.
        ArrayList clonedControlPoint = new ArrayList();
        for (int i = 0; i < clone.controlPoints.size(); i++) {
            clonedControlPoint.add(
                    ((BPDBeanPropertiesImpl)clone.controlPoints.
                    get(i)).clone());
        }
    
        
        clone.controlPoints = clonedControlPoint;

        return clone;
    }    
    
    /**
     * Only control points contribute dependencies; each gets the location extended by its object
     * id. Example: location "flow/" and a control point with id 7 pass "flow/controlPoint:7/"
     * down.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
        for (Iterator iter = getControlPoints().iterator(); iter.hasNext();) {
            BPDControlPointImpl o = (BPDControlPointImpl) iter.next();
            String newlocation = location + "controlPoint:" + o.getBpmnId().getObjectId() + "/";
            o.internalFindDependencies(sourceId, newlocation, l);
        }
    }
    
    /**
     * The non-short-circuit |= makes every control point apply the updates even after one reports
     * a change; the result is true if any did, e.g. false, true, false gives true.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean rc = false;
        for (Iterator iter = getControlPoints().iterator(); iter.hasNext();) {
            BPDControlPointImpl o = (BPDControlPointImpl) iter.next();
            rc |= o.updateExternalDependencies(dependencyUpdates);
        }
        return rc;
    }

    // *************************************************************************
    // Instance fields
    // *************************************************************************

    //! The category of the flow.
    protected String[] category = new String[0];

    //! Whether the flow's name is shown.
    protected Boolean nameVisible = Boolean.FALSE;

    //! The associated connection model, if known.
    protected BPDConnectionModel connectionModel = null;

    //! Metric settings used to control how additional metrics are collected
    protected MultipleMetricSettings metricSettings =
            new MultipleMetricSettings(32);

    /**
     * Transient, so serialization leaves it out; it is recreated lazily by getPropertyValidator
     * and nulled in clone.
     */
    protected transient BooleanPropertyValidator nameVisibleValidator;

    //! The collection of simulation scenario configs.
    protected ArrayList simulationScenarioConfigs = new ArrayList();

    //! The collection of control points.
    protected ArrayList controlPoints = new ArrayList();
}
