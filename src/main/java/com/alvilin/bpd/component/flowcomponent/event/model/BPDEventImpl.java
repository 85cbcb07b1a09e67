package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDExportVisitor;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDImportVisitor;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDSimulationScenario;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This class represents an event in a business process diagram.
 * Event actions are the things that this event does.
 */
public class BPDEventImpl extends BPDEventImplAG implements BPDViewEvent, Cloneable, Serializable
{
  private static final Logger log = Logger.getLogger(BPDEventImpl.class);

  /**
   * Tracks which of the event actions have been removed since the list was last cleared.
   */
  private List removedEventActions = new ArrayList();

  public BPDEventImpl()
  {
    // New events show their name by default.
    setNameVisible(Boolean.TRUE);
  }

  /**
   * Creates a new event action.
   */
  public BpmnEventAction createEventAction(Integer eventActionType)
          throws BpmnException
  {
    // Each new action takes a fresh id from the shared diagram factory, and is then added through
    // addEventAction so that objectAdded fires.
    BPDEventActionImpl eventAction = newEventAction(BPDBusinessProcessDiagramFactory.getInstance().getNextId(),
                                                    eventActionType);
    addEventAction(eventAction);
    return eventAction;
  }

  /**
   * Adds an event action.
   */
  public void addEventAction(BPDEventActionImpl eventAction)
  {
    eventActions.add(eventAction);
    fireObjectAdded(eventAction);
  }

  /**
   * Gets the event action if exists null otherwise.
   */
  protected BPDEventActionImpl getEventAction(BpmnObjectId id)
  {
    // This is a linear scan that returns the first action with an equal id, or null when none
    // matches or the list is empty.
    for (int i = 0; i < eventActions.size(); i++) {
      BPDEventActionImpl eventAction = (BPDEventActionImpl) eventActions.get(i);
      if (eventAction.getBpmnId().equals(id))
        return eventAction;
    }
    return null;
  }

  /**
   * Gets an unmodifiable copy of the event actions.
   */
  public List getEventActions()
  {
    // The returned list is a snapshot: later additions or removals are not seen through it, and
    // the caller cannot change it.
    return Collections.unmodifiableList(new ArrayList(eventActions));
  }

  /**
   * Removes an event action.
   */
  void remove(BPDEventActionImpl bpmnEventAction)
  {
    if (log.isDebugEnabled())
      log.debug("remove(" + bpmnEventAction + ")");

    // The action is only cleared, recorded as removed and announced when it was actually in the
    // list; removing an action that is not present, or removing one twice, does nothing.
    if (eventActions.remove(bpmnEventAction)) {
      bpmnEventAction.clearEvent();
      removedEventActions.add(bpmnEventAction);
      fireObjectRemoved(bpmnEventAction);
    }
  }

  /**
   * Returns a list of those event actions that have been removed since the list was
   * last cleared, and clears it if clear is true.
   */
  public List getRemovedEventActions(boolean clear)
  {
    // Without clearing, the caller gets the live list, so later removals show up in it and changes
    // the caller makes to it change this event's state.
    if (!clear)
      return removedEventActions;

    // The old list is handed over whole and a fresh one takes its place, so later removals never
    // appear in the returned list.
    List result = removedEventActions;
    removedEventActions = new ArrayList();
    return result;
  }

  /**
   * Creates an event action based on the actionType child of element.
   */
  protected BPDEventActionImpl createForRestoreEventAction(BPDObjectIdImpl id, Element element)
          throws BpmnException
  {
    Element actionTypeElement = element.getChild("actionType");
    if (actionTypeElement == null)
      throw new BpmnException("NO_ACTION_TYPE_ELEMENT");

    // The actionType text must parse as an integer; otherwise a NumberFormatException is thrown
    // rather than a BpmnException, and the overlay catch does not convert it.
    Integer actionType = new Integer(actionTypeElement.getText());
    BPDEventActionImpl action = newEventAction(id, actionType);
    // Unlike addEventAction, restoring adds the action without firing objectAdded, so listeners
    // are not told about actions rebuilt from XML.
    eventActions.add(action);
    return action;
  }

  /**
   * Instantiate an event action of the specified type.
   */
  private BPDEventActionImpl newEventAction(BPDObjectIdImpl id, Integer actionType)
          throws BpmnException
  {
    return new BPDEventActionImpl(id, actionType, this);
  }

  public String getElementName()
  {
    return "Event";
  }

  public String getComponentType()
  {
    return "Event";
  }

  public int getSplitType()
  {
    return 3;
  }

  public int getJoinType()
  {
    return 3;
  }

  /**
   * Returns the diagram object for me.
   */
  public BpmnBusinessProcessDiagram getDiagram()
  {
    BPDFlowObjectImpl flowObject = getFlowObject();
    if (flowObject != null) {
      return flowObject.getDiagram();
    }
    return null;
  }

