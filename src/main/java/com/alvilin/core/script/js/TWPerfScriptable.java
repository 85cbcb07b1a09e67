/*
 * Script namespace object that registers its "sla" property to TWPerfSLAScriptable, so SLA lookups
 * are reached through it.
 */
package com.alvilin.core.script.js;

@SuppressWarnings("serial")
public class TWPerfScriptable extends TWScriptableObject {
	
	public static final String JS_TW_PERF_SLA_PROPERTY = "sla";
	
	public void registerNamespaces() {
		registerNamespace(JS_TW_PERF_SLA_PROPERTY, TWPerfSLAScriptable.class);
	}
	
	@Override
	public String getClassName() {
		return "TWPerf";
	}

}
