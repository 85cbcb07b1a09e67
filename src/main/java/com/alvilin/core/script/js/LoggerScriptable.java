/*
 * Exposes the Log4j logger named "JavaScript" to scripts, using Rhino's host-object naming: jsGet_
 * methods act as read-only properties, jsFunction_ methods as callable functions, and
 * jsConstructor stops scripts from creating new instances.
 */
package com.alvilin.core.script.js;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Helper object attached to js scripts as the existing 'log' variable.
 * 
 *
 */
public class LoggerScriptable extends ScriptableObject {

   private static final Logger jsLogCat = Logger.getLogger("JavaScript");

   public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
      // The reporter's result is thrown, so any attempt to construct this object from a script
      // fails.
      throw Context.reportRuntimeError("Don't instanciate. Use the existing 'log' variable.");
   }

   public String getClassName() {
      return "TWLogger";
   }


   public boolean jsGet_debugEnabled() {
      return jsLogCat.isDebugEnabled();
   }

   public boolean jsGet_infoEnabled() {
      return jsLogCat.isInfoEnabled();
   }

   public void jsFunction_debug( String msg) {
      jsLogCat.debug(msg);
   }

   public void jsFunction_info( String msg) {
      jsLogCat.info(msg);
   }

   public void jsFunction_warn( String msg) {
      jsLogCat.warn(msg);
   }

   public void jsFunction_error( String msg) {
      jsLogCat.error(msg);
   }

   /**
    * Rhino asks for this when converting the object to a primitive, so every hint gives the same
    * text, e.g. "x" + log yields "x[Log4j Logger]".
    */
   public Object getDefaultValue(Class hint) {
    // handle numeric calculations and string concatenation
       return "[Log4j Logger]";
   }
}
