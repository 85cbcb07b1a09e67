/*
 * Keeps the shared state of a pool-like model object: a name, a restricted name, a view dimension,
 * an auto-tracking flag, and eight child collections (lanes, milestones, input and output
 * parameters, private variables, epvs, tracked fields and searchable fields). String-keyed
 * property access, validators and XML reading and writing handle the four scalar properties, and
 * any other name is passed on to the superclass. The two visitChildren forms walk the children in
 * one fixed order: the first simply visits them, and the second matches them against XML child
 * elements by id, updating matches, creating missing ones and removing the rest. Validation,
 * dependency search, dependency update and cloning each reach every child collection. Subclasses
 * supply the list and by-id accessors and the factories used when restoring.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnLane;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.validators.TrackingGroupPropertyValidator;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.view.BPDViewSize;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.BPDPoolNamePropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * 
 * This class provides container like properties for BPDObjects.
 *
 */
public abstract class BPDPoolImplAG extends BPDObjectImpl implements Cloneable, Serializable {
	
    /**
     * Written as the "name" XML element and checked by a validator that is given a length of 64.
     */
    protected String name = null;
    /**
     * Written as the "restrictedName" XML element and checked by a TrackingGroupPropertyValidator.
     */
    protected String restrictedName = null;
  
    /**
     * Listed and readable through the property API, but setPropertyValue has no branch for it, so
     * it changes only through dimensionFromXML or a subclass; clone gives each copy its own
     * instance.
     */
    protected BPDViewSize dimension;
    /**
     * Starts as FALSE and is set back to FALSE when the XML being read has no autoTrackingEnabled
     * element.
     */
    protected Boolean autoTrackingEnabled = Boolean.FALSE; 

    /**
     * Built lazily by getPropertyValidator and bound to this object through setModelObject;
     * transient, so they are not serialized and are rebuilt on first use after deserialization.
     */
    protected transient BPDPoolNamePropertyValidator nameValidator;
    protected transient TrackingGroupPropertyValidator restrictedNameValidator;
    protected transient BooleanPropertyValidator autoTrackingEnabledValidator; 

    /**
     * Each of the eight child lists holds model objects that validate casts to TWModelObject and
     * clone casts to BPDBeanPropertiesImpl; clone copies these fields directly, while every other
     * method here reaches the children through the abstract getters.
     */
    protected ArrayList lanes = new ArrayList();
    
    protected ArrayList milestones = new ArrayList();
    
    protected ArrayList inputParameters = new ArrayList();
    
    protected ArrayList outputParameters = new ArrayList();
    
    protected ArrayList privateVariables = new ArrayList();
    
    protected ArrayList epvs = new ArrayList();
    
    protected ArrayList trackedFields = new ArrayList();
    
    protected ArrayList searchableFields = new ArrayList();
     
    /**
     * Package-private, so only code in this package can build a pool; the id goes straight to the
     * superclass.
     */
    BPDPoolImplAG(BPDObjectIdImpl bpdObjectId) {
        super(bpdObjectId);
    }

    /**
     * Returns one cached validator per property, creating it on first request. For "name" the
     * first call builds and binds the validator and later calls return that same object;
     * "dimension" and unknown names get whatever the superclass returns.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
	    // Stays null for any property name not handled below, which triggers the superclass
	    // fallback.
	    Object o = null;
        if ("name".equals(propertyName)) {
            if (nameValidator == null) {   
                nameValidator = new BPDPoolNamePropertyValidator();
                nameValidator.setModelObject(this);
                nameValidator.setPropertyName("name");
                nameValidator.setLength(64);
        		}        
               	o = nameValidator;
    		} 
        else if ("restrictedName".equals(propertyName)) {
            if (restrictedNameValidator == null) {
            	restrictedNameValidator = new TrackingGroupPropertyValidator();
            	restrictedNameValidator.setModelObject(this);
            	restrictedNameValidator.setPropertyName("restrictedName");                             
              	}
               	o = restrictedNameValidator;
		} 
        else if ("autoTrackingEnabled".equals(propertyName)) {      
        	if (autoTrackingEnabledValidator == null) {                    	
        		autoTrackingEnabledValidator = new BooleanPropertyValidator();
        		autoTrackingEnabledValidator.setModelObject(this);
        		autoTrackingEnabledValidator.setPropertyName("autoTrackingEnabled");                             
        	}
        	o = autoTrackingEnabledValidator;
        }
    	// Delegation happens only when none of the three branches matched, so a subclass validator
    	// never overrides these three names.
    	if ( o == null)
    		o = super.getPropertyValidator(propertyName);	       	 
        return (TWPropertyValidator) o;
    }
           
    /**
     * Adds this level's four names to the superclass list. "dimension" is listed although
     * setPropertyValue does not handle it, so setting it by name goes to the superclass.
     */
    public Collection<String> getPropertyNames() {
    	Collection<String> result = super.getPropertyNames();
        result.add("name");       
        result.add("restrictedName");
        result.add("dimension");
        result.add("autoTrackingEnabled");

        return result;
    }

