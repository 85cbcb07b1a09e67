/*
 * Lets nested tags read a TaskPriority, a different type from the persistence Priority of
 * PriorityContext.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.data.TaskPriority;
import com.alvilin.servlet.exceptions.LswTagException;

public interface TaskPriorityContext extends Context
{
   TaskPriority getTaskPriority() throws LswTagException;
}
