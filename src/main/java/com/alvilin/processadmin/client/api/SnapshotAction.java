/*
 * Lists the three snapshot actions passed to modifySnapshot, each tied to a fixed integer code.
 */
package com.alvilin.processadmin.client.api;

import java.io.Serializable;

public enum SnapshotAction implements Serializable {
  DEACTIVATE(0),
  MAKE_DEFAULT(1),
  UNINSTALL(2);


  private int value;
  SnapshotAction(int value) {
    this.value = value;
  }

  public int intValue()
  {
    return value;
  }





}