    public Object getPropertyValue(String propertyName) {
        if ("name".equals(propertyName)) {
            return getName();
        }
        else if ("restrictedName".equals(propertyName)) {
            return getRestrictedName();
        }
        else if ("dimension".equals(propertyName)) {
            return getDimension();
        }
        else if ("autoTrackingEnabled".equals(propertyName)) {
            return getAutoTrackingEnabled();
        }
        return super.getPropertyValue(propertyName);
    }
    
    /**
     * Returns true for the three names it handles and casts the value to the setter's type, so a
     * value of the wrong type throws ClassCastException. Because the values are cast and not
     * converted, a null value is passed through to the setter.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if ("name".equals(propertyName)) {
            setName((String) propertyValue);
            return true;
        }
        else if ("restrictedName".equals(propertyName)) {
            setRestrictedName((String) propertyValue);
            return true;
        }
        else if ("autoTrackingEnabled".equals(propertyName)) {
            setAutoTrackingEnabled( (Boolean) propertyValue);
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }     

    /**
     * The superclass validates first. Then every child in each non-null list validates in the
     * fixed order lanes, milestones, input parameters, output parameters, private variables, epvs,
     * tracked fields, searchable fields. All errors are appended to the one caller-supplied
     * collection, so its order follows this traversal.
     */
    public void validate(Collection<ValidationError> validationErrors) {
      	super.validate(validationErrors);
  	    // A null list is skipped, so a subclass that returns null for a category adds no errors
  	    // for it.
  	    if (getLanes() != null) {
            Iterator iter = getLanes().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }    	
        }      
        if (getMilestones() != null) {
            Iterator iter = getMilestones().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }    	
        }      
        if (getInputParameters() != null) {
            Iterator iter = getInputParameters().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }    	
        }      
        if (getOutputParameters() != null) {
            Iterator iter = getOutputParameters().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }    	
        }      
        if (getPrivateVariables() != null) {
            Iterator iter = getPrivateVariables().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }    	
        }
        if (getEpvs() != null) { 
            Iterator iter = getEpvs().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }    	
        }
        if (getTrackedFields() != null) {
            Iterator iter = getTrackedFields().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }    	
        }
        if (getSearchableFields() != null) {
            Iterator iter = getSearchableFields().iterator();
            while (iter.hasNext()) {
                TWModelObject child = (TWModelObject) iter.next();
                child.validate(validationErrors);
            }    	
        }
    }   
      
    public String getName() {
        return name;
    }

    /**
     * The old value is read before the assignment so that listeners receive both the previous and
     * the new name.
     */
    public void setName(String name)
    {
        String oldValue = getName();
        this.name = name;
        firePropertyChange("name", oldValue, name);
    }

    public String getRestrictedName() {
        return restrictedName;
    }

    /**
     * Same pattern as setName: the old value is captured, the field is assigned, and then a
     * "restrictedName" change event fires.
     */
    public void setRestrictedName(String restrictedName)
    {        
    	String oldValue = getRestrictedName();
        this.restrictedName = restrictedName;
        firePropertyChange("restrictedName", oldValue, restrictedName);
    }

    
    public BPDViewSize getDimension() {
        return dimension;
    }

    
    public Boolean getAutoTrackingEnabled() {
        return autoTrackingEnabled;
    }

    /**
     * Null is accepted. In that case autoTrackingEnabledToXML writes no element, and reading that
     * XML back yields FALSE rather than null.
     */
    public void setAutoTrackingEnabled(Boolean autoTrackingEnabled) {
        Boolean oldValue = getAutoTrackingEnabled();
        this.autoTrackingEnabled = autoTrackingEnabled;
        firePropertyChange("autoTrackingEnabled", oldValue, autoTrackingEnabled);
    }

    
    
        
	/**
	 * Subclasses supply each child category as a list plus a lookup by id. The reconcile visitors
	 * treat a null lookup result as "not present" and create the child.
	 */
	protected abstract List getLanes();

	protected abstract BpmnLane getLane(BpmnObjectId bpmnId);
    
	protected abstract List getMilestones();

	protected abstract BPDMilestoneImpl getMilestone(BpmnObjectId bpmnId);
    
	protected abstract List getInputParameters();

	protected abstract BPDParameterImpl getInputParameter(BpmnObjectId bpmnId);
    
	protected abstract List getOutputParameters();

	protected abstract BPDParameterImpl getOutputParameter(BpmnObjectId bpmnId);
    
	protected abstract List getPrivateVariables();

	protected abstract BPDLocalVariableImpl getPrivateVariable(BpmnObjectId bpmnId);
    
	protected abstract List getEpvs();

	protected abstract BPDEpvReferenceImpl getEpv(BpmnObjectId bpmnId);
    
	protected abstract List getTrackedFields();

	protected abstract BPDTrackedFieldImpl getTrackedField(BpmnObjectId bpmnId);
    
	protected abstract List getSearchableFields();

	protected abstract BPDSearchableFieldImpl getSearchableField(BpmnObjectId bpmnId);

	/**
	 * The superclass properties go first, then name, restrictedName, dimension and
	 * autoTrackingEnabled in that order; a property whose value is null produces no element.
	 */
	public void propertiesToXML(Element element) {
        super.propertiesToXML(element);
        nameToXML(element);
        restrictedNameToXML(element);
        dimensionToXML(element);
        autoTrackingEnabledToXML(element);
	}

    protected void nameToXML(Element parent) {
        String value = getName();
        // Omitting null values keeps the XML free of empty elements, and nameFromXML then leaves
        // the field untouched on read.
        if ( value != null ) { 
            Element element = new Element("name");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void restrictedNameToXML(Element parent) {
        String value = getRestrictedName();
        if ( value != null ) { 
            Element element = new Element("restrictedName");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void dimensionToXML(Element parent) {
        BPDViewSize value = getDimension();
        if ( value != null ) { 
            Element element = new Element("dimension");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void autoTrackingEnabledToXML(Element parent) {
        Boolean value = getAutoTrackingEnabled();
        if ( value != null ) { 
            Element element = new Element("autoTrackingEnabled");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    
	/**
	 * Reads the same four elements written by propertiesToXML. It assigns the fields directly
	 * rather than calling the setters, so loading fires no property-change events.
	 */
	public void propertiesFromXML(Element element) throws BpmnException {
        super.propertiesFromXML(element);
        nameFromXML(element);
        restrictedNameFromXML(element);
        dimensionFromXML(element);    
        autoTrackingEnabledFromXML(element);        
    }

    protected void nameFromXML(Element element)
            throws BpmnException {
        Element child = element.getChild("name");
        if (child != null) {
            // If the element is absent the current name is kept, unlike autoTrackingEnabled, which
            // is reset.
            name = XMLHelper.stringFromXML(child);
        }
    }    
    
    protected void restrictedNameFromXML(Element element)
        throws BpmnException {
        Element child = element.getChild("restrictedName");
        if (child != null) {
            restrictedName = XMLHelper.stringFromXML(child);
        }
    }    

    protected void dimensionFromXML(Element element)
            throws BpmnException {
        Element child = element.getChild("dimension");
        if (child != null) {
            // This object is passed along with the element, unlike the string and Boolean readers.
            dimension =  XMLHelper.bPDViewSizeFromXML(this, child);
        }
    }
    
    protected void autoTrackingEnabledFromXML(Element element)
            throws BpmnException {
        Element child = element.getChild("autoTrackingEnabled");
        if (child != null) {
            autoTrackingEnabled = XMLHelper.BooleanFromXML(child);
        }
        else {
            // A missing element means FALSE, so a pool saved with a null flag is read back as
            // FALSE.
            autoTrackingEnabled = Boolean.FALSE;
        }            
	}    
    
	/**
	 * Visits the superclass children first, then each category in the same order that validate
	 * uses, passing each child the XML tag name of its category.
	 */
	public void visitChildren(BPDVisitor visitor) throws BpmnException{
        super.visitChildren(visitor);
        visitLane(visitor);
        visitMilestone(visitor);
        visitInputParameter(visitor);
        visitOutputParameter(visitor);
        visitPrivateVariable(visitor);
        visitEpv(visitor);
        visitTrackedField(visitor);
        visitSearchableField(visitor);
    }

	/**
	 * Reconciles every child category against the given XML element in the same fixed order, after
	 * the superclass has reconciled its own children.
	 */
	public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
        super.visitChildren(element, visitor);
        visitLane(element, visitor);
        visitMilestone(element, visitor);
        visitInputParameter(element, visitor);
        visitOutputParameter(element, visitor);
        visitPrivateVariable(element, visitor);
        visitEpv(element, visitor);
        visitTrackedField(element, visitor);
        visitSearchableField(element, visitor);
    }   

    /**
     * The tag "lane" passed to accept is the same element name that visitLane(Element, ...) reads
     * back.
     */
    protected void visitLane(BPDVisitor visitor) throws BpmnException {
    	List hosts = getLanes();
    	for (int i = 0; i < hosts.size(); i++) {
    		BPDLaneImpl host = (BPDLaneImpl) hosts.get(i);
    		host.accept("lane", visitor);
        }
	}

    /**
     * Called only when an XML lane element carries an id that getLane cannot find; the result must
     * not be null, because accept is called on it at once.
     */
    protected abstract BPDLaneImpl createForRestoreLane(BPDObjectIdImpl bpmnId, Element element) throws BpmnException;

    /**
     * Matches the existing lanes against the XML "lane" children by id. Example: with lanes A and
     * B present and XML holding B and C, B is updated from its element, C is created from its
     * element, and A is removed after the loop.
     */
    protected void visitLane(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects(getLanes());
        List children = element.getChildren("lane");
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            // Each child element becomes the visitor's parent while that lane is handled; the pool
            // element is restored at the end, so the caller's visitor state is unchanged
            // afterward.
            visitor.setParentElement(child);
            // The id comes from the child element, or is created when the element has none, so a
            // new element always gets an id that can be used for the lookup.
            BPDObjectIdImpl bpmnId = getOrCreateObjectId(child);
            BPDLaneImpl lane = (BPDLaneImpl) getLane(bpmnId);
            if (lane != null ) {
            	// Crossing off a matched id keeps that lane out of the removal pass below.
            	existingIds.remove(lane.getBpmnId());
            	lane.accept(child, visitor);
            }
            else {
                // The newly created lane is not in existingIds, so the removal pass cannot remove
                // it.
                lane = createForRestoreLane(bpmnId, child);
            	lane.accept(child, visitor);
            }
        }

        // Removal waits until every XML child has been matched; only ids that no element claimed
        // are still in the set here.
        Iterator iterator = existingIds.iterator();
        while (iterator.hasNext()) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            BPDLaneImpl bpmnObjectImpl = (BPDLaneImpl) getLane(objectId);
            // A lookup that now returns null is skipped rather than dereferenced.
            if (bpmnObjectImpl != null)
                bpmnObjectImpl.remove();
        }
        // Puts the pool element back as the visitor's parent before the next category is
        // reconciled.
        visitor.setParentElement(element);
	}
    
    /**
     * Visits each milestone by index, tagging it "milestone" to match the element name read back
     * on restore.
     */
    protected void visitMilestone(BPDVisitor visitor) throws BpmnException {
    	List hosts = getMilestones();
    	for (int i = 0; i < hosts.size(); i++) {
    		BPDMilestoneImpl host = (BPDMilestoneImpl) hosts.get(i);
    		host.accept("milestone", visitor);
        }
	}

    protected abstract BPDMilestoneImpl createForRestoreMilestone(BPDObjectIdImpl bpmnId, Element element) throws BpmnException;

    /**
     * Same reconcile as the lane version but over "milestone" elements: matched milestones are
     * updated, unknown ids go through createForRestoreMilestone, and milestones with no element
     * are removed.
     */
    protected void visitMilestone(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects(getMilestones());
        List children = element.getChildren("milestone");
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            visitor.setParentElement(child);
            BPDObjectIdImpl bpmnId = getOrCreateObjectId(child);
            BPDMilestoneImpl milestone = getMilestone(bpmnId);
            if (milestone != null ) {
            	existingIds.remove(milestone.getBpmnId());
            	milestone.accept(child, visitor);
            }
            else {
                milestone = createForRestoreMilestone(bpmnId, child);
            	milestone.accept(child, visitor);
            }
        }

        Iterator iterator = existingIds.iterator();
        while (iterator.hasNext()) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            BPDMilestoneImpl bpmnObjectImpl = getMilestone(objectId);
            if (bpmnObjectImpl != null)
                bpmnObjectImpl.remove();
        }
        visitor.setParentElement(element);
	}
    
    /**
     * Visits input parameters under the tag "inputParameter".
     */
    protected void visitInputParameter(BPDVisitor visitor) throws BpmnException {
    	List hosts = getInputParameters();
    	for (int i = 0; i < hosts.size(); i++) {
    		BPDParameterImpl host = (BPDParameterImpl) hosts.get(i);
    		host.accept("inputParameter", visitor);
        }
	}

    protected abstract BPDParameterImpl createForRestoreInputParameter(BPDObjectIdImpl bpmnId, Element element) throws BpmnException;

    /**
     * Reconciles "inputParameter" elements; missing ones are built by
     * createForRestoreInputParameter, and parameters absent from the XML are removed after all
     * elements are handled.
     */
    protected void visitInputParameter(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects(getInputParameters());
        List children = element.getChildren("inputParameter");
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            visitor.setParentElement(child);
            BPDObjectIdImpl bpmnId = getOrCreateObjectId(child);
            BPDParameterImpl inputParameter = getInputParameter(bpmnId);
            if (inputParameter != null ) {
            	existingIds.remove(inputParameter.getBpmnId());
            	inputParameter.accept(child, visitor);
            }
            else {
            	inputParameter = createForRestoreInputParameter(bpmnId, child);
            	inputParameter.accept(child, visitor);
            }
        }

        Iterator iterator = existingIds.iterator();
        while (iterator.hasNext()) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            BPDParameterImpl bpmnObjectImpl = getInputParameter(objectId);
            if (bpmnObjectImpl != null)
                bpmnObjectImpl.remove();
        }
        visitor.setParentElement(element);
	}
    
    /**
     * Output parameters share BPDParameterImpl with input parameters; only the tag
     * "outputParameter" and the list keep them apart.
     */
    protected void visitOutputParameter(BPDVisitor visitor) throws BpmnException {
    	List hosts = getOutputParameters();
    	for (int i = 0; i < hosts.size(); i++) {
    		BPDParameterImpl host = (BPDParameterImpl) hosts.get(i);
    		host.accept("outputParameter", visitor);
        }
	}

    protected abstract BPDParameterImpl createForRestoreOutputParameter(BPDObjectIdImpl bpmnId, Element element) throws BpmnException;

    /**
     * Reconciles "outputParameter" elements against getOutputParameters only, so an input
     * parameter with the same id is neither matched nor removed here.
     */
    protected void visitOutputParameter(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects(getOutputParameters());
        List children = element.getChildren("outputParameter");
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            visitor.setParentElement(child);
            BPDObjectIdImpl bpmnId = getOrCreateObjectId(child);
            BPDParameterImpl outputParameter = getOutputParameter(bpmnId);
            if (outputParameter != null ) {
            	existingIds.remove(outputParameter.getBpmnId());
            	outputParameter.accept(child, visitor);
            }
            else {
                outputParameter = createForRestoreOutputParameter(bpmnId, child);
            	outputParameter.accept(child, visitor);
            }
        }

        Iterator iterator = existingIds.iterator();
        while (iterator.hasNext()) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            BPDParameterImpl bpmnObjectImpl = getOutputParameter(objectId);
            if (bpmnObjectImpl != null)
                bpmnObjectImpl.remove();
        }
        visitor.setParentElement(element);
	}
    
    /**
     * Private variables are visited under the tag "privateVariable".
     */
    protected void visitPrivateVariable(BPDVisitor visitor) throws BpmnException {
    	List hosts = getPrivateVariables();
    	for (int i = 0; i < hosts.size(); i++) {
    		BPDLocalVariableImpl host = (BPDLocalVariableImpl) hosts.get(i);
    		host.accept("privateVariable", visitor);
        }
	}

    protected abstract BPDLocalVariableImpl createForRestorePrivateVariable(BPDObjectIdImpl bpmnId, Element element) throws BpmnException;

    /**
     * Reconciles "privateVariable" elements; unmatched ids are created through
     * createForRestorePrivateVariable, and variables with no element are removed last.
     */
    protected void visitPrivateVariable(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects(getPrivateVariables());
        List children = element.getChildren("privateVariable");
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            visitor.setParentElement(child);
            BPDObjectIdImpl bpmnId = getOrCreateObjectId(child);
            BPDLocalVariableImpl privateVariable = getPrivateVariable(bpmnId);
            if (privateVariable != null ) {
            	existingIds.remove(privateVariable.getBpmnId());
            	privateVariable.accept(child, visitor);
            }
            else {
                privateVariable = createForRestorePrivateVariable(bpmnId, child);
            	privateVariable.accept(child, visitor);
            }
        }

        Iterator iterator = existingIds.iterator();
        while (iterator.hasNext()) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            BPDLocalVariableImpl bpmnObjectImpl = getPrivateVariable(objectId);
            if (bpmnObjectImpl != null)
                bpmnObjectImpl.remove();
        }
        visitor.setParentElement(element);
	}
    
    /**
     * Epv references are visited under the tag "epv".
     */
    protected void visitEpv(BPDVisitor visitor) throws BpmnException {
    	List hosts = getEpvs();
    	for (int i = 0; i < hosts.size(); i++) {
    		BPDEpvReferenceImpl host = (BPDEpvReferenceImpl) hosts.get(i);
    		host.accept("epv", visitor);
        }
	}

    protected abstract BPDEpvReferenceImpl createForRestoreEpv(BPDObjectIdImpl bpmnId, Element element) throws BpmnException;

    /**
     * Reconciles "epv" elements with the same update, create and remove steps, ending with the
     * pool element restored as the visitor's parent.
     */
    protected void visitEpv(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects(getEpvs());
        List children = element.getChildren("epv");
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            visitor.setParentElement(child);
            BPDObjectIdImpl bpmnId = getOrCreateObjectId(child);
            BPDEpvReferenceImpl epv = getEpv(bpmnId);
            if (epv != null ) {
            	existingIds.remove(epv.getBpmnId());
            	epv.accept(child, visitor);
            }
            else {
                epv = createForRestoreEpv(bpmnId, child);
            	epv.accept(child, visitor);
            }
        }

        Iterator iterator = existingIds.iterator();
        while (iterator.hasNext()) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            BPDEpvReferenceImpl bpmnObjectImpl = getEpv(objectId);
            if (bpmnObjectImpl != null)
                bpmnObjectImpl.remove();
        }
        visitor.setParentElement(element);
	}
    
    /**
     * Tracked fields are visited under the tag "trackedField".
     */
    protected void visitTrackedField(BPDVisitor visitor) throws BpmnException {
    	List hosts = getTrackedFields();
    	for (int i = 0; i < hosts.size(); i++) {
    		BPDTrackedFieldImpl host = (BPDTrackedFieldImpl) hosts.get(i);
    		host.accept("trackedField", visitor);
        }
	}

    protected abstract BPDTrackedFieldImpl createForRestoreTrackedField(BPDObjectIdImpl bpmnId, Element element) throws BpmnException;

    /**
     * Reconciles "trackedField" elements; fields whose ids appear in no element are removed after
     * the loop.
     */
    protected void visitTrackedField(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects(getTrackedFields());
        List children = element.getChildren("trackedField");
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            visitor.setParentElement(child);
            BPDObjectIdImpl bpmnId = getOrCreateObjectId(child);
            BPDTrackedFieldImpl trackedField = getTrackedField(bpmnId);
            if (trackedField != null ) {
            	existingIds.remove(trackedField.getBpmnId());
            	trackedField.accept(child, visitor);
            }
            else {
                trackedField = createForRestoreTrackedField(bpmnId, child);
            	trackedField.accept(child, visitor);
            }
        }

        Iterator iterator = existingIds.iterator();
        while (iterator.hasNext()) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            BPDTrackedFieldImpl bpmnObjectImpl = getTrackedField(objectId);
            if (bpmnObjectImpl != null)
                bpmnObjectImpl.remove();
        }
        visitor.setParentElement(element);
	}
    
    /**
     * Searchable fields come last in every traversal and are visited under the tag
     * "searchableField".
     */
    protected void visitSearchableField(BPDVisitor visitor) throws BpmnException {
    	List hosts = getSearchableFields();
    	for (int i = 0; i < hosts.size(); i++) {
    		BPDSearchableFieldImpl host = (BPDSearchableFieldImpl) hosts.get(i);
    		host.accept("searchableField", visitor);
        }
	}

    protected abstract BPDSearchableFieldImpl createForRestoreSearchableField(BPDObjectIdImpl bpmnId, Element element) throws BpmnException;

    /**
     * Reconciles "searchableField" elements, the final category handled by visitChildren(Element,
     * BPDVisitor).
     */
    protected void visitSearchableField(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects(getSearchableFields());
        List children = element.getChildren("searchableField");
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            visitor.setParentElement(child);
            BPDObjectIdImpl bpmnId = getOrCreateObjectId(child);
            BPDSearchableFieldImpl searchableField = getSearchableField(bpmnId);
            if (searchableField != null ) {
            	existingIds.remove(searchableField.getBpmnId());
            	searchableField.accept(child, visitor);
            }
            else {
                searchableField = createForRestoreSearchableField(bpmnId, child);
            	searchableField.accept(child, visitor);
            }
        }

        Iterator iterator = existingIds.iterator();
        while (iterator.hasNext()) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            BPDSearchableFieldImpl bpmnObjectImpl = getSearchableField(objectId);
            if (bpmnObjectImpl != null)
                bpmnObjectImpl.remove();
        }
        visitor.setParentElement(element);
	}
    
	/**
	 * super.clone copies the fields shallowly, so this method replaces everything that must not be
	 * shared. The validators are cleared because each one is bound to the original through
	 * setModelObject; the copy rebuilds its own on demand. The dimension and every child are
	 * cloned, so later edits to one copy leave the other unchanged.
	 */
	public Object clone() throws CloneNotSupportedException {
        BPDPoolImplAG clone = (BPDPoolImplAG) super.clone();
        clone.nameValidator = null;
        clone.restrictedNameValidator = null;
        clone.autoTrackingEnabledValidator = null;
        
        if (clone.dimension != null) {
        	// The dimension must be a BPDBeanPropertiesImpl at runtime; otherwise this cast throws
        	// ClassCastException.
        	clone.dimension = (BPDViewSize) ((BPDBeanPropertiesImpl) clone.dimension).clone();
        }
        
        // A fresh list is needed because the shallow copy still points at the original list;
        // adding the clones to that list would change the original.
        ArrayList clonedLane = new ArrayList();
        for (int i = 0; i < clone.lanes.size(); i++) {
            clonedLane.add(((BPDBeanPropertiesImpl)clone.lanes.get(i)).clone());
        }
        clone.lanes = clonedLane;
        
        ArrayList clonedMilestone = new ArrayList();
        for (int i = 0; i < clone.milestones.size(); i++) {
            clonedMilestone.add(((BPDBeanPropertiesImpl)clone.milestones.get(i)).clone());
        }
        clone.milestones = clonedMilestone;
        
        ArrayList clonedInputParameter = new ArrayList();
        for (int i = 0; i < clone.inputParameters.size(); i++) {
            clonedInputParameter.add(((BPDBeanPropertiesImpl)clone.inputParameters.get(i)).clone());
        }
        clone.inputParameters = clonedInputParameter;
        
        ArrayList clonedOutputParameter = new ArrayList();
        for (int i = 0; i < clone.outputParameters.size(); i++) {
            clonedOutputParameter.add(((BPDBeanPropertiesImpl)clone.outputParameters.get(i)).clone());
        }
        clone.outputParameters = clonedOutputParameter;
        
        ArrayList clonedPrivateVariable = new ArrayList();
        for (int i = 0; i < clone.privateVariables.size(); i++) {
            clonedPrivateVariable.add(((BPDBeanPropertiesImpl)clone.privateVariables.get(i)).clone());
        }
        clone.privateVariables = clonedPrivateVariable;
        
        ArrayList clonedEpv = new ArrayList();
        for (int i = 0; i < clone.epvs.size(); i++) {
            clonedEpv.add(((BPDBeanPropertiesImpl)clone.epvs.get(i)).clone());
        }
        clone.epvs = clonedEpv;
        
        ArrayList clonedTrackedField = new ArrayList();
        for (int i = 0; i < clone.trackedFields.size(); i++) {
            clonedTrackedField.add(((BPDBeanPropertiesImpl)clone.trackedFields.get(i)).clone());
        }
        clone.trackedFields = clonedTrackedField;
        
        ArrayList clonedSearchableField = new ArrayList();
        for (int i = 0; i < clone.searchableFields.size(); i++) {
            clonedSearchableField.add(((BPDBeanPropertiesImpl)clone.searchableFields.get(i)).clone());
        }
        clone.searchableFields = clonedSearchableField;
        
        return clone;
	}
	
    /**
     * Each child gets a location made of the incoming path, the category tag, its object id and a
     * slash. Example: with location "pool/" and a lane whose id is L1, the lane sees
     * "pool/lane:L1/". Every dependency found is appended to the shared list l. Each getter must
     * return a non-null list, since no null check is made here.
     */
    public void internalFindDependencies(ID sourceId,
    		String location,
             List<PODependency> l) {
    	Iterator iter = getLanes().iterator();
    	while (iter.hasNext()) {
    		BPDLaneImpl o = (BPDLaneImpl)iter.next();
    		String newlocation = location + "lane:"+o.getBpmnId().getObjectId()+"/";
    		o.internalFindDependencies(sourceId, newlocation, l);
    	}
    	iter = getMilestones().iterator();
    	while (iter.hasNext()) {
    		BPDMilestoneImpl o = (BPDMilestoneImpl)iter.next();
    		String newlocation = location + "milestone:"+o.getBpmnId().getObjectId()+"/";
    		o.internalFindDependencies(sourceId, newlocation, l);
    	}
    	iter = getInputParameters().iterator();
    	while (iter.hasNext()) {
    		BPDParameterImpl o = (BPDParameterImpl)iter.next();
    		String newlocation = location + "inputParameter:"+o.getBpmnId().getObjectId()+"/";
    		o.internalFindDependencies(sourceId, newlocation, l);
    	}
    	iter = getOutputParameters().iterator();
    	while (iter.hasNext()) {
    		BPDParameterImpl o = (BPDParameterImpl)iter.next();
    		String newlocation = location + "outputParameter:"+o.getBpmnId().getObjectId()+"/";
    		o.internalFindDependencies(sourceId, newlocation, l);
    	}
    	iter = getPrivateVariables().iterator();
    	while (iter.hasNext()) {
    		BPDLocalVariableImpl o = (BPDLocalVariableImpl)iter.next();
    		String newlocation = location + "privateVariable:"+o.getBpmnId().getObjectId()+"/";
    		o.internalFindDependencies(sourceId, newlocation, l);
    	}
    	iter = getEpvs().iterator();
    	while (iter.hasNext()) {
    		BPDEpvReferenceImpl o = (BPDEpvReferenceImpl)iter.next();
    		String newlocation = location + "epv:"+o.getBpmnId().getObjectId()+"/";
    		o.internalFindDependencies(sourceId, newlocation, l);
    	}
    	iter = getTrackedFields().iterator();
    	while (iter.hasNext()) {
    		BPDTrackedFieldImpl o = (BPDTrackedFieldImpl)iter.next();
    		String newlocation = location + "trackedField:"+o.getBpmnId().getObjectId()+"/";
    		o.internalFindDependencies(sourceId, newlocation, l);
    	}
    	iter = getSearchableFields().iterator();
    	while (iter.hasNext()) {
    		BPDSearchableFieldImpl o = (BPDSearchableFieldImpl)iter.next();
    		String newlocation = location + "searchableField:"+o.getBpmnId().getObjectId()+"/";
    		o.internalFindDependencies(sourceId, newlocation, l);
    	}
    }
	
    /**
     * The non-short-circuit |= lets every child in every category apply the updates, even after
     * one has reported a change. The result is true if any child returned true: lanes false and
     * one milestone true gives true.
     */
    public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
    	boolean rc = false;
    	Iterator iter = getLanes().iterator();
    	while (iter.hasNext()) {
    		BPDLaneImpl o = (BPDLaneImpl)iter.next();
    		rc |= o.updateExternalDependencies(dependencyUpdates);
    	}
    	iter = getMilestones().iterator();
    	while (iter.hasNext()) {
    		BPDMilestoneImpl o = (BPDMilestoneImpl)iter.next();
    		rc |= o.updateExternalDependencies(dependencyUpdates);
    	}
    	iter = getInputParameters().iterator();
    	while (iter.hasNext()) {
    		BPDParameterImpl o = (BPDParameterImpl)iter.next();
    		rc |= o.updateExternalDependencies(dependencyUpdates);
    	}
    	iter = getOutputParameters().iterator();
    	while (iter.hasNext()) {
    		BPDParameterImpl o = (BPDParameterImpl)iter.next();
    		rc |= o.updateExternalDependencies(dependencyUpdates);
    	}
    	iter = getPrivateVariables().iterator();
    	while (iter.hasNext()) {
    		BPDLocalVariableImpl o = (BPDLocalVariableImpl)iter.next();
    		rc |= o.updateExternalDependencies(dependencyUpdates);
    	}
    	iter = getEpvs().iterator();
    	while (iter.hasNext()) {
    		BPDEpvReferenceImpl o = (BPDEpvReferenceImpl)iter.next();
    		rc |= o.updateExternalDependencies(dependencyUpdates);
    	}
    	iter = getTrackedFields().iterator();
    	while (iter.hasNext()) {
    		BPDTrackedFieldImpl o = (BPDTrackedFieldImpl)iter.next();
    		rc |= o.updateExternalDependencies(dependencyUpdates);
    	}
    	iter = getSearchableFields().iterator();
    	while (iter.hasNext()) {
    		BPDSearchableFieldImpl o = (BPDSearchableFieldImpl)iter.next();
    		rc |= o.updateExternalDependencies(dependencyUpdates);
    	}
    	return rc;
    }

}
