/*
 * Holds one report datasource: ordered links to ICs, layouts and services, plus an XML script
 * whose parsed form carries named parameters and per-filter parameter elements. getDataElement
 * parses the script once into a transient element; the parameter and filter methods edit that
 * element in place, and reportDataChanged writes it back, so edits persist only after that call.
 * An added link gets the prior link count as its position, and remove and set renumber from 0 in
 * list order, each firing one change event. Compiled scripts are cached per name in memory only.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.autogen.ReportDatasourceAutoGen;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.ReportObjectNameValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.XMLUtilities;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ReportDatasource extends ReportDatasourceAutoGen implements UniqueNameContext, ReportSubObject
{

    private static final long serialVersionUID = 4296319121856384974L;
    private static final Category logger = Logger.getLogger(ReportChart.class);
    public static final String PROPERTY_DATASOURCE_IC_LINKS = "reportDatasourceICLinks";
    public static final String PROPERTY_DATASOURCE_SERVICE_LINKS = "reportDatasourceServiceLinks";
    public static final String PROPERTY_DATASOURCE_LAYOUT_LINKS = "reportDatasourceLayoutLinks";
    public static final String PROPERTY_PARAMS_MAP = "parametersMap";

    public ReportDatasource() {
    }

    public ReportDatasource(Report parent) {
        super(parent);
    }

    /**
     * Each link goes into the array slot equal to its pos, so pos values must be exactly 0 to n-1,
     * each used once, as the add, remove and set methods assign them. Links with pos 2, 0, 1 fill
     * slots 0, 1, 2, and their ICs are returned in that order. Each IC is looked up through
     * ICFactory in this versioning context.
     */
    public List<IC> getAllLinkedIcsInOrder() throws AlraNoException {
        List<IC> ret = new ArrayList<IC>();

        // Place the IC links into an array indexed by their pos
        List<ReportDatasourceICLink> links = getReportDatasourceICLinks();
        ReportDatasourceICLink[] reportDatasourceICLinks = new ReportDatasourceICLink[links.size()];
        for (ReportDatasourceICLink reportDatasourceICLink : links) {
            reportDatasourceICLinks[reportDatasourceICLink.getPos().intValue()] = reportDatasourceICLink;
        }
        for (ReportDatasourceICLink reportDatasourceICLink : reportDatasourceICLinks) {
            ret.add(ICFactory.getInstance().findByPrimaryKey(getVersioningContext(), reportDatasourceICLink.getIcRef()));
        }
        return ret;
    }

    public List<Reference<POType.TWProcess>> getOrderedServices() throws AlraNoException
    {
        List<ReportDatasourceServiceLink> links = getReportDatasourceServiceLinks();
        // Sorts the returned list in place by BigDecimal.compareTo, so gaps and duplicate pos
        // values are accepted and equal positions keep their relative order. The result is the
        // service references, not loaded services.
        Collections.sort(links, new Comparator<ReportDatasourceServiceLink>()
        {
            @Override
            public int compare(ReportDatasourceServiceLink link1, ReportDatasourceServiceLink link2)
            {
                return link1.getPos().compareTo(link2.getPos());
            }
        });
        return CollectionsFactory.transformCollection(links, new UnaryFunction<ReportDatasourceServiceLink, Reference<POType.TWProcess>, RuntimeException>()
        {
            @Override
            public Reference<POType.TWProcess> execute(ReportDatasourceServiceLink link) {
                return link.getServiceRef();
            }
        });
    }

    /**
     * Only "name" gets its own validator, a ReportObjectNameValidator capped at 64 characters,
     * built once and then reused from nameValidator; other properties fall through to the
     * superclass. propertyName must not be null.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (propertyName.equals("name")) {
            if (nameValidator == null) {
                nameValidator = new ReportObjectNameValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            return nameValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    public Layout getDatasourceLayout() throws AlraNoException {
        return LayoutFactory.getInstance().findByPrimaryKey(getVersioningContext(), getLayoutRef());
    }

    /**
     * Parsed script, built lazily by getDataElement. Being transient, it is lost on serialization
     * and reparsed on first use afterwards; changes reach the script only through
     * reportDataChanged.
     */
    private transient Element _data = null;


    /**
     * With no script, or when parsing fails, a default datasource element with an empty params
     * child is cached instead. After a parse failure, the next reportDataChanged writes that
     * default over the unparsable script.
     */
    public Element getDataElement() {
        if (_data == null) {
            if (getScript() == null) {
                _data = new Element("datasource");
                _data.addContent(new Element("params"));
            } else {
                try {
                    _data = stringToElementDefault(getScript());
                } catch (JDOMException | java.io.IOException e) {
                    logger.error("Error (" + e + ")", e);
                    _data = new Element("datasource");
                    _data.addContent(new Element("params"));
                }
            }
        }
        return _data;
    }

    private Element stringToElementDefault(String xmlString) throws JDOMException, java.io.IOException {
        Reader reader = new StringReader(xmlString);
        SAXBuilder builder = XMLBuilderFactory.getDefaultSAXBuilder();
        return builder.build(reader).getRootElement();
    }

    /**
     * A null or blank name returns null before the data is touched. Any other name creates the
     * filterParams container if missing and returns its first child of that name, or null.
     */
    public Element getFilterParameters(String filterName) {
        if (filterName == null || filterName.trim().length() == 0) {
            return null;
        } else {
            Element filterParams = getFilterParamElement();
            return filterParams.getChild(filterName);
        }
    }


    /**
     * The old element is detached before the new one is appended. Passing the same element as
     * both, as ReportDatasourceLayoutLink.addFilterParam does, moves it to the end; removing first
     * matters because JDOM refuses to add an element that still has a parent.
     */
    public void changeFilterParameters(Element oldFilterParam, Element newFilterParam) {
        Element filterParams = getFilterParamElement();
        if (oldFilterParam != null) {
            filterParams.removeContent(oldFilterParam);
        }
        filterParams.addContent(newFilterParam);
    }

    /**
     * A container created here is written to the script only by a later reportDataChanged.
     */
    private Element getFilterParamElement() {
        Element ds = getDataElement();
        Element filterParams = ds.getChild("filterParams");
        if (filterParams == null) {
            filterParams = new Element("filterParams");
            ds.addContent(filterParams);
        }
        return filterParams;
    }

    /**
     * Tells AlraNo that the report's data has been changed and sets the script appropriately.
     */
    public void reportDataChanged() {
        // Serializes the _data field directly rather than calling getDataElement, so the element
        // must already be loaded; callers here reach this only after getDataElement has run.
        setScript(XMLUtilities.getXMLAsString(_data));
    }

    /**
     * Builds a fresh TreeMap from the children of params, name to text, so keys come out sorted:
     * b=2 then a=1 gives {a=1, b=2}. A repeated name keeps the later text, and editing the
     * returned map does not change the data.
     */
    public Map<String, String> getParametersMap() {
        Element data = getDataElement();
        Map<String, String> params = new TreeMap<String, String>();
        Element paramsElement = data.getChild("params");
        if (paramsElement !=  null) {
            for (Object o : paramsElement.getChildren()) {
                Element child = (Element) o;
                params.put(child.getName(), child.getText());
            }
        }
        return params;
    }

    public void setParametersMap(Map<String, String> params) {
        setParametersMapInternal(params.entrySet());
    }

    /**
     * The old map is read before any change so the event carries the prior values.
     */
    private void setParametersMapInternal(Collection<Map.Entry<String,String>> entriesCollection) {
        Map<String, String> oldValue = getParametersMap();
        Element data = getDataElement();
        Element paramsElement = data.getChild("params");
        if (paramsElement ==  null) {
            paramsElement = new Element("params");
            data.addContent(paramsElement);
        }
        // Only element children are removed; any text or comments inside params stay.
        paramsElement.removeContent(new org.jdom.filter.ElementFilter());
        for(Map.Entry<String, String> anEntriesCollection : entriesCollection) {
            // Each key becomes an element name and must be a legal XML name; otherwise JDOM throws
            // and params is left partly rebuilt.
            Element child = new Element(anEntriesCollection.getKey());
            child.setText(anEntriesCollection.getValue());
            paramsElement.addContent(child);
        }
        // The event fires before reportDataChanged, so listeners run while the script still holds
        // the previous XML.
        firePropertyChange(PROPERTY_PARAMS_MAP, oldValue, getParametersMap());
        reportDataChanged();
    }

    /**
     * Compiled scripts by name, separate from the XML script that the no-argument getScript()
     * holds; a name never stored yields null. The map is transient, so readObject recreates it.
     */
    private transient Map<String, Object> compiledScripts = CollectionsFactory.newHashMap();

    public Object getScript(String name)
    {
        return compiledScripts.get(name);
    }

    public void setScript(String name, Object layoutScript)
    {
        compiledScripts.put(name, layoutScript);
    }

    /**
     * Adds the four datasource properties to the collection the superclass returns.
     */
    public Collection<String> getPropertyNames() {
        Collection<String> names = super.getPropertyNames();
        names.add(PROPERTY_DATASOURCE_IC_LINKS);
        names.add(PROPERTY_DATASOURCE_SERVICE_LINKS);
        names.add(PROPERTY_DATASOURCE_LAYOUT_LINKS);
        names.add(PROPERTY_PARAMS_MAP);
        return names;
    }


    public Object getPropertyValue(String propertyName) {
        if (PROPERTY_DATASOURCE_IC_LINKS.equals(propertyName)) {
            return getReportDatasourceICLinks();
        }
        if (PROPERTY_DATASOURCE_LAYOUT_LINKS.equals(propertyName)) {
            return getReportDatasourceLayoutLinks();
        }
        if (PROPERTY_DATASOURCE_SERVICE_LINKS.equals(propertyName)) {
            return getReportDatasourceServiceLinks();
        }
        if (PROPERTY_PARAMS_MAP.equals(propertyName)) {
            return getParametersMap();
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * The list is copied before adding so the event's old value is the state before the add. The
     * new link's pos is the prior count, which puts it last: with links at 0, 1, 2 it gets 3.
     */
    public ReportDatasourceICLink addReportDatasourceICLink() {
        List<ReportDatasourceICLink> currentLinks= new ArrayList<ReportDatasourceICLink>(this.getReportDatasourceICLinks());
        ReportDatasourceICLink result = super.addReportDatasourceICLink();
        result.setPos(BigDecimal.valueOf((long) currentLinks.size()));
        this.firePropertyChange("reportDatasourceICLinks", currentLinks, this.getReportDatasourceICLinks());
        return result;
    }

    /**
     * Any pos the given link already had is overwritten with the prior count.
     */
    public ReportDatasourceICLink addReportDatasourceICLink(ReportDatasourceICLink link) {
        List<ReportDatasourceICLink> currentLinks= new ArrayList<ReportDatasourceICLink>(this.getReportDatasourceICLinks());
        ReportDatasourceICLink result = super.addReportDatasourceICLink(link);
        result.setPos(BigDecimal.valueOf((long) currentLinks.size()));
        this.firePropertyChange("reportDatasourceICLinks", currentLinks, this.getReportDatasourceICLinks());
        return result;
    }

    /**
     * Remaining links are renumbered from 0 in list order, so removing pos 1 from 0, 1, 2 leaves 0
     * and 1. The event fires before this renumbering, so listeners still see the old pos values.
     */
    public void removeReportDatasourceICLink(ReportDatasourceICLink link) {
        List<ReportDatasourceICLink> currentLinks = new ArrayList<ReportDatasourceICLink>(this.getReportDatasourceICLinks());
        super.removeReportDatasourceICLink(link);
        List<ReportDatasourceICLink> newLinks = this.getReportDatasourceICLinks();
        this.firePropertyChange(PROPERTY_DATASOURCE_IC_LINKS, currentLinks, newLinks);
        int seq = 0;
        for (ReportDatasourceICLink thisLink : newLinks) {
            thisLink.setPos(BigDecimal.valueOf(seq++));
        }
    }

    /**
     * Works through the superclass directly, so the per-link events and renumbering of this
     * class's add and remove are skipped and a single event fires at the end. The old list is
     * walked as a copy, and each new link's pos becomes its index in newLinks.
     */
    public void setReportDatasourceICLinks(List<ReportDatasourceICLink> newLinks) {
        List<ReportDatasourceICLink> currentLinks= new ArrayList<ReportDatasourceICLink>(this.getReportDatasourceICLinks());
        for (ReportDatasourceICLink link : currentLinks) {
            super.removeReportDatasourceICLink(link);
        }
        int seq = 0;
        for (ReportDatasourceICLink newLink : newLinks) {
            newLink.setPos(BigDecimal.valueOf(seq++));
            super.addReportDatasourceICLink(newLink);
        }
        this.firePropertyChange(PROPERTY_DATASOURCE_IC_LINKS, currentLinks, this.getReportDatasourceICLinks());
    }

    /**
     * Layout links follow the IC link rules but keep their order in seq instead of pos.
     */
    public ReportDatasourceLayoutLink addReportDatasourceLayoutLink() {
        List<ReportDatasourceLayoutLink> currentLinks= new ArrayList<ReportDatasourceLayoutLink>(this.getReportDatasourceLayoutLinks());
        ReportDatasourceLayoutLink result = super.addReportDatasourceLayoutLink();
        result.setSeq(BigDecimal.valueOf((long) currentLinks.size()));
        this.firePropertyChange(PROPERTY_DATASOURCE_LAYOUT_LINKS, currentLinks, this.getReportDatasourceLayoutLinks());
        return result;
    }

    public ReportDatasourceLayoutLink addReportDatasourceLayoutLink(ReportDatasourceLayoutLink link) {
        List<ReportDatasourceLayoutLink> currentLinks= new ArrayList<ReportDatasourceLayoutLink>(this.getReportDatasourceLayoutLinks());
        ReportDatasourceLayoutLink result = super.addReportDatasourceLayoutLink(link);
        result.setSeq(BigDecimal.valueOf((long) currentLinks.size()));
        this.firePropertyChange(PROPERTY_DATASOURCE_LAYOUT_LINKS, currentLinks, this.getReportDatasourceLayoutLinks());
        return result;
    }

    public void removeReportDatasourceLayoutLink(ReportDatasourceLayoutLink link) {
        List<ReportDatasourceLayoutLink> currentLinks = new ArrayList<ReportDatasourceLayoutLink>(this.getReportDatasourceLayoutLinks());
        super.removeReportDatasourceLayoutLink(link);
        List<ReportDatasourceLayoutLink> newLinks = this.getReportDatasourceLayoutLinks();
        this.firePropertyChange(PROPERTY_DATASOURCE_LAYOUT_LINKS, currentLinks, newLinks);
        int seq = 0;
        for (ReportDatasourceLayoutLink thisLink : newLinks) {
            thisLink.setSeq(BigDecimal.valueOf(seq++));
        }
    }

    public void setReportDatasourceLayoutLinks(List<ReportDatasourceLayoutLink> newLinks) {
        List<ReportDatasourceLayoutLink> currentLinks= new ArrayList<ReportDatasourceLayoutLink>(this.getReportDatasourceLayoutLinks());
        for (ReportDatasourceLayoutLink link : currentLinks) {
            super.removeReportDatasourceLayoutLink(link);
        }
        int seq = 0;
        for (ReportDatasourceLayoutLink newLink : newLinks) {
            newLink.setSeq(BigDecimal.valueOf(seq++));
            super.addReportDatasourceLayoutLink(newLink);
        }
        this.firePropertyChange(PROPERTY_DATASOURCE_LAYOUT_LINKS, currentLinks, this.getReportDatasourceLayoutLinks());
    }

    public ReportDatasourceServiceLink addReportDatasourceServiceLink() {
        List<ReportDatasourceServiceLink> currentLinks= new ArrayList<ReportDatasourceServiceLink>(this.getReportDatasourceServiceLinks());
        ReportDatasourceServiceLink result = super.addReportDatasourceServiceLink();
        result.setPos(BigDecimal.valueOf((long) currentLinks.size()));
        this.firePropertyChange(PROPERTY_DATASOURCE_SERVICE_LINKS, currentLinks, this.getReportDatasourceServiceLinks());
        return result;
    }

    public ReportDatasourceServiceLink addReportDatasourceServiceLink(ReportDatasourceServiceLink link) {
        List<ReportDatasourceServiceLink> currentLinks= new ArrayList<ReportDatasourceServiceLink>(this.getReportDatasourceServiceLinks());
        ReportDatasourceServiceLink result = super.addReportDatasourceServiceLink(link);
        result.setPos(BigDecimal.valueOf((long) currentLinks.size()));
        this.firePropertyChange(PROPERTY_DATASOURCE_SERVICE_LINKS, currentLinks, this.getReportDatasourceServiceLinks());
        return result;
    }

    public void removeReportDatasourceServiceLink(ReportDatasourceServiceLink link) {
        List<ReportDatasourceServiceLink> currentLinks = new ArrayList<ReportDatasourceServiceLink>(this.getReportDatasourceServiceLinks());
        super.removeReportDatasourceServiceLink(link);
        List<ReportDatasourceServiceLink> newLinks = this.getReportDatasourceServiceLinks();
        this.firePropertyChange(PROPERTY_DATASOURCE_SERVICE_LINKS, currentLinks, newLinks);
        int seq = 0;
        for (ReportDatasourceServiceLink thisLink : newLinks) {
            thisLink.setPos(BigDecimal.valueOf(seq++));
        }
    }

    public void setReportDatasourceServiceLinks(List<ReportDatasourceServiceLink> newLinks) {
        List<ReportDatasourceServiceLink> currentLinks= new ArrayList<ReportDatasourceServiceLink>(this.getReportDatasourceServiceLinks());
        for (ReportDatasourceServiceLink link : currentLinks) {
            super.removeReportDatasourceServiceLink(link);
        }
        int seq = 0;
        for (ReportDatasourceServiceLink newLink : newLinks) {
            newLink.setPos(BigDecimal.valueOf(seq++));
            super.addReportDatasourceServiceLink(newLink);
        }
        this.firePropertyChange(PROPERTY_DATASOURCE_SERVICE_LINKS, currentLinks, this.getReportDatasourceServiceLinks());
    }

    /**
     * Delegates to the parent report, so names are checked across the whole report.
     */
    public boolean isUnique(String name, Object source, String propertyName)
    {
        return getParent().isUnique(name, source, propertyName);
    }

    /**
     * Restores the serialized fields, then creates an empty compiledScripts map, since transient
     * fields come back null and field initializers do not run on deserialization.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        compiledScripts = CollectionsFactory.newHashMap();
    }


}
