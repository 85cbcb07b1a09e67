/*
 * Singleton factory that creates blank TaskAttachment objects and supplies their persistence type
 * to the shared unversioned factory base.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/**
 * Just a basic factory
 */
public class TaskAttachmentFactory extends AbstractUnversionedPOFactory<POType.TaskAttachment, TaskAttachment>
{

   /**
    * Created when the class loads; the class declares no constructor, so its default public one
    * lets other instances be made too.
    */
   private static TaskAttachmentFactory instance = new TaskAttachmentFactory();

   /* (non-Javadoc)
    * @see com.alvilin.client.persistence.common.AbstractUnversionedPOFactory#create()
    */
   @Override
   public TaskAttachment create()
   {
      return new TaskAttachment();
   }

   /* (non-Javadoc)
    * @see com.alvilin.client.persistence.common.AbstractUnversionedPOFactory#getPOType()
    */
   @Override
   protected POType.TaskAttachment getPOType()
   {
      return POType.TaskAttachment;
   }

   /**
    * Returns singleton instance
    */
   public static TaskAttachmentFactory getInstance()
   {
      return instance;
   }

}
