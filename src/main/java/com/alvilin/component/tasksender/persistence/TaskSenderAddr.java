/*
 * Stores one entry of a TaskSender's send-to list, created through its parent. Each prefix
 * constant is a kind name followed by PREFIX_SEPARATOR; for example, MAIL_PREFIX is "MAIL:".
 */
package com.alvilin.component.tasksender.persistence;

import com.alvilin.component.tasksender.persistence.autogen.TaskSenderAddrAutoGen;

public class TaskSenderAddr extends TaskSenderAddrAutoGen
{
    public static final String PREFIX_SEPARATOR = ":";

    public static final String MAIL_PREFIX   = "MAIL" + PREFIX_SEPARATOR;

    public static final String ROLE_PREFIX   = "ROLE" + PREFIX_SEPARATOR;

    public static final String SPEC_PREFIX   = "SPEC" + PREFIX_SEPARATOR;

    public static final String LIST_PREFIX   = "LIST" + PREFIX_SEPARATOR;

    public static final String DATA_PREFIX   = "DATA" + PREFIX_SEPARATOR;

    public TaskSenderAddr()
    {
        super();
    }

    public TaskSenderAddr(TaskSender parent)
    {
        super(parent);
    }
}
