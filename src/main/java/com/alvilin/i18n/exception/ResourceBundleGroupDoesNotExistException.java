package com.alvilin.i18n.exception;

/**
 * Thrown when no resource bundle group of the given name exists.
 */
public class ResourceBundleGroupDoesNotExistException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final String groupName;

    public ResourceBundleGroupDoesNotExistException(String groupName)
    {
        // A null group name appears as "null" in the message, while getGroupName still returns
        // null.
        super("Resource bundle group does not exist: " + groupName);
        this.groupName = groupName;
    }

    public String getGroupName()
    {
        return groupName;
    }
}
