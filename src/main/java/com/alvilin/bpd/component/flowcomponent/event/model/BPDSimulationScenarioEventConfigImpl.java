/*
 * Holds the simulation scenario settings for one event and keeps a back-reference to that event
 * for diagram lookup and removal. Its execution-time distribution list gets a fixed set of
 * defaults when it is requested through the "with default" accessor and found empty. That accessor
 * is also exposed as a read-only pseudo-property. Restoring from XML and cloning both attach a
 * BPDDataDistributionListImpl owned by the current instance.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDDataDistributionListImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDDataDistribution;
import com.alvilin.bpd.model.runtime.BPDDataDistributionList;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.data.analysis.NormalDistribution;
import com.alvilin.data.analysis.Range;
import com.alvilin.data.analysis.SingleValue;
import com.alvilin.data.analysis.UniformDistribution;

import java.util.Collection;

import org.jdom.Element;

public class BPDSimulationScenarioEventConfigImpl extends BPDSimulationScenarioEventConfigImplAG
{
	public static final String PROPERTY_EXEC_TIME_DISTRIBUTIONS_WITH_DEFAULT = "execTimeDistributionsWithDefault";

	public static final String ELEMENT_NAME = "SimulationScenarioConfig";      
	
	private BPDEventImpl event;

    public BPDSimulationScenarioEventConfigImpl(BPDObjectIdImpl id, BPDEventImpl event)
    {
        super(id);
        this.event = event;
    }
    
    public String getElementName()
    {
    	return ELEMENT_NAME;
    }
    
    public BPDEventImpl getEvent()
    {
        return event;
    }
    
    public BpmnBusinessProcessDiagram getDiagram()
	{
		return event.getDiagram();
	}    

    /**
     * Delegates to the owning event, which removes this config from its own collection.
     */
    public void remove()
    {
    	event.removeSimulationScenarioEventConfig(this);
    }
    
    /**
     * Defaults are added only when the list returned by getExecTimeDistributions has no entries; a
     * non-empty list is returned as it is.
     */
    public BPDDataDistributionList getExecTimeDistributionsWithDefault()
    {
        BPDDataDistributionList rc = getExecTimeDistributions();
        if (rc.getDistributions().size() == 0)
        {
        	addDefaultExecTimeDistributions(rc);
        }
        
        return rc;
    }

    /**
     * Adds three entries built around 600.0: a single value, a uniform distribution over
     * Range.fromCenter(600.0, 300.0), and a normal distribution with 120.0 over the same range.
     * The normal entry is the one marked as selected.
     */
    protected void addDefaultExecTimeDistributions(BPDDataDistributionList list)
    {
    	list.addDataDistribution().setDistribution(new SingleValue(600.0));
    	list.addDataDistribution().setDistribution(new UniformDistribution(Range.fromCenter(600.0, 300.0)));
    	BPDDataDistribution nd = list.addDataDistribution();
    	nd.setDistribution(new NormalDistribution(600.0, 120.0, Range.fromCenter(600.0, 300.0)));
    	list.setSelectedDistributionId(nd.getBpmnId());
    }
    
    /**
     * Replaces any existing list with a new, empty one owned by this config; the element argument
     * is not read here.
     */
    protected BPDVisitorHost createForRestoreExecTimeDistributions(Element element) throws BpmnException
    {
    	execTimeDistributions = new BPDDataDistributionListImpl(this);
    	
    	return (BPDDataDistributionListImpl)execTimeDistributions;
    }    
    
    @Override
    public Collection<String> getPropertyNames()
    {
    	Collection<String> properties = super.getPropertyNames();
    	properties.add(PROPERTY_EXEC_TIME_DISTRIBUTIONS_WITH_DEFAULT);
    	
    	return properties;
    }
    
    /**
     * The pseudo-property goes through the defaulting accessor, so reading it can add the default
     * distributions.
     */
    public Object getPropertyValue(String propertyName)
    {
    	if (PROPERTY_EXEC_TIME_DISTRIBUTIONS_WITH_DEFAULT.equals(propertyName))
    	{
    		return getExecTimeDistributionsWithDefault();
    	}

    	return super.getPropertyValue(propertyName);
    }
    
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		// The clone's distribution list is re-owned by the clone; this requires
		// execTimeDistributions to be a non-null BPDDataDistributionListImpl.
		BPDSimulationScenarioEventConfigImpl clone = (BPDSimulationScenarioEventConfigImpl)super.clone();

		((BPDDataDistributionListImpl)clone.execTimeDistributions).setOwner(clone);
		
    	return clone;
	}    
}
