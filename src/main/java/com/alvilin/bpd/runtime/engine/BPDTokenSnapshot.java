package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;

/**
 * An immutable class which represents an instance of a BPD token, the
 * BPD executing that token, and the diagram id of the specific diagram
 * from the BPD that is used by the token.
 *
 */
public final class BPDTokenSnapshot
  implements Serializable
{
  private static final long serialVersionUID = -3918709643141346098L;

  /**
   * Reference to the diagram as reached from the root of the snapshot, not just the diagram's own
   * id.
   */
  private final Reference<POType.BPD> diagramRefFromRoot;
  private final BPDToken token;

  public BPDTokenSnapshot(Reference<POType.BPD> diagramRefFromRoot, BPDToken token)
  {
    this.diagramRefFromRoot = diagramRefFromRoot;
    this.token = token;
  }

  /**
   * Get a reference to the diagram in the Snapshot from the root.
   */
  public Reference<POType.BPD> getDiagramRefFromRoot()
  {
    return diagramRefFromRoot;
  }

  public BPDToken getToken()
  {
    return token;
  }

  /**
   * Get the id of the BPD diagram that contains this token
   * instance.
   *
   * @return the id of the diagram
   */
  public ID<POType.BPD> getDiagramId()
  {
    // Derives the diagram id from the root reference, so it always matches the diagram this
    // snapshot was built with.
    return Reference.getTargetId(diagramRefFromRoot);
  }

  /**
   * These delegate to the token, so a snapshot built with a null token throws on any of them.
   */
  public BPDInstanceId getBpdInstanceId()
  {
    return token.getBpdInstanceId();
  }

  public BpmnObjectId getLocationId()
  {
    return token.getLocationId();
  }
  
  public String getTokenId()
  {
    return token.getTokenId();
  }
}
