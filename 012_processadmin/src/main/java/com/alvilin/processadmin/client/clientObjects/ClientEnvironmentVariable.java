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
  private String reference = null;

  public ClientEnvironmentVariable() {
  }

  public ClientEnvironmentVariable(String name, String value, String reference) {
    this.name = name;
    this.value = value;
    this.reference = reference;
  }

  public String getId() {
    return reference;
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

  public String getReference() {
    return reference;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }
}
