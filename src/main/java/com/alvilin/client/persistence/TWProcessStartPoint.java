/*
 * Model object for the start point of a service diagram, whose position lives in its own
 * TWProcessItemLayoutData that the X and Y accessors read and write through. XML output wraps the
 * layout data in a layoutData child that loading reads back when present, and both modification
 * state and cloning reach into that layout data.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObjectImpl;

import org.jdom.Element;

/**
 * Model object to hold the start point, where the first action in the service starts
 */

public class TWProcessStartPoint extends TWModelObjectImpl implements Cloneable, TWProcessDiagramElement
{
    private final TWProcess parent;
    private TWProcessItemLayoutData layoutData;
    private boolean isObjectModified;

    TWProcessStartPoint(TWProcess parent)
    {
        super();
        this.parent = parent;
        // Each start point owns its own layout data from construction onward.
        this.layoutData = new TWProcessItemLayoutData(this);
    }

    public TWProcess getParent()
    {
        return parent;
    }

    public TWProcessItemLayoutData getLayoutData()
    {
        return layoutData;
    }

    public void toXML(Element startPointElement)
    {
        Element layoutDataElement = new Element("layoutData");
        startPointElement.addContent(layoutDataElement);
        layoutData.toXML(layoutDataElement);
    }

    public void loadFromXML(Element linkElement)
    {
        // load layoutdata
        Element layoutDataElement = linkElement.getChild("layoutData");
        // A missing layoutData element leaves the current position as it is.
        if (layoutDataElement != null)
        {
          layoutData.loadFromXML(layoutDataElement);
        }
    }

    public boolean isLocallyModified()
    {
        return isObjectModified || layoutData.isLocallyModified();
    }

    public void clearLocalModificationState()
    {
        isObjectModified = false;
        layoutData.clearLocalModificationState();
    }

    public Object clone() throws CloneNotSupportedException
    {
        TWProcessStartPoint clone = null;
        try
        {
            clone = (TWProcessStartPoint) super.clone();
            // The layout data is cloned so moving the copy does not move the original; the parent
            // stays shared because super.clone copies the reference.
            clone.layoutData = (TWProcessItemLayoutData) layoutData.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // don't occur
        }
        return clone;
    }

    public int getX()
    {
        return getLayoutData().getX();
    }

    public int getY()
    {
        return getLayoutData().getY();
    }

    public void setX(int x)
    {
        getLayoutData().setX(x);
    }

    public void setY(int y)
    {
        getLayoutData().setY(y);
    }
}
