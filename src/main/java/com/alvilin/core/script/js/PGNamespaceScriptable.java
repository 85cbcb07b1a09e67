package com.alvilin.core.script.js;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.objects.ParticipantGroupScriptable;
import com.alvilin.core.util.MessageCache;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * The JS PG (ParticipantGroup) namespace. The value of TWOrg.pg is a PGNamespaceScriptable object.
 * Any unknown properties gotten from this scriptable object are considered to be
 * ParticipantGroupScriptable instances whose names are the same as the property name.  So for instance,
 * tw.org.pg.myTeam is a ParticipantGroupScriptable instance whose name is "myTeam".
 */
public class PGNamespaceScriptable extends TWScriptableObject {
   private static final Logger logger = Logger.getLogger(PGNamespaceScriptable.class);

   private static final String CLASS_NAME = "PGNamespace";

   public static Scriptable jsConstructor(Context cx, Object[] args,
         Function ctorObj, boolean inNewExpr) {
      throw Context.reportRuntimeError(MessageCache.getInstance()
            .getMessage("core.script.js.new_instance_disallowed", CLASS_NAME));
   }

   private boolean isToolkitContext = false;
   private String toolkitName = null;

   public String getClassName() {
      return CLASS_NAME;
   }

   /**
    * Property reads form a path: "toolkit" switches to toolkit mode, the next name is taken as the
    * toolkit name, and the following name is looked up inside that toolkit. This state lives on
    * the shared instance and is reset when the toolkit lookup is made, so later reads are plain.
    */
   public Object get(String name, Scriptable start) {
      if (logger.isDebugEnabled()) {
         logger.debug("BEGIN: PGNamespace.get(), name = " + name);
      }
      if (!isToolkitContext && "toolkit".equals(name)) {
         isToolkitContext = true;
         return this;
      }

      // The name right after "toolkit" is stored, and this object is returned so the chain can
      // continue.
      if (isToolkitContext && toolkitName == null) {
         toolkitName = name;
         return this;
      }

      try {
         ParticipantGroupScriptable pgScriptable = null;
         if (isToolkitContext && toolkitName != null) {
            String toolkit = toolkitName;
            isToolkitContext = false;
            toolkitName = null;
            pgScriptable = Utilities.getParticipantGroupScriptableByNameInToolkit(name, toolkit);
         }
         else {
            pgScriptable = Utilities.getParticipantGroupByName(name, null);
         }
         JSHelper.initJSObject(pgScriptable, this);
         return pgScriptable;
      }
      catch (AlraNoException e) {
         // The error is reported and thrown to the script.
         throw Context.reportRuntimeError("Cannot find participant group with name " + name);
      }
   }
}
