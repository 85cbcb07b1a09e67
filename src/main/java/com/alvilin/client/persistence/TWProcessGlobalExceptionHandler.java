package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObjectImpl;

import org.jdom.Element;

/**
 * The global exception handler of a service as drawn on its diagram: the point errors of the
 * whole service leave from, towards the service's error handler item. It has a position only.
 */
public class TWProcessGlobalExceptionHandler extends TWModelObjectImpl implements Cloneable, TWProcessDiagramElement
{
    /**
     * Fixed for the object's lifetime; clones share the same parent.
     */
    private final TWProcess parent;
    /**
     * Not final because clone replaces it with a copy.
     */
    private TWProcessItemLayoutData layoutData;
    /** true until the first clear, so that a new handler is saved */
    private boolean isObjectModified;

    /**
     * Package-private: the handler is created by its service.
     */
    TWProcessGlobalExceptionHandler(TWProcess parent)
    {
        this.parent = parent;
        // The layout's parent is this handler.
        this.layoutData = new TWProcessItemLayoutData(this);
        this.isObjectModified = true;
    }

    public TWProcess getParent()
    {
        return parent;
    }

    public TWProcessItemLayoutData getLayoutData()
    {
        return layoutData;
    }

    public void toXML(Element handlerElement)
    {
        // Only the layout is written; the handler has no other persisted state.
        Element layoutDataElement = new Element("layoutData");
        handlerElement.addContent(layoutDataElement);
        layoutData.toXML(layoutDataElement);
    }

    public void loadFromXML(Element handlerElement)
    {
        Element layoutDataElement = handlerElement.getChild("layoutData");
        // A missing layoutData child leaves the current position unchanged.
        if (layoutDataElement != null)
            layoutData.loadFromXML(layoutDataElement);
    }

    public boolean isLocallyModified()
    {
        // Reports modified while the handler is new, or after its layout changes.
        return isObjectModified || layoutData.isLocallyModified();
    }

    public void clearLocalModificationState()
    {
        isObjectModified = false;
        layoutData.clearLocalModificationState();
    }

    public Object clone() throws CloneNotSupportedException
    {
        TWProcessGlobalExceptionHandler clone = (TWProcessGlobalExceptionHandler) super.clone();
        // The layout data is cloned too, so moving the clone does not move the original.
        clone.layoutData = (TWProcessItemLayoutData) layoutData.clone();
        return clone;
    }

    /**
     * The position lives only in the layout data; these accessors read and write through it.
     */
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
