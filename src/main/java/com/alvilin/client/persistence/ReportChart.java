/*
 * Keeps a report chart's configuration as an XML string in the inherited data property, and parses
 * it lazily into a JDOM tree rooted at a chart element that later calls share. Drilldowns and data
 * bindings are exposed as wrapper objects over the children of the drilldowns and bindings
 * elements. Wrappers are cached per element in weak maps, so repeated reads of the same element
 * return the same wrapper. A wrapper setter changes its element in place and then re-serializes
 * the whole tree into the data string. The chart layout is resolved lazily from its reference, and
 * compiled scripts live in a transient map that is rebuilt after deserialization.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.autogen.ReportChartAutoGen;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.client.persistence.common.validator.ReportObjectNameValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.utility.XMLBuilderFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Name uniqueness checks for this chart are answered by its parent through isUnique at the end of
 * the class.
 */
public class ReportChart
    extends ReportChartAutoGen implements UniqueNameContext, ReportSubObject
{
    private static final long serialVersionUID = -4232061396109288267L;

    private static final Category logger = Logger.getLogger(ReportChart.class);

    /**
     * Synthetic property names with no stored field of their own; getPropertyNames advertises them
     * and getPropertyValue answers them with wrapper lists built from the XML.
     */
    public static final String SYNTH_PROPERTY_DRILLDOWNS = "drilldownObjects";
    public static final String SYNTH_PROPERTY_BINDINGS = "bindingObjects";

    /**
     * Parsed form of the data string, shared by getDataElement and getDataElementDefault; being
     * transient, it is null after deserialization and is parsed again on first access.
     */
    private transient Element _data = null;

    // indexes of data bindings/drilldowns by corresponding elements
    private transient Map<Element, DataBinding> dataBindingsByElement = null;
    private transient Map<Element, Drilldown> drilldownsByElement = null;

    /**
     * Cached result of the layout lookup; setLayoutRef clears it so a changed reference is
     * resolved again.
     */
    private transient Layout chartLayout = null;

    public ReportChart()
    {}

    public ReportChart(final Report parent)
    {
        super(parent);
    }

    /**
     * This method lazily constructs the data member
     */
    public Element getDataElement()
    {
        // Parses only on the first call. A null data string starts an empty chart root, and a
        // parse failure is logged and also replaced by an empty chart root, so callers never
        // receive null.
        if (_data == null)
        {
            if (getData() == null)
            {
                _data = new Element("chart");
            }
            else
            {
                try
                {
                    _data = XMLUtilities.stringToElement(getData());
                }
                catch (JDOMException e)
                {
                    logger.error("Error (" + e + ")", e);
                    _data = new Element("chart");
                }
            }
        }
        return _data;
    }

    @Override
    public TWPropertyValidator getPropertyValidator(final String propertyName)
    {
        // The name validator is built once, bound to this object with a 64-character limit, and
        // reused on later calls; other properties go to the superclass.
        if (propertyName.equals("name"))
        {
            if (nameValidator == null)
            {
                nameValidator = new ReportObjectNameValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            return nameValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Returns the drilldowns element, creating a new one if necessary.
     */
    public Element getDrilldowns()
    {
        // A newly created drilldowns element is attached to the tree only; it reaches the stored
        // string after reportDataChanged, updateDataElement or a wrapper setter.
        Element drilldowns = getDataElement().getChild("drilldowns");
        if (drilldowns == null)
        {
            getDataElement().addContent(drilldowns = new Element("drilldowns"));
        }
        return drilldowns;
    }

    /**
     * Renames every binding whose datasource attribute equals oldName, or removes those bindings
     * when newName is null.
     */
    public void setNewDatasourceName(final String oldName, final String newName)
    {
        final Element de = getDataElement();
        boolean modified = false;
        if (de != null)
        {
            final Element bindings = de.getChild("bindings");
            if (bindings != null)
            {
                final List dbs = bindings.getChildren();
                // Walks backwards because JDOM's getChildren list is live: with bindings [A, B]
                // both on oldName and newName null, i=1 removes B and then i=0 removes A, whereas
                // a forward walk would shift B to index 0 after removing A and skip it.
                for (int i = dbs.size() - 1; i >= 0; i--)
                {
                    final Element db = (Element) dbs.get(i);
                    if (db.getAttributeValue("datasource") != null &&
                        db.getAttributeValue("datasource").equals(oldName))
                    {
                        if (newName != null)
                        {
                            db.setAttribute("datasource", newName);
                        }
                        else
                        {
                            dbs.remove(db);
                        }
                        modified = true;
                    }
                }
            }
        }
        // Re-serializes only when a binding was actually renamed or removed, so an unknown oldName
        // leaves the data property untouched.
        if (modified)
        {
            reportDataChanged();
        }
    }

    /**
     * This is the method that should be called after make modification to _data
     * member.
     */
    public void reportDataChanged()
    {
        // Serializes the cached _data field directly, so it belongs after code that has already
        // built the tree through one of the getters.
        setData(XMLUtilities.getXMLAsString(_data));
    }

    /**
     * This will get the current layout from the LayoutFactory
     */
    public Layout getCurrentLayout()
    {
        try
        {
            // Looks up the layout only when nothing is cached and a reference exists; without a
            // reference it returns null. Any lookup failure is rethrown unchecked.
            if (chartLayout == null && getLayoutRef() != null)
            {
                chartLayout =
                    LayoutFactory.getInstance().findByPrimaryKey(
                        this.getVersioningContext(), getLayoutRef());
            }
            return chartLayout;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Error gettinf chart layout : " + e);
        }
    }

    @Override
    public void setLayoutRef(Reference<POType.Layout> layoutRef) {
        super.setLayoutRef(layoutRef);
        // Dropping the cache forces the next getCurrentLayout call to resolve the new reference.
        chartLayout = null;
    }

    /**
     * This map holds compiled scripts by name; it is not serialized.
     */
    private transient Map<String, EmbededJScript> _compiled = CollectionsFactory.newHashMap();
    
    public EmbededJScript getScript(final String name)
    {
        // Returns null when no script was stored under the name.
        return _compiled.get(name);
    }
    public void setScript(final String name, final EmbededJScript script)
    {
        _compiled.put(name, script);
    }
    
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        // Field initializers do not run during deserialization, so without this line _compiled
        // would be null and getScript or setScript would throw NullPointerException.
        _compiled = CollectionsFactory.newHashMap();
    }
    
    @Override
    public Collection<String> getPropertyNames()
    {
        // Appends the two synthetic names to the collection returned by the superclass, which must
        // therefore accept additions.
        final Collection<String> names = super.getPropertyNames();
        names.add(SYNTH_PROPERTY_DRILLDOWNS);
        names.add(SYNTH_PROPERTY_BINDINGS);
        return names;
    }

    @Override
    public Object getPropertyValue(final String propertyName)
    {
        if (SYNTH_PROPERTY_DRILLDOWNS.equals(propertyName))
        {
            return getDrilldownObjects();
        }
        else if (SYNTH_PROPERTY_BINDINGS.equals(propertyName))
        {
            return getBindingObjects();
        }
        else
        {
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * This method lazily constructs the data member
     */
    private Element getDataElementDefault()
    {
        if (_data == null)
        {
            if (getData() == null)
            {
                _data = new Element("chart");
            }
            else
            {
                try
                {
                    _data = stringToElementDefault(getData());
                }
                catch (JDOMException | java.io.IOException e)
                {
                    logger.error("Error (" + e + ")", e);
                    _data = new Element("chart");
                }
            }
        }
        return _data;
    }

    private Element stringToElementDefault(final String xmlString) throws JDOMException, java.io.IOException
    {
        // Parses the whole string and returns only its root element, which is the chart element
        // for well-formed data.
        final Reader reader = new StringReader(xmlString);
        final SAXBuilder builder = XMLBuilderFactory.getDefaultSAXBuilder();
        final Document doc = builder.build(reader);
        return doc.getRootElement();
    }
    
    
    /**
     * Each call builds a new list, but the entries come from the element cache, so the same
     * drilldown element always yields the same wrapper instance.
     */
    public List<Drilldown> getDrilldownObjects()
    {
        return getObjectsFromData("drilldowns", "drilldown", new UnaryFunction<Element, Drilldown, RuntimeException>()
        {
            @Override
            public Drilldown execute(Element element)
            {
                return getDrilldown(element);
            }
        });
    }

    private void createDrilldownsByElementIfNecessary()
    {
        if (drilldownsByElement == null)
        {
            drilldownsByElement = new WeakHashMap<Element, Drilldown>();
        }
    }

    private Drilldown getDrilldown(final Element elt)
    {
        // Creates and caches a wrapper on first sight of an element; later calls for that element
        // return the cached one.
        createDrilldownsByElementIfNecessary();
        Drilldown drilldown = drilldownsByElement.get(elt);
        if (drilldown == null)
        {
            drilldown = new Drilldown(this, elt);
            drilldownsByElement.put(elt, drilldown);
        }
        return drilldown;
    }

    /**
     * Called from Drilldown.toElement, so a wrapper passed to setDrilldownObjects replaces any
     * earlier cached wrapper for its element.
     */
    private void addDrilldownByElement(final Drilldown d, final Element elt)
    {
        createDrilldownsByElementIfNecessary();
        drilldownsByElement.put(elt, d);
    }

    private static final UnaryFunction<Drilldown, Element, RuntimeException> drilldownToElement =
            new UnaryFunction<Drilldown, Element, RuntimeException>()
            {
                @Override
                public Element execute(Drilldown drilldown)
                {
                    return drilldown.toElement();
                }
            };
    /**
     * Reads the old list before overwriting so the change event carries the previous wrappers. The
     * drilldown children are then replaced and the data re-serialized, and the event fires only
     * afterwards.
     */
    public void setDrilldownObjects(final List<Drilldown> drilldowns)
    {
        final List<Drilldown> oldDrilldownObjects = getDrilldownObjects();
        objectsToDataElement(drilldowns, "drilldowns", "drilldown", drilldownToElement);
        firePropertyChange(SYNTH_PROPERTY_DRILLDOWNS, oldDrilldownObjects, drilldowns);
    }


    public List<DataBinding> getBindingObjects()
    {
        return getObjectsFromData("bindings", "db", new UnaryFunction<Element, DataBinding, RuntimeException>()
        {
            @Override
            public DataBinding execute(final Element o)
            {
                return getDataBinding(o);
            }
        });
    }

    private void createDataBindingsByElementIfNecessary()
    {
        if (dataBindingsByElement == null)
        {
            dataBindingsByElement = new WeakHashMap<Element, DataBinding>();
        }
    }

    /**
     * Same lookup-or-create cache as getDrilldown, but for binding elements and under the chart's
     * monitor.
     */
    private synchronized DataBinding getDataBinding(final Element elt)
    {
        createDataBindingsByElementIfNecessary();
        DataBinding binding = dataBindingsByElement.get(elt);
        if (binding == null)
        {
            binding = new DataBinding(this, elt);
            dataBindingsByElement.put(elt, binding);
        }
        return binding;
    }

    /**
     * Called from DataBinding.toElement so the wrapper supplied to setBindingObjects becomes the
     * cached one for its element.
     */
    private synchronized void addBindingByElement(final DataBinding b, final Element elt)
    {
        createDataBindingsByElementIfNecessary();
        dataBindingsByElement.put(elt, b);
    }

    @Override
    public void fireObjectAdded(final TWModelObject addedObject)
    {
        super.fireObjectAdded(addedObject);
    }

    @Override
    public void fireObjectRemoved(final TWModelObject removedObject)
    {
        super.fireObjectRemoved(removedObject);
    }

    private static final UnaryFunction<DataBinding, Element, RuntimeException> bindingToElement = 
        new UnaryFunction<DataBinding, Element, RuntimeException>()
        {
            @Override
            public Element execute(final DataBinding dataBinding)
            {
                return dataBinding.toElement();
            }
        };
        
    /**
     * Old bindings are captured first so the property change event carries both the previous and
     * the new lists.
     */
    public void setBindingObjects(final List<DataBinding> bindings)
    {
        final List<DataBinding> oldBindingObjects = getBindingObjects();
        objectsToDataElement(bindings, "bindings", "db", bindingToElement);
        firePropertyChange(SYNTH_PROPERTY_BINDINGS, oldBindingObjects, bindings);
    }

    private <T> List<T> getObjectsFromData(final String rootChildName, final String elementName,
                                           final UnaryFunction<Element, T, RuntimeException> elementToObjectFunction)
    {
        // A missing container element is created and attached here but not serialized. For
        // example, data of just a chart element gains an empty bindings child, and the call
        // returns an empty list.
        final Element dataElement = getDataElementDefault();
        Element element = dataElement.getChild(rootChildName);
        if (element == null)
        {
            dataElement.addContent(element = new Element(rootChildName));
        }
        // getChildren(name) keeps only children with that name, so other content under the
        // container is ignored.
        final List<Element> elements = element.getChildren(elementName);
        if (elements == null)
        {
            return CollectionsFactory.newArrayList(1);
        }
        final List<T> objects = CollectionsFactory.newArrayList(elements.size());
        for (final Element elt : elements)
        {
            objects.add(elementToObjectFunction.execute(elt));
        }
        logger.debug("getObjectsFromData: returning " + objects);
        return objects;
    }

    private <T> void objectsToDataElement(final List<T> objects,
                                          final String rootChildName,
                                          final String elementName,
                                          final UnaryFunction<T, Element, RuntimeException> objectToElementFunction)
    {
        // Only children named elementName are replaced; other content under the container
        // survives. For example, two drilldown children replaced by a one-element list leave one
        // drilldown child, and then the whole tree is written back to the data string.
        final Element rootElement = getDataElementDefault();
        Element element = rootElement.getChild(rootChildName);
        if (element == null)
        {
            rootElement.addContent(element = new Element(rootChildName));
        }
        // Detaching the current elements first allows wrappers built from them to be re-added,
        // since JDOM refuses to add an element that still has a parent.
        element.removeChildren(elementName);
        for (final T o : objects)
        {
            element.addContent(objectToElementFunction.execute(o));
        }
        setData(XMLUtilities.getXMLAsString(rootElement));
    }

    public Element getFeaturesElement()
    {
        // Creates and attaches an empty features element when absent; like the other getters it
        // does not serialize, so edits need updateDataElement afterwards.
        final Element data = getDataElementDefault();
        Element features = data.getChild("features");
        if (features == null)
        {
            features = new Element("features");
            data.addContent(features);
        }
        return features;
    }

    public void updateDataElement()
    {
        // Writes the current tree back into the data string, after direct edits to elements
        // obtained from this chart.
        setData(XMLUtilities.getXMLAsString(getDataElementDefault()));
    }

    /**
     * Common base for drilldown and binding wrappers. Each wrapper keeps its own
     * PropertyChangeSupport, so listeners registered on a wrapper hear only that wrapper's
     * changes, not the chart's.
     */
    static class ChartSubobject extends TWModelObjectImpl implements Serializable
    {
        protected ReportChart chart;
        protected PropertyChangeSupport beanSupport = new PropertyChangeSupport(this);

        protected ChartSubobject(final ReportChart chart)
        {
            this.chart = chart;
        }

        @Override
        public void addPropertyChangeListener(final PropertyChangeListener listener)
        {
            beanSupport.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(final PropertyChangeListener listener)
        {
            beanSupport.removePropertyChangeListener(listener);
        }

        @Override
        public void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue)
        {
            beanSupport.firePropertyChange(propertyName, oldValue, newValue);
        }

        public void firePropertyChange(final PropertyChangeEvent evt)
        {
            // These overloads go straight to PropertyChangeSupport, which fires nothing when old
            // and new values are equal and non-null.
            beanSupport.firePropertyChange(evt);
        }

        public void firePropertyChange(final String propertyName, final boolean oldValue, final boolean newValue)
        {
            // Boolean and int overloads let setters pass primitives; equal old and new values
            // produce no event.
            beanSupport.firePropertyChange(propertyName, oldValue, newValue);
        }

        public void firePropertyChange(final String propertyName, final int oldValue, final int newValue)
        {
            beanSupport.firePropertyChange(propertyName, oldValue, newValue);
        }

        protected void elementChanged()
        {
            // Serializes the chart's entire tree rather than just this element, so a wrapper whose
            // element is attached to that tree has its edit stored.
            chart.setData(XMLUtilities.getXMLAsString(chart.getDataElementDefault()));
        }

        public ReportChart getReportChart()
        {
            return chart;
        }
    }

    /**
     * Wraps one drilldown element. Its properties map to the attributes from, fromDetail, to,
     * setFilter, filter and filterValue.
     */
    public static class Drilldown extends ChartSubobject
    {
        public static final String PROPERTY_FROM_CODE = "fromCode";
        public static final String PROPERTY_FROM_VALUE = "fromValue";
        public static final String PROPERTY_TO_PAGE = "toPageName";
        public static final String PROPERTY_USE_FILTER = "useReportFilter";
        public static final String PROPERTY_FILTER_NAME = "filterName";
        public static final String PROPERTY_FILTER_VALUE = "filterValue";

        /**
         * Codes for the from attribute values any, label and series; getFromCode returns 0 when
         * the attribute is absent or holds anything else.
         */
        public static final int FROM_CODE_ANY = 1;
        public static final int FROM_CODE_LABEL = 2;
        public static final int FROM_CODE_SERIES = 3;

        public static final String TO_PAGE_CURRENT = "<current page>";

        private Element element;

        public Drilldown(final ReportChart chart, final Element elt)
        {
            super(chart);
            element = elt;
        }

        public Element toElement()
        {
            // Registers this wrapper in the chart's cache before handing out the element, so later
            // reads of the drilldown list return this same instance.
            chart.addDrilldownByElement(this, element);
            return element;
        }

        public ReportChart getChart()
        {
            return chart;
        }

        public int getFromCode()
        {
            final String fromAtt = element.getAttributeValue("from");
            if ("any".equals(fromAtt))
            {
                return FROM_CODE_ANY;
            }
            else if ("label".equals(fromAtt))
            {
                return FROM_CODE_LABEL;
            }
            else if ("series".equals(fromAtt))
            {
                return FROM_CODE_SERIES;
            }
            return 0;
        }

        public void setFromCode(final int fromCode)
        {
            final int oldCode = getFromCode();
            String fromAtt = null;
            // A code outside 1 to 3, such as 0, leaves fromAtt null and removes the attribute; for
            // example, setFromCode(2) writes from="label".
            switch (fromCode)
            {
            case FROM_CODE_ANY:
                fromAtt = "any";
                break;
            case FROM_CODE_LABEL:
                fromAtt = "label";
                break;
            case FROM_CODE_SERIES:
                fromAtt = "series";
                break;
            }
            if (fromAtt == null)
            {
                element.removeAttribute("from");
            }
            else
            {
                element.setAttribute("from", fromAtt);
            }
            firePropertyChange(PROPERTY_FROM_CODE, oldCode, fromCode);
            elementChanged();
        }

        public String getFromValue()
        {
            return element.getAttributeValue("fromDetail");
        }

        public void setFromValue(final String fromValue)
        {
            final String oldValue = getFromValue();
            // A null value removes the attribute, so the getter returns null again rather than an
            // empty string.
            if (fromValue == null)
            {
                element.removeAttribute("fromDetail");
            }
            else
            {
                element.setAttribute("fromDetail", fromValue);
            }
            firePropertyChange(PROPERTY_FROM_VALUE, oldValue, fromValue);
            elementChanged();
        }

        public String getToPageName()
        {
            return element.getAttributeValue("to");
        }

        public void setToPageName(final String toPageName)
        {
            final String oldValue = getToPageName();
            if (toPageName == null)
            {
                element.removeAttribute("to");
            }
            else
            {
                element.setAttribute("to", toPageName);
            }
            firePropertyChange(PROPERTY_TO_PAGE, oldValue, toPageName);
            elementChanged();
        }

        public boolean isUseReportFilter()
        {
            // Only the exact text "true" counts; a missing attribute reads as false.
            return "true".equals(element.getAttributeValue("setFilter"));
        }

        public void setUseReportFilter(final boolean useReportFilter)
        {
            final boolean oldValue = isUseReportFilter();
            // The attribute is always written, including "false", unlike the string setters, which
            // remove it on null.
            element.setAttribute("setFilter", String.valueOf(useReportFilter));
            firePropertyChange(PROPERTY_USE_FILTER, oldValue, useReportFilter);
            elementChanged();
        }

        public String getFilterName()
        {
            return element.getAttributeValue("filter");
        }

        public void setFilterName(final String filterName)
        {
            final String oldValue = getFilterName();
            if (filterName == null)
            {
                element.removeAttribute("filter");
            }
            else
            {
                element.setAttribute("filter", filterName);
            }
            firePropertyChange(PROPERTY_FILTER_NAME, oldValue, filterName);
            elementChanged();
        }

        public String getFilterValue()
        {
            return element.getAttributeValue("filterValue");
        }

        public void setFilterValue(final String filterValue)
        {
            final String oldValue = getFilterValue();
            if (filterValue == null)
            {
                element.removeAttribute("filterValue");
            }
            else
            {
                element.setAttribute("filterValue", filterValue);
            }
            firePropertyChange(PROPERTY_FILTER_VALUE, oldValue, filterValue);
            elementChanged();
        }

        /**
         * Int and boolean getter results are autoboxed here; names not handled go to the
         * superclass.
         */
        @Override
        public Object getPropertyValue(final String propertyName)
        {
            if (PROPERTY_FROM_CODE.equals(propertyName))
            {
                return getFromCode();
            }
            else if (PROPERTY_FROM_VALUE.equals(propertyName))
            {
                return getFromValue();
            }
            else if (PROPERTY_TO_PAGE.equals(propertyName))
            {
                return getToPageName();
            }
            else if (PROPERTY_USE_FILTER.equals(propertyName))
            {
                return isUseReportFilter();
            }
            else if (PROPERTY_FILTER_NAME.equals(propertyName))
            {
                return getFilterName();
            }
            else if (PROPERTY_FILTER_VALUE.equals(propertyName))
            {
                return getFilterValue();
            }
            else
            {
                return super.getPropertyValue(propertyName);
            }
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof Drilldown))
            {
                return false;
            }

            final Drilldown drilldown = (Drilldown) o;

            // Two wrappers are equal when they wrap equal elements, so distinct instances over the
            // same element compare equal; hashCode follows the same element.
            return element != null ? element.equals(drilldown.element) : drilldown.element == null;

        }

        @Override
        public int hashCode()
        {
            return element != null ? element.hashCode() : 0;
        }
    }

    /**
     * Wraps one binding element, exposing its type and datasource attributes; setNewDatasourceName
     * on the chart edits the same datasource attribute directly.
     */
    public static class DataBinding extends ChartSubobject
    {
        public static final String PROPERTY_TYPE = "type";
        public static final String PROPERTY_DATASOURCE_NAME = "datasourceName";

        private Element element;

        public DataBinding(final ReportChart chart, final Element elt)
        {
            super(chart);
            element = elt;
        }

        public Element toElement()
        {
            // Registers this wrapper as the cached one for its element, matching
            // Drilldown.toElement.
            chart.addBindingByElement(this, element);
            return element;
        }

        public String getType()
        {
            return element.getAttributeValue("type");
        }

        public void setType(final String type)
        {
            // The old value is read before changing the element so the event reports the previous
            // type; a null type removes the attribute.
            final String oldValue = getType();
            if (type == null)
            {
                element.removeAttribute("type");
            }
            else
            {
                element.setAttribute("type", type);
            }
            firePropertyChange(PROPERTY_TYPE, oldValue, type);
            elementChanged();
        }

        public String getDatasourceName()
        {
            return element.getAttributeValue("datasource");
        }

        public void setDatasourceName(final String datasourceName)
        {
            // Old value captured first for the event; after the attribute change the whole chart
            // tree is re-serialized.
            final String oldValue = getDatasourceName();
            if (datasourceName == null)
            {
                element.removeAttribute("datasource");
            }
            else
            {
                element.setAttribute("datasource", datasourceName);
            }
            firePropertyChange(PROPERTY_DATASOURCE_NAME, oldValue, datasourceName);
            elementChanged();
        }

        @Override
        public Object getPropertyValue(final String propertyName)
        {
            if (PROPERTY_TYPE.equals(propertyName))
            {
                return getType();
            }
            else if (PROPERTY_DATASOURCE_NAME.equals(propertyName))
            {
                return getDatasourceName();
            }
            else
            {
                return super.getPropertyValue(propertyName);
            }
        }
    }

    @Override
    public boolean isUnique(final String name, final Object source, final String propertyName)
    {
        // The parent report decides whether a name is unique, so sibling objects are checked in
        // one place.
        return getParent().isUnique(name, source, propertyName);
    }
}
