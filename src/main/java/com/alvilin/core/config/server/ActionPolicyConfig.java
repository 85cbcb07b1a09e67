package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ActionPolicyConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, not empty; getAction() returns the same array that was passed in.
     */
    private ActionPolicyActionConfig[] action;

    public ActionPolicyActionConfig[] getAction()
    {
        return action;
    }

    public void setAction(ActionPolicyActionConfig[] action)
    {
        this.action = action;
    }
}
