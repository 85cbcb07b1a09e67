/*
 * Passes a token through an intermediate event. With simulation off it passes at once; with
 * simulation on it waits a random firing delay first. Delayed tokens sit in a per-instance set.
 * canEverProduceTokenOnFlow treats that set as pending output, and processFinished walks it to
 * close their waiting records.
 */
package com.alvilin.simulation.bpd.impl.worker;

import com.alvilin.simulation.Flow;
import com.alvilin.simulation.ForegroundSimulationJob;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.bpd.worker.IntermediateEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class IntermediateEventImpl extends EventImpl implements IntermediateEvent
{

  private boolean simulate;

  public IntermediateEventImpl(int type) {
    super(type);
  }

  public void startWork(SimBPDFlow incomingFlow, Token token) {
    // With simulation off, no waiting is recorded and the token flows out immediately.
    if (!simulate)
      // just flow right through
      getFlowObject().flowOut(token, getOutgoingToken(token), true);
    else {
      recordStartWaiting(getFlowObject().getTrackingId(), token);
      flowOutAfterEventTimeout(token);
    }
  }

  protected void flowOutAfterEventTimeout(final Token token) {
    // simulate the receipt of the event after some time delay;
    final long delay = getFiringDelay();
    // The token is registered before scheduling, so it counts as pending until the job runs. The
    // job removes it, and it records the finish and flows out only if the token is still active.
    getTokens(token.getInstance()).add(token);
    getSimulation().scheduleJobIn(new ForegroundSimulationJob() {
      public void execute(long currentTimeMillis) {
        getTokens(token.getInstance()).remove(token);
        if (token.isActive()) {
          recordFinishWaiting(getFlowObject().getTrackingId(), token, true);
          getFlowObject().flowOut(token, getOutgoingToken(token), true);
        }
      }
    }, delay);
  }

  public void setSimulate(boolean simulate) {
    this.simulate = simulate;
  }

  public boolean getSimulate() {
    return simulate;
  }

  protected Set getTokens(ProcessInstance instance) {
    Set tokens = (Set)getInstanceState(instance);
    if (tokens == null) {
      tokens = new HashSet();
      putInstanceState(instance, tokens);
    }
    return tokens;
  }

  public boolean canEverProduceTokenOnFlow(ProcessInstance instance,
    Flow flow, Set excludedFlows)
  {
    // Any outgoing flow qualifies. An active waiting token means yes; otherwise the answer is
    // whether a token can still arrive here.
    if (!getFlowObject().getOutgoingFlows().contains(flow))
      return false;
    Set tokens = getTokens(instance);
    for (Iterator it = tokens.iterator(); it.hasNext(); ) {
      Token token = (Token)it.next();
      if (token.isActive())
        return true;
    }
    return getFlowObject().canTokenEverArrive(instance, excludedFlows);
  }

  /**
   * Completed is false, so tokens with no stored start time pass without failing the assertion.
   */
  public void processFinished(SimBPDProcessInstance instance) {
    // finish the tracking of all tokens that are still waiting
    for (Iterator it = getTokens(instance).iterator(); it.hasNext(); ) {
      Token token = (Token)it.next();
      recordFinishWaiting(getFlowObject().getTrackingId(), token, false);
    }

    super.processFinished(instance);
  }

}
