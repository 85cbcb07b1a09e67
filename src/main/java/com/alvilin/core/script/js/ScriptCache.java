/*
 * Caches compiled Rhino scripts by string key in a synchronized map, and keeps server
 * instrumentation counters in step. One counter tracks live caches and another tracks cached
 * scripts, split by whether the optimization level is -1 (interpreted) or not.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.instrumentation.CommonServerInstrumentations;

import java.util.Collections;
import java.util.Map;

import org.mozilla.javascript.Script;

public class ScriptCache<S extends Script>
{
	private final Map<String, S> scripts;

	private final int optimizationLevel;

	public ScriptCache()
	{
		// Default level comes from the JavaScript engine configuration.
		this(TWConfiguration.getInstance().getCommon().getJavascriptEngine().getDefaultScriptCacheOptimizationLevel());
	}

	public ScriptCache(int optimizationLevel)
	{
		scripts = Collections.synchronizedMap(CollectionsFactory.<String, S>newHashMap());
		this.optimizationLevel = optimizationLevel;

		CommonServerInstrumentations.scriptCaches.increment();
	}

	protected void finalize() throws Throwable
	{
		super.finalize();

		CommonServerInstrumentations.scriptCaches.decrement();

		// When the cache is garbage collected, its entries are subtracted from whichever script
		// counter they were added to.
		if (optimizationLevel == -1)
			CommonServerInstrumentations.unoptimizedScripts.delta(-scripts.size());
		else
			CommonServerInstrumentations.optimizedScripts.delta(-scripts.size());
	}

	public S get(String key)
	{
		return scripts.get(key);
	}

	public void put(String key, S script)
	{
		// A counter is incremented only when the key was new; replacing a script under an existing
		// key leaves the counts unchanged.
		if (null == scripts.put(key, script))
		{
			if (optimizationLevel == -1)
				CommonServerInstrumentations.unoptimizedScripts.increment();
			else
				CommonServerInstrumentations.optimizedScripts.increment();
		}
	}
	
	public int getOptimizationLevel()
	{
		return optimizationLevel;
	}
}
