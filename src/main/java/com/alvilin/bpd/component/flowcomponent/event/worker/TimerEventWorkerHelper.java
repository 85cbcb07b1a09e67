/*
 * Works out when an intermediate timer event should fire and moves it through a small state
 * machine held in the inherited state field. On the first pass it picks a starting time: now, the
 * due date of the task sent by the enclosing activity, or a custom expression. It offsets that
 * time by an expression-derived amount, runs it through a time schedule, holiday schedule and time
 * zone, and returns a wait result with the remaining milliseconds, keyed by guid. When the timer
 * comes back, an attached event may wait a second time for a tolerance interval, counted from the
 * latest read time of tasks under the event's parent node; otherwise it completes. The guid is set
 * in beforePreAssignmentsExecution and names the scheduler job that the wait result, cancelWork
 * and fireTimer refer to.
 */
package com.alvilin.bpd.component.flowcomponent.event.worker;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.component.flowcomponent.activity.worker.BPDActivityWorker;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTimerEventActionImpl;
import com.alvilin.bpd.model.bpmn.BpmnFlowObjectParent;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.FlowObjectExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.bpd.runtime.engine.quartz.BPDSchedulerHelper;
import com.alvilin.bpd.runtime.engine.workresult.AttachedEventCompletedWorkResult;
import com.alvilin.bpd.runtime.engine.workresult.FlowObjectCompletedWorkResult;
import com.alvilin.bpd.runtime.engine.workresult.WaitForTimerWorkResult;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.calendar.MultiCalendarUtils;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.utility.ThunderdomeMarker;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Serializable, so state and guid are kept with the worker between the first pass and the later
 * calls that resume it when the timer fires.
 */
class TimerEventWorkerHelper extends EventWorkerHelper implements Serializable {
  private static final long serialVersionUID = -3067587026118750838L;

  private static final Logger log = Logger.getLogger(TimerEventWorkerHelper.class);

  /**
   * Set after the first pass, so the next call knows the main timer has elapsed.
   */
  private static final int STATE_WAIT_FOR_TIMER = 1;
  /**
   * Set only for attached events whose tolerance deadline is still in the future.
   */
  private static final int STATE_WAIT_FOR_TOLERANCE_TIMER = 2;

  /**
   * Scheduler job key for this activation; it stays null until beforePreAssignmentsExecution
   * assigns it.
   */
  private String guid;

