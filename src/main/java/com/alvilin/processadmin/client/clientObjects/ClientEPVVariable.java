/*
 * Holds one EPV variable for the client: its own id, the ids of the EPV and snapshot it belongs
 * to, its name, description, current value as a string and a list of ClientEPVVarValue entries.
 * All fields start null and are set only through the setters, with no checks or copies.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

import java.util.List;

public class ClientEPVVariable extends AbstractClientObject {

  private static final long serialVersionUID = -2839782651553943971L;
  private String snapshotId = null;
  private String epvId = null;
  private String epvVariableId = null;
  private String name = null;
  private String description = null;
  private String currentValue = null;
  /**
   * Null until setValues is called; the getter hands back the same list reference that was stored.
   */
  private List<ClientEPVVarValue> values = null;

  /**
   * getId reports epvVariableId, not epvId; the owning EPV's id has its own getter.
   */
  public String getId() {
    return epvVariableId;
  }

  public void setId(String epvVariableId) {
    this.epvVariableId = epvVariableId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getCurrentValue() {
    return currentValue;
  }

  public void setCurrentValue(String currentValue) {
    this.currentValue = currentValue;
  }

  public String getSnapshotId() {
    return snapshotId;
  }

  public void setSnapshotId(String snapshotId) {
    this.snapshotId = snapshotId;
  }

  public String getEpvId() {
    return epvId;
  }

  public void setEpvId(String epvId) {
    this.epvId = epvId;
  }

  public List<ClientEPVVarValue> getValues() {
    return values;
  }

  public void setValues(List<ClientEPVVarValue> values) {
    this.values = values;
  }
}
