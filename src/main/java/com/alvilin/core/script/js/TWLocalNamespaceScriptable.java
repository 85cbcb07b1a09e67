/*
 * Writable symbol-table namespace named "local", which scripts see as TWLocal.
 */
package com.alvilin.core.script.js;

public class TWLocalNamespaceScriptable extends AbstractMutableTWSymbolTableScriptable
{
  public String getClassName()
  {
    return "TWLocal";
  }

  @Override
  protected String getNSName()
  {
    return "local";
  }

  public Object jsFunction_toString()
  {
    return "[TWLocal]";
  }
}
