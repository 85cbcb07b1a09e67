/*
 * Local-variable namespace, bound to the tree node's local symbol table.
 */
package com.alvilin.bpd.runtime.engine.js;

public class BPDTWLocalScriptable extends AbstractBPDSymbolTableScriptable {

  public String getClassName() {
    return "BPDTWLocal";
  }
}
