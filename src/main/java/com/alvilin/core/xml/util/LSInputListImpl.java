/*
 * A raw ArrayList exposed as an LSInputList; item casts each element, so elements must be LSInput.
 */
package com.alvilin.core.xml.util;

import java.util.ArrayList;

import org.apache.xerces.xs.LSInputList;
import org.w3c.dom.ls.LSInput;

public class LSInputListImpl extends ArrayList implements LSInputList
{
  public int getLength() {
    return size();
  }

  public LSInput item(int index) {
    return (LSInput) get(index);
  }
}
