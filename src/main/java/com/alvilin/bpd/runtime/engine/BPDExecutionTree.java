package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.ejb.bpd.BPDInstanceDescriptorNode;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
 * All the runtime execution information in the system is serialized in this
 * structure.
 */
public class BPDExecutionTree implements Serializable
{
   private static final Category logger = Category.getInstance(BPDExecutionTree.class);
   private static final long serialVersionUID = -3067587026118750838L;

   private RootBPDExecutionTreeNode root;

   /**
    * The tree belongs to one execution context and keeps only its root; everything else is reached
    * through children.
    */
   BPDExecutionTree(RootBPDExecutionTreeNode root)
   {
      this.root = root;
   }

   /**
    * Performs a depth first search for a leaf node that can continue
    * without worker data and returns it.
    *
    * @return BPDExecutionTreeNode the first node found that can continue w/o worker data.
    * Null if none was found.
    * If there are four nodes (A, A.A, A.B, and B) then they'll be searched
    * in the following order:
    *   A
    *  A.A
    *  A.B
    *   B
    */

   public BPDExecutionTreeNode findLeafThatCanContinueWithoutWorkerData()
   {
      if (logger.isDebugEnabled())
         logger.debug("BEGIN: findLeafThatCanContinueWithoutWorkerData()");

      BPDExecutionTreeNode result = doFindLeafThatCanContinueWithoutWorkerData(root);

      if (logger.isDebugEnabled())
         logger.debug("END: findLeafThatCanContinueWithoutWorkerData(), result = " + result);

      return result;
   }

   /**
    * Depth first, children before parent. A parent whose children are all attached events is
    * tested itself once no child can continue. A parent with any other kind of child is never
    * returned, even when no child can continue.
    */
   private static BPDExecutionTreeNode doFindLeafThatCanContinueWithoutWorkerData(BPDExecutionTreeNode node)
   {
      // node is not a leaf.
      if (node.getChildren() != null && node.getChildren().size() != 0)
      {
         if (logger.isDebugEnabled())
         {
            try
            {
               logger.debug("Node has children. Node name: " + node.getNodeName());
            }
            catch (AlraNoException e)
            {
               logger.error("Cannot write debug statement, reason: " + e, e);
            }
         }

         boolean onlyAttachedEvents = true;
         BPDExecutionTreeNode current;
         BPDExecutionTreeNode temp;
         for (Iterator iter = node.getChildren().iterator(); iter.hasNext(); )
         {
            current = (BPDExecutionTreeNode) iter.next();
            if (!(current instanceof AttachedFlowObjectExecutionTreeNode))
               onlyAttachedEvents = false;

            // Returns as soon as one descendant qualifies, so later siblings are not inspected and
            // onlyAttachedEvents may be left incomplete; it is only used when nothing was found.
            temp = doFindLeafThatCanContinueWithoutWorkerData(current);
            if (temp != null)
               return temp;
         }

         if (onlyAttachedEvents)
         {
            if (logger.isDebugEnabled())
               logger.debug("Node has only attached event children. Will test node itself");

            return nodeIfItCanContinueWithoutWorkerData(node);
         }
         else
            return null;
      }
      else // "node" is a leaf.
      {
         if (logger.isDebugEnabled())
         {
            try
            {
               logger.debug("Node does not have children. Checking if it can continue without worker data. nodeName = " + node.getNodeName());
            }
            catch (AlraNoException e)
            {
               logger.error("Cannot write debug statement, reason: " + e, e);
            }
         }

         return nodeIfItCanContinueWithoutWorkerData(node);
      }
   }

   private static BPDExecutionTreeNode nodeIfItCanContinueWithoutWorkerData(BPDExecutionTreeNode node)
   {
      if (node.canContinueWithoutWorkerData())
         return node;
      else
         return null;
   }

   /**
    * Enables all possible transitions in all the net states in the tree. This is
    * typically called in the first phase of the executor, where we try to enable
    * all flow objects possible, before any get executed.
    *
    * @return true if some enabling was done.
    */
   public boolean enableTransitionsInAllNetStates() throws AlraNoException
   {
      return doEnableTransitionsInAllNetStates(root);
   }

