package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObjectImpl;

import org.jdom.Element;

/**
 * One end of a connection on a service diagram: which end it is (1 the "from" end, 2 the "to"
 * end) and where on the item's shape it is attached ("leftCenter", "rightCenter", "topCenter",
 * "bottomCenter"). A new "from" end leaves an item on its right, a new "to" end enters on its
 * left.
 */
public class TWProcessConnectionPort extends TWModelObjectImpl implements Cloneable
{
    public static final int FROM_PORT = 1;
    /**
     * Any kind other than FROM_PORT is given the "to" default location and printed as "to".
     */
    public static final int TO_PORT = 2;
    public static final String PROPERTY_LOCATION_ID = "locationId";

    /**
     * Not final: the owning connection re-parents cloned ports through setParent.
     */
    private TWProcessConnection parent;
    private final int kind;
    private String locationId;
    /**
     * Starts true, so a new or replacement port counts as modified until cleared.
     */
    private boolean isLocallyModified;

    public TWProcessConnectionPort(TWProcessConnection parent, int kind)
    {
        // Example: FROM_PORT gives "rightCenter", TO_PORT gives "leftCenter".
        this(parent, kind, kind == FROM_PORT ? "rightCenter" : "leftCenter");
    }

    public TWProcessConnectionPort(TWProcessConnection parent, int kind, String locationId)
    {
        this.parent = parent;
        this.kind = kind;
        this.locationId = locationId;
        this.isLocallyModified = true;
    }

    public TWProcessConnection getParent()
    {
        return parent;
    }

    void setParent(TWProcessConnection parent)
    {
        this.parent = parent;
    }

    public int getKind()
    {
        return kind;
    }

    public String getLocationId()
    {
        return locationId;
    }

    public void setLocationId(String locationId)
    {
        String old = this.locationId;
        this.locationId = locationId;
        isLocallyModified = true;
        firePropertyChange(PROPERTY_LOCATION_ID, old, locationId);
    }

    public void toXML(Element root)
    {
        // A null location writes no attribute; loading that element later keeps whatever location
        // the port already has.
        if (locationId != null)
            root.setAttribute(PROPERTY_LOCATION_ID, locationId);
    }

    /**
     * A missing element or attribute leaves the location as it is.
     */
    public void loadFromXML(Element element)
    {
        if (element == null)
            return;
        String value = element.getAttributeValue(PROPERTY_LOCATION_ID);
        if (value != null)
            locationId = value;
    }

    public boolean isLocallyModified()
    {
        return isLocallyModified;
    }

    public void clearLocalModificationState()
    {
        isLocallyModified = false;
    }

    /**
     * The copy keeps the parent; callers re-parent it.
     */
    public Object clone()
    {
        try
        {
            // Shallow copy: kind, location, modification flag and parent are carried over as they
            // are.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public String toString()
    {
        return "TWProcessConnectionPort(" + (kind == FROM_PORT ? "from" : "to") + ", " + locationId + ")";
    }
}