  /**
   * Prepares this event for a save.
   * Calls prepareSave on all of the event actions.
   */
  public void prepareSave()
  {
    if (log.isDebugEnabled())
      log.debug("prepareSave()");

    for (int i = 0; i < eventActions.size(); i++) {
      BPDEventActionImpl bpdEventAction = (BPDEventActionImpl) eventActions.get(i);
      bpdEventAction.prepareSave();
    }
  }

  /**
   * Syncs  this event with the server.
   * Calls syncWithServer on all of the event actions.
   */
  public void syncWithServer(Map updates)
  {
    if (log.isDebugEnabled())
      log.debug("syncWithServer(...)");

    for (int i = 0; i < eventActions.size(); i++) {
      BPDEventActionImpl bpdEventAction = (BPDEventActionImpl) eventActions.get(i);
      bpdEventAction.syncWithServer(updates);
    }
  }

  /**
   * Exports this event, its event actions and its simulation scenario configurations to element.
   */
  public void export(Element element, ExportImportContext exportImportContext)
          throws ExportImportException
  {
    // The event's own properties are written first, then one child element per action in list
    // order, then the scenario configurations.
    propertiesToXML(element);

    for (int i = 0; i < eventActions.size(); i++) {
      BPDEventActionImpl bpdEventAction = (BPDEventActionImpl) eventActions.get(i);
      // The child element is added to the parent before the action exports into it.
      Element childElement = bpdEventAction.createElement(bpdEventAction.getElementName());
      element.addContent(childElement);
      bpdEventAction.export(childElement, exportImportContext);
    }

    BPDExportVisitor exportVisitor = new BPDExportVisitor(element, exportImportContext);
    try {
      visitSimulationScenarioConfig(exportVisitor);
    } catch(BpmnException e) {
      throw ExportImportException.asExportImportException(e);
    }
  }


  /**
   * Overlays this event, its event actions and its simulation scenario configurations from element.
   */
  public void overlay(Element element, ExportImportContext exportImportContext)
          throws ExportImportException
  {
    try {
      propertiesFromXML(element);

      // Create a set of all existing event actions.
      Set existingIds = getIdsOfExistingObjects(getEventActions());
      // Create a list of imported event actions.
      List children = element.getChildren("EventAction");
      // Now capture all of the imported event actions, removing them from existingIds.
      for (int i = 0; i < children.size(); i++) {
        Element child = (Element) children.get(i);
        // The id is looked up in the element, so an imported action whose id matches an existing
        // one overlays that action in place rather than creating a duplicate.
        BPDObjectIdImpl objectId = getOrCreateObjectId(child);
        BPDEventActionImpl bpdEventAction = getEventAction(objectId);
        if (bpdEventAction != null) {
          // After the loop existingIds holds only the actions absent from the import; the next loop
          // removes them from the list.
          existingIds.remove(bpdEventAction.getBpmnId());
          bpdEventAction.overlay(child, exportImportContext);
        }
        else {
          // A new action is created and appended to the list before its own overlay runs, so if
          // that overlay throws, the partly restored action stays in the list.
          createForRestoreEventAction(objectId, child).overlay(child, exportImportContext);
        }
      }
      // Existing event actions missing from the import are removed.
      for (Iterator it = existingIds.iterator(); it.hasNext();) {
        BpmnObjectId id = (BpmnObjectId) it.next();
        remove(getEventAction(id));
      }

      BPDImportVisitor visitor = new BPDImportVisitor(element, exportImportContext);
      visitSimulationScenarioConfig(element, visitor);
    } catch (BpmnException e) {
      throw ExportImportException.asExportImportException(e);
    }
  }

  /**
   * Returns true if any event action has a timer implementation.
   */
  public boolean hasTimerEventAction()
  {

    // getEventActions never returns null, so this check always passes; each call builds a new
    // snapshot of the list.
    if (getEventActions() != null) {
      Iterator iter = getEventActions().iterator();
      while (iter.hasNext()) {
        BPDEventAction current = (BPDEventAction) iter.next();
        if (current.getImplementation() instanceof BPDTimerEventActionImpl)
          return true;
      }
    }
    return false;


  }

  /**
   * Clones this object.
   */
  public Object clone()
          throws CloneNotSupportedException
  {
    if (log.isDebugEnabled()) {
      log.debug("clone()");
    }

    // super.clone() is shallow, so the clone shares the eventActions list and its action objects
    // with the original; the loop below repoints each shared action's event at the clone.
    BPDEventImpl clone = (BPDEventImpl)super.clone();

    // make sure that event actions get the correct BPD event as the clone.
    for (int i = 0; i < clone.eventActions.size(); i++) {
      BPDEventActionImpl eventAction = (BPDEventActionImpl)clone.eventActions.get(i);
      eventAction.setEvent(clone);
    }

    return clone;
  }

