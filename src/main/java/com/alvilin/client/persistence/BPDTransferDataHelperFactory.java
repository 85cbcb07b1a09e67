/*
 * Factory for versioned library BPDs; its default create path gives each new diagram helper a
 * freshly generated GUID. A shared instance is built eagerly at class load, and public
 * constructors also allow separate instances, with or without a persistence delegate. Two private
 * helpers build per-diagram maps. One is an empty placeholder for simulation scenario names. The
 * other maps the key "Activity" to location strings for every flow object whose component is an
 * activity.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BPDTransferDataHelperFactory extends AbstractLibraryPOFactory<POType.BPD, BPDTransferDataHelper>
{
    private static final Logger log = Logger.getLogger(BPDTransferDataHelperFactory.class);

    static BPDTransferDataHelperFactory factory = new BPDTransferDataHelperFactory();

    public BPDTransferDataHelperFactory(PersistenceServicesDelegate psDelegate)
    {
        super(psDelegate);
    }

    public BPDTransferDataHelperFactory()
    {
        super();
    }

    public static BPDTransferDataHelperFactory getInstance()
    {
        return factory;
    }

    protected POType.BPD getPOType()
    {
        return POType.BPD;
    }

    public BPDTransferDataHelper create()
    {
        return createBusinessProcessDiagram(true);
    }

    /**
     * Creates and returns a new BusinessProcessDiagram object.
     *
     * @return a new empty BusinessProcessDiagram.
     */
    public BPDTransferDataHelper createBusinessProcessDiagram()
    {
        return create();
    }

    /**
     * With false, the GUID is left as the new helper sets it. In both cases the helper's
     * constructor has already turned tracking on and SPC off.
     */
    public BPDTransferDataHelper createBusinessProcessDiagram(boolean generateGuid)
    {
        BPDTransferDataHelper bpd = new BPDTransferDataHelper();
        if (generateGuid)
        {
            bpd.setGuid(GUID.generateGUID());
        }
        return bpd;
    }

    private Map<BpmnObjectId, String> getSimulationScenarioNames()
    {
        // Returns a new empty map on every call; no scenario names are gathered here.
        return CollectionsFactory.newHashMap();
    }

    private Map<String, List<String>> getDependencyLocations(BPDTransferDataHelper po)
    {
        Map<String, List<String>> typeToDependencyLocations = CollectionsFactory.newHashMap();

        List<String> activityLocations = CollectionsFactory.newArrayList();
        // po must already carry a diagram, because getDiagram returns the field as stored.
        for (Object o : po.getDiagram().getAllFlowObjects())
        {
            // Flow objects come back untyped and are cast. Only those whose component is a
            // BPDActivityImpl are kept.
            BPDFlowObject flowObject = (BPDFlowObject) o;
            BPDFlowComponentModel comp = flowObject.getComponent();
            if (comp instanceof BPDActivityImpl)
            {
                // The location format is object id, a slash, then the name; for example, id 12
                // named Review gives "12/Review".
                activityLocations.add(flowObject.getBpmnId().getObjectId() + "/" + flowObject.getName());
            }
        }
        // The Activity key is added only when at least one activity exists, so a diagram with none
        // gives an empty map rather than a key with an empty list.
        if (!activityLocations.isEmpty())
        {
            typeToDependencyLocations.put("Activity", activityLocations);
        }

        return typeToDependencyLocations;
    }


}
