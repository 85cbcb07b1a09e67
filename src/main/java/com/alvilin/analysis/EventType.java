package com.alvilin.analysis;

/**
 * The kinds of events a timeline query can ask for. The order of the constants is part of the
 * stored timeline format (event codes and masks use the ordinal).
 */
public enum EventType
{
   InstanceStarted(true),
   InstanceCompleted(true),
   InstanceFailed(true),
   ProcessItemStarted(true),
   ProcessItemCompleted(true),
   TaskCreated(true),
   TaskStarted(true),
   TaskCompleted(true),
   TimingIntervalStarted(false),
   TimingIntervalCompleted(false),
   SLAEvaluated(false),
   /**
    * Event codes and masks use the ordinal, so new constants go after this one and existing
    * constants keep their order.
    */
   FlowTraversed(true);

   private final boolean includeBusinessData;

   private EventType(boolean includeBusinessData)
   {
      this.includeBusinessData = includeBusinessData;
   }

   /**
    * Whether events of this type are followed by the business data records of their instance.
    * SLA evaluations and timing interval events carry none.
    */
   public boolean includeBusinessData()
   {
      return includeBusinessData;
   }
}
