/*
 * Holds the settings of a simulation scenario on top of its generated base class. The settings are
 * a start time, running-time and instance limits, several flags, and three ordered child lists:
 * process app filters, process filters and participant overrides. Each setter fires a property
 * change under its PROPERTY_ name, and getPropertyValue and getPropertyNames expose the same names
 * generically. saveXML and loadXML map the state to attributes and child elements of a JDOM
 * element and back; export wraps saveXML output in an xmlData child and overlay reads it back
 * through loadXML. Dependency search, dependency update and clonePO visit the process filters and
 * participant overrides after the superclass has done its own part.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.persistence.autogen.SimulationScenarioAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersionDetails;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;
import com.alvilin.optimizer.scenario.SimulationParticipantOverride;
import com.alvilin.optimizer.scenario.SimulationProcessAppFilter;
import com.alvilin.optimizer.scenario.SimulationProcessFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SimulationScenario extends SimulationScenarioAutoGen
{
    private static final long serialVersionUID = 8770594496023138874L;

    /**
     * The bound property name for {@link #getStartTime()}.
     */
    public static final String PROPERTY_START_TIME = "startTime";

    /**
     * The bound property name for {@link #isContinueFromActualData()}.
     */
    public static final String PROPERTY_CONTINUE_FROM_ACTUAL_DATA = "continueFromActualData";

    /**
     * The bound property name for {@link #getProcessAppFilters()}.
     */
    public static final String PROPERTY_PROCESS_APP_FILTERS = "processAppFilters";

    /**
     * The bound property name for {@link #getProcessFilters()}.
     */
    public static final String PROPERTY_PROCESS_FILTERS = "processFilters";

    /**
     * The bound property name for {@link #getParticipantOverrides()}.
     */
    public static final String PROPERTY_PARTICIPANT_OVERRIDES = "participantOverrides";

    /**
     * The bound property name for {@link #isIncludeWarmupPeriod()}.
     */
    public static final String PROPERTY_INCLUDE_WARMUP_PERIOD = "includeWarmupPeriod";

    /**
     * The bound property name for {@link #getRunningTime()}.
     */
    public static final String PROPERTY_RUNNING_TIME = "runningTime";

    /**
     * The bound property name for {@link #getLimitByProcess()}.
     */
    public static final String PROPERTY_LIMIT_BY_PROCESS = "limitByProcess";

    /**
     * The bound property name for {@link #getMaxInstances()}.
     */
    public static final String PROPERTY_MAX_INSTANCES = "maxInstances";

    /**
     * The bound property name for {@link #isUseParticipantCalendars()}.
     */
    public static final String PROPERTY_USE_PARTICIPANT_CALENDARS = "useParticipantCalendars";

    /**
     * The bound property name for {@link #isLimitRunningTime()}.
     */
    public static final String PROPERTY_LIMIT_RUNNING_TIME = "limitRunningTime";

    /**
     * The bound property name for {@link #isLimitProcessInstances()}.
     */
    public static final String PROPERTY_LIMIT_PROCESS_INSTANCES = "limitProcessInstances";

    /**
     * Attribute and child element names shared by saveXML and loadXML, so renaming one stops data
     * written under the old name from being read back.
     */
    private static final String TAG_PARTICIPANT_OVERRIDE = "participantOverride";
    private static final String TAG_PROCESS_APP_FILTER = "processAppFilter";
    private static final String TAG_PROCESS_FILTER = "processFilter";
    private static final String TAG_START_TIME = "startTime";
    private static final String TAG_CONTINUE_FROM_ACTUAL_DATA = "continueFromActualData";
    private static final String TAG_INCLUDE_WARMUP_PERIOD = "includeWarmupPeriod";
    private static final String TAG_RUNNING_TIME = "runningTime";
    private static final String TAG_MAX_INSTANCES = "maxInstances";
    private static final String TAG_LIMIT_BY_PROCESS_ID = "limitByProcessId";
    private static final String TAG_USE_PARTICIPANT_CALENDARS = "useParticipantCalendars";
    private static final String TAG_LIMIT_RUNNING_TIME = "limitRunningTime";
    private static final String TAG_LIMIT_PROCESS_INSTANCES = "limitProcessInstances";
    /**
     * Name of the wrapper child that export creates and overlay looks for; saveXML and loadXML
     * work on its contents.
     */
    public static final String TAG_XML_DATA = "xmlData";

    /**
     * Null means no start time; saveXML writes it as an empty attribute and loadXML turns an empty
     * attribute back into null.
     */
    private Date startTime;
    private boolean continueFromActualData;
    /**
     * The child lists are handed out only as unmodifiable views, so every change goes through the
     * add and remove methods, which keep each entry's parent and fire the object events.
     */
    private List<SimulationProcessAppFilter> processAppFilters = CollectionsFactory.newArrayList();
    private List<SimulationProcessFilter> processFilters = CollectionsFactory.newArrayList();
    private List<SimulationParticipantOverride> participantOverrides = CollectionsFactory.newArrayList();
    /**
     * Defaults for a new scenario: warmup included, running time 86400 (60*60*24), at most 100
     * instances, running time limited, instance count not limited, and participant calendars off.
     */
    private boolean includeWarmupPeriod = true;
    private int runningTime = 60 * 60 * 24;
    /**
     * Null means no process limit; saveXML then writes no limitByProcessId child.
     */
    private ID<POType.BPD> limitByProcess;
    private int maxInstances = 100;
    private boolean useParticipantCalendars = false;
    private boolean limitRunningTime = true;
    private boolean limitProcessInstances = false;

    /**
     * Generic read keyed by the PROPERTY_ constants; boolean and int values come back boxed, and
     * any other name falls through to the superclass.
     */
    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_START_TIME.equals(propertyName))
        {
            return getStartTime();
        }

        if (PROPERTY_CONTINUE_FROM_ACTUAL_DATA.equals(propertyName))
        {
            return isContinueFromActualData();
        }

        if (PROPERTY_PROCESS_APP_FILTERS.equals(propertyName))
        {
            return getProcessAppFilters();
        }

        if (PROPERTY_PROCESS_FILTERS.equals(propertyName))
        {
            return getProcessFilters();
        }

        if (PROPERTY_PARTICIPANT_OVERRIDES.equals(propertyName))
        {
            return getParticipantOverrides();
        }

        if (PROPERTY_INCLUDE_WARMUP_PERIOD.equals(propertyName))
        {
            return isIncludeWarmupPeriod();
        }

        if (PROPERTY_RUNNING_TIME.equals(propertyName))
        {
            return getRunningTime();
        }

        if (PROPERTY_LIMIT_BY_PROCESS.equals(propertyName))
        {
            return getLimitByProcess();
        }

        if (PROPERTY_MAX_INSTANCES.equals(propertyName))
        {
            return getMaxInstances();
        }

        if (PROPERTY_USE_PARTICIPANT_CALENDARS.equals(propertyName))
        {
            return isUseParticipantCalendars();
        }

        if (PROPERTY_LIMIT_RUNNING_TIME.equals(propertyName))
        {
            return isLimitRunningTime();
        }

        if (PROPERTY_LIMIT_PROCESS_INSTANCES.equals(propertyName))
        {
            return isLimitProcessInstances();
        }

        return super.getPropertyValue(propertyName);
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        // The old value is captured before the assignment so the change event carries both old and
        // new; every setter below follows the same pattern and none checks the range of its value.
        Date oldValue = this.startTime;
        this.startTime = startTime;
        firePropertyChange(PROPERTY_START_TIME, oldValue, startTime);
    }

    public boolean isContinueFromActualData()
    {
        return continueFromActualData;
    }

    public void setContinueFromActualData(boolean continueFromActualData)
    {
        boolean oldValue = this.continueFromActualData;
        this.continueFromActualData = continueFromActualData;
        firePropertyChange(PROPERTY_CONTINUE_FROM_ACTUAL_DATA, oldValue, continueFromActualData);
    }

    /**
     * Returns a read-only view backed by the live list, so it reflects later adds and removes, and
     * calling add or remove on it throws UnsupportedOperationException.
     */
    public List<SimulationProcessAppFilter> getProcessAppFilters()
    {
        return Collections.unmodifiableList(processAppFilters);
    }

    /**
     * Appends the filter, makes this scenario its parent, then fires the added event; the filter
     * must not be null because setParent is called on it.
     */
    public void addProcessAppFilter(SimulationProcessAppFilter filter)
    {
        processAppFilters.add(filter);
        filter.setParent(this);
        fireObjectAdded(filter);
    }

    /**
     * Inserts at idx (0 to size), shifting later entries right; an out-of-range idx throws
     * IndexOutOfBoundsException before the parent is set or any event fires.
     */
    public void addProcessAppFilter(int idx, SimulationProcessAppFilter filter)
    {
        processAppFilters.add(idx, filter);
        filter.setParent(this);
        fireObjectAdded(filter);
    }

    /**
     * List.remove(int) throws IndexOutOfBoundsException for a bad index. The removed event fires
     * while the filter still has this scenario as parent, and the parent is cleared only
     * afterwards.
     */
    public SimulationProcessAppFilter removeProcessAppFilter(int idx)
    {
        SimulationProcessAppFilter filter = processAppFilters.remove(idx);
        if (filter != null)
        {
            fireObjectRemoved(filter);
            filter.setParent(null);
        }
        return filter;
    }

    /**
     * Removes the first entry equal to filter; if none matches, nothing changes and no event
     * fires.
     */
    public void removeProcessAppFilter(SimulationProcessAppFilter filter)
    {
        if (processAppFilters.remove(filter))
        {
            fireObjectRemoved(filter);
            filter.setParent(null);
        }
    }

    /**
     * Process filters follow the same view, add and remove contract as the process app filters
     * above.
     */
    public List<SimulationProcessFilter> getProcessFilters()
    {
        return Collections.unmodifiableList(processFilters);
    }

    public void addProcessFilter(SimulationProcessFilter filter)
    {
        processFilters.add(filter);
        filter.setParent(this);
        fireObjectAdded(filter);
    }

    public void addProcessFilter(int idx, SimulationProcessFilter filter)
    {
        processFilters.add(idx, filter);
        filter.setParent(this);
        fireObjectAdded(filter);
    }

    public SimulationProcessFilter removeProcessFilter(int idx)
    {
        SimulationProcessFilter filter = processFilters.remove(idx);
        if (filter != null)
        {
            fireObjectRemoved(filter);
            filter.setParent(null);
        }
        return filter;
    }

    public void removeProcessFilter(SimulationProcessFilter filter)
    {
        if (processFilters.remove(filter))
        {
            fireObjectRemoved(filter);
            filter.setParent(null);
        }
    }

    /**
     * Participant overrides follow the same view, add and remove contract as the process app
     * filters above.
     */
    public List<SimulationParticipantOverride> getParticipantOverrides()
    {
        return Collections.unmodifiableList(participantOverrides);
    }

    public void addParticipantOverride(SimulationParticipantOverride override)
    {
        participantOverrides.add(override);
        override.setParent(this);
        fireObjectAdded(override);
    }

    public void addParticipantOverride(int idx, SimulationParticipantOverride override)
    {
        participantOverrides.add(idx, override);
        override.setParent(this);
        fireObjectAdded(override);
    }

    public SimulationParticipantOverride removeParticipantOverride(int idx)
    {
        SimulationParticipantOverride override = participantOverrides.remove(idx);
        if (override != null)
        {
            fireObjectRemoved(override);
            override.setParent(null);
        }
        return override;
    }

    public void removeParticipantOverride(SimulationParticipantOverride override)
    {
        if (participantOverrides.remove(override))
        {
            fireObjectRemoved(override);
            override.setParent(null);
        }
    }

    public boolean isIncludeWarmupPeriod()
    {
        return includeWarmupPeriod;
    }

    public void setIncludeWarmupPeriod(boolean includeWarmupPeriod)
    {
        boolean oldValue = this.includeWarmupPeriod;
        this.includeWarmupPeriod = includeWarmupPeriod;
        firePropertyChange(PROPERTY_INCLUDE_WARMUP_PERIOD, oldValue, includeWarmupPeriod);
    }

    public int getRunningTime()
    {
        return runningTime;
    }

    /**
     * Any int, including zero or a negative value, is stored and later written by saveXML as is.
     */
    public void setRunningTime(int runningTime)
    {
        int oldValue = this.runningTime;
        this.runningTime = runningTime;
        firePropertyChange(PROPERTY_RUNNING_TIME, oldValue, runningTime);
    }

    public ID<POType.BPD> getLimitByProcess()
    {
        return limitByProcess;
    }

    /**
     * Null clears the process limit; otherwise the value is an ID of a BPD-typed object.
     */
    public void setLimitByProcess(ID<POType.BPD> limitByProcess)
    {
        ID<POType.BPD> oldValue = this.limitByProcess;
        this.limitByProcess = limitByProcess;
        firePropertyChange(PROPERTY_LIMIT_BY_PROCESS, oldValue, limitByProcess);
    }

    public int getMaxInstances()
    {
        return maxInstances;
    }

    public void setMaxInstances(int maxInstances)
    {
        int oldValue = this.maxInstances;
        this.maxInstances = maxInstances;
        firePropertyChange(PROPERTY_MAX_INSTANCES, oldValue, maxInstances);
    }

    public boolean isUseParticipantCalendars()
    {
        return useParticipantCalendars;
    }

    public void setUseParticipantCalendars(boolean useParticipantCalendars)
    {
        boolean oldValue = this.useParticipantCalendars;
        this.useParticipantCalendars = useParticipantCalendars;
        firePropertyChange(PROPERTY_USE_PARTICIPANT_CALENDARS, oldValue, useParticipantCalendars);
    }

    public boolean isLimitRunningTime()
    {
        return limitRunningTime;
    }

    public void setLimitRunningTime(boolean limitRunningTime)
    {
        boolean oldValue = this.limitRunningTime;
        this.limitRunningTime = limitRunningTime;
        firePropertyChange(PROPERTY_LIMIT_RUNNING_TIME, oldValue, limitRunningTime);
    }

    public boolean isLimitProcessInstances()
    {
        return limitProcessInstances;
    }

    public void setLimitProcessInstances(boolean limitProcessInstances)
    {
        boolean oldValue = this.limitProcessInstances;
        this.limitProcessInstances = limitProcessInstances;
        firePropertyChange(PROPERTY_LIMIT_PROCESS_INSTANCES, oldValue, limitProcessInstances);
    }

    /**
     * Adds the twelve scenario names to the collection the superclass returns; they are the same
     * names getPropertyValue answers for.
     */
    public Collection<String> getPropertyNames()
    {
        Collection<String> rc = super.getPropertyNames();
        rc.add(PROPERTY_START_TIME);
        rc.add(PROPERTY_CONTINUE_FROM_ACTUAL_DATA);
        rc.add(PROPERTY_PROCESS_APP_FILTERS);
        rc.add(PROPERTY_PROCESS_FILTERS);
        rc.add(PROPERTY_PARTICIPANT_OVERRIDES);
        rc.add(PROPERTY_INCLUDE_WARMUP_PERIOD);
        rc.add(PROPERTY_RUNNING_TIME);
        rc.add(PROPERTY_LIMIT_BY_PROCESS);
        rc.add(PROPERTY_MAX_INSTANCES);
        rc.add(PROPERTY_USE_PARTICIPANT_CALENDARS);
        rc.add(PROPERTY_LIMIT_RUNNING_TIME);
        rc.add(PROPERTY_LIMIT_PROCESS_INSTANCES);
        return rc;
    }

    /**
     * Writes scalar settings as attributes on parent and adds the process limit as a child only
     * when one is set. Then it adds one child element per list entry in list order: all process
     * app filters, then process filters, then participant overrides.
     */
    public void saveXML(org.jdom.Element parent)
    {
        // startTime is stored as its millisecond count, e.g. a Date 1.5 s after the epoch becomes
        // "1500".
        parent.setAttribute(TAG_START_TIME, startTime == null ? "" : String.valueOf(startTime.getTime()));
        parent.setAttribute(TAG_CONTINUE_FROM_ACTUAL_DATA, String.valueOf(continueFromActualData));
        parent.setAttribute(TAG_INCLUDE_WARMUP_PERIOD, String.valueOf(includeWarmupPeriod));
        parent.setAttribute(TAG_RUNNING_TIME, String.valueOf(runningTime));
        if (limitByProcess != null)
        {
            parent.addContent(ExportImportUtil.exportToElement(TAG_LIMIT_BY_PROCESS_ID, limitByProcess));
        }
        parent.setAttribute(TAG_MAX_INSTANCES, String.valueOf(maxInstances));
        parent.setAttribute(TAG_USE_PARTICIPANT_CALENDARS, String.valueOf(useParticipantCalendars));
        parent.setAttribute(TAG_LIMIT_RUNNING_TIME, String.valueOf(limitRunningTime));
        parent.setAttribute(TAG_LIMIT_PROCESS_INSTANCES, String.valueOf(limitProcessInstances));

        for (SimulationProcessAppFilter filter : processAppFilters)
        {
            Element filterElement = new Element(TAG_PROCESS_APP_FILTER);
            filter.toXML(filterElement);
            parent.addContent(filterElement);
        }
        for (SimulationProcessFilter filter : processFilters)
        {
            Element filterElement = new Element(TAG_PROCESS_FILTER);
            filter.toXML(filterElement);
            parent.addContent(filterElement);
        }
        for (SimulationParticipantOverride override : participantOverrides)
        {
            Element filterElement = new Element(TAG_PARTICIPANT_OVERRIDE);
            override.toXML(filterElement);
            parent.addContent(filterElement);
        }
    }

    public void loadXML(org.jdom.Element element)
    {
        // Fields are assigned directly, so no property change events fire for the scalars. A
        // missing startTime attribute gives null and fails at length(), and a missing runningTime
        // or maxInstances attribute makes Integer.parseInt throw NumberFormatException. A missing
        // boolean attribute reads as false, because Boolean.parseBoolean(null) is false.
        String attr = element.getAttributeValue(TAG_START_TIME);
        if (attr.length() == 0)
        {
            startTime = null;
        }
        else
        {
            startTime = new Date(Long.parseLong(attr));
        }
        continueFromActualData = Boolean.parseBoolean(element.getAttributeValue(TAG_CONTINUE_FROM_ACTUAL_DATA));
        includeWarmupPeriod = Boolean.parseBoolean(element.getAttributeValue(TAG_INCLUDE_WARMUP_PERIOD));
        runningTime = Integer.parseInt(element.getAttributeValue(TAG_RUNNING_TIME));
        // Reads the child that saveXML writes only when a process limit is set.
        limitByProcess = ExportImportUtil.getID(POType.BPD, element, TAG_LIMIT_BY_PROCESS_ID);
        maxInstances = Integer.parseInt(element.getAttributeValue(TAG_MAX_INSTANCES));
        useParticipantCalendars = Boolean.parseBoolean(element.getAttributeValue(TAG_USE_PARTICIPANT_CALENDARS));
        limitRunningTime = Boolean.parseBoolean(element.getAttributeValue(TAG_LIMIT_RUNNING_TIME));
        limitProcessInstances = Boolean.parseBoolean(element.getAttributeValue(TAG_LIMIT_PROCESS_INSTANCES));

        // The lists are replaced, not cleared, so earlier entries are dropped without removed
        // events or a parent reset. Each loaded entry then goes through the add methods, which set
        // its parent and fire an added event.
        processFilters = CollectionsFactory.newArrayList();
        processAppFilters = CollectionsFactory.newArrayList();
        // getChildren returns a raw list in document order, so each entry is cast to Element and
        // the loaded entries keep the order saveXML wrote.
        List appFilterElements = element.getChildren(TAG_PROCESS_APP_FILTER);
        for (Object appFilterElement : appFilterElements)
        {
            Element filterElement = (Element)appFilterElement;
            addProcessAppFilter(SimulationProcessAppFilter.fromXML(filterElement));
        }

        List filterElements = element.getChildren(TAG_PROCESS_FILTER);
        for (Object filterObject : filterElements)
        {
            Element filterElement = (Element)filterObject;
            addProcessFilter(SimulationProcessFilter.fromXML(filterElement));
        }

        participantOverrides = CollectionsFactory.newArrayList();
        filterElements = element.getChildren(TAG_PARTICIPANT_OVERRIDE);
        for (Object filterObject : filterElements)
        {
            Element filterElement = (Element)filterObject;
            addParticipantOverride(SimulationParticipantOverride.fromXML(filterElement));
        }
    }

    /**
     * After the superclass adds its own dependencies, each process filter and participant override
     * is asked with the location extended by tag and index. For example, location "root/" gives
     * "root/processFilter0/", "root/processFilter1/", then "root/participantOverride0/".
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
    {
        super.internalFindDependencies(sourceId, location, dependencies);

        int count = 0;
        for (SimulationProcessFilter filter : getProcessFilters())
        {
            filter.internalFindDependencies(sourceId, location + TAG_PROCESS_FILTER + count + "/", dependencies);
            count++;
        }

        count = 0;
        for (SimulationParticipantOverride override : getParticipantOverrides())
        {
            override.internalFindDependencies(sourceId, location + TAG_PARTICIPANT_OVERRIDE + count + "/", dependencies);
            count++;
        }
    }

    /**
     * The result combines the superclass update with the children's return values.
     */
    public boolean updateExternalDependencies(Map<Reference, com.alvilin.client.persistence.common.Reference> dependencyUpdates)
    {
        boolean rc = super.updateExternalDependencies(dependencyUpdates);

        for (SimulationProcessFilter filter : getProcessFilters())
        {
            // Uses |= rather than || so every child is still updated after one reports a change;
            // the result is true if the superclass or any child changed something.
            rc |= filter.updateExternalDependencies(dependencyUpdates);
        }

        for (SimulationParticipantOverride override : getParticipantOverrides())
        {
            rc |= override.updateExternalDependencies(dependencyUpdates);
        }

        return rc;
    }

    /**
     * Applies the superclass import first; if there is no xmlData child, the scenario keeps its
     * current settings.
     */
    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        super.overlay(element, exportImportContext);
        Element xmlData = element.getChild(TAG_XML_DATA);
        if (xmlData != null)
        {
            loadXML(xmlData);
            // When xmlData has preThunderdome="true", one more process app filter is appended
            // after loading. It is built from the project ID and the tip of the branch that the
            // registry's version-details lookup returns for the import's versioning context.
            if ("true".equals(xmlData.getAttributeValue("preThunderdome")))
            {
                VersionDetails details = Registry.getInstance().getObject(PsRegistryConstants.VERSION_DETAILS_LOOKUP).lookup(exportImportContext.getVersioningContext());
                addProcessAppFilter(new SimulationProcessAppFilter(details.getProjectId(), VersioningContext.forTipOfBranch(details.getBranchId())));
            }
        }
    }

    /**
     * Writes the superclass data first, then nests the saveXML output in an xmlData child, the
     * element overlay reads back.
     */
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        super.export(element, exportImportContext);
        Element xmlData = new Element(TAG_XML_DATA);
        saveXML(xmlData);
        element.addContent(xmlData);
    }

    /**
     * Gives the copy its own clones of the process filters and participant overrides, added
     * directly to its lists; a CloneNotSupportedException is rethrown wrapped as a
     * AlraNoException.
     */
    public SimulationScenario clonePO() throws AlraNoException
    {
        SimulationScenario scenario = (SimulationScenario)super.clonePO();
        try
        {
            // Clones go straight into the copy's fields, so no added events fire and setParent is
            // not called on them.
            for (SimulationProcessFilter filter : processFilters)
            {
                scenario.processFilters.add(filter.clone());
            }
            for (SimulationParticipantOverride override : participantOverrides)
            {
                scenario.participantOverrides.add(override.clone());
            }
        }
        catch (CloneNotSupportedException e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
        return scenario;
    }
}
