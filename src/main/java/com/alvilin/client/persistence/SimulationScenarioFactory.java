/*
 * Builds SimulationScenario objects through a single instance created at class load and returned
 * by getInstance; every create path ends in createSimulationScenario(boolean).
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class SimulationScenarioFactory extends AbstractLibraryPOFactory<POType.SimulationScenario, SimulationScenario> {

    private static final Category logCat = Logger.getLogger(SimulationScenarioFactory.class);

    static SimulationScenarioFactory factory = new SimulationScenarioFactory();

    private SimulationScenarioFactory() {
    }

    public static SimulationScenarioFactory getInstance() {
        return factory;
    }

    protected POType.SimulationScenario getPOType() {
        return POType.SimulationScenario;
    }

    public SimulationScenario createSimulationScenario() {
        return create();
    }

    public SimulationScenario create() {
        return createSimulationScenario(true);
    }

    /**
     * create() and createSimulationScenario() pass true, so their scenarios get a freshly
     * generated GUID; false leaves the GUID as the constructor left it.
     */
    public SimulationScenario createSimulationScenario(boolean generateGuid) {
        SimulationScenario scenario = new SimulationScenario();
        if (generateGuid) {
            scenario.setGuid(GUID.generateGUID());
        }
        return scenario;
    }

}