  @Override
  WorkResult processIntermediateAction(BPDFlowComponentWorkerContext context, BPDEvent bpdEvent,
                                       BPDEventAction eventAction, boolean isAttached) throws AlraNoException {
    if (log.isDebugEnabled()) log.debug("processIntermediateAction(" + context + ", " + bpdEvent + ", " + eventAction + ", " + isAttached + ")");

    // The cast assumes the action's implementation is a timer action; any other type raises
    // ClassCastException here.
    BPDTimerEventActionImpl timerEvent = (BPDTimerEventActionImpl) eventAction.getImplementation();

    switch (state) {
      case 0:
        // Checked here because calculateTargetTime calls intValue on the date type and would
        // otherwise fail with a NullPointerException.
        if (timerEvent.getDateType() == null) {
          throw new AlraNoException(MessageCache.getInstance().getMessage("bpd.component.flowcomponent.event.worker.EventWorker.dateTypeIsNull"));
        }
        Calendar targetDate = calculateTargetTime(context, timerEvent);
        // The delay can be negative when the target is already past, e.g. a target of 10:00 with
        // now at 10:05 gives -300000.
        long millis = targetDate.getTimeInMillis() - System.currentTimeMillis();
        // The state must change before returning, so that the resumed call takes the
        // STATE_WAIT_FOR_TIMER branch instead of computing a new target.
        state = STATE_WAIT_FOR_TIMER;
        return new WaitForTimerWorkResult(guid, millis);
      case STATE_WAIT_FOR_TIMER: {
        if (isAttached) {
          // This can be null when no task under the parent node qualifies, which is then handled
          // like having no tolerance.
          Date lastTaskRunDate = getMostRecentTaskRunTime(context.getBPDExecutionTreeNode());
          // With no tolerance expression, an empty one, or no qualifying read time, the attached
          // event completes at once.
          if (timerEvent.getToleranceInterval() == null || timerEvent.getToleranceInterval().length() <= 0 || lastTaskRunDate == null) {
            return createAttachedEventCompletedWorkResult(bpdEvent);
          }
          else {
            // The tolerance deadline is the latest task read time plus the evaluated tolerance
            // amount, in the tolerance resolution, adjusted by the same schedule lookup as the
            // main timer. The amount is never negated, so it counts forward from the read time.
            Calendar targetDate2 = calculateFiringDate(context, timerEvent, UtilityAllCore.toCalendar(lastTaskRunDate), calculateToleranceAmount(context, timerEvent), timerEvent.getToleranceIntervalResolution());
            long millis1 = targetDate2.getTimeInMillis() - System.currentTimeMillis();
            // If the tolerance deadline has already passed, the event completes now instead of
            // scheduling a zero or negative wait.
            if (millis1 > 0) {
              state = STATE_WAIT_FOR_TOLERANCE_TIMER;
              return new WaitForTimerWorkResult(guid, millis1);
            }
            else {
              return createAttachedEventCompletedWorkResult(bpdEvent);
            }
          }
        }
        else {
          // A non-attached timer has no tolerance handling; its flow object simply completes once
          // the timer elapses.
          return new FlowObjectCompletedWorkResult();
        }
      }
      // Second wake-up after the tolerance wait; it completes with no further checks.
      case STATE_WAIT_FOR_TOLERANCE_TIMER:
        if (isAttached) {
          return createAttachedEventCompletedWorkResult(bpdEvent);
        }
        else {
          return new FlowObjectCompletedWorkResult();
        }
      default:
        // Reached for any state value other than 0, 1 or 2.
        throw new RuntimeException("Unknown internal state: " + state);
    }
  }

  private WorkResult createAttachedEventCompletedWorkResult(BPDEvent bpdEvent) {
    // A null close-task or repeatable flag is treated as false.
    boolean closeTask = bpdEvent.getDoCloseTask() == null ? false : bpdEvent.getDoCloseTask().booleanValue();
    boolean repeatable = bpdEvent.getRepeatable() == null ? false : bpdEvent.getRepeatable().booleanValue();
    return new AttachedEventCompletedWorkResult(closeTask, repeatable);
  }

  /**
   * Walks the subtree depth-first and appends the created task ids of every activity worker it
   * finds to taskIds. Duplicates are not removed, and the ids are read later as Strings.
   */
  private void getTaskIds(BPDExecutionTreeNode node, List taskIds) {
    if (node instanceof FlowObjectExecutionTreeNode && ((FlowObjectExecutionTreeNode) node).getWorker() instanceof BPDActivityWorker) {
      List currentTaskIds = ((BPDActivityWorker) ((FlowObjectExecutionTreeNode) node).getWorker()).getCreatedTaskIds();
      if (currentTaskIds != null)
        taskIds.addAll(currentTaskIds);
    }
    if (node.getChildren() != null) {
      for (Iterator iter = node.getChildren().iterator(); iter.hasNext();) {
        BPDExecutionTreeNode element = (BPDExecutionTreeNode) iter.next();
        getTaskIds(element, taskIds);
      }
    }
  }

