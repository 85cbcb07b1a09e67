package com.alvilin.expimp.status;

/**
 * Reports that one more item was exported: its position in the run (counted from 0) and its name.
 */
public class ExportItem extends StatusObject {

  private int itemNumber;
  private String itemName;

  /**
   * Leaves itemNumber at 0 and itemName null until the setters run; the id is left to
   * StatusObject's no-argument constructor.
   */
  public ExportItem() {
  }

  public ExportItem(final String importExportId, final int itemNumber, final String itemName) {
    super(importExportId);
    this.itemNumber = itemNumber;
    this.itemName = itemName;
  }

  public int getItemNumber() {
    return itemNumber;
  }

  public void setItemNumber(final int itemNumber) {
    this.itemNumber = itemNumber;
  }

  public String getItemName() {
    return itemName;
  }

  public void setItemName(final String itemName) {
    this.itemName = itemName;
  }

  public String toString() {
    return "ExportItem(" + getImportExportId() + ", " + itemNumber + ", " + itemName + ")";
  }
}
