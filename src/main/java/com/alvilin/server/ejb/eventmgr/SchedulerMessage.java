package com.alvilin.server.ejb.eventmgr;

/**
 * Represents a message sent to one or more AlraNo Scheduler instances to do
 * something like "pause" or "resume" themselves.
 */
public class SchedulerMessage
{
    /**
     * This value of <code>targetEmInstanceId</code> causes the message to be
     * received by ALL schedulers in a AlraNo installation.
     */
    public static final int ALL_INSTANCES = -1;

    /**
     * Either ALL_INSTANCES (-1) or the id of one scheduler instance; see isBroadcast().
     */
    private int targetEmInstanceId;
    private SchedulerCommand command;
    /**
     * Optional; when null, the message text is just the command number.
     */
    private String commandDetails;

    /** Default constructor. */
    public SchedulerMessage()
    {
    }

    /**
     * Creates a message for the specified Scheduler instance, with the
     * specified command.  If the <code>instanceId</code> is equal to
     * {@link #ALL_INSTANCES} then it will be received by all scheduler
     * instances in a AlraNo installation.
     */
    public SchedulerMessage(int targetEmInstanceId, SchedulerCommand command)
    {
        this.targetEmInstanceId = targetEmInstanceId;
        this.command = command;
    }

    /**
     * Creates a message for the specified Scheduler instance, with the
     * specified command and command-specific details.
     * @param targetEmInstanceId The instance that is the destination of the message.
     * A value of {@link #ALL_INSTANCES} will cause the message to be received by
     * all instances in a AlraNo installation.
     * @param command The type of command
     * @param commandDetails command-specific details
     */
    public SchedulerMessage(int targetEmInstanceId, SchedulerCommand command,
                                                    String commandDetails)
    {
        this.targetEmInstanceId = targetEmInstanceId;
        this.command = command;
        this.commandDetails = commandDetails;
    }

    public int getTargetEmInstanceId()
    {
        return targetEmInstanceId;
    }

    public void setTargetEmInstanceId(int targetEmInstanceId)
    {
        this.targetEmInstanceId = targetEmInstanceId;
    }

    public SchedulerCommand getCommand()
    {
        return command;
    }

    public void setCommand(SchedulerCommand command)
    {
        this.command = command;
    }

    public String getCommandDetails()
    {
        return commandDetails;
    }

    public void setCommandDetails(String commandDetails)
    {
        this.commandDetails = commandDetails;
    }

    /**
     * True only for exactly ALL_INSTANCES; other negative ids are not treated as broadcasts.
     */
    public boolean isBroadcast()
    {
        return (ALL_INSTANCES == targetEmInstanceId);
    }

    /**
     * Returns a string suitable for sending to JMS: the command's integer
     * value, followed by ":" and the details if there are any.
     */
    public String toMessageText()
    {
        // A command must be set, or this fails. Example: a command whose toInt() is 3 gives "3",
        // or "3:x" with details "x".
        if (commandDetails == null)
        {
            return String.valueOf(command.toInt());
        }
        else
        {
            return command.toInt() + ":" + commandDetails;
        }
    }
}
