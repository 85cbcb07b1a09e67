package com.alvilin.component.taskaction.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

/**
 * Creates new TaskAction components and reports their type and internal name to the shared factory
 * code.
 */
public class TaskActionFactory extends TWComponentPOFactoryImpl
{
    public TaskActionFactory()
    {
        super();
    }

    public TWComponentPO createTWComponentPO()
    {
        TaskAction taskAction = new TaskAction();

        // Default status value
        taskAction.setNewStatus("11");

        return taskAction;
    }

    public POType.Component getPOType()
    {
        return POType.Component.TaskAction;
    }
    
    /**
     * Override to return the internal name for this component.
     *
     * @return the <code>String</code> component name
     */
    protected String getComponentName()
    {
        // Must match the component name TaskAction looks up in configuration for its end-state
        // label.
        return "TaskAction";
    } 
}
