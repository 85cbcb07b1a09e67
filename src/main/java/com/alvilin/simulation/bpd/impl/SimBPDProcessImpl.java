package com.alvilin.simulation.bpd.impl;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.SimBPDProcessElement;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.bpd.SimBPDProcessInstanceListener;
import com.alvilin.simulation.bpd.worker.StartEvent;
import com.alvilin.simulation.impl.SimulationImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A simulated BPD process: holds its flow elements keyed by element id, creates instances up to
 * maxInstances, and listens to every instance it creates so it can count finished ones.
 */
public class SimBPDProcessImpl implements SimBPDProcess, SimBPDProcessInstanceListener
{
  private ID<POType.BPD> id;
  private String guid;
  private BpmnObjectId diagramId;
  private Simulation simulation;
  private Map elements = new HashMap();
  private String name;
  protected int instanceCount;
  protected int maxInstances = Integer.MAX_VALUE;
  private List startEvents = new ArrayList();
  private boolean startable = true;
  private int finishedInstanceCount;
  private boolean stopSimulationWhenAllInstancesComplete; // defaults to false
  private VersioningContext versioningContext;
  private String snapshotId;
  private VersioningContext rootVersioningContext;
  private String rootSnapshotId;
  private Reference<POType.BPD> referenceFromRoot;

  /**
   * 
   * <Set id.>
   * 
   * @param id Process id.
   */
  public void setId(ID<POType.BPD> id)
  {
    this.id = id;
  }

  /**
   * 
   * <Get id.>
   * 
   * @return Id.
   */
  public ID<POType.BPD> getProcessId()
  {
    return id;
  }

  /**
   * 
   * <Get unique model identifier for the process>
   * 
   * 
   * @return Process identifier.
   */
  public String getProcessGuid()
  {
    return guid;
  }

  /**
   * 
   * <Set unique model identifier for the process.>
   * 
   * @param guid Process identifier.
   */
  public void setProcessGuid(String guid)
  {
    this.guid = guid;
  }

  /**
   * 
   * <Get versioning context for process.>
   * 
   * @return Versioning context.
   */
  public VersioningContext getVersioningContext()
  {
    return versioningContext;
  }

  /**
   * 
   * <Set versioning context for the process.>
   * 
   * @param versioningContext Versioning context.
   */
  public void setVersioningContext(VersioningContext versioningContext)
  {
    this.versioningContext = versioningContext;
    // The snapshot id is derived when the context is set, so the context must not be null and
    // getSnapshotId stays stale if the context object changes later.
    this.snapshotId = ID.getUUID(versioningContext.getSnapshotId());
  }

  /**
   * 
   * <Get the snapshot id.>
   * 
   * @return id
   */
  public String getSnapshotId()
  {
    return snapshotId;
  }

  /**
   * 
   * <Get process instances.>
   * 
   * @return Instances for the process.
   */
  public Set getInstances()
  {
    return null;
  }

  public BpmnObjectId getDiagramId()
  {
    return this.diagramId;
  }
  public void setDiagramId(BpmnObjectId id)
  {
    this.diagramId = id;
  }

  public void setSimulation(Simulation simulation)
  {
    this.simulation = simulation;
  }
  public Simulation getSimulation()
  {
    return simulation;
  }
  protected long newProcessId()
  {
    return getSimulation().newId("INSTANCE_ID");
  }
  public final SimBPDProcessInstance createInstance(SimBPDProcessInstance parent)
  {
    // Once instanceCount reaches maxInstances no instance is created and null is returned, so
    // callers must handle null. The default limit of Integer.MAX_VALUE means no cap in practice.
    if (instanceCount >= maxInstances)
      return null;
    
    // The count is raised before the instance is built. If newInstance throws, the slot stays
    // used.
    instanceCount++;
    SimBPDProcessInstance rc = newInstance(parent);
    // The process registers itself as listener so that completion, cancellation and exception all
    // reach instanceFinished and are counted.
    rc.addListener(this);
    return rc;
  }