  protected BPDSimulationScenarioEventConfigImpl getSimulationScenarioConfig(BpmnObjectId id)
  {
    return (BPDSimulationScenarioEventConfigImpl)getObjectById(simulationScenarioConfigs, id);
  }

  protected List getSimulationScenarioConfigs()
  {
    // This is a read-only view over the live list, so later additions and removals show through
    // it.
    return Collections.unmodifiableList( simulationScenarioConfigs );
  }

  protected BPDSimulationScenarioEventConfigImpl createForRestoreSimulationScenarioConfig(BPDObjectIdImpl id, Element el)
      throws BpmnException
  {
    // The element is not read here; the configuration is created with the restored id and its
    // settings come from the later overlay.
    return addSimulationScenarioEventConfig(id);
  }

  /**
   * Add a new event simulation scenario configuration object and returns it.
   */
  public BPDSimulationScenarioEventConfigImpl addSimulationScenarioEventConfig()
  {
    return addSimulationScenarioEventConfig( BPDBusinessProcessDiagramFactory.getInstance().getNextId() );
  }

  /**
   * Add a new event simulation scenario configuration object and returns it.
   */
  private BPDSimulationScenarioEventConfigImpl addSimulationScenarioEventConfig(BPDObjectIdImpl id)
  {
    BPDSimulationScenarioEventConfigImpl eventConfig = new BPDSimulationScenarioEventConfigImpl(id, this);
    return addSimulationScenarioEventConfig(eventConfig);
  }

  /**
   * Add an event simulation scenario configuration object and returns it.
   */
  public BPDSimulationScenarioEventConfigImpl addSimulationScenarioEventConfig(BPDSimulationScenarioEventConfigImpl eventConfig)
  {
    // This snapshot of the old list is built but never read.
    List oldSimulationScenarios = new ArrayList(simulationScenarioConfigs);
    simulationScenarioConfigs.add(eventConfig);
    return eventConfig;
  }

  /**
   * Remove an event simulation scenario configuration object.
   */
  public void removeSimulationScenarioEventConfig(BPDSimulationScenarioEventConfigImpl eventConfig)
  {
    List oldSimulationScenarios = new ArrayList(simulationScenarioConfigs);
    simulationScenarioConfigs.remove(eventConfig);
  }

  /**
   * Return the configuration for the scenario provided, creating a default
   * configuration if none exists yet.
   */
  public BPDSimulationScenarioEventConfigImpl getSimulationScenarioConfig(BPDSimulationScenario scenario)
  {
    // The scenario chooses its own configuration from this event's list; when it finds none, a
    // default is created and stored, so a read can add to the list.
    BPDSimulationScenarioEventConfigImpl rc =
            (BPDSimulationScenarioEventConfigImpl)scenario.getSimulationScenarioConfig(simulationScenarioConfigs);
    if (rc == null)
    {
      rc = createDefaultScenarioEventConfig(scenario);
    }
    return rc;
  }

  public void copySimulationScenarioConfig(BPDSimulationScenario toScenario,
                                           BPDSimulationScenario fromScenario)
  {
    BPDSimulationScenarioEventConfigImpl config =
            (BPDSimulationScenarioEventConfigImpl)fromScenario.getSimulationScenarioConfig(simulationScenarioConfigs);
    if (config != null)
    {
      // If cloning fails, the exception is swallowed and the target scenario simply gets no
      // configuration.
      try
      {
        config = (BPDSimulationScenarioEventConfigImpl)config.clone();
        config.setOwningSimulationScenario(toScenario);
        // No check is made for an existing configuration of toScenario, so copying twice adds two
        // entries for the same target.
        simulationScenarioConfigs.add(config);
      }
      catch(CloneNotSupportedException cnse)
      {
      }
    }
  }

  protected BPDSimulationScenarioEventConfigImpl createDefaultScenarioEventConfig(BPDSimulationScenario scenario)
  {
    BPDSimulationScenarioEventConfigImpl rc = addSimulationScenarioEventConfig();
    rc.setOwningSimulationScenario(scenario);
    // Only events whose type is 1 are included in simulation by default; any other type keeps the
    // configuration's own default.
    if (1 == getEventType().intValue())
    {
      rc.setIncludeInSimulation(Boolean.TRUE);
    }
    return rc;
  }


  public MultipleMetricSettings getMetricSettings()
  {
    return null;
  }

  public void validate(Collection<ValidationError> validationErrors)
  {
  	super.validate(validationErrors);
    // Only entries that are TWModelObject instances validate themselves; any other entries are
    // skipped without reporting an error.
    for(Object eventAction : eventActions)
    {
      if (eventAction instanceof TWModelObject)
      {
        TWModelObject eventModel = (TWModelObject) eventAction;
        eventModel.validate(validationErrors);
      }
    }
  }
}
