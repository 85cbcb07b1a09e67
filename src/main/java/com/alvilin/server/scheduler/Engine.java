package com.alvilin.server.scheduler;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.eventmanager.SchedulerConfig;
import com.alvilin.data.Task;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.scheduler.tasks.UcaExecutorTask;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DatabaseType;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.QueryUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.LobRetrievalFailureException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Responsible for taking a list of tasks that are schedulable (either locally
 * cached or about to become so), queueing them, and executing them when they can be executed.
 */
public class Engine implements TaskSink, Timer.TaskExecutor {

  private static final Logger logCat = Logger.getLogger(Engine.class);
  private static final Logger ucaLog = Logger.getLogger("com.alvilin.server.UcaExecution");
  private static final Logger taskExecutionLog = Logger.getLogger("com.alvilin.server.scheduler.Engine.TaskExecution");

  /** The name of the EventManager. */
  private String name;

  /** The database record in lsw_em_instance identifying this EventManager */
  private BigDecimal instanceId;

  /** The ConnectionFactory. */
  private ConnectionFactory connectionFactory;

  private SimpleJdbcTemplate jdbc;

  /** Used to look up info about tasks. */
  private TaskLoader taskLoader;

  /** Handles cron-style queueing and executing of tasks. */
  private Timer myTimer;

  /** The thread pool for executing tasks. */
  private ThreadPool threadPool;

  /** 'running' and 'paused' are changed while holding runningLock */
  private boolean running = false;
  private boolean paused = false;
  private final Object runningLock = new Object();
  private final Object taskLock = new Object();


  /** All tasks that are local to this Engine */
  private SortedMap<Queue,SortedSet<SimpleTask>> tasksByQueue =
          CollectionsFactory.newTreeMap(Queue.getQueueIdComparator());

  /** Maximum number of tasks that can run for each queue.  Only applies to non-sync queues. */
  private Map<Integer,Integer> capacitiesByQueueId = CollectionsFactory.newHashMap(31);

  /** Total capacity of each sync queue: may be > 1 */
  private int syncQueueTotalCapacity = 1;

  /** Number of failed executions after which a task is no longer re-executed. */
  private int reExecuteLimit = 2;


  private List<TaskExecutionListener> taskExecutionListeners = CollectionsFactory.newArrayList();

  /** A map from class name to TaskExecutable implementation for that class,
   * so that we only have to create each one once */
  private Map<String,TaskExecutable> taskExecutors =
          CollectionsFactory.newHashMap(101);

  /**
   * Use this to get the various configured pieces of SQL.
   */
  private SchedulerConfig sConfig;

  /** The name used to generate primary keys for new task rows. */
  private static final String TASK_TABLE_ID = "lsw_em_task";


  /**
   * Constructor.
   */
  public Engine(String name, ConnectionFactory connectionFactory, SimpleJdbcTemplate jdbc,
                int minThreadPoolSize, int maxThreadPoolSize) {
    this.name = name;
    this.connectionFactory = connectionFactory;
    this.jdbc = jdbc;
    this.sConfig = TWConfiguration.getInstance().getEventManager().getScheduler();
    this.myTimer = new Timer("Task execution timer for " + name, this);
    this.threadPool = new ThreadPool(minThreadPoolSize, maxThreadPoolSize);

    setupExecutionListeners();
  }

  /** Create an instance of TaskExecutionListener for every entry
   * in the configured task execution listener list. */
  private void setupExecutionListeners() {
    String[] listenerClassNames = sConfig.getTaskExecutionListener();
    if(listenerClassNames != null && listenerClassNames.length > 0) {
      for(int i = 0, length = listenerClassNames.length; i < length; i++) {
        String listenerClassName = listenerClassNames[i];
        Object listener = createInstance(listenerClassName);
        if(listener instanceof TaskExecutionListener) {
          TaskExecutionListener execListener = (TaskExecutionListener)listener;
          execListener.setEventManagerName(name);
          taskExecutionListeners.add(execListener);
        } else if(listener == null) {
          logCat.error("Couldn't create TaskExecutionListener of " +
                  "class '" + listenerClassName + "'");
        } else {
          logCat.error("Configured taskExecutionListener '" +
                  listenerClassName + "' does not implement " +
                  "TaskExecutionListener.  It will not be notified.");
        }
      }
    }
  }

  /**
   * @param instanceId the row in lsw_em_instance corresponding to this instance.
   */
  public void setInstanceId(BigDecimal instanceId) {
    this.instanceId = instanceId;
  }

  public TaskLoader getTaskLoader() {
    return taskLoader;
  }

  public void setTaskLoader(TaskLoader taskLoader) {
    this.taskLoader = taskLoader;
  }

  /**
   * Pauses the scheduler, but leaves us in state where a new engine could be
   * warmed and then resumed.
   *
   * Result:
   * - engine is paused
   * - all pending local tasks released
   * - sync queues still held locally released
   * - none of the local tasks are pending any more
   */
  public void pause() {
    synchronized(runningLock) {
      // Setting paused and notifying happens before release so that threads waiting on runningLock
      // see the new state.
      paused = true;
      runningLock.notifyAll();

      //   - all other tasks unscheduled and released so another engine can run them
      List<SimpleTask> tasksToRelease = removeAllPendingTasks();
      taskLoader.releaseTasks(tasksToRelease);

      //   - all other sync queues released so they can take them if they want them
      Set<Queue> stillRunningSyncQueues = CollectionsFactory.newTreeSet(
              Queue.getQueueIdComparator());
      // After removing pending tasks, any sync queue still present has an executing task, and
      // those queues are released as well.
      for(Queue queue : tasksByQueue.keySet()) {
        if(queue.isSyncQueue()) stillRunningSyncQueues.add(queue);
      }
      taskLoader.releaseSyncQueues(stillRunningSyncQueues);
    }
  }

  public void resume() {
    synchronized(runningLock) {
      paused = false;
      runningLock.notifyAll();
    }
  }

  /**
   * Starts the scheduler.
   */
  public void start() {
    synchronized(runningLock) {
      running = true;
      runningLock.notifyAll();
    }
  }


