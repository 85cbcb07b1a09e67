/*
 * Gives nested tags the TaskStatus made available by an enclosing tag.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.data.TaskStatus;
import com.alvilin.servlet.exceptions.LswTagException;

public interface TaskStatusContext extends Context
{
   TaskStatus getTaskStatus() throws LswTagException;
}
