/*
 * Keeps one bend point of a link line as x and y, and reports itself modified from creation until
 * the first clear. Setters store the value, raise the flag and fire a property change named x or
 * y. toXML and loadFromXML use the same attribute names.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObjectImpl;

import org.jdom.Element;

/**
 * A bend point of a link's line on a service diagram.
 */
public class TWProcessLinkControlPoint extends TWModelObjectImpl implements Cloneable
{
    public static final String PROPERTY_X = "x";
    public static final String PROPERTY_Y = "y";

    private TWProcessLinkLayoutData parent;
    private int x;
    private int y;
    private boolean isLocallyModified;

    TWProcessLinkControlPoint(TWProcessLinkLayoutData parent, int x, int y)
    {
        this.parent = parent;
        this.x = x;
        this.y = y;
        // A new point counts as modified from the start.
        this.isLocallyModified = true;
    }

    public TWProcessLinkLayoutData getParent()
    {
        return parent;
    }

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        int old = this.x;
        this.x = x;
        isLocallyModified = true;
        firePropertyChange(PROPERTY_X, old, x);
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        int old = this.y;
        this.y = y;
        isLocallyModified = true;
        firePropertyChange(PROPERTY_Y, old, y);
    }

    public void toXML(Element root)
    {
        root.setAttribute(PROPERTY_X, String.valueOf(x));
        root.setAttribute(PROPERTY_Y, String.valueOf(y));
    }

    /**
     * A missing attribute gives 0.
     */
    public void loadFromXML(Element element)
    {
        // There is no null check here, so element must not be null. A non-numeric y throws
        // NumberFormatException after x has already been set.
        String value = element.getAttributeValue(PROPERTY_X);
        setX(value == null ? 0 : Integer.parseInt(value.trim()));
        value = element.getAttributeValue(PROPERTY_Y);
        setY(value == null ? 0 : Integer.parseInt(value.trim()));
    }

    public boolean isLocallyModified()
    {
        return isLocallyModified;
    }

    public void clearLocalModificationState()
    {
        isLocallyModified = false;
    }

    public Object clone()
    {
        try
        {
            // This is a shallow copy, so the copy refers to the same parent layout, and this class
            // has no setter to change that.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public String toString()
    {
        // A point at x 120, y 45 prints as "(120, 45)".
        return "(" + x + ", " + y + ")";
    }
}
