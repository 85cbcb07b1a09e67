/*
 * Keeps a diagram label's position and size as four ints and tracks whether any of them changed
 * since the last clear. Each setter stores the value, raises the modified flag and fires a
 * property change named by the matching constant. toXML and loadFromXML write and read the same
 * four attribute names, so what one writes the other reads back.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import org.jdom.Element;

/**
 * Position and size of a label on a service diagram.
 */
public class TWProcessLabelLayoutData extends TWModelObjectImpl implements Cloneable
{
    public static final String PROPERTY_X = "x";
    public static final String PROPERTY_Y = "y";
    public static final String PROPERTY_WIDTH = "width";
    public static final String PROPERTY_HEIGHT = "height";

    private TWModelObject parent;
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Starts false, so a new layout is unmodified. A setter, including those a load calls, raises
     * it, and clearLocalModificationState lowers it.
     */
    private boolean isLocallyModified;

    public TWProcessLabelLayoutData(TWModelObject parent)
    {
        this.parent = parent;
    }

    /**
     * Package-private so an owner can point a cloned layout at itself, since clone keeps the old
     * parent.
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

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        int old = this.width;
        this.width = width;
        isLocallyModified = true;
        firePropertyChange(PROPERTY_WIDTH, old, width);
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        int old = this.height;
        this.height = height;
        isLocallyModified = true;
        firePropertyChange(PROPERTY_HEIGHT, old, height);
    }

    public void toXML(Element root)
    {
        // Values go out as decimal strings, so x = -15 becomes x="-15". All four attributes are
        // written even when they are 0.
        root.setAttribute(PROPERTY_X, String.valueOf(x));
        root.setAttribute(PROPERTY_Y, String.valueOf(y));
        root.setAttribute(PROPERTY_WIDTH, String.valueOf(width));
        root.setAttribute(PROPERTY_HEIGHT, String.valueOf(height));
    }

    /**
     * A missing attribute gives 0; loading goes through the setters and marks the layout modified.
     */
    public void loadFromXML(Element element)
    {
        if (element == null)
            return;
        // Each setter call fires its own property change, in the order x, y, width, height.
        setX(intAttribute(element, PROPERTY_X));
        setY(intAttribute(element, PROPERTY_Y));
        setWidth(intAttribute(element, PROPERTY_WIDTH));
        setHeight(intAttribute(element, PROPERTY_HEIGHT));
    }

    private static int intAttribute(Element element, String name)
    {
        String value = element.getAttributeValue(name);
        // Surrounding whitespace is trimmed, so " 40 " gives 40. A value that is not a decimal int
        // makes Integer.parseInt throw NumberFormatException, and the setters already called in
        // loadFromXML keep their new values.
        return value == null ? 0 : Integer.parseInt(value.trim());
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
            // This is a field-by-field copy, so the copy keeps the same parent and the same
            // modified flag until setParent is called on it.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
