/*
 * Serializable holder for an authoring environment's name, which is fixed at construction, and a
 * distributed-events flag that its setter can switch later.
 */
package com.alvilin.data.author;

import java.io.Serializable;

/**
 * The configuration of an Authoring system
 */
public class AuthorEnvironmentConfig implements Serializable {

   private String environmentName;
   /**
    * Starts from the constructor argument and may be changed afterwards, so readers see the latest
    * value set.
    */
   private boolean distributedEventsEnabled;

  public AuthorEnvironmentConfig(String environmentName, boolean distributedEventsEnabled) {
    this.environmentName = environmentName;
    this.distributedEventsEnabled = distributedEventsEnabled;
  }

  public String getEnvironmentName() {
    return environmentName;
  }

  public void setDistributedEventsEnabled(boolean distributedEventsEnabled) {
    this.distributedEventsEnabled = distributedEventsEnabled;
  }

  public boolean isDistributedEventsEnabled() {
    return distributedEventsEnabled;
  }
}
