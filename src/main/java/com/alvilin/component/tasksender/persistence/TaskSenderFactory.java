/*
 * Factory for the TaskSender component's persistent objects. Each createTWComponentPO call returns
 * a new TaskSender, and getPOType and getComponentName identify the product to the shared
 * TWComponentPOFactoryImpl base. The type constant and the name string must both name TaskSender
 * so that the two stay in step.
 */
package com.alvilin.component.tasksender.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskSenderFactory extends TWComponentPOFactoryImpl
{
    private static final Category logCat = Logger.getLogger(TaskSenderFactory.class);

    @Override
    public TWComponentPO createTWComponentPO ()
    {
        // Create object and return it.
        TaskSender taskSender = new TaskSender();
        return taskSender;
    }

    @Override
    public POType.Component getPOType ()
    {
        return POType.Component.TaskSender;
    }

    @Override
    protected String getComponentName ()
    {
        return "TaskSender"; 
    }

}
