/*
 * Process link between two items, built on its generated base class. Beyond the base fields it
 * keeps the from and to items, a port for each end and a link layout. Setters replace items and
 * ports and fire property changes, item first, then port. Every persistence path (export, overlay,
 * toXML, loadXML/saveXML, clonePO) handles layout and ports. export and toXML also write the
 * endpoint item ids. The modified state combines the base state with the layout and both ports.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TWProcessLinkAutoGen;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class TWProcessLink extends TWProcessLinkAutoGen implements TWProcessConnection
{
    public static final String PROPERTY_FROM_ITEM = "fromItem";
    public static final String PROPERTY_TO_ITEM = "toItem";
    public static final String PROPERTY_FROM_ITEM_PORT = "fromItemPort";
    public static final String PROPERTY_TO_ITEM_PORT = "toItemPort";
    public static final String TAG_FROM_PROCESS_ITEM_ID = "fromProcessItemId";
    public static final String TAG_TO_PROCESS_ITEM_ID = "toProcessItemId";
    public static final String PROPERTY_LAYOUT_DATA = "layoutData";
    public static final String PROPERTY_END_STATE_REFRESH = "endStateRefresh";

    private TWProcessItem fromItem;
    private TWProcessConnectionPort fromItemPort;
    private TWProcessItem toItem;
    private TWProcessConnectionPort toItemPort;

    /**
     * Created at field initialisation. The ports are not, so they stay null until a from/to setter
     * or loadXML creates them.
     */
    private TWProcessLinkLayoutData layoutData = new TWProcessLinkLayoutData(this);

    public TWProcessLink()
    {
    }

    public TWProcessLink(TWProcess parent)
    {
        super(parent);
    }

    public void setParent(TWModelObject parent)
    {
        // Narrows to TWProcess. Any other model object throws ClassCastException.
        setParent((TWProcess)parent);
    }

    public void setParent(TWProcess parent)
    {
        super.setParent(parent);
    }

    public void setName(String newValue)
    {
        // A null name is stored as an empty string.
        if(newValue == null)
        {
            newValue = "";
        }
        super.setName(newValue);
    }

    public TWProcess getProcess()
    {
        return getParent();
    }

    public TWProcessLinkLayoutData getLayoutData()
    {
        return layoutData;
    }

    public TWProcessItem getFromItem()
    {
        return fromItem;
    }

    public void setFromItem(TWProcessItem fromItem)
    {
        setFromItem(fromItem, true);
    }

    /**
     * With changePort true, the from-port is replaced by a new default port, so any earlier port
     * location is dropped. With false, the current port stays even though the item changes.
     */
    public void setFromItem(TWProcessItem fromItem, boolean changePort)
    {
        TWProcessItem oldValue = this.fromItem;
        this.fromItem = fromItem;
        TWProcessConnectionPort oldPortValue = null;
        if (changePort)
        {
            oldPortValue = fromItemPort;
            // Built with the same arguments as a fresh from-port in loadXML.
            fromItemPort = new TWProcessConnectionPort(this, 1);
        }
        firePropertyChange(PROPERTY_FROM_ITEM, oldValue, this.fromItem);
        if (changePort)
        {
            firePropertyChange(PROPERTY_FROM_ITEM_PORT, oldPortValue, fromItemPort);
        }
    }

    public TWProcessConnectionPort getFromItemPort()
    {
        return fromItemPort;
    }

    public TWProcessConnectionPort getToItemPort()
    {
        return toItemPort;
    }


    public TWProcessItem getToItem()
    {
        return toItem;
    }

    public void setToItem(TWProcessItem toItem)
    {
        // Always installs a new default to-port, discarding the current port's location.
        setToItem(toItem, new TWProcessConnectionPort(this, 2), true);
    }

    public void setToItem(TWProcessItem toItem, String portLocationId)
    {
        // Installs a new to-port placed at the given location id.
        setToItem(toItem, new TWProcessConnectionPort(this, 2, portLocationId), true);
    }

    public void setToItem(TWProcessItem toItem, boolean changePort)
    {
        // Passes the current to-port, so the port itself never changes here. With changePort true,
        // a port event still fires with the same object as old and new value.
        setToItem(toItem, toItemPort, changePort);
    }

    /**
     * Package-private core of every setToItem variant.
     */
    void setToItem(TWProcessItem toItem, TWProcessConnectionPort toItemPort, boolean changePort)
    {
        TWProcessItem oldValue = this.toItem;
        this.toItem = toItem;
        TWProcessConnectionPort oldPortValue = null;
        if (changePort)
        {
            oldPortValue = this.toItemPort;
            this.toItemPort = toItemPort;
        }
        // The item event fires before the port event, so listeners reacting to the item still see
        // the updated port.
        firePropertyChange(PROPERTY_TO_ITEM, oldValue, this.toItem);
        if (changePort)
        {
            firePropertyChange(PROPERTY_TO_ITEM_PORT, oldPortValue, this.toItemPort);
        }
    }

    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        // Unlike toXML there are no null checks, so export needs both ports and both items set.
        // Each item id is written through ID.toExternalString.
        super.export(element, exportImportContext);
        Element layoutDataElement = new Element("layoutData");
        element.addContent(layoutDataElement);
        this.layoutData.toXML(layoutDataElement);
        Element fromPortElement = new Element("fromItemPort");
        element.addContent(fromPortElement);
        this.fromItemPort.toXML(fromPortElement);
        Element toPortElement = new Element("toItemPort");
        element.addContent(toPortElement);
        this.toItemPort.toXML(toPortElement);

        Element fromProcessItemIdElement = new Element(TAG_FROM_PROCESS_ITEM_ID);
        element.addContent(fromProcessItemIdElement);
        fromProcessItemIdElement.setText(ID.toExternalString(fromItem.getId()));
        Element toProcessItemIdElement = new Element(TAG_TO_PROCESS_ITEM_ID);
        element.addContent(toProcessItemIdElement);
        toProcessItemIdElement.setText(ID.toExternalString(toItem.getId()));

    }

    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        super.overlay(element, exportImportContext);
        Element layoutDataElement = ExportImportUtil.getChildElement(element, "layoutData");
        // A fresh layout replaces the current one. The ports, by contrast, are loaded into the
        // existing objects and must already exist.
        layoutData = new TWProcessLinkLayoutData(this);
        layoutData.loadFromXML(layoutDataElement);
        fromItemPort.loadFromXML(ExportImportUtil.getChildElement(element, "fromItemPort"));
        // The endpoint item ids are not read here, so fromItem and toItem keep whatever they held
        // before the overlay.
        toItemPort.loadFromXML(ExportImportUtil.getChildElement(element, "toItemPort"));
    }

    public void toXML(Element root)
    {
        super.toXML(root);

        // Each part is written only when present, so a link without items or ports still
        // serialises.
        if (layoutData != null)
        {
            Element layoutDataElement = new Element("layoutData");
            root.addContent(layoutDataElement);
            this.layoutData.toXML(layoutDataElement);
        }

        if (fromItemPort != null)
        {
            Element fromPortElement = new Element("fromItemPort");
            root.addContent(fromPortElement);
            this.fromItemPort.toXML(fromPortElement);
        }

        if (toItemPort != null)
        {
            Element toPortElement = new Element("toItemPort");
            root.addContent(toPortElement);
            this.toItemPort.toXML(toPortElement);
        }

        if (fromItem != null)
        {
            Element fromProcessItemIdElement = new Element(TAG_FROM_PROCESS_ITEM_ID);
            root.addContent(fromProcessItemIdElement);
            // A null id is written as the literal text "null", and the item's name is added as an
            // itemName attribute.
            fromProcessItemIdElement.setText(fromItem.getId()==null?"null":ID.toExternalString(fromItem.getId()));
            fromProcessItemIdElement.setAttribute("itemName",fromItem.getName());
        }

        if (toItem != null)
        {
            Element toProcessItemIdElement = new Element(TAG_TO_PROCESS_ITEM_ID);
            root.addContent(toProcessItemIdElement);
            toProcessItemIdElement.setText(toItem.getId()==null?"null":ID.toExternalString(toItem.getId()));
            toProcessItemIdElement.setAttribute("itemName",toItem.getName());
        }
    }

    public AbstractPO clonePO() throws AlraNoException
    {
        TWProcessLink result = (TWProcessLink)(super.clonePO());
        result.layoutData = (TWProcessLinkLayoutData)layoutData.clone();
        result.layoutData.setParent(result);
        // The copy is detached from both items but keeps deep copies of the layout and both ports,
        // each re-parented to the copy.
        result.fromItem = null;
        result.toItem = null;
        result.fromItemPort = (TWProcessConnectionPort)fromItemPort.clone();
        result.fromItemPort.setParent(result);
        result.toItemPort = (TWProcessConnectionPort)toItemPort.clone();
        result.toItemPort.setParent(result);
        return result;
    }

    public boolean isLocallyModified()
    {
        if (super.isLocallyModified())
        {
            return true;
        }
        // Checked in order, with the base state first. The ports must be non-null here.
        return layoutData.isLocallyModified() || fromItemPort.isLocallyModified() || toItemPort.isLocallyModified();
    }

    public void clearLocalModificationState()
    {
        // All four parts are cleared, so after this call isLocallyModified is false unless a later
        // change sets a flag again.
        super.clearLocalModificationState();
        layoutData.clearLocalModificationState();
        fromItemPort.clearLocalModificationState();
        toItemPort.clearLocalModificationState();
    }

    public void setLayoutData(TWProcessLinkLayoutData layoutData)
    {
        TWProcessLinkLayoutData oldValue = this.layoutData;
        this.layoutData = layoutData;
        // Re-parents the new layout to this link before notifying listeners.
        layoutData.setParent(this);
        firePropertyChange(PROPERTY_LAYOUT_DATA, oldValue, layoutData);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        // Each endpoint is shown with its modified flag. For example, a changed from item prints
        // as ", fromItem(true) = (...)".
        sb.append(", fromItem(").append(isPropertyModified(PROPERTY_FROM_ITEM)).append(") = (").append(fromItem).append(")");
        sb.append(", toItem(").append(isPropertyModified(PROPERTY_TO_ITEM)).append(") = (").append(toItem).append(")");
        return sb.toString();
    }

    public TWModelObject getParentModelObject()
    {
        return getParent();
    }

    public void fromEndStateRefreshed()
    {
        // The fixed old value false and new value true make every call look like a change to
        // listeners.
        firePropertyChange(PROPERTY_END_STATE_REFRESH, false, true);
    }

    public void loadXML(Element xml)
    {
        // The layout is loaded into the existing object, but both ports are rebuilt and then
        // loaded, replacing the current ports without any event.
        getLayoutData().loadFromXML(xml.getChild("layoutData"));
        fromItemPort = new TWProcessConnectionPort(this, 1);
        fromItemPort.loadFromXML(xml.getChild("fromItemPort"));
        toItemPort = new TWProcessConnectionPort(this, 2);
        toItemPort.loadFromXML(xml.getChild("toItemPort"));
    }

    public void saveXML(Element xml)
    {
        // No null checks, so layout and both ports must exist. The children are written in the
        // same names and order loadXML reads.
        Element layoutDataElement = new Element("layoutData");
        xml.addContent(layoutDataElement);
        getLayoutData().toXML(layoutDataElement);

        Element fromPortElement = new Element("fromItemPort");
        xml.addContent(fromPortElement);
        getFromItemPort().toXML(fromPortElement);

        Element toPortElement = new Element("toItemPort");
        xml.addContent(toPortElement);
        getToItemPort().toXML(toPortElement);
    }

    /**
     * Always throws; copies of a link are made through clonePO.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // This simply can't be cloned
        throw new CloneNotSupportedException();
    }
}
