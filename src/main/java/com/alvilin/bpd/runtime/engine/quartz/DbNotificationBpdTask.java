package com.alvilin.bpd.runtime.engine.quartz;

import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotificationDAO;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDNotificationPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

/**
 * Executes a BPD task for a notification stored in the database. Errors that are not concurrency failures
 * are saved with the notification; once the task has completed, the notification record is removed.
 *
 */
public class DbNotificationBpdTask extends AbstractNotificationBpdTask
{
   private static Logger logger = Logger.getLogger(DbNotificationBpdTask.class);

   protected AbstractBpdTask.Arguments parseArguments(String argsString) throws AlraNoException
   {
      return Arguments.fromString(argsString);
   }

   /**
    * A failure that is not a concurrency failure is written onto the notification record before
    * being rethrown, so the record keeps the error for later.
    */
   protected boolean doBeforeLock(BigDecimal instanceId, AbstractBpdTask.Arguments args) throws Exception
   {
      try
      {
         return super.doBeforeLock(instanceId, args);
      }
      catch (Throwable e)
      {
         // Concurrency failures are not saved with the notification.
         if (!ProgrammaticTransactionSupport.isConcurrencyFailure(e))
         {
            Arguments myArgs = (Arguments)args;
            BPDNotificationDAO.saveException(myArgs.getNotificationPO(), e);
         }
         throw AlraNoException.asAlraNoException( e );
      }
   }

   protected void doWithLock(BPDInstance instance, AbstractBpdTask.Arguments args) throws Exception
   {
      try
      {
         super.doWithLock(instance, args);
      }
      catch (Throwable e)
      {
         // Concurrency failures are not saved with the notification.
         if (!ProgrammaticTransactionSupport.isConcurrencyFailure(e))
         {
            Arguments myArgs = (Arguments)args;
            BPDNotificationDAO.saveException(myArgs.getNotificationPO(), e);
         }
         throw AlraNoException.asAlraNoException( e );
      }
   }

   /**
    * The notification record is removed only after the superclass step succeeds; if it throws, the
    * record stays with the saved error.
    */
   protected void doAfterUnlock(BigDecimal instanceId, AbstractBpdTask.Arguments args) throws Exception
   {
      Arguments myArgs = (Arguments)args;
      try
      {
         super.doAfterUnlock(instanceId, args);
      }
      catch (Throwable e)
      {
         // Concurrency failures are not saved with the notification.
         if (!ProgrammaticTransactionSupport.isConcurrencyFailure(e))
         {
            BPDNotificationDAO.saveException(myArgs.getNotificationPO(), e);
         }
         throw AlraNoException.asAlraNoException( e );
      }
      if (logger.isDebugEnabled()) {logger.debug("Removing the record from LSW_BPD_NOTIFICATION");
      }
      // todo: instead of removing, mark completed=true

      BPDNotificationDAO.removeNotificationPO(ID.get(POType.BPDNotification, myArgs.getNotificationId()));
   }

   public static class Arguments extends AbstractNotificationBpdTask.Arguments
   {
      private BigDecimal notificationId;
      private BPDNotification notification;
      private BPDNotificationPO notificationPO;
      
      /**
       * Returns null rather than throwing when the string has no ';' or a part is not a number;
       * the constructor's failure to load the record does not make this null.
       */
      public static Arguments fromString(String argsString) throws AlraNoException
      {
         try {
            int separator = argsString.indexOf(';');
            BigDecimal parsedBpdInstanceId = new BigDecimal(argsString.substring(0, separator));
            BigDecimal parsedNotificationId = new BigDecimal(argsString.substring(separator+1));
            return new Arguments(parsedBpdInstanceId, parsedNotificationId);
         }
         catch (Exception e) {
            logger.error("Couldn't parse arguments string '" + argsString + "'", e);
            return null;
         }
      }

      /**
       * Loading the record here may block for up to 20 seconds (four 5 s sleeps) while retrying.
       */
      public Arguments(BigDecimal bpdInstanceId, BigDecimal notificationId) throws AlraNoException
      {
         super(bpdInstanceId);
         this.notificationId = notificationId;

         this.notificationPO = loadNotificationPO(notificationId);
      }

      public BigDecimal getNotificationId() { return notificationId; }

      private void loadNotification() throws AlraNoException
      {
         if (notificationPO != null)
         {
            notification = (BPDNotification)DAOHelper.loadObject(notificationPO.getData());
         }
         else
         {
            ProcessServerInstrumentations.bpdFailedNotificationLoads.record(getBpdInstanceId());
         }
      }

      /**
       * The record was fetched in the constructor; this also deserializes the notification on
       * first use or records a failed load when the record is null.
       */
      public BPDNotificationPO getNotificationPO() throws AlraNoException
      {
         // When the record is null the notification stays null, so every call repeats the load
         // attempt and the failed-load count.
         if (notification == null) loadNotification();
         return notificationPO;
      }

      /**
       * @return The notification, loaded from the database; or null if no such notification could be retrieved
       */
      public BPDNotification getNotification() throws AlraNoException
      {
         if (notification == null) loadNotification();
         return notification;
      }

      public String toString()
      {
         return bpdInstanceId.toString()+";"+notificationId.toString();
      }

      /**
       * Fetch a <code>BPDNotificationPO</code> from the database given a notification id.
       * @param notificationId The notification id to find a notification for
       * @return The BPDNotificationPO found, or null if none was found.
       */
      private BPDNotificationPO loadNotificationPO(BigDecimal notificationId) throws AlraNoException
      {
         // The notification record may not have been committed to the database yet,
         // so the retrieval is retried a few times.
         final int NUMBER_OF_TRIES = 5;
         // Five tries with four sleeps of 5 s between them, at most about 20 s before giving up
         // with null.
         final long SLEEP_MILLIS = 5000L;

         int tries = 0;
         do
         {
            BPDNotificationPO bpdNotificationPO = BPDNotificationDAO.loadNotificationPO(ID.get(POType.BPDNotification, notificationId));
            if ( bpdNotificationPO != null )
            {
               return bpdNotificationPO;
            }
            if ( ++tries < NUMBER_OF_TRIES )
            {
               logger.warn("BPDNotification with ID " + notificationId + " not yet in database.  Retrying " +
                           "after " + (SLEEP_MILLIS/1000f) + " sec.");

               // Sleep for a short period of time before trying again.
               try
               {
                  ProcessServerInstrumentations.bpdNotificationLoadRetries.record(getBpdInstanceId());
                  // An interrupt is swallowed and the loop simply tries again; the interrupt flag
                  // is not restored.
                  Thread.sleep(SLEEP_MILLIS);
               }
               catch ( InterruptedException ie )
               {}
            }
         }
         while ( tries < NUMBER_OF_TRIES );

         // Couldn't find the notification record in the database.
         logger.warn("Couldn't find BPDNotification with ID " + notificationId);
         return null;
      }
   }
}
