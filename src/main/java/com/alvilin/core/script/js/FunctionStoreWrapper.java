/*
 * Keeps a script function as JavaScript source text so it can be serialized, converting the
 * function when the wrapper is built and compiling that text again into a new Function in the
 * caller's scope on each unwrap call.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.script.JavaScriptContext;

import java.io.Serializable;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class FunctionStoreWrapper implements Serializable
{

	static final long serialVersionUID = -4796300514474605192L;
	private String function;

	public FunctionStoreWrapper(Function func)
	{
		JavaScriptContext cx = JavaScriptContext.enter();
		function = cx.decompileFunction(func, 0);
		JavaScriptContext.exit();
	}

	public String getFunction()
	{
		return function;
	}

	public Function unwrap(Scriptable start)
	{
		String funstr = this.getFunction();
		JavaScriptContext cx = JavaScriptContext.enter();
		Function fun = cx.compileFunction(start, funstr, "[function]", 0, null);
		JavaScriptContext.exit();
		return fun;
	}
}
