/*
 * Builds TaskActionWebUI instances from component configuration. setConfig reads the component
 * name and the required "screenName" parameter, and createWebUI hands both to each new screen
 * object.
 */
package com.alvilin.component.taskaction.web;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.web.TWComponentWebUI;
import com.alvilin.component.common.web.TWComponentWebUIFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskActionWebUIFactory extends TWComponentWebUIFactory
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(TaskActionWebUIFactory.class.getName());

    private String componentName = null;
    private String screenName = null;

    public void setConfig(ProcessItemComponentConfig config)
            throws TWComponentException
    {
        if(logCat.isDebugEnabled()) logCat.debug("setConfig(...)");

        // setConfig must run before createWebUI, or the screen is built with null names.
        componentName = config.getName();
        screenName = config.getWebUiFactory().getParameterValue("screenName");
        // Failing here, at configuration time, stops a screen with no name from being created and
        // failing later on render.
        if (screenName == null)
        {
            throw new TWComponentException("component.taskaction.web.no_screenName_parameter",
                                           new Object[]{ "screenName" });
        }
    }



    /**
     * Each call returns a new screen object built with the values stored by the last setConfig.
     */
    public TWComponentWebUI createWebUI() throws TWComponentException
    {
        if(logCat.isDebugEnabled()) logCat.debug("createWebUI()");
        return new TaskActionWebUI(componentName, screenName);
    }



}
