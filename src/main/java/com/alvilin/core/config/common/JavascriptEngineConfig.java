/*
 * Holds four integer settings that Spring fills from the settings file when TWConfiguration loads,
 * converting each text value to an int.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class JavascriptEngineConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each level defaults to 0 when the settings file leaves it out, so 0 cannot be told apart
     * from an explicit 0. Text that does not parse as an int makes loading fail.
     */
    private int sharedScopeOptimizationLevel;
    private int coachOptimizationLevel;
    private int scriptComponentOptimizationLevel;
    private int defaultScriptCacheOptimizationLevel;

    public int getSharedScopeOptimizationLevel()
    {
        return sharedScopeOptimizationLevel;
    }

    /**
     * Stores the level as given. There is no range check here, so any int, negative ones included,
     * passes through to the readers.
     */
    public void setSharedScopeOptimizationLevel(int sharedScopeOptimizationLevel)
    {
        this.sharedScopeOptimizationLevel = sharedScopeOptimizationLevel;
    }

    public int getCoachOptimizationLevel()
    {
        return coachOptimizationLevel;
    }

    public void setCoachOptimizationLevel(int coachOptimizationLevel)
    {
        this.coachOptimizationLevel = coachOptimizationLevel;
    }

    public int getScriptComponentOptimizationLevel()
    {
        return scriptComponentOptimizationLevel;
    }

    public void setScriptComponentOptimizationLevel(int scriptComponentOptimizationLevel)
    {
        this.scriptComponentOptimizationLevel = scriptComponentOptimizationLevel;
    }

    public int getDefaultScriptCacheOptimizationLevel()
    {
        return defaultScriptCacheOptimizationLevel;
    }

    /**
     * Like the other three setters, it only stores the number and applies nothing itself.
     */
    public void setDefaultScriptCacheOptimizationLevel(int defaultScriptCacheOptimizationLevel)
    {
        this.defaultScriptCacheOptimizationLevel = defaultScriptCacheOptimizationLevel;
    }
}
