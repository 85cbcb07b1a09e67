/*
 * Adds eleven SharePoint settings to the property model of BPDBeanPropertiesImpl and carries them
 * through three channels: typed getters and setters, access by property name, and XML. By-name
 * access tests the name against each property in turn and hands unknown names to the superclass,
 * so a rename has to be made alike in getPropertyNames, getPropertyValue, setPropertyValue and the
 * XML element names. Writes through the setters or setPropertyValue call firePropertyChange with
 * the old and new values. In both XML directions the superclass properties are handled first, then
 * these in a fixed order.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * The SharePoint settings of a BPD: whether the integration is on, the site URL, and the names and
 * templates of the parent and workspace sites. Each property is written as a child element of the
 * same name; an unset (null) text property writes no element, so a missing element leaves the
 * field as it is. The XML is written from the fields, not the getters, so credentials a subclass
 * reads from elsewhere never end up in the diagram.
 */
public abstract class BPDOfficeIntegrationImplAG extends BPDBeanPropertiesImpl implements Cloneable, Serializable
{
    /**
     * Defaults: both flags false and all text properties null, so a fresh object writes to XML
     * only the two flags and sharePointLCID.
     */
    protected boolean sharePointIntegrationEnabled = false;
    protected String sharePointURL = null;
    protected String sharePointUserName = null;
    protected String sharePointPassword = null;
    protected boolean sharePointParentSiteDisabled = false;
    protected String sharePointParentSiteName = null;
    protected String sharePointParentSiteTemplate = null;
    protected String sharePointWorkspaceSiteTemplate = null;
    protected String sharePointWorkspaceSiteName = null;
    protected String sharePointWorkspaceSiteDescription = null;
    /** the locale id (LCID) the workspace site is created with; 1033 is US English */
    protected int sharePointLCID = DEFAULT_SHAREPOINT_LCID;

    /**
     * Used both as the initial sharePointLCID and as the value setPropertyValue stores when given
     * null.
     */
    public static final int DEFAULT_SHAREPOINT_LCID = 1033;

