/*
 * Handles a token that reaches an end event. It first records a zero-length pass through the flow
 * object to keep the tracking counts right. It then acts on the type: 3000 consumes the token,
 * 3001 calls throwException on the process instance, and 3002 cancels the instance. Any other type
 * fails an assertion. It never produces a token on any flow.
 */
package com.alvilin.simulation.bpd.impl.worker;

import com.alvilin.simulation.Flow;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.bpd.worker.EndEvent;

import java.util.Set;

public class EndEventImpl extends EventImpl implements EndEvent
{

  public EndEventImpl(int type) {
    super(type);
  }

  public void startWork(SimBPDFlow incomingFlow, Token token) {
    recordNonIntermediateEvent(token, getFlowObject(), 0);
    switch (getType()) {
      case 3000:
        ended(token);
        break;
      case 3001:
        fireException(token);
        break;
      case 3002:
        terminate(token);
        break;
      default:
        assertion(false, "unknown end event type " + getType());
    }
  }

  protected void terminate(Token token) {
    ((SimBPDProcessInstance)token.getInstance()).cancel();
  }

  protected void fireException(Token token) {
    ((SimBPDProcessInstance)token.getInstance()).throwException();
  }

  protected void ended(Token token) {
    getFlowObject().consumeToken(token);
  }

  public boolean canEverProduceTokenOnFlow(ProcessInstance instance,
    Flow flow, Set excludedFlows)
  {
    return false; // no outgoing flows
  }

}
