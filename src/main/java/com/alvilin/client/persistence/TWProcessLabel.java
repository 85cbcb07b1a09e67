/*
 * Process label on its generated base class, with its own label layout holding the position. Every
 * persistence path (export, overlay, toXML, clonePO, loadXML/saveXML) also handles that layout.
 * The modified-state methods combine the base state with the layout's state. getX, getY, setX and
 * setY read and write through the layout.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TWProcessLabelAutoGen;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class TWProcessLabel extends TWProcessLabelAutoGen implements TWProcessDiagramElement
{
    /**
     * Created at field initialisation, so every label has a layout from construction on, including
     * with the no-argument constructor.
     */
    private TWProcessLabelLayoutData layoutData = new TWProcessLabelLayoutData(this);
    public static final String PROPERTY_LAYOUT_DATA = "layoutData";



    public TWProcessLabel()
    {
    }

    public TWProcessLabel(TWProcess parent)
    {
        super(parent);
    }

    /**
     * Assigns the inherited parent field directly, without firing a property change.
     */
    public void setParent(TWProcess process)
    {
        this.parent = process;
    }

    public TWProcessLabelLayoutData getLayoutData()
    {
        return layoutData;
    }

    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        // The base content is written first, and the layoutData child is appended after it.
        super.export(element, exportImportContext);
        Element layoutDataElement = new Element("layoutData");
        element.addContent(layoutDataElement);
        this.layoutData.toXML(layoutDataElement);
    }

    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        super.overlay(element, exportImportContext);
        Element layoutDataElement = ExportImportUtil.getChildElement(element, "layoutData");
        // A fresh layout replaces the current one before loading, so no earlier coordinates carry
        // over. No layoutData event fires here.
        layoutData = new TWProcessLabelLayoutData(this);
        layoutData.loadFromXML(layoutDataElement);
    }

    public void toXML(Element root)
    {
        super.toXML(root);
        Element layoutDataElement = new Element("layoutData");
        root.addContent(layoutDataElement);
        this.layoutData.toXML(layoutDataElement);
    }

    public AbstractPO clonePO() throws AlraNoException
    {
        TWProcessLabel result = (TWProcessLabel)(super.clonePO());
        // The copy gets its own layout, re-parented to the copy, so moving one label does not move
        // the other.
        result.layoutData = (TWProcessLabelLayoutData)layoutData.clone();
        result.layoutData.setParent(result);
        return result;
    }

    public boolean isLocallyModified()
    {
        return super.isLocallyModified() || layoutData.isLocallyModified();
    }

    public void clearLocalModificationState()
    {
        super.clearLocalModificationState();
        layoutData.clearLocalModificationState();
    }

    public void setLayoutData(TWProcessLabelLayoutData layoutData)
    {
        TWProcessLabelLayoutData oldValue = this.layoutData;
        this.layoutData = layoutData;
        // Unlike TWProcessLink.setLayoutData, this does not call setParent, so the given layout
        // keeps the parent it was built with.
        firePropertyChange(PROPERTY_LAYOUT_DATA, oldValue, layoutData);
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
    
    /**
     * Reads the layout from the given element itself, not from a layoutData child as overlay does.
     */
    public void loadXML(org.jdom.Element xml)
    {
        getLayoutData().loadFromXML(xml);
    }

    public void saveXML(org.jdom.Element xml)
    {
        getLayoutData().toXML(xml);
    }
}
