/*
 * Holds a process diagram's in-memory model: an ordered pools list mirrored by an id index, notes,
 * flows keyed by id, simulation scenarios and data filters, plus schedule, timezone, participant
 * and tracking settings. Most scalar setters return early on an unchanged value, otherwise push
 * the new value into the attached businessProcessDiagramPo helper and then store it through the
 * superclass; setBusinessProcessDiagramPo must run before setName, setDocumentation, getId or
 * getGuid, which use the helper unchecked. prepareSave and syncWithServer fan out over every flow
 * object, attached event, flow and pool parameter, and syncWithServer then clears the
 * deleted-object set that visitChildren walks. Copying and clone map original lanes and flow
 * objects to their clones so flows, control points and notes can be rewired, and the XML methods
 * add the default pool id and the persistent data filters.
 */
package com.alvilin.bpd.model.impl;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.analysis.AnalysisParameters;
import com.alvilin.analysis.HistoricalDataType;
import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.bpd.component.connection.common.model.BPDConnectionModelFactory;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.DueDateInterface;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDInfoPathFormEventActionImpl;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnFlow;
import com.alvilin.bpd.model.bpmn.BpmnFlowObject;
import com.alvilin.bpd.model.bpmn.BpmnLane;
import com.alvilin.bpd.model.bpmn.BpmnNote;
import com.alvilin.bpd.model.bpmn.BpmnObject;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.bpmn.BpmnPool;
import com.alvilin.bpd.model.impl.validators.BPDNamePropertyValidator;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.model.runtime.BPDPool;
import com.alvilin.bpd.model.runtime.BPDPort;
import com.alvilin.bpd.model.runtime.BPDSimulationScenario;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.view.BPDViewBusinessProcessDiagram;
import com.alvilin.bpd.model.view.BPDViewLane;
import com.alvilin.bpd.model.view.BPDViewLocation;
import com.alvilin.bpd.model.view.BPDViewNote;
import com.alvilin.bpd.model.view.BPDViewPool;
import com.alvilin.bpd.model.view.BPDViewSize;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.common.EventSwitch;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeEvent;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeListener;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.core.util.MessageCache;
import com.alvilin.utility.collections.TransientCopyOnWriteArray;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDBusinessProcessDiagramImpl
    extends BPDBusinessProcessDiagramImplAG
    implements BPDViewBusinessProcessDiagram, Serializable, DueDateInterface {

    /**
     * One of the two values this class names for timeScheduleType, 0 here and 1 for the expression
     * variant; setTimeScheduleType compares with equals, so any Integer holding 0 matches, not
     * only this instance.
     */
    public static final Integer TIME_SCHEDULE_TYPE_USE_TIME_SCHEDULE = Integer.valueOf(0);

    public static final Integer TIME_SCHEDULE_TYPE_USE_EXPRESSION = Integer.valueOf(1);

    /**
     * The two timezoneType values, 0 for a named timezone and 1 for an expression, compared by
     * equals in setTimezoneType like the schedule constants.
     */
    public static final Integer TIMEZONE_TYPE_USE_TIMEZONE = Integer.valueOf(0);

    public static final Integer TIMEZONE_TYPE_USE_EXPRESSION = Integer.valueOf(1);


    /**
     * The two holidayScheduleType values, 0 for a named holiday schedule and 1 for an expression,
     * compared by equals in setHolidayScheduleType.
     */
    public static final Integer HOLIDAY_SCHEDULE_TYPE_USE_HOLIDAY_SCHEDULE = Integer.valueOf(0);

    public static final Integer HOLIDAY_SCHEDULE_TYPE_USE_EXPRESSION = Integer.valueOf(1);

    /**
     * Pairs each exposure kind with the integer stored for it and a description. The stored values
     * do not follow declaration order (EXPOSE_PERF_METRIC is 4 but declared third), so ordinal()
     * cannot stand in for getDbValue.
     */
    public enum ExposedType {
        STARTABLE_PROCESS(0, "Expose to start"),
        BUSINESSDATA_PROCESS(1, "Expose Business Data"),
        EXPOSE_PERF_METRIC(4, "Expose Performance Metric"),
        NOT_EXPOSE_STARTABLE(2, "Not Exposed , used to be startable"),
        NOT_EXPOSE_BUSINESS(3, "Not Exposed , used to be business");

        private Integer dbValue;

        private String description;

        /**
         * Reverse index filled once by the static block after every constant exists; stored values
         * must stay unique, or a later constant would replace an earlier one's entry.
         */
        private static final Map<Integer, ExposedType> typesByDbValue = new HashMap<Integer, ExposedType>();

        static {
            for (ExposedType type : values()) {
                typesByDbValue.put(type.getDbValue(), type);
            }
        }

        private ExposedType(int dbValue, String description) {
            this.dbValue = Integer.valueOf(dbValue);
            this.description = description;
        }

        public Integer getDbValue() {
            return dbValue;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Gives null both for a null argument and for a value with no constant, e.g.
         * fromDbValue(5) returns null, so callers cannot tell the two cases apart.
         */
        public static ExposedType fromDbValue(Integer value) {
            if (value == null) {
                return null;
            }
            return typesByDbValue.get(value);
        }
    }

    /**
     * Creation and modification dates start as the same Date instance. Tracking is switched on and
     * isSpcEnabled off through the overriding setters; businessProcessDiagramPo has no initializer
     * and is still null here, so those setters only change the superclass fields.
     */
    public BPDBusinessProcessDiagramImpl(BPDObjectIdImpl id) {
        super(id);
        this.dimension = new BPDSizeImpl(this);
        this.modificationDate = creationDate = new Date();
        this.setIsTrackingEnabled(Boolean.TRUE);
        this.setIsSpcEnabled(Boolean.FALSE);
    }

    private static final Logger log = Logger.getLogger(BPDBusinessProcessDiagramImpl.class);
    private static final long serialVersionUID = 1529093419428709264L;

    /**
     * Helper that mirrors many diagram properties. It is null until setBusinessProcessDiagramPo
     * runs; getId, getVersioningContext, getGuid, setName and setDocumentation dereference it
     * without a check, while the other setters skip it when it is null.
     */
    private BPDTransferDataHelper businessProcessDiagramPo;

    /**
     * Listeners registered here are handed out to the whole diagram through
     * getGlobalPropertyChangeSupport; clone gives the copy a fresh instance so the two diagrams do
     * not share listeners.
     */
    private PropertyChangeSupport globalPropertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Receives objectAdded and objectRemoved through fireGlobalObjectAdded and
     * fireGlobalObjectRemoved; clone replaces it with an empty holder.
     */
    private TransientCopyOnWriteArray<TWModelObjectStructureChangeListener> globalStructureChangeListeners =
        TransientCopyOnWriteArray.create(TWModelObjectStructureChangeListener.class);

    /**
     * Index from BpmnObjectId to pool kept beside the inherited pools list. add and remove update
     * both, getPool reads only this map, and remove uses it to decide whether the pool belongs to
     * the diagram.
     */
    private Map poolsMap = new HashMap();

    /**
     * The FlowObjects that have been deleted from the diagram since the last sync with the server.
     * They are still visited as children so that their data sources can be handled.
     */
    private Set deletedFlowObjects = new HashSet();

    /**
     * Id of the chosen default pool. When null or naming a pool no longer in poolsMap,
     * getDefaultPool falls back to the first pool and stores that pool's id here.
     */
    private BpmnObjectId defaultPoolId = null;

    /**
     * Cache of the default pool's epv ids built by getValidEpvRefs; setDefaultPool resets it to
     * null so it is rebuilt for the new pool.
     */
    private Set<Reference<POType.Epv>> validEpvRefs = null;

    private String displayName;

    /**
     * AnalysisParameters instances; stock filters stay in memory but dataFiltersToXML leaves them
     * out of the saved XML.
     */
    private List dataFilters = new java.util.ArrayList();


    /**
     * A cache of compiled scripts for javascript expressions in this diagram
     */
    private transient ScriptCache scriptCache;
    /**
     * A cache of compiled embedded scripts for javascript expressions in this diagram
     */
    private transient ScriptCache<EmbededJScript> embeddedScriptCache;

    /**
     * Delegates to the helper, so it requires setBusinessProcessDiagramPo to have been called.
     */
    public ID<POType.BPD> getId() {
        return businessProcessDiagramPo.getId();
    }

    public VersioningContext getVersioningContext() {
        return businessProcessDiagramPo.getVersioningContext();
    }

    /**
     * Find all external dependencies of this business process diagram.
     *
     * @return a list of dependencies
     */
    public List<PODependency> getExternalDependencies() {
        // Starts from this diagram's own id with an empty location prefix; nested collectors
        // extend the prefix, as internalFindDependencies does with "metricSettings/".
        List<PODependency> ret = CollectionsFactory.newArrayList();
        internalFindDependencies(this.getId(), "", ret);
        return ret;
    }

    /**
     * Collect the dependencies of this diagram, including those of its metric settings.
     *
     * @param sourceId the id of the object whose dependencies are collected
     * @param location a string that marks where in the data structure you are
     * @param l        a list of dependency information passed down the tree.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {

        // Superclass dependencies are collected first; metric settings then append theirs to the
        // same list under the location plus "metricSettings/", e.g. a root location "" becomes
        // "metricSettings/".
        super.internalFindDependencies(sourceId, location, l);

        if (metricSettings != null) {
            String metricSettingsLocation = location + "metricSettings/";
            metricSettings.internalFindDependencies(sourceId, metricSettingsLocation, l);
        }

    }

    /**
     * Does nothing when the name is unchanged, with null equal to null. Otherwise the helper
     * receives the name first and displayName is re-read from it, firing a displayName change,
     * before the superclass stores the name; the helper must already be set.
     */
    public void setName(final String name) {
        if (log.isDebugEnabled()) log.debug("setName(" + name + ")");
        if (!stringsDiffer(this.name, name)) return;
        businessProcessDiagramPo.setName(name);
        setDisplayName(businessProcessDiagramPo.getDisplayName());
        super.setName(name);
    }

    /**
     * Pattern shared by the schedule and timezone setters: return early on an unchanged value,
     * push it to the helper only when one is attached, then store it through the superclass. A
     * diagram with no helper yet, such as during construction, still keeps the value locally.
     */
    public void setTimeScheduleName(final String name) {
        if (log.isDebugEnabled()) log.debug("setTimeScheduleName(" + name + ")");
        if (!stringsDiffer(timeScheduleName, name)) return;
        if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setTimeScheduleName(name);
        }
        super.setTimeScheduleName(name);
    }

    public void setTimeScheduleExpression(final String expression) {
        if (log.isDebugEnabled()) log.debug("setTimeScheduleExpressiong(" + expression + ")");
        if (!stringsDiffer(timeScheduleExpression, expression)) return;
        if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setTimeScheduleExpression(expression);
        }
        super.setTimeScheduleExpression(expression);
    }


    /**
     * Integer form of the same pattern; integerDiffer treats null with null and equal boxed values
     * as unchanged, so no helper write happens for them.
     */
    public void setTimeScheduleType(final Integer type) {
        if (!integerDiffer(timeScheduleType, type))
            return;

        if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setTimeScheduleType(type);
        }
        super.setTimeScheduleType(type);
    }

    /**
     * Same guard and helper-first order as setTimeScheduleName, applied to holidayScheduleName.
     */
    public void setHolidayScheduleName(final String name) {
        if (log.isDebugEnabled()) log.debug("setHolidayScheduleNameName(" + name + ")");
        if (!stringsDiffer(holidayScheduleName, name)) return;
        if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setHolidayScheduleName(name);
        }
        super.setHolidayScheduleName(name);
    }

    public void setHolidayScheduleExpression(final String expression) {
        if (log.isDebugEnabled()) log.debug("setHolidayScheduleExpressiong(" + expression + ")");
        if (!stringsDiffer(holidayScheduleExpression, expression)) return;
        if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setHolidayScheduleExpression(expression);
        }
        super.setHolidayScheduleExpression(expression);
    }


    /**
     * Integer guard as in setTimeScheduleType, applied to holidayScheduleType.
     */
    public void setHolidayScheduleType(final Integer type) {
        if (!integerDiffer(holidayScheduleType, type))
            return;

        if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setHolidayScheduleType(type);
        }
        super.setHolidayScheduleType(type);
    }

    /**
     * Same guard and order as the schedule setters, applied to the timezone name.
     */
    public void setTimezone(final String name) {

        if (log.isDebugEnabled()) log.debug("setTimezone(" + name + ")");
        if (!stringsDiffer(timezone, name)) return;
        if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setTimezone(name);
        }
        super.setTimezone(name);
    }

    public void setTimezoneExpression(final String expression) {
        if (log.isDebugEnabled()) log.debug("setTimezoneExpressiong(" + expression + ")");
        if (!stringsDiffer(timezoneExpression, expression)) return;
        if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setTimezoneExpression(expression);
        }
        super.setTimezoneExpression(expression);
    }


    /**
     * Integer guard as in setTimeScheduleType, applied to timezoneType.
     */
    public void setTimezoneType(final Integer type) {
        if (!integerDiffer(timezoneType, type))
            return;

        if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setTimezoneType(type);
        }
        super.setTimezoneType(type);

    }

    /**
     * A non-null ref reaches the helper only when it differs from the current participantRef by
     * equals; a null ref is always pushed when a helper exists, even if the field is already null.
     * The superclass setter runs in every case.
     */
    public void setParticipantRef(Reference ref) {
        if (log.isDebugEnabled()) log.debug("setParticipantRef(" + name + ")");
        if (ref != null) {
            if (!ref.equals(participantRef) && businessProcessDiagramPo != null) {
                businessProcessDiagramPo.setParticipantRef(ref);
            }
        } else if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setParticipantRef(ref);
        }
        super.setParticipantRef(ref);
    }

    /**
     * Same null and equality handling as setParticipantRef, applied to perfMetricParticipantRef.
     */
    public void setPerfMetricParticipantRef(Reference ref) {
        if (log.isDebugEnabled()) log.debug("setParticipantRef(" + name + ")");
        if (ref != null) {
            if (!ref.equals(perfMetricParticipantRef) && businessProcessDiagramPo != null) {
                businessProcessDiagramPo.setPerfMetricParticipantRef(ref);
            }
        } else if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setPerfMetricParticipantRef(ref);
        }
        super.setPerfMetricParticipantRef(ref);
    }

    /**
     * Same null and equality handling as setParticipantRef, applied to businessDataParticipantRef.
     */
    public void setBusinessDataParticipantRef(Reference ref) {
        if (log.isDebugEnabled()) log.debug("setBusinessDataParticipantRef(" + name + ")");
        if (ref != null) {
            if (!ref.equals(businessDataParticipantRef) && businessProcessDiagramPo != null) {
                businessProcessDiagramPo.setBusinessDataParticipantRef(ref);
            }
        } else if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setBusinessDataParticipantRef(ref);
        }
        super.setBusinessDataParticipantRef(ref);
    }


    /**
     * Equality goes through areEquals rather than stringsDiffer. The helper takes a primitive, so
     * a null newValue is stored there as false while the superclass keeps null.
     */
    public void setIsTrackingEnabled(Boolean newValue) {
        if (log.isDebugEnabled()) log.debug("setIsTrackingEnabled(" + newValue + ")");
        if (areEquals(this.isTrackingEnabled, newValue)) return;
        if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setIsTrackingEnabled(newValue != null && newValue.booleanValue());
        }
        super.setIsTrackingEnabled(newValue);
    }

    /**
     * As with tracking, a null newValue becomes false in the helper but stays null in the
     * superclass field.
     */
    public void setIsSpcEnabled(Boolean newValue) {
        if (log.isDebugEnabled()) log.debug("setIsSpcEnabled(" + newValue + ")");
        if (areEquals(this.isSpcEnabled, newValue)) return;
        if (businessProcessDiagramPo != null) {
            businessProcessDiagramPo.setIsSpcEnabled(newValue == null ? false : newValue);
        }
        super.setIsSpcEnabled(newValue);
    }

    /**
     * True when both are null or obj1.equals(obj2) holds; a null obj1 with a non-null obj2 counts
     * as unequal.
     */
    private static boolean areEquals(Object obj1, Object obj2) {
        return obj1 == null && obj2 == null || (obj1 != null && obj1.equals(obj2));
    }


    /**
     * Null-safe inequality: (null, null) gives false, (null, "a") true, ("a", null) true and ("a",
     * "a") false.
     */
    private boolean stringsDiffer(String s1, String s2) {
        if (s1 == null) {
            return s2 != null;
        } else {
            return s2 == null || s1.equals(s2) == false;
        }
    }

    /**
     * Same rules for boxed integers, e.g. (1, null) gives true and (1, 1) false even when the two
     * Integer objects differ.
     */
    private boolean integerDiffer(Integer i1, Integer i2) {
        if (i1 == null) {
            return i2 != null;
        } else {
            return i2 == null || i1.equals(i2) == false;
        }
    }

     /**
      * Set only from the helper's display name, in setName and setBusinessProcessDiagramPo; there
      * is no public setter.
      */
     public String getDisplayName() {
        return displayName;
    }

    /**
     * Keeps the previous value before assigning so the displayName event carries both old and new.
     */
    private void setDisplayName(String displayName) {
        String oldDisplayName = this.displayName;
        this.displayName = displayName;
        firePropertyChange("displayName", oldDisplayName, displayName);
    }

    /**
     * Writes the documentation to the helper's description and then the superclass, with no
     * unchanged-value check unlike setName; the helper must be set.
     */
    public void setDocumentation(String documentation) {
        businessProcessDiagramPo.setDescription(documentation);
        super.setDocumentation(documentation);
    }

    public String getGuid() {
        return businessProcessDiagramPo.getGuid();
    }

    /**
     * Resolves defaultPoolId through poolsMap; if the id is unset or names a pool that is gone,
     * the first pool becomes default and its id is stored, so a read can change state. Returns
     * null only when the diagram has no pools.
     */
    public BPDPool getDefaultPool() {
        BPDPool defaultPool = null;
        if (defaultPoolId != null)
            defaultPool = (BPDPool)getPool(defaultPoolId);

        if (defaultPool == null && getPools().size() > 0) {
            defaultPool = (BPDPool)getPools().get(0);
            defaultPoolId = defaultPool.getBpmnId();
        }

        return defaultPool;
    }

    /**
     * Returns quietly when the pool is already the default, compared by bpmn id, and rejects a
     * pool not found in poolsMap. A real change also clears validEpvRefs so the next
     * getValidEpvRefs rebuilds from the new pool; defaultPool must be non-null.
     */
    public void setDefaultPool(BPDPool defaultPool) throws BpmnException {
        BPDPool oldPool = getDefaultPool();
        if (oldPool != null && oldPool.getBpmnId().equals(defaultPool.getBpmnId()))
            return;
        if (getPool(defaultPool.getBpmnId()) == null)
            throw new BpmnException("CANNOT_SET_DEFAULT_POOL_TO_POOL_NOT_IN_DIAGRAM");
        this.defaultPoolId = defaultPool.getBpmnId();
        this.validEpvRefs = null;
        firePropertyChange("defaultPool", oldPool, defaultPool);
    }

    /**
     * Uses the stored current scenario id when it resolves; otherwise takes the first scenario.
     * With no scenarios at all, getSimulationScenariosWithDefault first adds a "Default" one, so
     * reading this on an empty diagram adds a scenario and fires a simulationScenarios change.
     */
    public BPDSimulationScenario getCurrentSimulationScenario() {
        BPDSimulationScenarioImpl rc = null;
        if (getCurrentSimulationScenarioId() != null) {
            rc = getSimulationScenario(getCurrentSimulationScenarioId());
        }
        if (rc == null) {
            rc = (BPDSimulationScenarioImpl)getSimulationScenariosWithDefault().get(0);
        }
        return rc;
    }

    /**
     * A scenario with the same bpmn id as the current one is a no-op; one not found by id in
     * simulationScenarios raises BpmnException before anything changes.
     */
    public void setCurrentSimulationScenario(BPDSimulationScenarioImpl scenario) throws BpmnException {
        BPDSimulationScenario oldScenario = getCurrentSimulationScenario();
        if (oldScenario != null && oldScenario.getBpmnId().equals(scenario.getBpmnId()))
            return;
        if (getSimulationScenario(scenario.getBpmnId()) == null)
            throw new BpmnException("CANNOT_SET_CURRENT_SIMULATION_SCENARIO_TO_SIMULATION_SCENARIO_NOT_IN_DIAGRAM");
        setCurrentSimulationScenarioId(scenario.getBpmnId());
        firePropertyChange("currentSimulationScenario", oldScenario, scenario);
    }

    /**
     * Builds the set from the default pool's epv list, casting each entry to BPDEpvReferenceImpl.
     * The set is cached only when a default pool exists; with no pools a new empty set is returned
     * uncached, so the next call tries again. A cached set is the same instance on every call
     * until reset.
     */
    public Set<Reference<POType.Epv>> getValidEpvRefs() {

        if (validEpvRefs == null) {
            Set<Reference<POType.Epv>> refs = CollectionsFactory.newHashSet();
            if (getDefaultPool() != null) {
                List epvs = getDefaultPool().getEpvs();
                for (int i = 0; i < epvs.size(); i++) {
                    BPDEpvReferenceImpl epvReference = (BPDEpvReferenceImpl)epvs.get(i);
                    refs.add(epvReference.getEpvId());
                }
                validEpvRefs = refs;
                return validEpvRefs;
            }

            return refs;
        }

        return validEpvRefs;
    }

    public String getElementName() {
        return "BusinessProcessDiagram";
    }

    /**
     * Restore path that appends the pool at the end through add, which throws if the id is already
     * present; the element is not read here.
     */
    protected BPDPoolImpl createForRestorePool(BPDObjectIdImpl id, Element element) throws BpmnException {
        BPDPoolImpl pool = new BPDPoolImpl(id, this);
        add(pool, pools.size());
        return pool;
    }

    /**
     * Takes a fresh id from the factory and appends the pool before creating its first lane, so
     * the pool is already in poolsMap and attached to this diagram when the lane is made.
     */
    public BpmnPool createPool() {
        BPDPoolImpl pool = new BPDPoolImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        safeAdd(pool);
        pool.createLane();
        return pool;
    }

    /**
     * Names the pool, appends it, gives it one lane with the same name and the requested height,
     * then sets the pool width from the same size; size must be non-null.
     */
    public BPDViewPool createPool(String name, BPDViewSize size) throws BpmnException {
        BPDPoolImpl pool = new BPDPoolImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        pool.setName(name);
        safeAdd(pool);
        pool.createLane(name, size.getHeight());
        pool.getDimension().setWidth(size.getWidth());
        return pool;
    }

    /**
     * Turns the checked BpmnException into a RuntimeException carrying only its message key, which
     * lets createPool keep a signature without a throws clause.
     */
    private void safeAdd(BPDPoolImpl pool) {
        try {
            add(pool);
        } catch (BpmnException e) {
            throw new RuntimeException(e.getMessageKey());
        }
    }

    /**
     * Looks only in poolsMap, so it returns null for any pool not added through one of the add
     * methods.
     */
    public BpmnPool getPool(BpmnObjectId poolId) {
        return (BpmnPool)poolsMap.get(poolId);
    }

    /**
     * Read-only view backed by the live pools list, so later adds, removals and moves show through
     * it.
     */
    public List getPools() {
        return Collections.unmodifiableList(pools);
    }

    /**
     * poolsMap decides membership: a pool absent from the map leaves pools untouched and returns
     * false. On success the pool is detached from the diagram before the removal event fires.
     */
    boolean remove(BPDPoolImpl pool) {
        if (poolsMap.remove(pool.getBpmnId()) != null) {
            pools.remove(pool);
            pool.internalSetDiagram(null);
            fireObjectRemoved(pool);
            return true;
        }
        return false;
    }

    void add(BPDPoolImpl pool) throws BpmnException {
        add(pool, pools.size());
    }

    /**
     * Inserts directly after preceedingPool, e.g. pools [A, B, C] with preceedingPool B put the
     * new pool at index 2, giving [A, B, new, C]; a pool not in the list raises POOL_NOT_FOUND.
     */
    void add(BPDPoolImpl preceedingPool, BPDPoolImpl poolToAdd) throws BpmnException {
        int pos = pools.indexOf(preceedingPool);
        if (pos == -1) throw new BpmnException("POOL_NOT_FOUND");
        add(poolToAdd, pos + 1);
    }

    /**
     * Rejects a duplicate id before anything changes. An index past the end is clamped to append,
     * e.g. index 9 on three pools becomes 3. Both pools and poolsMap are updated, then the pool is
     * attached to this diagram and listeners are told.
     */
    public void add(BPDPoolImpl pool, int index) throws BpmnException {
        BpmnObjectId id = pool.getBpmnId();
        if (poolsMap.containsKey(id)) throw new BpmnException("DIAGRAM_CONTAINS_POOL");

        if (index > pools.size()) index = pools.size();

        poolsMap.put(id, pool);
        pools.add(index, pool);
        pool.internalSetDiagram(this);
        fireObjectAdded(pool);
    }

    /**
     * Notes have no id index, so duplicates are detected with notes.contains, that is, through the
     * notes' equals.
     */
    public void add(BPDNoteImpl note) throws BpmnException {
        if (notes.contains(note)) throw new BpmnException("DIAGRAM_CONTAINS_NOTE");
        notes.add(note);
        note.internalSetDiagram(this);
        fireObjectAdded(note);
    }

    /**
     * Detaches and fires removal only when the list actually held the note; otherwise returns
     * false with no event.
     */
    boolean remove(BPDNoteImpl note) {
        if (notes.remove(note)) {
            note.internalSetDiagram(null);
            fireObjectRemoved(note);
            return true;
        }
        return false;
    }

    /**
     * Restore path that creates the note with the stored id and adds it through add; the element
     * is not read here.
     */
    protected BPDNoteImpl createForRestoreNote(BPDObjectIdImpl id, Element element) throws BpmnException {
        if (log.isDebugEnabled()) log.debug("createForRestoreNote(" + id + ", " + element + ")");
        BPDNoteImpl note = new BPDNoteImpl(id, this);
        add(note);
        return note;
    }

    /**
     * Fresh id from the factory; a BpmnException from add is rethrown unchecked with only its
     * message key, as in safeAdd.
     */
    public BpmnNote createNote() {
        BPDNoteImpl note = new BPDNoteImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        try {
            add(note);
            return note;
        } catch (BpmnException e) {
            throw new RuntimeException(e.getMessageKey());
        }
    }

    /**
     * The note is added, and the add event fired, before its name, location and size are set.
     */
    public BPDViewNote createNote(String name, BPDViewLocation location, BPDViewSize size) throws BpmnException {
        BPDNoteImpl note = (BPDNoteImpl)createNote();
        note.setName(name);
        note.getPosition().setLocation(location);
        note.getDimension().setSize(size);
        return note;
    }


    public List getNotes() {
        return Collections.unmodifiableList(notes);
    }

    /**
     * Linear scan of the notes by bpmn id; returns null when none matches.
     */
    public BpmnNote getNote(BpmnObjectId noteId) {
        Iterator it = getNotes().iterator();
        while (it.hasNext()) {
            BPDNoteImpl note = (BPDNoteImpl)it.next();
            if (note.getBpmnId().equals(noteId)) {
                return note;
            }
        }
        return null;
    }

    /**
     * Restore path that puts the flow straight into flows without the duplicate check of add, so
     * an existing entry with the same id is replaced.
     */
    protected BPDFlowImpl createForRestoreFlow(BPDObjectIdImpl id, Element element) throws BpmnException {
        BPDFlowImpl flow = new BPDFlowImpl(id, this);
        flows.put(flow.getBpmnId(), flow);
        fireObjectAdded(flow);
        return flow;
    }

    /**
     * The connection model comes from the factory for flowType; the flow gets a fresh id, is keyed
     * by it and announced to listeners.
     */
    public BpmnFlow createFlow(String flowType, BpmnFlowObject source, BpmnFlowObject target)
        throws BPDComponentException, BpmnException {
        BPDConnectionModel connectionModel = BPDConnectionModelFactory.getInstance(flowType).createModel();
        final BPDFlowImpl flow = new BPDFlowImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), source, target, this, connectionModel);
        flows.put(flow.getBpmnId(), flow);
        fireObjectAdded(flow);
        return flow;
    }

    /**
     * Port-based variant of the same steps.
     */
    public BpmnFlow createFlow(String flowType, BPDPort source, BPDPort target)
        throws BPDComponentException, BpmnException {
        final BPDConnectionModel connectionModel = BPDConnectionModelFactory.getInstance(flowType).createModel();
        BPDFlowImpl flow = new BPDFlowImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), source, target, this, connectionModel);
        flows.put(flow.getBpmnId(), flow);
        fireObjectAdded(flow);
        return flow;
    }

    /**
     * Re-inserts a flow under its own id without a duplicate check, overwriting any entry with
     * that id, and fires an add event.
     */
    public void readdFlow(BPDFlowImpl flow) {
        flows.put(flow.getBpmnId(), flow);
        fireObjectAdded(flow);
    }

    /**
     * Snapshot of flows.values() wrapped read-only; later changes to flows do not show through,
     * and the order is the map's iteration order.
     */
    public List getFlows() {
        return Collections.unmodifiableList(new ArrayList(flows.values()));
    }

    public BpmnFlow getFlow(BpmnObjectId id) {
        return (BpmnFlow)flows.get(id);
    }

    /**
     * Only a flow detached at both ends may be removed: a set source or target raises
     * FLOW_CONNECTED and nothing changes, and null raises NULL_ARGUMENT.
     */
    void remove(BPDFlowImpl flow) throws BpmnException {
        if (flow == null) throw new BpmnException("NULL_ARGUMENT");
        if (!(flow.getSource() == null && flow.getTarget() == null)) {
            throw new BpmnException("FLOW_CONNECTED");
        }
        flows.remove(flow.getBpmnId());
        fireObjectRemoved(flow);
    }

    /**
     * Rejects a flow whose id is already present; otherwise keys it by id and fires an add event.
     */
    public void add(BPDFlowImpl flow) throws BpmnException {
        if (flows.containsKey(flow.getBpmnId())) throw new BpmnException("DIAGRAM_CONTAINS_FLOW");
        flows.put(flow.getBpmnId(), flow);
        fireObjectAdded(flow);
    }

    /**
     * Position in the pools list, or -1 when the pool is not there.
     */
    int getIndex(BPDPoolImpl pool) {
        return pools.indexOf(pool);
    }


    /**
     * Swaps the pool with its predecessor; the first pool stays where it is. Only the order
     * changes, so poolsMap is left alone and no event is fired.
     */
    void moveUp(BPDPoolImpl pool) {
        int lanePosition = pools.indexOf(pool);
        if (lanePosition != 0) {
            pools.remove(lanePosition);
            pools.add(lanePosition - 1, pool);
        }
    }

    /**
     * Swaps the pool with its successor; the last pool stays put, e.g. moving A in [A, B, C] gives
     * [B, A, C].
     */
    void moveDown(BPDPoolImpl pool) {
        int lanePosition = pools.indexOf(pool);
        if (lanePosition != pools.size() - 1) {
            pools.remove(lanePosition);
            pools.add(lanePosition + 1, pool);
        }
    }

    /**
     * Collects flow objects pool by pool, in pool order, into one new list that each pool appends
     * to.
     */
    public List getAllFlowObjects() {
        List flowObjects = new ArrayList();
        for (int i = 0; i < pools.size(); i++) {
            BPDPoolImpl bpdPool = (BPDPoolImpl)pools.get(i);
            bpdPool.getAllFlowObjects(flowObjects);
        }
        return flowObjects;
    }


    /**
     * Asks each pool in order and returns the first lane found, or null.
     */
    public BpmnLane findLaneWithId(BpmnObjectId laneId) {
        for (int i = 0; i < pools.size(); i++) {
            BPDPoolImpl bpdPool = (BPDPoolImpl)pools.get(i);
            BpmnLane lane = bpdPool.findLaneWithId(laneId);
            if (lane != null) return lane;
        }
        return null;
    }


    public BPDTransferDataHelper getBusinessProcessDiagramPo() {
        return businessProcessDiagramPo;
    }


    /**
     * Attaches the helper, points it back at this diagram and pulls its values in through the
     * normal setters. Those setters now see the helper, so a value that differs from the current
     * field is also written back to it. Only displayName, tracking, isSpcEnabled, the participant
     * and business data participant refs, time schedule name, holiday schedule name and timezone
     * are loaded here.
     */
    public void setBusinessProcessDiagramPo(BPDTransferDataHelper businessProcessDiagramPo) {
        this.businessProcessDiagramPo = businessProcessDiagramPo;
        businessProcessDiagramPo.setDiagram(this);
        setDisplayName(businessProcessDiagramPo.getDisplayName());
        setIsTrackingEnabled(businessProcessDiagramPo.getIsTrackingEnabled());
        setIsSpcEnabled(businessProcessDiagramPo.getIsSpcEnabled());
        setParticipantRef(businessProcessDiagramPo.getParticipantRef());
        setBusinessDataParticipantRef(businessProcessDiagramPo.getBusinessDataParticipantRef());
        setTimeScheduleName(businessProcessDiagramPo.getTimeScheduleName());
        setHolidayScheduleName(businessProcessDiagramPo.getHolidayScheduleName());
        setTimezone(businessProcessDiagramPo.getTimezone());
    }


    /**
     * Search order is pools, then lanes, then flows, then notes, then flow objects, so the first
     * kind holding a matching id wins. The lane search covers every pool on each pass of the pool
     * loop.
     */
    public BpmnObject findObjectById(BpmnObjectId id) {

        if (getPools() != null) {
            final Iterator iterator = getPools().iterator();
            while (iterator.hasNext()) {
                BPDPoolImpl currentPool = (BPDPoolImpl)iterator.next();
                if (id.equals(currentPool.getBpmnId())) {
                    return currentPool;
                }
                BPDLaneImpl lane = (BPDLaneImpl)findLaneWithId(id);
                if (lane != null)
                    return lane;
            }
        }

        if (getFlows() != null) {
            final Iterator iterator = getFlows().iterator();
            while (iterator.hasNext()) {
                BPDFlowImpl currentFlow = (BPDFlowImpl)iterator.next();
                if (id.equals(currentFlow.getBpmnId())) {
                    return currentFlow;
                }
            }
        }
        if (getNotes() != null) {
            final Iterator iterator = getNotes().iterator();
            while (iterator.hasNext()) {
                BPDNoteImpl current = (BPDNoteImpl)iterator.next();
                if (id.equals(current.getBpmnId())) {
                    return current;
                }
            }
        }

        return findFlowObjectById(id);
    }

    /**
     * Matches by bpmn id through a filter that each pool applies to its contents; returns the
     * first hit in pool order, or null.
     */
    public BpmnFlowObject findFlowObjectById(final BpmnObjectId id) {

        if (log.isDebugEnabled()) log.debug("BEGIN: findFlowObjectById(), id = " + id);

        BPDFlowObjectFilter filter = new BPDFlowObjectFilter() {
            public boolean matches(BPDFlowObjectImpl flowObject) {
                return flowObject.getBpmnId().equals(id);
            }
        };
        List pools = getPools();
        for (int i = 0; i < pools.size(); i++) {
            BPDPoolImpl pool = (BPDPoolImpl)pools.get(i);
            BPDFlowObjectImpl foundObject = pool.findFirstMatchingFilter(filter);
            if (foundObject != null) {
                if (log.isDebugEnabled()) log.debug("END: result = " + foundObject);
                return foundObject;
            }
        }
        if (log.isDebugEnabled()) log.debug("END: result = null");
        return null;
    }

    /**
     * Runs prepareSave on the component of each flow object and of each event attached to it, then
     * on each flow's connection model, then on the parameter objects of each pool's input and
     * output parameters. Flow objects come from getAllFlowObjects, so those in deletedFlowObjects
     * are not prepared.
     */
    public void prepareSave() {
        if (log.isDebugEnabled()) log.debug("prepareSave()");


        // Let every flow object, attached event, flow and pool parameter prepare for saving
        List allFlowObjects = getAllFlowObjects();
        for (int i = 0; i < allFlowObjects.size(); i++) {
            BPDFlowObjectImpl bpdFlowObject = (BPDFlowObjectImpl)allFlowObjects.get(i);
            bpdFlowObject.getComponent().prepareSave();
            List attachedEvents = bpdFlowObject.getAttachedEvents();
            for (int j = 0; j < attachedEvents.size(); j++) {
                BPDFlowObjectImpl attachedEvent = (BPDFlowObjectImpl)attachedEvents.get(j);
                attachedEvent.getComponent().prepareSave();
            }
        }
        List flows = getFlows();
        for (int i = 0; i < flows.size(); i++) {
            BPDFlowImpl bpdFlow = (BPDFlowImpl)flows.get(i);
            bpdFlow.getConnectionModel().prepareSave();
        }

        List pools = getPools();
        for (int i = 0; i < pools.size(); i++) {
            BPDPoolImpl bpdPool = (BPDPoolImpl)pools.get(i);
            List parameters = bpdPool.getInputParameters();
            for (int j = 0; j < parameters.size(); j++) {
                BPDParameterImpl bpdParameter = (BPDParameterImpl)parameters.get(j);
                bpdParameter.getParameterPO().prepareSave();
            }
            parameters = bpdPool.getOutputParameters();
            for (int j = 0; j < parameters.size(); j++) {
                BPDParameterImpl bpdParameter = (BPDParameterImpl)parameters.get(j);
                bpdParameter.getParameterPO().prepareSave();
            }
        }

    }

    /**
     * Hands the same updates map to the same objects prepareSave visits, in the same order.
     */
    public void syncWithServer(final Map updates) {
        if (log.isDebugEnabled()) log.debug("syncWithServer(...)");


        // Sync every flow object, attached event, flow and pool parameter with the server updates
        List allFlowObjects = getAllFlowObjects();
        for (int i = 0; i < allFlowObjects.size(); i++) {
            BPDFlowObjectImpl bpdFlowObject = (BPDFlowObjectImpl)allFlowObjects.get(i);
            bpdFlowObject.getComponent().syncWithServer(updates);
            List attachedEvents = bpdFlowObject.getAttachedEvents();
            for (int j = 0; j < attachedEvents.size(); j++) {
                BPDFlowObjectImpl attachedEvent = (BPDFlowObjectImpl)attachedEvents.get(j);
                attachedEvent.getComponent().syncWithServer(updates);
            }
        }
        List flows = getFlows();
        for (int i = 0; i < flows.size(); i++) {
            BPDFlowImpl bpdFlow = (BPDFlowImpl)flows.get(i);
            bpdFlow.getConnectionModel().syncWithServer(updates);
        }

        List pools = getPools();
        for (int i = 0; i < pools.size(); i++) {
            BPDPoolImpl bpdPool = (BPDPoolImpl)pools.get(i);
            List parameters = bpdPool.getInputParameters();
            for (int j = 0; j < parameters.size(); j++) {
                BPDParameterImpl bpdParameter = (BPDParameterImpl)parameters.get(j);
                bpdParameter.getParameterPO().syncWithServer(updates);
            }
            parameters = bpdPool.getOutputParameters();
            for (int j = 0; j < parameters.size(); j++) {
                BPDParameterImpl bpdParameter = (BPDParameterImpl)parameters.get(j);
                bpdParameter.getParameterPO().syncWithServer(updates);
            }
        }

        // Cleared last, so deleted flow objects stop being visited only once every sync call above
        // has returned without throwing.
        deletedFlowObjects.clear();
    }



    /**
     * After the superclass visits the live children, each flow object removed since the last sync
     * is visited under the role "flowObject" so visitors can handle its data sources.
     */
    public void visitChildren(BPDVisitor visitor) throws BpmnException {
        super.visitChildren(visitor);
        for (Iterator it = deletedFlowObjects.iterator(); it.hasNext();) {
            BPDFlowObjectImpl host = (BPDFlowObjectImpl)it.next();
            host.accept("flowObject", visitor);
        }
    }

    /**
     * Register a FlowObject has having been deleted from the diagram so it can be visited as
     * a data source and have their targeted data source objects deleted if necessary.
     *
     * @param flowObject the FlowObject that has been deleted from the diagram
     */
    void registerDeleted(BPDFlowObjectImpl flowObject) {
        // Set semantics: registering the same object twice keeps one entry.
        deletedFlowObjects.add(flowObject);
    }

    /**
     * Register a FlowObject has having been added to the diagram, so it is no longer
     * treated as deleted.
     *
     * @param flowObject the FlowObject that has been added to the diagram
     */
    void registerAdded(BPDFlowObjectImpl flowObject) {
        // Removing an object that was never registered has no effect.
        deletedFlowObjects.remove(flowObject);
    }

    /**
     * After an import, remove moved objects from the list of deleted objects for this diagram.
     */
    public void cleanMovedObjectsAfterImport() {
        // Iterate through all deleted objects
        for (Iterator deletedObjects = deletedFlowObjects.iterator(); deletedObjects.hasNext();) {
            BPDFlowObjectImpl bpdFlowObject = (BPDFlowObjectImpl)deletedObjects.next();

            // If the deleted item was actually moved, it will have the same bpm id as the new object
            if (findFlowObjectById(bpdFlowObject.getBpmnId()) != null) {
                if (log.isDebugEnabled()) {
                    log.debug("cleanMovedObjectsAfterImport() found moved object called " +
                        bpdFlowObject.getName() + " with id " + bpdFlowObject.getBpmnId());
                }

                // Remove the moved item from the deleted flow objects
                deletedObjects.remove();
            }
        }
    }


    /**
     * Created on first use; synchronized so concurrent first calls share one cache. The field is
     * transient, so a deserialized diagram starts without a cache and builds one here.
     */
    public synchronized ScriptCache getScriptCache() {
        if (scriptCache == null) {
            scriptCache = new ScriptCache();
        }
        return scriptCache;
    }

    /**
     * Same lazy, synchronized creation for embedded scripts; this cache is separate from
     * getScriptCache.
     */
    public synchronized ScriptCache<EmbededJScript> getEmbeddedScriptCache() {
        if (embeddedScriptCache == null) {
            embeddedScriptCache = new ScriptCache<EmbededJScript>();
        }
        return embeddedScriptCache;
    }

    /**
     * Flow objects are searched before flows, so when ids collide the flow object is returned.
     */
    public BpmnObject findFlowObjectOrFlowWithId(BpmnObjectId objectId) {
        BpmnObject flowObject = findFlowObjectById(objectId);
        if (flowObject != null)
            return flowObject;

        List flows = getFlows();
        if (flows != null) {
            final Iterator iterator = flows.iterator();
            while (iterator.hasNext()) {
                BpmnFlow current = (BpmnFlow)iterator.next();
                if (objectId.equals(current.getBpmnId())) {
                    return current;
                }
            }
        }

        return null;
    }

    /**
     * Find the objects that directly follow the given flow objects or flows: the outgoing
     * flows of a flow object, and the target (with its attached events) of a flow.
     *
     * @param flowObjectsOrFlows a collection of flow objects and flows
     * @return the following flows and flow objects, each at most once
     */
    public Collection findPostSet(Collection flowObjectsOrFlows) {
        // Results are keyed by bpmn id so each object appears once however many inputs lead to it,
        // e.g. two flows into one task yield that task once. The order follows HashMap iteration,
        // not input order.
        Iterator iterator = flowObjectsOrFlows.iterator();
        HashMap postSet = new HashMap();
        while (iterator.hasNext()) {
            BpmnObject current = (BpmnObject)iterator.next();

            if (current instanceof BpmnFlowObject) {
                List outgoingFlows = ((BpmnFlowObject)current).getOutgoingFlows();
                if (outgoingFlows != null) {
                    Iterator outgoingFlowsIterator = outgoingFlows.iterator();
                    while (outgoingFlowsIterator.hasNext()) {
                        BpmnFlow flow = (BpmnFlow)outgoingFlowsIterator.next();
                        if (!postSet.containsKey(flow.getBpmnId())) {
                            postSet.put(flow.getBpmnId(), flow);
                        }
                    }
                }
            } else if (current instanceof BpmnFlow) {
                // a flow is followed by its target and the target's attached events
                BpmnFlowObject targetFlowObject = ((BpmnFlow)current).getTarget();
                if (!postSet.containsKey(targetFlowObject.getBpmnId())) {
                    postSet.put(targetFlowObject.getBpmnId(), targetFlowObject);
                }
                if (targetFlowObject.getAttachedEvents() != null) {
                    Iterator attachedEventsIter = targetFlowObject.getAttachedEvents().iterator();
                    while (attachedEventsIter.hasNext()) {
                        BPDFlowObject attachedEvent = (BPDFlowObject)attachedEventsIter.next();
                        if (!postSet.containsKey(attachedEvent.getBpmnId())) {
                            postSet.put(attachedEvent.getBpmnId(), attachedEvent);
                        }
                    }

                }
            } else {
                // Any input that is neither a flow object nor a flow aborts the whole call with an
                // unchecked exception, and the partial result is discarded.
                throw new RuntimeException("Found unexpected object during findPostSet(...), object = " + current);
            }
        }
        // Returns the map's values view directly rather than a copy.
        return postSet.values();
    }

    public BpmnBusinessProcessDiagram getDiagram() {
        return this;
    }

    public PropertyChangeSupport getGlobalPropertyChangeSupport() {
        return globalPropertyChangeSupport;
    }

    public void addGlobalPropertyChangeListener(PropertyChangeListener listener) {
        globalPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removeGlobalPropertyChangeListener(PropertyChangeListener listener) {
        globalPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void addGlobalStructureChangeListener(TWModelObjectStructureChangeListener listener) {
        globalStructureChangeListeners.add(listener);
    }

    public void removeGlobalStructureChangeListener(TWModelObjectStructureChangeListener listener) {
        globalStructureChangeListeners.remove(listener);
    }

    /**
     * Does nothing while the EventSwitch is off, and builds no event when there are no listeners.
     * One event object is shared by all listeners.
     */
    protected void fireGlobalObjectAdded(TWModelObject addedObject) {
        if (!EventSwitch.isOn()) return;

        if (globalStructureChangeListeners.size() != 0) {
            TWModelObjectStructureChangeEvent event = new TWModelObjectStructureChangeEvent(this, addedObject, true);
            for (TWModelObjectStructureChangeListener listener : globalStructureChangeListeners.elements()) {
                listener.objectAdded(event);
            }
        }
    }

    /**
     * Mirror of fireGlobalObjectAdded with the event's flag set to false for removal.
     */
    protected void fireGlobalObjectRemoved(TWModelObject removedObject) {
        if (!EventSwitch.isOn()) return;

        if (globalStructureChangeListeners.size() != 0) {
            TWModelObjectStructureChangeEvent event = new TWModelObjectStructureChangeEvent(this, removedObject, false);
            for (TWModelObjectStructureChangeListener listener : globalStructureChangeListeners.elements()) {
                listener.objectRemoved(event);
            }
        }
    }

    /**
     * Scans all flow objects for an Event component of event type 1 whose action list is null or
     * empty. None gives null; a second match throws AlraNoException naming the diagram and both
     * objects, so at most one such start event is accepted.
     */
    public BPDFlowObject findTheEmptyStartEvent() throws AlraNoException {

        Iterator iterator = getAllFlowObjects().iterator();

        BPDFlowObject startObject = null;
        BPDFlowObject current = null;

        while (iterator.hasNext()) {
            current = (BPDFlowObject)iterator.next();

            // start events (type 1) without event actions
            if (current.getComponent().getComponentType().equals("Event") &&
                ((BPDEvent)current.getComponent()).getEventType().intValue() == 1 &&
                (((BPDEvent)current.getComponent()).getEventActions() == null ||
                    ((BPDEvent)current.getComponent()).getEventActions().size() == 0)) {
                if (startObject == null) {
                    startObject = current;
                } else {

                    throw new AlraNoException(MessageCache.getInstance().getMessage("bpd.model.impl.BPDBusinessProcessDiagramImpl.only_one_start_event_of_type_none_can_be_defined_in_bpd", new Object[]{getName(), startObject.getName() + ", " + current.getName()}));
                }
            }
        }
        return startObject;
    }

    /**
     * Collects start events of event type 1 whose first event action has action type 110; only the
     * first action is examined. The list may be empty, and this body itself throws nothing.
     */
    public Collection findInfoPathFormStartEvents() throws AlraNoException {

        ArrayList ipfStartEvents = new ArrayList();

        Iterator iterator = getAllFlowObjects().iterator();

        BPDFlowObject current = null;

        while (iterator.hasNext()) {
            current = (BPDFlowObject)iterator.next();

            // start events (type 1) whose first event action is of action type 110
            if (current.getComponent().getComponentType().equals("Event") &&
                ((BPDEvent)current.getComponent()).getEventType().intValue() == 1 &&
                ((BPDEvent)current.getComponent()).getEventActions() != null &&
                ((BPDEvent)current.getComponent()).getEventActions().size() > 0 &&
                ((BPDEventAction)((BPDEvent)current.getComponent()).getEventActions().get(0)).getActionType().intValue() ==
                    110) {
                ipfStartEvents.add(current);
            }

        }
        return ipfStartEvents;

    }

    /**
     * A null formRef returns null instead of throwing. Otherwise each candidate's first action
     * implementation is cast to BPDInfoPathFormEventActionImpl and its attached form compared by
     * equals; the first match wins and no match throws AlraNoException naming the diagram and
     * form.
     */
    public BPDFlowObject findInfoPathFormStartEvent(Reference<POType.InfoPathForm> formRef) throws AlraNoException {
        if (null == formRef) return null;

        Iterator iterator = findInfoPathFormStartEvents().iterator();

        BPDFlowObject current = null;

        while (iterator.hasNext()) {
            current = (BPDFlowObject)iterator.next();
            BPDEvent event = (BPDEvent)current.getComponent();
            BPDEventAction eventAction = (BPDEventAction)event.getEventActions().get(0);
            BPDInfoPathFormEventActionImpl eventActionImpl = (BPDInfoPathFormEventActionImpl)eventAction.getImplementation();
            if (formRef.equals(eventActionImpl.getAttachedFormId())) {
                return current;
            }
        }

        throw new AlraNoException(MessageCache.getInstance().getMessage("bpd.model.impl.BPDBusinessProcessDiagramImpl.no_infopath_form_start_event_found", new Object[]{getName(), formRef}));
    }

    /**
     * get a Set of class IDs which are used by the private variables of all the pools in the diagram.
     *
     * @return a Set of class IDs
     */
    public Set getClassIdsReferencedByVariables() {
        // Only private variables of pools are read; repeated class ids collapse into one set
        // entry.
        Set classIds = new HashSet();

        List pools = getPools();
        for (int i = 0; i < pools.size(); i++) {
            BPDPoolImpl pool = (BPDPoolImpl)pools.get(i);
            List privateVariables = pool.getPrivateVariables();
            for (int j = 0; j < privateVariables.size(); j++) {
                BPDLocalVariableImpl variable = (BPDLocalVariableImpl)privateVariables.get(j);
                classIds.add(variable.getClassId());
            }
        }

        return classIds;
    }

    /**
     * Validates first, so nothing is cloned for an invalid list; with a diagram target the list
     * must hold only pools. Clones are paired with originals by lane index in laneMapping, which
     * the caller supplies and reads afterwards. Flow objects are cloned into the cloned lanes and
     * flows rebuilt between clones before the cloned pools are added to target in the original
     * order and returned.
     */
    public List doCopyTo(BPDBusinessProcessDiagramImpl target, List objectsToCopy, Map laneMapping) throws BpmnException {
        if (log.isDebugEnabled()) log.debug("copyTo(" + target + ", " + objectsToCopy + ")");

        // check for valid list of objects to copy
        String errorMessage = isCopyListValid(target, objectsToCopy);
        if (errorMessage != null) throw new BpmnException("COPY_ERROR", errorMessage);

        // clone all pools
        List result = new ArrayList();
        for (int i = 0; i < objectsToCopy.size(); i++) {
            BPDPoolImpl pool = (BPDPoolImpl)objectsToCopy.get(i);
            try {
                // The clone's lanes are paired with the original's by index below, so pool.clone
                // must produce the same lanes in the same order.
                BPDPoolImpl clonedPool = (BPDPoolImpl)pool.clone();
                result.add(clonedPool);
            } catch (CloneNotSupportedException e) {
                throw new BpmnException("WRAPPED_EXCEPTION", e);
            }
        }

        // clone flow objects, create mapping between original and cloned lane, and mapping between original and cloned flow object
        Map flowObjects = new HashMap();
        for (int i = 0; i < objectsToCopy.size(); i++) {
            BPDPoolImpl pool = (BPDPoolImpl)objectsToCopy.get(i);
            List lanes = pool.getLanes();

            BPDPoolImpl clonedPool = (BPDPoolImpl)result.get(i);
            List clonedLanes = clonedPool.getLanes();

            for (int j = 0; j < lanes.size(); j++) {
                BPDLaneImpl lane = (BPDLaneImpl)lanes.get(j);
                BPDLaneImpl clonedLane = (BPDLaneImpl)clonedLanes.get(j);
                // laneMapping is filled across all copied pools so control points and notes can
                // later be pointed at the cloned lanes.
                laneMapping.put(lane, clonedLane);

                cloneFlowObjects(lane, clonedLane, flowObjects);
            }
        }

        // find and clone flow from the original objects. Make the same source and target connections
        List flows = getFlows();
        cloneFlows(target, flowObjects, flows, laneMapping);

        // add the cloned pools to the target last
        for (int i = 0; i < result.size(); i++) {
            // Pools are added only after cloneFlows has already added the cloned flows, so
            // target's flow add events come before its pool add events.
            BPDPoolImpl pool = (BPDPoolImpl)result.get(i);
            target.add(pool);
        }

        return result;
    }

    /**
     * For every copied source, each outgoing flow whose target was also copied is cloned and
     * attached to new ports on the cloned source and target at the original port position ids.
     * Flows leaving the copied set are dropped, and each flow is reached once, from its source, so
     * it is cloned once.
     */
    private void cloneFlows(BPDBusinessProcessDiagramImpl targetDiagram, Map flowObjects, List flows, Map laneMapping) throws BpmnException {

        if (log.isDebugEnabled())
            log.debug("cloneFlows(" + targetDiagram + ", " + flowObjects + ", " + flows + ", " + laneMapping + ")");

        for (Iterator it = flowObjects.entrySet().iterator(); it.hasNext();) {

            Map.Entry flowObjectPair = (Map.Entry)it.next();
            BPDFlowObjectImpl originalSource = (BPDFlowObjectImpl)flowObjectPair.getKey();
            BPDFlowObjectImpl clonedSource = (BPDFlowObjectImpl)flowObjectPair.getValue();
            List outgoingFlows = originalSource.getOutgoingFlows();

            for (int i = 0; i < outgoingFlows.size(); i++) {
                BPDFlowImpl originalFlow = (BPDFlowImpl)outgoingFlows.get(i);

                // Membership is checked against the original target; attached events qualify too
                // because cloneFlowObjects maps them.
                if (flowObjects.containsKey(originalFlow.getTarget())) {
                    String sourcePortLocation = ((BPDPortImpl)originalFlow.getSourcePort()).getPositionId();
                    String targetPortLocation = ((BPDPortImpl)originalFlow.getTargetPort()).getPositionId();

                    try {
                        BPDFlowImpl clonedFlow = (BPDFlowImpl)originalFlow.clone();
                        clonedFlow.setSource(clonedSource.newOutputPort(sourcePortLocation));
                        clonedFlow.setTarget((((BPDFlowObjectImpl)flowObjects.get(originalFlow.getTarget())).newInputPort(targetPortLocation)));
                        // The cloned flow joins the target diagram before its control points are
                        // adjusted.
                        targetDiagram.add(clonedFlow);

                        // point the cloned control points at the cloned lanes; drop those whose lane was not copied
                        List originalControlPoints = originalFlow.getControlPoints();
                        List clonedControlPoints = clonedFlow.getControlPoints();

                        // Control points are paired with the originals by index. A cloned point
                        // takes the clone of its original lane; one whose original lane was not
                        // copied is removed from the cloned flow.
                        for (int j = 0; j < originalControlPoints.size(); j++) {

                            BPDControlPointImpl originalControlPoint = (BPDControlPointImpl)originalControlPoints.get(j);
                            BPDControlPointImpl clonedControlPoint = (BPDControlPointImpl)clonedControlPoints.get(j);

                            if (laneMapping.containsKey(originalControlPoint.getLane())) {
                                clonedControlPoint.setLane((BPDViewLane)laneMapping.get(originalControlPoint.getLane()));
                            } else {
                                clonedControlPoint.remove();
                            }
                        }
                    } catch (CloneNotSupportedException e) {
                        throw new BpmnException("WRAPPED_EXCEPTION", e);
                    }
                }
            }
        }
    }

    /**
     * Clones every flow object in the lane, records original to clone in flowObjects and adds the
     * clone to the cloned lane. Attached events are mapped by position to the clone's attached
     * events, which lets flows that end at an attached event be rebuilt.
     */
    private void cloneFlowObjects(BPDLaneImpl lane, BPDLaneImpl clonedLane, Map flowObjects) throws BpmnException {

        if (log.isDebugEnabled()) log.debug("cloneFlowObjects(" + lane + ", " + clonedLane + ", " + flowObjects + ")");
        List laneFlowObjects = lane.getFlowObjects();

        for (int j = 0; j < laneFlowObjects.size(); j++) {
            BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl)laneFlowObjects.get(j);
            try {
                BPDFlowObjectImpl clonedFlowObject = (BPDFlowObjectImpl)flowObject.clone();
                flowObjects.put(flowObject, clonedFlowObject);
                clonedLane.add(clonedFlowObject);

                // Add mappings from attached event's to the cloned attached events
                List attachedOriginal = flowObject.getAttachedEvents();
                List attachedCloned = clonedFlowObject.getAttachedEvents();
                for (int i = 0; i < attachedOriginal.size(); i++)
                    flowObjects.put(attachedOriginal.get(i), attachedCloned.get(i));

            } catch (CloneNotSupportedException e) {
                throw new BpmnException("WRAPPED_EXCEPTION", e);
            }
        }
    }

    /**
     * Check if the given list of objects can be copied to the target. Only pools, lanes,
     * flow objects, flows and notes are supported; pools and lanes can't be mixed with other
     * items, and flows can't be copied without flow objects. If a target is given:
     * 1) a diagram only accepts pools
     * 2) a pool only accepts lanes
     * 3) a lane doesn't accept pools or lanes
     * 4) a flow object only accepts flow objects without flows
     *
     * @param target        the target of the copy, may be null
     * @param objectsToCopy a list of objects to copy in the target.
     * @return an error message if an error occurred or null if the list is valid.
     */
    public String isCopyListValid(BPDBeanPropertiesImpl target, List objectsToCopy) {

        // Counts by kind; notes are accepted but not counted, so a list of only notes passes the
        // mixing checks, while [pool, note] passes them yet fails a diagram target because
        // poolCount 1 differs from the list size 2.
        int poolCount = 0;
        int laneCount = 0;
        int flowObjectCount = 0;
        int flowCount = 0;
        int unsupportedCount = 0;

        // count the objects to copy by kind
        for (int i = 0; i < objectsToCopy.size(); i++) {
            Object o = objectsToCopy.get(i);
            if (o instanceof BPDPoolImpl)
                poolCount++;
            else if (o instanceof BPDLaneImpl)
                laneCount++;
            else if (o instanceof BPDFlowObjectImpl)
                flowObjectCount++;
            else if (o instanceof BPDFlowImpl)
                flowCount++;
            else if (!(o instanceof BPDNoteImpl))
                unsupportedCount++;
        }
        if (unsupportedCount > 0)
            return MessageCache.getInstance().getMessage("bpd.model.impl.BPDBusinessProcessDiagramImpl.list_to_copy_contains_unsupported_items");
        // Mixing rules in priority order: pools exclude lanes, flow objects and flows; lanes
        // exclude flow objects and flows; flows need at least one flow object. E.g. [lane,
        // flowObject] fails the lane rule and [flow] fails the last one.
        if (poolCount != 0) {
            if (laneCount > 0 || flowObjectCount > 0 || flowCount > 0)
                return MessageCache.getInstance().getMessage("bpd.model.impl.BPDBusinessProcessDiagramImpl.list_to_copy_contains_pool_and_other_items");
        } else if (laneCount != 0) {
            if (flowObjectCount > 0 || flowCount > 0)
                return MessageCache.getInstance().getMessage("bpd.model.impl.BPDBusinessProcessDiagramImpl.list_to_copy_contains_lane_and_other_items");
        } else if (flowCount != 0 && flowObjectCount == 0)
            return MessageCache.getInstance().getMessage("bpd.model.impl.BPDBusinessProcessDiagramImpl.can_not_copy_only_flows");

        // A pool target needs at least one lane, other kinds beside lanes having been excluded
        // above; a flow object target needs flow objects and no flows. Any other target type adds
        // no restriction.
        if (target != null) {

            // make sure the target accepts this kind of elements
            if (target instanceof BPDBusinessProcessDiagramImpl) {
                if (poolCount == 0 || poolCount != objectsToCopy.size())
                    return MessageCache.getInstance().getMessage("bpd.model.impl.BPDBusinessProcessDiagramImpl.only_pools_can_be_copied_to_a_diagram");
            } else if (target instanceof BPDPoolImpl) {
                if (laneCount == 0)
                    return MessageCache.getInstance().getMessage("bpd.model.impl.BPDBusinessProcessDiagramImpl.only_lanes_can_be_copied_to_a_pool");
            } else if (target instanceof BPDLaneImpl) {
                if (poolCount != 0 || laneCount != 0)
                    return MessageCache.getInstance().getMessage("bpd.model.impl.BPDBusinessProcessDiagramImpl.pools_can_not_be_copied_to_a_lane");
            } else if (target instanceof BPDFlowObjectImpl && (flowObjectCount == 0 || flowCount > 0)) {
                return MessageCache.getInstance().getMessage("bpd.model.impl.BPDBusinessProcessDiagramImpl.only_flow_objects_can_be_copied_to_a_flow_object");
            }
        }
        return null;
    }

    /**
     * Starts from the superclass copy, then gives the clone its own helper copy from clonePO
     * pointed back at the clone, plus fresh listener holders, so events on the copy do not reach
     * this diagram's listeners.
     */
    public Object clone() throws CloneNotSupportedException {
        if (log.isDebugEnabled()) log.debug("clone()");

        BPDBusinessProcessDiagramImpl clone = (BPDBusinessProcessDiagramImpl)super.clone();

        if (clone.businessProcessDiagramPo != null) {
            try {
                clone.businessProcessDiagramPo = (BPDTransferDataHelper)businessProcessDiagramPo.clonePO();
            } catch (AlraNoException e) {
                throw new RuntimeException(e);
            }
            clone.businessProcessDiagramPo.setDiagram(clone);
        }
        clone.globalPropertyChangeSupport = new PropertyChangeSupport(clone);
        clone.globalStructureChangeListeners = TransientCopyOnWriteArray.create(TWModelObjectStructureChangeListener.class);

        // give the clone its own collections; its pools are re-created below
        clone.deletedFlowObjects = new HashSet();
        clone.poolsMap = new HashMap();
        clone.scriptCache = new ScriptCache();

        Map laneMapping = new HashMap();

        // copy all pools to the clone as one list
        try {
            // doCopyTo copies every pool into the clone, filling laneMapping from original to
            // cloned lanes and adding the cloned pools to the clone's fresh poolsMap; a
            // BpmnException surfaces as CloneNotSupportedException with its message key.
            doCopyTo(clone, getPools(), laneMapping);
        } catch (BpmnException e) {
            throw new CloneNotSupportedException(e.getMessageKey());
        }

        // setName does nothing when the superclass copy already holds the same name;
        // setDocumentation writes to the clone's helper without that check.
        clone.setName(getName());
        clone.setDocumentation(getDocumentation());

        // point the notes of the clone at the cloned lanes
        if (clone.getNotes() != null) {
            // Each note in the clone's list that has a lane is pointed at the mapped cloned lane;
            // a lane missing from laneMapping gives the note a null lane.
            final Iterator iterator = clone.getNotes().iterator();
            while (iterator.hasNext()) {
                BPDNoteImpl clonedNote = (BPDNoteImpl)iterator.next();
                if (clonedNote.getLane() != null) {
                    BPDLaneImpl clonedLane = (BPDLaneImpl)laneMapping.get(clonedNote.getLane());
                    clonedNote.setLane(clonedLane);
                }
            }
        }

        return clone;
    }

    /**
     * Superclass properties are read first, then the default pool id and data filters; loaded
     * filters are appended to any already present.
     */
    public void propertiesFromXML(Element element) throws BpmnException {
        super.propertiesFromXML(element);
        defaultPoolIdFromXML(element);
        dataFiltersFromXML(element);
    }

    /**
     * The name validator caps length at 64 and is built anew on each call; every other property
     * falls through to the superclass.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if ("name".equals(propertyName)) {
            StringPropertyValidator validator = new BPDNamePropertyValidator();
            validator.setModelObject(this);
            validator.setPropertyName("name");
            validator.setLength(64);
            return validator;
        }
        return super.getPropertyValidator(propertyName);
    }

    /**
     * A missing defaultPool element leaves defaultPoolId unchanged, so getDefaultPool falls back
     * to the first pool.
     */
    protected void defaultPoolIdFromXML(Element element) throws BpmnException {
        Element child = element.getChild("defaultPool");
        if (child != null) {
            defaultPoolId = XMLHelper.bpmnObjectIdFromXML(child);
        }
    }


    /**
     * Adds four derived properties to the superclass collection; getPropertyValue serves each of
     * them.
     */
    public Collection<String> getPropertyNames() {
        Collection<String> names = super.getPropertyNames();
        names.add("guid");
        names.add("currentSimulationScenario");
        names.add("dataFilters");
        names.add("displayName");
        return names;
    }

    public Object getPropertyValue(String propertyName) {
        if ("guid".equals(propertyName)) {
            return getGuid();
        } else if ("dataFilters".equals(propertyName)) {
            return getDataFilters();
        } else if ("currentSimulationScenario".equals(propertyName)) {
            return getCurrentSimulationScenario();
        } else if ("displayName".equals(propertyName)) {
            return getDisplayName();
        } else {
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * Creates a "Default" scenario when none exist and logs a warning; as the first scenario,
     * addSimulationScenario also makes it current.
     */
    public List<BPDSimulationScenario> getSimulationScenariosWithDefault() {
        if (simulationScenarios.size() == 0) {
            log.warn("diagram " + getName() + ": there are no simulation scenarios; creating a new one");
            addSimulationScenario(createDefaultSimulationScenario());
        }
        return getSimulationScenarios();
    }

    /**
     * Read-only view over the live scenario list.
     */
    public List getSimulationScenarios() {
        return Collections.unmodifiableList(simulationScenarios);
    }

    /**
     * Fresh factory id and the name "Default"; not added to the diagram here.
     */
    protected BPDSimulationScenarioImpl createDefaultSimulationScenario() {
        BPDSimulationScenarioImpl scenario = new BPDSimulationScenarioImpl(
                BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        scenario.setName("Default");
        return scenario;
    }

    public BPDSimulationScenarioImpl getSimulationScenario(BpmnObjectId id) {
        return (BPDSimulationScenarioImpl)getObjectById(simulationScenarios, id);
    }

    /**
     * Restore path that creates and adds a scenario with the stored id; the element is not read
     * here.
     */
    protected BPDSimulationScenarioImpl createForRestoreSimulationScenario(BPDObjectIdImpl id, Element element) throws BpmnException {
        return addSimulationScenario(id);
    }

    public BPDSimulationScenarioImpl addSimulationScenario() {
        return addSimulationScenario(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
    }

    private BPDSimulationScenarioImpl addSimulationScenario(BPDObjectIdImpl id) {
        BPDSimulationScenarioImpl simulationScenario = new BPDSimulationScenarioImpl(id, this);
        return addSimulationScenario(simulationScenario);
    }

    /**
     * Fires simulationScenarios with a copy of the previous list as old value and the live list as
     * new. Only the first scenario ever added to an empty list becomes current, and a
     * BpmnException from that step is ignored.
     */
    public BPDSimulationScenarioImpl addSimulationScenario(BPDSimulationScenarioImpl simulationScenario) {
        ArrayList oldSimulationScenarios = new ArrayList(simulationScenarios);
        boolean first = (simulationScenarios.size() == 0);
        simulationScenarios.add(simulationScenario);
        firePropertyChange("simulationScenarios", oldSimulationScenarios, simulationScenarios);
        if (first) {
            try {
                setCurrentSimulationScenario(simulationScenario);
            } catch (BpmnException e) {
                // ignore;
            }
        }
        return simulationScenario;
    }

    /**
     * Fires a change even when the scenario was not present. The current scenario id is not
     * cleared; getCurrentSimulationScenario falls back to the first scenario once that id no
     * longer resolves.
     */
    public void removeSimulationScenario(BPDSimulationScenarioImpl simulationScenario) {
        ArrayList oldSimulationScenarios = new ArrayList(simulationScenarios);
        simulationScenarios.remove(simulationScenario);
        firePropertyChange("simulationScenarios", oldSimulationScenarios, simulationScenarios);
    }

    /**
     * The old list is copied before the change so the event carries distinct old and new lists;
     * the same filter can be added more than once.
     */
    public void addDataFilter(AnalysisParameters filter) {
        List oldFilters = new ArrayList(dataFilters);
        dataFilters.add(filter);
        firePropertyChange("dataFilters", oldFilters, dataFilters);
    }

    /**
     * Bulk variant that fires a single change for all appended filters.
     */
    public void addDataFilters(List filters) {
        List oldFilters = new ArrayList(dataFilters);
        dataFilters.addAll(filters);
        firePropertyChange("dataFilters", oldFilters, dataFilters);
    }

    public List getDataFilters() {
        return Collections.unmodifiableList(dataFilters);
    }

    /**
     * Keeps filters whose history type is INFLIGHT in a new, modifiable list.
     */
    public List getInFlightDataFilters() {
        ArrayList ret = new ArrayList();
        Iterator iter = getDataFilters().iterator();
        while (iter.hasNext()) {
            AnalysisParameters ap = (AnalysisParameters) iter.next();
            if (ap.getHistoryType().equals(HistoricalDataType.INFLIGHT)) {
                ret.add(ap);
            }
        }
        return ret;
    }

    /**
     * Keeps COMPLETED filters; a filter with any other history type appears in neither this list
     * nor the in-flight one.
     */
    public List getHistoricalDataFilters() {
        ArrayList ret = new ArrayList();
        Iterator iter = getDataFilters().iterator();
        while (iter.hasNext()) {
            AnalysisParameters ap = (AnalysisParameters) iter.next();
            if (ap.getHistoryType().equals(HistoricalDataType.COMPLETED)) {
                ret.add(ap);
            }
        }
        return ret;
    }

    /**
     * Matches by equals and fires a change only when a filter was actually removed.
     */
    public boolean removeDataFilter(AnalysisParameters filter) {
        List oldFilters = new ArrayList(dataFilters);
        boolean removed = dataFilters.remove(filter);
        if (removed) {
            firePropertyChange("dataFilters", oldFilters, dataFilters);
        }
        return removed;
    }

    /**
     * Writes the superclass properties first, then the default pool id and data filters, matching
     * the order propertiesFromXML reads them.
     */
    public void propertiesToXML(Element element) {
        super.propertiesToXML(element);
        defaultPoolIdToXML(element);
        dataFiltersToXML(element);
    }

    /**
     * Uses getDefaultPool, which may first pick and store the first pool, so the XML names a
     * default pool whenever the diagram has one.
     */
    protected void defaultPoolIdToXML(Element parent) {
        BPDPool pool = getDefaultPool();
        if (pool != null) {
            Element element = new Element("defaultPool");
            XMLHelper.toXML(element, pool.getBpmnId());
            parent.addContent(element);
        }
    }

    /**
     * Writes nothing, not even an empty dataFilters element, when the list is empty or every
     * filter is a stock filter; otherwise each persistent filter's own element goes under one
     * dataFilters element.
     */
    private void dataFiltersToXML(Element elt) {

        if (!dataFilters.isEmpty()) {

            // Filter out "stock" filters which should not be persisted
            List persistentFilters = new ArrayList(dataFilters.size());
            for (Iterator it = dataFilters.iterator(); it.hasNext();) {
                AnalysisParameters filter = (AnalysisParameters)it.next();
                if (!filter.isStockDataFilter()) {
                    persistentFilters.add(filter);
                }
            }

            if (!persistentFilters.isEmpty()) {

                Element filtersRoot = new Element("dataFilters");
                elt.addContent(filtersRoot);

                for (Iterator iterator = persistentFilters.iterator(); iterator.hasNext();) {
                    AnalysisParameters filter = (AnalysisParameters)iterator.next();
                    filtersRoot.addContent(filter.toXmlElement());
                }
            }
        }
    }

    /**
     * Reads analysisParameters children of dataFilters. A child that fails to parse is logged and
     * skipped while the rest still load, and each loaded filter fires its own dataFilters change.
     */
    private void dataFiltersFromXML(Element elt) {
        Element filtersRoot = elt.getChild("dataFilters");
        if (filtersRoot != null) {
            List children = filtersRoot.getChildren("analysisParameters");
            if (children != null) {
                for (Iterator it = children.iterator(); it.hasNext();) {
                    Element child = (Element)it.next();
                    AnalysisParameters filter = new AnalysisParameters();
                    try {
                        filter.fromXmlElement(child);
                        addDataFilter(filter);
                    } catch (Exception e) {
                        log.error("Exception reading filters from XML", e);
                    }
                }
            }
        }
    }

    /**
     * Largest X among flow object positions, starting from 0, so an empty diagram, or one whose
     * positions are all negative, gives 0.
     */
    public int calculateMaxX() {
        int x = 0;
        List allFlowObjects = getAllFlowObjects();
        if (allFlowObjects != null) {
            final Iterator iterator = allFlowObjects.iterator();
            while (iterator.hasNext()) {
                BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl)iterator.next();
                if (x < flowObject.getPosition().getX()) {
                    x = flowObject.getPosition().getX();
                }
            }
        }
        return x;

    }

    /**
     * Same scan for Y, e.g. positions at Y 40, 300 and 120 give 300.
     */
    public int calculateMaxY() {
        int y = 0;
        List allFlowObjects = getAllFlowObjects();
        if (allFlowObjects != null) {
            final Iterator iterator = allFlowObjects.iterator();
            while (iterator.hasNext()) {
                BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl)iterator.next();
                if (y < flowObject.getPosition().getY()) {
                    y = flowObject.getPosition().getY();
                }
            }
        }
        return y;
    }

    /**
     * Sums the heights of all pools, e.g. pools 200 and 150 high give 350; no pools give 0.
     */
    public int calculateHeight() {
        int height = 0;

        if (getPools() != null) {
            final Iterator iterator = getPools().iterator();
            while (iterator.hasNext()) {
                BPDPoolImpl pool = (BPDPoolImpl)iterator.next();
                height += pool.getDimension().getHeight();
            }
        }
        return height;
    }

    /**
     * Starts from the superclass result. Each participant ref with an entry in dependencyUpdates
     * is replaced through its setter, which also updates the helper; rc becomes true on any
     * replacement or on a metric settings update. Matching relies on the current Reference's
     * equals and hashCode as a map key.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = super.updateExternalDependencies(dependencyUpdates);

        // replace participant references that have an update
        if (participantRef != null) {
            Reference key = participantRef;
            if(dependencyUpdates.containsKey(key)){
                // The replacement is cast to a participant reference before it is stored.
                setParticipantRef(POType.Participant.cast(dependencyUpdates.get(key)));
                rc |= true;
            }
        }
        if (businessDataParticipantRef != null) {
            Reference key = businessDataParticipantRef;
            if(dependencyUpdates.containsKey(key)){
                setBusinessDataParticipantRef(POType.Participant.cast(dependencyUpdates.get(key)));
                rc |= true;
            }
        }
        if (perfMetricParticipantRef != null) {
            Reference key = perfMetricParticipantRef;
            if(dependencyUpdates.containsKey(key)){
                setPerfMetricParticipantRef(POType.Participant.cast(dependencyUpdates.get(key)));
                rc |= true;
            }
        }

        if (metricSettings != null) {
            rc |= metricSettings.updateExternalDependencies(dependencyUpdates);
        }

        return rc;
    }


}
