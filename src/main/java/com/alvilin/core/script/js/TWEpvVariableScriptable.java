package com.alvilin.core.script.js;

/**
 * Provides scripting access to a single Epv variable.
 */
public class TWEpvVariableScriptable extends AbstractTWEpvVariableScriptable
{
    private static final long serialVersionUID = 715454687659334805L;

    public String getClassName()
    {
        return "TWEpvVariable";
    }
}
