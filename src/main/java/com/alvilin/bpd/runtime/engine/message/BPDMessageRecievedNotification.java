/*
 * Signals that a message with a given id and output values XML arrived for a set of waits.
 * applyBeforeInstanceLock counts every wakeup and continues only if the base check passes and at
 * least one of the waits still exists. It counts a short-circuit when none do. applyToEngine asks
 * the helper for delivery notifications for the waits that still exist. It processes each one
 * unless this message id was already consumed in the engine's current run, and resumes the engine
 * when the helper returned any notifications.
 */
package com.alvilin.bpd.runtime.engine.message;

import com.alvilin.bpd.runtime.engine.BPDEngine;
import com.alvilin.bpd.runtime.engine.notification.BPDFlowObjectNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.ProcessServerInstrumentations;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BPDMessageRecievedNotification extends BPDNotification
{
   private static final long serialVersionUID = -3007071744709090061L;

   private long msgId;

   private Set waitIds;

   private String outputValuesXML;


   public BPDMessageRecievedNotification(long msgId, Set waitIds, String outputValuesXML)
   {
      this.msgId = msgId;
      this.outputValuesXML = outputValuesXML;
      this.waitIds = waitIds;
   }


   public boolean applyBeforeInstanceLock(BigDecimal instanceId) throws AlraNoException
   {
      boolean rc = super.applyBeforeInstanceLock(instanceId);
      // Recorded before rc is checked, so every wakeup is counted, including those the base check
      // rejects.
      ProcessServerInstrumentations.msgInstanceWakeups.record(instanceId);

      if (rc)
      {
         // When none of the waits exist, the result is false and the short-circuit counter is
         // bumped.
         rc = BPDMessageEventHelper.doAnyWaitsExist(waitIds);
         if (!rc)
         {
            ProcessServerInstrumentations.msgInstanceWakeupsShortcircuited.record(instanceId);
         }
      }

      return rc;
   }

   public void applyToEngine(BPDInstance instance, BPDEngine engine) throws AlraNoException
   {
      List notifications = BPDMessageEventHelper.getNotificationsForAnyExistingWaits(msgId, waitIds, outputValuesXML);
      if (notifications.size() > 0)
      {
         Iterator it = notifications.iterator();
         // Boxed once so contains compares a Long against the run's consumed-message collection.
         Long lMsgId = msgId;
         while (it.hasNext())
         {
            BPDFlowObjectNotification notification = (BPDFlowObjectNotification)it.next();
            // skip delivery if this message was already consumed during the current run
            if (!engine.getBpdExecutionContext().getMessagesConsumedThisRun().contains(lMsgId))
            {
               engine.processNotification(notification, false);
            }
         }

         // Runs whenever notifications were returned, even if every delivery was skipped as
         // already consumed.
         engine.resume();
      }
   }
}
