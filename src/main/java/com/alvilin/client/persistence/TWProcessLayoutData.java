/*
 * Process-wide layout that holds the process's error-link layout and a needsConversion flag. toXML
 * and loadFromXML round-trip the flag through an inverted noConversion attribute and the
 * error-link layout through an errorLink child. The modified state delegates to the error-link
 * layout alongside its own flag.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObjectImpl;

import org.apache.log4j.Category;
import org.jdom.Element;

public class TWProcessLayoutData extends TWModelObjectImpl
{
    private static final Category logger = Category.getInstance(TWProcessLayoutData.class);

    public static final String PROPERTY_START_ITEM_LAYOUT = "startItemLayoutData";
    public static final String PROPERTY_START_LINK_LAYOUT = "startLinkLayoutData";
    public static final String PROPERTY_ERROR_LINK_LAYOUT = "errorLinkLayoutData";

    private final TWProcess parent;
    private boolean isLocallyModified;
    private TWProcessLinkLayoutData errorLinkLayoutData;
    /**
     * Defaults to false, so a new, unloaded layout writes noConversion="true".
     */
    private boolean needsConversion;

    public TWProcessLayoutData(TWProcess parent)
    {
        this.parent = parent;
        errorLinkLayoutData = new TWProcessLinkLayoutData(this);
    }

    public TWProcessLinkLayoutData getErrorLinkLayoutData()
    {
        return errorLinkLayoutData;
    }

    public void toXML(Element root)
    {
        // The attribute is written only when no conversion is needed. A layout that needs
        // conversion writes nothing, which loads back as needing conversion.
        if (!needsConversion)
        {
            root.setAttribute("noConversion", "true");
        }
        Element errorLinkLayoutDataElement = new Element("errorLink");
        root.addContent(errorLinkLayoutDataElement);
        errorLinkLayoutData.toXML(errorLinkLayoutDataElement);
    }

    public void loadFromXML(Element element)
    {
        // Boolean.parseBoolean is true only for "true" (any case) and false for null. A missing
        // attribute therefore gives needsConversion true, while noConversion="TRUE" gives false.
        needsConversion = ! Boolean.parseBoolean(element.getAttributeValue("noConversion"));
        Element errorLinkLayoutDataElement = element.getChild("errorLink");
        // Without an errorLink child, the existing error-link layout is left unchanged.
        if (errorLinkLayoutDataElement != null)
        {
            errorLinkLayoutData.loadFromXML(errorLinkLayoutDataElement);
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

    public boolean isNeedsConversion()
    {
        return needsConversion;
    }

    public void setNeedsConversion(boolean needsConversion)
    {
        // Fires no event and does not touch the modified flag.
        this.needsConversion = needsConversion;
    }
}
