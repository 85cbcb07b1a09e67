package com.alvilin.expimp.status;

/**
 * Reports how many items the run will have exported in all.
 */
public class ExportItemCount extends StatusObject {

  private int count;

  /**
   * Leaves count at 0 until setCount is called; the id is left to StatusObject.
   */
  public ExportItemCount() {
  }

  public ExportItemCount(final String importExportId, final int count) {
    super(importExportId);
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  public void setCount(final int count) {
    this.count = count;
  }

  public String toString() {
    return "ExportItemCount(" + getImportExportId() + ", " + count + ")";
  }
}
