package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.List;

public class TaskSendToListFactory
         extends
         AbstractUnversionedPOFactory<POType.TaskSendToList, TaskSendToList>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {

      private static final TaskSendToListFactory instaince = new TaskSendToListFactory();
   }

   /*
    * singleton access to factory
    */
   public static TaskSendToListFactory getInstance() {
      return InstanceHolder.instaince;
   }

   /**
    * factory should be a singleton from calling class
    *  
    */
   private TaskSendToListFactory() {
      super();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.alvilin.client.persistence.common.AbstractUnversionedPOFactory#create()
    */
   @Override
   public TaskSendToList create() {
      return new TaskSendToList();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.alvilin.client.persistence.common.AbstractUnversionedPOFactory#getPOType()
    */
   @Override
   protected POType.TaskSendToList getPOType() {
      return POType.TaskSendToList;
   }

   /**
    * Unchecked cast; relies on the delegate returning send-to-list records for this PO type.
    */
   public List<TaskSendToList>  findByTaskId(ID<POType.Task> taskId) throws AlraNoException {
      return (List<TaskSendToList>) psDelegate.findByFilter(VersioningContext.none(),
      			getPOType(), new FindByTaskFilter(taskId));
   }
}
