package com.alvilin.core.script.js;

import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Used as the global namespace for environment variable lookups within the context of a model
 * 
 */
public class TWEnvModelNamespaceScriptable extends AbstractTWEnvLookupScriptable
{
  private static final String CLASS_NAME = "TWEnvModelNamespaceScriptable";

  public TWEnvModelNamespaceScriptable()
  {
    super();
    setModel(true);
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

  public String getClassName()
  {
    return CLASS_NAME;
  }

  /**
   * An empty base name marks this object as the root, with no prefix.
   */
  protected String getBaseName()
  {
    return "";
  }
}
