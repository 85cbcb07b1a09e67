package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.DueDateInterface;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnFlow;
import com.alvilin.bpd.model.bpmn.BpmnObject;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDOfficeIntegrationImpl;
import com.alvilin.bpd.model.impl.BPDSimulationScenarioImpl;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.metric.MultipleMetricSettings;

import java.util.Collection;
import java.util.List;

/**
 * Runtime view of a whole process diagram, combining the generic BPMN diagram with due-date
 * handling and versioned persistence identity.
 */
public interface BPDBusinessProcessDiagram extends BPDObject, BpmnBusinessProcessDiagram, DueDateInterface
{
	public String getDisplayName();
	public ID<POType.BPD> getId();
	public VersioningContext getVersioningContext();

    /**
     * Returns all flows in the BPD.
     */
    public List getFlows();

    /**
     * Finds the flow with the given ID.
     */
    public BpmnFlow getFlow(BpmnObjectId id);

    /**
     * Creates a new flow between two ports.
     */
    public BpmnFlow createFlow(String bpmnTypeException, BPDPort newPort, BPDPort newPort1 ) throws BPDComponentException, BpmnException;

    /**
     * Finds a flow object or a flow with the given ID.
     */
    public BpmnObject findFlowObjectOrFlowWithId(BpmnObjectId id);

    /**
     * Gets all outgoing neighbors of the given flow objects.
     */
    public Collection findPostSet(Collection flowObjects);

    /**
     * Declared to throw AlraNoException, so callers must handle a failed lookup rather than
     * assume exactly one empty start event exists.
     */
    public BPDFlowObject findTheEmptyStartEvent() throws AlraNoException;

    /**
     * Returns the default pool that all unassigned swimlanes and activities should be put into.
     *
     * @return null if there is no default pool.
     */
    public BPDPool getDefaultPool();

    /**
     * Changes to the default pool can be refused with BpmnException, and the diagram is then left
     * as it was only if the implementation says so.
     */
    public void setDefaultPool(BPDPool defaultPool) throws BpmnException;

    /**
     * Expression used to build the name of each process instance; kept as raw text, not parsed
     * here.
     */
    public String getInstanceNameExpression();

    public void setInstanceNameExpression(String instanceNameExpression) throws BpmnException;

    public BPDSimulationScenario getCurrentSimulationScenario();
    /**
     * Takes the concrete implementation type while the getter returns the interface, so callers
     * must hold a BPDSimulationScenarioImpl to set one.
     */
    public void setCurrentSimulationScenario(BPDSimulationScenarioImpl newScenario) throws BpmnException;

    public List getSimulationScenarios();

    /**
     * Looks a scenario up by its BPMN id within this diagram's scenario list.
     */
    public BPDSimulationScenarioImpl getSimulationScenario(BpmnObjectId scenarioId);

    /**
     * Boxed Boolean, so callers must allow for null as well as true and false.
     */
    public Boolean getIsTrackingEnabled();

	/**
	 * Returns the concrete implementation type rather than an interface.
	 */
	public BPDOfficeIntegrationImpl getOfficeIntegration();

	public MultipleMetricSettings getMetricSettings();

    /**
     * Finds all start events that are tied to an infopath form.
     */
    public Collection findInfoPathFormStartEvents() throws AlraNoException;

    /**
     * Finds the start event tied to the given form.
     */
    public BPDFlowObject findInfoPathFormStartEvent(Reference<POType.InfoPathForm> formId) throws AlraNoException;
}
