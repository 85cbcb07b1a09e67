package com.alvilin.component.tasksender.web;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.web.TWComponentWebUI;
import com.alvilin.component.common.web.TWComponentWebUIFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Creates the web UI for a Task Sender.
 */

public class TaskSenderWebUIFactory
    extends TWComponentWebUIFactory {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(TaskSenderWebUIFactory.class.
      getName());

  private String componentName = null;
  private String screenName = null;

  public TaskSenderWebUIFactory() {
  }

  //
  // TWComponentWebUIFactory Interface
  //

  /**
   * Read component configuration: the component name and the required
   * screenName parameter.
   *
   * @param config ProcessItemComponentConfig
   * @throws TWComponentException if the screenName parameter is missing
   */
  public void setConfig(ProcessItemComponentConfig config) throws
      TWComponentException {
    if (logCat.isDebugEnabled()) {
      logCat.debug("setConfig(...)");
    }
    // Both values are stored before the check, so a failed config still leaves componentName set.
    componentName = config.getName();
    screenName = config.getWebUiFactory().getParameterValue("screenName");

    // The screen name is required, because TaskSenderWebUI returns it as the screen to show;
    // without it setConfig fails.
    if (screenName == null) {
      throw new TWComponentException(
          "component.taskaction.web.no_screenName_parameter",
          new Object[] {
          "screenName"});
    }
  }

  /**
   * Creates the web UI instance.
   *
   * @return TWComponentWebUI
   * @throws TWComponentException
   */
  public TWComponentWebUI createWebUI() throws TWComponentException {
    if (logCat.isDebugEnabled()) {
      logCat.debug("createWebUI()");
    }

    // Every web UI this factory makes shares the component and screen names from the last
    // setConfig call, so setConfig must run first.
    return new TaskSenderWebUI(componentName, screenName);
  }

}
