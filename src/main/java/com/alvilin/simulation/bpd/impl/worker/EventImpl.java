/*
 * Base for event workers. It holds the event type and the firing-time distribution, turns samples
 * of that distribution into scheduling delays, and times how long a token waits at an event.
 * recordStartWaiting stores the current simulation time on the token and recordFinishWaiting
 * removes it, so each finish must follow a start on the same token.
 */
package com.alvilin.simulation.bpd.impl.worker;

import com.alvilin.data.analysis.Distribution;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDFlowObject;
import com.alvilin.simulation.bpd.impl.SimBPDFlowObjectWorkerImpl;
import com.alvilin.simulation.bpd.worker.Event;

public abstract class EventImpl extends SimBPDFlowObjectWorkerImpl implements Event
{
  private Distribution firingTimeDistribution;

  private int type;

  public EventImpl(int type) {
    setType(type);
  }

  public Distribution getFiringTimeDistribution() {
    return firingTimeDistribution;
  }

  public void setFiringTimeDistribution(Distribution firingTimeDistribution)
  {
    this.firingTimeDistribution = firingTimeDistribution;
    // The distribution must not be null, and it then draws from the simulation's own random
    // source, so delays follow the simulation's random sequence.
    firingTimeDistribution.setRandom(getSimulation().getRandom());
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public long getFiringDelay() {
    assertion(getFiringTimeDistribution() != null, "event has no firing time distribtuion");
    // Scales the sample by 1000, truncates it to a long and clamps negatives to zero. For example,
    // 2.5 gives 2500 and -0.3 gives 0.
    long rc = (long)(getFiringTimeDistribution().random() * 1000);
    return Math.max(rc, 0);
  }

  protected void recordNonIntermediateEvent(final Token token, final SimBPDFlowObject flowObject, long duration)
  {
    recordNonIntermediateEvent(token, flowObject.getTrackingId(), duration);
  }

  protected void recordNonIntermediateEvent(final Token token, final String trackingId, long duration)
  {
    long now = getSimulation().getCurrentTime();
    // do a zero length task to maintain counts in the tracking system, the first call (start)
    // updates the start counts, the second (finish) updates the finish counts
    trackFlowObjectStart(token);
    trackFlowObjectFinish(token, 0L, 0L);
  }

  /**
   * A single key shared by every event worker instance, under which the waiting start time is kept
   * on a token.
   */
  private static Object EVENT_START_WAIT_TIME_TOKEN_KEY = new Object();

  protected void recordStartWaiting(String trackingId, Token token)
  {
    long time = getSimulation().getCurrentTime();
    trackFlowObjectStart(token);
    token.putValue(EVENT_START_WAIT_TIME_TOKEN_KEY, time);
  }

  protected void recordFinishWaiting(String trackingId, Token token, boolean completed)
  {
    long time = getSimulation().getCurrentTime();
    Long startTime = (Long)token.removeValue(EVENT_START_WAIT_TIME_TOKEN_KEY);
    // A finish that is not completed and has no start time is ignored; a completed finish must
    // have one. The elapsed time is reported as both wait and queue time, for example 4500 - 1000
    // = 3500.
    if (!completed && startTime == null)
      return;
    assertion(startTime != null, "expected to find the event start waiting time in the token");
    long duration = time - startTime;
    trackFlowObjectFinish(token, duration, duration);
  }

}