  protected SimBPDProcessInstance newInstance(SimBPDProcessInstance parent)
  {
    return new SimBPDProcessInstanceImpl(parent, this, newProcessId());
  }

  /**
   * This should be called during build of BPD to populate all the element's of the process.
   */
  public void addElement(SimBPDProcessElement element)
  {
    // Elements are keyed by id, so a null id would collide. An element added with an id already
    // present replaces the earlier one.
    assertion(element.getElementId() != null, "element id must be set before adding it to the process");
    elements.put(element.getElementId(), element);
    // The back reference is set after insertion, so the element is mapped even if setProcess
    // fails.
    element.setProcess(this);
  }

  /**
   * get the element with the given id or return null if not found
   * @param id The id of a FlowObject
   */
  public SimBPDProcessElement getElement(BpmnObjectId id)
  {
    return (SimBPDProcessElement)elements.get(id);
  }
  /**
   * 
   * <Get elements (ie. flow objects) that make up this process.>
   * 
   * @return List of process elements.
   */
  public Collection getElements()
  {
    // This returns the live map view. Adding elements changes what callers iterating it see.
    return elements.values();
  }
  protected void assertion(boolean condition, String message)
  {
    SimulationImpl.assertion(condition, message);
  }

  public void setName(String name)
  {
    this.name = name;
  }
  public String getName()
  {
    return name;
  }
  public int getMaxInstances()
  {
    return maxInstances;
  }
  public void setMaxInstances(int nr)
  {
    maxInstances = nr;
  }

  /**
   * Registers a start event of this process.
   */
  public void addStartEvent(StartEvent startEvent)
  {
    startEvents.add(startEvent);
  }
  public List getStartEvents()
  {
    return startEvents;
  }
  /**
   * if false, the startEvents will be ignored if scheduled
   */
  public void setStartable(boolean startable)
  {
    this.startable = startable;
  }
  public boolean isStartable()
  {
    return startable;
  }

  public void instanceCompleted(SimBPDProcessInstance instance)
  {
    instanceFinished(instance);
  }

  public void instanceCancelled(SimBPDProcessInstance instance)
  {
    instanceFinished(instance);
  }

  public void instanceException(SimBPDProcessInstance instance)
  {
    instanceFinished(instance);
  }
  /**
   * The simulation is stopped only when the finished count exactly equals maxInstances and the
   * stop flag is set. With the default Integer.MAX_VALUE limit, this never happens in practice.
   */
  public void instanceFinished(SimBPDProcessInstance instance)
  {
    finishedInstanceCount++;
    if (finishedInstanceCount == maxInstances && getStopSimulationWhenAllInstancesComplete())
    {
      getSimulation().stop();
    }
  }

  public boolean getStopSimulationWhenAllInstancesComplete()
  {
    return stopSimulationWhenAllInstancesComplete;
  }

  public void setStopSimulationWhenAllInstancesComplete(boolean value)
  {
    this.stopSimulationWhenAllInstancesComplete = value;
  }

  public int getInstanceCount()
  {
    return instanceCount;
  }

  public VersioningContext getRootVersioningContext()
  {
    return rootVersioningContext;
  }

  public void setRootVersioningContext(VersioningContext rootVersioningContext)
  {
    this.rootVersioningContext = rootVersioningContext;
    // The root snapshot id is derived here in the same way, so the root context must not be null.
    this.rootSnapshotId = ID.getUUID(rootVersioningContext.getSnapshotId());
  }

  public String getRootSnapshotId()
  {
    return rootSnapshotId;
  }

  public Reference<POType.BPD> getReferenceFromRoot()
  {
    return referenceFromRoot;
  }

  public void setReferenceFromRoot(Reference<POType.BPD> referenceFromRoot)
  {
    this.referenceFromRoot = referenceFromRoot;
  }
}
