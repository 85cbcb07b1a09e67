/*
 * Node in the tree held by a BPDInstanceDescriptor. The parent is the descriptor for the root and
 * another node everywhere else, which is why it is typed Object. Constructors are package-private,
 * so outside this package nodes come only from createChild, which links the new node as a child of
 * this one. The int type decides which optional fields apply. bpdId, flowObjectId and tokenId are
 * readable and writable only on TYPE_EXECUTION_TREE_NODE nodes.
 */
package com.alvilin.server.ejb.bpd;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BPDInstanceDescriptorNode implements Serializable {
  public static final int TYPE_EXECUTION_CONTEXT = 1;
  public static final int TYPE_EXECUTION_TREE = 2;
  public static final int TYPE_EXECUTION_TREE_NODE = 3;
  public static final int TYPE_TOKENS = 4;
  public static final int TYPE_TOKEN = 5;
  public static final int TYPE_LOCAL_NAMESPACE = 6;
  public static final int TYPE_VARIABLE = 7;

  private final String name;
  private final int type;
  private final Object id;
  private final Object parent;
  /**
   * Null until the first createChild, so a leaf reports null children rather than an empty list.
   */
  private List children;
  /**
   * Untyped payload, unchecked against type.
   */
  private Object data;
  private boolean isAttachedTimer;
  private String tokenId;
  private ID<POType.BPD> bpdId;
  private BpmnObjectId flowObjectId;

  BPDInstanceDescriptorNode(BPDInstanceDescriptor parent, String name,
      int type, Object id) {
    this.parent = parent;
    this.name = name;
    this.type = type;
    this.id = id;
  }

  BPDInstanceDescriptorNode(BPDInstanceDescriptorNode parent,
      String name, int type, Object id) {
    this.parent = parent;
    this.name = name;
    this.type = type;
    this.id = id;
  }

  public BPDInstanceDescriptorNode createChild(String name, int type,
      Object id) {
    BPDInstanceDescriptorNode is =
        new BPDInstanceDescriptorNode(this, name, type, id);
    // The list is created lazily on the first child.
    if (children == null) {
      children = new ArrayList();
    }
    children.add(is);
    return is;
  }

  public Object getParent() {
    return parent;
  }

  /**
   * The loop ends because the root is the only node built with the descriptor as parent, and each
   * cast holds for non-root parents. Example: a TYPE_TOKEN node under a TYPE_TOKENS node under the
   * root takes two steps to reach the root, then returns the root's parent.
   */
  public BPDInstanceDescriptor getInstanceDescriptor() {
    BPDInstanceDescriptorNode t = this;
    while (!(t.getParent() instanceof BPDInstanceDescriptor)) {
      t = (BPDInstanceDescriptorNode) t.getParent();
    }
    return (BPDInstanceDescriptor) t.getParent();
  }

  /**
   * Returns the live list field, or null when there are no children.
   */
  public List getChildren() {
    return children;
  }

  public Object getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  public Object getData() {
    return data;
  }

  public void setData(Object t) {
    data = t;
  }

  public boolean isAttachedTimer() {
    return isAttachedTimer;
  }

  /**
   * Unlike the fields below, this flag has no type check and may be set on any node.
   */
  public void setAttachedTimer(boolean isAttachedTimer) {
    this.isAttachedTimer = isAttachedTimer;
  }

  public ID<POType.BPD> getBpdId() {
    assertTypeIsExecutionTreeNode();
    return bpdId;
  }

  /**
   * Any other type throws a RuntimeException. For example, calling getTokenId on a TYPE_TOKEN (5)
   * node throws, so callers must check getType first.
   */
  private void assertTypeIsExecutionTreeNode() {
    if (type != TYPE_EXECUTION_TREE_NODE) {
      throw new RuntimeException(
          "This field is only available "
              + "when type == TYPE_EXECUTION_TREE_NODE");
    }
  }

  public void setBpdId(ID<POType.BPD> bpdId) {
    assertTypeIsExecutionTreeNode();
    this.bpdId = bpdId;
  }

  public BpmnObjectId getFlowObjectId() {
    assertTypeIsExecutionTreeNode();
    return flowObjectId;
  }

  public void setFlowObjectId(BpmnObjectId flowObjectId) {
    assertTypeIsExecutionTreeNode();
    this.flowObjectId = flowObjectId;
  }

  public String getTokenId() {
    assertTypeIsExecutionTreeNode();
    return tokenId;
  }

  public void setTokenId(String tokenId) {
    assertTypeIsExecutionTreeNode();
    this.tokenId = tokenId;
  }
}
