/*
 * Starts process instances: a repeating job creates a new instance of the owning process after
 * each firing delay and sends a fresh token out of the start event, and callers can also fire it
 * directly for an existing instance. It rejects incoming tokens through assertions. On its first
 * firing it checks whether any end event of the process can be reached and issues a simulation
 * warning if none can.
 */
package com.alvilin.simulation.bpd.impl.worker;

import com.alvilin.simulation.Flow;
import com.alvilin.simulation.ForegroundSimulationJob;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.SimulationJob;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.SimBPDFlowObject;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.SimBPDProcessElement;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.bpd.worker.EndEvent;
import com.alvilin.simulation.bpd.worker.StartEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StartEventImpl extends EventImpl implements StartEvent {
  /**
   * Only stored here; other workers read it when choosing which start event to fire.
   */
  private boolean active = true;
  /**
   * Set after the first fire so checkEndPoints runs once per worker, not once per instance.
   */
  private boolean endPointsChecked;

  public StartEventImpl(int type) {
    super(type);
  }

  public void setType(int type) {
    // Only the three listed type values pass; anything else fails the assertion before the type is
    // stored.
    assertion(type == 1000 || type == 1001 || type == 1002, "unknown start event type:" + type);
    super.setType(type);
  }

  public long getFiringDelay() {
    // Rejects a firing-time distribution whose upper bound is not positive, since such delays
    // would make scheduleNextStart fire continuously.
    assertion(getFiringTimeDistribution().getBounds().getTo() > 0, "start event is set to fire continuously");
    return super.getFiringDelay();
  }

  public void schedule() {
    scheduleNextStart();
  }

  protected void scheduleNextStart() {
    // Drawn once per scheduling and kept final so the job can hand the same value to fire as the
    // delay to record.
    final long firingDelay = getFiringDelay();
    SimulationJob job = new ForegroundSimulationJob() {
      public void execute(long time) {
        SimBPDProcessInstance instance = getFlowObject().getBPDProcess().createInstance(null);
        // A null instance stops the chain: no fire and no further start is scheduled.
        if (instance != null) {
          fire(instance, firingDelay);
          // Each firing schedules the next, so one call to schedule keeps instances arriving until
          // creation returns null.
          scheduleNextStart();
        }
      }
    };
    getSimulation().scheduleJobIn(job, firingDelay);
  }

  public void fire(SimBPDProcessInstance instance) {
    fire(instance, 0);
  }

  public void fire(SimBPDProcessInstance instance, long delayToRecord) {
    assertion(instance.getProcess() == getFlowObject().getProcess(),  "Attempted to fire start event in wrong BPD");
    Token initialToken = createInitialToken(instance);
    // Null is passed as the incoming token because a start event has none.
    getFlowObject().flowOut(null, initialToken, false);
    recordNonIntermediateEvent(initialToken, getFlowObject(), delayToRecord);

    // Perform check to ensure at least one end point can be reached from the
    // start event
    if (!endPointsChecked) {
      checkEndPoints(instance);
      endPointsChecked = true;
    }
  }

  protected Token createInitialToken(SimBPDProcessInstance instance) {
    return instance.createToken();
  }

  public void startWork(SimBPDFlow incomingFlow, Token token) {
    assertion(false, "A start event should never do work based on an incoming token");
  }

  public void cancelWork(Token token) {
    assertion(false, "A start event should have work based on an incoming token");
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean getActive() {
    return active;
  }

  /**
   * Returns false for every flow, so reachability searches never treat this start event as
   * producing a token.
   */
  public boolean canEverProduceTokenOnFlow(ProcessInstance instance, Flow flow, Set excludedFlows) {
    return false;
  }

  protected void checkEndPoints(SimBPDProcessInstance instance) {
    SimBPDProcess process = (SimBPDProcess) instance.getProcess();
    Iterator it = process.getElements().iterator();
    boolean endPointReached = false;
    boolean hasEndPoint = false;
    // Stops at the first reachable end event; hasEndPoint separates a process with no end events
    // from one whose end events are all unreachable.
    while (it.hasNext() && !endPointReached) {
      SimBPDProcessElement element = (SimBPDProcessElement) it.next();
      if (element instanceof SimBPDFlowObject) {
        SimBPDFlowObject flowObject = (SimBPDFlowObject) element;
        if (flowObject.getWorker() instanceof EndEvent) {
          hasEndPoint = true;
          // Each end event is tested with its own empty excluded-flow set.
          endPointReached = flowObject.canTokenEverArrive(instance, new HashSet());
        }
      }
    }
    if (!hasEndPoint) {
      getSimulation().warning("Process "+process.getName() + " has no end points");
    } else if (!endPointReached) {
      getSimulation().warning("In process "+process.getName() + 
        " there is no way to reach an end point from the start event called "+
        getFlowObject().getName() + ".\n"+
        "Please check that you have connected all activities and configured the "+
        "simulation parameters for all gateways.");
    }
  }

}
