package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;

/**
 * A serializable class for referencing a specific BPMN FlowObject in a specific
 * Snapshot of an BPD.
 *
 */
public class BPDFlowObjectReference implements Serializable
{
  private final Reference<POType.BPD> bpdRef;
  private final BpmnObjectId flowObjectId;
  private final String flowObjectName;

  public BPDFlowObjectReference(Reference<POType.BPD> bpdRef, BpmnObjectId flowObjectId, String flowObjectName)
  {
    this.bpdRef = bpdRef;
    this.flowObjectId = flowObjectId;
    this.flowObjectName = flowObjectName;
  }

  /**
   * Get a reference to the BPD model which contains the referenced flow object.
   *
   * @return a reference to the BPD
   */
  public Reference<POType.BPD> getBpdRef()
  {
    return bpdRef;
  }

  /**
   * Get the id of the {@link com.alvilin.bpd.model.bpmn.FlowObject}
   * in a {@link com.alvilin.bpd.model.BPD} that this reference
   * points to.
   */
  public BpmnObjectId getFlowObjectId()
  {
    return flowObjectId;
  }

  public String getFlowObjectName()
  {
    return flowObjectName;
  }

  @Override
  public String toString()
  {
    // External form is the BPD reference, then "//", the object id, "/", and the name;
    // fromExternalString depends on this exact layout.
    return Reference.toExternalString(bpdRef) + "//" + flowObjectId.getObjectId() + "/" + flowObjectName;
  }

  /**
   * Convert a string into a BPDFlowObjectReference instance.  The string must conform to the
   * format produced by {@link #toString()}.
   *
   * @param s a formatted string version of a BPDFlowObjectReference instance
   * @return an instance built from the parts of the string, or <code>null</code> if
   *  the string is <code>null</code>
   */
  public static BPDFlowObjectReference fromExternalString(String s)
  {
    if (s == null)
      return null;

    int start = 0;
    // The first "//" splits off the BPD reference, so the external string of that reference must
    // not itself contain "//"; if none is found, substring throws.
    int pos = s.indexOf("//");
    Reference<POType.BPD> bpdRef = Reference.fromExternalString(s.substring(start,pos));

    start = pos + 2;
    // The first "/" after the separator ends the object id, so an id containing "/" would be cut
    // short, while the name may hold slashes because it takes the rest.
    pos = s.indexOf('/', start);

    BpmnObjectId flowObjectId = new BPDObjectIdImpl(s.substring(start, pos));
    // An empty name gives an empty string here, not null.
    String flowObjectName = s.substring(pos+1);

    return new BPDFlowObjectReference(bpdRef, flowObjectId, flowObjectName);
  }
}
