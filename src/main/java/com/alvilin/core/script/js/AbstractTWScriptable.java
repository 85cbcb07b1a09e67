package com.alvilin.core.script.js;

import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * AbstractTWScriptable for ECMA scripting.
 */
public abstract class AbstractTWScriptable extends TWScriptableObject {

	/* (non-Javadoc)
	 * @see com.alvilin.core.script.js.TWScriptableObject#registerNamespaces()
	 */
	@Override
	public void registerNamespaces() {
		// Each name becomes a child namespace object under this scriptable.
		registerNamespace("env", TWEnvironmentNamespaceScriptable.class);
		registerNamespace("perf", TWPerfScriptable.class);
		registerNamespace("object", TWPropertyObjectScriptable.class);
		registerNamespace("install", TWInstallScriptable.class);
	}

	/**
	 * Prevents instantiation via the ECMAScript "new" operator.
	 */
	public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
		// These objects are provided by the runtime, so a script using new gets an error.
		throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", "TW")); 
	}
}
