/*
 * Wraps one environment variable for scripts and exposes its name. Instances come from Java code,
 * such as the non-intermediate children built by TWEnvIntermediateScriptable.getChildren, because
 * construction from script always fails. getName raises a script error when no variable has been
 * set.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TWEnvironmentVariableScriptable extends ScriptableObject
{
  private static final String CLASS_NAME = "TWEnvironmentVariable";

  private EnvironmentVariable variable = null;

  public TWEnvironmentVariableScriptable()
  {
    super();
  }

  public TWEnvironmentVariableScriptable(EnvironmentVariable variable)
  {
    super();
    this.variable = variable;
  }

  /**
   * Always fails, as instances of this type cannot be created from script.
   * 
   * @return nothing
   */
  public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
  {
    throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed",
        CLASS_NAME));
  }

  /**
   * Fails with a script runtime error when the no-argument constructor was used and setVariable
   * was never called.
   */
  private void vaildateInitialization()
  {
    if (variable == null)
      throw Context.reportRuntimeError(MessageCache.getInstance().getMessage(
          "bpd.runtime.engine.js.TWProcessInstance.uninitialized"));
  }

  public EnvironmentVariable getVariable()
  {
    return variable;
  }

  public void setVariable(EnvironmentVariable variable)
  {
    this.variable = variable;
  }

  public String getClassName()
  {
    return CLASS_NAME;
  }

  public String jsFunction_getName()
  {
    vaildateInitialization();
    return variable.getName();
  }

  /**
   * Declared to return a namespace, but it always gives null, which reaches the script as null.
   */
  public TWEnvironmentNamespaceScriptable jsFunction_getParent() throws AlraNoException
  {
    // No parents
    return null;
  }
}
