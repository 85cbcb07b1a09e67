/*
 * Keeps a historical scenario's settings: instance status, time range, optional start and end
 * dates, and ordered lists of process app, process and business data filters. Setters fire
 * property change events, and the add and remove methods keep each filter's parent link and fire
 * added or removed events. getPropertyValue and getPropertyNames expose the same fields by the
 * PROPERTY_ names. saveXML and loadXML map the settings to a JDOM element; export wraps that in an
 * xmlData child, and overlay reads it back.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.autogen.HistoricalScenarioAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.optimizer.scenario.HistoricalBusinessDataFilter;
import com.alvilin.optimizer.scenario.HistoricalInstanceStatus;
import com.alvilin.optimizer.scenario.HistoricalProcessAppFilter;
import com.alvilin.optimizer.scenario.HistoricalProcessFilter;
import com.alvilin.optimizer.scenario.HistoricalTimeRange;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class HistoricalScenario extends HistoricalScenarioAutoGen {

    private static final long serialVersionUID = -1531684249346221233L;

    /**
     * These names must agree in three places: the firePropertyChange calls in the setters, the
     * branches of getPropertyValue and the list built by getPropertyNames. A name missing from one
     * of them is not reported or not readable by name.
     */
    public static final String PROPERTY_INSTANCE_STATUS = "instanceStatus";
    public static final String PROPERTY_TIME_RANGE = "timeRange";
    public static final String PROPERTY_START_DATE = "startDate";
    public static final String PROPERTY_END_DATE = "endDate";
    public static final String PROPERTY_PROCESS_APP_FILTERS = "processAppFilters";
    public static final String PROPERTY_PROCESS_FILTERS = "processFilters";
    public static final String PROPERTY_BUSINESS_DATA_FILTERS = "businessDataFilters";

    /**
     * Attribute and element names of the saved XML. Renaming one changes the stored format:
     * loadXML would then read null for an older attribute, which makes valueOf or length() throw.
     */
    private static final String TAG_INSTANCE_STATUS = "instanceStatus";
    private static final String TAG_TIME_RANGE = "timeRange";
    private static final String TAG_START_DATE = "startDate";
    private static final String TAG_END_DATE = "endDate";
    private static final String TAG_PROCESS_APP_FILTER = "processAppFilter";
    private static final String TAG_PROCESS_FILTER = "processFilter";
    private static final String TAG_BUSINESS_DATA_FILTER = "businessDataFilter";
    public static final String TAG_XML_DATA = "xmlData";

    /**
     * A new scenario starts with ALL instances over ALL_AVAILABLE time, no dates and empty filter
     * lists; loadXML overwrites every one of these.
     */
    protected HistoricalInstanceStatus instanceStatus = HistoricalInstanceStatus.ALL;
    protected HistoricalTimeRange timeRange = HistoricalTimeRange.ALL_AVAILABLE;
    /**
     * Null means no date. saveXML stores it as an empty attribute, and loadXML turns an empty
     * attribute back into null.
     */
    protected Date startDate = null;
    protected Date endDate = null;
    /**
     * Each list owns its filters in order. Outside code gets only read-only views, so changes must
     * go through the add and remove methods, which keep the parent links and events in step.
     */
    protected List<HistoricalProcessAppFilter> processAppFilters = CollectionsFactory.newArrayList();
    protected List<HistoricalProcessFilter> processFilters = CollectionsFactory.newArrayList();
    protected List<HistoricalBusinessDataFilter> businessDataFilters = CollectionsFactory.newArrayList();

    /**
     * @return the instanceStatus
     */
    public HistoricalInstanceStatus getInstanceStatus()
    {
        return instanceStatus;
    }

    /**
     * @param newInstanceStatus the instanceStatus to set
     */
    public void setInstanceStatus(HistoricalInstanceStatus newInstanceStatus)
    {
        // The old value is saved before the assignment so the change event can carry both old and
        // new values; the other three setters follow the same pattern.
        HistoricalInstanceStatus oldInstanceStatus = instanceStatus;
        instanceStatus = newInstanceStatus;
        firePropertyChange(PROPERTY_INSTANCE_STATUS, oldInstanceStatus, instanceStatus);
    }

    /**
     * @return the timeRange
     */
    public HistoricalTimeRange getTimeRange()
    {
        return timeRange;
    }

    /**
     * @param newTimeRange the timeRange to set
     */
    public void setTimeRange(HistoricalTimeRange newTimeRange)
    {
        HistoricalTimeRange oldTimeRange = timeRange;
        timeRange = newTimeRange;
        firePropertyChange(PROPERTY_TIME_RANGE, oldTimeRange, timeRange);
    }

    /**
     * @return the startDate
     */
    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * @param newStartDate the startDate to set
     */
    public void setStartDate(Date newStartDate)
    {
        Date oldStartDate = startDate;
        startDate = newStartDate;
        firePropertyChange(PROPERTY_START_DATE, oldStartDate, startDate);
    }

    /**
     * @return the endDate
     */
    public Date getEndDate()
    {
        return endDate;
    }

    /**
     * @param newEndDate the endDate to set
     */
    public void setEndDate(Date newEndDate)
    {
        Date oldEndDate = endDate;
        endDate = newEndDate;
        firePropertyChange(PROPERTY_END_DATE, oldEndDate, endDate);
    }

    public List<HistoricalProcessAppFilter> getProcessAppFilters()
    {
        // The view is read-only but live. It reflects later adds and removes, and calling add or
        // remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableList(processAppFilters);
    }

    public void addProcessAppFilter(HistoricalProcessAppFilter filter)
    {
        // The filter is already in the list when setParent and fireObjectAdded run, so a listener
        // reacting to the event finds it there.
        processAppFilters.add(filter);
        filter.setParent(this);
        fireObjectAdded(filter);
    }

    public void addProcessAppFilter(int index, HistoricalProcessAppFilter filter)
    {
        // An index outside 0 to size throws IndexOutOfBoundsException before the parent is set or
        // any event fires. For example, index 3 on a two-element list fails, while index 2
        // appends.
        processAppFilters.add(index, filter);
        filter.setParent(this);
        fireObjectAdded(filter);
    }

    public HistoricalProcessAppFilter removeProcessAppFilter(int idx)
    {
        // remove(int) throws for a bad index, so rc is null only if a null was stored. The removed
        // event fires before the parent is cleared, so listeners can still reach the scenario
        // through the filter.
        HistoricalProcessAppFilter rc = processAppFilters.remove(idx);
        if (rc != null)
        {
            fireObjectRemoved(rc);
            rc.setParent(null);
        }

        return rc;
    }

    public void removeProcessAppFilter(HistoricalProcessAppFilter filter)
    {
        // remove(Object) drops the first element equal to the filter; if none matches, no event
        // fires and the parent is left as it is.
        if (processAppFilters.remove(filter))
        {
            fireObjectRemoved(filter);
            filter.setParent(null);
        }
    }

    public List<HistoricalProcessFilter> getProcessFilters()
    {
        return Collections.unmodifiableList(processFilters);
    }

    /**
     * Process filters follow the same add and remove rules as the process app filters above.
     */
    public void addProcessFilter(HistoricalProcessFilter filter)
    {
        processFilters.add(filter);
        filter.setParent(this);
        fireObjectAdded(filter);
    }

    public void addProcessFilter(int index, HistoricalProcessFilter filter)
    {
        processFilters.add(index, filter);
        filter.setParent(this);
        fireObjectAdded(filter);
    }

    public HistoricalProcessFilter removeProcessFilter(int idx)
    {
        HistoricalProcessFilter rc = processFilters.remove(idx);
        if (rc != null)
        {
            fireObjectRemoved(rc);
            rc.setParent(null);
        }

        return rc;
    }

    public void removeProcessFilter(HistoricalProcessFilter filter)
    {
        if (processFilters.remove(filter))
        {
            fireObjectRemoved(filter);
            filter.setParent(null);
        }
    }

    public List<HistoricalBusinessDataFilter> getBusinessDataFilters()
    {
        return Collections.unmodifiableList(businessDataFilters);
    }

    /**
     * Business data filters follow the same rules too.
     */
    public void addBusinessDataFilter(HistoricalBusinessDataFilter filter)
    {
        businessDataFilters.add(filter);
        filter.setParent(this);
        fireObjectAdded(filter);
    }

    public void addBusinessDataFilter(int index, HistoricalBusinessDataFilter filter)
    {
        businessDataFilters.add(index, filter);
        filter.setParent(this);
        fireObjectAdded(filter);
    }

    public HistoricalBusinessDataFilter removeBusinessDataFilter(int idx)
    {
        HistoricalBusinessDataFilter rc = businessDataFilters.remove(idx);
        if (rc != null)
        {
            fireObjectRemoved(rc);
            rc.setParent(null);
        }

        return rc;
    }

    public void removeBusinessDataFilter(HistoricalBusinessDataFilter filter)
    {
        if (businessDataFilters.remove(filter))
        {
            fireObjectRemoved(filter);
            filter.setParent(null);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object getPropertyValue(String propertyName)
    {
        // Each comparison calls equals on the constant, so a null name matches none and falls
        // through to the superclass.
        if (PROPERTY_INSTANCE_STATUS.equals(propertyName))
            return getInstanceStatus();
        if (PROPERTY_TIME_RANGE.equals(propertyName))
            return getTimeRange();
        if (PROPERTY_START_DATE.equals(propertyName))
            return getStartDate();
        if (PROPERTY_END_DATE.equals(propertyName))
            return getEndDate();
        if (PROPERTY_PROCESS_APP_FILTERS.equals(propertyName))
            return getProcessAppFilters();
        if (PROPERTY_PROCESS_FILTERS.equals(propertyName))
            return getProcessFilters();
        if (PROPERTY_BUSINESS_DATA_FILTERS.equals(propertyName))
            return getBusinessDataFilters();
        return super.getPropertyValue(propertyName);
    }

    /** {@inheritDoc} */
    @Override
    public Collection<String> getPropertyNames()
    {
        // The superclass collection is appended to, so it must accept add; the seven names come
        // after the superclass names.
        Collection<String> rc = super.getPropertyNames();
        rc.add(PROPERTY_INSTANCE_STATUS);
        rc.add(PROPERTY_TIME_RANGE);
        rc.add(PROPERTY_START_DATE);
        rc.add(PROPERTY_END_DATE);
        rc.add(PROPERTY_PROCESS_APP_FILTERS);
        rc.add(PROPERTY_PROCESS_FILTERS);
        rc.add(PROPERTY_BUSINESS_DATA_FILTERS);
        return rc;
    }

    /** Writes the scenario settings and filters into the given element. */
    public void saveXML(Element parent)
    {
        // Enum values are stored by name(), and loadXML reads them back with valueOf, so renaming
        // an enum constant makes older XML fail to load.
        parent.setAttribute(TAG_INSTANCE_STATUS, instanceStatus.name());
        parent.setAttribute(TAG_TIME_RANGE, timeRange.name());
        // Dates are written as epoch milliseconds: a date one second after the epoch becomes
        // "1000", and a null date becomes "".
        parent.setAttribute(TAG_START_DATE, startDate == null ? "" : String.valueOf(startDate.getTime()));
        parent.setAttribute(TAG_END_DATE, endDate == null ? "" : String.valueOf(endDate.getTime()));

        // Each filter gets its own child element and writes itself into it. The loops keep list
        // order, and loadXML restores that order.
        for (HistoricalProcessAppFilter filter: processAppFilters)
        {
            Element filterElement = new Element(TAG_PROCESS_APP_FILTER);
            filter.toXML(filterElement);
            parent.addContent(filterElement);
        }

        for (HistoricalProcessFilter filter: processFilters)
        {
            Element filterElement = new Element(TAG_PROCESS_FILTER);
            filter.toXML(filterElement);
            parent.addContent(filterElement);
        }

        for (HistoricalBusinessDataFilter filter: businessDataFilters)
        {
            Element filterElement = new Element(TAG_BUSINESS_DATA_FILTER);
            filter.toXML(filterElement);
            parent.addContent(filterElement);
        }
    }

    /** Reads the scenario settings and filters from the given element. */
    public void loadXML(Element element)
    {
        // A missing attribute makes valueOf throw NullPointerException, and an unknown name throws
        // IllegalArgumentException. In either case the fields already assigned stay changed, and
        // the later ones are not read.
        instanceStatus = HistoricalInstanceStatus.valueOf(element.getAttributeValue(TAG_INSTANCE_STATUS));
        timeRange = HistoricalTimeRange.valueOf(element.getAttributeValue(TAG_TIME_RANGE));

        // A missing attribute throws NullPointerException on length(). Only the empty string means
        // no date; anything else must parse as a long, so "1000" becomes a Date one second after
        // the epoch.
        String attr = element.getAttributeValue(TAG_START_DATE);
        if (attr.length() == 0)
            startDate = null;
        else
            startDate = new Date(Long.parseLong(attr));

        attr = element.getAttributeValue(TAG_END_DATE);
        if (attr.length() == 0)
            endDate = null;
        else
            endDate = new Date(Long.parseLong(attr));

        // The old list is replaced rather than emptied, so earlier filters get no removed event
        // and keep their parent. Each loaded filter then goes through addProcessAppFilter, which
        // sets its parent and fires an added event.
        processAppFilters = CollectionsFactory.newArrayList();
        List filterElements = element.getChildren(TAG_PROCESS_APP_FILTER);
        for (Iterator it = filterElements.iterator(); it.hasNext();)
        {
            Element filterElement = (Element) it.next();
            addProcessAppFilter(HistoricalProcessAppFilter.fromXML(filterElement));
        }

        processFilters = CollectionsFactory.newArrayList();
        filterElements = element.getChildren(TAG_PROCESS_FILTER);
        for (Iterator it = filterElements.iterator(); it.hasNext();)
        {
            Element filterElement = (Element) it.next();
            addProcessFilter(HistoricalProcessFilter.fromXML(filterElement));
        }

        businessDataFilters = CollectionsFactory.newArrayList();
        filterElements = element.getChildren(TAG_BUSINESS_DATA_FILTER);
        for (Iterator it = filterElements.iterator(); it.hasNext();)
        {
            Element filterElement = (Element) it.next();
            addBusinessDataFilter(HistoricalBusinessDataFilter.fromXML(filterElement));
        }
    }

    @Override
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
    {
        super.internalFindDependencies(sourceId, location, l);

        // Each filter reports under a path numbered from 0 within its own list. With location
        // "s/", the process filters get "s/processFilter:0/" and "s/processFilter:1/", and the
        // business data count restarts at 0.
        int count = 0;
        for (HistoricalProcessFilter filter: getProcessFilters())
        {
            filter.internalFindDependencies(sourceId, location + TAG_PROCESS_FILTER + ":" + count + "/", l);
            count++;
        }
        count = 0;
        for (HistoricalBusinessDataFilter filter: getBusinessDataFilters())
        {
            filter.internalFindDependencies(sourceId, location + TAG_BUSINESS_DATA_FILTER + ":" + count + "/", l);
            count++;
        }
    }

    @Override
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        // Changes made by the filters are combined with the superclass result in the returned
        // flag.
        boolean rc = super.updateExternalDependencies(dependencyUpdates);
        // The |= operator always evaluates its right side, so every filter receives the updates
        // even after an earlier one reported a change; rc ends up true if any did.
        for (HistoricalProcessFilter filter: getProcessFilters())
            rc |= filter.updateExternalDependencies(dependencyUpdates);
        for (HistoricalBusinessDataFilter filter: getBusinessDataFilters())
            rc |= filter.updateExternalDependencies(dependencyUpdates);

        return rc;
    }

    /** {@inheritDoc} */
    @Override
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        // If the element has no xmlData child, the settings and filters stay as they were before
        // the overlay.
        super.overlay(element, exportImportContext);
        Element xmlData = element.getChild(TAG_XML_DATA);
        if (xmlData != null)
            loadXML(xmlData);
    }

    /** {@inheritDoc} */
    @Override
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        super.export(element, exportImportContext);
        // The settings go into an xmlData child appended after the superclass content; this is the
        // child that overlay reads.
        Element xmlData = new Element(TAG_XML_DATA);
        saveXML(xmlData);
        element.addContent(xmlData);
    }

    @Override
    public HistoricalScenario clonePO() throws AlraNoException
    {
        // The clones are added straight to the copy's lists, bypassing the add methods, so no
        // parent is set on them and no events fire. A CloneNotSupportedException from any filter
        // is rethrown as AlraNoException.
        HistoricalScenario scenario = (HistoricalScenario) super.clonePO();
        try
        {
            for (HistoricalProcessAppFilter filter: processAppFilters)
                scenario.processAppFilters.add(filter.clone());

            for (HistoricalProcessFilter filter: processFilters)
                scenario.processFilters.add(filter.clone());

            for (HistoricalBusinessDataFilter filter: businessDataFilters)
                scenario.businessDataFilters.add(filter.clone());
        }
        catch (CloneNotSupportedException e)
        {
            throw AlraNoException.asAlraNoException(e);
        }

        return scenario;
    }
}
