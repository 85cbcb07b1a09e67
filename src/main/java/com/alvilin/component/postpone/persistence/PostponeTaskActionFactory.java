/*
 * Factory that builds PostponeTaskAction objects preset with status "11" and reports them under
 * the component name "PostponeAction".
 */
package com.alvilin.component.postpone.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

public class PostponeTaskActionFactory extends TWComponentPOFactoryImpl
{
    @Override
    public TWComponentPO createTWComponentPO()
    {
        PostponeTaskAction taskAction = new PostponeTaskAction();

        //set the status
        taskAction.setNewStatus( "11" );
        
        return taskAction;
    }


    @Override
    public POType.Component getPOType()
    {
        // The type reported is the generic TaskAction one, so postpone actions are typed the same
        // as other task actions.
        return POType.Component.TaskAction;
    }


    @Override
    protected String getComponentName() {
        return "PostponeAction";
    }
}
