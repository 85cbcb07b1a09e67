/*
 * Ties a simulation scenario configuration to its owning activity, which supplies the diagram and
 * performs removal. It adds a read-only property, execTimeDistributionsWithDefault, that fills an
 * empty execution-time list with three default distributions and selects the normal one. Cloning
 * and restoring from XML both make sure the execution-time list is owned by this object.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model;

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

public class BPDSimulationScenarioActivityConfigImpl extends BPDSimulationScenarioActivityConfigImplAG
{
    // Property names (must match the class attributes)
    public static final String PROPERTY_SIMULATE_SUB_PROCESS = "simulateSubProcess";

    /**
     * Only readable: getPropertyValue answers this name, but this class has no setter branch for
     * it.
     */
    public static final String PROPERTY_EXEC_TIME_DISTRIBUTIONS_WITH_DEFAULT = "execTimeDistributionsWithDefault";

    public static final String ELEMENT_NAME = "SimulationScenarioConfig";

    /**
     * Owning activity; getDiagram and remove both dereference it, so it has to be set before those
     * calls.
     */
    private BPDActivityImpl activity;

    public BPDSimulationScenarioActivityConfigImpl(BPDObjectIdImpl id, BPDActivityImpl activity)
    {
        super(id);
        this.activity = activity;
    }

    public BPDActivityImpl getActivity()
    {
        return activity;
    }

    public String getElementName()
    {
        return ELEMENT_NAME;
    }

    public BpmnBusinessProcessDiagram getDiagram()
    {
        return activity.getDiagram();
    }

    public void remove()
    {
        activity.removeSimulationScenarioActivityConfig(this);
    }

    public Collection<String> getPropertyNames()
    {
        Collection<String> properties = super.getPropertyNames();
        properties.add(PROPERTY_EXEC_TIME_DISTRIBUTIONS_WITH_DEFAULT);
        return properties;
    }

    public Object getPropertyValue(String propertyName)
    {
        if ("execTimeDistributionsWithDefault".equals(propertyName))
        {
            return getExecTimeDistributionsWithDefault();
        }
        else
        {
            return super.getPropertyValue(propertyName);
        }
    }

    /**
     * Reading this property can change the model: for an empty list the defaults are added to the
     * real list, so later calls find it non-empty and add nothing more.
     */
    public BPDDataDistributionList getExecTimeDistributionsWithDefault()
    {
        BPDDataDistributionList rc = this.getExecTimeDistributions();
        if (rc.getDistributions().size() == 0)
        {
            addDefaultExecTimeDistributions(rc);
        }

        return rc;
    }

    protected void addDefaultExecTimeDistributions(BPDDataDistributionList list)
    {
        // All three defaults are built around 30 * 60 = 1800: first a single value of 1800, then a
        // uniform distribution over Range.fromCenter(1800, 1800).
        list.addDataDistribution().setDistribution(new SingleValue(30.0 * 60.0));
        list.addDataDistribution().setDistribution(new UniformDistribution(Range.fromCenter(30.0 * 60.0, 30.0 * 60.0)));
        // The normal distribution is added last and selected as the default
        BPDDataDistribution normalDistribution = list.addDataDistribution();
        // Normal distribution with arguments 1800 and 300 (5 * 60), bounded by
        // Range.fromCenter(1800, 900).
        normalDistribution.setDistribution(new NormalDistribution(30.0 * 60.0, 5.0 * 60.0, Range.fromCenter(30.0 * 60.0, 15.0 * 60.0)));
        list.setSelectedDistributionId(normalDistribution.getBpmnId());
    }

    /**
     * The superclass clone copies execTimeDistributions; setOwner then makes that copied list
     * belong to the new clone rather than to whatever owner the copy carried over.
     */
    public Object clone() throws CloneNotSupportedException
    {
        BPDSimulationScenarioActivityConfigImpl clone = (BPDSimulationScenarioActivityConfigImpl) super.clone();

        ((BPDDataDistributionListImpl)clone.execTimeDistributions).setOwner(clone);
        return clone;
    }

    /**
     * Restoring from XML discards the current list and starts a fresh one owned by this config,
     * which the visitor then fills; no property change event fires for the swap.
     */
    protected BPDVisitorHost createForRestoreExecTimeDistributions(Element element) throws BpmnException
    {
        execTimeDistributions = new BPDDataDistributionListImpl(this);
        return (BPDDataDistributionListImpl) execTimeDistributions;
    }

}
