package com.alvilin.analysis;

/**
 * The kinds of events a timeline query can ask for.
 */
public enum EventType
{
   InstanceStarted,
   InstanceCompleted,
   InstanceFailed,
   ProcessItemStarted,
   ProcessItemCompleted,
   TaskCreated,
   TaskStarted,
   TaskCompleted,
   TimingIntervalStarted,
   TimingIntervalCompleted,
   SLAEvaluated,
   FlowTraversed
}
