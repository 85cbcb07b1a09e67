package com.alvilin.client.persistence.tracking;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.List;
import java.util.Collection;

/**
 * Finds, creates and saves the Task POs of the performance server (unversioned).
 */
public class TaskFactory extends AbstractUnversionedPOFactory<POType.Perf.Task, Task>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {
      /**
       * The JVM creates the instance once, on the first getInstance call, under its
       * class-initialisation lock, so no extra locking is needed.
       */
      private static final TaskFactory instance = new TaskFactory();
   }

   /*
    * singleton access to factory
    */
   public static TaskFactory getInstance()
   {
      return InstanceHolder.instance;
   }

   private TaskFactory()
   {
      super();
   }

   @Override
   public Task create()
   {
      return new Task();
   }

   @Override
   protected POType.Perf.Task getPOType()
   {
      return POType.Perf.Task;
   }

   /**
    * The task a system knows under this task id, or null.
    */
   public Task findBySystemTaskId(ID<POType.Perf.SystemDefinition> systemId, String systemTaskId) throws AlraNoException
   {
      // Tasks are unversioned, so the lookup runs with no versioning context.
      return (Task) psDelegate.findSingleByFilter(VersioningContext.none(), getPOType(),
            new FindBySystemIdExternalUniqueIdFilter(systemId, systemTaskId));
   }

   /**
    * The tasks a system knows under any of these task ids.
    */
   public List<Task> findBySystemTaskIds(ID<POType.Perf.SystemDefinition> systemId, Collection<String> systemTaskIds) throws AlraNoException
   {
      // No ids means no query: an empty list comes back without calling psDelegate, and the caller
      // may add to it.
      if (systemTaskIds.isEmpty())
         return CollectionsFactory.newArrayList();
      return (List<Task>) psDelegate.findByFilter(VersioningContext.none(), getPOType(),
            new FindBySystemIdExternalUniqueIdsFilter(systemId, CollectionsFactory.newArrayList(systemTaskIds)));
   }

   /**
    * A task for a task id the system has sent no data of yet, so that data referring to it can
    * be recorded; it is its own functional task until its data arrives.
    */
   public Task createDummyTask(ID<POType.Perf.SystemDefinition> systemId, String systemTaskId)
   {
      Task task = create();
      task.setSystemId(systemId);
      task.setSystemTaskId(systemTaskId);
      // The functional task id is the task's own id, so the dummy counts as its own functional
      // task until real data sets it.
      task.setSystemFunctionalTaskId(systemTaskId);
      // Called after both ids are set, so it sees them. The task is only built here, not saved.
      task.updateIsInstance();
      return task;
   }
}
