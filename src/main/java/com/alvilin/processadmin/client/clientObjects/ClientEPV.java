/*
 * Holds one EPV as a client object: its id, name, description, the snapshot it belongs to and its
 * list of ClientEPVVariable entries. Every field starts null and is filled only through the
 * setters, with no checks or copies.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

import java.util.List;

public class ClientEPV extends AbstractClientObject {

  private static final long serialVersionUID = 2678860682924033797L;
  private String epvId = null;
  private String epvName = null;
  private String epvDescription = null;
  private String snapshotId = null;
  private List<ClientEPVVariable> variables = null;

  /**
   * The generic id of this object is the EPV id, so getId and setId read and write epvId.
   */
  public String getId() {
    return epvId;
  }

  public void setId(String epvId) {
    this.epvId = epvId;
  }

  public String getEpvName() {
    return epvName;
  }

  public void setEpvName(String epvName) {
    this.epvName = epvName;
  }

  public String getSnapshotId() {
    return snapshotId;
  }

  public void setSnapshotId(String snapshotId) {
    this.snapshotId = snapshotId;
  }

  public String getEpvDescription() {
    return epvDescription;
  }

  public void setEpvDescription(String epvDescription) {
    this.epvDescription = epvDescription;
  }

  public List<ClientEPVVariable> getVariables() {
    return variables;
  }

  public void setVariables(List<ClientEPVVariable> variables) {
    this.variables = variables;
  }
}
