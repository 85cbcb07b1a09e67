/*
 * Specializes the generated InfoPath form task base with XML export and overlay of an attached
 * form reference and a nested routing policy. The generic attached-activity accessors are routed
 * onto the form-specific attachedFormId property. The routing policy lives in the inherited
 * routingPolicy field and is written by setRoutingPolicy, which fires a change event, and by
 * createForRestoreRoutingPolicy, which does not. Dependency search and dependency updates first
 * run the superclass logic, then repeat it for the routing policy when one is set.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDActivityParameterMapping;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * InfoPath form task activity implementation for a business process diagram.
 */
public class BPDInfoPathFormTaskActivityImpl extends BPDInfoPathFormTaskActivityImplAG implements
        BPDInfoPathFormTaskActivity, Serializable, Cloneable,
        DueDateInterface, PriorityInterface {

  /**
   * Used only by prepareSave for debug tracing.
   */
  private static final Logger log = Logger.getLogger(BPDInfoPathFormTaskActivityImpl.class);

  /**
   * element name constants
   */
  public static final String ELEMENT_NAME = "InfoPathFormTaskActivity";

  /**
   * the xml tag for the routingPolicy element
   */
  public static final String TAG_ROUTING_POLICY = "routingPolicy";

  // constructor
  /**
   * Creates a new task activity.
   *
   * @param id the activity id
   * @param activity The activity implementation class
   */
  public BPDInfoPathFormTaskActivityImpl(BPDObjectIdImpl id,
          BPDActivityImpl activity) {
    super(id, activity);
  }

  public String getElementName() {
    return ELEMENT_NAME;
  }

  //**************************************************************
  // override methods
  //**************************************************************

  public void prepareSave() {
    // prepareSave does no work beyond this trace.
    if (log.isDebugEnabled()) {
      log.debug("prepareSave()");
    }
  }

  /**
   * Both attached-activity methods read and write the same attachedFormId value.
   */
  public void setAttachedActivityId(Reference<POType.InfoPathForm> activityRef) {
    setAttachedFormId(activityRef);
  }

  public Reference<POType.InfoPathForm> getAttachedActivityId() {
    return getAttachedFormId();
  }

  /*
  * Exports this activity to the input element.
  */
  public void export(Element element, ExportImportContext ctx) throws ExportImportException {
    // The base properties go in first; the routingPolicy child is appended after them.
    super.export(element, ctx);
    // With no policy, no routingPolicy element is written, and a later overlay of that element
    // keeps the current policy.
    if (getRoutingPolicy() != null) {
      Element routingPolicyElement = new Element(TAG_ROUTING_POLICY);
      // The stored policy must be a TaskRoutingPolicyImpl, or this cast throws ClassCastException.
      final TaskRoutingPolicyImpl routingPolicy = (TaskRoutingPolicyImpl) getRoutingPolicy();
      element.addContent(routingPolicyElement);
      routingPolicy.export(routingPolicyElement, ctx);
    }
  }

  /*
  * Overlays this activity with the data from the input element.
  */
  public void overlay(Element element, ExportImportContext ctx) throws ExportImportException {
    super.overlay(element, ctx);
    // This runs after super.overlay, so a present attachedFormId child sets the reference last;
    // when the child is absent the current value is kept.
    if (element.getChild("attachedFormId") != null) {
      setAttachedActivityId(ExportImportUtil.getReference(POType.InfoPathForm, element.getChild("attachedFormId")));
    }
    if (element.getChild(TAG_ROUTING_POLICY) != null) {
      try {
        Element routingPolicyElement = element.getChild(TAG_ROUTING_POLICY);
        // This replaces any existing policy with a fresh one, without a change event, and then
        // fills it from the same element.
        final TaskRoutingPolicyImpl routingPolicy = (TaskRoutingPolicyImpl)
                createForRestoreRoutingPolicy(routingPolicyElement);
        routingPolicy.overlay(routingPolicyElement, ctx);
      } catch (BpmnException e) {
        // Wrapping the BpmnException means callers only have to handle ExportImportException.
        throw ExportImportException.asExportImportException(e);
      }
    }
  }

  /**
   * The old value is read before assignment so that listeners receive both the previous and the
   * new policy.
   */
  public void setRoutingPolicy(TaskRoutingPolicy routingPolicy) {
    TaskRoutingPolicy oldValue = getRoutingPolicy();
    super.routingPolicy = routingPolicy;
    firePropertyChange("routingPolicy", oldValue, routingPolicy);
  }

  /**
   * Builds the policy from the element's id attribute, installs it directly in the field, and
   * returns it so overlay can populate it.
   */
  protected BPDVisitorHost createForRestoreRoutingPolicy(Element element) throws BpmnException {
    BPDObjectIdImpl id = new BPDObjectIdImpl(element.getAttributeValue("id"));
    TaskRoutingPolicyImpl rp = new TaskRoutingPolicyImpl(id, getActivity());
    super.routingPolicy = rp;
    return rp;
  }

  /**
   * The diagram comes from the owning activity, not from this object.
   */
  public BpmnBusinessProcessDiagram getDiagram() {
      return getActivity().getDiagram();
  }

  public Integer getType() {
    return 5;
  }

  public java.lang.Boolean getCleanExecContext() {
    throw new IllegalStateException("Method not implemented");
  }

  public void setCleanExecContext(java.lang.Boolean close) throws BpmnException {
    throw new IllegalStateException("Method not implemented");
  }

  public boolean isCleanExecutionContext() {
    return false;
  }

  public void setCleanExecutionContext(boolean cleanExecutionContext)
          throws BpmnException {
    throw new IllegalStateException("Method not implemented");
  }

  public boolean isNoTask() {
    return false;
  }

  public void setNoTask(boolean noTask)
          throws BpmnException {
    throw new IllegalStateException("Method not implemented");
  }

  public java.lang.Boolean getNoTask() {
    throw new IllegalStateException("Method not implemented");
  }

  public void setNoTask(java.lang.Boolean noTask) throws BpmnException {
    throw new IllegalStateException("Method not implemented");
  }

  public BPDActivityParameterMapping[] getInputParameterMapping() {
    throw new IllegalStateException("Method not implemented");
  }

  public BPDActivityParameterMapping getInputParameterMapping(int index) {
    throw new IllegalStateException("Method not implemented");
  }

  public BPDActivityParameterMapping[] getOutputParameterMapping() {
    throw new IllegalStateException("Method not implemented");
  }

  public BPDActivityParameterMapping getOutputParameterMapping(int index) {
    throw new IllegalStateException("Method not implemented");
  }

    /**
     * Container class for the DueDateData object. Fields are initialized to the
     * current values of the respective due date properties. If these properties
     * change this DueDateData object must be refreshed for those changes to be
     * reflected.
     */
    public class DueDateData {
        /**
         * DueDateData is an inner class, so it needs an enclosing activity, as in activity.new
         * DueDateData(). Each field copies that activity's getter value once, at construction.
         */
        public Integer dueDateType = getDueDateType();
        public String dueDateMinutes = getDueDateTime();
        public Integer dueDateResolution = getDueDateTimeResolution();
        public String dueDateTime = getDueDateTimeTOD();
        public String customDueDate = getDueDateCustom();
    }

    /**
     * Adds no copying of its own; the cast only narrows the result of super.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        BPDInfoPathFormTaskActivityImpl taskActivity =
                (BPDInfoPathFormTaskActivityImpl) super.clone();
        return taskActivity;
    }

  /**
   * Routes through setAttachedActivityId and always reports a change, even when newId equals the
   * current reference.
   */
  protected boolean updateDependencyAttachedFormId(Reference<POType.InfoPathForm> newId) {
    setAttachedActivityId(newId);
    return true;
  }

  public boolean isExternalActivity() {
    return true;
  }

  //**************************************************************
  // mapping methods
  //**************************************************************

  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
  {
    // The superclass dependencies come first, then the policy's, under an extended path. For
    // example, location "steps/" becomes "steps/routingPolicy/".
    super.internalFindDependencies(sourceId, location, l);

    if (getRoutingPolicy() != null)
        ((TaskRoutingPolicyImpl)getRoutingPolicy()).internalFindDependencies(sourceId,
                location + TAG_ROUTING_POLICY + "/", l);

  }

  public boolean updateExternalDependencies(Map<Reference, Reference>
          dependencyUpdates) {
    // The non-short-circuit |= still updates the routing policy when super already returned true,
    // and the result is true if either part changed.
    boolean rc = super.updateExternalDependencies(dependencyUpdates);
    if (getRoutingPolicy() != null) {
      rc |= ((TaskRoutingPolicyImpl)getRoutingPolicy()).updateExternalDependencies(dependencyUpdates);
    }
    return rc;
  }

  /**
   * These schedule, time-zone and holiday accessors only delegate to the superclass
   * implementations.
   */
  public String getTimeSchedule() {
    return super.getTimeSchedule();
  }

  public void setTimeSchedule(String timeSchedule) {
    super.setTimeSchedule(timeSchedule);
  }

  public String getTimeZone() {
    return super.getTimeZone();
  }

  public void setTimeZone(String timeZone) {
    super.setTimeZone(timeZone);
  }

  public String getHolidaySchedule() {
    return super.getHolidaySchedule();
  }

  public void setHolidaySchedule(String holidaySchedule) {
    super.setHolidaySchedule(holidaySchedule);
  }
  
}
