/*
 * Builds a namespace scriptable of type T under the given parent scope.
 */
package com.alvilin.core.script.js;

import org.mozilla.javascript.Scriptable;

public interface NamespaceScriptableFactory<T extends Scriptable>
{
  T create(Scriptable parent);
}
