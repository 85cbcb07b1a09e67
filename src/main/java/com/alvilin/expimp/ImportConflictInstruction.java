package com.alvilin.expimp;

import java.io.Serializable;

/**
 * An ImportConflictInstruction holds an action to be used in an Import operation
 * and an optional value for that action.
 */
public class ImportConflictInstruction implements Serializable
{
    int action;
    String value;

    public ImportConflictInstruction(int action)
    {
        this.action = action;
    }

    public ImportConflictInstruction(int action, String value)
    {
        this.action = action;
        this.value = value;
    }

    public int getAction()
    {
        return action;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        // The output has no closing parenthesis.
        return "ImportConflictInstruction(action = " + action + ", value = " + value;
    }
}
