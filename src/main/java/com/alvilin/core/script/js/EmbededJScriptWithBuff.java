package com.alvilin.core.script.js;

import com.alvilin.core.script.JavaScriptContext;

/**
 * An embedded-script template whose generated script collects the produced text in an array and
 * joins it once at the end, instead of concatenating a string part by part. Used for long
 * templates such as coach HTML.
 */
public class EmbededJScriptWithBuff extends EmbededJScript
{
    public EmbededJScriptWithBuff(String text)
    {
        this(text, JavaScriptContext.getDefaultOptimizationLevel());
    }

    public EmbededJScriptWithBuff(String text, int optimizationLevel)
    {
        // The buffered parser never takes the single-expression shortcut, so the result is always
        // the joined string.
        super(text, new Parser(true).parse(text), optimizationLevel);
    }
}
