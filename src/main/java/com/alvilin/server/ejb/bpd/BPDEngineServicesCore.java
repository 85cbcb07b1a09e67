/*
 * Starts business process diagram instances and runs operations on existing ones for the server's
 * engine services. Each startBPD variant loads the diagram and picks a start event, then hands off
 * to doStartBPD. doStartBPD allocates an id, builds a BPDEngine, seeds variables, optionally
 * computes a due date, creates the instance record and attaches documents. It then either runs the
 * engine in the caller's thread under an instance lock, or saves its state and schedules a resume
 * notification. The remaining methods load or change persisted instances through BPDInstanceDAO,
 * or turn activity outcomes into scheduled notifications; the only shared state is the singleton
 * and its logger.
 */
package com.alvilin.server.ejb.bpd;

import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.worker.notification.TaskActivityCompletedNotification;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDInfoPathFormEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.worker.EventWorker;
import com.alvilin.bpd.model.bpmn.BpmnObject;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDEngine;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTree;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.FlowObjectExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.message.BPDMessageEventHelper;
import com.alvilin.bpd.runtime.engine.notification.BPDFlowObjectNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotificationDAO;
import com.alvilin.bpd.runtime.engine.notification.BPDResumeNotification;
import com.alvilin.bpd.runtime.engine.quartz.BPDSchedulerHelper;
import com.alvilin.bpd.runtime.engine.st.LocalBPDSymbolTable;
import com.alvilin.bpd.runtime.engine.util.LockBPDInstanceCommand;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.bpd.runtime.monitor.BPDMonitorDAO;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.BPDNotificationPO;
import com.alvilin.client.persistence.BPDNotificationPOFactory;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.Registry;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.Document;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.calendar.MultiCalendarUtils;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.queue.TransferQueue;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.ScriptRuntime;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * The annotation names the EJB implementation class for this core. Each public operation declares
 * its Spring propagation: REQUIRED runs inside a transaction, creating one if none exists, while
 * SUPPORTS joins one only if it is already active.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.bpd.BPDEngineServicesBean")