    /**
     * Extends the superclass's collection in place, so it relies on super.getPropertyNames()
     * returning a modifiable collection; these eleven names must match the strings tested in
     * getPropertyValue and setPropertyValue.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> result = super.getPropertyNames();
        result.add("sharePointIntegrationEnabled");
        result.add("sharePointURL");
        result.add("sharePointUserName");
        result.add("sharePointPassword");
        result.add("sharePointParentSiteDisabled");
        result.add("sharePointParentSiteName");
        result.add("sharePointParentSiteTemplate");
        result.add("sharePointWorkspaceSiteTemplate");
        result.add("sharePointWorkspaceSiteName");
        result.add("sharePointWorkspaceSiteDescription");
        result.add("sharePointLCID");
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Booleans and the int come back boxed; any name not matched below falls through to the
        // superclass, which decides what an unknown name yields.
        if ("sharePointIntegrationEnabled".equals(propertyName))
        {
            // Returned as a Boolean, so passing it back to setPropertyValue round-trips.
            return isSharePointIntegrationEnabled();
        }
        if ("sharePointURL".equals(propertyName))
        {
            return getSharePointURL();
        }
        if ("sharePointUserName".equals(propertyName))
        {
            return getSharePointUserName();
        }
        if ("sharePointPassword".equals(propertyName))
        {
            return getSharePointPassword();
        }
        if ("sharePointParentSiteDisabled".equals(propertyName))
        {
            return isSharePointParentSiteDisabled();
        }
        if ("sharePointParentSiteName".equals(propertyName))
        {
            return getSharePointParentSiteName();
        }
        if ("sharePointParentSiteTemplate".equals(propertyName))
        {
            return getSharePointParentSiteTemplate();
        }
        if ("sharePointWorkspaceSiteTemplate".equals(propertyName))
        {
            return getSharePointWorkspaceSiteTemplate();
        }
        if ("sharePointWorkspaceSiteName".equals(propertyName))
        {
            return getSharePointWorkspaceSiteName();
        }
        if ("sharePointWorkspaceSiteDescription".equals(propertyName))
        {
            return getSharePointWorkspaceSiteDescription();
        }
        if ("sharePointLCID".equals(propertyName))
        {
            // Returned as an Integer, which setPropertyValue accepts back since it takes any
            // Number.
            return getSharePointLCID();
        }
        return super.getPropertyValue(propertyName);
    }

    public boolean setPropertyValue(String propertyName, Object propertyValue)
    {
        // Returns true as soon as a name here matches, otherwise the superclass's answer; values
        // are cast without checks, so a value of the wrong type throws ClassCastException.
        if ("sharePointIntegrationEnabled".equals(propertyName))
        {
            // A null value for either flag fails with NullPointerException when the Boolean is
            // unboxed; unlike the locale id there is no default for null.
            setSharePointIntegrationEnabled((Boolean) propertyValue);
            return true;
        }
        if ("sharePointURL".equals(propertyName))
        {
            setSharePointURL((String) propertyValue);
            return true;
        }
        if ("sharePointUserName".equals(propertyName))
        {
            setSharePointUserName((String) propertyValue);
            return true;
        }
        if ("sharePointPassword".equals(propertyName))
        {
            setSharePointPassword((String) propertyValue);
            return true;
        }
        if ("sharePointParentSiteDisabled".equals(propertyName))
        {
            setSharePointParentSiteDisabled((Boolean) propertyValue);
            return true;
        }
        if ("sharePointParentSiteName".equals(propertyName))
        {
            setSharePointParentSiteName((String) propertyValue);
            return true;
        }
        if ("sharePointParentSiteTemplate".equals(propertyName))
        {
            setSharePointParentSiteTemplate((String) propertyValue);
            return true;
        }
        if ("sharePointWorkspaceSiteTemplate".equals(propertyName))
        {
            setSharePointWorkspaceSiteTemplate((String) propertyValue);
            return true;
        }
        if ("sharePointWorkspaceSiteName".equals(propertyName))
        {
            setSharePointWorkspaceSiteName((String) propertyValue);
            return true;
        }
        if ("sharePointWorkspaceSiteDescription".equals(propertyName))
        {
            setSharePointWorkspaceSiteDescription((String) propertyValue);
            return true;
        }
        if ("sharePointLCID".equals(propertyName))
        {
            // Takes any Number and truncates it with intValue, so a Long 1031 gives 1031 and a
            // Double 1033.9 gives 1033; null restores 1033.
            setSharePointLCID(propertyValue == null ? DEFAULT_SHAREPOINT_LCID : ((Number) propertyValue).intValue());
            return true;
        }
        return super.setPropertyValue(propertyName, propertyValue);
    }

    public boolean isSharePointIntegrationEnabled()
    {
        return sharePointIntegrationEnabled;
    }

    public void setSharePointIntegrationEnabled(boolean sharePointIntegrationEnabled)
    {
        // The old value is captured before assignment so firePropertyChange gets both; every
        // setter below keeps this order.
        boolean oldValue = this.sharePointIntegrationEnabled;
        this.sharePointIntegrationEnabled = sharePointIntegrationEnabled;
        firePropertyChange("sharePointIntegrationEnabled", oldValue, sharePointIntegrationEnabled);
    }

    public String getSharePointURL()
    {
        return sharePointURL;
    }

    public void setSharePointURL(String sharePointURL)
    {
        // Old and new may both be null or equal; the call is made regardless, and
        // firePropertyChange alone decides whether listeners hear of an unchanged value.
        String oldValue = this.sharePointURL;
        this.sharePointURL = sharePointURL;
        firePropertyChange("sharePointURL", oldValue, sharePointURL);
    }

    public String getSharePointUserName()
    {
        return sharePointUserName;
    }

    public void setSharePointUserName(String sharePointUserName)
    {
        String oldValue = this.sharePointUserName;
        this.sharePointUserName = sharePointUserName;
        firePropertyChange("sharePointUserName", oldValue, sharePointUserName);
    }

    public String getSharePointPassword()
    {
        return sharePointPassword;
    }

    public void setSharePointPassword(String sharePointPassword)
    {
        String oldValue = this.sharePointPassword;
        this.sharePointPassword = sharePointPassword;
        firePropertyChange("sharePointPassword", oldValue, sharePointPassword);
    }

    public boolean isSharePointParentSiteDisabled()
    {
        return sharePointParentSiteDisabled;
    }

    public void setSharePointParentSiteDisabled(boolean sharePointParentSiteDisabled)
    {
        boolean oldValue = this.sharePointParentSiteDisabled;
        this.sharePointParentSiteDisabled = sharePointParentSiteDisabled;
        firePropertyChange("sharePointParentSiteDisabled", oldValue, sharePointParentSiteDisabled);
    }

    public String getSharePointParentSiteName()
    {
        return sharePointParentSiteName;
    }

    public void setSharePointParentSiteName(String sharePointParentSiteName)
    {
        String oldValue = this.sharePointParentSiteName;
        this.sharePointParentSiteName = sharePointParentSiteName;
        firePropertyChange("sharePointParentSiteName", oldValue, sharePointParentSiteName);
    }

    public String getSharePointParentSiteTemplate()
    {
        return sharePointParentSiteTemplate;
    }

    public void setSharePointParentSiteTemplate(String sharePointParentSiteTemplate)
    {
        String oldValue = this.sharePointParentSiteTemplate;
        this.sharePointParentSiteTemplate = sharePointParentSiteTemplate;
        firePropertyChange("sharePointParentSiteTemplate", oldValue, sharePointParentSiteTemplate);
    }

    public String getSharePointWorkspaceSiteTemplate()
    {
        return sharePointWorkspaceSiteTemplate;
    }

    public void setSharePointWorkspaceSiteTemplate(String sharePointWorkspaceSiteTemplate)
    {
        String oldValue = this.sharePointWorkspaceSiteTemplate;
        this.sharePointWorkspaceSiteTemplate = sharePointWorkspaceSiteTemplate;
        firePropertyChange("sharePointWorkspaceSiteTemplate", oldValue, sharePointWorkspaceSiteTemplate);
    }

    public String getSharePointWorkspaceSiteName()
    {
        return sharePointWorkspaceSiteName;
    }

    public void setSharePointWorkspaceSiteName(String sharePointWorkspaceSiteName)
    {
        String oldValue = this.sharePointWorkspaceSiteName;
        this.sharePointWorkspaceSiteName = sharePointWorkspaceSiteName;
        firePropertyChange("sharePointWorkspaceSiteName", oldValue, sharePointWorkspaceSiteName);
    }

    public String getSharePointWorkspaceSiteDescription()
    {
        return sharePointWorkspaceSiteDescription;
    }

    public void setSharePointWorkspaceSiteDescription(String sharePointWorkspaceSiteDescription)
    {
        String oldValue = this.sharePointWorkspaceSiteDescription;
        this.sharePointWorkspaceSiteDescription = sharePointWorkspaceSiteDescription;
        firePropertyChange("sharePointWorkspaceSiteDescription", oldValue, sharePointWorkspaceSiteDescription);
    }

    public int getSharePointLCID()
    {
        return sharePointLCID;
    }

    /**
     * No range check: any int, zero or negative included, is stored and later written to XML as
     * is.
     */
    public void setSharePointLCID(int sharePointLCID)
    {
        int oldValue = this.sharePointLCID;
        this.sharePointLCID = sharePointLCID;
        firePropertyChange("sharePointLCID", oldValue, sharePointLCID);
    }

