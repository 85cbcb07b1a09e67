/*
 * A notification filter bound to one BPD token. It reports that token's location as its flow
 * object id, while match rejects every notification, so this filter by itself selects nothing.
 */
package com.alvilin.bpd.component.flowcomponent.event.worker.notification;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotificationFilter;

public class MessageEventNotificationFilter extends BPDNotificationFilter
{
   private static final long serialVersionUID = -3067587026113750838L;
   /**
    * The token is kept so that the flow object id can be read from it when it is asked for.
    */
   private BPDToken bpdToken;

   public MessageEventNotificationFilter(BPDToken bpdToken)
   {
      super();
      this.bpdToken = bpdToken;
   }

   /**
    * Never matches any notification.
    * @param bpdNotification the notification to test
    */
   public boolean match(BPDNotification bpdNotification)
   {
      return false;
   }

   public BpmnObjectId getFlowObjectId()
   {
      // The location is read from the token on each call instead of being copied when the filter
      // is built.
      return bpdToken.getLocationId();
   }
}
