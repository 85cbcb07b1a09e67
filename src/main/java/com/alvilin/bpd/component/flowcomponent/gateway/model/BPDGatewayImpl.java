/*
 * Implements a gateway flow component whose outgoing ports are gates. createPort gives a new
 * BPDGateImpl for each output port, and createForRestoreGate builds gates when reading XML and
 * passes them to add. getGate, getGateForPort and getGates all read the inherited gates map. The
 * split/join kind and the gateway type are stored apart, but setBPDGatewayType and
 * getBPDGatewayType, along with the bPDGatewayType property, also expose them as one integer:
 * split/join times 1000 plus type. getSplitType and getJoinType turn the gateway type into fixed
 * codes.
 */
package com.alvilin.bpd.component.flowcomponent.gateway.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.view.BPDViewPort;
import com.alvilin.core.XMLUtilities;
import com.alvilin.data.metric.MultipleMetricSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class BPDGatewayImpl extends BPDGatewayImplAG implements BPDViewGateway,Serializable
{
    /**
     * Used only to log debug output while reading XML.
     */
    private static final org.apache.log4j.Category logger = org.apache.log4j.Category
                .getInstance(BPDGatewayImpl.class);

    /**
     * Used both as the component type and as the BPMN element name.
     */
    public static final String ELEMENT_NAME = "Gateway";

    public static final String PROPERTY_GATEWAY_TYPE = "gatewayType";
    public static final String PROPERTY_SPLIT_JOIN_TYPE = "splitJoinType";

    public BPDGatewayImpl()
    {
        // Gateways show their name by default.
        setNameVisible(Boolean.TRUE);
    }


    /**
     * Splits the combined code into its two parts, for example 2003 gives split/join 2 and gateway
     * type 3. A null argument throws NullPointerException when intValue is called. A negative
     * value gives negative parts, because Java division truncates toward zero.
     */
    public void setBPDGatewayType(Integer gatewayType) throws BpmnException
    {
        int splitJoin = gatewayType.intValue() / 1000;
        int type = gatewayType.intValue() % 1000;
        setSplitJoinType(splitJoin);
        setGatewayType(type);
    }


    public Integer getBPDGatewayType()
    {
        // Rebuilds the combined code, for example split/join 1 and type 5 give 1005. It only
        // undoes setBPDGatewayType while the gateway type stays between 0 and 999.
        return Integer.valueOf(getSplitJoinType() * 1000 + getGatewayType());
    }

    /**
     * A required method to get the component type of the flow component
     * <p/>
     * e.g. "Task", "StartEvent", "ParallelGateway" etc
     *
     * @return String representing the component type
     */
    public String getComponentType()
    {
        return ELEMENT_NAME;
    }

    /**
     * A required method to get the bpmn element name for this component.
     *
     * @return String representing the bpmn element name
     */
    public String getElementName()
    {
        return ELEMENT_NAME;
    }


    public void setGatewayType(int gatewayType)
    {
        // If the value has not changed, the superclass setter is not called at all.
        if (gatewayType == getGatewayType())
        {
            return;
        }
        super.setGatewayType(gatewayType);
    }

    public BpmnGate getGate(BpmnObjectId gateId)
    {
        // Returns null when no gate has that id.
        return (BpmnGate) gates.get(gateId);
    }

    /**
     * Scans every gate in turn and returns the first match, or null if none matches. Since getPort
     * returns the gate itself, this compares the gate's own BPMN id. Each value is cast to
     * BPDGateImpl, so any other type in gates would throw ClassCastException.
     */
    public BpmnGate getGateForPort(BpmnObjectId portId)
    {
        Iterator it = gates.values().iterator();
        while (it.hasNext())
        {
            BPDGateImpl gate = (BPDGateImpl) it.next();
            if (gate.getPort().getBpmnId().equals(portId))
            {
                return gate;
            }
        }
        return null;
    }

    public List getGates()
    {
        // Returns a snapshot: later changes to gates do not show up in it, and callers cannot
        // change it.
        return Collections.unmodifiableList(new ArrayList(gates.values()));
    }

    public BPDViewPort createPort(boolean input)
    {
        // Input ports are plain superclass ports. Output ports become gates with a fresh id from
        // the diagram factory.
        if (input)
        {
            return super.createPort(input);
        }
        return new BPDGateImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), input, getFlowObject());
    }

    protected BPDGateImpl createForRestoreGate(BPDObjectIdImpl id, Element element) throws BpmnException
    {
        // The gate counts as an input when an "input" child element is present, whatever that
        // child contains.
        boolean input = element.getChild("input") != null;
        BPDGateImpl gate = new BPDGateImpl(id, input, getFlowObject());
        // The restored gate is registered through add before it is returned to the caller.
        add(gate);
        return gate;
    }

    public int getSplitType()
    {
        // Gateway type 1 maps to 3, types 3 and 4 map to 2, and type 5 maps to 1. Type 2 and any
        // other value throw RuntimeException.
        switch (getGatewayType())
        {
            case 1:
                return 3;
            case 2:
                throw new RuntimeException("Not implemented yet, type = COMPLEX_GATEWAY_TYPE");
            case 3:
                return 2;
            case 4:
                return 2;
            case 5:
                return 1;
            default:
                throw new RuntimeException("Unknown gateway type: " + getGatewayType());
        }
    }


    public int getJoinType()
    {
        // Differs from getSplitType in one case: type 4 throws here, while there it gives 2. The
        // mapping is 1 to 3, 3 to 2 and 5 to 1.
        switch (getGatewayType())
        {
            case 1:
                return 3;
            case 2:
                throw new RuntimeException("Not implemented yet");
            case 3:
                return 2;
            case 4:
                throw new RuntimeException("Not implemented yet, type: COMPLEX_GATEWAY_TYPE");
            case 5:
                return 1;
            default:
                throw new RuntimeException("Unknown gateway type: " + getGatewayType());
        }
    }

    public void propertiesFromXML(Element element) throws BpmnException
    {
        super.propertiesFromXML(element);
        // The guard skips turning the element into a string when debug logging is off.
        if (logger.isDebugEnabled())
        {
            logger.debug("propertiesFromXML() is invoked, element = " + XMLUtilities.getXMLAsString(element));
        }
    }

    protected void gatewayTypeFromXML(Element element) throws BpmnException
    {
        // The superclass reads the gateway type first, and only after that is the element logged.
        super.gatewayTypeFromXML(element);
        if (logger.isDebugEnabled())
        {
            logger.debug("gatewayTypeFromXML() is invoked, element = " + XMLUtilities.getXMLAsString(element));
        }
    }

    public Collection<String> getPropertyNames()
    {
        // Appends to the collection that the superclass returns, so that collection must be
        // modifiable.
        Collection<String> names = super.getPropertyNames();
        names.add("bPDGatewayType");
        return names;
    }

    public Object getPropertyValue(String propertyName)
    {
        // The virtual property is computed on each call through getBPDGatewayType, and every other
        // name goes to the superclass.
        if ("bPDGatewayType".equals(propertyName))
        {
            return getBPDGatewayType();
        }
        return super.getPropertyValue(propertyName);
    }

    public MultipleMetricSettings getMetricSettings()
    {
        return null;
    }

}
