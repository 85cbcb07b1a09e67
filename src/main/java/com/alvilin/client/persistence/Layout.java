/*
 * Layout record whose document type decides which synthetic properties it shows. Scoreboards get
 * report and alert counts, kept as named LayoutParams that hold integer strings. Report filters
 * get a filter script and display, kept as "script" and "display" children of the layoutData XML.
 * That XML is parsed lazily into a transient cached element; the setters edit the element and
 * write it back through setLayoutData, which clears the cache and fires change events. A transient
 * map caches compiled layout scripts by name, and the layout serves as the uniqueness context for
 * its params' names.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.autogen.LayoutAutoGen;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.UniqueNameGenerator;
import com.alvilin.core.XMLUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Stores a layout document. The document type decides which synthetic properties
 * (report and alert counts for scoreboards, script and display for report filters) are exposed.
 */
public class Layout extends LayoutAutoGen implements UniqueNameContext
{

    private static final long serialVersionUID = -2130306970232603101L;
    private static final Category logger = Category.getInstance(Layout.class);

    public static final String CAP_DOCUMENT_TYPE = "cap";
    public static final String COACH_DOCUMENT_TYPE = "coach";
    public static final String SCOREBOARD_DOCUMENT_TYPE = "scoreboard";
    public static final String WEBCOMPONENT_DOCUMENT_TYPE = "webcomponent";
    public static final String ALERT_DOCUMENT_TYPE = "alert";
    public static final String REPORT_DOCUMENT_TYPE = "report";
    public static final String CHART_DOCUMENT_TYPE = "chart";
    public static final String DATASOURCE_DOCUMENT_TYPE = "datasource";
    public static final String REPORT_FILTER_DOCUMENT_TYPE = "filter";

    public static final String SYNTH_PROPERTY_REPORT_COUNT = "reportCount";
    public static final String SYNTH_PROPERTY_ALERT_COUNT = "alertCount";
    public static final String SYNTH_PROPERTY_FILTER_DISPLAY = "filterDisplay";
    public static final String SYNTH_PROPERTY_FILTER_SCRIPT = "filterScript";

    public boolean isScoreboardLayout()
    {
        // A null document type makes the layout neither a scoreboard nor a report filter.
        return getDocumentType()!=null && getDocumentType().equals(SCOREBOARD_DOCUMENT_TYPE);
    }

    public boolean isReportFilter()
    {
        return getDocumentType()!=null && getDocumentType().equals(REPORT_FILTER_DOCUMENT_TYPE);
    }

    private LayoutParam getParam(String name)
    {
        // Returns the first param with that name, or null if none matches.
        for (LayoutParam lp : getParams())
        {
            if (lp.getName().equals(name))
            {
                return lp;
            }
        }
        return null;
    }

    public LayoutParam addParam()
    {
        LayoutParam param = new LayoutParam(this);
        // The name is made unique against this layout, through isUnique below, before the param is
        // added; the type defaults to text/HTML.
        param.setName(UniqueNameGenerator.getInstance().generateUniqueName(this, param, "name"));
        param.setType(LayoutParam.PARAM_TYPE_TEXT_HTML);
        return addParam(param);
    }

    private Integer getIntegerParam(String name)
    {
        LayoutParam param = getParam(name);
        // A missing param or a value that does not parse gives 0; for example, a value of "abc"
        // reads as 0.
        int rc = 0;
        if (param != null)
        {
            rc = parseInt(param.getValue());
        }
        return rc;
    }

    private void setIntegerParam(String name, Integer value)
    {
        LayoutParam param = getParam(name);
        if (param == null)
        {
            // A missing param is created with a generated unique name and then renamed to the
            // fixed name. value must be non-null because toString is called on it.
            param = addParam();
            param.setName(name);
        }
        param.setValue(value.toString());
    }

    public Integer getReportCount()
    {
        return getIntegerParam(LayoutParam.NUMBER_OF_REPORTS);
    }

    public void setReportCount(Integer value)
    {
        setIntegerParam(LayoutParam.NUMBER_OF_REPORTS, value);
    }

    public Integer getAlertCount()
    {
        return getIntegerParam(LayoutParam.NUMBER_OF_ALERTS);
    }

    public void setAlertCount(Integer value)
    {
        setIntegerParam(LayoutParam.NUMBER_OF_ALERTS, value);
    }

    private Element getReportFilterElement()
    {
        // "report-filter" names the root only when no layout data exists or it fails to parse;
        // otherwise the root is whatever element the data holds.
        return getRootElement("report-filter");
    }

    /**
     * Parsed form of layoutData, transient and rebuilt on demand; setLayoutData sets it to null so
     * the next read parses again.
     */
    private transient Element layoutDataElement;

    private Element getRootElement(String name)
    {
        // Once built, the cached element is returned whatever name later callers pass.
        if (layoutDataElement == null)
        {
            if (getLayoutData() == null)
            {
                layoutDataElement = new Element(name);
            }
            else
            {
                try
                {
                    layoutDataElement = XMLUtilities.stringToElement(getLayoutData());
                }
                catch (JDOMException e)
                {
                    // Unparsable data gives an empty element, so the filter getters return empty
                    // text, and the next filter setter writes that element over the stored data.
                    logger.error("Error (" + e + ")", e);
                    layoutDataElement = new Element(name);
                }
            }
        }
        return layoutDataElement;
    }

