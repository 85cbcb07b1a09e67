/*
 * Scenario context whose scenario is a historical scenario.
 */
package com.alvilin.optimizer.scenario;

import com.alvilin.client.persistence.HistoricalScenario;

public interface HistoricalScenarioContext extends ScenarioContext<HistoricalScenario> {
}
