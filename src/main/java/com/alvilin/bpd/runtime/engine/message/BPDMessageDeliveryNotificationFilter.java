/*
 * Matches only BPDMessageDeliveryNotification instances whose wait id equals the one given at
 * construction; every other notification type is rejected.
 */
package com.alvilin.bpd.runtime.engine.message;

import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotificationFilter;

public class BPDMessageDeliveryNotificationFilter extends BPDNotificationFilter
{
   private static final long serialVersionUID = -334505756407880541L;

   private long waitId;

   public BPDMessageDeliveryNotificationFilter(long waitId)
   {
      this.waitId = waitId;
   }

   public boolean match(BPDNotification n)
   {
      if (n instanceof BPDMessageDeliveryNotification)
      {
         BPDMessageDeliveryNotification notification = (BPDMessageDeliveryNotification)n;
         // Both values are primitive longs, so this compares them by value.
         return this.waitId == notification.getWaitId();
      }
      else
      {
         return false;
      }
   }
}
