package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

/**
 * Client-side holder for one environment variable of a snapshot: its name, its value and the
 * external form of its reference, which serves as its id.
 */
public class ClientEnvironmentVariable extends AbstractClientObject {

  private static final long serialVersionUID = 1L;
  private String name = null;
  private String value = null;
  private String envVarRef = null;

  /**
   * Leaves name, value and envVarRef all null, so getId also returns null until setEnvVarRef is
   * called.
   */
  public ClientEnvironmentVariable() {
  }

  public ClientEnvironmentVariable(String name, String value, String envVarRef) {
    this.name = name;
    this.value = value;
    this.envVarRef = envVarRef;
  }

  /**
   * The id is the reference itself, so setEnvVarRef changes the id as well.
   */
  public String getId() {
    return envVarRef;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getEnvVarRef() {
    return envVarRef;
  }

  public void setEnvVarRef(String envVarRef) {
    this.envVarRef = envVarRef;
  }
}
