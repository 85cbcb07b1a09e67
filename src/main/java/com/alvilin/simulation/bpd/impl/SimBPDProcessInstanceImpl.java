/*
 * Tracks one running instance of a simulated process. The constructor records the start time,
 * reports the start to the timeline sink for root instances and tells every process element that
 * the instance began. Tokens are added and removed as they move; removing the last active token
 * tells the elements the process finished, records completion and calls instanceCompleted on each
 * listener. cancel and throwException end the instance early by deactivating all tokens, recording
 * a failure and notifying listeners. When a token is removed while others remain, token marking
 * listeners get a deferred, merged notice.
 */
package com.alvilin.simulation.bpd.impl;

import com.gartaro.langutil.collections.primitive.ObjectIntHashMap;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.analysis.datasets.TimelineContentSink;
import com.alvilin.simulation.ForegroundSimulationJob;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.SimBPDProcessElement;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.bpd.SimBPDProcessInstanceListener;
import com.alvilin.simulation.bpd.SimBPDTokenMarkingListener;
import com.alvilin.simulation.impl.SimulationImpl;
import com.alvilin.simulation.impl.TokenImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimBPDProcessInstanceImpl implements SimBPDProcessInstance
{
  private SimBPDProcess process;
  private String name;
  private List activeTokens = new ArrayList();
  private List listeners = new ArrayList();
  private List tokenMarkingListeners = new ArrayList();
  /**
   * Bumped each time a marking notice is scheduled, and each job captures the value at that
   * moment; only a job whose copy still matches notifies. For example, three removals at one
   * moment set it to 1, 2 and 3, and of the three jobs only the one holding 3 fires.
   */
  private int tokenMarkingQueueCounter = 0;
  private long startTime;
  private long id;
  // parent instance that spawned this instance
  private SimBPDProcessInstance parent;
  /**
   * Per-flow-object counts for this instance, read by getExecutionCount and raised by
   * incrementExecutionCount.
   */
  private ObjectIntHashMap<BpmnObjectId> flowObjectExecutionCounts = new ObjectIntHashMap<BpmnObjectId>();
  /** how many times a token can traverse to prevent endless loops **/
  private int maxFlowCount = TWConfiguration.getInstance().getCommon().getOptimizer().getMaxFlowsPerSimInstance();

  public SimBPDProcessInstanceImpl(SimBPDProcessInstance parent, SimBPDProcess process, long id)
  {
    this.parent = parent;
    this.process = process;
    this.id = id;

    // For a process named Order and id 7 this gives "Order-7", or "Order-7(sub)" when a parent
    // instance exists.
    name = process.getName() + "-" + id;
    if (parent != null)
      name += "(sub)";

    // Sets startTime, which recordInstanceCompleted later subtracts to get the execution time.
    recordInstanceStarted();
    Iterator it = process.getElements().iterator();
    while (it.hasNext())
    {
      SimBPDProcessElement element = (SimBPDProcessElement)it.next();
      element.processStarted(this);
    }
  }
  public String getName()
  {
    return name;
  }
  public com.alvilin.simulation.Process getProcess()
  {
    return process;
  }
  public Token createToken()
  {
    return new TokenImpl(this);
  }
  protected Simulation getSimulation()
  {
    return getProcess().getSimulation();
  }

  public void addActiveToken(Token token)
  {
    activeTokens.add(token);
  }
  public void removeActiveToken(Token token)
  {
    // The token must be in the active list; a miss goes to the simulation's assertion handling.
    assertion(activeTokens.remove(token), "attempted to remove active token which wasn't active");
    // No active tokens left means the instance ran to its end. Elements are told first, then
    // completion is recorded, then listeners such as the owning process are notified.
    if (activeTokens.size() == 0)
    {
      Iterator it = process.getElements().iterator();
      while (it.hasNext())
      {
        SimBPDProcessElement element = (SimBPDProcessElement)it.next();
        element.processFinished(this);
      }

      recordInstanceCompleted(true);

      it = listeners.iterator();
      while (it.hasNext())
      {
        SimBPDProcessInstanceListener listener = (SimBPDProcessInstanceListener)it.next();
        listener.instanceCompleted(this);
      }
    }
    else
    {
      if (this.tokenMarkingListeners.size() > 0)
      {
// Trying to minimize # of notifies by letting all side effects settle before signalling.
        this.tokenMarkingQueueCounter++;
        final int localTokenMarkingQueueCounter = this.tokenMarkingQueueCounter;
        // Scheduled with a delay of 0 so the check runs only after the other work of the current
        // moment has settled.
        getSimulation().scheduleJobIn(new ForegroundSimulationJob()
        {
          public void execute(long timeInSimulatedMilliseconds)
          {
            if (localTokenMarkingQueueCounter == tokenMarkingQueueCounter)
            {
              // A copy is iterated so a listener may add or remove marking listeners while being
              // notified.
              List listeners = new ArrayList(tokenMarkingListeners);
              Iterator it = listeners.iterator();
              while (it.hasNext())
              {
                SimBPDTokenMarkingListener listener = (SimBPDTokenMarkingListener)it.next();
                listener.markingMayHaveChanged();
              }
            }
          }
        }, 0, true);
      }
    }
  }
  public void addTokenMarkingListener(SimBPDTokenMarkingListener listener)
  {
    this.tokenMarkingListeners.add(listener);
   }
  public void removeTokenMarkingListener(SimBPDTokenMarkingListener listener)
  {
    this.tokenMarkingListeners.remove(listener);
   }
  protected void assertion(boolean condition, String message)
  {
    SimulationImpl.assertion(condition, message);
  }

  protected void recordInstanceStarted()
  {
    long time = getSimulation().getCurrentTime();
    startTime = time;
    // Only instances without a parent are reported, so sub-process runs add no timeline entries.
    if (isRootInstance())
    {
      // sub process flows are not counted
      TimelineContentSink sink = getSimulation().getTimelineSink();
      sink.instanceStarted(time, process.getProcessGuid(), getId(), process.getSnapshotId());
    }
  }

  protected void recordInstanceCompleted(boolean completed)
  {
    long time = getSimulation().getCurrentTime();
    // For a start at 1000 and a finish at 4500 this is 3500.
    long executionTime = time - startTime;
    TimelineContentSink sink = getSimulation().getTimelineSink();
    if (isRootInstance())
    {
      if (completed)
        sink.instanceCompleted(time, process.getProcessGuid(), getId(), executionTime, process.getSnapshotId());
      else
        sink.instanceFailed(time, process.getProcessGuid(), getId(), executionTime, "", "", process.getSnapshotId());
    }
  }

  /**
   * <Kill a running instance.>
   */
  public void cancel()
  {
    // Tokens are removed through the iterator instead of removeActiveToken, so the natural
    // completion path never runs and listeners get instanceCancelled rather than
    // instanceCompleted.
    Iterator it = activeTokens.iterator();
    while (it.hasNext())
    {
      Token token = (Token)it.next();
      token.deactivate();
      it.remove();
    }

    it = process.getElements().iterator();
    while (it.hasNext())
    {
      SimBPDProcessElement element = (SimBPDProcessElement)it.next();
      element.processFinished(this);
    }

    // Passing false records a failure rather than a completion for root instances.
    recordInstanceCompleted(false);

    it = listeners.iterator();
    while (it.hasNext())
    {
      SimBPDProcessInstanceListener listener = (SimBPDProcessInstanceListener)it.next();
      listener.instanceCancelled(this);
    }
  }

  public void throwException()
  {
    // Same teardown as cancel; only the listener callback differs, being instanceException.
    Iterator it = activeTokens.iterator();
    while (it.hasNext())
    {
      Token token = (Token)it.next();
      token.deactivate();
      it.remove();
    }

    it = process.getElements().iterator();
    while (it.hasNext())
    {
      SimBPDProcessElement element = (SimBPDProcessElement)it.next();
      element.processFinished(this);
    }

    recordInstanceCompleted(false);

    it = listeners.iterator();
    while (it.hasNext())
    {
      SimBPDProcessInstanceListener listener = (SimBPDProcessInstanceListener)it.next();
      listener.instanceException(this);
    }
  }

  /**
   * <Add listeners for process instance>
   *
   * @param listener listener
   */
  public void addListener(SimBPDProcessInstanceListener listener)
  {
    // The owning process adds itself here when it creates the instance, so it can count finished
    // instances.
    listeners.add(listener);
  }
  protected void possibleMarkingChange()
  {
  }
 /**
   * tokens may propagate often in busness processes, and there is no effective way to detect a loop
   * other than looking for a trend. This function reports a simulation error if a token has flowed
   * more often than the configured maximum.
   */
  public void checkFlowCount(Token token)
  {
    // The test is strictly greater, so a token at exactly the limit still passes; the error is
    // reported through the simulation and this method does not stop the token itself.
    if (token.getFlowCount() > maxFlowCount)
    {
      getSimulation().error("An instance of process " + getProcess().getName() + " appears to becomed looped for ever. The simulation will not proceed beyond that point.");
    }
  }

  public long getId()
  {
    return this.id;
  }

  public SimBPDProcessInstance getRootInstance()
  {
    // Climbs parents one level per call until an instance without a parent answers with itself.
    return parent == null ? this : parent.getRootInstance();
  }

  public boolean isRootInstance()
  {
    return parent == null;
  }

  /**
   * get the total number of executions of this FlowObject for this instance.
   */
  public int getExecutionCount(BpmnObjectId flowObjectId)
  {
    // The map is set at declaration, so this branch is normally the one taken.
    if (flowObjectExecutionCounts != null)
    {
      return flowObjectExecutionCounts.get(flowObjectId);
    }
    return 0;
  }

  public void incrementExecutionCount(BpmnObjectId flowObjectId)
  {
    // Reads the current count and stores it plus one; two calls on the same id leave a count two
    // higher.
    flowObjectExecutionCounts.put(flowObjectId, getExecutionCount(flowObjectId) + 1);
  }
}
