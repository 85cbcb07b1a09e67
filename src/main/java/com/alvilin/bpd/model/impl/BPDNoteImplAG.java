/*
 * Gives notes a position and a size and exposes both through the generic property, XML and clone
 * paths of the model base. Both appear in the property-name list and can be read by name, but
 * setting either by name is passed on to the superclass rather than handled here. XML output skips
 * a null position or size, and input replaces an object only when its element is present,
 * otherwise keeping the one already there. Cloning copies both objects so a copy can be moved or
 * resized without affecting the original.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.view.BPDViewLocation;
import com.alvilin.bpd.model.view.BPDViewSize;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * This class is responsible for managing the properties of a BPDNoteImpl.
 * <p/>
 */
public abstract class BPDNoteImplAG extends BPDObjectImpl implements Cloneable, Serializable {

    /**
     * The position of the Note
     */
    protected BPDViewLocation position;

    /**
     * The dimension of the Note
     */
    protected BPDViewSize dimension;

    /**
     * Constructor for a Note.
     *
     * @param id - the ID object
     */
    /* package */BPDNoteImplAG(BPDObjectIdImpl id) {
        super(id);
    }

    public TWPropertyValidator getPropertyValidator(String propertyName) {

        // Starts null, so the check below always passes and every lookup goes to the superclass;
        // notes add no validators at this level.
        TWPropertyValidator validator = null;
        if (validator == null) {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    public Collection<String> getPropertyNames() {
        Collection<String> result = super.getPropertyNames();
        // Appended to the superclass's collection, which therefore has to be mutable.
        result.add("position");
        result.add("dimension");
        return result;
    }

    public Object getPropertyValue(String propertyName) {
        if ("position".equals(propertyName)) {
            return getPosition();
        } else if ("dimension".equals(propertyName)) {
            return getDimension();
        }
        return super.getPropertyValue(propertyName);
    }

    public boolean setPropertyValue(String propertyName, Object propertyValue) {
        // Position and dimension are not matched here, so setting them by name is left entirely to
        // the superclass chain.
        return super.setPropertyValue(propertyName, propertyValue);
    }

    /**
     * Returns the position on the diagram associated with this Note
     *
     * @return - the position
     */
    public BPDViewLocation getPosition() {
        // Returns the field itself, so changes made to it apply to this note.
        return position;
    }

    /**
     * Returns the dimension of the Note
     *
     * @return - the dimension
     */
    public BPDViewSize getDimension() {
        return dimension;
    }

    /**
     * Add the property values to the element
     */
    public void propertiesToXML(Element element) {
        super.propertiesToXML(element);
        // Elements are written in order: inherited properties, then position, then dimension.
        positionToXML(element);
        dimensionToXML(element);
    }

    protected void positionToXML(Element parent) {
        BPDViewLocation value = getPosition();
        if (value != null) {
            Element element = new Element("position");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    protected void dimensionToXML(Element parent) {
        BPDViewSize value = getDimension();
        if (value != null) {
            Element element = new Element("dimension");
            XMLHelper.toXML(element, value);
            parent.addContent(element);
        }
    }

    /**
     * Update the property values from the element
     */
    public void propertiesFromXML(Element element) throws BpmnException {
        super.propertiesFromXML(element);
        positionFromXML(element);
        dimensionFromXML(element);
    }

    protected void positionFromXML(Element element) throws BpmnException {
        Element child = element.getChild("position");
        if (child != null) {
            // The loaded location is built with this note as its owner and replaces the previous
            // object.
            position = XMLHelper.bPDViewLocationFromXML(this, child);
        }
    }

    protected void dimensionFromXML(Element element) throws BpmnException {
        Element child = element.getChild("dimension");
        if (child != null) {
            // The loaded size is likewise built with this note as its owner and replaces the
            // previous object.
            dimension = XMLHelper.bPDViewSizeFromXML(this, child);
        }
    }

    public void visitChildren(BPDVisitor visitor) throws BpmnException {
        super.visitChildren(visitor);
    }

    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
        super.visitChildren(element, visitor);
    }

    /**
     * Clones the note, giving the copy its own position and dimension objects.
     */
    public Object clone() throws CloneNotSupportedException {
        // The shallow copy would share position and dimension with the original, so each is cloned
        // below.
        BPDNoteImplAG clone = (BPDNoteImplAG) super.clone();
        if (clone.position != null) {
            // Requires the object to be a BPDBeanPropertiesImpl; another implementation makes this
            // cast throw ClassCastException.
            clone.position = (BPDViewLocation) ((BPDBeanPropertiesImpl) clone.position).clone();
        }
        if (clone.dimension != null) {
            clone.dimension = (BPDViewSize) ((BPDBeanPropertiesImpl) clone.dimension)
                    .clone();
        }
        return clone;
    }

    /**
     * Nothing is added to the list at this level.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
    }

    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {

        // Returns false for every input and changes nothing.
        return false;
    }
}