public class BPDEngineServicesCore implements BPDEngineServicesDelegate
{
	private static final Logger logger = Logger.getLogger(BPDEngineServicesCore.class);
	/**
	 * Created eagerly. The class has no instance fields, so this one object can serve every
	 * caller.
	 */
	private static final BPDEngineServicesCore instance = new BPDEngineServicesCore();
	public static BPDEngineServicesCore getInstance()
	{
		return instance;
	}
	/**
	 * Passing a null map gives the same behaviour as the map overload: the diagram must have a
	 * start event of type none, and no variables are preset.
	 */
	@TransactionType(propagation = Propagation.REQUIRED)
	public BPDInstanceId startBPD(VersioningContext rootVersioningContext, Reference<POType.BPD> bpdRef)
		throws AlraNoException
	{
		return startBPD(rootVersioningContext, bpdRef, (Map) null);
	}
	/**
	 * Throws AlraNoException when the diagram has no start event of type none.
	 */
	@TransactionType(propagation = Propagation.REQUIRED)
	public BPDInstanceId startBPD(VersioningContext rootVersioningContext, Reference<POType.BPD> bpdRef,
	                              Map<String, Object> inputValues) throws AlraNoException
	{
		// doStartBPD rejects any context that is not of the Snapshot type with
		// IllegalArgumentException, so the caller's context is converted first.
		rootVersioningContext = VersioningContext.toSnapshot(rootVersioningContext);
		BPDBusinessProcessDiagram diagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(rootVersioningContext, POType.BPD.cast(bpdRef));
		// get start event for the business process
		BpmnObject startObject = diagram.findTheEmptyStartEvent();
		// Without an empty start event there is no default entry point, so the start fails with a
		// localized message that carries the diagram name.
		if (startObject == null)
		{
			throw new AlraNoException(MessageCache.getInstance().getMessage(
					"server.ejb.bpd.BPDEngineServicesBean.cannot_start_bpd_no_start_event_of_type_none_found",
					diagram.getName()
			));
		}
		BpmnObjectId startObjectId = startObject.getBpmnId();
		// No documents, no start notification and no form data are passed. The allowToRun value of
		// true is consulted only when a start notification is given, so here the configuration
		// flag inside doStartBPD decides between inline and scheduled running.
		return doStartBPD(rootVersioningContext, bpdRef, diagram, inputValues, null, startObjectId, null, true,null);
	}
	@TransactionType(propagation = Propagation.REQUIRED)
	public BPDInstanceId startBPD(VersioningContext rootVersioningContext, Reference<POType.BPD> bpdRef,
	                              Map<String, Object> inputValues, List<Document> documents)
		throws AlraNoException
	{
		// Same snapshot conversion and start-event lookup as the map overload. The documents are
		// linked to the new instance only after its record has been created.
		rootVersioningContext = VersioningContext.toSnapshot(rootVersioningContext);
		BPDBusinessProcessDiagram diagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(rootVersioningContext, POType.BPD.cast(bpdRef));
		// get start event for the business process
		BpmnObject startObject = diagram.findTheEmptyStartEvent();
		if (startObject == null)
		{
			throw new AlraNoException(MessageCache.getInstance().getMessage(
					"server.ejb.bpd.BPDEngineServicesBean.cannot_start_bpd_no_start_event_of_type_none_found",
					diagram.getName()
			));
		}
		BpmnObjectId startObjectId = startObject.getBpmnId();
		return doStartBPD(rootVersioningContext, bpdRef, diagram, inputValues, documents, startObjectId, null, true,null);
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public BPDInstanceId startBPD(VersioningContext rootVersioningContext, Reference<POType.BPD> bpdRef,
	                              BpmnObjectId startEventId)
		throws AlraNoException
	{
		rootVersioningContext = VersioningContext.toSnapshot(rootVersioningContext);
		// The caller chooses the start event, and it is not checked against the diagram here.
		// Input values and documents are null.
		BPDBusinessProcessDiagram diagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(rootVersioningContext, POType.BPD.cast(bpdRef));
		return doStartBPD(rootVersioningContext, bpdRef, diagram, null, null, startEventId, null, true,null);
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public BPDInstanceId startBPDWithMessageEvent(VersioningContext rootContext, Reference<POType.BPD> bpdRef,
	                                              BpmnObjectId messageEventFlowObjectId,
	                                              BPDFlowObjectNotification startMessageNotification,
	                                              boolean allowToRun)
		throws AlraNoException
	{
		// Unlike the startBPD overloads, this path does not convert the context to a snapshot, so
		// the caller must pass a Snapshot context or doStartBPD throws IllegalArgumentException.
		BPDBusinessProcessDiagram diagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(rootContext, bpdRef);
		// allowToRun decides whether an instance that survives processing of the start message is
		// resumed inline under a lock, or is saved and left to a scheduled resume notification.
		return doStartBPD(rootContext, bpdRef, diagram, null, null, messageEventFlowObjectId, startMessageNotification, allowToRun,null);
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public BPDInstanceId startBPDWithInfoPathForm(VersioningContext context, Reference<POType.BPD> processRef,
	                                              Reference<POType.InfoPathForm> formRef, Object formData)
		throws AlraNoException
	{
		BPDBusinessProcessDiagram diagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(context, processRef);
		// The start event is looked up by the form reference. The form data is later written into
		// the data-source variable of that event's first action.
		BPDFlowObject startEventObj = diagram.findInfoPathFormStartEvent(formRef);
		// No start notification is passed, so the false value for allowToRun is never consulted;
		// the configuration flag still chooses between inline and scheduled running. This is also
		// called without any snapshot conversion of the context.
		return doStartBPD(context, processRef, diagram, null, null, startEventObj.getBpmnId(), null, false, formData);
	}
	
	/**
	 * Steps run in a fixed order. Variables are set before the due date, so its expressions can
	 * read them. The due date is set on the context before the instance record is created from it.
	 * The record exists before form data and documents are added and before the engine runs. The
	 * execution context is disposed on every exit path once the engine exists.
	 */
	private BPDInstanceId doStartBPD(VersioningContext rootVersioningContext,
	                                 Reference<POType.BPD> bpdRef,
	                                 BPDBusinessProcessDiagram diagram,
	                                 Map<String, Object> inputValues,
	                                 List<Document> documents,
	                                 BpmnObjectId startEventId,
	                                 final BPDFlowObjectNotification startMessageNotification,
	                                 boolean allowToRunFromMessage, Object formData)
			throws AlraNoException
	{
		if (!rootVersioningContext.getType().equals(VersioningContext.Type.Snapshot))
			throw new IllegalArgumentException("BPD must be started from a snapshot type context");
		
		if (logger.isDebugEnabled())
		{
			logger.debug(
					"BEGIN: doStartBPD(), bpdId = " + diagram.getId() + ", name = " + diagram.getName() + ", startEventId = " + startEventId);
		}
		
		// Sets the active status for the diagram in this snapshot, before any id or instance is
		// created.
		RuntimeServicesDelegateFactory.getInstance().newInstance().setActiveStatus(rootVersioningContext, bpdRef);
		
		try
		{
			// Takes a new key from the generator for the instance table. The same value becomes
			// the BPDInstanceId, the database record key and the document link.
			BigDecimal newId = PKGeneratorSingleton.getInstance().getNextPK(POType.BPDInstance.getTableName());
			BPDInstanceId newInstanceId = new BPDInstanceId(newId);
			
			// Calculate Start Lane Owner
			BigDecimal startLaneOwnerId = ID.getBigDecimal(EjbServerUtils.getCurrentUserId());
			BPDEngine engine = new BPDEngine(newInstanceId, rootVersioningContext, bpdRef, startEventId, startLaneOwnerId);
			
			if (inputValues != null)
			{
				// Input values are written into the local symbol table of the root node of the
				// execution tree.
				LocalBPDSymbolTable localSymbolTable = engine.getBpdExecutionContext().getExecutionTree().getRoot().getLocalSymbolTable();
				// TWObject.setActivationVersioningContext is applied to the whole input map, with
				// the root context and the root node's context, before any value is stored.
				TWObject.setActivationVersioningContext(
					rootVersioningContext,localSymbolTable.getExecutionTreeNode().getVersioningContext(), inputValues, true);
				for (Map.Entry<String, Object> current : inputValues.entrySet())
				{
					String variableName = current.getKey();
					// A leading "local." is stripped, so "local.customer" and "customer" both set
					// the variable customer. If both keys are present, the one iterated last wins.
					if (variableName.startsWith("local."))
						variableName = variableName.substring("local.".length());

					localSymbolTable.set(variableName, current.getValue());
				}
			}

			// The token from begin is passed to end in the outer finally, so the timing is closed
			// even when running or disposing fails.
			int instId=ProcessServerInstrumentations.bpdEngineExecution.begin();
			try 
			{
				BPDExecutionTree tree = engine.getBpdExecutionContext().getExecutionTree();
				// In the time-based case, the work schedule, holiday schedule and time zone are
				// resolved from the diagram. Their expressions are evaluated in the root node,
				// which already holds any input values.
				if ( diagram.getDueDateType().equals(BPDTaskActivityImpl.DUE_DATE_TYPE_TIME_BASED) )
				{
					// The diagram is reloaded as the Impl type, because that is what the schedule
					// helpers accept.
					BPDBusinessProcessDiagramImpl bpd=BPDBusinessProcessDiagramFactory.getInstance()
						.findByPrimaryKey(rootVersioningContext,bpdRef);
					
					TimeSchedule timeSchedule=this.getTimeSchedule(bpd, engine);
					HolidaySchedule holidaySchedule=this.getHolidaySchedule(bpd, engine);
					String timeZone=this.getTimeZone(bpd, engine);
	
					// Get time
					Object value = tree.getRoot().evaluateExpression( diagram.getDueDateTime(), "Instance Due Date - Time Expression");
					// The expression result is coerced with Rhino's ToInt32, which truncates: 2.9
					// becomes 2, and the string "3" becomes 3.
					int time = ScriptRuntime.toInt32(value);
					
					// Get Resolution
					Integer res = diagram.getDueDateTimeResolution();
					// The diagram's resolution is mapped to the increment-type code that
					// MultiCalendarUtils.doCalculate takes.
					String incrType = convertIncrConstant(res);
					
					// This initial value is always replaced by the result of doCalculate. That
					// calculation adds the time amount to "now" in the resolved zone and honours
					// both schedules.
					Calendar duedate = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
					try 
					{
						duedate = MultiCalendarUtils.doCalculate(timeSchedule, holidaySchedule, timeZone, new GregorianCalendar(TimeZone.getTimeZone(timeZone)), incrType, time);
					}
					catch (ParseException e) 
					{
						// A ParseException from the calendar calculation becomes an
						// AlraNoException, so the start fails before any instance record is
						// written.
						throw AlraNoException.asAlraNoException(e);
					}			
					engine.getBpdExecutionContext().setDueDate(new Timestamp(duedate.getTimeInMillis()));
				}
				else if (diagram.getDueDateType().equals(BPDTaskActivityImpl.DUE_DATE_TYPE_CUSTOM))
				{
					// A custom due date must evaluate to a TWDateSCR or a Calendar. Either is
					// stored as a Timestamp at the same millisecond, and any other result aborts
					// the start with a RuntimeException. When the due-date type is neither
					// time-based nor custom, no due date is set.
					Object value = tree.getRoot().evaluateExpression(diagram.getDueDateCustom(), "Instance Due Date - Custom Expression");
					if (value instanceof TWDateSCR)
					{
						engine.getBpdExecutionContext().setDueDate(new Timestamp(((TWDateSCR)value).getDate().getTime()));
					}
					else if (value instanceof Calendar)
					{
						engine.getBpdExecutionContext().setDueDate(new Timestamp(((Calendar)value).getTimeInMillis()));
					}
					else
					{
						throw new RuntimeException("Instance DueDate Custom script must return TWDate (returned: "+value.getClass()+") "+value);
					}
				}
				// The instance record is created from the engine's context, including any due date
				// set above. This happens before documents reference the id and before the engine
				// runs.
				BPDInstanceDAO.createBPDInstance(newId, engine.getBpdExecutionContext(), bpdRef, rootVersioningContext);
					
				// set form data into the data source variable of the info path event
				if (formData != null)
				{
					// Only startBPDWithInfoPathForm supplies form data. The start event's
					// component must be a BPDEvent whose first action has an InfoPath form
					// implementation.
					BPDFlowObject flowObject = (BPDFlowObject) diagram.findFlowObjectById(startEventId);
					BPDEvent event = (BPDEvent) flowObject.getComponent();
					BPDEventAction eventAction = (BPDEventAction) (event.getEventActions().get(0));
					BPDInfoPathFormEventActionImpl ipfEventImpl = (BPDInfoPathFormEventActionImpl) (eventAction.getImplementation());
					
					// get local symbol table
					LocalBPDSymbolTable localSymbolTable = engine.getBpdExecutionContext().getExecutionTree().getRoot().getLocalSymbolTable();
					
					String variableName = ipfEventImpl.getDataSource();
					String localPrefixString = "tw.local.";
					// The data source names a variable with a "tw.local." prefix, which is
					// stripped: "tw.local.order" stores the form data in order. This prefix
					// differs from the "local." prefix used for input values.
					if (variableName.startsWith(localPrefixString))
						variableName = variableName.substring(localPrefixString.length());
						
					localSymbolTable.set(variableName, formData);
				}
				
				if (documents != null)
				{
					BPDInstanceDocumentAPIDelegate documentDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
					for (Iterator it = documents.iterator(); it.hasNext();)
					{
						Document document = (Document) it.next();
						// Each document is stamped with the new instance id, as a long, before it
						// is created through the document delegate.
						document.setBpdInstanceID(newId.longValue());
						documentDelegate.createDocument(document);
					}
				}
	
				// if started from a message event, process the start notification first
				try
				{
					// In a message start, the engine is resumed and the start notification is
					// processed first. The flag passed to processNotification is false.
					if (startMessageNotification != null)
					{
	
						// resume the engine
						engine.resume();
	
						// process notification
						engine.processNotification(startMessageNotification, false);
	
						// After processing, the execution status is compared with 5. On a match,
						// the just-created instance is deleted and the method returns null instead
						// of an id, with no start counters recorded.
						if (engine.getBpdExecutionContext().getExecutionStatus() == 5)
						{
							// delete the instance; no instance id is returned
							BPDInstanceDAO.delete(newInstanceId);
							newInstanceId = null;
						}
						else
						{
							ProcessServerInstrumentations.bpdInstancesStarted.record(diagram.getName());
							ProcessServerInstrumentations.bpdInstancesStartedByMessage.record();
							
							// With allowToRun true, the engine runs inline under the instance
							// lock. Otherwise its state is saved, and a BPDResumeNotification is
							// scheduled for the scheduler to continue it later.
							if (allowToRunFromMessage)
							{
								ProcessServerInstrumentations.bpdInstancesStartedByMessageInline.record();
								resumeEngineWithLock(engine);
							}
							else
							{
								// save the engine state
								BPDInstanceDAO.save(engine.getBpdExecutionContext());
								
								// schedule work to run
								BPDSchedulerHelper.scheduleNotification(new BPDInstanceId(newId),
										new BPDResumeNotification());
							}
						}
					}
					else
					{
						ProcessServerInstrumentations.bpdInstancesStarted.record(diagram.getName());
						// Without a start message, a configuration flag read on every call chooses
						// the path. When the flag is set, the engine state is saved and a resume
						// is scheduled; otherwise the engine runs in the caller's thread under the
						// lock.
						if (TWConfiguration.getInstance().getServer().getBpdEngine().isEnableStartBpdFromUca())
						{
							// save the engine state
							BPDInstanceDAO.save(engine.getBpdExecutionContext());
							
							// schedule work to run
							BPDSchedulerHelper.scheduleNotification(new BPDInstanceId(newId),
									new BPDResumeNotification());

						}
						else
						{
							//do the work in our caller's thread
							resumeEngineWithLock(engine);
						}
					}
				}
				catch (Throwable e)
				{
					// Concurrency failures skip all recording. Any other failure stores its lowest
					// locatable cause on the instance and may queue a tracking record. Every
					// failure is still rethrown afterwards.
					if (!ProgrammaticTransactionSupport.isConcurrencyFailure(e))
					{
						// update BPD instance, adding exception details
						Throwable realException = ExceptionHandler.findLowestLocatable(e);
						BPDInstanceDAO.saveException(newInstanceId, realException);
						
						// A tracking record is queued only when tracking is enabled for this
						// instance and communication with the performance server is switched on.
						if (engine.getBpdExecutionContext().isTrackingEnabled() &&
							TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled())
						{
							// The instance is reloaded to get its creation time. Its id fills the
							// functional, parent and task id fields of the record, which is marked
							// with status 2.
							BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(
									ID.get(POType.BPDInstance,newInstanceId.getData()));
							
							TrackedValuesRecord tvr = new TrackedValuesRecord();
							tvr.setFunctionalTaskId(ID.getBigDecimal(instance.getBpdInstanceId()));
							tvr.setParentTaskId(ID.getBigDecimal(instance.getBpdInstanceId()));
							tvr.setTaskId(ID.getBigDecimal(instance.getBpdInstanceId()));
							tvr.setStatus(2);
							tvr.setCreationTime(instance.getCreateDatetime());
							tvr.setEndTime(new Timestamp(System.currentTimeMillis()));
							
							// Looking up the diagram name, its GUID and its context is best
							// effort. If it fails, those fields stay unset and the record is still
							// queued.
							try
							{
								BPDBusinessProcessDiagramImpl bpd = 
									BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(
											rootVersioningContext, bpdRef);
								tvr.setBpdName(bpd.getName());
								tvr.setStartingProcessGuid(bpd.getGuid());
								tvr.setStartingProcessContext(bpd.getVersioningContext());
							}
							catch (Exception ex) { /* just catch it since this is a best effort thing anyway */ }
							
							tvr.setRootVersioningContext(rootVersioningContext);
							
							tvr.setUserId(null);
							
							
							// The record goes onto the transfer queue with a value of 0L as the
							// second argument.
							new TransferQueue().queueForTransfer(tvr,0L);
						}
					}
	
					// Every failure, including concurrency failures, is rethrown as a
					// AlraNoException.
					throw AlraNoException.asAlraNoException(e);
				}
			}
			finally
			{
				// dispose runs after success, after failure and after the instance was deleted.
				// The nested finally still ends the instrumentation if dispose throws.
				try
				{
					engine.getBpdExecutionContext().dispose();
				}
				finally
				{
					ProcessServerInstrumentations.bpdEngineExecution.end(instId);
				}
			}
	
			if (logger.isDebugEnabled())
			{
				logger.debug("END: startBPD(), newInstanceId = " + newInstanceId);
			}
	
			return newInstanceId;
		}
		catch (AlraNoException ex)
		{
			// Only AlraNoException is caught here, and it is rethrown unchanged. Unchecked
			// exceptions, such as the RuntimeException from a custom due date, pass through as
			// they are.
			throw ex;
		}
	}
	
	/**
	 * Builds an evaluator that runs each schedule expression in the root node of the engine's
	 * execution tree. A localized label names where an error occurred. The holiday and time-zone
	 * helpers below differ only in their label and in the MultiCalendarUtils method they call.
	 */
	private TimeSchedule getTimeSchedule(final BPDBusinessProcessDiagramImpl bpd, final BPDEngine engine) throws AlraNoException
	{
		MultiCalendarUtils.Evaluator evaluator = new MultiCalendarUtils.Evaluator()
		{
			public Object evaluate(String expression) throws AlraNoException {
				String timeScheduleExpressionErrorLocation = MessageCache.getInstance().getMessage("bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.timeScheduleExpression");
				return engine.getBpdExecutionContext().getExecutionTree().getRoot().evaluateExpression(expression, timeScheduleExpressionErrorLocation);
			}
		};
		
		return MultiCalendarUtils.getTimeScheduleFromBPD(evaluator, bpd);
	}
	
	/**
	 * Same evaluator pattern as getTimeSchedule, with the holiday-schedule error label, passed to
	 * getHolidayScheduleFromBPD.
	 */
	private HolidaySchedule getHolidaySchedule(final BPDBusinessProcessDiagramImpl bpd, final BPDEngine engine) throws AlraNoException
	{
		MultiCalendarUtils.Evaluator evaluator = new MultiCalendarUtils.Evaluator()
		{
			public Object evaluate(String expression) throws AlraNoException {
				String timeScheduleExpressionErrorLocation = MessageCache.getInstance().getMessage("bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.holidayScheduleExpression");
				return engine.getBpdExecutionContext().getExecutionTree().getRoot().evaluateExpression(expression, timeScheduleExpressionErrorLocation);
			}
		};
		
		return MultiCalendarUtils.getHolidayScheduleFromBPD(evaluator, bpd);
	}
	
	/**
	 * Same evaluator pattern, with the time-zone label. The returned string is then used for
	 * TimeZone.getTimeZone in doStartBPD.
	 */
	private String getTimeZone(final BPDBusinessProcessDiagramImpl bpd, final BPDEngine engine) throws AlraNoException
	{
		MultiCalendarUtils.Evaluator evaluator = new MultiCalendarUtils.Evaluator()
		{
			public Object evaluate(String expression) throws AlraNoException {
				String timeScheduleExpressionErrorLocation = MessageCache.getInstance().getMessage("bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.timezoneExpression");
				return engine.getBpdExecutionContext().getExecutionTree().getRoot().evaluateExpression(expression, timeScheduleExpressionErrorLocation);
			}
		};
		
		return MultiCalendarUtils.getTimezoneFromBPD(evaluator, bpd);
	}
	
	/**
	 * Maps the diagram's resolution to the code string for MultiCalendarUtils: the days constant
	 * gives "2" and the hours constant gives "3". Any other value, including null, gives "4",
	 * because the constant's equals returns false for null.
	 */
	private String convertIncrConstant( Integer constant )
	{
		if ( (BPDTaskActivity.DUE_DATE_INCR_TYPE_DAYS).equals(constant) )
			return "2";
		else if ( (BPDTaskActivity.DUE_DATE_INCR_TYPE_HOURS).equals(constant) )
			return "3";
		else
			return "4";
	}
	
	/**
	 * Resumes the engine and saves its state, both inside doExecuteDuringLock of a
	 * LockBPDInstanceCommand for the instance id. The saved state therefore reflects the run that
	 * happened under that command.
	 */
	private void resumeEngineWithLock(final BPDEngine engine) throws AlraNoException
	{

		LockBPDInstanceCommand command = new LockBPDInstanceCommand(engine.getBpdExecutionContext().getInstanceId())
		{
			protected Object doExecuteDuringLock() throws AlraNoException
			{

				// resume the engine
				engine.resume();

				// save the engine state
				BPDInstanceDAO.save(engine.getBpdExecutionContext());

				return null;
			}
		};
		command.execute();
	}
	
	@TransactionType(propagation = Propagation.SUPPORTS)
	public Collection<BigDecimal> findActiveTasks(BPDInstanceId bpdInstanceId)
		throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: findActiveTasks(), bpdInstanceId = " + bpdInstanceId);
		}
		
		// select all tasks for this bpd instance
		Collection<Task> tasks = TaskFactory.getInstance().findByBpdInstance(
				ID.get(POType.BPDInstance,bpdInstanceId.getData()));
		
		if (logger.isDebugEnabled())
		{
			logger.debug("result of select from DB table = " + tasks);
		}
		
		Collection<BigDecimal> result = new ArrayList<BigDecimal>();
		// A null collection yields an empty list. For example, tasks with statuses null, 1, 2 and
		// 4 return the ids of the first and third.
		if (tasks != null)
		{
			for (Task task : tasks)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("processing task = " + task);
				}
				// skip tasks with execution status 1 or 4
				if (task.getExecutionStatus()!=null && 
					(task.getExecutionStatus().intValue()==1 ||
					 task.getExecutionStatus().intValue()==4))
					continue;
				result.add(ID.getBigDecimal(task.getTaskId()));
			}
		}
		
