package com.alvilin.bpd.runtime.engine.quartz;

import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;

/**
 * Handles processing a BPD task's message at the same time it executes its BPD task without the need for a queue.
 */
public class NotificationBpdTask extends AbstractNotificationBpdTask
{

   /**
    * Returns null because this task is only started through execute below, which builds its
    * arguments directly rather than parsing a string.
    */
   protected AbstractBpdTask.Arguments parseArguments(String argsString) throws AlraNoException
   {
      return null;
   }

   /**
    * The notification is kept in memory, not stored, so nothing is saved or removed in the
    * database for it.
    */
   public void execute(final BigDecimal instanceId, final BPDNotification notification) throws AlraNoException
   {
      execute(new AbstractNotificationBpdTask.Arguments(instanceId)
      {
         public BPDNotification getNotification()
         {
            return notification;
         }
      });
   }
}
