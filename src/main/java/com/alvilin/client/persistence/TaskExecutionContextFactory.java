/*
 * Singleton factory that creates empty execution contexts and finds or removes the context stored
 * for a task. Both queries go through the base class's persistence delegate with no versioning
 * context and a task-ID filter.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

public class TaskExecutionContextFactory extends AbstractUnversionedPOFactory<POType.TaskExecutionContext, TaskExecutionContext> {
   /**
    * Built at class load; the private constructor keeps it the only instance.
    */
   private static TaskExecutionContextFactory instance = new TaskExecutionContextFactory();
   private TaskExecutionContextFactory()
   {
      super();
   }

   public TaskExecutionContext create()
   {
      return new TaskExecutionContext();
   }

   @Override
   protected POType.TaskExecutionContext getPOType()
   {
      return POType.TaskExecutionContext;
   }

   public static TaskExecutionContextFactory getInstance() {
      return instance;
   }

   public TaskExecutionContext findByTask(ID<POType.Task> taskId) throws AlraNoException {
      // The delegate's result is cast, so it must be a TaskExecutionContext or null.
      return (TaskExecutionContext) super.psDelegate.findSingleByFilter(VersioningContext.none(), getPOType(), new FindByTaskFilter(taskId));
   }

   public void removeByTask(ID<POType.Task> taskId) throws AlraNoException {
      super.psDelegate.removeByFilter(VersioningContext.none(), getPOType(), new FindByTaskFilter(taskId));
   }

}
