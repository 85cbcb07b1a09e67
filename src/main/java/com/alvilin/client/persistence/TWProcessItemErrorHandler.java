/*
 * Holds the error handler settings of a process item, which are a single location id defaulting to
 * "bottomCenter", along with its own modification flag and XML form. The owning item creates it,
 * calls toXML and loadFromXML when writing and reading, and clones it when the item is cloned.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObjectImpl;

import org.jdom.Element;

public class TWProcessItemErrorHandler extends TWModelObjectImpl implements Cloneable {

    public static final String PROPERTY_LOCATION_ID = "locationId";

    private TWProcessItem parent;
    /**
     * Set by setLocationId, including during loadFromXML, and reset only by
     * clearLocalModificationState.
     */
    private boolean isObjectModified;
    private String locationId;


    TWProcessItemErrorHandler(TWProcessItem parent) {
        this.parent = parent;
        this.locationId = "bottomCenter";
    }


    public TWProcessItem getParent() {
        return parent;
    }


    void setParent(TWProcessItem parent) {
        this.parent = parent;
    }


    /**
     * @return the locationId
     */
    public String getLocationId() {
        return this.locationId;
    }


    /**
     * @param locationId the locationId to set
     */
    public void setLocationId(String locationId) {
        String oldValue = this.locationId;
        this.locationId = locationId;
        this.isObjectModified = true;
        firePropertyChange(PROPERTY_LOCATION_ID, oldValue, this.locationId);
    }


    public void toXML(Element root) {

        // A null location writes no element, and loadFromXML then leaves the location unchanged.
        if (locationId != null) {
            Element locationIdElement = new Element("locationId");
            root.addContent(locationIdElement);
            locationIdElement.setText(locationId);
        }
    }


    public void loadFromXML(Element root) {

        Element locationIdElement = root.getChild("locationId");
        if (locationIdElement != null) {
            setLocationId(locationIdElement.getText());
        }
    }


    public boolean isLocallyModified(){
        return this.isObjectModified;
    }


    public void clearLocalModificationState(){
        this.isObjectModified = false;
    }


    /**
     * Shallow copy: the clone keeps the same parent until the caller resets it, as clonePO does.
     */
    public Object clone() throws CloneNotSupportedException {
        TWProcessItemErrorHandler clone = null;

        try {
            clone = (TWProcessItemErrorHandler) super.clone();
        }
        catch (CloneNotSupportedException ignored) {
            // we know that it can be cloned
        }
        return clone;
    }
}
