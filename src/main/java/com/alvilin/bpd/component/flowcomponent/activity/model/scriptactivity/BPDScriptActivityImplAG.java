package com.alvilin.bpd.component.flowcomponent.activity.model.scriptactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDAbstractActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Represents a script task in process.
 */
public abstract class BPDScriptActivityImplAG extends BPDAbstractActivityImplementation
        implements
        Cloneable,
        Serializable {

    /**
     * the script delivered with this activity.
     */
    protected String script = null;
    /**
     * Transient and built lazily, so after deserialization it is null until getPropertyValidator
     * rebuilds it on demand.
     */
    protected transient StringPropertyValidator scriptValidator;

    /**
     * Construct an activity implementation object.
     *
     * @param id             The ID for the new object.
     * @param activityObject The activity object this will bind to.
     */
    BPDScriptActivityImplAG(BPDObjectIdImpl id, BPDActivityImpl activityObject) {
        super(id, activityObject);
    }
    /**
     * Fetches the validator for a property of this object.
     * @param propertyName The name of the property.
     * @return a validator for the property, or null if none.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        TWPropertyValidator validator = null;
        // Only "script" gets a local validator; any other name falls through to the superclass,
        // which may return null.
        if ("script".equals(propertyName)) {
            if (scriptValidator == null) {
                scriptValidator = new StringPropertyValidator();
                scriptValidator.setModelObject(this);
                scriptValidator.setPropertyName("script");
            }
            validator = scriptValidator;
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
        // The superclass collection is changed in place, so it must be a fresh mutable collection
        // on each call.
        result.add("script");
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
        if ("script".equals(propertyName))
            return getScript();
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
        if ("script".equals(propertyName)) {
            // The cast throws ClassCastException for a value that is not a String; null is
            // accepted and clears the script.
            setScript((String)propertyValue);
            return true;
        }

        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Get the script delivered with this activity.
     *
     * @return the <strong>modifiable</strong> property.
     */
    public String getScript() {
        return script;
    }
    /**
     * Set the script delivered with this activity.
     * @param script The value for the modifiable "script"
     *    property.
     */
    public void setScript(String script) {
        // The old value is read before the assignment so listeners receive the before and after
        // values.
        String oldValue = getScript();
        this.script = script;
        firePropertyChange("script", oldValue, script);
    }

    /**
     * Save all properties to XML. 
     * @param element Save all child properties and objects as children of this element.
     */
    public void propertiesToXML(Element element) {
        super.propertiesToXML(element);
        scriptToXML(element);
    }
    
    /**
     * Save the {@link #script} property to XML.
     * @param parent The parent of this property value in the XML tree.
     */
    protected void scriptToXML(Element parent) {
        String value = getScript();
        // A null script writes no element, and scriptFromXML then leaves the field untouched, so
        // null survives a round trip.
        if (value != null) {
            Element element = new Element("script");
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
        scriptFromXML(element);
    }
    
    /**
     * Set the {@link #script} property from XML.
     * @param element The parent element for this property's content.
     * @throws BpmnException if the property cannot be converted from XML.
     */
    protected void scriptFromXML(Element element) throws BpmnException {
        Element child = element.getChild("script");
        if (child != null) {
            // Sets the field directly, so no property change event fires while loading from XML.
            script = XMLHelper.stringFromXML(child);
        }
    }
    
    /**
     * Support visitor operations on the children of this object.
     * @param visitor The visitor object for all of the attached children.
     */
    public void visitChildren(BPDVisitor visitor) throws BpmnException {
        super.visitChildren(visitor);
    }
    /**
     * Support visitor operations for the children of this object with context.
     * @param element The element to pass context here.
     * @param visitor The visitor object for all of the attached children.
     */
    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
        super.visitChildren(element, visitor);
    }

    /**
     * Clones this object.
     */
    public Object clone() throws CloneNotSupportedException {
        final BPDScriptActivityImplAG clone = (BPDScriptActivityImplAG)super.clone();

        // The script is an immutable String; the cached validator is bound to this object, so the
        // clone builds its own on demand.
        clone.scriptValidator = null;
        return clone;
    }

    /**
     * Collects the internal dependencies of this object.
     * @param id the ID of the source of the dependencies
     * @param location to be used to append to this object id's string representation
     * @param dependencyList gathers a list of dependencies for this object
     */
    public void internalFindDependencies(ID id, String location, List<PODependency> dependencyList) {
    }

    /**
     * Called to update the external dependencies of this object.
     * @param updateMap map with the dependencies detected for potential update
     * @return boolean indication whether this method actually updated any dependencies
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> updateMap) {
        // assume no updates to be made
        boolean rc = false;
        // The script holds no references, so there is never anything to update.
        return rc;
    }
}
