/*
 * Carries the messages for one wait (message id to output values XML). When the notification is
 * applied to a flow object, they are handed to the target node as BPDMessageDeliveryWorkerData.
 */
package com.alvilin.bpd.runtime.engine.message;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.notification.BPDFlowObjectNotification;

import java.util.Map;

public class BPDMessageDeliveryNotification extends BPDFlowObjectNotification
{
   private static final long serialVersionUID = 6771492107205892642L;

   private long waitId;

   private Map<Long,String> messages;


   /**
    * Builds a one-entry map from msgId to outputValuesXML.
    */
   public BPDMessageDeliveryNotification(long msgId, long waitId, String outputValuesXML)
   {

      this.waitId = waitId;

      this.messages = CollectionsFactory.newHashMap();
      messages.put(msgId, outputValuesXML);
   }

   /**
    * Stores the given map as passed, so later changes to it are seen here.
    */
   public BPDMessageDeliveryNotification(long waitId, Map<Long,String> messages)
   {
      this.waitId = waitId;
      this.messages = messages;
   }

   /**
    * targetNode is not used; each call wraps the same wait id and map in new worker data.
    */
   public BPDFlowComponentWorkerData getWorkerData(BPDExecutionTreeNode targetNode)
   {
      return new BPDMessageDeliveryWorkerData(waitId, messages);
   }

   public long getWaitId()
   {
      return waitId;
   }
}
