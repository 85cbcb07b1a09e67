/*
 * Exposes a TaskActionStatus from an enclosing tag; the getter may throw LswTagException.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.data.TaskActionStatus;
import com.alvilin.servlet.exceptions.LswTagException;

public interface TaskActionStatusContext extends Context
{
   TaskActionStatus getTaskActionStatus() throws LswTagException;
}