    /**
     * Serializes our properties into XML
     */
    public void propertiesToXML(Element element)
    {
        // Superclass elements come first, so these children follow them in the element's content.
        super.propertiesToXML(element);
        // Booleans and the locale id are never null, so their elements are always written; a
        // default object passes "false" here and "1033" for sharePointLCID.
        addChild(element, "sharePointIntegrationEnabled", Boolean.toString(sharePointIntegrationEnabled));
        addChild(element, "sharePointURL", sharePointURL);
        addChild(element, "sharePointUserName", sharePointUserName);
        addChild(element, "sharePointPassword", sharePointPassword);
        addChild(element, "sharePointParentSiteDisabled", Boolean.toString(sharePointParentSiteDisabled));
        addChild(element, "sharePointParentSiteName", sharePointParentSiteName);
        addChild(element, "sharePointParentSiteTemplate", sharePointParentSiteTemplate);
        addChild(element, "sharePointWorkspaceSiteTemplate", sharePointWorkspaceSiteTemplate);
        addChild(element, "sharePointWorkspaceSiteName", sharePointWorkspaceSiteName);
        addChild(element, "sharePointWorkspaceSiteDescription", sharePointWorkspaceSiteDescription);
        addChild(element, "sharePointLCID", Integer.toString(sharePointLCID));
    }

