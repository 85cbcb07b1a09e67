package com.alvilin.servlet.jsptags.context;

import com.alvilin.data.Task;
import com.alvilin.servlet.exceptions.LswTagException;

/**
 * Also a TaskSummaryContext, so any task provider must supply a summary too.
 */
public interface TaskContext extends TaskSummaryContext
{

   /**
    * @return Task accessible to this tag
    * @throws LswTagException if no such task is accessible
    */
   Task getTask() throws LswTagException;
}
