package com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDAbstractActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDProcessParameterMapping;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * BPDSubBpdActivityImplAG
 */
public abstract class BPDSubBpdActivityImplAG extends BPDAbstractActivityImplementation
        implements
        Cloneable,
        Serializable {

    /**
     * The reference to the attached sub process.
     */
    protected Reference<POType.BPD> attachedProcessId;

    /**
     * The expression that will evaluate the subprocess that will be executed
     */
    protected String dynamicSubProcessExpression = null;

    /**
     * the list of input parameter mappings to pass parameters to the subprocess
     */
    protected BPDProcessParameterMapping[] inputProcessParameterMapping = new BPDProcessParameterMapping[0];

    /**
     * the list of output parameter mappings to pass parameters from the subprocess to this task
     */
    protected BPDProcessParameterMapping[] outputProcessParameterMapping = new BPDProcessParameterMapping[0];

    /**
     * Transient and created lazily in getPropertyValidator, so it is null after deserialization
     * until first use.
     */
    protected transient StringPropertyValidator dynamicSubProcessExpressionValidator;

    /**
     * Construct an activity implementation object bound to a base activity.
     *
     * @param id             The ID for the new object.
     * @param activityObject The activity object this will bind to.
     */
    BPDSubBpdActivityImplAG(BPDObjectIdImpl id, BPDActivityImpl activityObject) {
        super(id, activityObject);
    }
    /**
     * Fetches the validator for a property of this object.
     * @param propertyName The name of the property.
     * @return a validator for the property, or null if none.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        TWPropertyValidator validator = null;
        if ("dynamicSubProcessExpression".equals(propertyName)) {
            if (dynamicSubProcessExpressionValidator == null) {
                dynamicSubProcessExpressionValidator = new StringPropertyValidator();
                dynamicSubProcessExpressionValidator.setModelObject(this);
                dynamicSubProcessExpressionValidator.setPropertyName("dynamicSubProcessExpression");
            }
            validator = dynamicSubProcessExpressionValidator;
        }
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }
    /**
     * Get the names of the properties in this bean.
     *
     * @return The names of the properties that can be got/set.
     */
    public Collection<String> getPropertyNames() {
        Collection<String> result = super.getPropertyNames();
        // All four names are listed, but setPropertyValue does not handle "attachedProcessId";
        // that name goes to the superclass.
        result.add("attachedProcessId");
        result.add("dynamicSubProcessExpression");
        result.add("inputProcessParameterMapping");
        result.add("outputProcessParameterMapping");
        return result;
    }

    /**
     * Get a property value from this object. This is a generic access to the
     * objects attributes. The propertyName is used to lookup the attribute and
     * the corresponding value is returned.
     *
     * @param propertyName The name of the property being fetched.
     * @return the value of the property; declare the object type based on the
     *         property name.
     */
    public Object getPropertyValue(String propertyName) {
        if ("attachedProcessId".equals(propertyName))
            return getAttachedProcessId();
        if ("dynamicSubProcessExpression".equals(propertyName))
            return getDynamicSubProcessExpression();
        if ("inputProcessParameterMapping".equals(propertyName))
            return getInputProcessParameterMapping();
        if ("outputProcessParameterMapping".equals(propertyName))
            return getOutputProcessParameterMapping();
        return super.getPropertyValue(propertyName);
    }

    /**
     * Set property values for the object. This is a generic assignment of values
     * to attributes of the object instance. The propertyName identifies the
     * property being set and the corresponding propertyValue must be of the
     * correct type.
     *
     * @param propertyName  The name of the property being set.
     * @param propertyValue The property value to set.
     * @return true if able to set the property value; otherwise the result of
     *         the superclass.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if ("dynamicSubProcessExpression".equals(propertyName)) {
            setDynamicSubProcessExpression((String)propertyValue);
            return true;
        }

        if ("inputProcessParameterMapping".equals(propertyName)) {
            setInputProcessParameterMapping((BPDProcessParameterMapping[])propertyValue);
            return true;
        }

        if ("outputProcessParameterMapping".equals(propertyName)) {
            setOutputProcessParameterMapping((BPDProcessParameterMapping[])propertyValue);
            return true;
        }

        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Return the attached process ID or null if not specified.
     *
     * @return the reference to the attached process
     */
    public Reference<POType.BPD> getAttachedProcessId() {
        return attachedProcessId;
    }

    /**
     * Return the expression used to determined the dynamic sub process that will be executed.
     * @return the expression.
     */
    public String getDynamicSubProcessExpression() {
        return dynamicSubProcessExpression;
    }

    /**
     * Set the expression used to determined the dynamic sub process that will be executed.
     * @param dynamicSubProcessExpression The new expression.
     */
    public void setDynamicSubProcessExpression(String dynamicSubProcessExpression) {
        String oldValue = getDynamicSubProcessExpression();
        this.dynamicSubProcessExpression = dynamicSubProcessExpression;
        firePropertyChange("dynamicSubProcessExpression", oldValue, dynamicSubProcessExpression);
    }

    /**
     * Property for the input parameter mapping array.
     *
     * @return the ProcessParameterMapping array
     */
    public BPDProcessParameterMapping[] getInputProcessParameterMapping() {
        return inputProcessParameterMapping;
    }

    /**
     * Property for the input parameter mapping array.
     *
     * @param index The index of the element to get.
     * @return the ProcessParameterMapping for the array
     */
    public BPDProcessParameterMapping getInputProcessParameterMapping(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0..length-1.
        return inputProcessParameterMapping[index];
    }

    /**
     * Property for the input parameter mapping array.
     *
     * @param inputProcessParameterMapping The new array of input parameter mapping elements.
     */
    protected void setInputProcessParameterMapping(BPDProcessParameterMapping[] inputProcessParameterMapping) {
        BPDProcessParameterMapping[] oldValue = getInputProcessParameterMapping();
        // The caller's array is kept as is, not copied; later changes to it bypass property change
        // events.
        this.inputProcessParameterMapping = inputProcessParameterMapping;
        firePropertyChange("inputProcessParameterMapping", oldValue, inputProcessParameterMapping);
    }

    /**
     * Property for the elements of the input parameter mapping.
     *
     * @param index The index of the element to replace.
     * @param inputProcessParameterMapping The input parameter mapping.
     */
    protected void setInputProcessParameterMapping(int index, final BPDProcessParameterMapping inputProcessParameterMapping) throws BpmnException {
        // Takes a snapshot before the write so listeners can see the earlier contents of the array
        // that is changed in place.
        BPDProcessParameterMapping[] oldValue = new BPDProcessParameterMapping[getInputProcessParameterMapping().length];
        System.arraycopy(this.inputProcessParameterMapping, 0, oldValue, 0, this.inputProcessParameterMapping.length);
        // Changes the shared array in place, so anyone holding the array from the getter sees the
        // new element as well.
        this.inputProcessParameterMapping[index] = inputProcessParameterMapping;
        firePropertyChange("inputProcessParameterMapping", oldValue, this.inputProcessParameterMapping);
    }

    /**
     * Property for the output parameter mapping array.
     *
     * @return the ProcessParameterMapping array
     */
    public BPDProcessParameterMapping[] getOutputProcessParameterMapping() {
        return outputProcessParameterMapping;
    }

    /**
     * Property for the output parameter mapping array.
     *
     * @param index The index of the element to get.
     * @return the ProcessParameterMapping for the array
     */
    public BPDProcessParameterMapping getOutputProcessParameterMapping(int index) {
        return outputProcessParameterMapping[index];
    }

    /**
     * Property for the output parameter mapping array.
     *
     * @param outputProcessParameterMapping The new array of output parameter mapping elements.
     */
    protected void setOutputProcessParameterMapping(BPDProcessParameterMapping[] outputProcessParameterMapping) {
        BPDProcessParameterMapping[] oldValue = getOutputProcessParameterMapping();
        this.outputProcessParameterMapping = outputProcessParameterMapping;
        firePropertyChange("outputProcessParameterMapping", oldValue, outputProcessParameterMapping);
    }

    /**
     * Property for the elements of the output parameter mapping.
     *
     * @param index The index of the element to replace.
     * @param outputProcessParameterMapping The output parameter mapping.
     */
    protected void setOutputProcessParameterMapping(int index, final BPDProcessParameterMapping outputProcessParameterMapping) throws BpmnException {
        // Snapshot taken before the write, since the element is replaced in the live array.
        BPDProcessParameterMapping[] oldValue = new BPDProcessParameterMapping[getOutputProcessParameterMapping().length];
        System.arraycopy(this.outputProcessParameterMapping, 0, oldValue, 0, this.outputProcessParameterMapping.length);
        this.outputProcessParameterMapping[index] = outputProcessParameterMapping;
        firePropertyChange("outputProcessParameterMapping", oldValue, this.outputProcessParameterMapping);
    }

    /**
     * Save all properties to XML. 
     * @param element Save all child properties and objects as children of this element.
     */
    public void propertiesToXML(Element element) {
        super.propertiesToXML(element);
        // Only the reference and the expression are written here; the mapping arrays are not
        // written by this method.
        attachedProcessIdToXML(element);
        dynamicSubProcessExpressionToXML(element);
    }
    
    /**
     * Save the {@link #attachedProcessId} property to XML.
     * @param parent The parent of this property value in the XML tree.
     */
    protected void attachedProcessIdToXML(Element parent) {
        Reference value = getAttachedProcessId();
        // A null reference writes no element, and reading it back leaves the field unchanged.
        if (value != null) {
            Element element = new Element("attachedProcessId");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }
    
    /**
     * Save the {@link #dynamicSubProcessExpression} property to XML.
     * @param parent The parent of this property value in the XML tree.
     */
    protected void dynamicSubProcessExpressionToXML(Element parent) {
        String value = getDynamicSubProcessExpression();
        if (value != null) {
            Element element = new Element("dynamicSubProcessExpression");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }
    
    /**
     * Update all properties from the XML. 
     * @param element Update all properties of this object from this element.
     * @throws BpmnException if any types cannot be converted from XML.
     */
    public void propertiesFromXML(Element element) throws com.alvilin.bpd.model.bpmn.BpmnException {
        super.propertiesFromXML(element);
        attachedProcessIdFromXML(element);
        dynamicSubProcessExpressionFromXML(element);
    }
    
    /**
     * Set the {@link #attachedProcessId} property from XML.
     * @param element The parent element for this property's content.
     * @throws BpmnException if the property cannot be converted from XML.
     */
    protected void attachedProcessIdFromXML(Element element) throws BpmnException {
        Element child = element.getChild("attachedProcessId");
        if (child != null) {
            // Assigned directly without firing an event; the cast relies on referenceFromXML being
            // passed POType.BPD.
            attachedProcessId = XMLHelper.referenceFromXML(POType.BPD, child);
        }
    }
    
    /**
     * Set the {@link #dynamicSubProcessExpression} property from XML.
     * @param element The parent element for this property's content.
     * @throws BpmnException if the property cannot be converted from XML.
     */
    protected void dynamicSubProcessExpressionFromXML(Element element) throws BpmnException {
        Element child = element.getChild("dynamicSubProcessExpression");
        if (child != null) {
            dynamicSubProcessExpression = XMLHelper.stringFromXML(child);
        }
    }
    
    /**
     * Support visitor operations on the following children:
     * <ul>
     * <li>{@link #inputProcessParameterMapping}: inputProcessParameterMapping</li>
     * <li>{@link #outputProcessParameterMapping}: outputProcessParameterMapping</li>
     * </ul>
     * @param visitor The visitor object for all of the attached children.
     */
    public void visitChildren(BPDVisitor visitor) throws BpmnException {
        super.visitChildren(visitor);
        visitInputProcessParameterMapping(visitor);
        visitOutputProcessParameterMapping(visitor);
    }

    /**
     * Support visitor operations for the following children with context:
     * <ul>
     * <li>{@link #inputProcessParameterMapping}: inputProcessParameterMapping</li>
     * <li>{@link #outputProcessParameterMapping}: outputProcessParameterMapping</li>
     * </ul>
     * @param element The element to pass context here.
     * @param visitor The visitor object for all of the attached children.
     */
    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
        super.visitChildren(element, visitor);
        visitInputProcessParameterMapping(element, visitor);
        visitOutputProcessParameterMapping(element, visitor);
    }

    /**
     * Visit all of the elements of {@link #inputProcessParameterMapping}.
     * @param visitor the visitor.
     */
    protected void visitInputProcessParameterMapping(BPDVisitor visitor) throws BpmnException {
        BPDProcessParameterMapping[] value = getInputProcessParameterMapping();
        // An empty array visits nothing, which is the case for a new object since both arrays
        // start with length zero.
        if (value.length > 0) {
            for (int i=0; i < value.length; ++i) {
                ((BPDVisitorHost)value[i]).accept("inputProcessParameterMapping", visitor);
            }
        }
    }

    /**
     * Find the ordered element in {@link #inputProcessParameterMapping} using the 
     * passed id.
     * @param objectId the element to find.
     * @return the correct element or null if not found.
     */
    protected abstract BPDProcessParameterMapping getInputProcessParameterMapping(BpmnObjectId objectId);

    /**
     * Remove the ordered element in {@link #inputProcessParameterMapping} using the 
     * passed id.
     * @param objectId the element to find.
     */
    protected abstract void removeInputProcessParameterMapping(BpmnObjectId objectId);

    /**
     * Create an object when the passed objectId and element cannot be found
     * in the parent object.
     * <br>When restoring data, the visit methods often need to create new objects 
     * because the objectId read from the attributes in the element cannot be found 
     * (e.g. when restoring a deleted object).
     * @param objectId the objectId to try to find the object. 
     * @param element the JDOM element for this operation, it is set as the context 
     * for the returned object.
     * @return an empty object that should setup to match the content of the 
     * element object.
     */
    protected abstract BPDVisitorHost createForRestoreInputProcessParameterMapping(BPDObjectIdImpl objectId, Element element) throws BpmnException;

    /**
     * Visit each element in {@link #inputProcessParameterMapping} using the context
     * of element.
     * @param element the context for this object visitor operation.
     * @param visitor the visitor.
     */
    protected void visitInputProcessParameterMapping(Element element, BPDVisitor visitor) throws BpmnException {
        // Collects every current id first; ids still in this set after the loop had no matching
        // child element.
        Set existingIds = getIdsOfExistingObjects(getInputProcessParameterMapping());
        List children = element.getChildren("inputProcessParameterMapping");
        // Returning early when there are no children skips both the removal step and the reset of
        // the parent element, so existing mappings are kept.
        if (children.isEmpty()) return; // no elements to visit
        for (int i = 0; i < children.size(); i++) {
            final Element child = (Element)children.get(i);
            // Each child becomes the visitor's parent context before its mapping is visited; it is
            // set back to element after the loop.
            visitor.setParentElement(child);
            BPDObjectIdImpl id = getOrCreateObjectId(child);
            BPDProcessParameterMapping inputProcessParameterMapping = getInputProcessParameterMapping(id);
            if (inputProcessParameterMapping != null) {
                // Marks this mapping as still present so the removal step keeps it.
                existingIds.remove(inputProcessParameterMapping.getBpmnId());
                ((BPDVisitorHost)inputProcessParameterMapping).accept(child, visitor);
            } else {
                // An id with no matching mapping is recreated from the element, which allows a
                // deleted mapping to be restored.
                BPDVisitorHost element2restore = createForRestoreInputProcessParameterMapping(id, child);
                element2restore.accept(child, visitor);
            }        
        }                
        // Removes mappings that existed before the visit but had no element in the XML, so the
        // model ends up matching the element.
        Iterator i = existingIds.iterator();
        while (i.hasNext()) {
            BpmnObjectId id = (BpmnObjectId)i.next();
            removeInputProcessParameterMapping(id);
        }
       // Restores the caller's element as the parent context for later visits.
       visitor.setParentElement(element);
    }

    /**
     * Visit all of the elements of {@link #outputProcessParameterMapping}.
     * @param visitor the visitor.
     */
    protected void visitOutputProcessParameterMapping(BPDVisitor visitor) throws BpmnException {
        BPDProcessParameterMapping[] value = getOutputProcessParameterMapping();
        if (value.length > 0) {
            for (int i=0; i < value.length; ++i) {
                ((BPDVisitorHost)value[i]).accept("outputProcessParameterMapping", visitor);
            }
        }
    }

    /**
     * Find the ordered element in {@link #outputProcessParameterMapping} using the 
     * passed id.
     * @param objectId the element to find.
     * @return the correct element or null if not found.
     */
    protected abstract BPDProcessParameterMapping getOutputProcessParameterMapping(BpmnObjectId objectId);

    /**
     * Remove the ordered element in {@link #outputProcessParameterMapping} using the 
     * passed id.
     * @param objectId the element to find.
     */
    protected abstract void removeOutputProcessParameterMapping(BpmnObjectId objectId);

    /**
     * Create an object when the passed objectId and element cannot be found
     * in the parent object.
     * <br>When restoring data, the visit methods often need to create new objects 
     * because the objectId read from the attributes in the element cannot be found 
     * (e.g. when restoring a deleted object).
     * @param objectId the objectId to try to find the object. 
     * @param element the JDOM element for this operation, it is set as the context 
     * for the returned object.
     * @return an empty object that should setup to match the content of the 
     * element object.
     */
    protected abstract BPDVisitorHost createForRestoreOutputProcessParameterMapping(BPDObjectIdImpl objectId, Element element) throws BpmnException;

    /**
     * Visit each element in {@link #outputProcessParameterMapping} using the context
     * of element.
     * @param element the context for this object visitor operation.
     * @param visitor the visitor.
     */
    protected void visitOutputProcessParameterMapping(Element element, BPDVisitor visitor) throws BpmnException {
        // Same reconcile steps as for the inputs: find each mapping or recreate it, then remove
        // the ones with no element.
        Set existingIds = getIdsOfExistingObjects(getOutputProcessParameterMapping());
        List children = element.getChildren("outputProcessParameterMapping");
        // With no output children the early return leaves existing outputs and the visitor's
        // parent element as they were.
        if (children.isEmpty()) return; // no elements to visit
        for (int i = 0; i < children.size(); i++) {
            final Element child = (Element)children.get(i);
            visitor.setParentElement(child);
            BPDObjectIdImpl id = getOrCreateObjectId(child);
            BPDProcessParameterMapping outputProcessParameterMapping = getOutputProcessParameterMapping(id);
            if (outputProcessParameterMapping != null) {
                existingIds.remove(outputProcessParameterMapping.getBpmnId());
                ((BPDVisitorHost)outputProcessParameterMapping).accept(child, visitor);
            } else {
                BPDVisitorHost element2restore = createForRestoreOutputProcessParameterMapping(id, child);
                element2restore.accept(child, visitor);
            }        
        }                
        Iterator i = existingIds.iterator();
        while (i.hasNext()) {
            BpmnObjectId id = (BpmnObjectId)i.next();
            removeOutputProcessParameterMapping(id);
        }
       visitor.setParentElement(element);
    }

    /**
     * Clones this object and all the children with a deep copy.
     */
    public Object clone() throws CloneNotSupportedException {
        final BPDSubBpdActivityImplAG clone = (BPDSubBpdActivityImplAG)super.clone();
        clone.dynamicSubProcessExpressionValidator = null;

        // The mappings are deep copied so the clone and the original never share the arrays or
        // their elements; each element must be a BPDBeanPropertiesImpl.
        clone.inputProcessParameterMapping = new BPDProcessParameterMapping[this.inputProcessParameterMapping.length];
        for (int i=0; i < clone.inputProcessParameterMapping.length; ++i) {
            clone.inputProcessParameterMapping[i] = (BPDProcessParameterMapping)((BPDBeanPropertiesImpl)this.inputProcessParameterMapping[i]).clone();
        }
        clone.outputProcessParameterMapping = new BPDProcessParameterMapping[this.outputProcessParameterMapping.length];
        for (int i=0; i < clone.outputProcessParameterMapping.length; ++i) {
            clone.outputProcessParameterMapping[i] = (BPDProcessParameterMapping)((BPDBeanPropertiesImpl)this.outputProcessParameterMapping[i]).clone();
        }

        return clone;
    }

    /**
     * Collects the internal dependencies of this object.
     */
    public void internalFindDependencies(ID id, String location, List<PODependency> dependencyList)  {
        // Only the attached process reference is reported as a dependency; the location is
        // extended with "attachedProcessId".
        attachedProcessIdInternalDependency(id, location, dependencyList);
    }

    /**
     * Updates the reference to the attached process if it is in the update map.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> updateMap) {
        // assume no updates to be made
        boolean rc = false;

        // The null check avoids a lookup with a null key; the subclass decides whether a matching
        // entry actually changes anything.
        if (attachedProcessId != null && updateMap.containsKey(attachedProcessId)) {
            rc = updateDependencyAttachedProcessId(updateMap.get(attachedProcessId));
        }
        return rc;
    }

    /**
     * add a dependency to the attached BPD
     */
    protected void attachedProcessIdInternalDependency(ID id, String location, List<PODependency> dependencyList) {
        if (attachedProcessId != null) {
            PODependency dependency = new PODependency(id, location + "attachedProcessId", attachedProcessId);
            dependencyList.add(dependency);
        }
    }

    /**
     * Update the reference to the attached process.
     */
    protected abstract boolean updateDependencyAttachedProcessId(Reference<POType.BPD> newId);
}