  /**
   * Gets the most recent task date (read time) for the tasks just accessed within an events flow branch.
   * At this point, the event can be processed and may be tolerance time is possible.
   */
  private Date getMostRecentTaskRunTime(BPDExecutionTreeNode node) throws AlraNoException {
    Timestamp currentRecentDate = null;
    // The search starts at the event node's parent, so it covers the whole subtree under that
    // parent, the event's own node included.
    BPDExecutionTreeNode parent = node.getParent();
    List taskIds = new ArrayList();
    getTaskIds(parent, taskIds);
    if (!taskIds.isEmpty()) {
      java.sql.Timestamp taskReadDate;
      for (Iterator iter = taskIds.iterator(); iter.hasNext();) {
        // Each id string is parsed into a BigDecimal, which throws NumberFormatException if it is
        // not numeric. Each task is then loaded separately.
        Task task = TaskUtil.getTask(ID.get((POType.WithNumericID) POType.Task, new BigDecimal((String) iter.next())));
        taskReadDate = task.getReadDatetime();
        // Tasks with no read time, a null execution status, or status 1 or 4 are ignored.
        if (taskReadDate != null && task.getExecutionStatus() != null
                && task.getExecutionStatus().intValue() != 1
                && task.getExecutionStatus().intValue() != 4) {
          // Keeps the latest read time seen; e.g. read times 09:00 and 09:30 leave 09:30.
          if (currentRecentDate != null) {
            if (taskReadDate.compareTo(currentRecentDate) > 0) {
              currentRecentDate = taskReadDate;
            }
          }
          else {
            currentRecentDate = taskReadDate;
          }
        }
      }
    }
    // Null when no ids were collected or none passed the filter.
    return currentRecentDate;
  }

