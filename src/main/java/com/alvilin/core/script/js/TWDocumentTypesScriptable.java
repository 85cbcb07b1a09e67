package com.alvilin.core.script.js;

import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Exposes Types.File and Types.URL as the strings that addVersion accepts.
 */
public class TWDocumentTypesScriptable extends ScriptableObject
{
  private static final String CLASS_NAME = "TWDocumentTypes";

  public String getClassName()
  {
    return CLASS_NAME;
  }

  /**
   * Exists to allow extending from the script side. Object creation is not supported
   * 
   * @param cx
   * @param args
   * @param ctorObj
   * @param inNewExpr
   */
  public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
  {
    throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed",
        CLASS_NAME));
  }

  /**
   * "File" and "URL" are answered here on every read, so they cannot be overwritten from script.
   * All other names fall through to normal property lookup.
   */
  public Object get(String name, Scriptable start)
  {
    if (TWDocumentScriptable.FILE_TEXT.equals(name))
      return "file";
    if (TWDocumentScriptable.URL_TEXT.equals(name))
      return "url";
    return super.get(name, start);
  }
}
