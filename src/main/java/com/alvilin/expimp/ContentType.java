/*
 * A fixed set of five import/export content types, each identified by a display name. The private
 * constructor means only the constants exist. parse maps a name back to its constant by exact,
 * case-sensitive comparison and returns null for an unknown or null name.
 */
package com.alvilin.expimp;

import java.io.Serializable;

public class ContentType implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final ContentType ALRANO = new ContentType("AlraNo");
  public static final ContentType BPDM = new ContentType("BPDM");
  public static final ContentType MS_VISIO = new ContentType("Microsoft Visio");
  public static final ContentType MS_PROJECT = new ContentType("Microsoft Project");
  public static final ContentType XPDL = new ContentType("XPDL");
  /**
   * parse searches only this array, so any new constant must also be added here.
   */
  private static final ContentType[] ALL = {
    ALRANO,
    BPDM,
    MS_VISIO,
    MS_PROJECT,
    XPDL
  };

  private String name;

  private ContentType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public static ContentType parse(String name) {
    for (int index = 0; index < ALL.length; index++) {
      if (ALL[index].getName().equals(name)) {
        return ALL[index];
      }
    }
    return null;
  }

  public String toString() {
    return name;
  }
}
