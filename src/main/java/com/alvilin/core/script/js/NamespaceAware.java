/*
 * Contract for objects that register their child namespaces when asked.
 */
package com.alvilin.core.script.js;

public interface NamespaceAware
{
  void registerNamespaces();
}
