/*
 * Runs a BPD notification for a timer whose only data is its integer timer id. The scheduled
 * argument string "bpdInstanceId;timerId" is parsed into an Arguments object that builds its
 * TimerNotification directly, without loading anything from the database. When an error occurs,
 * the superclass handling runs first, and then a new notification record for the same timer is
 * stored through BPDNotificationDAO.
 */
package com.alvilin.bpd.runtime.engine.quartz;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotificationDAO;
import com.alvilin.bpd.runtime.engine.notification.timer.TimerNotification;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;

import org.apache.log4j.Category;

public class TimerNotificationBpdTask extends AbstractNotificationBpdTask
{
   private static Category logger = Category.getInstance(TimerNotificationBpdTask.class);

   protected AbstractBpdTask.Arguments parseArguments(String argsString)
   {
      return Arguments.fromString(argsString);
   }

   /**
    * The cast expects the Arguments type that parseArguments in this class produces.
    */
   @Override
   protected void errorOccured(BPDInstanceId bpdInstanceId, AbstractBpdTask.Arguments args, Throwable realException) throws Exception
   {
      super.errorOccured(bpdInstanceId, args, realException);

      Arguments myArgs = (Arguments)args;
      int timerId = myArgs.getTimerId();
      TimerNotification notification = new TimerNotification(timerId);
      BPDNotificationDAO.createNotificationPO(bpdInstanceId, notification);
   }


   public static class Arguments extends AbstractNotificationBpdTask.Arguments
   {
      private int timerId;
      private BPDNotification notification;

      public Arguments(BigDecimal bpdInstanceId, int timerId)
      {
         super(bpdInstanceId);
         this.timerId = timerId;
         // The notification is created once, here in the constructor, so getNotification returns
         // the same object on every call.
         this.notification = new TimerNotification(timerId);
      }

      public BPDNotification getNotification() throws AlraNoException
      {
         return notification;
      }

      /**
       * Parses "bpdInstanceId;timerId", so "1001;3" gives instance 1001 and timer 3. The timer id
       * must fit in an int. Any parse failure is logged and returns null.
       */
      public static TimerNotificationBpdTask.Arguments fromString(String argsString)
      {
         try {
            int separator = argsString.indexOf(';');
            BigDecimal parsedBpdInstanceId = new BigDecimal(argsString.substring(0, separator));
            int parsedTimerId = Integer.parseInt(argsString.substring(separator+1));
            return new TimerNotificationBpdTask.Arguments(parsedBpdInstanceId, parsedTimerId);
         }
         catch (Exception e) {
            logger.error("Couldn't parse arguments string '" + argsString + "'", e);
            return null;
         }
      }

      public int getTimerId() { return timerId; }

      public String toString()
      {
         return bpdInstanceId.toString()+";"+timerId;
      }
   }
}
