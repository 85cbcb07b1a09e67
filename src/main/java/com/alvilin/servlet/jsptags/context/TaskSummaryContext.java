package com.alvilin.servlet.jsptags.context;

import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.servlet.exceptions.LswTagException;

/**
 * Base for TaskContext; tags that need only summary data can depend on this narrower type.
 */
public interface TaskSummaryContext extends Context
{

   /**
    * @return TaskSummary accessible to this tag
    * @throws LswTagException if no such TaskSummary is accessible
    */
   ExtendedTaskSummary getTaskSummary() throws LswTagException;
}
