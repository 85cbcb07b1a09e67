/*
 * Passes a wait id and its delivered messages (message id to output values XML) to a flow
 * component worker. The map is returned exactly as stored.
 */
package com.alvilin.bpd.runtime.engine.message;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;

import java.util.Map;

public class BPDMessageDeliveryWorkerData implements BPDFlowComponentWorkerData
{
   private static final long serialVersionUID = -6420650930540613201L;

   private long waitId;

   private Map<Long,String> messages;



   public BPDMessageDeliveryWorkerData(long waitId, Map<Long,String> messages)
   {
      this.waitId = waitId;
      this.messages = messages;
   }


   public long getWaitId()
   {
      return waitId;
   }


   public Map<Long,String> getMessages()
   {
      return messages;
   }

}