  /**
   * Stops the scheduler.
   *
   * Result:
   * - engine is not running
   * - threads for running tasks have been killed
   * - all tasks no longer cached locally
   */
  public void stop(boolean killRunningTasks) {
    synchronized(runningLock) {
      //   - all local tasks are killed
      boolean wasRunning = running;
      running = false;
      runningLock.notifyAll();
      if(wasRunning) {
        // The map is copied and cleared before threads are killed, so clean-up in the killed tasks
        // finds no local entries for them.
        SortedMap<Queue,SortedSet<SimpleTask>> oldTasksByQueue;
        synchronized(taskLock) {
          oldTasksByQueue = CollectionsFactory.newTreeMap(tasksByQueue);
          tasksByQueue.clear();
        }
        for(SortedSet<SimpleTask> tasks : oldTasksByQueue.values()) {
          for(SimpleTask task : tasks) {
            if(task.isExecuting()) {
              Thread executionThread = task.getExecutionThread();
              if(executionThread != null) {
                try {
                  // The thread is stopped by throwing TaskDeath into it, which the execution
                  // Runnable catches and only logs.
                  executionThread.interrupt(); // Thread.stop(Throwable) is gone in Java 17
                } catch(Throwable t) {
                  logCat.error("Exception trying to kill task " + task.getTaskId(), t);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Stops the scheduler and terminates running threads.  After this method has been
   * called, this instance is no longer usable.
   */
  public void shutdown() {
    // Stops only if running; the thread pool is shut down either way.
    if(running) stop(true);
    threadPool.shutdown();
  }

  /**
   * Removes all tasks that are locally cached, but not currently executing, and returns the list of 
   * removed tasks.
   *
   * Result: none of the local tasks are pending any more
   */
  public List<SimpleTask> removeAllPendingTasks() {
    List<SimpleTask> pendingTasks = CollectionsFactory.newArrayList();
    synchronized(taskLock) {
      for(Iterator<Map.Entry<Queue, SortedSet<SimpleTask>>> it =
          tasksByQueue.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry<Queue, SortedSet<SimpleTask>> entry = it.next();
        SortedSet<SimpleTask> taskSet = entry.getValue();
        // Executing tasks are left in place, so a queue entry is removed only when all of its
        // tasks were pending.
        for(Iterator<SimpleTask> itTasks = taskSet.iterator(); itTasks.hasNext(); ) {
          SimpleTask task = itTasks.next();
          if(!task.isExecuting()) {
            pendingTasks.add(task);
            itTasks.remove();
            // Also taken off the timer so a released task cannot fire here after another engine
            // has taken it.
            myTimer.removeTask(task);
          }
        }
        if(taskSet.isEmpty()) {
          it.remove();
        }
      }
    }
    return pendingTasks;
  }


  /* ================================= TaskSink methods ====================================== */

  /**
   * This returns how many more tasks the queue can accept locally.
   * @param q the queue to check.
   * @return the number of tasks the queue can receive.
   */
  public int getQueueCapacity(Queue q) {
    synchronized(taskLock) {
      int total = getQueueTotalCapacity(q);
      SortedSet<SimpleTask> tasks = tasksByQueue.get(q);
      if(tasks == null) {
        // No local tasks yet for this queue, so its whole capacity is free.
        return total;
      } else {
        // Clamped at zero because the capacity can be set lower than the number of tasks already
        // held. For example, capacity 3 with 5 local tasks gives 0, not -2.
        return Math.max(total - tasks.size(), 0);
      }
    }
  }

  /** This returns the total number of tasks that can run concurrently for a given
   * queue. */
  private int getQueueTotalCapacity(Queue q) {
    if(q.isSyncQueue()) {
      return syncQueueTotalCapacity;
    } else {
      Integer totalCapacity = capacitiesByQueueId.get(q.getQueueId());
      if(totalCapacity == null) {
        logCat.error("getQueueTotalCapacity called with unrecognized queue: " + q);
        // A non-sync queue with no configured capacity accepts no tasks.
        return 0;
      } else {
        return totalCapacity;
      }
    }
  }

  void setSyncQueueCapacity(int syncQueueTotalCapacity) {
    this.syncQueueTotalCapacity = syncQueueTotalCapacity;
  }

  void setQueueCapacity(int queueId, int capacity) {
    capacitiesByQueueId.put(queueId, capacity);
  }

  public int getReExecuteLimit() {
    return reExecuteLimit;
  }

  void setReExecuteLimit(int reExecuteLimit) {
    this.reExecuteLimit = reExecuteLimit;
  }

  /**
   * This adds a list of tasks to the queue.  Each task in the list should be for the
   * queue you specify here.
   * @param tasks tasks to add
   * @param q the queue to which to add the tasks
   */
  public void addTasks(List<SimpleTask> tasks, Queue q) {
    if(tasks == null || tasks.isEmpty()) return;

    synchronized(taskLock) {
      SortedSet<SimpleTask> queueTasks = tasksByQueue.get(q);
      if(queueTasks == null) {
        queueTasks = CollectionsFactory.newTreeSet(SimpleTask.getScheduledTimeComparator());
        tasksByQueue.put(q, queueTasks);
      }

      // Remembered so a sync queue can tell whether its head changed after the new tasks are
      // added.
      SimpleTask oldFirstTask = queueTasks.isEmpty() ? null : queueTasks.first();

      for(SimpleTask task : tasks) {
        task.setExecutionEngine(this);
        // A task already in the set is not added again; for a sync queue the timer is handled once
        // below, not per task.
        if(queueTasks.add(task) && !q.isSyncQueue()) {
           myTimer.addTask(task);
        }
      }

      // a sync queue only has its first task on the timer
      if(q.isSyncQueue() &&
         oldFirstTask != queueTasks.first() &&
         (oldFirstTask == null || myTimer.removeTask(oldFirstTask))) {
        myTimer.addTask(queueTasks.first());
      }
    } // synchronized
  } // addTasks

  /**
   * Removes the task from its local queue and from the timer.
   *
   * @param task the task to remove
   * @return whether the task was in its local queue
   */
  public boolean removeTask(SimpleTask task) {
      synchronized(taskLock) {
          Queue q = task.getQueue();
          SortedSet<SimpleTask> queueTasks = tasksByQueue.get( q);
          if( queueTasks == null) {
              logCat.error( "Can't remove task " + task.getTaskId() + ": can't find tasks for queue " + q);
              return false;
          }
          boolean ok = queueTasks.remove( task);
          myTimer.removeTask(task);
          // After removing from a sync queue, the new head goes on the timer, unless one of its
          // tasks is still executing; that task's completion will do it.
          if( q.isSyncQueue() && (! queueTasks.isEmpty()) ) {
              boolean haveExecutingTask = false;
              for(SimpleTask taskToCheck : queueTasks) {
                  if(taskToCheck.isExecuting()) {
                      haveExecutingTask = true;
                      break;
                }
          }
          if(!haveExecutingTask) {
            myTimer.addTask(queueTasks.first());
          }
          return ok;
        }
        return ok;
      }
  }



  /* =============================== TaskExecutor methods ===================================== */

  /**
   * The 'default' implementation of task execution calls this to get all tasks
   * ready for execution.
   * @param tasks the tasks ready for execution
   *
   * Before a task executes, we mark it as executing in the database so nobody else
   * will try to execute it.  We have to load the full task to know how to handle
   * a lot of the afterward stuff.
   *
   * Tasks are marked executing and loaded in bulk; tasks that can't be loaded
   * have been stolen or deleted and are dropped locally.
   */
  public void executeTasks(List<SimpleTask> tasks) {
    if(!running || paused) {
      logCat.warn("Executing tasks " + tasks + ", even though Engine is not running " +
              "(this shouldn't happen).");
    }

    // Tasks are keyed by id so stalled and dropped tasks can be taken out before loading; of two
    // tasks with the same id only one survives.
    Map<Integer, SimpleTask> tasksById = CollectionsFactory.buildMap(tasks, SimpleTask.getTaskIdFunction());
    // check tasks for sync queues
    Map<Queue, Integer> syncQueueTasks = getSyncQueueTasks(tasks);
    if(!syncQueueTasks.isEmpty()) {
      try {
        // Only queues that got an answer from the database are compared; if the lookup throws, no
        // task is treated as stalled and all go on to be loaded.
        Map<Queue, Integer> nextSyncQueueTasks = getNextTasksForSyncQueues(syncQueueTasks.keySet());
        syncQueueTasks.keySet().retainAll(nextSyncQueueTasks.keySet());
        for(Map.Entry<Queue, Integer> entry : syncQueueTasks.entrySet()) {
          // A mismatch means another task must run first in this sync queue, so this one is
          // released and picked up again later.
          if(entry.getValue().intValue() != nextSyncQueueTasks.get(entry.getKey()).intValue()) {
            //task stall, the expected next task will show up before this task
            //so release this task to allow the other to run
            //and we will come back around again to this is later
            SimpleTask task = tasksById.remove(entry.getValue());
            syncQueueStall(task);
          }
        }
      } catch(Exception e) {
        logCat.error("Exception checking for sync queue stalls", e);
      }
    }
    // Every task may have been removed as stalled; nothing is left to mark or load.
    if(tasksById.isEmpty()) return;

    Map<Integer, FullTask> fullTasks = loadTasksIfOwner(tasksById.values());
    // Fewer loaded rows than requested means some tasks could not be marked executing for this
    // instance, so they are dropped from the local queues.
    if(fullTasks.size() < tasksById.size()) {
      Set<Integer> droppedTaskIds = CollectionsFactory.newTreeSet(tasksById.keySet());
      droppedTaskIds.removeAll(fullTasks.keySet());
      logCat.info("Would have executed tasks " + droppedTaskIds +
                          ", but tasks have been stolen or deleted.");
      // clean up locally
      for(Integer taskId : droppedTaskIds) {
        SimpleTask task = tasksById.get(taskId);
        removeTask(task);
      }
    }
    if(fullTasks.isEmpty()) return;

    for(Map.Entry<Integer, FullTask> entry : fullTasks.entrySet()) {
      Integer taskId = entry.getKey();
      final FullTask fullTask = entry.getValue();
      final SimpleTask task = tasksById.get(taskId);

      // if blacked, blackout and done
      if(fullTask.isBlackedOut()) {
        // black out in db, schedule next execution in db, remove locally
        blackOutAndScheduleNext(task, fullTask);
        removeTask(task);
        continue;
      }

      // schedule next execution in DB if recurring (as close to execution time as possible)
      if(fullTask.isRecurring() && fullTask.getReExecuteCount() == 0) {
        try {
          scheduleNextExecution(fullTask);
        } catch(Exception e) {
          logCat.error("Exception scheduling next execution for task '" + fullTask.getDescription() + "'", e);
        }
      }

      // Record lag time between scheduled and actual execution.
      double seconds = (fullTask.getExecuteTime().getTime() - fullTask.getScheduledTime().getTime()) / 1000.0;
      SchedulerInstrumentations.lagTimeByQueue.set(seconds, task.getQueue().getDescription());

      notifyOnStart(fullTask);

      // Now fire off execution (doesn't change state, so no transactions yet)
      threadPool.runInThread(new Runnable() {
        public void run() {
          try {
            // Recorded so stop() can kill this thread; the finally block always clears it.
            task.setExecutionThread(Thread.currentThread());

            TaskExecutable executor = getTaskExecutor(fullTask.getExecClassName());
            if(executor != null) {
              int instId = SchedulerInstrumentations.emTaskExecution.begin(getShortClassName(fullTask));
              try {
                if(fullTask.isInClosingTransaction()) {
                  executeInClosingTransaction(task, fullTask, executor);
                } else {
                  execute(task, fullTask, executor);
                }
              } finally {
                SchedulerInstrumentations.emTaskExecution.end(instId);
              }
            } else {
              // No executor could be created for the class name, so the task goes back to
              // scheduled with its failure count raised.
              releaseTask(task, true);
            }
          }
          catch (TaskDeath td) {
            logCat.info("Execution of task '" + fullTask.getDescription() + "' successfully killed.");
          }
          catch (Throwable e1) {
            // Any other failure is cleaned up locally the same way as a normal finish, then
            // rethrown to the pool thread.
            task.setExecutionThread(null);
            removeTask(task);
            boolean needsRelease = false;
            Queue q = task.getQueue();
            if(q.isSyncQueue()) {
              // Ownership of a sync queue is read under runningLock, the lock pause() holds while
              // it releases sync queues.
              synchronized(runningLock) {
                if(! taskLoader.isSyncQueueOwned(q)) {
                  needsRelease = true;
                }
              }
              // The queue was given up while this task ran, so it is released now that its last
              // local task is done and its local entry is dropped.
              if(needsRelease) {
                taskLoader.releaseSyncQueue(q);
                synchronized(taskLock) {
                  tasksByQueue.remove(q);
                }
              }
            }
            throw e1;
          }
          finally {
            task.setExecutionThread(null);
          }
          // Reached only after normal completion or a handled failure; the database status was
          // already updated by execute or executeInClosingTransaction.
          removeTask(task); // execution complete
          boolean needsRelease = false;
          Queue q = task.getQueue();
          if(q.isSyncQueue()) {
            synchronized(runningLock) {
              if(! taskLoader.isSyncQueueOwned(q)) {
                needsRelease = true;
              }
            }
            if(needsRelease) {
              taskLoader.releaseSyncQueue(q);
              synchronized(taskLock) {
                tasksByQueue.remove(q);
              }
            }
          }
        }
      });
    } // for tasks

  } // executeTasks

  /** A sync queue stall means that the task we loaded is not the one
   * that should be next in the sync queue.  This could happen because
   * time changed, or because a task was added to the queue, since the
   * task was queued locally.
   *
   * Fix the problem by removing the task from the local queue and
   * releasing it in the database. */
  private void syncQueueStall(SimpleTask task) {
    logCat.info("Task " + task.getTaskId() + " is no longer the correct next task for " +
            "sync queue " + task.getQueue().getDescription() + ": releasing it.");
    SchedulerInstrumentations.syncQueueStalls.record(task.getQueue().getDescription());
    removeTask(task);
    try {
      releaseTaskInTransaction(task, false);
    } catch(AlraNoException twe) {
      logCat.error("Couldn't release task", twe);
    }
  }

  private Map<Queue,Integer> getSyncQueueTasks(Collection<SimpleTask> tasks) {
    Map<Queue, Integer> map = new IdentityHashMap<Queue, Integer>();
    for(SimpleTask task : tasks) {
      if(task.getQueue().isSyncQueue()) {
        map.put(task.getQueue(), task.getTaskId());
      }
    }
    return map;
  }

  private Map<Queue, Integer> getNextTasksForSyncQueues(
          Collection<Queue> syncQueues) throws AlraNoException {
    Map<Queue, Integer> map = new IdentityHashMap<Queue, Integer>(syncQueues.size() * 2 + 1);
    for(Queue q : syncQueues) {
      map.put(q, getNextTaskForSyncQueue(q));
    }
    return map;
  }

  /** Executes a single task.  A task from a sync queue is only executed if it is
   *  the queue's next task; otherwise it is released. */
  public void executeTask(final SimpleTask task) {
    if(!running || paused) {
      logCat.warn("Executing task " + task.getTaskId() +
              ", even though Engine is not running " +
              "(this shouldn't happen).");
    }

    if(task.getQueue().isSyncQueue()) {
      // Keeps -1 if the lookup fails, so the task is treated as stalled and released instead of
      // run out of order.
      int nextTaskId = -1;
      try {
        nextTaskId = getNextTaskForSyncQueue(task.getQueue());
      } catch(AlraNoException twe) {
        logCat.error("Exception checking next task for sync queue", twe);
      }
      // A sync queue task runs only if it is the queue's next task in the database; otherwise it
      // is released and comes back later.
      if(task.getTaskId() != nextTaskId) {
        syncQueueStall(task);
        return;
      }
    }

    // Marks the task executing for this instance before loading it; null means it was stolen,
    // deleted or could not be loaded.
    final FullTask fullTask = loadTaskIfOwner(task);
    if(fullTask == null) {
      logCat.info("Would have executed task " + task.getTaskId() +
                          ", but task has been stolen or deleted.");
      removeTask(task);
      return;
    }

    // if blacked, blackout and done
    if(fullTask.isBlackedOut()) {
      // black out in db, schedule next execution in db, remove locally
      blackOutAndScheduleNext(task, fullTask);
      removeTask(task);
      return;
    }

    // schedule next execution in DB if recurring (as close to execution time as possible)
    if(fullTask.isRecurring() && fullTask.getReExecuteCount() == 0) {
      try {
        scheduleNextExecution(fullTask);
      } catch(Exception e) {
        logCat.error("Exception scheduling next execution for task '" + fullTask.getDescription() + "'", e);
      }
    }

    // Record lag time between scheduled and actual execution.
    double seconds = (fullTask.getExecuteTime().getTime() - fullTask.getScheduledTime().getTime()) / 1000.0;
    SchedulerInstrumentations.lagTimeByQueue.set(seconds, task.getQueue().getDescription());

    notifyOnStart(fullTask);

    // Now fire off execution (doesn't change state, so no transactions yet)
    threadPool.runInThread(new Runnable() {
      public void run() {
        try {
          task.setExecutionThread(Thread.currentThread());

          TaskExecutable executor = getTaskExecutor(fullTask.getExecClassName());
          if(executor != null) {
            int instId = SchedulerInstrumentations.emTaskExecution.begin(getShortClassName(fullTask));
            try {
              if(fullTask.isInClosingTransaction()) {
                executeInClosingTransaction(task, fullTask, executor);
              } else {
                execute(task, fullTask, executor);
              }
            } finally {
              SchedulerInstrumentations.emTaskExecution.end(instId);
            }
          } else {
            releaseTask(task, true);
          }
        }
        catch (TaskDeath td) {
          logCat.info("Execution of task '" + fullTask.getDescription() + "' successfully killed.");
        }
        catch (Throwable e1) {
          task.setExecutionThread(null);
          removeTask(task);
          boolean needsRelease = false;
          Queue q = task.getQueue();
          if(q.isSyncQueue()) {
            synchronized(runningLock) {
              if(! taskLoader.isSyncQueueOwned(q)) {
                needsRelease = true;
              }
            }
            if(needsRelease) {
              taskLoader.releaseSyncQueue(q);
              synchronized(taskLock) {
                tasksByQueue.remove(q);
              }
            }
          }
          throw e1;
        }
        finally {
          task.setExecutionThread(null);
        }
        removeTask(task); // execution complete
        boolean needsRelease = false;
        Queue q = task.getQueue();
        if(q.isSyncQueue()) {
          synchronized(runningLock) {
            if(! taskLoader.isSyncQueueOwned(q)) {
              needsRelease = true;
            }
          }
          if(needsRelease) {
            taskLoader.releaseSyncQueue(q);
            synchronized(taskLock) {
              tasksByQueue.remove(q);
            }
          }
        }
      }
    });
  } // executeTask

  /**
   * For example, "a.b.Foo" gives "Foo"; a name without a dot is returned as is.
   */
  private String getShortClassName(FullTask task) {
    String className = task.getExecClassName();
    int lastDot = className.lastIndexOf('.');
    if(lastDot >= 0) {
      className = className.substring(lastDot + 1);
    }
    return className;
  }

  private int getNextTaskForSyncQueue(final Queue syncQueue) throws AlraNoException {
    Number nextTaskId = DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<Number>() {
      public Number execute(Connection c) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
          // The configured query is a MessageFormat pattern whose first argument is filled with 1
          // before preparing it.
          MessageFormat queryFormat = new MessageFormat(sConfig.getEngineNextSyncQueueTaskQuery());
          ps = c.prepareStatement(queryFormat.format(new Object[] { 1 }));
          ps.setInt(1, syncQueue.getQueueId());
          ps.setInt(2, TaskStatus.BLACKED_OUT.getCode());
          rs = ps.executeQuery();
          if(rs.next()) {
            return rs.getInt(1);
          } else {
            return null;
          }
        } finally {
          if(rs != null) rs.close();
          if(ps != null) ps.close();
        }
      }
    });
    // A queue with no eligible task gives 0.
    return nextTaskId == null ? 0 : nextTaskId.intValue();
  }

  /**
   * Synchronized so concurrent task threads create each executor class only once. A class that
   * cannot be created is cached as null, so it is tried again next time.
   */
  private synchronized TaskExecutable getTaskExecutor(String execClassName) {
    TaskExecutable executor = taskExecutors.get(execClassName);
    if(executor == null) {
      executor = (TaskExecutable)createInstance(execClassName);
      taskExecutors.put(execClassName, executor);
    }
    return executor;
  }

  /**
   * Returns null, after logging, if the class cannot be loaded or instantiated.
   */
  private Object createInstance(String className) {
    Object instance = null;
    try {
      Class c = Class.forName(className);
      instance = c.newInstance();
    }
    catch(Exception e) {
      logCat.error("Exception creating an instance of class '" +
              className + "'", e);
    }
    return instance;
  }

  /**
   * The task body and its completion share one transaction, so a failure in the body also rolls
   * back the completion mark.
   */
  private void executeInClosingTransaction(final SimpleTask task,
                                           final FullTask fullTask,
                                           final TaskExecutable executor) {
    try {
      new TXCommand() {
        protected Object doInTransaction() throws AlraNoException {
          executor.execute(fullTask);
          Date completionDate = new Date();
          markTaskComplete(task);
          notifyListeners(fullTask, completionDate, null);
          return null;
        }
      }.execute();
    } catch (AlraNoException twe) {
      logCat.error("Exception executing task in closing transaction", twe);
      Date completionDate = new Date();
      // The failure path runs after the rollback, so the task is marked complete or released in
      // separate transactions. With reExecuteCount 0 and limit 2, the first failure releases the
      // task and raises its count; the second failure has 1 + 1 >= 2 and completes it.
      if(fullTask.getReExecuteCount() + 1 >= reExecuteLimit) {
        markTaskComplete(task);
        logCat.warn("Task '" + fullTask.getDescription() + "' failed " + reExecuteLimit +
                " times.  It will not be re-executed.");
      } else {
        releaseTask(task, true);
      }
      notifyOnFailure( fullTask, twe.getCause());
      notifyListeners(fullTask, completionDate, twe.getCause());
    }
  }

  /** Execute the "normal" method: marked task complete after it finishes
   * execution.
   */
  private void execute(final SimpleTask task,
                       final FullTask fullTask,
                       final TaskExecutable executor) {
    logCat.info("Beginning execution of task " + fullTask.getDescription());
    taskExecutionLog.info("Beginning execution of task " + fullTask.getDescription());
    // Failure is decided here, outside any transaction, so the status update below depends only on
    // whether the task body threw.
    Throwable failureException = null;
    boolean success = false;
    try {
      executor.execute(fullTask);
      success = true;
    } catch(Exception e) {
      logCat.error("Exception executing task", e);
      failureException = e;
    }
    if(!success) {
      notifyOnFailure( fullTask, failureException);
    }
    final Date taskCompletion = new Date();
    final boolean wasSuccess = success;
    final Throwable failureExceptionFinal = failureException;

    int instId = SchedulerInstrumentations.engineMarkTaskComplete.begin();
    try {
      // Completion is written after the task body has run, in its own transaction, retried on
      // deadlock.
      new TXCommand() {
        protected Object doInTransaction() throws AlraNoException {
          if(wasSuccess) {
            markTaskCompleteInTransaction(task);
            notifyListeners(fullTask, taskCompletion, null);
          } else {
            // Same re-execute rule as in executeInClosingTransaction: the task is completed once
            // the failure count would reach the limit.
            if(fullTask.getReExecuteCount() + 1 >= reExecuteLimit) {
              markTaskCompleteInTransaction(task);
              notifyListeners(fullTask, taskCompletion, failureExceptionFinal);
              logCat.error("Task '" + fullTask.getDescription() + "' failed " + reExecuteLimit +
                      " times.  It will not be re-executed.");
            } else {
              releaseTaskInTransaction(task, true);
              notifyListeners(fullTask, taskCompletion, failureExceptionFinal);
            }
          }
          return null;
        }
      }.executeInDeadlockRetryLoop();
    } catch (AlraNoException e) {
      logCat.error("Exception marking task complete (task success = " + wasSuccess + ")", e);
    } finally {
      SchedulerInstrumentations.engineMarkTaskComplete.end(instId);
    }
  }

  /**
   * Notifies the Event Manager administrator of a task execution error.
   */
  private void notifyOnFailure( final FullTask task, final Throwable exception) {
    try {
      String notify = TWConfiguration.getInstance().getEventManager().getNotifyError();
      if(logCat.isDebugEnabled()) {
        logCat.debug("Notifying Event Manager Administrator " + notify);
      }
      // The configured administrator list is semicolon-separated.
      String[] to = StringUtilities.splitString( notify, ";");
      String ucaName = getUcaName( task);
      String subject;
      if( ucaName != null) {
        subject = "Error executing UCA: \"" + ucaName + "\"";
      } else {
        subject = "Error executing Job: \"" + task.getDescription() + "\"";
      }
      String body = toLogMessage( task);
      body += "\n\n" + exception.toString();
      Task wiretask = new Task();
      wiretask.setSendTo(to);
      wiretask.setSubject(subject);
      wiretask.setNarrative(new String[] {body});
      TaskDelegateFactory.getInstance().newInstance().newTask(wiretask, Boolean.TRUE, null);
    } catch(Exception e) {
      logCat.error("Cannot notify Event Manager Administrator of Job execution error", e);
    }
  }

  private String toLogMessage( final FullTask task) {
    return    "jobClass = " + task.getExecClassName()
            + " parameters = [ " + task.getArguments() + " ]";
  }

  /**
   * Get UCA name if job is UcaExecutorTask
   * @return UCA name if job is UcaExecutorTask
   */
  private String getUcaName( final FullTask task) {
    // Only UcaExecutorTask arguments are parsed for a name; other task classes give null, and the
    // subject uses the description instead.
    if( UcaExecutorTask.class.getName().equals( task.getExecClassName())) {
      UcaExecutorTask.Arguments args = UcaExecutorTask.Arguments.fromString( task.getArguments());
      return args.getUcaName();
    }
    return null;
  }

  private void notifyOnStart( final FullTask task) {
    if(ucaLog.isDebugEnabled()) {
        ucaLog.debug("jobToBeExecuted: " + toLogMessage(task));
    }
    // A failing listener is logged and skipped, so it cannot stop execution or the other
    // listeners.
    for(TaskExecutionListener listener : taskExecutionListeners) {
      try {
        listener.taskExecutionStarting(task);
      }
      catch(Throwable t) {
        logCat.error("Exception notifying listeners of task start", t);
      }
    }
  }
  /**
   * Logs the outcome and tells each listener; a null failureException means success.
   */
  private void notifyListeners(FullTask task, Date completion, Throwable failureException) {
    taskExecutionLog.info(getTaskExecutionLogString(task, completion, failureException), failureException);
    if(failureException != null) {
      ucaLog.error("Job FAILED. jobDetails: " + toLogMessage(task));
    }
    else {
    ucaLog.info("Job SUCCEEDED. jobDetails: " + toLogMessage(task));
    }
    for(TaskExecutionListener listener : taskExecutionListeners) {
      try {
        if(failureException == null) {
          listener.taskCompleted(task, completion);
        } else {
          listener.taskError(task, completion, failureException);
        }
      }
      catch(Throwable t) {
        logCat.error("Exception notifying listeners of task completion", t);
      }
    }
  }

  private String getTaskExecutionLogString(FullTask task, Date completion,
                                           Throwable failureException) {
    String success = failureException == null ?
            "Successfully executed " :
            "Failed when executing ";
    // Start delay is execute minus scheduled time, and execution time is completion minus execute
    // time, both in seconds.
    float startDelay = (task.getExecuteTime().getTime() -
            task.getScheduledTime().getTime()) / 1000.0f;
    float executionTime = (completion.getTime() -
            task.getExecuteTime().getTime()) / 1000.0f;

    return success + "task '" + task.getDescription() + " (" + task.getTaskId() + ", " +
            task.getExecClassName() + "): start delay = " + startDelay +
            " sec, execution time = " + executionTime + " sec.";
  }

  /** Set the task back to scheduled, optionally incrementing its
   * failure count.
   */
  private void releaseTask(SimpleTask task, boolean incrementFailureCount) {
    try {
      releaseTaskInTransaction(task, incrementFailureCount);
    } catch(AlraNoException e) {
      logCat.error("Exception releasing task", e);
    }
  }

  private void releaseTaskInTransaction(final SimpleTask task, final boolean incrementFailureCount) throws AlraNoException {
    DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<Void>() {
      public Void execute(Connection c) throws SQLException {
        // Returning to SCHEDULED lets any engine pick the task up again; only rows owned by this
        // instance are updated.
        updateTaskStatus(task, TaskStatus.SCHEDULED, incrementFailureCount, c);
        return null;
      }
    });
  }

  /**
   * Blackout and the next occurrence are written in one transaction, so a blacked-out recurring
   * task is not left without its next run. Errors are only logged.
   */
  private void blackOutAndScheduleNext( final SimpleTask task, final FullTask fullTask)  {
    try {
      DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<Void>() {
        public Void execute(Connection c) throws SQLException, AlraNoException {
          // mark task blacked out
          markTaskBlackedOut(task, c);
          // schedule next execution if recurring
          if(fullTask.isRecurring()) {
            scheduleNextExecution(fullTask, c);
          }
          return null;
        }
      });
    }
    catch(Exception e) {
      logCat.error("Exception in blackOutAndScheduleNext", e);
    }
  }

  /** Complete the task as part of the current tx. */
  private void markTaskCompleteInTransaction(final SimpleTask task) throws AlraNoException {
    DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<Void>() {
      public Void execute(Connection c) throws SQLException {
        markTaskComplete(task, c);
        return null;
      }
    });
  }

  private void scheduleNextExecution(final FullTask task) throws AlraNoException {
    DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<Void>() {
      public Void execute(Connection c) throws SQLException, AlraNoException {
        scheduleNextExecution(task, c);
        return null;
      }
    });
  }

  /**
   * Schedules the next cron execution of a recurring task, based on its
   * current execution time.
   */
  private void scheduleNextExecution(FullTask fullTask, Connection c) throws SQLException, AlraNoException {
    try {
      // The next time is computed from the database execute time, not the translated local time,
      // so the new row is in the database's clock.
      CronEvaluator ev = new CronEvaluator(fullTask.getRepeatString());
      Date nextExecution = ev.getNextScheduledTime(fullTask.getDbExecuteTime());
      // Null means the cron expression has no later occurrence, so the recurrence ends here.
      if(nextExecution != null) {
        scheduleNextExecution(fullTask, nextExecution, c);
      } else {
        logCat.info("Task " + fullTask.getTaskId() +
          " is recurring, but this is its last execution.");
      }
    } catch(ParseException pe) {
      logCat.error("Exception parsing task repeat string: couldn't schedule next execution", pe);
    }
  }

  /**
   * Schedules the next recurring execution of the given task with the given
   * execution time.
   */
  private void scheduleNextExecution(FullTask fullTask, Date nextExecution, Connection c) throws SQLException, AlraNoException {
    PreparedStatement insertTask = null;
    PreparedStatement insertKeyword = null;
    try {
      BigDecimal taskId =
        PKGeneratorSingleton.getInstance().getNextPK(TASK_TABLE_ID);
      // cancel old tasks with the same keywords
      TaskManager.getInstance().cancelTasks(fullTask.getKeywords(), c);

      // insert new task
      insertKeyword = c.prepareStatement(sConfig.getEngineInsertKeywordQuery());
      insertTask = c.prepareStatement(sConfig.getEngineInsertTaskQuery());

      // Each keyword row refers to the new task id, taken before any insert.
      for(String keyword : fullTask.getKeywords()) {
        insertKeyword.setBigDecimal(1, taskId);
        insertKeyword.setString(2, keyword);
        insertKeyword.executeUpdate();
      }

      insertTask.setBigDecimal(1, taskId); // id
      insertTask.setString(2, fullTask.getDescription()); // description
      insertTask.setInt(3, fullTask.getQueueId()); // queue id
      insertTask.setTimestamp(4, QueryUtil.dateToTimestamp(nextExecution)); // next execution
      insertTask.setInt(5, TaskStatus.SCHEDULED.getCode()); // status
      insertTask.setInt(6, fullTask.getBlackoutCalendarId()); // blackOverrideCal
      insertTask.setInt(7, fullTask.getBlackoutBehavior().getCode()); // blackBehavior
      insertTask.setString(8, fullTask.getExecClassName()); // execClassName
      // arguments (blob or string)
      String args = fullTask.getArguments();
      // Arguments of 1024 characters or more go into the binary column with the string column
      // null. The loaders read the string first and fall back to the binary column when it is
      // null, so exactly one of the two is set.
      if(args != null && args.length() >= 1024) {
        byte[] argsByteArray = QueryUtil.stringToBytes(args);
        insertTask.setString(9, null);
        QueryUtil.setBytes(10, insertTask, argsByteArray);
      } else {
        insertTask.setString(9, args);
        // The null binary column is bound with the type the database expects: LONGVARBINARY on
        // PostgreSQL, BLOB otherwise.
        if(QueryUtil.getDatabaseType() == DatabaseType.POSTGRES) {
          insertTask.setNull(10, Types.LONGVARBINARY);
        } else {
          insertTask.setNull(10, Types.BLOB);
        }
      }
      insertTask.setInt(11, fullTask.isInClosingTransaction() ? 1 : 0); // closeTX
      insertTask.setString(12, fullTask.getRepeatString()); // repeat string
      // The original database times are copied as they are, not translated.
      insertTask.setTimestamp(13, QueryUtil.dateToTimestamp(fullTask.getDbScheduledTime()));
      insertTask.setTimestamp(14, QueryUtil.dateToTimestamp(fullTask.getDbExecuteTime()));

      insertTask.executeUpdate();

    } finally {
      if(insertKeyword != null) insertKeyword.close();
      if(insertTask != null) insertTask.close();
    }
  }

  private Map<Integer, FullTask> loadTasksIfOwner(final Collection<SimpleTask> simpleTasks) {
    try {
      return new TXCommand<Map<Integer, FullTask>>() {
        protected Map<Integer, FullTask> doInTransaction() throws AlraNoException {
          return loadTasksIfOwnerInternal(simpleTasks);
        }
      }.execute();
    } catch(AlraNoException e) {
      // Wrapped unchecked, so a transaction failure propagates out of executeTasks instead of
      // returning a partial result.
      throw new RuntimeException(e);
    }
  }

  private Map<Integer, FullTask> loadTasksIfOwnerInternal(final Collection<SimpleTask> simpleTasks) {
    int instId = SchedulerInstrumentations.engineBulkLoadTask.begin();
    try {
      List<Integer> taskIds = CollectionsFactory.transformCollection(
              simpleTasks, SimpleTask.getTaskIdFunction());
      // Task ids are put into the SQL text as a literal group, and both bulk queries use the same
      // group.
      String taskIdsLiteral = QueryUtil.literalGroup(taskIds, Integer.class);

      String sql = String.format(sConfig.getEngineBulkMarkTaskExecutingQuery(), taskIdsLiteral);
      int affected = jdbc.update(sql,
              TaskStatus.EXECUTING.getCode(),
              instanceId, TaskStatus.EXECUTING.getCode());
      // Every task not updated counts as stolen. For example, 5 requested and 3 updated records 2
      // steals.
      if(affected != simpleTasks.size()) {
        int missingCount = simpleTasks.size() - affected;
        logCat.warn("loadTasksIfOwner: couldn't mark some tasks as executing; " +
                missingCount + " tasks were deleted, changed, or stolen.");
        for(int i = 0; i < missingCount; ++i) {
          SchedulerInstrumentations.tasksStolen.record();
        }
      }
      // Nothing was marked for this instance, so the load query is skipped.
      if(affected == 0) return Collections.emptyMap();

      String loadTasksSql = String.format(sConfig.getEngineBulkLoadTaskQuery(), taskIdsLiteral);

      List<FullTask> fullTasks = (List<FullTask>)jdbc.getJdbcOperations().query(
              loadTasksSql,
              new Object[] { instanceId },
              new ResultSetExtractor() {
        public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
          List<FullTask> tasks = CollectionsFactory.newArrayList(simpleTasks.size());
          // Rows come one per keyword, and rows for the same task must be next to each other; the
          // outer loop starts a task, the inner loop reads its keywords.
          if(!rs.next()) return tasks;
          // Local time is read once per batch; each row's database time and this value translate
          // database times onto this machine's clock.
          long currentEmTime = System.currentTimeMillis();
          boolean haveMore;
          do {
            long currentDbTime = rs.getTimestamp(1).getTime();
            int taskId = rs.getInt(2);
            FullTask task = new FullTask(taskId);
            Date scheduledTime = QueryUtil.timestampToDate(rs.getTimestamp(3));
            Date executeTime = QueryUtil.timestampToDate(rs.getTimestamp(4));
            task.setScheduledTime(DateUtils.translateDate(
              scheduledTime, currentEmTime, currentDbTime));
            task.setDbScheduledTime(scheduledTime);
            task.setExecuteTime(DateUtils.translateDate(
              executeTime, currentEmTime, currentDbTime));
            task.setDbExecuteTime(executeTime);

            task.setDiscriminator(rs.getInt(5));
            task.setDescription(rs.getString(6));
            task.setExecClassName(rs.getString(7));
            String args = rs.getString(8);
            // A null string column means the arguments were stored in the binary column.
            if(args == null) {
              try {
                args = QueryUtil.bytesToString(QueryUtil.streamToBytes(rs.getBinaryStream(9)));
              } catch (IOException ioe) {
                throw new LobRetrievalFailureException("Exception reading blob for task " + taskId, ioe);
              }
            }
            task.setArguments(args);
            task.setInClosingTransaction(rs.getInt(10) != 0);
            task.setBlackedOut(rs.getInt(11) != 0);
            task.setBlackoutCalendarId(rs.getInt(12));
            task.setBlackoutBehavior(BlackoutBehavior.fromCode(rs.getInt(13)));
            task.setQueueId(rs.getInt(14));
            task.setReExecuteCount(rs.getInt(15));
            task.setRepeatString(rs.getString(16));

            // one row per keyword: collect rows while they belong to the same task
            List<String> keywords = CollectionsFactory.newArrayList();
            do {
              String keyword = rs.getString(17);
              // A task with no keywords still has one row, with a null keyword.
              if(keyword != null) {
                keywords.add(keyword);
              }
              haveMore = rs.next();
            } while(haveMore && taskId == rs.getInt(2));

            task.setKeywords(keywords);
            tasks.add(task);
          } while(haveMore);
          return tasks;
        }
      });

      // Keyed by task id; executeTasks treats ids missing here as stolen or deleted.
      return CollectionsFactory.buildMap(fullTasks, FullTask.getTaskIdFunction());
    } finally {
      SchedulerInstrumentations.engineBulkLoadTask.end(instId);
    }
  }

