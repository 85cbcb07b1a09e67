/*
 * Simulates an event attached to an activity. When a token starts work here, its start time is
 * stored on it. If simulation is on and the type and flags allow, a job is scheduled after a
 * random firing delay, and that job hands the token to the owning activity through
 * attachedEventFired. Tokens waiting on a scheduled job sit in a per-instance set, which
 * canEverProduceTokenOnFlow reads. The activity and the out flow must be set before startWork
 * runs, because the job and the checks use them.
 */
package com.alvilin.simulation.bpd.impl.worker;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.simulation.Flow;
import com.alvilin.simulation.ForegroundSimulationJob;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.worker.Activity;
import com.alvilin.simulation.bpd.worker.AttachedEvent;
import com.alvilin.simulation.bpd.worker.SubProcessActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AttachedEventImpl extends EventImpl implements AttachedEvent
{
  private SimBPDFlow outFlow;
  private Activity activity;
  private BpmnObjectId bpmnId;
  private String trackingId;
  /**
   * Passed to the activity on each timed firing. It defaults to true, so the activity is closed
   * unless this is changed.
   */
  private boolean closeActivityOnFire = true;
  private boolean repeatable = false;
  private boolean simulate;
  private boolean realSimulation;
  private boolean flowOnActivityComplete;
  private int flowOnActivityCompletePercentage;

  public AttachedEventImpl(int type) {
    super(type);
  }

  public void startWork(SimBPDFlow incomingFlow, final Token token) {
    recordStartWaiting(getTrackingId(), token);

    // For type 4000, or with simulation off, no firing is scheduled. The token only has its start
    // time stored, and activityClosed clears it later.
    if (4000 != getType() && getSimulate()) {
      // Type 4003 schedules no timer when the activity is a simulated sub-process and real
      // simulation is on. In that case, within this class, only handleActivityException fires it.
      if (getType() == 4003 && getActivity() instanceof SubProcessActivity && ((SubProcessActivity)getActivity()).getSubProcessSimulated() && getRealSimulation())
        return;

      if (getFlowOnActivityComplete())
        return;
      
      scheduleFlowOutAfterEventTimeout(token);
    }
  }

  /**
   * The token joins the waiting set before the job is queued, so it counts as a pending source
   * until the job runs. The job drops it first and ignores it if it is inactive. A repeatable
   * event restarts waiting and draws a fresh delay, so it keeps firing while the token stays
   * active.
   */
  protected void scheduleFlowOutAfterEventTimeout(final Token token) {
    final long delay = getFiringDelay();
    getTokens(token.getInstance()).add(token);
    getSimulation().scheduleJobIn(new ForegroundSimulationJob() {
      public void execute(long currentTimeMillis) {
        getTokens(token.getInstance()).remove(token);
        if (token.isActive()) {
          recordFinishWaiting(getTrackingId(), token, true);
          getActivity().attachedEventFired(AttachedEventImpl.this, token, getOutgoingToken(token), getCloseActivityOnFire());

          if (getRepeatable()) {
            recordStartWaiting(getTrackingId(), token);
            scheduleFlowOutAfterEventTimeout(token);
          }
        }
      }
    }, delay);
  }

  protected Set getTokens(ProcessInstance instance) {
    Set tokens = (Set)getInstanceState(instance);
    if (tokens == null) {
      tokens = new HashSet();
      putInstanceState(instance, tokens);
    }
    return tokens;
  }

  public void setOutFlow(SimBPDFlow outFlow) {
    this.outFlow = outFlow;
  }

  public SimBPDFlow getOutFlow() {
    return outFlow;
  }

  public Activity getActivity() {
    return activity;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }
  
  public boolean getRepeatable()
  {
    return repeatable;
  }

  public void setRepeatable(boolean repeatable)
  {
    this.repeatable = repeatable;
  }

  public boolean getCloseActivityOnFire() {
    return closeActivityOnFire;
  }

  public void setCloseActivityOnFire(boolean closeActivityOnFire) {
    this.closeActivityOnFire = closeActivityOnFire;
  }

  public void setBpmnId(BpmnObjectId bpmnId) {
    this.bpmnId = bpmnId;
  }

  public BpmnObjectId getBpmnId() {
    return bpmnId;
  }

  public String getTrackingId() {
    return trackingId;
  }

  public void setTrackingId(String trackingId) {
    this.trackingId = trackingId;
  }

  public void setSimulate(boolean simulate)
  {
    this.simulate = simulate;
  }

  public boolean getSimulate()
  {
    return simulate;
  }

  /**
   * These empty overrides mean the inherited start and finish waiting calls only store and clear
   * the token's start time, and nothing is sent to tracking.
   */
  protected void trackFlowObjectStart(Token token)
  {
    // attached events are not tracked
  }

  protected void trackFlowObjectFinish(Token token,long waitTime, long queueTime)
  {
    // attached events are not tracked
  }

  /**
   * Only type 4003 claims the exception, and it returns true even with simulation off. When
   * simulating, it fires at once and always asks the activity to close, whatever
   * closeActivityOnFire says.
   */
  public boolean handleActivityException(Token token) {
    if (getType() == 4003) {
      if (getSimulate()) {
        recordFinishWaiting(getTrackingId(), token, true);
        getActivity().attachedEventFired(this, token, getOutgoingToken(token), true);
      }
      return true;
    }
    return false;
  }

  /**
   * Only the out flow qualifies. An active waiting token answers true at once; otherwise the
   * answer is whether a token can still reach this flow object.
   */
  public boolean canEverProduceTokenOnFlow(ProcessInstance instance,
    Flow flow, Set excludedFlows) {
    if (flow != getOutFlow())
      return false;
    Set tokens = getTokens(instance);
    for (Iterator it = tokens.iterator(); it.hasNext(); ) {
      Token token = (Token)it.next();
      if (token.isActive())
        return true;
    }
    return getFlowObject().canTokenEverArrive(instance, excludedFlows);
  }

  public boolean getRealSimulation() {
    return realSimulation;
  }

  public void setRealSimulation(boolean realSimulation) {
    this.realSimulation = realSimulation;
  }

  public void setFlowOnActivityComplete(boolean flowOnActivityComplete) {
    this.flowOnActivityComplete = flowOnActivityComplete;
  }

  public boolean getFlowOnActivityComplete() {
    // This is the same case that startWork skips: for it the method reports false whatever value
    // was set.
    if (getType() == 4003 && getActivity() instanceof SubProcessActivity && ((SubProcessActivity)getActivity()).getSubProcessSimulated() && getRealSimulation())
      return false;
    
    return flowOnActivityComplete;
  }

  public void setFlowOnActivityCompletePercentage(int percentage) {
    flowOnActivityCompletePercentage = percentage;
  }

  public int getFlowOnActivityCompletePercentage() {
    return flowOnActivityCompletePercentage;
  }

  /**
   * Completed is false here, so a token with no stored start time is skipped instead of failing
   * the assertion.
   */
  public void activityClosed(Token token) {
    recordFinishWaiting(getTrackingId(), token, false);
  }

}
