/*
 * Holds a process item's x/y position plus the layout of that item's error link. Every coordinate
 * change marks the object modified and fires a property change. toXML writes x and y as attributes
 * and the error-link layout as an errorLink child, and loadFromXML reads them back. The modified
 * state is true if either this object or the error-link layout is modified.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import org.apache.log4j.Category;
import org.jdom.Element;

public class TWProcessItemLayoutData extends TWModelObjectImpl implements Cloneable
{
    private static final Category logger = Category.getInstance(TWProcessItemLayoutData.class);
    public static final String PROPERTY_X = "x";
    public static final String PROPERTY_Y = "y";

    private TWModelObject parent;
    private TWProcessLinkLayoutData errorLinkLayoutData;
    private int x;
    private int y;
    private boolean isLocallyModified;

    public TWProcessItemLayoutData(TWModelObject parent)
    {
        this.parent = parent;
        // The error-link layout is created once here. Its identity is kept through loadFromXML but
        // replaced in clone.
        errorLinkLayoutData = new TWProcessLinkLayoutData(this);
    }

    public TWProcessLinkLayoutData getErrorLinkLayoutData()
    {
        return errorLinkLayoutData;
    }

    /**
     * Package-private; it only swaps the reference and fires no event.
     */
    void setParent(TWModelObject parent)
    {
        this.parent = parent;
    }

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        int oldX = this.x;
        this.x = x;
        // The flag is set even when the new value equals the old one. For example, setX(5) while x
        // is already 5 still leaves the object modified.
        isLocallyModified = true;
        firePropertyChange(PROPERTY_X, oldX, x);
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        int oldY = this.y;
        this.y = y;
        isLocallyModified = true;
        firePropertyChange(PROPERTY_Y, oldY, y);
    }

    public void toXML(Element root)
    {
        // The coordinates are stored as decimal strings, for example x=120 becomes the attribute
        // x="120".
        root.setAttribute("x", String.valueOf(x));
        root.setAttribute("y", String.valueOf(y));
        Element errorLinkElement = new Element("errorLink");
        root.addContent(errorLinkElement);
        errorLinkLayoutData.toXML(errorLinkElement);
    }

    public void loadFromXML(Element element)
    {
        // Loading goes through setX/setY, so even a plain load marks the object modified and fires
        // events. A missing attribute sets the value to 0, and a non-numeric one makes
        // Integer.valueOf throw NumberFormatException.
        String temp = element.getAttributeValue("x");
        if( temp != null )
            setX(Integer.valueOf(temp));
        else
            setX(0);
        temp = element.getAttributeValue("y");
        if( temp != null )
            setY(Integer.valueOf(temp));
        else
            setY(0);
        // Without an errorLink child, the error-link layout keeps its current state.
        Element errorLinkElement = element.getChild("errorLink");
        if (errorLinkElement != null)
        {
            errorLinkLayoutData.loadFromXML(errorLinkElement);
        }
    }

    public boolean isLocallyModified()
    {
        if (isLocallyModified)
        {
            return true;
        }
        if (errorLinkLayoutData.isLocallyModified())
        {
            return true;
        }
        return false;
    }

    public void clearLocalModificationState()
    {
        isLocallyModified = false;
        errorLinkLayoutData.clearLocalModificationState();
    }

    public Object clone()
    {
        TWProcessItemLayoutData clone = null;
        try
        {
            // The class implements Cloneable, so Object.clone is not expected to throw here.
            clone = (TWProcessItemLayoutData)(super.clone());
        }
        catch (CloneNotSupportedException e)
        {
            // should never reach this point
        }
        // The copy gets its own error-link layout instead of sharing the original's.
        clone.errorLinkLayoutData = (TWProcessLinkLayoutData)errorLinkLayoutData.clone();
        return clone;
    }
}