  /** If this task is owned by this EventManager and is "schedulable", updates it
   * to "executing" and loads the FullTask.  Otherwise, logs an error and returns
   * null.  If an error occurs, releases the task and returns null.
   */
  private FullTask loadTaskIfOwner(final SimpleTask simpleTask) {
    int instId = SchedulerInstrumentations.engineLoadTask.begin();
    try {
      // lock task & grab ownership
      try {
        // Marking and loading run in one transaction, so a task is not left marked executing
        // without being loaded.
        return DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<FullTask>() {
          public FullTask execute(Connection c) throws SQLException, AlraNoException {
            int taskId = simpleTask.getTaskId();

            PreparedStatement ps = null;
            ResultSet rs = null;
            // step 1: mark as executing
            try {
              ps = c.prepareStatement(sConfig.getEngineMarkTaskExecutingQuery());
              ps.setInt(1, TaskStatus.EXECUTING.getCode());
              ps.setInt(2, taskId);
              ps.setBigDecimal(3, instanceId);
              ps.setInt(4, TaskStatus.EXECUTING.getCode());
              int affected = ps.executeUpdate();
              // Exactly one row must change; anything else means another instance owns the task or
              // it changed.
              if(affected != 1) {
                logCat.warn("loadTaskIfOwner: couldn't mark task as executing; " +
                  "task was deleted, changed, or stolen.");
                SchedulerInstrumentations.tasksStolen.record();
                return null;
              }
            } finally {
              if(ps != null) ps.close();
            }
            ps = null;

            // step 2: load
            try {
              ps = c.prepareStatement(sConfig.getEngineLoadTaskQuery());
              ps.setInt(1, taskId);
              ps.setBigDecimal(2, instanceId);
              rs = ps.executeQuery();
              if(rs.next()) {
                FullTask task = new FullTask(taskId);
                long currentDbTime = rs.getTimestamp(1).getTime();
                long currentEmTime = System.currentTimeMillis();
                Date scheduledTime = QueryUtil.timestampToDate(rs.getTimestamp(2));
                Date executeTime = QueryUtil.timestampToDate(rs.getTimestamp(3));
                task.setScheduledTime(DateUtils.translateDate(
                  scheduledTime, currentEmTime, currentDbTime));
                task.setDbScheduledTime(scheduledTime);
                task.setExecuteTime(DateUtils.translateDate(
                  executeTime, currentEmTime, currentDbTime));
                task.setDbExecuteTime(executeTime);

                task.setDiscriminator(rs.getInt(4));
                task.setDescription(rs.getString(5));
                task.setExecClassName(rs.getString(6));
                String args = rs.getString(7);
                if(args == null) {
                  args = QueryUtil.bytesToString(QueryUtil.streamToBytes(
                    rs.getBinaryStream(8)));
                }
                task.setArguments(args);
                task.setInClosingTransaction(rs.getInt(9) != 0);
                task.setBlackedOut(rs.getInt(10) != 0);
                task.setBlackoutCalendarId(rs.getInt(11));
                task.setBlackoutBehavior(BlackoutBehavior.fromCode(rs.getInt(12)));
                task.setQueueId(rs.getInt(13));
                task.setReExecuteCount(rs.getInt(14));
                task.setRepeatString(rs.getString(15));

                List<String> keywords = CollectionsFactory.newArrayList();
                // Every row of this query belongs to the same task, so all remaining rows are read
                // as keywords.
                do {
                  String keyword = rs.getString(16);
                  if(keyword != null) {
                    keywords.add(keyword);
                  }
                } while(rs.next());
                task.setKeywords(keywords);

                return task;
              } else {
                logCat.error("loadTaskIfOwner: couldn't load task at execution " +
                  "time: task was deleted, changed, or stolen.");
                return null;
              }
            } catch (IOException e) {
              throw AlraNoException.asAlraNoException(e);
            } finally {
              if(rs != null) rs.close();
              if(ps != null) ps.close();
            }
          }
        });
      } catch(Exception e) {
        logCat.error("Exception loading task", e);
        releaseTask(simpleTask, false);
        return null;
      }
    } finally {
      SchedulerInstrumentations.engineLoadTask.end(instId);
    }
  }

  private void markTaskBlackedOut(SimpleTask task, Connection c) throws SQLException {
    updateTaskStatus(task, TaskStatus.BLACKED_OUT, false, c);
  }

  /** Update the specified task to the given new status; optionally also
   * increments the re-execute count. */
  private void updateTaskStatus(SimpleTask task,
                                TaskStatus newStatus,
                                boolean incrementReExecuteCount,
                                Connection c) throws SQLException {
    PreparedStatement ps = null;
    try {
      // Chooses the query that also raises the re-execute count, which the re-execute limit
      // checks.
      if(incrementReExecuteCount) {
        ps = c.prepareStatement(sConfig.getEngineUpdateStatusIncQuery());
      } else {
        ps = c.prepareStatement(sConfig.getEngineUpdateStatusQuery());
      }
      ps.setInt(1, newStatus.getCode());
      ps.setInt(2, task.getTaskId());
      // Restricts the update to rows owned by this instance; a count other than 1 is only logged.
      ps.setBigDecimal(3, instanceId);
      int affected = ps.executeUpdate();
      if(affected != 1) {
        logCat.warn("updateTaskStatus (" + newStatus + "): affected " +
                affected + " rows, not 1.");
      }
    } finally {
      if(ps != null) ps.close();
    }
  }



  private void markTaskComplete(final SimpleTask task) {
    try {
      DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<Void>() {
        public Void execute(Connection c) throws SQLException {
          markTaskComplete(task, c);
          return null;
        }
      });
    } catch(Exception e) {
      logCat.error("Exception marking task as complete", e);
    }
  }

  private void markTaskComplete(SimpleTask task, Connection c) throws SQLException {
    PreparedStatement ps = null;
    try {
      // delete keywords, then mark the task complete
      ps = c.prepareStatement(sConfig.getEngineDeleteKeywordsQuery());
      ps.setInt(1, task.getTaskId());
      int affected = ps.executeUpdate();
      if(logCat.isDebugEnabled()) {
        logCat.debug("markTaskComplete: deleted " + affected +
          " keywords for complete task");
      }
      // The first statement is closed before the second is prepared so only one is open at a time;
      // the finally block closes whichever is left.
      ps.close();
      ps = null;
      ps = c.prepareStatement(sConfig.getEngineMarkTaskCompleteQuery());
      ps.setInt(1, task.getTaskId());
      affected = ps.executeUpdate();
      if(affected != 1) {
        logCat.warn("markTaskComplete: affected " + affected + " rows, not 1.");
      }
    } finally {
      if(ps != null) ps.close();
    }
  }
}
