/*
 * Scenario context for a simulation run. It reports itself as a simulation, neither historical nor
 * ad hoc, and hands out the scenario and the map of diagrams to profile strings given at
 * construction. The user model is built lazily from this context on the first call to
 * getSimScenarioUserModel. Snapshot versioning contexts are converted once and kept in a
 * per-instance cache.
 */
package com.alvilin.optimizer.scenario;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.SimulationScenario;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.optimizer.scenario.util.SimScenarioUserModel;
import com.alvilin.optimizer.scenario.util.UserModel;
import com.alvilin.simulation.bpd.factory.BPDSimulationConfigurationException;

import java.util.Map;

public class GHDSimulationScenarioContext implements SimulationScenarioContext {

  private final SimulationScenario scenario;
  private SimScenarioUserModel userModel;

  /**
   * Keyed by a versioning context paired with a diagram reference; the map is held exactly as
   * passed to the constructor.
   */
  private final Map<Pair<VersioningContext, Reference<POType.BPD>>, String> diagramsAndProfiles;

  private final Map<VersioningContext, VersioningContext> snapshotContexts = CollectionsFactory.newHashMap();

  public GHDSimulationScenarioContext(SimulationScenario scenario, Map<Pair<VersioningContext, Reference<POType.BPD>>, String> diagramsAndProfiles) {
    this.scenario = scenario;
    this.diagramsAndProfiles = diagramsAndProfiles;
  }

  public Map<Pair<VersioningContext, Reference<POType.BPD>>, String> enumerateDiagramsAndProfiles() {
    return diagramsAndProfiles;
  }

  public SimScenarioUserModel getSimScenarioUserModel() {
    if(userModel == null) {
      try {
        userModel = SimScenarioUserModel.build(this);
      } catch (BPDSimulationConfigurationException e) {
        // The checked configuration error is rethrown unchecked, and userModel stays null, so the
        // next call tries to build it again.
        throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
      }
    }
    return userModel;
  }

  public boolean isHistorical() {
    return false;
  }

  public boolean isSimulation() {
    return true;
  }

  public boolean isAdHoc() {
    return false;
  }

  public SimulationScenario getScenario() {
    return scenario;
  }

  /**
   * Returns null until getSimScenarioUserModel has been called once, since only that method builds
   * the model.
   */
  public UserModel getUserModel() {
    return userModel;
  }

  /**
   * Returns a snapshot versioning context corresponding to the given versioning context.
   * Contexts already converted by this method are cached and reused instead of calling
   * VersioningContext.toSnapshot() again.
   *
   * @param context the versioning context that should be used to create a snapshot
   * @return the snapshot context corresponding to the given context
   */
  public VersioningContext getSnapshotContext(final VersioningContext context) {
    VersioningContext rc = snapshotContexts.get(context);
    // Example: two calls with the same context instance run toSnapshot once, and the second call
    // finds the cached result.
    if(rc == null) {
      rc = VersioningContext.toSnapshot(context);
      snapshotContexts.put(context, rc);
    }
    return rc;
  }
}
