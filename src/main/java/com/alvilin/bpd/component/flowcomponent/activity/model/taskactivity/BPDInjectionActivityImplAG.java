/*
 * Abstract base for injection activities. It passes XML conversion, visiting and cloning straight
 * to the task-activity superclass and opts out of dependency tracking: it reports no dependencies
 * and reports no change on dependency updates.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Base implementation of an injection activity in a business process diagram.
 */
public abstract class BPDInjectionActivityImplAG extends BPDTaskActivityImpl implements Cloneable, Serializable {

  // constructor
  /**
   * Creates a new injection activity.
   *
   * @param id the activity id
   * @param activity The activity implementation class
   */
  BPDInjectionActivityImplAG(BPDObjectIdImpl id, BPDActivityImpl activity)
  {
    // The constructor is package-private, so only classes in this package can extend the base
    // through it.
    super(id, activity);
  }

  /**
   * Adds no properties, so the XML holds exactly what the superclass writes and reads.
   */
  public void propertiesToXML(Element e)
  {
    super.propertiesToXML(e);
  }

  public void propertiesFromXML(Element e) throws BpmnException
  {
    super.propertiesFromXML(e);
  }

  public void visitChildren(final BPDVisitor visitor) throws BpmnException
  {
    super.visitChildren(visitor);
  }

  public void visitChildren(final Element e, final BPDVisitor visitor) throws BpmnException
  {
    super.visitChildren(e, visitor);
  }

    /**
     * Adds no copying of its own beyond super.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        BPDInjectionActivityImplAG taskActivity =
                (BPDInjectionActivityImplAG) super.clone();
        return taskActivity;
    }

  //**************************************************************
  // mapping methods
  //**************************************************************
  /**
   * Injection activities contribute no dependencies to other components.
   */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
  {
      
  }

    /**
     * Returns false for any map, even one naming this activity, so callers treat injection
     * activities as unchanged.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference>
          dependencyUpdates)
  {
    return false;
  }
}
