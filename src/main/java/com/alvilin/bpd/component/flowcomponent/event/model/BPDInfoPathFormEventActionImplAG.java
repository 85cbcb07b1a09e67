/*
 * Holds the properties of an InfoPath form event action: a form reference, a data source string,
 * an offline-only switch and a formIdChanged flag. These are exposed through the inherited
 * name-based get, set and validator protocol. The properties are written to and read from XML
 * children, with the superclass step first. The form reference is reported as a dependency and can
 * be swapped through updateExternalDependencies. Only dataSource and offlineOnly get their own
 * validators. The formIdChanged flag can be read but is not settable by name here.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDInfoPathFormEventActionImplAG extends BPDEventImplementation implements Cloneable, Serializable {

    // Properties
    protected boolean formIdChanged ;
    /**
     * Null means no form is attached. In that case no attachedFormId element is written, no
     * dependency is reported and no update applies.
     */
    protected Reference<POType.InfoPathForm> attachedFormId = null;
    protected String  dataSource = null;
    /**
     * Defaults to false, and offlineOnlyFromXML returns it to false whenever the element is
     * absent.
     */
    protected boolean offlineOnly = false;

    
    /**
     * These are transient and lazily built, so clones and deserialized copies recreate them on
     * demand.
     */
    protected transient StringPropertyValidator dataSourceValidator;
    protected transient BooleanPropertyValidator offlineOnlyValidator;

    BPDInfoPathFormEventActionImplAG (BPDObjectIdImpl bpmnId, BPDEventActionImpl action) {
        super(bpmnId, action);
    }

    /**
     * Only dataSource and offlineOnly are matched here. formIdChanged, attachedFormId and any
     * other name, null included, fall through to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        TWPropertyValidator validator = null;
        if ("dataSource".equals(propertyName)) {
            if (dataSourceValidator == null) {
                dataSourceValidator =  new StringPropertyValidator();
                dataSourceValidator.setModelObject(this);
                dataSourceValidator.setPropertyName("dataSource");
            }
            validator = dataSourceValidator;
        } else
        if ("offlineOnly".equals(propertyName)) {
            if (offlineOnlyValidator == null) {
                offlineOnlyValidator =  new BooleanPropertyValidator();
                offlineOnlyValidator.setModelObject(this);
                offlineOnlyValidator.setPropertyName("offlineOnly");
            }
            validator = offlineOnlyValidator;
        }
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    public Collection<String> getPropertyNames() {
        Collection<String> result = super.getPropertyNames();
        result.add("formIdChanged"); 
        result.add("attachedFormId"); 
        result.add("dataSource"); 
        result.add("offlineOnly"); 
        return result;
    }

    public Object getPropertyValue(String propertyName) {
        if ("formIdChanged".equals(propertyName)) {
            // Booleans are returned boxed, so callers get Boolean.TRUE or Boolean.FALSE rather
            // than null.
            return isFormIdChanged()? Boolean.TRUE: Boolean.FALSE;
        } else
        if ("attachedFormId".equals(propertyName)) {
            return getAttachedFormId();
        } else
        if ("dataSource".equals(propertyName)) {
            return getDataSource();
        } else
        if ("offlineOnly".equals(propertyName)) {
            return isOfflineOnly()? Boolean.TRUE: Boolean.FALSE;
        } else
        return super.getPropertyValue(propertyName);
    }

    /**
     * formIdChanged has no branch and goes to the superclass. For offlineOnly, a null value fails
     * when the cast Boolean is unboxed, and a non-Boolean value fails the cast.
     */
    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        if ("attachedFormId".equals(propertyName)) {
            setAttachedFormId((Reference<POType.InfoPathForm>)propertyValue);
            return true;
        } else
        if ("dataSource".equals(propertyName)) {
            setDataSource((String)propertyValue);
            return true;
        } else
        if ("offlineOnly".equals(propertyName)) {
            setOfflineOnly((Boolean)propertyValue);
            return true;
        } else
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public boolean isFormIdChanged() {
        return formIdChanged;
    }

    public Reference<POType.InfoPathForm> getAttachedFormId() {
        return attachedFormId;
    }

    /**
     * Assigns and fires without touching formIdChanged. The subclass override adds the flag, and
     * updateExternalDependencies goes through whichever version the object has.
     */
    public void setAttachedFormId(Reference<POType.InfoPathForm> attachedFormId) {
        Reference<POType.InfoPathForm> oldValue = getAttachedFormId();
        this.attachedFormId = attachedFormId;
        firePropertyChange("attachedFormId", oldValue, attachedFormId);
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        String oldValue = getDataSource();
        this.dataSource = dataSource;
        firePropertyChange("dataSource", oldValue, dataSource);
    }

    public boolean isOfflineOnly() {
        return offlineOnly;
    }

    public void setOfflineOnly(boolean offlineOnly) {
        boolean oldValue = isOfflineOnly();
        this.offlineOnly = offlineOnly;
        firePropertyChange("offlineOnly", oldValue, offlineOnly);
    }

    public void propertiesToXML(Element element) {
        // The write order is the superclass, then formIdChanged, attachedFormId, dataSource and
        // offlineOnly.
        super.propertiesToXML(element);
        formIdChangedToXML(element);
        attachedFormIdToXML(element);
        dataSourceToXML(element);
        offlineOnlyToXML(element);
    }

    protected  void formIdChangedToXML(Element parent) {
        boolean value = isFormIdChanged();
        // Only true is written. False is the default the reader restores when the element is
        // absent.
        if (value) {
            Element element = new Element("formIdChanged");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected  void attachedFormIdToXML(Element parent) {
        Reference<POType.InfoPathForm> value = getAttachedFormId();
        if (value != null) {
            Element element = new Element("attachedFormId");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected  void dataSourceToXML(Element parent) {
        String value = getDataSource();
        if (value != null) {
            Element element = new Element("dataSource");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected  void offlineOnlyToXML(Element parent) {
        boolean value = isOfflineOnly();
        // As with formIdChanged, false is never written and is recovered on read by the reset to
        // false.
        if (value) {
            Element element = new Element("offlineOnly");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    public void propertiesFromXML(Element element) throws BpmnException {
        // Reads each property in the same order propertiesToXML writes them.
        super.propertiesFromXML(element);
        formIdChangedFromXML(element);
        attachedFormIdFromXML(element);
        dataSourceFromXML(element);
        offlineOnlyFromXML(element);
    }

    protected void formIdChangedFromXML(Element element) throws BpmnException{
        Element child = element.getChild("formIdChanged");
        if (child != null) {
            formIdChanged = XMLHelper.booleanFromXML(child);
        } else {
            formIdChanged = false;
        }
    }

    protected void attachedFormIdFromXML(Element element) throws BpmnException{
        Element child = element.getChild("attachedFormId");
        if (child != null) {
            // The reference is parsed as an InfoPathForm type and assigned directly, so no change
            // is fired and formIdChanged is left as is.
            attachedFormId = XMLHelper.referenceFromXML(POType.InfoPathForm, child);
        }
    }

    protected void dataSourceFromXML(Element element) throws BpmnException{
        Element child = element.getChild("dataSource");
        if (child != null) {
            dataSource = XMLHelper.stringFromXML(child);
        }
    }

    protected void offlineOnlyFromXML(Element element) throws BpmnException{
        Element child = element.getChild("offlineOnly");
        if (child != null) {
            offlineOnly = XMLHelper.booleanFromXML(child);
        } else {
            offlineOnly = false;
        }
    }

    public void visitChildren(BPDVisitor visitor) throws BpmnException {
        super.visitChildren(visitor);
    }

    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
        super.visitChildren(element, visitor);
    }

    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) {
        // The form reference is the only property here that yields a dependency.
        attachedFormIdInternalDependency(sourceId, location, dependencies);
    }

    public Object clone() throws CloneNotSupportedException {
    // The clone shares the same attachedFormId reference object. Only the cached validators are
    // cleared, so each copy builds its own.
    BPDInfoPathFormEventActionImplAG clone = (BPDInfoPathFormEventActionImplAG)super.clone();
    clone.dataSourceValidator = null;
    clone.offlineOnlyValidator = null;
        return clone;
    }

    /**
     * Looks up the current reference as a key in the update map. If attachedFormId is A and the
     * map is {A -> B}, the setter stores B and the method returns true. It returns false when the
     * reference is null or not a key.
     */
    public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates) {
        boolean rc = false;
        if (attachedFormId != null) {
            Reference key = attachedFormId;
            if (dependencyUpdates.containsKey(key)) {
                // Going through the setter fires a property change, and on the subclass it also
                // sets formIdChanged.
                setAttachedFormId((Reference<POType.InfoPathForm>)dependencyUpdates.get(key));
                rc = true;
            }
        }
        return rc;
    }

    protected void attachedFormIdInternalDependency(ID sourceId, String location, List<PODependency> dependencies) {
        if (attachedFormId != null) {
            // The location is concatenated as given, with no separator added. A location of
            // "action." yields "action.attachedFormId".
            PODependency dependency = new PODependency(sourceId, location+"attachedFormId", attachedFormId);
            dependencies.add(dependency);
        }
    }

}
