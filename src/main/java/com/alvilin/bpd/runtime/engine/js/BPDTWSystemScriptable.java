/*
 * Exposes the running BPD process to JavaScript as the "BPDTWSystem" object, which holds the
 * execution context of the process instance and the tree node whose script is running. Through
 * Rhino's jsFunction_ and jsGet_ prefixes, scripts can reschedule an intermediate timer, reassign
 * a task to a named participant, cancel a step by id, touch a local variable, and read the current
 * step. A "process" namespace is also registered, and its scriptable is handed the same context
 * and node. The two setters should run before that namespace is created, because the factory
 * copies the field values at creation time.
 */
package com.alvilin.bpd.runtime.engine.js;

import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTimerEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.worker.EventWorker;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.FlowObjectExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.quartz.BPDSchedulerHelper;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.routing.Address;
import com.alvilin.core.script.js.AbstractTWSystemScriptable;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.JavascriptSymbolMapInterface;
import com.alvilin.core.script.js.NamespaceScriptableFactory;
import com.alvilin.core.script.js.TWProcessStepInfoScriptable;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.core.TaskCore;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class BPDTWSystemScriptable extends AbstractTWSystemScriptable
{
   private static final long serialVersionUID = 4140748109042709861L;

   private static final Logger logger = Logger.getLogger(BPDTWSystemScriptable.class);

   /**
    * Property name under which scripts reach the process-level namespace scriptable built in
    * registerNamespaces.
    */
   public static final String JS_TW_SYSTEM_BPD_PROPERTY = "process";


   /**
    * Supplies the execution tree and the instance id for timer and step lookups; every tree search
    * starts from this context's root.
    */
   private BPDExecutionContext bpdExecutionContext;
   /**
    * The node the script runs in; it backs the step property, touchVariable and the namespace
    * scriptable.
    */
   private BPDExecutionTreeNode bpdExecutionTreeNode;



   public String getClassName()
   {
      return "BPDTWSystem";
   }

   public void registerNamespaces()
   {
      super.registerNamespaces();
      // The factory receives the scope and reads both fields only when create runs, so a setter
      // called afterwards does not reach a namespace scriptable that already exists.
      registerNamespace(JS_TW_SYSTEM_BPD_PROPERTY, new NamespaceScriptableFactory<BPDTWSystemBPDScriptable>()
      {
         public BPDTWSystemBPDScriptable create(Scriptable scope)
         {
            BPDTWSystemBPDScriptable scriptable = JSHelper.newClass(BPDTWSystemBPDScriptable.class, scope);
            scriptable.setBpdExecutionContext(bpdExecutionContext);
            scriptable.setBpdExecutionTreeNode(bpdExecutionTreeNode);
            return scriptable;
         }
      });
   }

   public void setBpdExecutionContext(BPDExecutionContext bpdExecutionContext)
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("BEGIN: setBpdExecutionContext(), bpdExecutionContext = " + bpdExecutionContext); //$NON-NLS-1$
      }

      this.bpdExecutionContext = bpdExecutionContext;
   }

   public void setBpdExecutionTreeNode(BPDExecutionTreeNode bpdExecutionTreeNode)
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("BEGIN: setBpdExecutionTreeNode(), bpdExecutionTreeNode = " + bpdExecutionTreeNode); //$NON-NLS-1$
      }

      this.bpdExecutionTreeNode = bpdExecutionTreeNode;
   }

   /**
    * Searching from the root covers every node of the instance, not only the current node's
    * subtree.
    */
   private FlowObjectExecutionTreeNode findNodeForTimer(String timerId)
   {
      return doFindNodeForTimer(bpdExecutionContext.getExecutionTree().getRoot(), timerId);
   }


   /**
    * Depth-first, pre-order search: a node is tested before its children and the first match wins.
    * A node matches only when its worker is an EventWorker with a non-null timer guid, and the id
    * built from this instance id and that guid equals timerId. A node with null children counts as
    * a leaf, and null is returned when nothing matches.
    */
   private FlowObjectExecutionTreeNode doFindNodeForTimer(BPDExecutionTreeNode node, String timerId)
   {
      // Check to see if this node is the one
      if (node instanceof FlowObjectExecutionTreeNode && ((FlowObjectExecutionTreeNode)node).getWorker() instanceof EventWorker)
      {
         EventWorker eventWorker = (EventWorker)((FlowObjectExecutionTreeNode)node).getWorker();
         if (eventWorker.getTimerGuid() != null)
         {
            if (timerId.equals(BPDSchedulerHelper.getTimerId(bpdExecutionContext.getInstanceId(), eventWorker.getTimerGuid())))
            {
               return (FlowObjectExecutionTreeNode)node;
            }
         }
      }


      // Not this node?  Search the children
      if (node.getChildren() != null)
      {
         Iterator iter = node.getChildren().iterator();
         while (iter.hasNext())
         {
            BPDExecutionTreeNode child = (BPDExecutionTreeNode)iter.next();
            FlowObjectExecutionTreeNode childResult = doFindNodeForTimer(child, timerId);
            if (childResult!= null)
            {
               return childResult;
            }
         }
      }

      // not found
      return null;
   }



   /**
    * The target time comes from one of two sources. With no date, the timer's node is found in the
    * tree and its time is recomputed from the event's own timer definition; with a date, that
    * TWDate is used as is and the tree is not consulted. In both cases the guid and instance id
    * are then decoded from timerId itself, and the "BPDIntermediateTimerEvent" job is rescheduled.
    */
   public void jsFunction_rescheduleTimer(String timerId, Object newDate) throws AlraNoException
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("BEGIN: jsFunction_rescheduleTimer(), timerId = " + timerId + ", newDate = " + newDate); //$NON-NLS-1$,  //$NON-NLS-2$
      }

      // Rhino passes Undefined for an argument the script omits, so an omitted date is handled the
      // same as an explicit null.
      if (newDate instanceof Undefined)
      {
         newDate = null;
      }


      Date finalTime;

      if (newDate == null)
      {
         FlowObjectExecutionTreeNode timerNode = findNodeForTimer(timerId);
         if (timerNode == null)
         {
            // reportRuntimeError builds an exception that surfaces in the calling script as a
            // JavaScript error.
            throw Context.reportRuntimeError(
               MessageCache.getInstance().getMessage("bpd.runtime.engine.js.BPDTWSystemScriptable.no_timer_with_this_id", timerId) //$NON-NLS-1$
            );
         }

         EventWorker eventWorker = (EventWorker)timerNode.getWorker();
         BPDEvent bpdEvent = (BPDEvent)timerNode.getFlowObject().getComponent();
         // Only the event's first action is read, and the casts require it to carry a timer
         // implementation; any other shape fails with a ClassCastException.
         BPDEventAction bpdEventAction = (BPDEventAction)bpdEvent.getEventActions().get(0);
         BPDTimerEventActionImpl timerEventAction = (BPDTimerEventActionImpl)bpdEventAction.getImplementation();
         Calendar targetDate = eventWorker.calculateTimerTargetTime(timerNode.createWorkerContext(null), timerEventAction);
         finalTime = targetDate.getTime();
      }
      else
      {
         // Any date that is neither null nor undefined must be a TWDateSCR, or the cast fails.
         finalTime = ((TWDateSCR)newDate).getDate();
      }


      String guid = BPDSchedulerHelper.guidFromTimerId(timerId);
      BigDecimal bpdInstanceId = BPDSchedulerHelper.bpdInstanceIdFromTimerId(timerId);
      BPDSchedulerHelper.rescheduleJob(guid, bpdInstanceId, "BPDIntermediateTimerEvent" , finalTime, false); //$NON-NLS-1$

      if (logger.isDebugEnabled())
      {
         logger.debug("END: jsFunction_rescheduleTimer()"); //$NON-NLS-1$
      }
   }

   /**
    * Parses the task id, looks up the participant by name in the current versioning context, and
    * resolves it to a routing address against the root context before handing the address string
    * to TaskCore. Every exception raised here is rethrown to the script as a JavaScript error
    * carrying the original message. This includes a NumberFormatException for a non-numeric id and
    * the nonexistent-participant error.
    */
   public void jsFunction_reassignTask(String taskIdStr, String reassignToParticipant, boolean resetTask)
   {
      try
      {
         BigDecimal taskId = new BigDecimal(taskIdStr);
         if (logger.isDebugEnabled())
            logger.debug("reassignTask(...) taskId=" + taskId + " reassignToParticipant=" + reassignToParticipant + " resetTask=" + resetTask); //$NON-NLS-1$ //$NON-NLS-2$
         VersioningContext context = JSExecutionContext.ThreadExecutionContext.getContext().getCurrentVersioningContext();
         Reference<POType.Participant> participantRef = ReferenceHelper.getParticipantByName(context, reassignToParticipant);
         if(participantRef == null)
         {
            throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("bpd.runtime.engine.js.BPDTWSystemScriptable.nonexistent_participant")); //$NON-NLS-1$
         }
         // Prepending the dependency path from the root makes the participant reference resolvable
         // from the root versioning context that resolveAddress is given.
         Address reassignTo = ParticipantGroupsDelegateFactory.getInstance().newInstance().resolveAddress(JSExecutionContext.ThreadExecutionContext.getContext().getRootVersioningContext(), Reference.prepend(JSExecutionContext.ThreadExecutionContext.getContext().getDependencyPathFromRoot(), participantRef));
         if (logger.isDebugEnabled())
            logger.debug("reassignTask(...) reassignTo=" + reassignTo); //$NON-NLS-1$
         TaskCore.reassignTask(taskId, reassignTo.toString(), resetTask);
      }
      catch (Exception e)
      {
         throw Context.reportRuntimeError(e.getMessage());
      }
   }



   /**
    * Each read builds a new wrapper around the current node, with this object as its scope.
    */
   public Scriptable jsGet_step() throws AlraNoException
   {
      TWProcessStepInfoScriptable step = new TWProcessStepInfoScriptable(bpdExecutionTreeNode);
      JSHelper.initJSObject(step, this);
      return step;
   }

   /**
    * stepId is looked up in the whole execution tree of the instance, and the job of the node
    * found is cancelled.
    */
   public void jsFunction_cancelStep(int stepId) throws AlraNoException
   {
      BPDExecutionTreeNode nodeToCancel = bpdExecutionContext.getExecutionTree().findNodeById(stepId);
      nodeToCancel.cancelJob();
   }

   /**
    * Marks the name in the current node's local symbol table; any failure reaches the script as a
    * JavaScript error.
    */
   public void jsFunction_touchVariable(String name)
   {
      try
      {
         bpdExecutionTreeNode.getLocalSymbolTable().touch(name);
      }
      catch (Exception e)
      {
         throw Context.reportRuntimeError(e.getMessage());
      }
   }
   /**
    * Every call throws an "unsupported" JavaScript error naming this function.
    */
   public Scriptable jsFunction_createFromPointySql(String variableTypeName, String jndiName, String sqlQuery, Object oldValue)
   {
      throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("bpd.runtime.engine.js.BPDTWSystemScriptable.unsupported", new Object[]{"createFromPointySql"})); //$NON-NLS-1$ //$NON-NLS-2$
   }

   public boolean jsFunction_isUserInRole(String roleName)
   {
      return false;
   }

   public Object jsFunction_toString()
   {
      return null;
   }

   public NativeArray jsFunction_allVars()
   {
      return null;
   }

   protected JavascriptSymbolMapInterface getSymbolMap()
   {
      return null;
   }

}
