/*
 * Kind flags, the scenario of type S, and the user model shared by every scenario context.
 */
package com.alvilin.optimizer.scenario;

import com.alvilin.optimizer.scenario.util.UserModel;

import java.io.Serializable;

public interface ScenarioContext<S> extends Serializable {

  boolean isHistorical();

  boolean isSimulation();

  boolean isAdHoc();

  S getScenario();

  UserModel getUserModel();
}
