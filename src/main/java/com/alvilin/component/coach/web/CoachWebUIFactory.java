/*
 * Builds CoachWebUI instances from component configuration. setConfig reads the component name and
 * the required DefaultPage parameter from the web UI factory configuration, and logs and throws
 * when that parameter is absent. createWebUI then passes both values to each new CoachWebUI, so
 * setConfig must succeed first or the instance gets null values.
 */
package com.alvilin.component.coach.web;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.web.TWComponentWebUI;
import com.alvilin.component.common.web.TWComponentWebUIFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;
import com.alvilin.core.util.MessageCache;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This class handles the configuration of a CoachComponent.  The web UI factory
 * configuration must supply the parameter:
 * DefaultPage = the default page handed to the created CoachWebUI.
 *
 */
public class CoachWebUIFactory extends TWComponentWebUIFactory {
    public static final String fileVersion =
        "#%#Id#%#";
    private static final Category logCat =
        Logger.getLogger(CoachWebUIFactory.class.getName());

    public static final String DEFAULT_PAGE_CONFIG_NAME = "DefaultPage";

    private String componentName = null;
    private String defaultPage = null;

    @Override
    public void setConfig(ProcessItemComponentConfig config)
                   throws TWComponentException {
        if (logCat.isDebugEnabled()) {
            logCat.debug("setConfig(...)");
        }
        this.componentName = config.getName();
        this.defaultPage = config.getWebUiFactory().getParameterValue(DEFAULT_PAGE_CONFIG_NAME);
        if (defaultPage == null) {
            // The message comes from MessageCache under component.coach.web with code 3 and names
            // the DefaultPage parameter.
            String message =
                MessageCache.getInstance().getMessage("component.coach.web", "3",
                   new Object[] {DEFAULT_PAGE_CONFIG_NAME});
            logCat.error(message);
            throw new TWComponentException(message);
        }
    }

    @Override
    public TWComponentWebUI createWebUI() throws TWComponentException {
        if (logCat.isDebugEnabled()) {
            logCat.debug("createWebUI()");
        }
        // Builds a new instance on every call, and the factory keeps no reference to it.
        return new CoachWebUI(this.componentName, this.defaultPage);
    }
}
