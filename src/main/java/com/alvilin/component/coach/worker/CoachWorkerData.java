/*
 * Carries one coach post to CoachWorker: the user's action plus a map of posted variable names to
 * string values. CoachWorker branches on the action's subclass; CancelEdit and ButtonPressed each
 * take their own path, and AddRow and DeleteRow add row statements to the script it builds.
 */
package com.alvilin.component.coach.worker;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.worker.WorkerData;

import java.util.HashMap;

public class CoachWorkerData extends WorkerData
{
    /**
     * Marker base type; workers test the concrete subclass with instanceof.
     */
    public static abstract class Action
    {
    }

    public static class SaveEdit extends Action
    {
        public String toString()
        {
            return "SaveEdit()";
        }
    }

    public static class CancelEdit extends Action
    {
        
        public String toString()
        {
            return "CancelEdit()";
        }
    }

    /**
     * Carries the id of the pressed button, used both to run its expression and to pick the end
     * state.
     */
    public static class ButtonPressed extends Action
    {
        private final ID<POType.Component.CoachButton> buttonId;

        public ButtonPressed(ID<POType.Component.CoachButton> buttonId)
        {
            this.buttonId = buttonId;
        }

        public ID<POType.Component.CoachButton> getButtonId()
        {
            return buttonId;
        }

        public String toString()
        {
            return "ButtonPressed(buttonId=" + buttonId + ")";
        }
    }

    /**
     * Holds the list path for a row add or delete; CoachWorker rejects it unless it is a plain
     * variable path.
     */
    public static abstract class RowAction extends Action
    {
        private final String variableName;

        public RowAction(String variableName)
        {
            this.variableName = variableName;
        }

        public String getVariableName()
        {
            return variableName;
        }
    }

    public static class AddRow extends RowAction
    {
        public AddRow(String variableName)
        {
            super(variableName);
        }

        public String toString()
        {
            return "AddRow(variableName="+getVariableName()+")";
        }
    }

    public static class DeleteRow extends RowAction
    {
        public DeleteRow(String variableName)
        {
            super(variableName);
        }

        public String toString()
        {
            return "DeleteRow(variableName="+getVariableName()+")";
        }
    }

    private final Action action;
    /**
     * Keys begin with a one-character type marker ('#', '$', '%', '&', '@') or none for strings;
     * values are strings, '^'-separated for lists.
     */
    private final HashMap variables;

    public CoachWorkerData(Action action, HashMap variables)
    {
        this.action = action;
        this.variables = variables;
    }

    public Action getAction()
    {
        return action;
    }

    public HashMap getVariables()
    {
        return variables;
    }

    public String toString()
    {
        return "CoachWorkerData(" + "action=" + action + ", variables = " + variables + ")";
    }

}
