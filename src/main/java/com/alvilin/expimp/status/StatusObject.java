/*
 * Holds the identifier of an import or export run as a serializable value. Two instances are equal
 * exactly when their ids are equal, and two null ids count as equal.
 */
package com.alvilin.expimp.status;

import java.io.Serializable;

public class StatusObject implements Serializable {

  private String importExportId;

  public StatusObject() {
  }

  public StatusObject(final String importExportId) {
    this.importExportId = importExportId;
  }

  public String getImportExportId() {
    return importExportId;
  }

  public void setImportExportId(final String importExportId) {
    this.importExportId = importExportId;
  }

  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof StatusObject)) return false;

    final StatusObject object = (StatusObject) o;

    if (importExportId != null ? !importExportId.equals(object.importExportId) : object.importExportId != null) return false;

    return true;
  }

  public int hashCode() {
    // A null id hashes to zero, which matches equals treating two null ids as equal.
    return importExportId != null ? importExportId.hashCode() : 0;
  }
}
