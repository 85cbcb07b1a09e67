/*
 * Runs the tracking data transfer as a scheduler task and puts that task on the scheduler. execute
 * looks up the DataTransfer home under ejb/DataTransfer, creates a bean and calls transferData.
 * The static schedule cancels any task carrying the same keyword and schedules a new one that
 * repeats every minute, and does nothing unless performance server communication is enabled in the
 * configuration.
 */
package com.alvilin.server.scheduler.tasks;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.tracking.DataTransferHome;
import com.alvilin.server.scheduler.BlackoutBehavior;
import com.alvilin.server.scheduler.FullTask;
import com.alvilin.server.scheduler.Queue;
import com.alvilin.server.scheduler.ScheduledTask;
import com.alvilin.server.scheduler.TaskExecutable;
import com.alvilin.server.scheduler.TaskManager;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Scheduled task that moves the tracking data queued for the performance server (DataTransfer
 * bean, ejb/DataTransfer) every minute.
 */
public class DataTransferTask implements TaskExecutable {

  private final static Logger logCat = Logger.getLogger(DataTransferTask.class);

  /**
   * The keyword that schedule both cancels by and stores on the new task, which ties the two steps
   * together.
   */
  public final static String KEYWORD = "system.data_transfer";

  public void execute(FullTask task) throws AlraNoException {
    try {
      // A new bean is created on every run.
      ServiceLocator.getDefaultInstance().lookup("ejb/DataTransfer", DataTransferHome.class).create().transferData();
    } catch (AlraNoException e) {
      // Rethrown as it is, so the generic catch below does not wrap it a second time; this catch
      // has to come first.
      throw e;
    } catch (Exception e) {
      // Any other failure, such as a RemoteException or CreateException from create, is converted
      // so that execute declares only AlraNoException.
      throw AlraNoException.asAlraNoException(e);
    }
  }

  /**
   * Replaces the pending transfer task with one that repeats every minute, when the performance
   * server communication is on.
   */
  public static void schedule() throws AlraNoException {
    if (!TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled())
      return;
    List<String> keywords = Collections.singletonList(KEYWORD);
    SpringConnectionFactory cf = new SpringConnectionFactory();
    // Cancelling first keeps at most one transfer task with this keyword; otherwise each call to
    // schedule would add another.
    TaskManager.getInstance().cancelTasks(cf, keywords);
    ScheduledTask transfer = new ScheduledTask();
    transfer.setScheduledTime(new Date());
    // Five '*' fields match every minute, hour, day and month, as CronEvaluator parses them.
    transfer.setRepeatString("* * * * *");
    transfer.setExecClassName(DataTransferTask.class.getName());
    transfer.setArguments("");
    transfer.setDescription("Transfer tracking data to the performance server");
    transfer.setQueueId(Queue.SYSTEM_QUEUE_ID);
    transfer.setBlackoutCalendarId(0);
    transfer.setBlackoutBehavior(BlackoutBehavior.EXECUTE_ONE_AFTER_BLACKOUT);
    transfer.setInClosingTransaction(false);
    // The same keyword list used for cancelling is stored on the task, so the next call to
    // schedule finds and cancels this one.
    transfer.setKeywords(keywords);
    TaskManager.getInstance().scheduleTasks(cf, Collections.singletonList(transfer), false);
    logCat.info("Tracking data transfer scheduled every minute");
  }
}