    private Element getElement(Element parent, String name)
    {
        // A missing child is created even on reads, which changes the cached element but not
        // layoutData until a setter writes it back.
        Element element = parent.getChild(name);
        if (element == null)
        {
            element = new Element(name);
            parent.addContent(element);
        }
        return element;
    }

    private void layoutDataElementUpdated()
    {
        // Serializes the cached element into layoutData through setLayoutData, which then clears
        // the cache and fires the property events.
        setLayoutData(XMLUtilities.getXMLAsString(layoutDataElement));
    }

    public String getFilterScript()
    {
        // With no script text present, JDOM getText returns an empty string.
        return getElement(getReportFilterElement(), "script").getText();
    }

    public void setFilterScript(String filterScript)
    {
        getElement(getReportFilterElement(), "script").setText(filterScript);
        // Write-back must follow the text change, or layoutData keeps the old script.
        layoutDataElementUpdated();
    }

    public String getFilterDisplay()
    {
        return getElement(getReportFilterElement(), "display").getText();
    }

    public void setFilterDisplay(String filterDisplay)
    {
        getElement(getReportFilterElement(), "display").setText(filterDisplay);
        layoutDataElementUpdated();
    }

    public Collection<String> getPropertyNames()
    {
        // For scoreboards and report filters, the synthetic names are added to the collection the
        // superclass returns.
        Collection<String> rc = super.getPropertyNames();
        if (isScoreboardLayout())
        {
            rc.add(SYNTH_PROPERTY_REPORT_COUNT);
            rc.add(SYNTH_PROPERTY_ALERT_COUNT);
        }
        if (isReportFilter())
        {
            rc.add(SYNTH_PROPERTY_FILTER_SCRIPT);
            rc.add(SYNTH_PROPERTY_FILTER_DISPLAY);
        }
        return rc;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Names that are not synthetic for this document type fall through to the generated
        // properties.
        if (isScoreboardLayout())
        {
            if (propertyName.equals(SYNTH_PROPERTY_REPORT_COUNT))
            {
                return getReportCount();
            }
            else if (propertyName.equals(SYNTH_PROPERTY_ALERT_COUNT))
            {
                return getAlertCount();
            }
        }
        if (isReportFilter())
        {
            if (propertyName.equals(SYNTH_PROPERTY_FILTER_SCRIPT))
            {
                return getFilterScript();
            }
            else if (propertyName.equals(SYNTH_PROPERTY_FILTER_DISPLAY))
            {
                return getFilterDisplay();
            }
        }
        return super.getPropertyValue(propertyName);
    }

    private int parseInt(String s)
    {
        // Null or non-integer text gives 0; for example, "12" gives 12 and "1.5" gives 0.
        if (s == null)
        {
            return 0;
        }
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException nfe)
        {
            // Ignore and fall through.
        }
        return 0;
    }

    public void removeAllParams()
    {
        List<LayoutParam> params = getParams();
        if (params.isEmpty())
        {
            return;
        }
        // The loop runs over a copy, so any change remove() makes to the live list cannot break
        // it.
        List<LayoutParam> paramsClone = new ArrayList<LayoutParam>(params);
        for (LayoutParam aParamsClone : paramsClone)
        {
            aParamsClone.remove();
        }
    }

    /**
     * Compiled scripts by name. Transient, so they are never serialized, and readObject starts
     * with an empty map.
     */
    private transient Map<String, Object> compiledScripts = CollectionsFactory.newHashMap();

    public Object getLayoutScript(String name)
    {
        return compiledScripts.get(name);
    }

    public void setLayoutScript(String name, Object layoutScript)
    {
        compiledScripts.put(name, layoutScript);
    }

    public void setLayoutData(String newValue)
    {
        String oldValue = layoutData;
        layoutData = newValue;
        if (isReportFilter())
        {
            // The old values are read from a fresh parse of the previous data. The cache is then
            // cleared again so the getFilterScript calls after the reset parse the new data. The
            // order matters.
            layoutData = oldValue;
            layoutDataElement = null;
            String oldFilterScript = (oldValue == null) ? null : getFilterScript();
            String oldFilterDisplay = (oldValue == null) ? null : getFilterDisplay();
            layoutData = newValue;
            layoutDataElement = null;
            // After the reset, the new values come from the new data. When the old data is null,
            // the old values are null. When the new data is null, a fresh empty "report-filter"
            // element is used, so the new values are empty strings.
            super.firePropertyChange(SYNTH_PROPERTY_FILTER_SCRIPT, oldFilterScript, getFilterScript());
            super.firePropertyChange(SYNTH_PROPERTY_FILTER_DISPLAY, oldFilterDisplay, getFilterDisplay());
        }
        // The layoutData event fires for every document type, after any filter events.
        firePropertyChange("layoutData", oldValue, newValue);
    }

    public boolean isUnique(String name, Object source, String propertyName)
    {
        for (LayoutParam param : getParams())
        {
            // The identity check leaves out the param being named, so keeping its own name counts
            // as unique, and params without a name are ignored.
            if ((param != source) && (param.getName() != null) && param.getName().equals(name))
            {
                return false;
            }
        }
        return true;
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        // Restores the transient script map; layoutDataElement stays null and is parsed again from
        // layoutData on first use.
        compiledScripts = CollectionsFactory.newHashMap();
    }
}