   /**
    * Each newly enabled flow object gets a child node under the node that owns the net state.
    * Returns true if anything in the subtree was enabled.
    */
   private boolean doEnableTransitionsInAllNetStates(BPDExecutionTreeNode node) throws AlraNoException
   {
      boolean result = false;

      if (node.hasNetState())
      {
         // We know this node can enable its net state, let's try.
         Map enabled = node.findNetState().tryToEnableFlowObjects();
         if (enabled != null)
         {
            // We know things got enabled
            for (Iterator iter = enabled.entrySet().iterator(); iter.hasNext() ; )
            {
               Map.Entry current = (Map.Entry) iter.next();
               BPDToken token = (BPDToken) current.getKey();
               BPDFlowObject enabledFlowObject = (BPDFlowObject) current.getValue();
               new FlowObjectExecutionTreeNode(node, enabledFlowObject.getBpmnId(), token);
               result = true;
            }
         }
      }

      // This runs after the enabling step, so the children just created are visited too. That is
      // harmless while their own net states have nothing more to enable.
      if (node.getChildren() != null)
      {
         for (Iterator iterator = node.getChildren().iterator(); iterator.hasNext();)
         {
            BPDExecutionTreeNode current = (BPDExecutionTreeNode) iterator.next();

            boolean temp = doEnableTransitionsInAllNetStates(current);
            if (temp)
               result = true;
         }
      }

      return result;
   }

   /**
    * @return RootBPDExecutionTreeNode the root node.
    */
   public RootBPDExecutionTreeNode getRoot()
   {
      return root;
   }

   /**
    * @return boolean true if this execution tree denotes a diagram that has run to completion.
    * False otherwise.
    */
   public boolean isCompleted()
   {
      // Completed means the root has no child nodes and its net state has no tokens left.
      return (root.getChildren() == null || root.getChildren().size() == 0)
         && root.findNetState().getTokens().size() == 0;
   }

   public Element toXML()
   {
      Element elementRoot = new Element("execution-tree");
      elementRoot.addContent(root.toXML());

      return elementRoot;
   }

   public void describe(BPDInstanceDescriptorNode parent) throws AlraNoException
   {
      BPDInstanceDescriptorNode execTreeNode =
         parent.createChild(
            MessageCache.getInstance().getMessage(
               "bpd.runtime.engine.BPDExecutionTree.executionTreeLabel"
            ),
            2,
            null
         );
      root.describe(execTreeNode);
   }

   public BPDExecutionTreeNode findNodeById(int id)
   {
      return doFindNodeById(root, id);
   }

   /**
    * Pre-order search; returns the first node with a matching id, or null.
    */
   private final BPDExecutionTreeNode doFindNodeById(BPDExecutionTreeNode node, int id)
   {
      if (node.getId() == id)
      {
         return node;
      }
      else
      {
         if (node.getChildren() != null)
         {
            for (Iterator iter = node.getChildren().iterator(); iter.hasNext(); )
            {
               BPDExecutionTreeNode child = ((BPDExecutionTreeNode) iter.next());
               BPDExecutionTreeNode found = doFindNodeById(child, id);

               if (found != null) {
                  return found;
               }
            }
         }

         return null;
      }
   }

   public BPDExecutionTreeNode findNodeHavingToken(BPDToken token) {
      return findNodeHavingToken(getRoot(), token);
   }

   /**
    * A null token never matches anything. Otherwise the first node in pre-order whose token equals
    * the given one is returned.
    */
   private BPDExecutionTreeNode findNodeHavingToken(BPDExecutionTreeNode node, BPDToken token) {
      if (token == null) {
         return null;
      } else if (token.equals(node.getToken())) {
         return node;
      } else {
         if (node.getChildren() != null) {
            for (Object child : node.getChildren()) {
               BPDExecutionTreeNode found = findNodeHavingToken((BPDExecutionTreeNode)child, token);
               if (found != null)
                  return found;
            }
         }

         return null;
      }
   }

}
