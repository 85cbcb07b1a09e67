package com.alvilin.client.event;

/**
 * A server wide event identified by a code (for example REFRESH_ALL after an import).
 */
public class ServerEvent extends DistributedEvent
{
    private static final long serialVersionUID = 1L;

    /**
     * Codes start at 1. The constructor accepts any int, so codes outside 1 to 3 are not rejected.
     */
    public static final int SERVER_STARTED = 1;
    public static final int SERVER_STOPPING = 2;
    public static final int REFRESH_ALL = 3;

    private final int type;

    public ServerEvent(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        // Prints the raw code, so REFRESH_ALL shows as ServerEvent(3).
        return "ServerEvent(" + type + ")";
    }
}