    /**
     * Shared by all eleven properties; callers turn booleans and the int into text first, so this
     * method only sees Strings.
     */
    private static void addChild(Element parent, String name, String value)
    {
        // An empty string is not null, so it still produces an element.
        if (value != null)
        {
            // A new element on each call; parent.addContent appends it after any existing
            // children.
            Element child = new Element(name);
            XMLHelper.toXML(child, value);
            parent.addContent(child);
        }
    }

    /**
     * Restores our properties from XML; fields are assigned directly, so no change event fires.
     */
    public void propertiesFromXML(Element element) throws BpmnException
    {
        // Superclass properties are restored first, matching the write order.
        super.propertiesFromXML(element);
        Element child;
        // JDOM's getChild returns the first child of that name in no namespace, or null. Because a
        // field is assigned only when its element exists, reading into an object that already has
        // values keeps them, e.g. a URL set earlier survives XML written while the URL was null.
        if ((child = element.getChild("sharePointIntegrationEnabled")) != null)
        {
            sharePointIntegrationEnabled = XMLHelper.booleanFromXML(child);
        }
        if ((child = element.getChild("sharePointURL")) != null)
        {
            sharePointURL = XMLHelper.stringFromXML(child);
        }
        if ((child = element.getChild("sharePointUserName")) != null)
        {
            sharePointUserName = XMLHelper.stringFromXML(child);
        }
        if ((child = element.getChild("sharePointPassword")) != null)
        {
            sharePointPassword = XMLHelper.stringFromXML(child);
        }
        if ((child = element.getChild("sharePointParentSiteDisabled")) != null)
        {
            sharePointParentSiteDisabled = XMLHelper.booleanFromXML(child);
        }
        if ((child = element.getChild("sharePointParentSiteName")) != null)
        {
            sharePointParentSiteName = XMLHelper.stringFromXML(child);
        }
        if ((child = element.getChild("sharePointParentSiteTemplate")) != null)
        {
            sharePointParentSiteTemplate = XMLHelper.stringFromXML(child);
        }
        if ((child = element.getChild("sharePointWorkspaceSiteTemplate")) != null)
        {
            sharePointWorkspaceSiteTemplate = XMLHelper.stringFromXML(child);
        }
        if ((child = element.getChild("sharePointWorkspaceSiteName")) != null)
        {
            sharePointWorkspaceSiteName = XMLHelper.stringFromXML(child);
        }
        if ((child = element.getChild("sharePointWorkspaceSiteDescription")) != null)
        {
            sharePointWorkspaceSiteDescription = XMLHelper.stringFromXML(child);
        }
        if ((child = element.getChild("sharePointLCID")) != null)
        {
            // The int from intFromXML is not range-checked here and becomes the locale id as it
            // is.
            sharePointLCID = XMLHelper.intFromXML(child);
        }
    }

    /**
     * Only delegates: the SharePoint properties are plain values, so there is nothing extra for
     * the visitor to reach.
     */
    public void visitChildren(BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(visitor);
    }

    /**
     * Adds nothing to the superclass's walk of the element.
     */
    public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
    {
        super.visitChildren(element, visitor);
    }

    /**
     * All properties are immutable values, so the shallow copy is complete.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Adds nothing to l: every property here is a String, boolean or int, so none names another
     * persistent object.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
    }

    /**
     * Returns false and changes nothing, since no property here holds a Reference to rewrite.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        return false;
    }
}
