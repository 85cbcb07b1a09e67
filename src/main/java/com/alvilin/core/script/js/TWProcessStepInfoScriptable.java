package com.alvilin.core.script.js;

import com.alvilin.bpd.component.flowcomponent.activity.worker.BPDActivityWorker;
import com.alvilin.bpd.component.flowcomponent.event.worker.EventWorker;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.FlowObjectExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.quartz.BPDSchedulerHelper;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.util.MessageCache;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * This class represents a single active step in the process instance's tree.
 */
public class TWProcessStepInfoScriptable extends ScriptableObject
{
	private static final Logger logger = Logger.getLogger(TWProcessStepInfoScriptable.class);

	/** The JS name of this class. */
	private static final String CLASS_NAME = "TWProcessStepInfo";

	/**
	 * This method is invoked by attempts to create a new instance of
	 * TWProcessStepInfo.  This is never a valid operation so we throw an
	 * exception
	 *
	 * @param cx The JavaScript Context of this execution.
	 * @param args Arguments passed to the constructor.
	 * @param ctorObj The scriptable object upon which the
	 * constructor was called.
	 * @param inNewExpr True if this called invoked from a
	 * <code>new</code> expression.
	 */
	@SuppressWarnings("unused")
	public static Scriptable jsConstructor(Context cx, Object [] args, Function ctorObj, boolean inNewExpr)
	{
		throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME));
	}

	/**
	 * Create a new, empty, uninitialized instance.  Note that this constructor
	 * returns a TWProcessStepInfo object that isn't backed by the runtime engine.
	 */
	public TWProcessStepInfoScriptable()
	{
	}

	/**
	 * Create a new TWProcessStepInfo object backed into the runtime engine by the current
	 * bpdExecutionTreeNode.
	 *
	 * @param bpdExecutionTreeNode The runtime node of the current step.
	 */
	public TWProcessStepInfoScriptable(BPDExecutionTreeNode bpdExecutionTreeNode)
	{
		this.bpdExecutionTreeNode = bpdExecutionTreeNode;
	}

	/** {@inheritDoc} */
	public String getClassName()
	{
		return CLASS_NAME;
	}

	/**
	 * Gets the internal ID of the current process instance node the user has begun interacting with.
	 * @return int value, id of this active step
	 * @throws AlraNoException
	 */
	public int jsGet_id() throws AlraNoException
	{
		return bpdExecutionTreeNode.getId();
	}
	
	/**
	 * Gets the execution counter of the current process instance node the user has begun interacting with.
	 * @return int value, counter of this active step
	 * @throws AlraNoException
	 */
	public int jsGet_counter() throws AlraNoException
	{
		return bpdExecutionTreeNode.getCounter();
	}
	
	/**
	 * Gets the human readable name of the current process instance node the user has begun interacting with.
	 * @return string value, name of this active step
	 * @throws AlraNoException
	 */
	public String jsGet_name() throws AlraNoException
	{
		return bpdExecutionTreeNode.getFlowObjectName();
	}

	/**
	 * Gets the process instance associated with this object.  If you need to get to the
	 * parent TWProcessInstance then use this method.
	 * @return A TWProcessInstance that is created at JavaScript runtime.
	 * @throws AlraNoException
	 */
	public Scriptable jsGet_processInstance() throws AlraNoException
	{
		// A node with no instance id gives the script null rather than an error.
		BPDInstanceId instanceId = bpdExecutionTreeNode.getBPDInstanceId();
		if (instanceId == null)
		{
			return null;
		}

		TWProcessInstanceScriptable result = new TWProcessInstanceScriptable(instanceId);
		// The new wrapper gets this object's scope and prototype so it behaves as a proper
		// JavaScript object.
		JSHelper.initJSObject(result, this);
		return result;
	}

	/**
	 * Gets the internal task id of this object (if appropriate).  If this is
	 * not related to a task, then this method will return null.  This
	 * method does not depend on the process instance.
	 *
	 * @return A String rendered from a BigDecimal that represents the Task
	 * or null if this is not a human step or no Task has been created for it.
	 */
	@Deprecated
	public String jsGet_taskId() throws AlraNoException
	{
		// Only flow object nodes can carry tasks; any other node type answers null without looking
		// at a worker.
		if (bpdExecutionTreeNode instanceof FlowObjectExecutionTreeNode)
		{
			FlowObjectExecutionTreeNode job = findActivityNode(bpdExecutionTreeNode);
			if (job != null)
			{
				// The cast holds because findActivityNode returns only nodes whose worker is a
				// BPDActivityWorker.
				BPDActivityWorker worker = (BPDActivityWorker)job.getWorker();
				List createdTasks = worker.getCreatedTaskIds();
				// A step may have created several tasks; only the first id is reported, and an
				// empty or null list gives null.
				if (createdTasks != null && createdTasks.size() > 0)
				{
					// Return the first Task id
					return createdTasks.get(0).toString();
				}
			}
		}
		return null;
	}

	/**
	 * Gets the task of this object (if appropriate).  If this is
	 * not related to a task, then this method will return null.  This
	 * method does not depend on the process instance.
	 *
	 * @return A TWTaskScriptable object that represents the Task or
	 * null if this is not a human step or no Task exists for it.
	 */
	public Scriptable jsGet_task() throws AlraNoException
	{
		final String legacyTaskId = jsGet_taskId();

		if (legacyTaskId == null)
		{
			return null;
		}
		// The string form of the legacy id is parsed back into a BigDecimal to build the typed
		// task key.
		ID<POType.Task> taskId = ID.get(POType.Task, new BigDecimal(legacyTaskId));

		Task task = TaskFactory.getInstance().findByPrimaryKey(taskId);

		TWTaskScriptable result = new TWTaskScriptable(task);
		JSHelper.initJSObject(result, this);
		return result;
	}

	/**
	 * Gets id of internal timer object associated with this activity (if
	 * appropriate).  If this is not related to a timer, then this method will
	 * return null.  This method does not depend on the process instance.
	 *
	 * @return A String that represents the timer Id or null if there is no
	 * timer attached to this step.
	 */
	@Deprecated
	public String jsGet_timerId() throws AlraNoException
	{
		if (bpdExecutionTreeNode instanceof FlowObjectExecutionTreeNode)
		{
			FlowObjectExecutionTreeNode job = (FlowObjectExecutionTreeNode)bpdExecutionTreeNode;
			// Only event workers have timers; a flow object node with any other worker gives null.
			if (job.getWorker() instanceof EventWorker)
			{
				// Return the timer Id
				EventWorker eventWorker = (EventWorker)((FlowObjectExecutionTreeNode)bpdExecutionTreeNode).getWorker();
				// The timer id is built from the id of the enclosing execution context's instance
				// and the event's timer guid.
				return BPDSchedulerHelper.getTimerId(bpdExecutionTreeNode.findBPDExecutionContext().getInstanceId(), eventWorker.getTimerGuid());
			}
		}

		return null;
	}

	/**
	 * Gets timer of this object (if appropriate).  If this is
	 * not related to a timer, then this method will return null.  This
	 * method does not depend on the process instance.
	 *
	 * @return A TWTimerInstanceScriptable object that represents the Timer
	 * associated with the step, if any.
	 */
	public Scriptable jsGet_timer() throws AlraNoException
	{
		// This reuses the legacy string id, so both getters agree on when a step has no timer.
		final String legacyTimerId = jsGet_timerId();
		if (legacyTimerId == null)
		{
			return null;
		}

		final TWTimerInstanceScriptable result = new TWTimerInstanceScriptable(legacyTimerId);
		JSHelper.initJSObject(result, this);
		return result;
	}

	/**
	 * Get an object describing the error associated with the activity. A
	 * typical error object could look like
	 * <pre>
	 * &lt;exception>
	 *   &lt;errordata>
	 *     &lt;string>Process manually aborted.&lt;/string>
	 *   &lt;errordata>
	 * &lt;/exception>
	 * </pre>
	 * @return Object representing the error or null if there is no error.
	 */
	public Object jsGet_error() throws AlraNoException
	{
		// Like the task getter, only flow object nodes are passed to findActivityNode, since the
		// cast there applies to every node.
		if (!(bpdExecutionTreeNode instanceof FlowObjectExecutionTreeNode))
		{
			return null;
		}
		FlowObjectExecutionTreeNode job = findActivityNode(bpdExecutionTreeNode);
		if (job == null)
		{
			return null;
		}

		Element exceptionData = job.getExceptionData();
		// The JDOM exception element is mapped into a JavaScript object in this object's scope.
		return JSMapperHelperRegistry.toJSScriptable(exceptionData, this);
	}

	/**
	 * Retruns the class name (also known as the type name) of this scriptable
	 * object.
	 *
	 * @return A non-compound string literal that represents the name of the
	 * class represented by this object.
	 */
	@SuppressWarnings("unused")
	public String jsFunction_getTypeName()
	{
		return getClassName();
	}

	private FlowObjectExecutionTreeNode findActivityNode(BPDExecutionTreeNode bpdExecutionTreeNode) throws AlraNoException
	{
		// Callers must pass a FlowObjectExecutionTreeNode; any other node type makes this cast
		// throw ClassCastException.
		FlowObjectExecutionTreeNode job = (FlowObjectExecutionTreeNode)bpdExecutionTreeNode;

		// Return the current node if it's an activity node
		if (job.getWorker() instanceof BPDActivityWorker)
		{
			return job;
		}

		// If the current node is attached to an activity node, assume it is associated with the same Activity
		if (job.getFlowObject().getFlowObjectParent() instanceof BPDFlowObject &&
			job.getParent() instanceof FlowObjectExecutionTreeNode &&
			((FlowObjectExecutionTreeNode)job.getParent()).getWorker() instanceof BPDActivityWorker)
		{
			return (FlowObjectExecutionTreeNode)job.getParent();
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("findActiviyNode(" + bpdExecutionTreeNode + ") returning null");
		}

		// Null means neither this node nor its parent is an activity, so task and error lookups
		// report nothing.
		return null;
	}

	/** The BPDExecutionTreeNode that backs this object in the runtime engine. */
	private BPDExecutionTreeNode bpdExecutionTreeNode;
}
