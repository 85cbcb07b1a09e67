/*
 * Links a datasource to a layout and reads that layout's XML for its script and display text. It
 * also edits the filter parameters kept in the parent datasource's XML under an element named
 * after this link, wrapping each child as a ReportFilterParameter. Edits go straight into the
 * parent's element, are written to its script through reportDataChanged, and fire a "filterParams"
 * change.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.client.persistence.autogen.ReportDatasourceLayoutLinkAutoGen;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ReportDatasourceLayoutLink extends ReportDatasourceLayoutLinkAutoGen implements Sequence, AlraNoLibraryLink
{
    private static final long serialVersionUID = 1574880619744372748L;

    private static final Logger logger = Logger.getLogger(ReportDatasourceLayoutLink.class);

    /**
     * Parsed layout XML, cached on first use and never refreshed, so later changes to the layout's
     * data are not seen by this instance. It is transient, so it is reparsed after
     * deserialization.
     */
    private transient Element layoutData = null;

    public ReportDatasourceLayoutLink() {
    }

    public ReportDatasourceLayoutLink(ReportDatasource parent) {
        super(parent);
    }

    /**
     * Returns null, after logging, when the lookup throws AlraNoException.
     */
    public Layout getLayout() {
        try {
            return LayoutFactory.getInstance().findByPrimaryKey(getVersioningContext(), getLayoutRef());
        } catch (AlraNoException e) {
            logger.error("Error (" + e + ")", e);
            return null;
        }
    }

    /**
     * On a parse error it logs and returns null without caching, so the next call tries again.
     */
    private Element getDataElement() {
        if (layoutData == null) {
            try {
                layoutData = XMLUtilities.stringToElement(getLayout().getLayoutData());
            } catch (JDOMException e) {
                logger.error("Error (" + e + ")", e);
                return null;
            }
        }
        return layoutData;
    }

    /**
     * Returns the text of the script child of the layout XML.
     */
    public String getConvertionScript() {
        return getDataElement().getChild("script").getText();
    }

    public String getEnduserFilter() {
        // The debug line evaluates getDataElement three times, and only when debug logging is on.
        if (logger.isDebugEnabled()) {
            logger.debug("Data element is" + getDataElement() + ", " + getDataElement().getChild("display") + ", " + getDataElement().getChild("display").getText());
        }
        return getDataElement().getChild("display").getText();
    }

    /**
     * Finds the filter element for this filter in the underlying datasource
     * and builds the parameters from its children.
     */
    public List<ReportFilterParameter> getFilterParams()
    {
        if (logger.isDebugEnabled()) {
            logger.debug("getFilterParams() called for filter " + getName());
        }
        // A new list of new wrappers is built on each call, so the old and new values in events
        // are distinct lists.
        List<ReportFilterParameter> filterParams = new LinkedList<ReportFilterParameter>();
        // A null or blank link name, or no matching filter, yields an empty list.
        Element filterParamsElement = parent.getFilterParameters(this.getName());
        if (filterParamsElement != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("filterParamsElement = " + XMLUtilities.getXMLAsString(filterParamsElement));
            }
            for (Object child : filterParamsElement.getChildren()) {
                // Only element children become parameters. Each wraps the live element, so its
                // setters write straight into the parent's XML.
                if (child instanceof Element) {
                    Element childElement = (Element) child;
                    filterParams.add(new ReportFilterParameter(parent, childElement));
                }
            }
        }
        return filterParams;
    }

    /**
     * Adds a parameter to a filter.  Creates the filter params element if it doesn't
     * exist and creates the parameter.
     */
    public void addFilterParam(String name, String value)
    {
        if (logger.isDebugEnabled()) {
            logger.debug("ReportDatasourceLayoutLink.addFilterParam called for filter " + getName());
        }
        Element filterParamsElement = parent.getFilterParameters(this.getName());
        // A filter seen for the first time gets a new element named after this link.
        if (filterParamsElement == null) {
            filterParamsElement = new Element(getName());
        }

        Element filterParamElement = new Element(name);
        filterParamElement.setText(value);
        // Appended without a name check, so adding the same name twice leaves two children.
        filterParamsElement.addContent(filterParamElement);
        List<? extends ReportFilterParameter> oldParams = getFilterParams();
        // Passing the element as both old and new detaches it if attached and appends it under
        // filterParams, which also attaches a newly created one.
        parent.changeFilterParameters(filterParamsElement, filterParamsElement);
        parent.reportDataChanged();
        List<? extends ReportFilterParameter> newParams = getFilterParams();
        firePropertyChange("filterParams", oldParams, newParams);
    }

    /**
     * Removes a parameter from a filter.
     * @param name the name of the parameter to remove.
     */
    public void removeFilterParam(String name)
    {
        Element filterParamsElement = parent.getFilterParameters(this.getName());
        // Does nothing when the filter has no element.
        if (filterParamsElement != null) {
            List<? extends ReportFilterParameter> oldParams = getFilterParams();
            // removeChildren drops every child with that name, not just the first.
            filterParamsElement.removeChildren(name);
            parent.reportDataChanged();
            List<? extends ReportFilterParameter> newParams = getFilterParams();
            firePropertyChange("filterParams", oldParams, newParams);
        }
    }

    public Object getPropertyValue(String propertyName) {
        // filterParams is computed from the parent's XML on each request.
        if ("filterParams".equals(propertyName)) {
            return getFilterParams();
        } else {
            return super.getPropertyValue(propertyName);
        }
    }



    /**
     * Overridden method from the AlraNoLibraryLink interface.  Returns the
     * reference used to resolve this link.
     */
    public Reference getLinkRef() {
        return getLayoutRef();
    }

    /**
     * Overridden method from the AlraNoLibraryLink interface.  Returns the
     * type of the linked object.
     */
    public POType getLinkType() {
        return (POType) POType.Layout;
    }


}
