package com.alvilin.core.script.js;

import com.alvilin.client.delegate.EnvironmentServicesDelegate;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Exists to be the type for the global environment variable root namespace in JavaScript.
 * 
 */
public class TWEnvironmentNamespaceScriptable extends AbstractTWEnvLookupScriptable
{
  private static final String CLASS_NAME = "TWEnvironmentNamespace";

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

  protected String getNSName()
  {
    return "env";
  }

  public String getClassName()
  {
    return CLASS_NAME;
  }

  /**
   * Sets the value of an environment variable.
   * 
   * @param envVariable
   * @param value
   */
  public void jsFunction_update(TWEnvironmentVariableScriptable envVariable, String value) throws AlraNoException
  {
    VersioningContext context = JavaScriptRunner.getRootVersioningContext();
    EnvironmentServicesDelegate delegate = EnvironmentServicesDelegateFactory.getInstance().newInstance();
    EnvironmentVariable variable = envVariable.getVariable();
    if (variable != null)
    {
      delegate.setNamedValue(context, variable.getName(), value);
    }
  }

  protected String getBaseName()
  {
    return "";
  }

}
