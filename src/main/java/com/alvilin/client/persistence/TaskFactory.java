package com.alvilin.client.persistence;

import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByBpdInstanceIdFilter;
import com.alvilin.server.ejb.persistence.FindByGroupIdFilter;

import java.util.List;

public class TaskFactory
         extends
         AbstractUnversionedPOFactory<POType.Task, Task>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {

      private static final TaskFactory instaince = new TaskFactory();
   }

   /*
    * singleton access to factory
    */
   public static TaskFactory getInstance() {
      return InstanceHolder.instaince;
   }

   /**
    * factory should be a singleton from calling class
    *  
    */
   private TaskFactory() {
      super();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.alvilin.client.persistence.common.AbstractUnversionedPOFactory#create()
    */
   @Override
   public Task create() {
      return new Task();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.alvilin.client.persistence.common.AbstractUnversionedPOFactory#getPOType()
    */
   @Override
   protected POType.Task getPOType() {
      return POType.Task;
   }

   /**
    * Find tasks that are descendants of this task. 
    * 
    * @param origTaskId a Task ID
    * @return a List of Tasks
    * @throws AlraNoException
    */
   public List<Task> findByOrigTask(ID<POType.Task> origTaskId) throws AlraNoException {
      return (List<Task>) PersistenceServicesDelegateFactory.getInstance().newInstance()
               .findByFilter(VersioningContext.none(), getPOType(),
                        new FindByTaskFilter(origTaskId));
   }

   /**
    * Find tasks that are associated with this BPDInstance
    * 
    * @param bpdInstanceId a BPDInstance ID
    * @return a List of Tasks
    * @throws AlraNoException
    */
   public List<Task> findByBpdInstance(ID<POType.BPDInstance> bpdInstanceId) throws AlraNoException {
      return (List<Task>) PersistenceServicesDelegateFactory.getInstance().newInstance()
               .findByFilter(VersioningContext.none(), getPOType(),
                        new FindByBpdInstanceIdFilter(bpdInstanceId));
   }
   
   /**
    * Find the tasks that are assigned to this group
    * 
    * @param groupId One of the groups to find the tasks for
    * @return a List of Tasks
    * @throws AlraNoException
    */
   public List<Task> findByGroupId(ID<POType.UserGroup> groupId) throws AlraNoException {
      return (List<Task>) PersistenceServicesDelegateFactory.getInstance().newInstance()
        .findByFilter(VersioningContext.none(), getPOType(),
                 new FindByGroupIdFilter(groupId));
   }

}
