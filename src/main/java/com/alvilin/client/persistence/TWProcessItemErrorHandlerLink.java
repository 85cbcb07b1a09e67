/*
 * Models the link from a process item to its error handler. The constructor builds the from-port,
 * the to-port and the link layout. toXML writes these as fromPort, toPort and layoutData child
 * elements, and loadFromXML reads them back into the same objects. The modified state combines the
 * link's own flag with the layout's flag. clone gives the copy its own ports and layout, each
 * re-parented to the copy.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import org.jdom.Element;

/**
 * Connection from a process item to its error handler; owns its own two ports and layout, and
 * reports itself locally modified until cleared, and again after its to-port location changes.
 */
public class TWProcessItemErrorHandlerLink extends TWModelObjectImpl  implements TWProcessConnection, Cloneable
{
    public static final String PROPERTY_TO_ITEM_PORT = "toItemPort";
    public static final String PROPERTY_LAYOUT_DATA = "layoutData";
    private final TWProcessItem parent;
    private TWProcessConnectionPort fromPort;
    private TWProcessConnectionPort toPort;
    private TWProcessLinkLayoutData layoutData;
    private boolean isObjectModified;
    private String name = "";
    private String description = "";

    /**
     * Constructs a connection which represents an item's error handler.
     * @param parent The item this error handler is associated with.
     */
    TWProcessItemErrorHandlerLink(TWProcessItem parent)
    {
        this.parent = parent;
        fromPort = new TWProcessConnectionPort(this, 1);
        toPort = new TWProcessConnectionPort(this, 2);
        layoutData = new TWProcessLinkLayoutData(this);
        // A new link counts as modified, so it reads as unsaved until clearLocalModificationState
        // is called.
        isObjectModified = true;
    }

    public TWModelObject getParentModelObject()
    {
        return parent;
    }

    public TWProcess getProcess()
    {
        // The parent field is always a TWProcessItem, so this cast holds; the process returned is
        // that item's parent.
        return ((TWProcessItem)getParentModelObject()).getParent();
    }


    public TWProcessLinkLayoutData getLayoutData()
    {
        return layoutData;
    }

    public void setLayoutData(TWProcessLinkLayoutData layoutData)
    {
        TWProcessLinkLayoutData oldValue = this.layoutData;
        this.layoutData = layoutData;
        // The new layout is re-parented to this link before the event fires, and the event carries
        // the replaced layout as its old value.
        layoutData.setParent(this);
        firePropertyChange(PROPERTY_LAYOUT_DATA, oldValue, layoutData);
    }

    public String getName() {
        return name;
    }

    /**
     * Name and description changes fire no event and leave isObjectModified alone, so
     * isLocallyModified does not reflect them.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setToPortLocation(String portLocation)
    {
        // A call with the location the to-port already has changes nothing and fires nothing.
        if (!toPort.getLocationId().equals(portLocation))
        {
            TWProcessConnectionPort oldPort = toPort;
            // The port is replaced rather than changed in place, so listeners receive distinct old
            // and new port objects.
            toPort = new TWProcessConnectionPort(this, 2, portLocation);
            isObjectModified = true;
            firePropertyChange(PROPERTY_TO_ITEM_PORT, oldPort, toPort);
        }
    }

    /**
     * The three children are appended in a fixed order: fromPort, toPort, layoutData. Name and
     * description are not written.
     */
    public void toXML(Element startLinkElement)
    {
        Element fromPortElement = new Element("fromPort");
        startLinkElement.addContent(fromPortElement);
        fromPort.toXML(fromPortElement);

        Element toPortElement = new Element("toPort");
        startLinkElement.addContent(toPortElement);
        toPort.toXML(toPortElement);

        Element layoutDataElement  = new Element("layoutData");
        startLinkElement.addContent(layoutDataElement);
        layoutData.toXML(layoutDataElement);
    }

    /**
     * A missing child element leaves the matching object as it was. Present ones are loaded into
     * the existing port and layout objects, so outside references to them stay valid.
     */
    public void loadFromXML(Element linkElement)
    {
        Element fromPortElement = linkElement.getChild("fromPort");
        if (fromPortElement != null)
        {
            fromPort.loadFromXML(fromPortElement);
        }
        Element toPortElement = linkElement.getChild("toPort");
        if (toPortElement != null)
        {
            toPort.loadFromXML(toPortElement);
        }
        Element layoutDataElement = linkElement.getChild("layoutData");
        if (layoutDataElement != null)
        {
            layoutData.loadFromXML(layoutDataElement);
        }
    }

    public boolean isLocallyModified()
    {
        // The ports are not consulted, so a to-port change counts only through isObjectModified.
        return isObjectModified || layoutData.isLocallyModified();
    }


    public void clearLocalModificationState()
    {
        isObjectModified = false;
        layoutData.clearLocalModificationState();
    }

    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies fields shallowly, so without the lines below the clone would share
        // ports and layout with the original.
        TWProcessItemErrorHandlerLink clone = (TWProcessItemErrorHandlerLink)(super.clone());
        clone.fromPort = (TWProcessConnectionPort)fromPort.clone();
        // Re-parenting makes the copied port report to the clone instead of the original link.
        clone.fromPort.setParent(clone);
        clone.toPort = (TWProcessConnectionPort)toPort.clone();
        clone.toPort.setParent(clone);
        clone.layoutData = (TWProcessLinkLayoutData)layoutData.clone();
        clone.layoutData.setParent(clone);
        return clone;
    }

    public TWProcessConnectionPort getFromItemPort()
    {
        return fromPort;
    }

    public TWProcessConnectionPort getToItemPort()
    {
        return toPort;
    }
}
