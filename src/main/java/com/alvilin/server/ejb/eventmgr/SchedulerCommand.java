package com.alvilin.server.ejb.eventmgr;

/**
 * A command sent to scheduler instances over JMS; the message text carries its integer value.
 */
public enum SchedulerCommand
{
    /**
     * These integers are the message text that receivers decode with fromInt. Changing one changes
     * what receivers decode. Reordering the constants does not, because ordinals are never used.
     */
    PAUSE(1),
    RESUME(2);

    private final int value;

    private SchedulerCommand(int value)
    {
        this.value = value;
    }

    public int toInt()
    {
        return value;
    }

    /**
     * @throws IllegalArgumentException for an unknown value
     */
    public static SchedulerCommand fromInt(int value)
    {
        for (SchedulerCommand command : values()) {
            if (command.value == value) {
                return command;
            }
        }
        throw new IllegalArgumentException("Unknown scheduler command " + value);
    }
}
