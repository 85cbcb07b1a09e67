/*
 * Builds and sends a task described by a TaskSender configuration, or, for a user forward, hands
 * control to a web page and later leaves through the button the user pressed. doJob first calls
 * loadTask, which chooses the execution context and symbol table to send: a clone of the current
 * ones, or those stored with another task whose id is evaluated from an expression. If a process
 * is attached, processLocalVariables then evaluates its input parameter mappings into that symbol
 * table. For the other actions, createSvrTask fills an svrTask from evaluated subject, due date,
 * narrative, recipients and attachments. Reply and forward then overwrite fields from the task
 * being answered, and sendTaskInTX creates the task inside a transaction.
 */
package com.alvilin.component.tasksender.worker;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskNarrative;
import com.alvilin.client.persistence.TaskNarrativeFactory;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextHelper;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.component.tasksender.persistence.TaskSender;
import com.alvilin.component.tasksender.persistence.TaskSenderAddr;
import com.alvilin.component.tasksender.persistence.TaskSenderFile;
import com.alvilin.component.tasksender.web.TaskSenderWebUIData;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.data.TaskAttachment;
import com.alvilin.data.TaskCreationResult;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.calendar.MultiCalendarUtils;
import com.alvilin.server.core.SymbolTable;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.core.TaskCore;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.data.svrTask;
import com.alvilin.server.ejb.persistence.dao.TaskAttachmentLinkDAO;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Per-run state lives in transient fields that loadTask sets at the start of every doJob call, so
 * these fields are not kept when the worker is serialized.
 */
public class TaskSenderWorker extends TWComponentWorkerImpl {
	static final long serialVersionUID = 2952187510011323201L;

	protected String componentName;

	/**
	 * Symbol table of the running worker context; doJob stores the task creation result in it
	 * under tw_system.result.
	 */
	private transient SymbolTable theseSymbols = null;

	/**
	 * Task that a reply or forward is based on; loadTask sets it when another task is sent,
	 * otherwise getTaskToSend fills it lazily from the worker context.
	 */
	private transient Task taskToSend = null;

	/**
	 * Symbol table carried by the new task: a clone of the current one, the other task's table, or
	 * a fresh table built by processLocalVariables.
	 */
	private transient SymbolTable symbolsToSend = null;

	/**
	 * Context in which parameter mapping expressions run; the finally block in doJob clears its
	 * script runners only when it was loaded for another task.
	 */
	private transient ExecutionContext execContextToSend;

	private static final Logger logCat = Logger.getLogger(TaskSenderWorker.class);

	protected TaskSenderWorker(String componentName) {
		this.componentName = componentName;
	}
	
