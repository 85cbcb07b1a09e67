/*
 * Implements a flow object of a process diagram: a node that owns ordered input and output ports,
 * data assignments, a component model that gives it its type, and events attached to it as child
 * flow objects. Flows are reached through the ports, so incoming and outgoing flows are rebuilt
 * from the port lists on each call. The parent link is either a lane or, for an attached event,
 * another flow object; climbing that chain to a lane and its pool is how the diagram, the lane and
 * the tracking id are found. Changes to ports, assignments, attached events and parent are
 * reported through property and object events.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.connection.sequenceflow.model.BPDSequenceFlowImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModelFactory;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModelImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.model.bpmn.BpmnAssignment;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnFlow;
import com.alvilin.bpd.model.bpmn.BpmnFlowObject;
import com.alvilin.bpd.model.bpmn.BpmnFlowObjectParent;
import com.alvilin.bpd.model.bpmn.BpmnLane;
import com.alvilin.bpd.model.bpmn.BpmnLaneContainer;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.validators.BPDFlowObjectPropertyValidator;
import com.alvilin.bpd.model.runtime.BPDFlowObjectParent;
import com.alvilin.bpd.model.runtime.BPDPort;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.bpd.model.view.BPDViewFlowObject;
import com.alvilin.bpd.model.view.BPDViewFlowObjectParent;
import com.alvilin.bpd.model.view.BPDViewPort;
import com.alvilin.client.persistence.common.EventSwitch;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.server.tracking.EuidUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDFlowObjectImpl extends BPDFlowObjectImplAG implements
                                                           BPDViewFlowObject,
                                                           BPDViewFlowObjectParent,
                                                           BPDHasAssignment,
                                                           Serializable,
                                                           Cloneable {

    private static final long serialVersionUID = -6662292329095768378L;
    private static final Logger log = Logger.getLogger(BPDFlowObjectImpl.class);

    static final String ELEMENT_NAME = "FlowObject";

    // This field is not persisted, but gets set after reading in an
    // object from the database.
    private BPDFlowObjectParent parent = null;

    /**
     * Builds a flow object without a component; the position is created with this object as its
     * owner.
     */
    BPDFlowObjectImpl(BPDObjectIdImpl id, BPDFlowObjectParent parent) {
        super(id);
        this.parent = parent;
        this.position = new BPDLocationImpl(this);
    }

    /**
     * Builds a flow object around an existing component model and sets the model's back-reference
     * to this object, so the two point at each other from the start.
     */
    BPDFlowObjectImpl(BPDObjectIdImpl id, BPDFlowObjectParent parent,
                      BPDFlowComponentModel model) {
        super(id);
        this.parent = parent;
        this.component = model;
        this.position = new BPDLocationImpl(this);
        model.setFlowObject(this);
    }

    /**
     * Combines the owning diagram's guid with this object's BPMN object id. The object must be
     * reachable from a diagram, since getDiagram returns null otherwise and the cast result is
     * dereferenced.
     */
    public String getTrackingId() {
    	String bpdId = ((BPDBusinessProcessDiagramImpl) getDiagram()).getGuid();
    	String flowObjectId = getBpmnId().getObjectId();
    	return EuidUtils.generateActivityEuid(bpdId, flowObjectId);
    }

    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Returns the port's index in the list matching its direction, or -1 when the port is not in
     * that list.
     */
    int getSequence(BPDPortImpl port) {
  		if (port.isInput())
  			return inputPorts.indexOf(port);
		return outputPorts.indexOf(port);
  	}

  	void moveDown(BPDPortImpl port) throws BpmnException {
        movePort(port, 1);
  	}

  	void moveUp(BPDPortImpl port) throws BpmnException {
        movePort(port, -1);
  	}

    /**
     * Picks the list and the property name fired in the change event from the port's direction.
     */
    private void movePort(BPDPortImpl port, int sequenceIncrement) throws BpmnException {
        if (port.isInput()) {
            movePort(inputPorts, "inputPorts", port, sequenceIncrement);
        } else {
            movePort(outputPorts, "outputPorts", port, sequenceIncrement);
        }
    }

  	/**
  	 * Swaps the port with its neighbour at the target index. For ports [A, B, C] and moving B down
  	 * by 1, currentLocation is 1, newLocation is 2 and the neighbour is C; removing index 1 gives
  	 * [A, C] and inserting B at 2 gives [A, C, B]. Both ports are told their new sequence (B 1 to
  	 * 2, C 2 to 1). A port not in the list, or a move past either end, throws before anything
  	 * changes.
  	 */
  	private void movePort(List ports, String portsProperty, BPDPortImpl port, int sequenceIncrement) throws BpmnException {
        int currentLocation = ports.indexOf(port);

        if (currentLocation < 0) {
           throw new BpmnException("PORT_NOT_FOUND", port.getBpmnId().getObjectId());
        }

        int newLocation = currentLocation + sequenceIncrement;

  		if (newLocation < 0 || newLocation >= ports.size()) {
            throw new BpmnException("PORT_SEQUENCE_OUT_OF_RANGE", Integer.toString(newLocation));
   		}

  		// The copy is taken before the list is changed so listeners receive the old order as the
  		// previous value.
  		List oldPorts = new ArrayList(ports);
        BPDPortImpl otherPortToMove = (BPDPortImpl) ports.get(newLocation);
        ports.remove(currentLocation);
        ports.add(newLocation, port);
        port.reportSequenceChange(currentLocation, newLocation);
        otherPortToMove.reportSequenceChange(newLocation, currentLocation);
  		firePropertyChange(portsProperty, oldPorts, ports);
  	}

	/**
	 * Recreates an input port with its persisted id during restore and attaches it through add, so
	 * the component can still refuse it.
	 */
	protected BPDPortImpl createForRestoreInputPort(BPDObjectIdImpl id, Element element)
        throws BpmnException {
    	if (log.isDebugEnabled())
    		log.debug("createForRestoreInputPort(" + id + ", " + element + ")");
		BPDPortImpl port = new BPDPortImpl(id, true, this);
		add(port);
		return port;
	}

    /**
     * Defaults the new port's position to "topLeft".
     */
    public BPDPort newInputPort() throws BpmnException {
       return newInputPort("topLeft");
    }

    public BPDViewPort newInputPort(String portLocationId)
        throws BpmnException {
        return newPort(portLocationId, true);
    }

    public List getInputPorts() {
		return Collections.unmodifiableList(inputPorts);
	}

	protected BPDPortImpl createForRestoreOutputPort(BPDObjectIdImpl id, Element element)
        throws BpmnException {
    	if (log.isDebugEnabled())
    		log.debug("createForRestoreOutputPort(" + id + ", " + element + ")");
		BPDPortImpl port = new BPDPortImpl(id, false, this);
		add(port);
		return port;
	}

    public BPDPort newOutputPort() throws BpmnException {
        return newOutputPort("topLeft");
    }

    public BPDViewPort newOutputPort(String portLocationId)
        throws BpmnException {
        return newPort(portLocationId, false);
    }

    /**
     * A component that refuses ports of this direction makes this throw; with no component any
     * port is allowed. Without a component the port gets the next id from the diagram factory;
     * with one, the component creates the port itself. The position id is set before add so
     * listeners see a placed port.
     */
    private BPDViewPort newPort(String portLocationId, boolean input)
        throws BpmnException {
        // Do not allow creation of ports on a template if it is a BPDEvent or BPDGateway
        if ((null != getComponent()) && (!this.getComponent().canCreatePort(input))) {
            if (input) {
                throw new BpmnException("TARGET_START_EVENT");
            } else {
                throw new BpmnException("SOURCE_END_EVENT");
            }
        }

		BPDViewPort port = null;

        if (null != getComponent()) {
            if (!getComponent().canCreatePort(input)) {
                return port;
            }
        }

		if (null == this.getComponent()) {
			port = new BPDPortImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), input, this);
		} else {
 			port = getComponent().createPort(input);
		}
		port.setPositionId(portLocationId);
		add(port);

		return port;
	}

	/**
	 * The component, when present, may refuse the port; a refused port is left out of both lists
	 * and no added event is fired.
	 */
	public void add(BPDViewPort port) {
     if ((null == getComponent()) || (getComponent().add(port))) {
		if (port.isInput()) {
			inputPorts.add(port);
		} else {
			outputPorts.add(port);
		}
		fireObjectAdded(port);
    	}

    }

	public List getOutputPorts() {
        return Collections.unmodifiableList(outputPorts);
    }

  	/**
  	 * Detaches the port's flow before removing the port, so no flow keeps pointing at a removed
  	 * port. The component may refuse the removal, in which case the port stays and no event is
  	 * fired.
  	 */
  	void remove(BPDPortImpl port) throws BpmnException {
  		if (null == port) {
   			throw new BpmnException("NULL_ARGUMENT");
  		}

    	if (null != port.getFlow()) {
  			port.setFlow(null);
    	}

  		if ((null == this.getComponent()) || (getComponent().remove(port))) {
			if (port.isInput()) {
  				remove(inputPorts, port);
			} else {
  				remove(outputPorts, port);
			}
  			fireObjectRemoved(port);
  		}
  	}

  	/**
  	 * Matches by BPMN id rather than identity, so a different instance carrying the same id is
  	 * also removed; only the first match is taken out.
  	 */
  	private void remove(ArrayList ports, BPDPortImpl port) {
  		for (int i = 0; i < ports.size(); ++i) {
  			BPDPortImpl bpdPort = (BPDPortImpl) ports.get(i);
  			if (bpdPort.getBpmnId().equals(port.getBpmnId())) {
  				ports.remove(i);
  				return;
  			}
  		}
  	}

    /**
     * This method assumes that the list of outgoing flow lines has a single
     * sequence flow that any of the other flow lines are default flows. If there
     * are multiple sequence flows attached to this flow object and we can't determine
     * which one was meant to be the one that had default flow.
     */
    public BPDSequenceFlowImpl getDefaultSequenceFlow() {
    	// Scans from the end, so when several outgoing flows carry sequence flow models the last
    	// one in output port order is returned; null when none do.
    	List lines = getOutgoingFlowLines();

    	for (int i = lines.size() - 1; i >= 0; --i) {
    		BPDFlowImpl line = (BPDFlowImpl) lines.get(i);
    		if (line.getConnectionModel() instanceof BPDSequenceFlowImpl) {
    			return (BPDSequenceFlowImpl) line.getConnectionModel();
    		}
    	}

    	return null;
    }

  	protected BPDPortImpl getInputPort(BpmnObjectId id) {
 		return getPort(inputPorts, id);
 	}

  	protected BPDPortImpl getOutputPort(BpmnObjectId id) {
    	return getPort(outputPorts, id);
  	}

    /**
     * Linear search by BPMN id; returns null when no port in the list has that id.
     */
    private BPDPortImpl getPort(List ports, BpmnObjectId portId) {
        for (int i = 0; i < ports.size(); i++) {
            BPDPortImpl port = (BPDPortImpl) ports.get(i);

            if (port.getBpmnId().equals(portId)) {
                return port;
            }
        }
        return null;
    }

    /**
     * Climbs to the topmost parent, so an event attached to another flow object reports its host's
     * lane. Null when there is no parent or the top of the chain is not a lane.
     */
    public BpmnLane getLane() {
        BpmnFlowObjectParent parent = getFlowObjectParent();
        if (parent == null) {
            return null;
        }
        while (parent.getFlowObjectParent() != null) {
            parent = parent.getFlowObjectParent();
        }
        if (parent instanceof BpmnLane) {
            return (BpmnLane) parent;
        }
        return null;
    }

    public BpmnFlowObjectParent getFlowObjectParent() {
        return parent;
    }

    /**
     * The new parent must be a lane or a flow object; any other type fails on the cast. An
     * attached event's position id is reset and a free object's coordinates go to 0,0 before the
     * move.
     */
    public void setFlowObjectParent(BpmnFlowObjectParent parent) throws BpmnException {
    	if (log.isDebugEnabled())
    		log.debug("<" + this.getName() + ">.setFlowObjectParent(" + parent + ")");

        if (isAttachedToFlowObject()) {
            setPositionId("topLeft");
        } else {
            getPosition().setXY(0, 0);
        }
    	BpmnFlowObjectParent oldLane = getFlowObjectParent();
    	try {
	    	// Events are switched off so the removal and re-add do not fire their own
	    	// notifications; the finally block turns them back on even when the move throws, and a
	    	// single "parent" change is fired afterwards.
	    	EventSwitch.off();
	    	// Passing false leaves the object's flows connected while it changes parent.
	    	this.remove(false);
	    	if (parent instanceof BPDLaneImpl) {
	    		((BPDLaneImpl) parent).add(this);
	    	} else {
	    		((BPDFlowObjectImpl) parent).add(this);
	    	}
    	} finally {
	    	EventSwitch.on();
    	}
    	this.firePropertyChange("parent", oldLane, getFlowObjectParent());
    }

    /**
     * Sets the parent without touching any container; the containers' add and remove methods call
     * this to keep both sides in step.
     */
    void internalSetParent(BPDFlowObjectParent parent) {
    	if (log.isDebugEnabled())
    		log.debug("<" + this.getName() + ">.internalSetParent(" + parent + ")");
    	BPDFlowObjectParent oldParent = this.parent;
        this.parent = parent;
        this.firePropertyChange("parent", oldParent, this.parent);
    }

    /**
     * Removes every flow on this object's ports. Each getter returns a fresh list built from the
     * ports, so removing a flow inside the loop does not disturb the iteration.
     */
    void disconnect() throws BpmnException
    {
        List incomingFlows = this.getIncomingFlows();

        for (int i = 0; i < incomingFlows.size(); i++)
        {
            BPDFlowImpl flow = (BPDFlowImpl) incomingFlows.get(i);
            flow.remove();
        }

        List outgoingFlows = this.getOutgoingFlows();

        for (int i = 0; i < outgoingFlows.size(); i++)
        {
            BPDFlowImpl flow = (BPDFlowImpl) outgoingFlows.get(i);
            flow.remove();
        }

    }

    public void undelete() {

    	// Ports and flows were disconnected on delete
    	// and can't be regenerated

    }

    public void remove() throws BpmnException {
        this.remove(true);
    }

    /**
     * Does nothing when there is no parent. The object is registered as deleted before the parent
     * removes it, while the parent chain still leads to the diagram.
     */
    public void remove(boolean disconnect) throws BpmnException {
        if (getFlowObjectParent() != null) {
            getDiagramImpl().registerDeleted(this);
            ((BPDFlowObjectParent)getFlowObjectParent()).remove(this, disconnect);
        }
    }

    /**
     * Collects the flows of input ports that have one; ports without a flow are skipped. The
     * result is a new unmodifiable list on every call.
     */
    public List getIncomingFlows() {
    	List incomingFlows = new ArrayList();

    	Iterator it = inputPorts.iterator();
    	while (it.hasNext()) {
    		BPDPortImpl port = (BPDPortImpl) it.next();
    		if ((!port.isInput()) || (null == port.getFlow())) {
    			continue;
    		}
    		incomingFlows.add(port.getFlow());
    	}

        return Collections.unmodifiableList(incomingFlows);
    }

    public List getOutgoingFlows() {
		List outgoingFlows = new ArrayList();

		Iterator it = outputPorts.iterator();
		while (it.hasNext()) {
			BPDPortImpl port = (BPDPortImpl) it.next();
			if ((!port.isOutput()) || (null == port.getFlow())) {
				continue;
			}
			outgoingFlows.add(port.getFlow());
		}

        return Collections.unmodifiableList(outgoingFlows);
	}

    public List getOutgoingFlowLines() {
    	return getOutgoingFlows();
    }

    /**
     * Recreates an assignment with its persisted id during restore and adds it through add so an
     * added event is fired.
     */
    protected BPDAssignmentImpl createForRestoreAssignment(BPDObjectIdImpl id, Element element) {
        BPDAssignmentImpl assignment = new BPDAssignmentImpl(id, this);
        add(assignment);
        return assignment;
    }

    /**
     * Linear search by BPMN id; returns null when no assignment matches.
     */
    protected BPDAssignmentImpl getAssignment(BpmnObjectId objectId) {
      for (int i = 0; i < assignments.size(); i++) {
        BPDAssignmentImpl assignment = (BPDAssignmentImpl) assignments.get(i);
        if (assignment.getBpmnId().equals(objectId)) {
          return assignment;
        }
      }
      return null;
    }

    public void add(BPDAssignmentImpl assignment) {
        assignments.add(assignment);
        fireObjectAdded(assignment);
    }

    /**
     * Returns an unmodifiable copy, so callers can iterate while assignments are added or removed.
     */
    public List/*<BpmnAssignment>*/ getAssignments() {
      return Collections.unmodifiableList(new ArrayList(assignments));
    }

    /**
     * Clears the assignment's parent link only when it was actually removed; an assignment not
     * owned by this object causes an unchecked exception.
     */
    public void remove(BPDAssignmentImpl assignment) {
      if (assignments.remove(assignment)) {
        assignment.clearParent();
        fireObjectRemoved(assignment);
        return;
      }
      else {
        throw new RuntimeException("remove(assignment) called for assignment not associated with this object " + this.getClass().getName() + " " + this.getName());
      }
    }

    public BpmnBusinessProcessDiagram getDiagram() {
    	return getDiagramImpl();
    }

    /**
     * Climbs the parent chain to the top; a diagram is found only when the top is a lane whose
     * pool is a pool implementation, otherwise null. An object with no parent also yields null.
     */
    BPDBusinessProcessDiagramImpl getDiagramImpl() {
    	if (getFlowObjectParent() == null) {
    		return null;
    	}
    	BpmnFlowObjectParent parent = getFlowObjectParent();
    	while (parent.getFlowObjectParent() != null) {
    		parent = parent.getFlowObjectParent();
    	}
    	if (!(parent instanceof BPDLaneImpl)) {
    		return null;
    	}
	   	BpmnLaneContainer container = ((BPDLaneImpl) parent).getPool();
    	if (container instanceof BPDPoolImpl) {
    		return (BPDBusinessProcessDiagramImpl) ((BPDPoolImpl) container).getDiagram();
    	} else {
    		return null;
    	}
    }

    /**
     * The component must not be null. The old component's back-reference is cleared before the new
     * one is linked, so only one component points at this object.
     */
    public void setComponent(BPDFlowComponentModel component) {
    	if (null != getComponent()) {
    		getComponent().setFlowObject(null);
    	}
    	component.setFlowObject(this);
        super.setComponent(component);
    }

    /**
     * A detached object, one without a parent, visits only its component instead of all its
     * properties.
     */
    public void accept(String propertyName, BPDVisitor visitor) throws BpmnException {
    	if (parent != null) {
    		super.accept(propertyName, visitor);
    	} else {
    		visitComponent(visitor);
    	}
    }

    /**
     * Recreates an attached event with its persisted id and this object as parent during restore.
     */
    protected BPDFlowObjectImpl createForRestoreAttachedEvent(BPDObjectIdImpl id, Element element)
        throws BpmnException {
    	BPDFlowObjectImpl flowObject = new BPDFlowObjectImpl(id, this);
    	add(flowObject);
    	return flowObject;
    }

    /**
     * Looks the event up by its BPMN id key; null when none is attached under that id.
     */
    protected BPDFlowObjectImpl getAttachedEvent(BpmnObjectId id) {
        return (BPDFlowObjectImpl) attachedEvents.get(id);
    }

    public BpmnFlowObject createEvent() throws BPDComponentException {
      String NO_NAME_PROVIDED = "NO NAME PROVIDED";

      return createEvent(NO_NAME_PROVIDED, "topLeft");
    }

    /**
     * For BPD only events are supported to be attached to other flow objects.
     */
    public BPDViewFlowObject createEvent(String name, String positionId)
      throws BPDComponentException {

        // The component is created as an event model and given its event type before the flow
        // object is built around it; BpmnException is wrapped into BPDComponentException to fit
        // the declared exception.
        BPDFlowComponentModel model = BPDFlowComponentModelFactory.getInstance("Event").createModel();

        try {
            ((BPDEventImpl) model).setEventType(3);

            BPDFlowObjectImpl flowObject =
                new BPDFlowObjectImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(),
                                      this,
                                      model);
            flowObject.setName(name);
            flowObject.setPositionId(positionId);
            this.add(flowObject);

            return flowObject;
        } catch (BpmnException e) {
            throw new BPDComponentException(e);
        }
    }

    /**
     * A second event with the same BPMN id is rejected. This object must be reachable from a
     * diagram because the new child is registered there, and getDiagramImpl returns null
     * otherwise.
     */
    public void add(BPDFlowObjectImpl flowObject) throws BpmnException {
   	if (attachedEvents.containsKey(flowObject.getBpmnId())) {
  	            throw new BpmnException("FLOW_OBJECT_ALREADY_ATTACHED");
        }
    	attachedEvents.put(flowObject.getBpmnId(), flowObject);
    	flowObject.internalSetParent(this);
    	getDiagramImpl().registerAdded(flowObject);
	    fireObjectAdded(flowObject);
    }

    /**
     * Re-adds a previously removed child; undelete does not restore its ports or flows.
     */
    public void reattachChild(BPDViewFlowObject formerChild) throws BpmnException {
    	BPDFlowObjectImpl child = (BPDFlowObjectImpl) formerChild;
    	add(child);
    	child.undelete();
    }

    public void reattachFlows(List flows) throws BpmnException {
    	getDiagramImpl();
    	Iterator it = flows.iterator();
        while (it.hasNext()) {
        	BPDFlowImpl flow = (BPDFlowImpl) it.next();
	        reattachFlow(flow);
        }
    }

    /**
     * Acts only when the diagram no longer knows the flow: the flow's ports are put back on its
     * source and target before the flow itself is added to the diagram.
     */
    public void reattachFlow(BPDFlowImpl flow) throws BpmnException
    {
        BPDBusinessProcessDiagramImpl diagram = this.getDiagramImpl();

        if (diagram.getFlow(flow.getBpmnId()) == null)
        {
            ((BPDFlowObjectImpl) flow.getSource()).add((BPDViewPort) flow.getSourcePort());
            ((BPDFlowObjectImpl) flow.getTarget()).add((BPDViewPort) flow.getTargetPort());

            diagram.add(flow);
        }
    }

    /**
     * Returns false and does nothing when the object is not attached here. Otherwise its flows are
     * removed only when disconnect is true, and its parent is cleared before the removed event
     * fires.
     */
    public boolean remove(BPDFlowObjectImpl flowObject, boolean disconnect) throws BpmnException
    {
        if (attachedEvents.remove(flowObject.getBpmnId()) != null)
        {
            if (disconnect)
            {
                flowObject.disconnect();
            }

            flowObject.internalSetParent(null);
            fireObjectRemoved(flowObject);
            return true;
        }
        return false;
    }

    /**
     * Returns an unmodifiable copy of the attached events in the map's iteration order.
     */
    public List getAttachedEvents() {
        return Collections.unmodifiableList(new ArrayList(attachedEvents.values()));
    }

    /**
     * Returns the first attached event the filter accepts, in the map's iteration order, or null
     * when none does or nothing is attached.
     */
    BPDFlowObjectImpl findFirstMatchingFilter(BPDFlowObjectFilter filter)
    {
    	if (attachedEvents.isEmpty())
    	{
    		return null;
    	}

    	Iterator it = attachedEvents.values().iterator();

    	while (it.hasNext())
    	{
    		BPDFlowObjectImpl event = (BPDFlowObjectImpl) it.next();

    		if (filter.matches(event))
    		{
    			return event;
    		}
    	}

    	return null;
    }

    /**
     * Writes the component type into the element; createForRestoreComponent reads this attribute
     * back to choose the factory when the object is restored.
     */
    public Element createElement(String elementName) {
    	Element element = super.createElement(elementName);
    	BPDFlowComponentModel component = getComponent();

        if (component != null) {
            element.setAttribute("componentType", component.getComponentType());
        }

        return element;
    }

    protected void visitComponent(BPDVisitor visitor)
        throws BpmnException {

        String valuePropertyName = "component";
        BPDFlowComponentModel value = this.getComponent();

        visitor.preVisit(valuePropertyName, value);
        visitor.visit(valuePropertyName, value);
        visitor.postVisit(valuePropertyName, value);
    }

    /**
     * Builds a fresh component from the factory named by the "componentType" attribute and
     * installs it through setComponent so the back-reference is set; factory failures become
     * BpmnException.
     */
    protected BPDVisitorHost createForRestoreComponent(Element element)
        throws BpmnException {

        if (log.isDebugEnabled()) { log.debug("createForRestoreComponent"); }

        BPDVisitorHost visitorHost = null;

        String componentType = element.getAttributeValue("componentType");

        try {
            BPDFlowComponentModel component = BPDFlowComponentModelFactory.getInstance
                (componentType).createModel();
            this.setComponent(component);
            visitorHost = component;
        } catch (BPDComponentException e) {
            throw new BpmnException("WRAPPED_EXCEPTION", e);
        }

        return visitorHost;
    }

    /**
     * Restores the component only when a "component" child exists. The visitor's parent element is
     * pointed at that child for the visit and set back to the flow object's element afterwards, so
     * later properties are read from the right place.
     */
    protected void visitComponent(Element element, BPDVisitor visitor)
        throws BpmnException {

        if (log.isDebugEnabled()) { log.debug("visitComponent"); }

        String valuePropertyName = "component";

        Element child = element.getChild(valuePropertyName);

        if (child != null) {
            visitor.setParentElement(child);

            // The flow object's element is passed, not the child, because it carries the
            // componentType attribute.
            BPDVisitorHost value = this.createForRestoreComponent(element);
            visitor.preVisit(valuePropertyName, value);
            visitor.visit(valuePropertyName, value);
            visitor.postVisit(valuePropertyName, value);
            visitor.setParentElement(element);
        }
    }

    /**
     * Requires a component; the split and join types come entirely from it.
     */
    public int getSplitType() {
    	return getComponent().getSplitType();
    }

    public int getJoinType() {
    	return getComponent().getJoinType();
    }

	public String toString() {
		return this.getClass().getName() + "(bpmnId=" + getBpmnId() + ", name = " + getName() + ")";
	}

    public boolean hasIncomingFlowWithId(BpmnObjectId flowId) {
		return containsFlowId(this.getIncomingFlows(), flowId);
    }

    public boolean hasOutgoingFlowWithId(BpmnObjectId flowId) {
		return containsFlowId(this.getOutgoingFlows(), flowId);
    }

    /**
     * A null list yields false; otherwise flows are compared by BPMN id.
     */
    private static boolean containsFlowId(List flows, BpmnObjectId flowId) {
    	if (flows == null) {
    		return false;
    	}

        Iterator iter = flows.iterator();

        while (iter.hasNext()) {
			BpmnFlow current = (BpmnFlow)iter.next();

			if (flowId.equals(current.getBpmnId())) {
				return true;
			}
        }

        return false;
     }

    /**
     * Filters a copy of the assignments, keeping those with assign time 1; getPostAssignments
     * keeps those with 2, and any other value appears in neither list.
     */
    public List /*<BpmnAssignment>*/ getPreAssignments() {
        List assignments = getAssignments();
        ArrayList returnAssignments = new ArrayList();

        Iterator iter = assignments.iterator();

        while (iter.hasNext()) {
            BpmnAssignment assignment = (BpmnAssignment) iter.next();

            if (assignment.getAssignTime() == 1) {
                returnAssignments.add(assignment);
            }
        }

        return returnAssignments;
    }

    public List /*<BpmnAssignment>*/ getPostAssignments() {
        List assignments = getAssignments();
        ArrayList returnAssignments = new ArrayList();

        Iterator iter = assignments.iterator();

        while (iter.hasNext()) {
            BpmnAssignment assignment = (BpmnAssignment) iter.next();

            if (assignment.getAssignTime() == 2) {
                returnAssignments.add(assignment);
            }
        }

        return returnAssignments;
    }

    /**
     * The assignment gets the next id from the diagram factory and is added through add so an
     * added event is fired.
     */
    public BpmnAssignment createAssignment(int type) throws BpmnException {
        BPDAssignmentImpl assignment = new BPDAssignmentImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        assignment.setAssignTime(type);
        add(assignment);
        return assignment;
    }

    /**
     * The component and each assignment are pointed back at the clone, and each attached event of
     * this object is cloned and added to the clone. A BpmnException from add is rethrown unchecked
     * because clone cannot declare it.
     */
    public Object clone() throws CloneNotSupportedException {
    	if (log.isDebugEnabled())
    		log.debug("clone() name " + getName());

    	BPDFlowObjectImpl clone = (BPDFlowObjectImpl) super.clone();
    	clone.component.setFlowObject(clone);
    	for (int i = 0; i < clone.assignments.size(); ++i) {
    		((BPDAssignmentImpl) clone.assignments.get(i)).setHasAssignment(clone);
    	}
    	Iterator it = attachedEvents.values().iterator();
    	while (it.hasNext()) {
    		BPDFlowObjectImpl entryClone = (BPDFlowObjectImpl) ((BPDBeanPropertiesWithIdImpl) it.next()).clone();
    		try {
    			clone.add (entryClone);
    		} catch (BpmnException e) {
    			throw new RuntimeException(e);
    		}
    	}
    	return clone;
    }

    /**
     * True when the parent is another flow object, meaning this object is an event attached to it.
     */
    public boolean isAttachedToFlowObject() {
    	return getFlowObjectParent() instanceof BPDFlowObjectImpl;
    }

	/**
	 * Only "name" gets a validator built here, limited to 580 characters; other properties use the
	 * inherited validator.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName)
	{
		if ("name".equals(propertyName))
		{
			BPDFlowObjectPropertyValidator validator = new BPDFlowObjectPropertyValidator();
			validator.setModelObject(this);
			validator.setPropertyName("name");
			validator.setLength(580);
			return validator;
		}

		return super.getPropertyValidator(propertyName);
	}

    @Override
    public void internalFindDependencies(
        ID sourceId, String location, List<PODependency> l)
    {
        // Dependencies of the component are reported under the location with "metricSettings/"
        // appended.
        super.internalFindDependencies(sourceId, location, l);
        if (null != component)
	{
            ((BPDFlowComponentModelImpl)component).internalFindDependencies(
                sourceId, location + "metricSettings/", l);
        }
    }

    @Override
    public boolean updateExternalDependencies(
        Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = super.updateExternalDependencies(dependencyUpdates);
        if (null != component)
	{
            // The non-short-circuit or runs the component update even when the inherited update
            // already changed something, and the result is true when either changed.
            rc |= ((BPDFlowComponentModelImpl)
	                component).updateExternalDependencies(dependencyUpdates);
        }
        return rc;
    }

    /**
     * Overiden so that the order of output ports can be set.
     * 
     * @param element
     * @param visitor
     * @throws BpmnException
     */
    protected void visitOutputPort(Element element, BPDVisitor visitor)
        throws BpmnException
    {
        // Ids still in this set after the loop belong to ports absent from the element and are
        // removed below.
        Set existingIds = getIdsOfExistingObjects(getOutputPorts());

        List children = element.getChildren("outputPort");
        List newPorts = new ArrayList();

        int newPortsCount = children.size();
        for (int i = 0; i < newPortsCount; i++)
        {
            Element child = (Element) children.get(i);

            visitor.setParentElement(child);

            // Each child either updates the port with the same id or creates a new one, and
            // newPorts records them in element order.
            BPDObjectIdImpl objectId = getOrCreateObjectId(child);

            BPDPortImpl outputPort = getOutputPort(objectId);
            if (null != outputPort)
            {
                existingIds.remove(outputPort.getBpmnId());
                outputPort.accept(child, visitor);
            }
            else
            {
                createForRestoreOutputPort(objectId, child).accept(child, visitor);
            }

            newPorts.add(getOutputPort(objectId)); // this does not create
        }

        for (Iterator iterator = existingIds.iterator(); iterator.hasNext();)
        {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            BPDPortImpl bpmnObjectImpl = getOutputPort(objectId);
            if (null != bpmnObjectImpl)
            {
                bpmnObjectImpl.remove();

            }
        }

        // The list is rebuilt from newPorts so the output ports end up in the same order as the
        // element's children.
        outputPorts.clear();

        for (int i = newPortsCount; i > 0; i--)
        {
            outputPorts.add(newPorts.remove(0));
        }
        visitor.setParentElement(element);
    }

    /**
     * True only when the component is an activity whose implementation is a task activity flagged
     * as no task.
     */
    public boolean isTaskActivityNoTask()
    {
         if (!(getComponent() instanceof BPDActivityImpl))
         {
             return false;
         }

         BPDActivityImpl activityObject = (BPDActivityImpl) getComponent();
         BPDActivityImplementation impl = activityObject.getImplementation();

         if (!(impl instanceof BPDTaskActivityImpl))
         {
             return false;
         }

         if (!((BPDTaskActivityImpl) impl).isNoTask())
         {
             return false;
         }

         return true;
    }

	/**
	 * Only detaches the port's flow; the port stays in the input list. An unknown id does nothing.
	 */
	protected void removeInputPort(BpmnObjectId objectId) throws BpmnException
	{
		BPDPortImpl port = this.getInputPort(objectId);

		if (port != null)
		{
			port.setFlow(null);
		}
	}

	/**
	 * Only detaches the port's flow; the port stays in the output list. An unknown id does
	 * nothing.
	 */
	protected void removeOutputPort(BpmnObjectId objectId) throws BpmnException
	{
		BPDPortImpl port = this.getOutputPort(objectId);

		if (port != null)
		{
			port.setFlow(null);
		}
	}

	/**
	 * The component's errors are appended after this object's own, and skipped when there is no
	 * component.
	 */
	public void validate(Collection<ValidationError> validationErrors)
	{
		super.validate(validationErrors);
		if(getComponent()!=null)
		{	getComponent().validate(validationErrors);
		}
	}
}
