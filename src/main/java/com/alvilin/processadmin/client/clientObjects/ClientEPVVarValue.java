package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

/**
 * Client-side holder for one value of an EPV variable, with the time it takes effect and who
 * changed it last; times are milliseconds since 1970.
 */
public class ClientEPVVarValue extends AbstractClientObject {

  private static final long serialVersionUID = 1L;
  /**
   * The id, value and modifiedBy stay null until their setters are called.
   */
  private String id = null;
  private String value = null;
  /**
   * effectiveDate and modifiedDate are primitive longs, so an unset date reads as 0 rather than
   * null.
   */
  private long effectiveDate;
  private String modifiedBy = null;
  private long modifiedDate;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public long getEffectiveDate() {
    return effectiveDate;
  }

  public void setEffectiveDate(long effectiveDate) {
    this.effectiveDate = effectiveDate;
  }

  public String getModifiedBy() {
    return modifiedBy;
  }

  public void setModifiedBy(String modifiedBy) {
    this.modifiedBy = modifiedBy;
  }

  public long getModifiedDate() {
    return modifiedDate;
  }

  public void setModifiedDate(long modifiedDate) {
    this.modifiedDate = modifiedDate;
  }
}