	private TaskAttachmentLinkDAO getTaskAttachmentLinkDAO() {
		// Registry lookup of the DAO that lists attachments already linked to a task.
		return Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_ATTACHMENT_LINK);
	}

	/**
	 * 
	 * @see com.alvilin.component.common.worker.TWComponentWorkerImpl#doJob(com.alvilin.component.common.persistence.TWComponentPO)
	 */
	@Override
	public TWComponentWorkerResult doJob(TWComponentPO componentPO) throws BusinessDelegateException, TWComponentWorkerException {
		if (logCat.isDebugEnabled()) {
			logCat.debug("TaskSenderWorker.doJob()");
		}
		TaskSender taskSender = (TaskSender) componentPO;
		try {
			if (logCat.isDebugEnabled()) {
				logCat.debug("TaskSenderWorker.doJob() taskSender is " + taskSender.toXMLString());
			}
			EndState endState = null;

			// Alert and help request count as simple: createSvrTask skips the due-date calculation
			// for them and instead sets the due date to now and a forced status.
			boolean isSimpleTask = TaskSender.ACTION_ALERT.equals(taskSender.getAction()) || TaskSender.ACTION_HELP_REQUEST.equals(taskSender.getAction());

			// Must run first, since the later steps read theseSymbols, symbolsToSend and
			// execContextToSend, which it sets.
			loadTask(taskSender);

            boolean initGVCustomCols = false;

            // The attached process is found through the sender's own versioning context, and its
            // input parameters are evaluated into symbolsToSend before either branch below uses
            // that table.
            if (taskSender.getAttachedProcessRef() != null) {
                TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey(taskSender.getVersioningContext(), taskSender.getAttachedProcessRef());
                initGVCustomCols = processLocalVariables(taskSender, process);
            }

            // User forward takes two passes. With no shared data it returns a web UI interaction
            // carrying symbolsToSend. When resumed, the shared data holds the pressed button,
            // whose name becomes the end state.
            if (TaskSender.ACTION_USER_FORWARD_TASK.equals(taskSender.getAction())) {
				Object sharedData = workerContext.getSharedData();

				if (sharedData == null) {
					TaskSenderWebUIData webUIData = new TaskSenderWebUIData(componentName, getTWComponentId(), symbolsToSend, Reference
							.getTargetId(taskSender.getAttachedProcessRef()));

					return continueWithWebUIInteraction(webUIData);
				} else {
					endState = new EndState(((TaskSenderWorkerData) sharedData).getButton());
				}
            } else {
				svrTask taskData = createSvrTask(taskSender, isSimpleTask);
				taskData.setInitGVCustomCols(initGVCustomCols);

                ExecutionContext newExecutionContext = null;
				Reference<POType.TWProcess> processRef = taskSender.getAttachedProcessRef();

                // The attached reference is relative to the worker's process, so it is rebased on
                // the root versioning context and the dependency path from the root before it is
                // stored on the task and in the new context.
                if (processRef != null) {
                    VersioningContext rootContext = workerContext.getExecutionContext().getRootContext();
                    DependencyPath prefix = workerContext.getProcessRefFromRoot().getDependencyPath();

                    BasedReference<POType.TWProcess> rebasedProcessRef = BasedReference.get(rootContext, prefix, processRef);
                    taskData.setStartProcessRef(rebasedProcessRef);

                    newExecutionContext = new ExecutionContext(rootContext, rebasedProcessRef, symbolsToSend, null);
                    newExecutionContext.setResolveInitialDefaultValues(true);
                } else {
                    // Without an attached process, the new context carries only the symbols.
                    newExecutionContext = new ExecutionContext(symbolsToSend);
                }

                // The serialized bytes are what the task stores. Their length is checked against
                // the sentSymbolTableSize limit of the current context before they are set on the
                // task.
                byte[] newExecContextBytes = ExecutionContextHelper.serializeExecutionContext(newExecutionContext);

                ExecutionContext currentExecContext = ExecutionContextRegistry.getExecutionContext();
                currentExecContext.getLimits().checkLimit("sentSymbolTableSize", newExecContextBytes.length);

				taskData.setExecutionContext(newExecContextBytes);
				// When the flag is set, the live context is also handed over unserialized
				// alongside the bytes.
				if (initGVCustomCols) {
				    taskData.setExecutionContextNotSerialized(newExecutionContext);
				}

				boolean taskToSendModified = false;
				// For reply and forward, the original task's status changes only if it starts with
				// "1". The original is saved only further down, after the new task is created
				// without calendar conflicts.
				if (TaskSender.ACTION_REPLY.equals(taskSender.getAction())) {
					setupReplyFields(taskData);
					if (getTaskToSend().getStatus().startsWith("1")) {
						getTaskToSend().setStatus("13");
					}
					taskToSendModified = true;
				} else if (TaskSender.ACTION_FORWARD.equals(taskSender.getAction())) {
					setupForwardFields(taskData);
					if (getTaskToSend().getStatus().startsWith("1")) {
						getTaskToSend().setStatus("14");
					}
					taskToSendModified = true;
				}

				// Runs after setupTaskFields may have set origId from the original task, so
				// reparenting clears that value; swapping the order would undo it.
				if (taskSender.getIsReparentTask()) {
					taskData.setOrigId(null);
				}

				// Calendar conflicts stop the job before the result is recorded or the original
				// task is saved; the conflict XML becomes the exception message.
				TaskCreationResult res = sendTaskInTX(taskSender, taskData);
				if (res.hasCalendarConflicts()) {
					throw new TWComponentWorkerException(res.toXMLString());
				}

				// Add root element to the document

				Document doc = new Document((Element) null);
				// The JDOM document is created without a root and then gets the result XML as its
				// root element.
				doc.setRootElement(res.toXML());

				theseSymbols.set("tw_system.result", doc);

				endState = new EndState("Out");

				if (taskToSendModified) {
					TaskUtil.saveTask(getTaskToSend());
				}

				// This check comes after the task is created, the result recorded and the original
				// task saved, so the exception is raised after those steps have already run.
				if (res.hasFailedEmails()) {
					String msg = "TaskSender failed to send some emails. Cannot send email to users " + arrayToString(taskData.getSendTo())
							+ ". Email is incorrect. " + getTaskDescription(taskData);
					throw new TWComponentWorkerException(msg);
				}
			}
			// set the end state that will cause the flow of control out of
			// the worker

			if (logCat.isDebugEnabled()) {
				logCat.debug("TaskSenderWorker.doJobProcessItemFinish(), endState = " + endState); //$NON-NLS-1$
			}
			return continueWithEndState(endState);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TWComponentWorkerException(e);
		} finally {
			// Clears script runners only on a context loaded from another task, not on the
			// worker's own context.
			if (execContextToSend != null && taskSender.getIsSendOtherTask()) {
				execContextToSend.clearScriptRunners();
			}
		}
	}

	/**
	 * Convert String array to String.
	 */
	private static String arrayToString(String[] array) {
		// Joins the elements with ", " inside brackets; for example {"a","b"} gives "[a, b]", and
		// null or empty gives "[]".
		if (array != null && array.length != 0) {
			StringBuffer buf = new StringBuffer("[");
			for (int i = 0; i < array.length; i++) {
				buf.append(array[i]);
				if (i != array.length - 1) {
					buf.append(", ");
				}
			}
			return buf.append(']').toString();
		} else {
			return "[]";
		}
	}

	/**
	 * Returns string representation (useful for including in logs and error
	 * messages) of svrTask object.
	 * @param task
	 * @return string representation of task object
	 */
	private static String getTaskDescription(final svrTask task) {
		if (task == null) {
			return "Task is null.";
		}

		StringBuffer buf = new StringBuffer("Task {");
		// Null values are skipped by addPair, so only the fields that are set appear in the
		// description.
		addPair(buf, "task id", task.getId());
		addPair(buf, "instance Id", task.getInstanceId());
		addPair(buf, "subject", task.getSubject());
		addPair(buf, "send to", arrayToString(task.getSendTo()));
		addPair(buf, "from user", task.getUserFrom());
		return buf.append("}").toString();
	}

	private static StringBuffer addPair(StringBuffer buf, String name, Object value) {
		if (value != null) {
			// Adds ", " unless the buffer already ends with it. After "Task {" that test is also
			// true, so a subject "x" alone gives "Task {, subject: x".
			if (buf.lastIndexOf(", ") != buf.length() - 2) {
				buf.append(", ");
			}
			return buf.append(name).append(": ").append(value);
		}
		return buf;
	}

	/**
	 * Runs in two phases. First each input parameter expression is evaluated in execContextToSend,
	 * with its symbol table forced to that context's current process. Then the results are
	 * assigned into symbolsToSend, forced to the attached process. Collecting the values first
	 * means the two forced-process settings never overlap.
	 */
	private boolean processLocalVariables(TaskSender taskSender, TWProcess attachedProcess) throws AlraNoException {
	    boolean initGVCustomCols = false;

	    // When the current task is sent, a new empty table replaces the clone from loadTask, so
	    // the task carries only the mapped parameters. For another task, its own table is kept and
	    // gets the values added.
	    if (!taskSender.getIsSendOtherTask()) {
            if (logCat.isDebugEnabled()) {
                logCat.debug("Local vars are supported by destination attachedProcess. taskSender.getIsSendOtherTask() == false. Creating new SymbolTable ...");
            }
            symbolsToSend = new SymbolTable();
        }

        TWProcess currentProcessInExecContext = null;
        // A context with jobs uses its current process; otherwise the starting process is looked
        // up in the root context.
        if (execContextToSend.hasJobs()) {
            currentProcessInExecContext = execContextToSend.getCurrentProcess();
        } else {
            currentProcessInExecContext = TWProcessFactory.getInstance().findByPrimaryKey(execContextToSend.getRootContext(), execContextToSend.getStartingProcessRef());
        }

        execContextToSend.getSymbolTable().setForcedCurrentProcess(currentProcessInExecContext);

		HashMap valuesToBeAssigned= new HashMap();
		try {
	        for (Iterator iterator = attachedProcess.getProcessParameters().iterator(); iterator.hasNext(); ) {
	            TWProcessParameter processParameter = (TWProcessParameter)iterator.next();
	            if (TWProcessParameter.PARAMETER_TYPE_INPUT.equals(processParameter.getParameterType())) {
	                ParameterMapping parameterMapping = taskSender.getParameterMappingByProcessParameterId(processParameter.getId());
	                String valueExpression;
	                // A missing mapping or one marked use-default takes the parameter default, or
	                // an empty expression when there is none. Otherwise the mapping's own
	                // expression is used.
	                if (parameterMapping == null || parameterMapping.getUseDefault()) {
	                	if (processParameter.getHasDefault()) {
	                		valueExpression = processParameter.getDefaultValue();
	                	} else {
		                	// No mapping and no default: evaluate an empty expression so the
		                	// parameter still gets a value instead of staying unset.
		                	valueExpression = "";
	                	}
	                } else {
	                    valueExpression = parameterMapping.getValue();
	                }
	                if (logCat.isDebugEnabled()) {
	                    logCat.debug("Invoking evalExpression(). name = " + processParameter.getName() + ", expression = " + valueExpression);
	                }
	                // The script result is converted from a JavaScript scriptable to a Java value
	                // before it is stored.
	                Object value = JSMapperHelperRegistry.fromJSScriptable(execContextToSend.executeJSScript(taskSender.getParameterMappingExpressionCache(), valueExpression, valueExpression));
	                // Names are prefixed, so a parameter "amount" is assigned as "local.amount".
	                valuesToBeAssigned.put("local."+processParameter.getName(), value);
	            }
	        }
		} finally {
	        // Reset in a finally block, so a failing expression does not leave the source table
	        // forced to a process.
	        execContextToSend.getSymbolTable().setForcedCurrentProcess(null);
		}
	    symbolsToSend.setForcedCurrentProcess(attachedProcess);
	    try {
            for (Iterator iterator = valuesToBeAssigned.keySet().iterator(); iterator.hasNext();) {
                String assignTo = (String) iterator.next();
                Object assignValue = valuesToBeAssigned.get(assignTo);
                if (logCat.isDebugEnabled()) {
                    logCat.debug("Assigning input parameter. assignTo = " + assignTo + ", assignValue = " + assignValue);
                }
                symbolsToSend.set(assignTo, assignValue);
            }
	    } finally {
	        symbolsToSend.setForcedCurrentProcess(null);
	    }

	    return initGVCustomCols;
	}

	protected svrTask createSvrTask(TaskSender taskSender, boolean isSimpleTask) throws BusinessDelegateException, WorkflowManagerException,
			TWComponentWorkerException, AlraNoException {
		svrTask taskData = new svrTask();

		//  the task gets the BPD instance id of the current execution context,
		//  if there is one.

		BigDecimal instanceId = null;
		// The instance id is set only when the current context has a BPD token snapshot.
		if (workerContext.getExecutionContext().getBPDTokenSnapshot() != null) {
			instanceId = workerContext.getExecutionContext().getBPDTokenSnapshot().getBpdInstanceId().getData();
			taskData.setInstanceId(instanceId);
		}

		String subject = parseComponentValue(taskSender.compiled, taskSender.getSubject(), "subject"); //$NON-NLS-1$
		taskData.setSubject(subject);

		ID<POType.Priority> priorityID = taskSender.getPriority();
		taskData.setPriority(priorityID);

		taskData.setRootVersioningContext(workerContext.getExecutionContext().getRootContext());
		if (!isSimpleTask) {
			@SuppressWarnings("unused")
			VersioningContext versionContext = taskSender.getVersioningContext();

			// Keeping the original date copies the due date of getTaskToSend, which is the other
			// task or the worker's task.
			if (taskSender.getIsOriginalDateKept()) {
				taskData.setDateDue(UtilityAllCore.toCalendar(getTaskToSend().getDueDate()));
			} else {
				Calendar dueDate = null;

				if (taskSender.getDueInOption().equals(TaskSender.OPTION_DUE_IN_DAYS)) {
					// The increment expression must evaluate to an integer string, for example
					// "3"; anything else makes parseInt throw, and doJob wraps that exception.
					int incrNumber = Integer.parseInt(evaluateJavaScriptExpression(taskSender.compiled, taskSender.getDueDateIncrData(),
							"dueDateIncrData"));

					Calendar cal = Calendar.getInstance();
					if (taskSender.getDueDateFixedData() != null) {
						String fixedTime = evaluateJavaScriptExpression(taskSender.compiled, taskSender.getDueDateFixedData(),
								"dueDateFixedData");

						// Only hours and minutes are parsed and applied to today's date;
						// a blank fixed time keeps the current moment.
						SimpleDateFormat atFormater = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
						try {
							// Applies only the hour and minute to today: "17:30" gives today at
							// 17:30:00.000, while a blank value keeps the current moment.
							if (fixedTime != null && fixedTime.trim().length() > 0) {
								Calendar at = Calendar.getInstance();
								at.setTime(atFormater.parse(fixedTime));
								cal.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
								cal.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
							}
						} catch (ParseException e) {
							throw AlraNoException.asAlraNoException(e);
						}
					}

					RuntimeServicesDelegate rsDelegate = RuntimeServicesDelegateFactory.getInstance().newInstance();
					try {
						// Counts the increment in the given unit from the start time, using the
						// default time and holiday schedules and the JVM default time zone.
						dueDate = MultiCalendarUtils.doCalculate(rsDelegate.getDefaultTimeSchedule(), rsDelegate.getDefaultHolidaySchedule(),
								TimeZone.getDefault().getID(), cal, taskSender.getDueDateIncrType().toString(), incrNumber);
					} catch (ParseException e) {
						throw AlraNoException.asAlraNoException(e);
					}

				} else if (taskSender.getDueInOption().equals(TaskSender.OPTION_DUE_IN_SPECIFIC_DATE)) {
					// The specific-date expression must yield a Calendar, since its result is cast
					// directly.
					dueDate = (Calendar) workerContext.getExecutionContext().parseComponentValue(taskSender.compiled,
							taskSender.getDueDateSpecificDate(), "newDueDateSpecificDate", false); //$NON-NLS-1$
				} else {
					throw new TWComponentWorkerException("Unknown DueDateOption");
				}

				taskData.setDateDue(dueDate);
			}
		}

		// These run after the due-date branch, which simple tasks skip, so alerts and help
		// requests always end up due now.
		if (taskSender.getAction().equals(TaskSender.ACTION_ALERT)) {
			taskData.setForcedStatus("61"); //$NON-NLS-1$
			taskData.setDateDue(Calendar.getInstance());
		}
		if (taskSender.getAction().equals(TaskSender.ACTION_HELP_REQUEST)) {
			taskData.setForcedStatus("62"); //$NON-NLS-1$
			taskData.setDateDue(Calendar.getInstance());
		}

		String narrative = parseComponentValue(taskSender.compiled, taskSender.getMessage(), "message"); //$NON-NLS-1$

		// An empty message leaves the narrative null, which setupReplyFields and
		// setupForwardFields both accept.
		if (narrative != null && narrative.length() > 0) {
			taskData.setNarrative(new String[] { narrative });
		}

		Collection sendToCollection = taskSender.getTaskSenderAddrs();
		Iterator sendToIterator = sendToCollection.iterator();
		int i = 0;
		String[] sendTo = null;

		// An empty address collection leaves sendTo null, and null is what the task receives.
		if (sendToCollection.size() != 0) {
			sendTo = new String[sendToCollection.size()];
		}

		TaskSenderAddr addr;
		while (sendToIterator.hasNext()) {
			addr = (TaskSenderAddr) sendToIterator.next();
			sendTo[i] = addr.getSendTo();
			// The prefix is matched case-insensitively, and the rest is evaluated. "data:x"
			// becomes "DATA:" plus the value of x, with the index giving a per-address name.
			if (sendTo[i].length() >= 5 && sendTo[i].substring(0, 5).equalsIgnoreCase("DATA:")) { //$NON-NLS-1$
				String eval = parseComponentValue(taskSender.compiled, sendTo[i].substring(5), "sendTo-" + i);
				sendTo[i] = "DATA:" + eval; //$NON-NLS-1$
			}
			i++;
		}

		taskData.setSendTo(sendTo);

		Collection filesCollection = taskSender.getTaskSenderFiles();
		// Each file name is evaluated as an expression, and the resulting names are resolved into
		// task attachments for the worker's user.
		String[] attachments = new String[filesCollection.size()];
		Iterator filesIterator = filesCollection.iterator();
		i = 0;
		TaskSenderFile file;
		while (filesIterator.hasNext()) {
			file = (TaskSenderFile) filesIterator.next();
			attachments[i] = parseComponentValue(taskSender.compiled, file.getFileName(), "attachment-" + i); //$NON-NLS-1$
			i++;
		}
		TaskCore.processAttachments(attachments, taskData, workerContext.getUserId());

		return taskData;

	}

	protected TaskCreationResult sendTaskInTX(final TaskSender taskSender, final svrTask taskData) throws AlraNoException {
		TXCommand<TaskCreationResult> command = new TXCommand<TaskCreationResult>() {
			@Override
			protected TaskCreationResult doInTransaction() throws AlraNoException {
				BigDecimal sendingTaskId = null;
				// The worker's current task, if any, is passed as the sending task id.
				if (workerContext.hasTask()) {
					sendingTaskId = ID.getBigDecimal(workerContext.getTask().getTaskId());
				}
				BigDecimal userId = workerContext.getUserId();

				// Alerts and help requests with no user in the worker context fall back to user id
				// 1; other actions pass the null through.
				if (userId == null && (taskSender.getAction().equals(TaskSender.ACTION_ALERT) || taskSender.getAction().equals(TaskSender.ACTION_HELP_REQUEST))) {
					userId = BigDecimal.valueOf(1);
				}

				return TaskCore.createTask(userId, taskData, false, sendingTaskId, taskSender.getIsIgnoreException(), workerContext
						.getExecutionContext().getBPDTokenSnapshot());
			}
		};

		// The whole createTask call runs inside the transaction opened by execute.
		return command.execute();
	}

	/**
	 * Initialize a task to send with data that is specific to a reply created by users in task list.
	 * 
	 * @param taskData
	 */
	protected void setupReplyFields(svrTask taskData) throws BusinessDelegateException, WorkflowManagerException {
		Task taskToSend = getTaskToSend();
		setupTaskFields(taskToSend, taskData);
		// Adds "Re: " only once: "Status" becomes "Re: Status", and "Re: Status" is kept as is.
		// This replaces the subject evaluated in createSvrTask.
		if (!taskToSend.getSubject().startsWith("Re: ")) { //$NON-NLS-1$
			taskData.setSubject("Re: " + taskToSend.getSubject()); //$NON-NLS-1$
		} else {
			taskData.setSubject(taskToSend.getSubject());
		}

		// The new narrative is the author's text, then the configured reply header, then the
		// original task's first narrative.
		taskData.setNarrative(setupNarrative(ID.getBigDecimal(taskToSend.getTaskId()),
				TWConfiguration.getInstance().getServer().getReplyHeader(), (taskData.getNarrative() == null || taskData.getNarrative().length == 0) ? "" //$NON-NLS-1$
						: taskData.getNarrative()[0]));

		// The only recipient is the user the original task came from, replacing any configured
		// addresses.
		taskData.setSendTo(new String[] { UserCore.getUsername(ID.getBigDecimal(taskToSend.getRcvdFrom())) });
	}

	/**
	 * Initialize a task to send with data that is specific to a forward created by users in task list.
	 * 
	 * @param taskData
	 */
	protected void setupForwardFields(svrTask taskData) throws BusinessDelegateException, WorkflowManagerException {
		Task taskToSend = getTaskToSend();
		setupTaskFields(taskToSend, taskData);
		// An evaluated, non-blank subject is kept; otherwise "Fwd: " is prefixed once to the
		// original subject.
		if (taskData.getSubject() == null || taskData.getSubject().trim().equals("")) { //$NON-NLS-1$
			if (!taskToSend.getSubject().startsWith("Fwd: ")) { //$NON-NLS-1$
				taskData.setSubject("Fwd: " + taskToSend.getSubject()); //$NON-NLS-1$
			} else {
				taskData.setSubject(taskToSend.getSubject());
			}
		}
		// Only the first element is used, which is the one createSvrTask sets.
		String[] narrative = taskData.getNarrative();
		if (narrative == null && logCat.isDebugEnabled()) {
			logCat.debug("setupForwardFields() narrative is null");
		}
		taskData.setNarrative(setupNarrative(ID.getBigDecimal(taskToSend.getTaskId()),
				TWConfiguration.getInstance().getServer().getForwardHeader(), narrative != null ? narrative[0] : "")); //$NON-NLS-1$

		// Attachments of the original task are added after those already on the new task.
		propagateExistingAttachments(taskToSend, taskData);
	}

	/**
	 * Utility method used by setupReplyFields and setupForwardFields.
	 */
	protected void setupTaskFields(Task taskToSend, svrTask taskData) throws BusinessDelegateException {
		// The original task id carries over only when the answered task has one; the answered task
		// itself becomes the received id.
		if (taskToSend.getOrigTaskId() != null) {
			taskData.setOrigId(ID.getBigDecimal(taskToSend.getOrigTaskId()).toString());
		}
		taskData.setGroupId(ID.getBigDecimal(taskToSend.getGroupId()));
		if (taskToSend.getGroupIdType() != null) {
			taskData.setDistributionCode(taskToSend.getGroupIdType().intValue());
		}

		taskData.setRcvdId(ID.getBigDecimal(taskToSend.getTaskId()).toString());
	}

	protected void propagateExistingAttachments(Task taskToSend, svrTask taskData) throws BusinessDelegateException {
		List<ID<POType.TaskAttachment>> existingAttachments = getTaskAttachmentLinkDAO().findAttachmentsByTask(taskToSend.getTaskId());
		if (existingAttachments.size() == 0) {
			return;
		}

		TaskAttachment[] newAttachments = taskData.getTaskAttachment();
		int newAttachmentsCount = newAttachments != null ? newAttachments.length : 0;
		// New attachments come first, then the existing ones; for example 2 new and 3 existing
		// give 5 slots, with the existing ones at 2 to 4.
		TaskAttachment[] joinedAttachmnets = new TaskAttachment[newAttachmentsCount + existingAttachments.size()];
		if (newAttachments != null) {
			System.arraycopy(newAttachments, 0, joinedAttachmnets, 0, newAttachmentsCount);
		}
		for (ID<POType.TaskAttachment> id : existingAttachments) {
			joinedAttachmnets[newAttachmentsCount++] = new TaskAttachment(ID.getBigDecimal(id));
		}
		taskData.setTaskAttachment(joinedAttachmnets);
	}

	/**
	 * Utility method used by setupReplyFields and setupForwardFields.
	 * 
	 * @param taskId
	 * @param format Format string used to create text of a narrative.
	 * @param authorNarrative Narrative specified by task author.
	 * @return new narrative, which is concatenation of authorNarrative and parameterized format narrative, or null if format is
	 *         null.
	 */
	protected String[] setupNarrative(BigDecimal taskId, String format, String authorNarrative) throws BusinessDelegateException {
		String[] ret = null;
		// A null format returns null, and the caller sets that as the narrative, so the author's
		// text is then dropped as well.
		if (format != null) {
			String userName = UserCore.getUsername(workerContext.getUserId());
			String fullName = UserCore.getUserFullName(workerContext.getUserId());

			if (fullName == null) {
				fullName = ""; //$NON-NLS-1$
			}

			// Placeholders for the header format: {0} newline, {1} full name (empty if unknown),
			// {2} user name, {3} current date.
			Object[] args = new Object[] { "\n", //$NON-NLS-1$
			fullName, userName, UtilityAllCore.getCurrentDate() };
			String hdr = MessageFormat.format(format, args);

			List<TaskNarrative> taskNarratives = getTaskNarrative(taskId);

			ret = new String[1];
			ret[0] = authorNarrative + hdr;

			if (taskNarratives != null && taskNarratives.size() > 0) {
				// Only the first stored narrative of the original task is appended, decoded with
				// the platform default charset.
				byte[] b = taskNarratives.get(0).getNarrative();
				if (b != null) {
					ret[0] += "\n" + new String(b); //$NON-NLS-1$
				}
			}
		}
		return ret;
	}

	List<TaskNarrative> getTaskNarrative(BigDecimal taskId) throws BusinessDelegateException {
		try {
			return TaskNarrativeFactory.getInstance().findByTaskId(ID.get(POType.Task, taskId));
		} catch (AlraNoException e) {
			// The persistence exception is rethrown as a BusinessDelegateException to match the
			// callers' declared exceptions.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("componentName = " + componentName);
		return buf.toString();
	}

	protected void loadTask(TaskSender taskSender) throws WorkflowManagerException, AlraNoException {
		theseSymbols = workerContext.getSymbolTable();
		if (taskSender.getIsSendOtherTask()) {
			// The evaluated id is used both as a string and as a BigDecimal, so a non-numeric
			// value fails in the BigDecimal constructor.
			String otherTaskId = evaluateJavaScriptExpression(taskSender.compiled, taskSender.getOtherTaskId(), "otherTaskId"); //$NON-NLS-1$
			taskToSend = TaskUtil.getTask(otherTaskId);
			execContextToSend = ExecutionContextHelper.loadExecutionContext(TaskUtil.getTaskExecutionContext(new BigDecimal(otherTaskId)).getExecutionContext());
			// A task with no stored context gets a new empty context, and a context without a
			// symbol table gets a new table.
			if (execContextToSend != null) {
				SymbolTable st = execContextToSend.getSymbolTable();
				if (st != null) {
					symbolsToSend = st;
				} else {
					symbolsToSend = new SymbolTable();
					if (logCat.isDebugEnabled()) {
						logCat.debug("loadTask() SymbolTable is null");
					}
				}
			} else {
				execContextToSend = new ExecutionContext();
				symbolsToSend = execContextToSend.getSymbolTable();
				if (logCat.isDebugEnabled()) {
					logCat.debug("loadTask() ExecutionContext is null");
				}
			}
		} else {
			execContextToSend = workerContext.getExecutionContext();
			// The clone, not the worker's own table, is what gets sent and modified.
			symbolsToSend = (SymbolTable) theseSymbols.clone();
		}
	}

	protected Task getTaskToSend() throws WorkflowManagerException {
		// Falls back to the worker's own task when loadTask did not set another task.
		if (taskToSend == null) {
			taskToSend = workerContext.getTask();
		}
		return taskToSend;
	}
}
