/*
 * Pairs an execution tree node with the notification filter registered for it, as a serializable
 * value set once by the package-private constructor and read through two getters; neither field is
 * checked for null.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.runtime.engine.notification.BPDNotificationFilter;

import java.io.Serializable;

public class TreeNodeToNotificationFilterMapping implements Serializable {
    private static final long serialVersionUID = -3067587026118750838L;
    private BPDExecutionTreeNode treeNode;
    private BPDNotificationFilter filter;

    TreeNodeToNotificationFilterMapping(BPDExecutionTreeNode treeNode,
                                        BPDNotificationFilter filter) {
        this.treeNode = treeNode;
        this.filter = filter;
    }

    public BPDNotificationFilter getFilter() {
        return this.filter;
    }

    public BPDExecutionTreeNode getTreeNode() {
        return this.treeNode;
    }

}
