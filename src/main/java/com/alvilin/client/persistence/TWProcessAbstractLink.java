package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import org.jdom.Element;

/**
 * A connection of a service diagram that is not a process link of its own: it belongs to the
 * service and is drawn from a fixed point (the start point, the global exception handler) to an
 * item. It owns its two ports and its layout, and reports itself locally modified until the
 * first clear.
 */
public abstract class TWProcessAbstractLink extends TWModelObjectImpl implements TWProcessConnection, Cloneable
{
    /**
     * Fired when setToPortLocation replaces the "to" port; listeners get the old and the new port
     * objects.
     */
    public static final String PROPERTY_TO_ITEM_PORT = "toItemPort";
    public static final String PROPERTY_LAYOUT_DATA = "layoutData";

    private final TWProcess parent;
    private TWProcessConnectionPort fromPort;
    private TWProcessConnectionPort toPort;
    private TWProcessLinkLayoutData layoutData;
    /**
     * True from construction and again after a to-port relocation; only
     * clearLocalModificationState resets it.
     */
    private boolean isObjectModified;

    protected TWProcessAbstractLink(TWProcess parent)
    {
        // Final, so a clone keeps pointing at the same service.
        this.parent = parent;
        // The two-argument port constructor places a "from" end at "rightCenter" and a "to" end at
        // "leftCenter".
        fromPort = new TWProcessConnectionPort(this, TWProcessConnectionPort.FROM_PORT);
        toPort = new TWProcessConnectionPort(this, TWProcessConnectionPort.TO_PORT);
        layoutData = new TWProcessLinkLayoutData(this);
        // A new link starts out modified so that it is persisted before any clear.
        isObjectModified = true;
    }

    /**
     * For this link the parent model object and the service are the same object.
     */
    public TWModelObject getParentModelObject()
    {
        return parent;
    }

    public TWProcess getProcess()
    {
        return parent;
    }

    public TWProcessLinkLayoutData getLayoutData()
    {
        return layoutData;
    }

    /**
     * Takes ownership of the given layout: it is re-parented to this link before listeners are
     * told.
     */
    public void setLayoutData(TWProcessLinkLayoutData layoutData)
    {
        TWProcessLinkLayoutData oldValue = this.layoutData;
        this.layoutData = layoutData;
        layoutData.setParent(this);
        firePropertyChange(PROPERTY_LAYOUT_DATA, oldValue, layoutData);
    }

    public TWProcessConnectionPort getFromItemPort()
    {
        return fromPort;
    }

    public TWProcessConnectionPort getToItemPort()
    {
        return toPort;
    }

    /**
     * Attaches the "to" end at another place of the item's shape; nothing happens for the same
     * place.
     */
    public void setToPortLocation(String portLocation)
    {
        // A null portLocation never equals the current location, so it yields a port with no
        // location, and toXML then writes no attribute for it.
        if (!toPort.getLocationId().equals(portLocation))
        {
            TWProcessConnectionPort oldPort = toPort;
            toPort = new TWProcessConnectionPort(this, TWProcessConnectionPort.TO_PORT, portLocation);
            // The new port is itself marked modified, but the link flag is set as well.
            isObjectModified = true;
            firePropertyChange(PROPERTY_TO_ITEM_PORT, oldPort, toPort);
        }
    }

    /**
     * Writes fromPort, toPort and layoutData as child elements.
     */
    public void toXML(Element linkElement)
    {
        // The child names written here are the ones loadFromXML looks up.
        Element fromPortElement = new Element("fromPort");
        linkElement.addContent(fromPortElement);
        fromPort.toXML(fromPortElement);

        Element toPortElement = new Element("toPort");
        linkElement.addContent(toPortElement);
        toPort.toXML(toPortElement);

        Element layoutDataElement = new Element("layoutData");
        linkElement.addContent(layoutDataElement);
        layoutData.toXML(layoutDataElement);
    }

    /**
     * Each child is optional; a missing one leaves the current port or layout unchanged.
     */
    public void loadFromXML(Element linkElement)
    {
        // Loads into the existing port and layout objects, so no port property change is fired.
        Element fromPortElement = linkElement.getChild("fromPort");
        if (fromPortElement != null)
            fromPort.loadFromXML(fromPortElement);
        Element toPortElement = linkElement.getChild("toPort");
        if (toPortElement != null)
            toPort.loadFromXML(toPortElement);
        Element layoutDataElement = linkElement.getChild("layoutData");
        if (layoutDataElement != null)
            layoutData.loadFromXML(layoutDataElement);
    }

    public boolean isLocallyModified()
    {
        // One changed part is enough to report the whole link as modified.
        return isObjectModified || fromPort.isLocallyModified() || toPort.isLocallyModified() || layoutData.isLocallyModified();
    }

    public void clearLocalModificationState()
    {
        // Resets all four together; a later change in any part marks the link modified again.
        isObjectModified = false;
        fromPort.clearLocalModificationState();
        toPort.clearLocalModificationState();
        layoutData.clearLocalModificationState();
    }

    /**
     * Ports and layout are copied and re-parented to the copy; the owning service stays shared.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // The inherited clone is shallow; without the reassignments below the copy would share
        // ports and layout with this link.
        TWProcessAbstractLink clone = (TWProcessAbstractLink) super.clone();
        clone.fromPort = (TWProcessConnectionPort) fromPort.clone();
        // Needed because a cloned port still names the original link as its parent.
        clone.fromPort.setParent(clone);
        clone.toPort = (TWProcessConnectionPort) toPort.clone();
        clone.toPort.setParent(clone);
        clone.layoutData = (TWProcessLinkLayoutData) layoutData.clone();
        clone.layoutData.setParent(clone);
        return clone;
    }
}
