/*
 * Visits an execution tree level by level. A FIFO queue starts with the root, and each node taken
 * from it is passed to visitNode before its children are queued.
 */
package com.alvilin.bpd.runtime.engine;

import java.util.LinkedList;

public abstract class BPDExecutionTreeNodeBreadthFirstTraversal
{
   public void traverse(BPDExecutionTreeNode root)
   {
      LinkedList<BPDExecutionTreeNode> nodes = new LinkedList<BPDExecutionTreeNode>();
      nodes.add(root);

      while (!nodes.isEmpty())
      {
         BPDExecutionTreeNode node = nodes.remove();
         visitNode(node);

         if (node.getChildren() != null)
            nodes.addAll(node.getChildren());
      }
   }

   protected abstract void visitNode(BPDExecutionTreeNode node);
}
