/*
 * Models a connection between two flow objects of one diagram: a source output port, a target
 * input port, a connection model, ordered control points, per-scenario simulation configs and
 * metric settings. The constructors and the setSource/setTarget pairs keep a two-way link, calling
 * setFlow(this) on each attached port and setFlow(null) on each replaced port. remove undoes both
 * links before asking the diagram to drop the flow. Saving writes the connection type as an
 * attribute, so restore can pick a matching connection model factory before the visitor fills the
 * model in. Control points and scenario configs are restored through createForRestore hooks that
 * add them to this flow's lists.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.bpd.component.connection.common.model.BPDConnectionModelFactory;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnFlowObject;
import com.alvilin.bpd.model.bpmn.BpmnLaneContainer;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.bpmn.BpmnPool;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.model.runtime.BPDPort;
import com.alvilin.bpd.model.runtime.BPDSimulationScenario;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.bpd.model.view.BPDViewControlPoint;
import com.alvilin.bpd.model.view.BPDViewFlow;
import com.alvilin.bpd.model.view.BPDViewLane;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.server.tracking.EuidUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDFlowImpl
        extends BPDFlowImplAG
        implements BPDViewFlow, Serializable {

    private static final Logger log = Logger.getLogger( BPDFlowImpl.class );

    /**
     * Owning diagram; getTrackingId and remove both depend on it being set.
     */
    protected BPDBusinessProcessDiagramImpl diagram;
    protected BPDPortImpl sourcePort;
    protected BPDPortImpl targetPort;


    /**
     * Leaves both ports unset, so getSource and getTarget return null until they are assigned.
     */
    BPDFlowImpl( BPDObjectIdImpl id, BPDBusinessProcessDiagramImpl diagram ) {
        super( id );
        this.diagram = diagram;
    }

    BPDFlowImpl( BPDObjectIdImpl id, BpmnFlowObject source, BpmnFlowObject target,
                 BPDBusinessProcessDiagramImpl diagram, BPDConnectionModel model )
            throws BpmnException {
        super( id );

        // All checks run before any field is assigned or any port is requested, so a rejected pair
        // changes nothing on either flow object.
        checkSourceAndTarget( source, target, diagram );
        this.diagram = diagram;

        // The ports are taken from the flow objects and pointed back at this flow, so the
        // port-to-flow link exists before the connection model is attached.
        sourcePort = (BPDPortImpl) ((BPDFlowObject)source).newOutputPort();
        targetPort = (BPDPortImpl) ((BPDFlowObject)target).newInputPort();
        sourcePort.setFlow( this );
        targetPort.setFlow( this );

        // The model must not be null; setConnectionModel also points the model back at this flow.
        setConnectionModel( model );
    }

    BPDFlowImpl( BPDObjectIdImpl id, BPDPort source, BPDPort target,
                 BPDBusinessProcessDiagramImpl diagram, BPDConnectionModel model )
            throws BpmnException  {
        super( id );
        // Null ports are rejected here because checkSourceAndTarget receives their owning objects
        // and could not reach them.
        if ( source == null ) {
            throw new BpmnException( "SOURCE_NULL" );
        }
        if ( target == null ) {
            throw new BpmnException( "TARGET_NULL" );
        }

        checkSourceAndTarget( source.getObject(), target.getObject(), diagram );
        this.diagram = diagram;

        // The given ports are used as they are, and no input or output direction check is made at
        // construction.
        sourcePort = (BPDPortImpl) source;
        targetPort = (BPDPortImpl) target;

        sourcePort.setFlow( this );
        targetPort.setFlow( this );

        setConnectionModel( model );

    }

    public String getTrackingId() {
        // Combines the diagram GUID with this flow's object id, so the diagram must be set, and
        // the result stays the same as long as both values do.
        return EuidUtils.generateFlowEuid(diagram.getGuid(), this.getBpmnId().getObjectId());
    }

    public String getName() {
        String name = super.getName();
        // A null or blank stored name is replaced by a label built from the target, so a target
        // named "Approve" gives "to Approve"; with no target, the stored name is returned as it
        // is.
        if((name == null) || (name.trim().length() == 0))
        {
            BpmnFlowObject target = getTarget();

            if(target != null)
            {
                String toString = "to ";

                name = toString + target.getName();
            }
        }
        return name;
    }

    protected void nameToXML( Element parennt ) {
        // Reads the superclass name rather than getName, so the derived "to ..." label is never
        // saved, and a flow with no stored name writes no name element.
        String value = super.getName();
        if ( value != null ) {
            Element element = new Element( "name" );
            XMLHelper.toXML( element, value );
            parennt.addContent( element );
        }
    }

    private void checkSourceAndTarget( BpmnFlowObject source, BpmnFlowObject target, BPDBusinessProcessDiagramImpl diagram )
            throws BpmnException  {
        if ( source == null ) {
            throw new BpmnException( "SOURCE_NULL" );
        }
        if ( target == null ) {
            throw new BpmnException( "TARGET_NULL" );
        }
        // Both ends must sit in a lane that belongs to a lane container, and each missing link has
        // its own message key.
        if ( source.getLane() == null ) {
            throw new BpmnException("SOURCE_IN_NO_LANE");
        }
        if ( target.getLane() == null ) {
            throw new BpmnException("TARGET_IN_NO_LANE");
        }
        if ( source.getLane().getLaneContainer() == null ) {
            throw new BpmnException("SOURCE_IN_NO_CONTAINER");
        }
        if ( target.getLane().getLaneContainer() == null ) {
            throw new BpmnException("TARGET_IN_NO_CONTAINER");
        }
        // The outermost container of each lane is cast to a pool, so the upward walk must end at a
        // pool; otherwise the cast throws ClassCastException.
        BpmnPool sourcePool = (BpmnPool) (findTopmostContainer( source.getLane().getLaneContainer() ));
        BpmnPool targetPool = (BpmnPool) (findTopmostContainer( target.getLane().getLaneContainer() ));

        // Pools are compared by id, so a flow cannot cross pools, and that pool's diagram must be
        // the diagram passed in.
        if ( !sourcePool.getBpmnId().equals( targetPool.getBpmnId() ) ) {
            throw new BpmnException( "SOURCE_AND_TARGET_IN_DIFFERENT_POOLS" );
        }
        if ( !sourcePool.getDiagram().getBpmnId().equals( diagram.getBpmnId() ) ) {
            throw new BpmnException( "SOURCE_AND_TARGET_NOT_IN_DIAGRAM" );
        }
    }

    private BpmnLaneContainer findTopmostContainer( BpmnLaneContainer container ) {
        BpmnLaneContainer topmostContainer = container;
        // Climbs parent containers until one has no parent; for a lane in a nested container
        // inside a pool, the result is the pool.
        while ( topmostContainer.getLaneContainer() != null ) {
            topmostContainer = topmostContainer.getLaneContainer();
        }
        return topmostContainer;
    }

    public void setSource( BpmnFlowObject source )
            throws BpmnException {
        if ( source == null ) {
            throw new BpmnException( "SOURCE_NULL" );
        }
        // Takes an output port from the flow object and delegates, so the port rules and the
        // change event are shared.
        BPDPortImpl port = (BPDPortImpl) ((BPDFlowObject)source).newOutputPort();
        setSource( port );
    }

    public BpmnFlowObject getSource() {
        if ( sourcePort == null ) {
            return null;
        } else {
            return sourcePort.getObject();
        }
    }

    public void setSource( BPDPort sourcePort )
            throws BpmnException {
        if ( log.isDebugEnabled() ) {
            log.debug( "setSource(" + sourcePort + ") current sourcePort " + this.sourcePort );
        }
        if ( sourcePort == null ) {
            throw new BpmnException( "SOURCE_NULL" );
        }
        // Direction is checked before any state changes, so a rejected port leaves the current
        // link intact.
        if ( !sourcePort.isOutput() ) {
            throw new BpmnException( "NOT_OUTPUT_PORT" );
        }
        BPDPortImpl oldSourcePort = this.sourcePort;
        // The old port is detached only when it differs from the new one; passing the current port
        // again does not clear its link, and the event then fires with the same old and new value.
        if ( oldSourcePort != null && oldSourcePort != sourcePort ) {
            oldSourcePort.setFlow( null );
        }
        this.sourcePort = (BPDPortImpl) sourcePort;
        this.sourcePort.setFlow( this );
        firePropertyChange( "source", oldSourcePort, this.sourcePort );
    }

    public BPDPort getSourcePort() {
        return sourcePort;
    }

    public void setTarget( BpmnFlowObject target )
            throws BpmnException {
        if ( target == null ) {
            throw new BpmnException( "TARGET_NULL" );
        }
        BPDPortImpl port = (BPDPortImpl) ((BPDFlowObject)target).newInputPort();
        setTarget( port );
    }

    public BpmnFlowObject getTarget() {
        if ( targetPort == null ) {
            return null;
        } else {
            return targetPort.getObject();
        }
    }

    public void setTarget( BPDPort targetPort )
            throws BpmnException {
        if ( log.isDebugEnabled() ) {
            log.debug( "setTarget(" + targetPort + ") current targetPort " + this.targetPort );
        }
        if ( targetPort == null ) {
            throw new BpmnException( "TARGET_NULL" );
        }
        // Mirrors setSource for the target end: only an input port is accepted, and the old port
        // is detached only if it is a different one.
        if ( !targetPort.isInput() ) {
            throw new BpmnException( "NOT_INPUT_PORT" );
        }
        BPDPortImpl oldTargetPort = this.targetPort;
        if ( oldTargetPort != null && oldTargetPort != targetPort ) {
            oldTargetPort.setFlow( null );
        }
        this.targetPort = (BPDPortImpl) targetPort;
        ((BPDPortImpl)targetPort).setFlow( this );
        firePropertyChange( "target", oldTargetPort, this.targetPort );
    }

    public BPDPort getTargetPort() {
        return targetPort;
    }

    public void remove()
            throws BpmnException {
        // All three preconditions are checked before any change, so a failure leaves the flow
        // attached; the ports are then unlinked on both sides before the diagram drops the flow.
        if ( sourcePort == null ) {
            throw new BpmnException( "SOURCE_NULL" );
        }
        if ( targetPort == null ) {
            throw new BpmnException( "TARGET_NULL" );
        }
        if ( getDiagram() == null ) {
            throw new BpmnException( "DIAGRAM_NULL" );
        }
        sourcePort.setFlow( null );
        sourcePort = null;
        targetPort.setFlow( null );
        targetPort = null;
        ((BPDBusinessProcessDiagramImpl)getDiagram()).remove( this );
    }

    public BpmnBusinessProcessDiagram getDiagram() {
        return diagram;
    }

    public void setDiargram(BPDBusinessProcessDiagramImpl diagram) {
      this.diagram = diagram;
    }

    public String getElementName() {
        return "Flow";
    }

    public void setConnectionModel( BPDConnectionModel connectionModel ) {
        // Clears the previous model's back-reference before linking the new one, so only the
        // current model points at this flow; the argument must not be null.
        if (getConnectionModel() != null) {
            getConnectionModel().setFlow(null);
        }
        connectionModel.setFlow( this );
        super.setConnectionModel( connectionModel );
    }

    // Save and restore methods.
    public Element createElement( String elementName ) {
        Element element = super.createElement( elementName );
        BPDConnectionModel connectionModel = getConnectionModel();
        if ( connectionModel != null ) {
            // createForRestoreConnectionModel reads this attribute back to choose the model
            // factory.
            element.setAttribute( "connectionType", connectionModel.getConnectionType() );
        }
        return element;
    }

    protected void visitConnectionModel( BPDVisitor visitor )
            throws BpmnException {
        BPDConnectionModel connectionModel = getConnectionModel();
        // Uses the pre-visit, visit and post-visit sequence under the name "connection", which the
        // restoring variant looks up as a child element.
        visitor.preVisit( "connection", connectionModel );
        visitor.visit( "connection", connectionModel );
        visitor.postVisit( "connection", connectionModel );
    }

    protected BPDVisitorHost createForRestoreConnectionModel( Element element )
            throws BpmnException {
        if (log.isDebugEnabled())
            log.debug( "createForRestoreConnectionModel" );
        String connectionType = element.getAttributeValue( "connectionType" );
        BPDConnectionModel connectionModel = getConnectionModel();
        // An existing model is reused only when its type matches the saved attribute; otherwise a
        // new model is made by the factory for that type and installed, which detaches the old
        // one, and factory failures are wrapped in a BpmnException.
        if ( connectionModel == null || !connectionModel.getConnectionType().equals( connectionType ) ) {
            // If the resoring connection model is not the same type of the existing one we need
            // to create the right one.
            try {
                connectionModel = BPDConnectionModelFactory.getInstance( connectionType ).createModel();
                setConnectionModel( connectionModel );
            } catch ( BPDComponentException e ) {
                throw new BpmnException( "WRAPPED_EXCEPTION", e );
            }
        }
        return connectionModel;
    }

    protected void visitConnectionModel( Element element,
                                         BPDVisitor visitor )
            throws BpmnException {
        if (log.isDebugEnabled())
            log.debug( "visitConnectionModel" );
        Element child = element.getChild( "connection" );
        if ( child != null ) {
            // The visitor's parent element is switched to the "connection" child for the visit and
            // set back to the flow element afterwards, while the model type comes from the flow
            // element's attribute, not from the child.
            visitor.setParentElement( child );
            BPDVisitorHost connectionModel = createForRestoreConnectionModel( element );
            visitor.preVisit( "connection", connectionModel );
            visitor.visit( "connection", connectionModel );
            visitor.postVisit( "connection", connectionModel );
            visitor.setParentElement( element );
        }
    }

    public String toString() {
        return this.getClass().getName() +
               "(id = " + getBpmnId() + ", name=" + getName() + ", from = " +
               ( getSource() != null ? getSource().getName() : "<source missing>" ) +
               ", to = " +
               ( getTarget() != null ? getTarget().getName() : "<target missing>" ) +
               ")";
    }


    // --------------------------------------------------------------------------
    // Manage control points
    // --------------------------------------------------------------------------
    protected BPDControlPointImpl getControlPoint( BpmnObjectId objectId ) {
        // Linear search by id that returns null when no point matches; add relies on this to skip
        // duplicates.
        for ( int i = 0; i < controlPoints.size(); i++ ) {
            BPDControlPointImpl controlPoint = (BPDControlPointImpl) controlPoints.get( i );
            if ( controlPoint.getBpmnId().equals( objectId ) ) {
                return controlPoint;
            }
        }
        return null;
    }

    protected BPDControlPointImpl createForRestoreControlPoint( BPDObjectIdImpl id, Element element )
            throws BpmnException {
        // Restored control points are appended in the order they are read, so the saved order is
        // kept.
        BPDControlPointImpl controlPoint = new BPDControlPointImpl( id, this );
        add( controlPoint );
        return controlPoint;
    }

    public List getControlPoints() {
        // Returns the live list, so changes made through it bypass the parenting and events of add
        // and remove.
        return controlPoints;
    }

    public BPDViewControlPoint createControlPoint( BPDViewLane lane, int x, int y ) {
        // Appends at the end, so with three existing points the new one gets index 3.
        return createControlPoint( lane, controlPoints.size(), x, y );
    }

    public BPDViewControlPoint createControlPoint( BPDViewLane lane, int index, int x, int y ) {
        BPDControlPointImpl controlPoint = new BPDControlPointImpl(
                BPDBusinessProcessDiagramFactory.getInstance().getNextId(), lane, x, y, this );

        if (log.isDebugEnabled())
            log.debug( "BEGIN: createControlPoint(), x = " + x + ", y = " + y );

        try {
            add( index, controlPoint );
        } catch ( BpmnException e ) {
            // The checked failure from add is rethrown unchecked with only its message key, since
            // this method declares no exception.
            throw new RuntimeException( e.getMessageKey() );
        }

        if (log.isDebugEnabled())
            log.debug( "END: createControlPoint()" );

        return controlPoint;
    }

    public void add( BPDControlPointImpl controlPoint )
            throws BpmnException {
        add( controlPoints.size(), controlPoint );
    }

    public void add( int index, BPDControlPointImpl controlPoint )
            throws BpmnException {
        if (log.isDebugEnabled())
            log.debug( "BEGIN: add(), controlPoint = " + controlPoint );

        // A point whose id is already present is ignored without an event; otherwise the parent is
        // set before insertion and notification, and index must be between 0 and the current size
        // or the list insertion throws IndexOutOfBoundsException.
        if ( getControlPoint( controlPoint.getBpmnId() ) == null ) {
            controlPoint.internalSetParent( this );
            controlPoints.add( index, controlPoint );
            fireObjectAdded( controlPoint );
        }

        if (log.isDebugEnabled())
            log.debug( "END: add()" );
    }

    boolean remove( BPDControlPointImpl controlPoint ) throws BpmnException {
        // Only a point that was in the list is unparented and announced; otherwise the method
        // returns false and fires no event.
        if ( controlPoints.remove( controlPoint ) ) {
            controlPoint.internalSetParent( null );
            fireObjectRemoved( controlPoint );
            return true;
        }
        return false;
    }

    public BPDFlowImpl getThis() {
        return this;
    }

    /**
     * @return a cloned (copy) of this object
     * @throws CloneNotSupportedException if this clone fails
     */
    public Object clone() throws CloneNotSupportedException {
        BPDFlowImpl clone = (BPDFlowImpl)super.clone();
        // The clone starts without ports, so it is not linked to the original's ends, while its
        // control points are re-parented to it.
        clone.sourcePort = null;
        clone.targetPort = null;
        // Re-parent the control points to the clone
        for ( int i = 0; i < clone.controlPoints.size(); i ++ ) {
            ((BPDControlPointImpl)clone.controlPoints.get(i)).internalSetParent(clone);
        }
        // Moves the connection model's back-reference to the clone, which requires a non-null
        // model.
        clone.connectionModel.setFlow(clone);
        return clone;
    }

    // --------------------------------------------------------------------------
    // Manage simulation config
    // --------------------------------------------------------------------------
    protected BPDSimulationScenarioFlowConfigImpl getSimulationScenarioConfig(BpmnObjectId id)
    {
        // Finds a config by its object id within this flow's config list.
        return (BPDSimulationScenarioFlowConfigImpl)getObjectById( simulationScenarioConfigs, id );
    }

    protected List getSimulationScenarioConfigs()
    {
        // A read-only view that callers cannot change but that still reflects later additions.
        return Collections.unmodifiableList( simulationScenarioConfigs );
    }

    protected BPDSimulationScenarioFlowConfigImpl createForRestoreSimulationScenarioConfig(
            BPDObjectIdImpl id, Element element)
        throws BpmnException
    {
        // Restored configs keep their saved id, whereas the public no-argument variant takes the
        // next id from the factory.
        return addSimulationScenarioFlowConfig( id );
    }

    public BPDSimulationScenarioFlowConfigImpl addSimulationScenarioFlowConfig()
    {
        return addSimulationScenarioFlowConfig( BPDBusinessProcessDiagramFactory.getInstance().getNextId() );
    }

    private BPDSimulationScenarioFlowConfigImpl addSimulationScenarioFlowConfig(BPDObjectIdImpl id)
    {
        BPDSimulationScenarioFlowConfigImpl flowConfig = new BPDSimulationScenarioFlowConfigImpl( id, this );
        return addSimulationScenarioFlowConfig( flowConfig );
    }

    public BPDSimulationScenarioFlowConfigImpl addSimulationScenarioFlowConfig(BPDSimulationScenarioFlowConfigImpl flowConfig)
    {
        List origin = new ArrayList( simulationScenarioConfigs );
        simulationScenarioConfigs.add(flowConfig);
        return flowConfig;
    }

    public void removeSimulationScenarioFlowConfig(BPDSimulationScenarioFlowConfigImpl flowConfig)
    {
        List origin = new ArrayList( simulationScenarioConfigs);
        simulationScenarioConfigs.remove(flowConfig);
    }

    public BPDSimulationScenarioFlowConfigImpl getSimulationScenarioConfig(BPDSimulationScenario scenario)
    {
        // The scenario picks its own config from this flow's list; when it has none, a default
        // config is created, added and returned, so this getter can grow the list.
        BPDSimulationScenarioFlowConfigImpl rc = (BPDSimulationScenarioFlowConfigImpl)scenario.getSimulationScenarioConfig( simulationScenarioConfigs );
        if (rc == null) {
            rc = createDefaultScenarioFlowConfig( scenario );
        }
        return rc;
    }

    public void copySimulationScenarioConfig(BPDSimulationScenario toScenario, BPDSimulationScenario fromScenario)
    {
        // Copies only when fromScenario has a config: the copy is given toScenario as owner and
        // appended, and a failed clone is skipped so no copy is added.
        BPDSimulationScenarioFlowConfigImpl config = (BPDSimulationScenarioFlowConfigImpl)fromScenario.getSimulationScenarioConfig( simulationScenarioConfigs );
        if (config != null) {
            try {
                config = (BPDSimulationScenarioFlowConfigImpl) config.clone();
                config.setOwningSimulationScenario( toScenario );
                simulationScenarioConfigs.add(config);
            } catch (CloneNotSupportedException e) {
                // ignore
            }
        }
    }

    protected BPDSimulationScenarioFlowConfigImpl createDefaultScenarioFlowConfig( BPDSimulationScenario scenario )
    {
        // The config gets a fresh id and is added to the list before its owner is set.
        BPDSimulationScenarioFlowConfigImpl rc = addSimulationScenarioFlowConfig();
        rc.setOwningSimulationScenario( scenario );
        return rc;
    }


    public MultipleMetricSettings getMetricSettings()
    {
        // Created on first access, so a flow whose settings were never read keeps null here, and
        // both dependency methods below skip it.
        if (metricSettings == null) {
            metricSettings = new MultipleMetricSettings( 32 );
        }
        return metricSettings;
    }

    @Override
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
        super.internalFindDependencies(sourceId, location, l);

        // Extends the path so dependencies found in the settings are tagged below this flow,
        // turning "flow1/" into "flow1/metricSettings/".
        if (metricSettings != null) metricSettings.internalFindDependencies(sourceId, location + "metricSettings/", l);
    }

    @Override
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean rc = super.updateExternalDependencies(dependencyUpdates);

        // The non-short-circuit OR updates the settings even when the superclass already reported
        // a change, and returns true if either part changed.
        if (metricSettings != null) rc |= metricSettings.updateExternalDependencies(dependencyUpdates);

        return rc;
    }
}
