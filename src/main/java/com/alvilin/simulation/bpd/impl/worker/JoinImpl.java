/*
 * Decides when tokens arriving at a join may flow on. Each process instance keeps an array of
 * token lists, one per incoming flow in getIncomingFlows order, filled by updateWaitingTokens.
 * Type 1 waits for a token on every flow. Type 2 waits until every flow either has a token or can
 * never get one. Type 3 passes each token straight through. canEverProduceTokenOnFlow answers, by
 * type, whether the join can still emit a token.
 */
package com.alvilin.simulation.bpd.impl.worker;

import com.alvilin.simulation.Flow;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.bpd.SimBPDTokenMarkingListener;
import com.alvilin.simulation.bpd.impl.SimBPDFlowObjectWorkerImpl;
import com.alvilin.simulation.bpd.worker.Join;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JoinImpl extends SimBPDFlowObjectWorkerImpl implements Join
{

  private int type;

  public JoinImpl(int type) {
    setType(type);
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public void startWork(SimBPDFlow incomingFlow, final Token token) {
    switch (getType()) 
    {
      case 1:
        startANDWork(incomingFlow, token);
        break;
      case 2:
        startORWork(incomingFlow, token);
        break;
      case 3:
        startXORWork(incomingFlow, token);
        break;
      default:
        assertion(false, "unknown join type: " + getType());
    }
  }

  protected void startANDWork(SimBPDFlow incomingFlow, Token token)
  {
    List flowTokens[] = updateWaitingTokens(incomingFlow, token);

    boolean canProceed = true;
    for (int i = flowTokens.length - 1; i >= 0; --i) {
      if (flowTokens[i].size() == 0) {
        canProceed = false;
        break;
      }
    }

    // Takes the oldest token from each list. The arriving token must be among them; every other
    // token is consumed and merged into it before it flows out. For example, if A waits on flow 0
    // and B arrives on flow 1, A is consumed and merged into B, and B flows out.
    if (canProceed) {
      boolean tokenFound = false;
      for (int i = flowTokens.length - 1; i >= 0; --i) {
        Token removed = (Token)flowTokens[i].remove(0);
        if (removed == token)
          tokenFound = true;
        else {
          getFlowObject().consumeToken(removed);
          token.merge(removed);
        }
      }
      assertion(tokenFound, "the last token in to an AND join which is now ready should be one of the tokens consumed");
      flowOutNow(token);
    }
  }

  protected void startORWork(SimBPDFlow incomingFlow, Token token)
  {
    List[] waitingTokens = updateWaitingTokens(incomingFlow, token);
    checkOR((SimBPDProcessInstance)token.getInstance(), waitingTokens, token);
  }

  /**
   * Runs on each arrival with the new token, and again from a marking listener with a null token.
   */
  protected void checkOR(final SimBPDProcessInstance instance, List[] waitingTokens, Token token)
  {
    boolean allIncomingFlowsHaveTokens = true;
    for (int i = waitingTokens.length - 1; i >= 0; --i) {
      if (waitingTokens[i].size() == 0) {
        allIncomingFlowsHaveTokens = false;
        break;
      }
    }

    // With tokens on every flow it acts like the type 1 case, but it consumes the extra tokens
    // without merging them.
    if (allIncomingFlowsHaveTokens) {
      assertion(token != null, "an OR join should only have tokens on all incoming flows when a new token arrives");
      boolean tokenFound = false;
      for (int i = waitingTokens.length - 1; i >= 0; --i) {
        Token removed = (Token)waitingTokens[i].remove(0);
        if (removed == token)
          tokenFound = true;
        else
          getFlowObject().consumeToken(removed);
      }
      assertion(tokenFound, "the last token in to an OR join which is now ready should be one of the tokens consumed");
      flowOutNow(token);
    }
    else {
      // check to see if the incoming flows with missing tokens can ever produce a token
      int flowsWithWaitingTokens = 0;
      boolean canProceed = true;
      Set excludedFlows = new HashSet();
      // Each empty flow is asked whether a token could still reach it. This join's own outgoing
      // flows are excluded, so a path looping back through the join does not count. After the
      // first empty flow that can still be fed, the costly check is skipped, but waiting flows are
      // still counted.
      for (int i = waitingTokens.length - 1; i >= 0; --i) {
        if (waitingTokens[i].size() == 0) {
          if (canProceed) {
            Flow flow = (Flow)getFlowObject().getIncomingFlows().get(i);
            excludedFlows.addAll(getFlowObject().getOutgoingFlows());
            if (flow.canTokenEverFlow(instance, excludedFlows))
              canProceed = false;
            excludedFlows.clear();
          }
        }
        else {
          flowsWithWaitingTokens++;
        }
      }
      // With no waiting tokens the join stays idle, and no listener is registered.
      if (flowsWithWaitingTokens == 0)
        return; // no tokens are waiting

      // No empty flow can be fed any more. Scanning from the last flow, the first token taken
      // flows out and the other heads are consumed. For example, with tokens on flows 0 and 2 and
      // flow 1 dead, the flow 2 token flows out and the flow 0 token is consumed.
      if (canProceed) {
        // flow out only 1 token and consume the rest
        Token flowOutToken = null;
        for (int i = waitingTokens.length - 1; i >= 0; --i) {
          if (waitingTokens[i].size() == 0)
            continue;
          Token removed = (Token)waitingTokens[i].remove(0);
          if (flowOutToken == null)
            flowOutToken = removed;
          else if (flowOutToken != removed)
            getFlowObject().consumeToken(removed);
        }
        assertion(flowOutToken != null, "there should be at least one token for an OR join which is ready to flow out");
        flowOutNow(flowOutToken);
      }
      else {
        // check again whenever the token marking may have changed
        instance.addTokenMarkingListener(new SimBPDTokenMarkingListener() {
          // Reruns the check whenever the instance reports that the marking may have changed. It
          // rereads the stored lists, since they may have been replaced or removed.
          public void markingMayHaveChanged() {
             List[] waitingTokens = (List[])getInstanceState(instance); // note may have changed
             if (waitingTokens != null) // note may have reset
               checkOR(instance, waitingTokens, null);
          }
        });
      }
    }
  }

  protected void startXORWork(SimBPDFlow incomingFlow, Token token)
  {
    flowOutNow(token);
  }

  protected void flowOutNow(Token token)
  {
    getFlowObject().flowOut(token, getOutgoingToken(token), true);
  }

  /**
   * The lists are created lazily per instance, sized by the incoming flow count at first use. A
   * token from a flow missing from getIncomingFlows fails the assertion. Appending keeps arrival
   * order, so remove(0) always takes the oldest.
   */
  protected List[] updateWaitingTokens(SimBPDFlow incomingFlow, Token token)
  {
    int incomingFlowCount = getFlowObject().getIncomingFlows().size();
    List[] flowTokens = (List[])getInstanceState(token.getInstance());

    if (flowTokens == null) {
      flowTokens = new List[incomingFlowCount];
      for (int i = 0; i < incomingFlowCount; ++i)
        flowTokens[i] = new ArrayList();
      putInstanceState(token.getInstance(), flowTokens);
    }

    // drop the arriving token into the right list of existing tokens
    int flowIndex = getFlowObject().getIncomingFlows().indexOf(incomingFlow);
    assertion(flowIndex != -1, "join received token from unknown incoming flow");
    flowTokens[flowIndex].add(token);

    return flowTokens;
  }

  public boolean canEverProduceTokenOnFlow(ProcessInstance instance,
    Flow flow, Set excludedFlows)
  {
    // Only this join's outgoing flows can get tokens from it. The answer then depends on the type.
    if (!getFlowObject().getOutgoingFlows().contains(flow))
        return false;

    switch (getType()) 
    {
      case 1:
        return canEverProduceTokenOnFlowAND(instance, flow, excludedFlows);
      case 2:
        return canEverProduceTokenOnFlowOR(instance, flow, excludedFlows);
      case 3:
        return canEverProduceTokenOnFlowXOR(instance, flow, excludedFlows);
    }

    assertion(false, "unknown join type: " + getType());

    return false;
  }

  /**
   * True only if each incoming flow holds a waiting token or can still carry one. The loop stops
   * at the first flow that can do neither, and no incoming flows gives false.
   */
  protected boolean canEverProduceTokenOnFlowAND(ProcessInstance instance, Flow flow, Set excludedFlows) {
    List incomingFlows = getFlowObject().getIncomingFlows();
    if (incomingFlows.size() == 0)
      return false;

    List flowTokens[] = (List[])getInstanceState(instance);
    boolean rc = true;

    // first check the incoming flows with the cheap tests (waiting tokens)
    // to find out if we can never produce a new token; if we can't then
    // do the more expensive test
    for (int i = incomingFlows.size() - 1; rc && i >= 0; --i) {
      if (flowTokens != null &&
          flowTokens[i].size() != 0)
      {
        continue;
      }
      rc = ((Flow)incomingFlows.get(i)).canTokenEverFlow(instance, excludedFlows);
    }

    return rc;
  }

  /**
   * True as soon as any incoming flow holds a waiting token or can still carry one. Waiting tokens
   * are checked first to avoid the costlier flow query.
   */
  protected boolean canEverProduceTokenOnFlowOR(ProcessInstance instance, Flow flow, Set excludedFlows) {
    List incomingFlows = getFlowObject().getIncomingFlows();
    if (incomingFlows.size() == 0)
      return false;

    List flowTokens[] = (List[])getInstanceState(instance);
    boolean rc = false;

    // first check the incoming flows with the cheap tests (waiting tokens)
    // to find out if we can ever produce a new token; if we can't then
    // do the more expensive test
    for (int i = incomingFlows.size() - 1; !rc && i >= 0; --i) {
      if (flowTokens != null &&
          flowTokens[i].size() != 0)
      {
        rc = true;
        continue;
      }
      rc = ((Flow)incomingFlows.get(i)).canTokenEverFlow(instance, excludedFlows);
    }

    return rc;
  }

  protected boolean canEverProduceTokenOnFlowXOR(ProcessInstance instance, Flow flow, Set excludedFlows) {
    // Each arrival passes straight through, so this only asks whether a token can still reach the
    // join.
    return getFlowObject().canTokenEverArrive(instance, excludedFlows);
  }

  private static final Object JOIN_START_WAITING_TIME_TOKEN_KEY = new Object();

  /**
   * Stores the time for recordJoinFinishWaiting. That method removes it, reports the elapsed time
   * as both wait and queue time, and fails its assertion without a prior start.
   */
  protected void recordJoinStartWaiting(Token token)
  {
    long time = getSimulation().getCurrentTime();
    trackFlowObjectStart(token);
    token.putValue(JOIN_START_WAITING_TIME_TOKEN_KEY, time);
  }

  protected void recordJoinFinishWaiting(Token token)
  {
    long time = getSimulation().getCurrentTime();
    Long startTime = (Long)token.removeValue(JOIN_START_WAITING_TIME_TOKEN_KEY);
    assertion(startTime != null, "expected to find the join start waiting time in the token");
    long waitTime = time - startTime;
    // the wait time is reported for both times
    trackFlowObjectFinish(token, waitTime, waitTime);
  }
}
