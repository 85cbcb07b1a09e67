/*
 * Scenario context for simulation scenarios that supplies the profile chosen for each diagram in
 * each versioning context, the user model, and the snapshot context that matches an assignee's
 * context.
 */
package com.alvilin.optimizer.scenario;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.SimulationScenario;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.optimizer.scenario.util.SimScenarioUserModel;

import java.util.Map;

public interface SimulationScenarioContext extends ScenarioContext<SimulationScenario>
{
   /**
    * Each key pairs a versioning context with a BPD reference, and each value is that diagram's
    * profile string.
    */
   public Map<Pair<VersioningContext, Reference<POType.BPD>>, String> enumerateDiagramsAndProfiles();

   public SimScenarioUserModel getSimScenarioUserModel();

   public VersioningContext getSnapshotContext(VersioningContext assigneeContext);
}
