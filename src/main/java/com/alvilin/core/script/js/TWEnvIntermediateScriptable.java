/*
 * Wraps an intermediate environment variable so scripts can read its name and move to its parent
 * or its children. Each navigation result is built by makeIntermediate, which copies the toolkit
 * flag, toolkit name and model flag from the current object. The result is then given a variable
 * and initialized in this object's scope. Children that are themselves intermediate become new
 * objects of this class, and the rest become TWEnvironmentVariable wrappers. The functions that
 * need the variable fail with a script error until setVariable has been called.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class TWEnvIntermediateScriptable extends AbstractTWEnvLookupScriptable
{
  private static final String CLASS_NAME = "TWEnvIntermediate";

  private EnvironmentVariable variable = null;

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
   * Copies only the lookup flags, not the variable; callers set the variable and initialize the
   * result themselves.
   */
  public static TWEnvIntermediateScriptable makeIntermediate(AbstractTWEnvLookupScriptable original)
  {
    TWEnvIntermediateScriptable result = new TWEnvIntermediateScriptable();
    result.setToolkit(original.isToolkit());
    result.setToolkitName(original.getToolkitName());
    result.setModel(original.isModel());
    return result;
  }

  protected String getNSName()
  {
    return "env";
  }

  public String getClassName()
  {
    return CLASS_NAME;
  }

  public EnvironmentVariable getVariable()
  {
    return variable;
  }

  public void setVariable(EnvironmentVariable variable)
  {
    this.variable = variable;
  }

  /**
   * Raises a script runtime error naming this class when no variable is set, instead of failing
   * with a null pointer further in.
   */
  private void vaildateInitialization()
  {
    if (variable == null)
      throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("js.uninitialized",
          this.getClass().getName()));
  }

  public String jsFunction_getName()
  {
    vaildateInitialization();
    return variable.getName();
  }

  public Scriptable jsFunction_getParent() throws AlraNoException
  {
    vaildateInitialization();
    EnvironmentVariable parent = getEnvDelegate().getParent(variable.getContext(), variable);
    TWEnvIntermediateScriptable result = makeIntermediate(this);
    result.setVariable(parent);
    JSHelper.initJSObject(result, this);
    return result;
  }

  public NativeArray jsFunction_getChildren() throws AlraNoException
  {
    vaildateInitialization();
    // Children are looked up by this variable's name within the variable's own context.
    Set<EnvironmentVariable> children = getEnvDelegate().lookupChildrenInContext(variable.getContext(),
        variable.getName());
    List<Scriptable> scriptables = new ArrayList<Scriptable>(children.size());
    // The loop variable shadows the field, so inside the loop, variable means the child.
    for (EnvironmentVariable variable : children)
    {
      if (variable.isIntermediate())
      {
        TWEnvIntermediateScriptable scriptable = makeIntermediate(this);
        scriptable.setVariable(variable);
        JSHelper.initJSObject(scriptable, this);
        scriptables.add(scriptable);
      }
      else
      {
        TWEnvironmentVariableScriptable scriptable = new TWEnvironmentVariableScriptable(variable);
        JSHelper.initJSObject(scriptable, this);
        scriptables.add(scriptable);
      }
    }
    return JSHelper.collectionToJSArray(scriptables, this);
  }

  protected String getBaseName()
  {
    // With no variable set, the base name is empty, as it is for the namespace roots.
    if (variable != null)
      return variable.getName();
    return "";
  }
}
