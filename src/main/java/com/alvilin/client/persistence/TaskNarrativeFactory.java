package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.List;

public class TaskNarrativeFactory extends AbstractUnversionedPOFactory<POType.TaskNarrative, TaskNarrative>
{
   /**
    * this internal class exists to be loaded on demand. You must get its field
    * to load it. This allows a factory's class to be loaded without first
    * loading the factory.
    */
   private static class InstanceHolder
   {

      private static final TaskNarrativeFactory instaince = new TaskNarrativeFactory();
   }

   /*
    * singleton access to factory
    */
   public static TaskNarrativeFactory getInstance() {
      return InstanceHolder.instaince;
   }

   private TaskNarrativeFactory() {
      super();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.alvilin.client.persistence.common.AbstractUnversionedPOFactory#create()
    */
   @Override
   public TaskNarrative create() {
      return new TaskNarrative();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.alvilin.client.persistence.common.AbstractUnversionedPOFactory#getPOType()
    */
   @Override
   protected POType.TaskNarrative getPOType() {
      return POType.TaskNarrative;
   }

   /**
    * Unchecked cast; relies on the delegate returning narratives for this PO type.
    */
   public List<TaskNarrative> findByTaskId(ID<POType.Task> taskId) throws AlraNoException {
            return (List<TaskNarrative>) psDelegate.findByFilter(VersioningContext.none(),
                     getPOType(), new FindByTaskFilter(taskId));
   }
}