  /**
   * Maps date type 0 to an offset from now, 1 to an offset from the sent task's due date, and 2 to
   * an offset from a custom date; any other value throws. The caller has already rejected a null
   * date type.
   */
  public Calendar calculateTargetTime(BPDFlowComponentWorkerContext context, BPDTimerEventActionImpl timerEvent) throws AlraNoException {
    Calendar targetDate;

    switch (timerEvent.getDateType().intValue()) {
      case 0:
        targetDate = calculateRelativeToNow(context, timerEvent);
        break;
      case 1:
        targetDate = calculateRelativeToDueDate(context, timerEvent);
        break;
      case 2:
        targetDate = calculateCustom(context, timerEvent);
        break;
      default:
        throw new AlraNoException(MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.event.worker.EventWorker.dateTypeIsUnknown", new Object[]{timerEvent.getDateType()}));
    }
    if (log.isDebugEnabled()) log.debug("processIntermediateAction(...) targetDate is " + targetDate.getTime().toString());

    return targetDate;
  }

  private Calendar calculateRelativeToNow(BPDFlowComponentWorkerContext context, BPDTimerEventActionImpl timerEvent) throws AlraNoException {
    if (log.isDebugEnabled()) log.debug("calculateRelativeToNow(" + context + ", " + timerEvent + ")");

    // The current time in the JVM default time zone is the base for the offset.
    Calendar startingTime = Calendar.getInstance();
    return calculateFiringDate(context, timerEvent,
            startingTime,
            calculateIncrementAmount(context, timerEvent),
            timerEvent.getRelativeTimeResolution());
  }

  private Calendar calculateRelativeToDueDate(BPDFlowComponentWorkerContext context, BPDTimerEventActionImpl timerEvent) throws AlraNoException {
    if (log.isDebugEnabled()) log.debug("calculateRelativeToDueDate(" + context + ", " + timerEvent + ")");

    BPDFlowObjectImpl flowObject = timerEvent.getAction().getEvent().getFlowObject();
    // Due-date timing works only when the event sits on a parent flow object whose component is an
    // activity with implementation type 1; in every other case the method throws.
    if (flowObject.getFlowObjectParent() instanceof BPDFlowObjectImpl &&
            ((BPDFlowObjectImpl) flowObject.getFlowObjectParent()).getComponent() instanceof BPDActivityImpl &&
            ((BPDActivityImpl) ((BPDFlowObjectImpl) flowObject.getFlowObjectParent()).getComponent()).getImplementationType().intValue() == 1) {
      // Taken from the nearest ancestor activity worker, not from the parent flow object model
      // checked above.
      BigDecimal sentTaskId = getSentTaskId(context.getBPDExecutionTreeNode());
      if (sentTaskId == null) {
        throw new AlraNoException(MessageCache.getInstance().getMessage("bpd.component.flowcomponent.event.worker.EventWorker.noSentTaskId"));
      }
      // The firing time is this task's due date shifted by the signed increment amount.
      Task result = TaskFactory.getInstance().findByPrimaryKey(ID.get((POType.WithNumericID) POType.Task, sentTaskId));
      return calculateFiringDate(context, timerEvent,
              UtilityAllCore.toCalendar(result.getDueDate()),
              calculateIncrementAmount(context, timerEvent),
              timerEvent.getRelativeTimeResolution());
    }
    else {
      if (log.isDebugEnabled()) log.debug("calculateRelativeToDueDate(...) flowObject " + flowObject + " flowObject.getFlowObjectParent() " + flowObject.getFlowObjectParent());
      throw new AlraNoException(MessageCache.getInstance().getMessage("bpd.component.flowcomponent.event.worker.EventWorker.canNoUseDueDateEventNotAttached"));
    }
  }

  /**
   * Walks up from the node's parent and returns the first created task id of the nearest ancestor
   * with an activity worker. Ancestors above it are never checked, and null means no such ancestor
   * exists.
   */
  private BigDecimal getSentTaskId(BPDExecutionTreeNode node) {
    BPDExecutionTreeNode parent = node.getParent();
    while (parent != null) {
      if (parent instanceof FlowObjectExecutionTreeNode && ((FlowObjectExecutionTreeNode) parent).getWorker() instanceof BPDActivityWorker) {
        return new BigDecimal((String) ((BPDActivityWorker) ((FlowObjectExecutionTreeNode) parent).getWorker()).getCreatedTaskIds().get(0));
      }
      else {
        parent = parent.getParent();
      }
    }
    return null;
  }

  private Calendar calculateCustom(BPDFlowComponentWorkerContext context, BPDTimerEventActionImpl timerEvent) throws AlraNoException {
    if (log.isDebugEnabled()) log.debug("calculateCustom(" + context + ", " + timerEvent + ")");

    // The custom date is shifted by the same signed increment and resolution as the relative
    // modes.
    Calendar startingTime = calculateCustomDate(context, timerEvent);
    return calculateFiringDate(context, timerEvent,
            startingTime,
            calculateIncrementAmount(context, timerEvent),
            timerEvent.getRelativeTimeResolution());
  }

  /**
   * This method takes a starting time, and timerEvent values and gets the timer firing time
   * This will be a number of hours, days, minutes, etc. either before or after the starting time
   * given the firing time this method will then see if the firing time makes sense that is its a valid
   * work day or work hour based on the timer events calendar.  If its not then it will set the firing
   * time to the valid time.
   * @return Calendar containing valid firing time
   * @throws AlraNoException
   */
  private Calendar calculateFiringDate(BPDFlowComponentWorkerContext context, BPDTimerEventActionImpl timerEvent,
                                       Calendar startingTime, int incrementAmount,
                                       Integer timeResolution)
          throws AlraNoException {
    if (log.isDebugEnabled()) log.debug("calculateFiringDate(" + context + ", " + timerEvent + ", " + startingTime + ")");

    // Callers pass either the relative-time resolution or the tolerance resolution; both must be
    // set.
    if (timeResolution == null) {
      throw new AlraNoException(MessageCache.getInstance().getMessage("bpd.component.flowcomponent.event.worker.EventWorker.relativeTimeResolutionIsNull"));
    }

    ThunderdomeMarker.todo("[THU-1957]");
    TimeSchedule sched = null;
    HolidaySchedule holiday = null;
    // JVM default zone; the branches below may replace it.
    String timeZone = TimeZone.getDefault().getID();

    BPDFlowObjectImpl flowObject = timerEvent.getAction().getEvent().getFlowObject();
    BpmnFlowObjectParent parentObj = flowObject.getFlowObjectParent();

    // With the calendar off, the schedules from get24x7TimeSchedule and getEmptyHoliday are used,
    // with the JVM default zone.
    if(!timerEvent.getUseCalendar()){
      sched = MultiCalendarUtils.get24x7TimeSchedule();
      holiday = MultiCalendarUtils.getEmptyHoliday();
      timeZone = TimeZone.getDefault().getID();
    }
    else if (parentObj instanceof BPDFlowObjectImpl)
    {
      //Get Calendar from the Task Activity
      BPDFlowComponentModel componentModel =
              ((BPDFlowObjectImpl) parentObj).getComponent();
      BPDActivity activity = (BPDActivityImpl) componentModel;
      BPDTaskActivity taskActivity = (BPDTaskActivity) activity.getImplementation();
      sched = MultiCalendarUtils.getTimeScheduleFromBPDTaskActivity(context, taskActivity);
      holiday = MultiCalendarUtils.getHolidayScheduleFromBPDTaskActivity(context, taskActivity);
      timeZone = MultiCalendarUtils.getTimezoneFromBPDTaskActivity(context, taskActivity);
    }
    else  {
      //Get the Calendar from the Diagram
      VersioningContext versioningContext = context.getBPDExecutionTreeNode().getVersioningContext();
      BPDBusinessProcessDiagramImpl bpd =
              BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(versioningContext,
                      context.getBPDExecutionContext().getRootDiagramId());
      // Lets MultiCalendarUtils evaluate schedule expressions through this context, with error
      // messages pointing at the time schedule expression.
      MultiCalendarUtils.Evaluator evaluator = new MultiCalendarUtils.Evaluator(){
        @Override
        public Object evaluate(String expression) throws AlraNoException {
          String timeScheduleExpressionErrorLocation =
                  MessageCache.getInstance().getMessage("bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.timeScheduleExpression");
          return context.evaluateExpression(expression, timeScheduleExpressionErrorLocation);
        }
      };
      sched = MultiCalendarUtils.getTimeScheduleFromBPD(evaluator, bpd);
      holiday = MultiCalendarUtils.getHolidayScheduleFromBPD(evaluator, bpd);
      timeZone = MultiCalendarUtils.getTimezoneFromBPD(evaluator, bpd);
    }
    // The three values chosen above all feed one calculation, so mixed sources never occur.
    Calendar cal = calculateUsingCalendar(startingTime, sched, holiday, timeZone, incrementAmount, timeResolution);
    if (log.isDebugEnabled()) log.debug("calculateFiringDate(...) calculateUsingCalendar cal=" + cal + " date=" + cal.getTime());
    return cal;
  }

  private Calendar calculateUsingCalendar(Calendar startingDate, TimeSchedule sched,
                                          HolidaySchedule holiday, String timeZone,
                                          int incrementAmount, int timeResolution)
          throws AlraNoException {
    if (log.isDebugEnabled()) log.debug("calculateUsingCalendar(" + startingDate + ", " + incrementAmount + ", " + timeResolution + "), startingDate(date)=" + startingDate.getTime());

    try {
      // Each of the resolution codes 0, 1 and 2 is passed on as its own unit code; any other value
      // throws.
      if (timeResolution == 0) {
        return MultiCalendarUtils.doCalculate(sched, holiday, timeZone, startingDate, "4", incrementAmount);
      }
      else if (timeResolution == 1) {
        return MultiCalendarUtils.doCalculate(sched, holiday, timeZone, startingDate, "3", incrementAmount);
      }
      else if (timeResolution == 2) {
        return MultiCalendarUtils.doCalculate(sched, holiday, timeZone, startingDate, "2", incrementAmount);
      }
      else {
        throw new AlraNoException(MessageCache.getInstance().getMessage("bpd.component.flowcomponent.event.worker.EventWorker.relativeTimeResolutionIsUnknown",
                new Object[]{Integer.valueOf(timeResolution)}));
      }
    }
    catch (ParseException e) {
      // ParseException is checked and is wrapped here, so callers only ever see
      // AlraNoException.
      throw new AlraNoException("Parse Exception: " + e);
    }
  }

  private int calculateToleranceAmount(BPDFlowComponentWorkerContext context, BPDTimerEventActionImpl timerEvent) throws AlraNoException {
    // Uses the same error location key as the increment amount, so expression errors here are
    // reported under that location.
    String relativeTimeErrorMessageLocation = MessageCache.getInstance().getMessage("bpd.component.flowcomponent.event.worker.EventWorker.jsLocation.incrementAmount");
    Object temp = context.evaluateExpression(timerEvent.getToleranceInterval(), relativeTimeErrorMessageLocation);
    // Not negated by relative direction, unlike calculateIncrementAmount.
    return context.convertToInt(temp, relativeTimeErrorMessageLocation);
  }

  /**
   * Evaluates the relative-time expression, converts it to int and gives it a sign from the
   * direction.
   */
  private int calculateIncrementAmount(BPDFlowComponentWorkerContext context, BPDTimerEventActionImpl timerEvent) throws AlraNoException {
    String relativeTimeErrorMessageLocation = MessageCache.getInstance().getMessage("bpd.component.flowcomponent.event.worker.EventWorker.jsLocation.incrementAmount");
    Object temp = context.evaluateExpression(timerEvent.getRelativeTime(), relativeTimeErrorMessageLocation);
    int incrementAmount = context.convertToInt(temp, relativeTimeErrorMessageLocation);
    // direction 0 means "before" the starting time
    if (timerEvent.getRelativeDirection().intValue() == 0) {
      incrementAmount = incrementAmount * -1;
    }
    return incrementAmount;
  }

  /**
   * The custom-date expression result is converted to a Calendar, which serves as the base for
   * date type 2.
   */
  private Calendar calculateCustomDate(BPDFlowComponentWorkerContext context, BPDTimerEventActionImpl timerEvent) throws AlraNoException {
    String customDateErrorMessageLocation = MessageCache.getInstance().getMessage("bpd.component.flowcomponent.event.worker.EventWorker.jsLocation.timerCustomField");
    Object temp = context.evaluateExpression(timerEvent.getCustomDate(), customDateErrorMessageLocation);
    return context.convertToCalendar(temp, customDateErrorMessageLocation);
  }

  @Override
  void cancelWork(BPDFlowComponentWorkerContext context, BPDEvent event, BPDEventAction eventAction) throws AlraNoException {
    if (log.isDebugEnabled()) log.debug("BEGIN: cancelWork(), name = " + event.getFlowObject().getName());

    try {
      // Removes the job named by guid for this process instance from the intermediate timer job
      // group.
      BPDSchedulerHelper.cancelJob(guid, context.getBPDInstanceId(), "BPDIntermediateTimerEvent");
      if (log.isDebugEnabled()) log.debug("Timer job was removed from the scheduler");
    }
    catch (Exception e) {
      // Any scheduler failure is rethrown as AlraNoException, the only checked exception this
      // method declares.
      throw AlraNoException.asAlraNoException(e);
    }
  }

  public void fireTimer(BPDInstanceId instanceId) throws AlraNoException {
    if (log.isDebugEnabled()) log.debug("BEGIN: fireTimer()");
    // Reschedules this activation's job in the intermediate timer group to the current time.
    BPDSchedulerHelper.rescheduleJob(guid, instanceId.getData(), "BPDIntermediateTimerEvent", new Date(), true);
    if (log.isDebugEnabled()) log.debug("END: fireTimer()");
  }

  public String getGuid() {
    return guid;
  }

  @Override
  protected void beforePreAssignmentsExecution(BPDFlowComponentWorkerContext context, BPDEvent bpdEvent, BPDEventAction eventAction) {
    // A fresh GUID replaces any earlier one, so each activation schedules, cancels and fires its
    // own distinct job.
    guid = GUID.generateGUID();
  }
}
