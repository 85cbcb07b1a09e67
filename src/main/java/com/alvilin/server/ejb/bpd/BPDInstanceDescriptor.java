/*
 * Serializable description of one BPD instance, built on the server and returned to callers. The
 * constructor fixes the instance ID and name and creates a root node of type
 * TYPE_EXECUTION_CONTEXT. Further BPDInstanceDescriptorNode children hang off that root through
 * createChild. Error text and stack trace start null and are filled in through their setters.
 */
package com.alvilin.server.ejb.bpd;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.util.MessageCache;

import java.io.Serializable;

public class BPDInstanceDescriptor implements Serializable {
  private final BPDInstanceDescriptorNode root;
  /**
   * Unlike the final identity fields, these two stay mutable so an error can be recorded after the
   * descriptor exists.
   */
  private String error;
  private String errorStackTrace;
  private final BPDInstanceId instanceId;
  private final String instanceName;
  private VersioningContext rootVersioningContext;

  public BPDInstanceDescriptor(BPDInstanceId instanceId,
      String instanceName, VersioningContext rootVc) {
    this.instanceId = instanceId;
    this.instanceName = instanceName;
    this.rootVersioningContext = rootVc;
    // The label is looked up in MessageCache with instanceId.getData() as its argument, so a null
    // instanceId fails here. The root gets this descriptor as parent and a null id, and
    // getInstanceDescriptor stops its climb at that parent.
    root =
        new BPDInstanceDescriptorNode(this, MessageCache.getInstance()
            .getMessage(
                "server.ejb.bpd.BPDInstanceDescriptor."
                    + "executionContextLabel",
                new Object[] { instanceId.getData() }),
            BPDInstanceDescriptorNode.TYPE_EXECUTION_CONTEXT, null);
  }

  public BPDInstanceDescriptorNode getRoot() {
    return root;
  }

  public VersioningContext getRootVersioningContext() {
    return rootVersioningContext;
  }

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

  public String getErrorStackTrace() {
    return errorStackTrace;
  }

  public void setErrorStackTrace(String errorStackTrace) {
    this.errorStackTrace = errorStackTrace;
  }

  public BPDInstanceId getInstanceId() {
    return instanceId;
  }

  public String getInstanceName() {
    return instanceName;
  }
}