		if (logger.isDebugEnabled())
		{
			logger.debug("END: findActiveTasks(), result = " + result);
		}
		
		return result;
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public void activityExecutionCompleted(final BPDToken token, final BigDecimal userId,
	                                                      final ID<POType.TWProcess> activityId,
	                                                      final Map<String, Object> outputParameters,
	                                                      final BigDecimal taskId,
	                                                      final boolean userInitiated, 
	                                                      final Timestamp startTime, 
	                                                      final Timestamp completionTime)
		throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			ThunderdomeMarker.todo("THU-1790");
			logger.debug("BEGIN: activityExecutionCompleted(), token = " + token + ", userId = " + userId + ", activityId = " + activityId + ", outputParameters = THU-1790, taskId = " + taskId);
		}
		
		// A null token fails at once with a message naming the activity id, because the token
		// supplies the instance id that the notification is scheduled for.
		if (token == null)
		{
			throw new AlraNoException(
				MessageCache.getInstance().getMessage("server.ejb.bpd.BPDEngineServicesBean.activityExecutionCompleted_token_is_null",new Object[]{activityId}));
		}

		// The completion is not applied inline. It is wrapped in a notification and scheduled
		// against the token's instance, so the engine processes it later.
		TaskActivityCompletedNotification activityNotification = new TaskActivityCompletedNotification(token, userId, 
				activityId, outputParameters, taskId, startTime, completionTime);

		BPDInstanceId bpdInstanceId = token.getBpdInstanceId();
		ProcessServerInstrumentations.bpdTaskCompleteSends.record();
		BPDSchedulerHelper.scheduleNotification(bpdInstanceId, activityNotification);
	}

	@TransactionType(propagation = Propagation.REQUIRED)
	public void activityExecutionException(final BPDToken token, final BigDecimal userId,
	                                       final Element errorElement, final boolean userInitiated, 
	                                       final Timestamp startTime, final Timestamp completionTime)
		throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: activityExecutionException(), token = " + token + ", userId = " + userId
				+ ", errorElement = " + errorElement);
		}

		try
		{
			// schedule notification
			BPDSchedulerHelper.scheduleNotification(token.getBpdInstanceId(),
					new TaskActivityCompletedNotification(token, userId, errorElement, startTime, completionTime));

			if (logger.isDebugEnabled())
			{
				logger.debug("END: activityExecutionException()");
			}
		}
		catch (Throwable e)
		{
			// Any failure, including one caused by a missing token, is converted by
			// ExceptionHandler and thrown as the result.
			throw ExceptionHandler.returnProcessedException(logger, e);
		}
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public void messageArrived(ID<POType.UCA> ucaId, VersioningContext processContext, List<TWProcessParameter> processParameters, Map<String, Object> messageData)
		throws AlraNoException
	{
		// Matching the message to waiting or starting events is left entirely to
		// BPDMessageEventHelper.
		BPDMessageEventHelper.messageReceived(ucaId, processContext, processParameters, messageData);
	}

	/**
	 * Get the list of bpd records that match the given filter. This list is a paged query and will only return
	 * a subset of the entire result set.
	 * @param filter The search filter for bpd instances.
	 * @param maxRecords The maximum number of records to be returned in the search result.
	 * @param startIndex The index at which to start the result set.
	 * @return A list of BPDInstanceSearchResult records corresponding to the filter.
	 * @throws AlraNoException
	 */
	@TransactionType(propagation = Propagation.SUPPORTS)
	public List<BPDInstanceSearchResult> findBPDInstances(BPDInstanceSearchFilter filter, int maxRecords, int startIndex)
		throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: findBPDInstances(), filter = " + filter);
		}
		
		// A new DAO is used for each call. maxRecords and startIndex are passed through unchanged
		// for paging.
		BPDMonitorDAO dao = new BPDMonitorDAO();
		List<BPDInstanceSearchResult> result = dao.findBPDInstances(filter, maxRecords, startIndex);
		
		if (logger.isDebugEnabled())
		{
			logger.debug("END: findBPDInstances(), result = " + result);
		}
		
		return result;
	}

	@TransactionType(propagation = Propagation.SUPPORTS)
	public BPDInstanceDescriptor describeBPDExecutionContext(BPDInstanceId instanceId)
		throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: getBPDExecutionContext(), instanceId = " + instanceId);
		}
		
		try	{
			
			BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(
					ID.get(POType.BPDInstance,instanceId.getData()));
			// The execution context is rebuilt from the stored instance and turned into a
			// descriptor.
			BPDExecutionContext execContext = BPDInstanceDAO.getBPDExecutionContext(instance);
			
			BPDInstanceDescriptor result = execContext.describe();
			// the error details are taken from the BPD instance object
			result.setError(instance.getError());
			result.setErrorStackTrace(instance.getErrorStackTrace());
			
			if (logger.isDebugEnabled())
			{
				logger.debug("END: getBPDExecutionContext(), result = " + result);
			}
			
			return result;
		}
		catch (Exception e) {
			throw ExceptionHandler.returnProcessedException(logger, e);
		}
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public String evaluateExpression(final BPDInstanceId instanceId, final int treeNodeId,
	                                        final String expression)
		throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: evaluateExpression(), instanceId = " + instanceId + ", treeNodeId = " + treeNodeId + ", expression = "
			+ expression);
		}

		try
		{
			// lock the bpd instance for update and get an engine for it
			LockBPDInstanceCommand command = new LockBPDInstanceCommand(instanceId)
			{
				
				// The instance is loaded and evaluated inside the lock command. The context is
				// saved afterwards, so any variable changes the expression makes persist.
				protected Object doExecuteDuringLock() throws AlraNoException
				{
					// find BPD instance
					BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(
							ID.get(POType.BPDInstance,instanceId.getData()));
					BPDExecutionContext execContext = BPDInstanceDAO.getBPDExecutionContext(instance);

					// find tree node
					BPDExecutionTreeNode node = execContext.getExecutionTree().findNodeById(treeNodeId);
					// An unknown node id fails with a localized message that contains the id.
					if (node == null)
					{
						throw new AlraNoException(MessageCache.getInstance().getMessage(
								"server.ejb.bpd.BPDEngineServicesBean.cannot_evaluate_expression_no_such_tree_node_found",
								String.valueOf(treeNodeId)));
					}

					// evaluate
					String errorLocationMessage = MessageCache.getInstance().getMessage(
							"server.ejb.bpd.BPDEngineServicesBean.jsLocation.evaluateExpression");
					Object temp = node.evaluateExpression(expression, errorLocationMessage);

					// store tree (symbol table) changes back to database
					BPDInstanceDAO.save(execContext);
					
					return temp;
				}
			};

			Object temp = command.execute();
			
			String result;
			// A null result stays null, a TWObject is rendered as its XML string, and anything
			// else uses toString. For example, the number 42 becomes "42".
			if (temp == null)
			{
				result = null;
			}
			else
			{
				if (temp instanceof TWObject)
				{
					result = ((TWObject) temp).toXMLString();
				}
				else
				{
					result = temp.toString();
				}
			}
			
			if (logger.isDebugEnabled())
			{
				logger.debug("END: evaluateExpression(), result = " + result);
			}
			
			return result;
		}
		catch (Exception e)
		{
			throw ExceptionHandler.returnProcessedException(logger, e);
		}
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public void fireAttachedTimer(final BPDInstanceId instanceId, final int treeNodeId)
		throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: fireAttachedTimer(), instanceId = " + instanceId + ", treeNodeId = " + treeNodeId);
		}

		try
		{
			BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(
					ID.get(POType.BPDInstance,instanceId.getData()));
			// Rebuilds the stored context and fires the timer through the event worker of the
			// given node. The node must be a flow-object node whose worker is an EventWorker; a
			// failed cast is handled like any other exception.
			BPDExecutionContext execContext = BPDInstanceDAO.getBPDExecutionContext(instance);
			FlowObjectExecutionTreeNode treeNode = (FlowObjectExecutionTreeNode) execContext.getExecutionTree().findNodeById(treeNodeId);
			EventWorker worker = (EventWorker) treeNode.getWorker();
			worker.fireTimer(instanceId);

			if (logger.isDebugEnabled())
			{
				logger.debug("END: fireAttachedTimer()");
			}
		}
		catch (Exception e)
		{
			throw ExceptionHandler.returnProcessedException(logger, e);
		}
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public void terminateInstance(final BPDInstanceId instanceId)
		throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: terminateInstance(), instanceId = " + instanceId);
		}

		try
		{
			BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(
					ID.get(POType.BPDInstance,instanceId.getData()));
			// The context is rebuilt from the stored instance, terminated and saved again.
			// Failures go through ExceptionHandler.
			BPDExecutionContext execContext = BPDInstanceDAO.getBPDExecutionContext(instance);
			execContext.terminate();
			BPDInstanceDAO.save(execContext);

			if (logger.isDebugEnabled())
			{
				logger.debug("END: terminateInstance()");
			}
		}
		catch (Exception e)
		{
			throw ExceptionHandler.returnProcessedException(logger, e);
		}
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public void resumeFailedInstance(final BPDInstanceId instanceId) throws AlraNoException
	{
		try
		{
			// The instance is resumed first. Its pending notifications are then repaired and
			// scheduled again.
			BPDInstanceDAO.resumeInstance(instanceId);

			// Exception notifications are rewritten to their resumed version; of several such
			// notifications for the same token only the last one is kept.
			Map<String, List<BPDNotificationPO>> notificationsMap = new HashMap<String, List<BPDNotificationPO>>();
			
			BPDNotificationPO[] notificationPOs = BPDNotificationDAO.getNotificationPOs(
					ID.get(POType.BPDInstance,instanceId.getData()));
			// Exception notifications are rewritten to their resumed version, saved, and grouped
			// by token id in array order. Other notification types are left untouched.
			for (int i = 0; i < notificationPOs.length; i++) {
				BPDNotificationPO bpdNotification = notificationPOs[i];
				BPDNotification n = (BPDNotification) DAOHelper.loadObject(bpdNotification.getData());
				if (n instanceof TaskActivityCompletedNotification && 
						((TaskActivityCompletedNotification)n).isExceptionNotification()) {
					TaskActivityCompletedNotification notification = (TaskActivityCompletedNotification)n;
					bpdNotification.setData(DAOHelper.serializeObject(notification.getResumedVersion()));
					List<BPDNotificationPO> notifications = notificationsMap.get(notification.getBPDToken().getTokenId());
					if (notifications == null) {
						notifications = new ArrayList<BPDNotificationPO>();
						notificationsMap.put(notification.getBPDToken().getTokenId(), notifications);
					}
					notifications.add(bpdNotification);
					BPDNotificationPOFactory.getInstance().save(bpdNotification);
				}
			}
			
			// In each group, every entry except the last is removed. For example, if a token has
			// A, B and C in that order, all three are rewritten, A and B are removed and C
			// remains.
			for (Iterator<List<BPDNotificationPO>> notificationIt = notificationsMap.values().iterator(); notificationIt.hasNext();) {
				List<BPDNotificationPO> notifications = notificationIt.next();
				for (int i = 0; i < notifications.size() - 1; i++) {
					BPDNotificationPOFactory.getInstance().remove(notifications.get(i));
				}
			}

			// The notification list is read again after the removals, so the scheduler receives
			// the survivors together with the untouched non-exception notifications.
			BPDSchedulerHelper.rescheduleNotifications(instanceId,
			                                           BPDNotificationDAO.getNotificationPOs(ID.get(POType.BPDInstance,instanceId.getData())));
		}
		catch (Throwable throwable)
		{
			// The failure is logged at error level before being converted, so it is recorded even
			// if the caller discards it.
			logger.error("Unable to resume failed instance.", throwable);
			throw ExceptionHandler.returnProcessedException(logger, throwable);
		}
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public void deleteInstance(final BPDInstanceId instanceId)
		throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: deleteInstance(" + instanceId + ")");
		}

		// Deletion is delegated to the DAO. Its exceptions propagate as they are, with no
		// wrapping.
		BPDInstanceDAO.delete(instanceId);

		if (logger.isDebugEnabled())
		{
			logger.debug("END: deleteInstance(...)");
		}
	}

	@TransactionType(propagation = Propagation.REQUIRED)
	public void suspendInstance(final BPDInstanceId instanceId)
		throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: suspendInstance(), instanceId = " + instanceId);
		}

		try
		{
			// Any Exception from the DAO is wrapped by asAlraNoException.
			BPDInstanceDAO.suspendInstance(instanceId);
		}
		catch (Exception e)
		{
			throw AlraNoException.asAlraNoException(e);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("END: suspendInstance()");
		}
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public void resumeInstance(final BPDInstanceId instanceId)
		throws AlraNoException
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: resumeInstance(), instanceId = " + instanceId);
		}

		try
		{
			// Unlike resumeFailedInstance, this only changes the instance state and leaves the
			// stored notifications alone.
			BPDInstanceDAO.resumeInstance(instanceId);
		}
		catch (Exception e)
		{
			throw AlraNoException.asAlraNoException(e);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("END: resumeInstance()");
		}
	}
	
	@TransactionType(propagation = Propagation.SUPPORTS)
	public Map<ID<POType.Snapshot>, Long> getRunningInstanceCounts() throws AlraNoException
	{
		Map<ID<POType.Snapshot>, Long> result = new HashMap<ID<POType.Snapshot>, Long>();
		try {
			// Uses plain JDBC against a data source looked up through the service locator. The
			// query text comes from the server configuration, not from code.
			DataSource dataSource = (DataSource) ServiceLocator.getDefaultInstance().lookup("jdbc/AlraNoDB");
			Connection conn = dataSource.getConnection();
			try 
			{
				Statement s = conn.createStatement();
				try 
				{
					ResultSet rs = s.executeQuery(TWConfiguration.getInstance().getServer().getBpdEngine().getDeploymentInstanceQuery());
					while (rs.next())
					{
						// Column 1 must hold the snapshot id as a string, and column 2 holds the
						// count. A repeated snapshot id overwrites the earlier row.
						ID<POType.Snapshot> id = ID.get((POType.WithUUID) POType.Snapshot,rs.getString(1));
						
						long count = rs.getLong(2);
						Long countObject;
						// getLong returns 0 for SQL NULL, and wasNull maps that case explicitly to
						// zero.
						if (rs.wasNull()) countObject = new Long(0);
						else countObject = new Long(count);
						result.put(id, countObject);
					}
					rs.close();
				}
				finally 
				{
					s.close();
				}
			}
			finally 
			{
				// The statement and the connection are closed in finally blocks, the result set
				// only on the normal path.
				conn.close();
			}
		} catch (Exception ex) {
			logger.warn("Unable to look up bpd instance count", ex);
			// Any failure, from the lookup to the query, is logged as a warning and makes the
			// method return null instead of a map, so callers must handle null.
			result = null;
		}
		
		return result;
	}
	
	@TransactionType(propagation = Propagation.REQUIRED)
	public void deleteAllInstancesForTestingOnly() throws AlraNoException
	{
		SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
		// Reads every id from the instance table through the registry's JDBC template. Each
		// instance is then deleted through BPDInstanceDAO, so the DAO's own delete runs for each
		// one; an empty table deletes nothing.
		List<BigDecimal> instanceIds = jdbc.query("select bpd_instance_id from lsw_bpd_instance",
				RowMappers.bigDecimalExtractor(1));
		for(BigDecimal instanceId : instanceIds)
		{
			BPDInstanceDAO.delete(new BPDInstanceId(instanceId));
		}
	}
}
