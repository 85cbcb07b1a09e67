package com.alvilin.expimp.status;

/**
 * Reports how many items the run will have imported in all.
 */
public class ImportItemCount extends StatusObject {

  private int count;

  /**
   * Leaves count at 0 until setCount is called; the id is left to StatusObject.
   */
  public ImportItemCount() {
  }

  public ImportItemCount(final String importExportId, final int count) {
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
    return "ImportItemCount(" + getImportExportId() + ", " + count + ")";
  }
}
