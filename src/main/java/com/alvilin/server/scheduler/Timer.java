/*
 * Runs due tasks on one thread started by the constructor and hands them to a TaskExecutor
 * callback. Tasks are held under taskLock in two places: a set ordered by scheduled time, whose
 * first element decides how long the thread waits, and a map keyed by task id. addTask and
 * shutdown notify the lock, so a waiting thread rechecks the head or stops. Due tasks are taken
 * out while the lock is held and passed to the executor after it is released.
 */
package com.alvilin.server.scheduler;

import com.gartaro.langutil.collections.CollectionsFactory;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * A simple timer implementation. The timer has one thread blocking on the
 * tasks, waiting for the first to time. When a task is due to executed, a callback is used to hand off execution
 * to the task executor.
 */
public class Timer {


  private final static Logger logCat = Logger.getLogger(Timer.class);
  
  /**
   * When true, one pass collects every task already due; when false, each pass takes a single task
   * and runs it before looking again.
   */
  private final static boolean BULK = true;
  
  private final Map<Integer, SimpleTask> tasksById = CollectionsFactory.newHashMap(101);

  private final SortedSet<SimpleTask> tasksByTime = CollectionsFactory.newTreeSet(SimpleTask.getScheduledTimeComparator());
  
  private AtomicBoolean shutdown = new AtomicBoolean(false);
  
  private final Object taskLock = new Object();
  
  private final TaskExecutor taskExecutor;
  
  public interface TaskExecutor {
    public void executeTask(SimpleTask task);
    public void executeTasks(List<SimpleTask> tasks);
  }
  
  public Timer(String name, TaskExecutor te) {
    this.taskExecutor = te;
    Utils.startThread(new TimerRunnable(), name, false);
  }
  
  public void addTask(SimpleTask task) {
    synchronized (taskLock) {
      // Drops any current entry for this task before inserting, so the set and the map stay in
      // step.
      removeTask(task);
      tasksByTime.add(task);
      tasksById.put(task.getTaskId(), task);
      // Only a new head can shorten the timer thread's wait; other inserts leave it waiting.
      if (task == tasksByTime.first()) // We need to reset wait time
        taskLock.notifyAll();
    }
  }
  
  public boolean removeTask(SimpleTask task) {
    synchronized (taskLock) {
      boolean ok = tasksByTime.remove(task);
      if (ok) {
        tasksById.remove(task.getTaskId());
      }
      return ok;
    }
  }
  
  public void shutdown() {
    synchronized (taskLock) {
      shutdown.set(true);
      taskLock.notifyAll();
    }
  }
  
  private class TimerRunnable implements Runnable {
    public void run() {
      while (!shutdown.get()) {
        List<SimpleTask> toExecute = CollectionsFactory.<SimpleTask>newArrayList();
        synchronized (taskLock) {
          if (!tasksByTime.isEmpty()) {
            // Example: tasks due at now-5 ms, now-1 ms and now+300 ms. The first two are removed
            // and collected. The third has delay 300 with a non-empty list, so the loop breaks and
            // both collected tasks run. The next pass then waits 300 ms.
            while (!tasksByTime.isEmpty() && !shutdown.get()) {
              long now = System.currentTimeMillis();
              SimpleTask first = tasksByTime.first();
              long delay = first.getScheduledTime().getTime() - now;
              if (delay <= 0) {
                // execute the first
                first.setExecuting(true);
                // removeTask re-enters taskLock, which this thread already holds; Java monitors
                // allow that.
                removeTask(first);
                toExecute.add(first);
                if (!BULK) 
                  break;
              }
              else if (toExecute.isEmpty()) {
                try {
                  // wait releases taskLock so other callers can proceed; after waking, the loop
                  // recomputes the delay from whatever is now the head.
                  taskLock.wait(delay);
                }
                catch (InterruptedException ie) {
                  // ignore
                }
              }
              else
                break; 
            }
          }
          else {
            try {
              // An empty set waits with no timeout until addTask or shutdown notifies.
              taskLock.wait();
            }
            catch (InterruptedException ie) {
              // ignored.
            }
          }
        }
        // Runs outside the synchronized block, so a slow executor does not hold up callers of
        // addTask or removeTask.
        if (toExecute != null && !toExecute.isEmpty())
          executeTasks(toExecute);
      }
    }
  }
  
  private void executeTask(SimpleTask task) {
    try {
      taskExecutor.executeTask(task);
    } catch (Throwable t) {
      logCat.error("Exception executing task",t);
    }
  }
  
  private void executeTasks(List<SimpleTask> tasks) {
    try {
      taskExecutor.executeTasks(tasks);
    } catch (Throwable t) {
      logCat.error("Exception executing tasks",t);
    }
  }
}
