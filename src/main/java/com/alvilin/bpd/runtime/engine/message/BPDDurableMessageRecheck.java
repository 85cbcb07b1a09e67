/*
 * Rechecks, for a set of waiting message events, whether durable messages can now be delivered to
 * a process instance. applyBeforeInstanceLock asks which of the events' waits still remain and
 * removes events whose wait is gone from the shared set. It returns true as soon as one remaining
 * event has messages. applyToEngine recomputes the remaining waits. It turns each event that has
 * messages into a delivery notification for the engine, and resumes the engine once if anything
 * was delivered.
 */
package com.alvilin.bpd.runtime.engine.message;

import com.alvilin.bpd.runtime.engine.BPDEngine;
import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.ProcessServerInstrumentations;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BPDDurableMessageRecheck extends BPDNotification
{
   private static final long serialVersionUID = 6252917194276761523L;

   /**
    * Holds WaitingEvent objects; the constructor stores the caller's set itself, so pruning here
    * also changes the caller's set.
    */
   private Set events;


   public BPDDurableMessageRecheck(Set events)
   {
      this.events = events;
   }

   public boolean applyBeforeInstanceLock(BigDecimal instanceId) throws AlraNoException
   {
      boolean rc = super.applyBeforeInstanceLock(instanceId);
      // Recorded for every call, before rc is checked.
      ProcessServerInstrumentations.msgSlipperyMessageCheck2.record(instanceId);

      if (rc)
      {
         Set waitIds = new HashSet();
         for (Iterator it = events.iterator(); it.hasNext(); )
         {
            WaitingEvent e = (WaitingEvent)it.next();
            waitIds.add(e.getWaitId());
         }

         waitIds = BPDMessageEventHelper.getRemainingWaits(waitIds, true);

         rc = false;
         // rc is reset, and the loop stops at the first event that has messages, so later events
         // are not pruned. With A (wait gone), B (wait remains, two messages) and C (wait gone), A
         // is removed, B sets rc, and C stays in the set.
         for (Iterator it = events.iterator(); !rc && it.hasNext();)
         {
            WaitingEvent e = (WaitingEvent)it.next();
            if(waitIds.contains(e.getWaitId()))
            {
               Map messages = BPDMessageEventHelper.getMessagesForEvent(instanceId, e.getEventId(), e.getSubId(), e.getUcaId(), e.getCorrelationString());
               if (messages.size() > 0)
               {
                  rc = true;
               }
            }
            else
            {
               // Removing through the iterator avoids a ConcurrentModificationException while
               // iterating events.
               it.remove();
            }
         }
      }

      return rc;
   }

   public void applyToEngine(BPDInstance instance, BPDEngine engine) throws AlraNoException
   {
      // The remaining waits are computed again here instead of reusing the earlier pruning.
      Set waitIds = new HashSet();
      boolean resume = false;
      for (Iterator it = events.iterator(); it.hasNext(); )
      {
         WaitingEvent e = (WaitingEvent)it.next();
         waitIds.add(e.getWaitId());
      }

      waitIds = BPDMessageEventHelper.getRemainingWaits(waitIds, true);

      for (Iterator it = events.iterator(); it.hasNext();)
      {
         WaitingEvent e = (WaitingEvent)it.next();
         // Messages are fetched for every event before the wait check; only events whose wait
         // remains and that have messages are delivered.
         Map messages = BPDMessageEventHelper.getMessagesForEvent(ID.getBigDecimal(instance.getBpdInstanceId()), e.getEventId(), e.getSubId(), e.getUcaId(), e.getCorrelationString());
         if (messages.size() > 0 && waitIds.contains(e.getWaitId()))
         {
            BPDMessageDeliveryNotification notification = new BPDMessageDeliveryNotification(e.getWaitId(), messages);
            engine.processNotification(notification, false);
            ProcessServerInstrumentations.msgSlipperyDurableMessages2.delta(messages.size());
            resume = true;
         }
      }

      if (resume)
      {
         // Resumes once after all deliveries, not once per event.
         engine.resume();
      }
   }
}
