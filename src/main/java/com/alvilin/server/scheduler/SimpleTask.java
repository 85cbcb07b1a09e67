/*
 * Represents one scheduled task occurrence, identified by its task id, scheduled and execute
 * times, discriminator and queue. It also holds the execution state. Running the task is delegated
 * to an Engine that package code must attach first. Shared static helpers give a comparator
 * ordering tasks by scheduled time, then discriminator, then task id, and a function that extracts
 * the task id.
 */
package com.alvilin.server.scheduler;

import com.gartaro.langutil.templates.UnaryFunction;

import java.util.Comparator;
import java.util.Date;

/**
 * SimpleTask
 *
 * A scheduled task with its queue and execution state.
 */
public class SimpleTask
{
    /**
     * Autoboxes the int id; a null task raises a NullPointerException.
     */
    private static final UnaryFunction<SimpleTask, Integer, RuntimeException> taskIdFunction = new UnaryFunction<SimpleTask, Integer, RuntimeException>()
    {
        public Integer execute( SimpleTask o ) throws RuntimeException
        {
            return o.getTaskId();
        }
    };

    /**
     * Example: two tasks at the same time with discriminators 1 and 2 sort the 1 first; if
     * discriminators also match, the lower task id comes first. A null scheduled time raises a
     * NullPointerException. The result is 0 whenever all three keys match, even if executeTime or
     * queue differ, so a sorted set using it keeps only one such task.
     */
    private static final Comparator<SimpleTask> scheduledTimeComparator = new Comparator<SimpleTask>()
    {
        public int compare( SimpleTask t1, SimpleTask t2 )
        {
            Date d1 = t1.getScheduledTime();
            Date d2 = t2.getScheduledTime();
            if (d1.before( d2 ))
            {
                return -1;
            }
            else if (d1.after( d2 ))
            {
                return 1;
            }
            // if scheduled times are equal, differentiate by discriminator
            if ( t1.getDiscriminator() < t2.getDiscriminator() )
            {
                return -1;
            }
            else if ( t1.getDiscriminator() > t2.getDiscriminator() )
            {
                return 1;
            }
            // finally differentiate by taskId
            else if ( t1.getTaskId() < t2.getTaskId() )
            {
                return -1;
            }
            else if ( t1.getTaskId() > t2.getTaskId() )
            {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Null until setExecutionEngine is called.
     */
    private Engine executionEngine;

    private int taskId;
    private Date scheduledTime;
    private Date executeTime;
    private int discriminator;
    private Queue queue;

    /**
     * Like executionThread, changed only through its setter and not used by equals or hashCode.
     */
    private boolean executing = false;

    private Thread executionThread = null;

    public SimpleTask( int taskId, Date scheduledTime, Date executeTime, int discriminator, Queue queue )
    {
        this.taskId = taskId;
        this.scheduledTime = scheduledTime;
        this.executeTime = executeTime;
        this.discriminator = discriminator;
        this.queue = queue;
    }

    public Engine getExecutionEngine()
    {
        return executionEngine;
    }

    void setExecutionEngine( Engine executionEngine )
    {
        this.executionEngine = executionEngine;
    }

    public int getTaskId()
    {
        return taskId;
    }

    public Date getScheduledTime()
    {
        return scheduledTime;
    }

    public Date getExecuteTime()
    {
        return executeTime;
    }

    public int getDiscriminator()
    {
        return discriminator;
    }

    public Queue getQueue()
    {
        return queue;
    }

    public boolean isExecuting()
    {
        return executing;
    }

    void setExecuting( boolean executing )
    {
        this.executing = executing;
    }

    public Thread getExecutionThread()
    {
        return executionThread;
    }

    public void setExecutionThread( Thread executionThread )
    {
        this.executionThread = executionThread;
    }

    void execute()
    {
        // Requires setExecutionEngine to have run first, or this throws a NullPointerException.
        executionEngine.executeTask( this );
    }

    public boolean equals( Object o )
    {
        if( this == o ) { return true; }
        if( !(o instanceof SimpleTask) ) { return false; }

        SimpleTask task = ( SimpleTask )o;

        // Compares the five identifying fields, with null-safe Date and queue checks. The engine,
        // executing flag and thread are left out.
        if( discriminator != task.discriminator ) { return false; }
        if( taskId != task.taskId ) { return false; }
        if( executeTime != null ? !executeTime.equals( task.executeTime ) : task.executeTime != null ) { return false; }
        if( queue != null ? !queue.equals( task.queue ) : task.queue != null ) { return false; }
        if( scheduledTime != null ? !scheduledTime.equals( task.scheduledTime ) : task.scheduledTime != null ) { return false; }

        return true;
    }

    public int hashCode()
    {
        int result;
        // Built from the same five fields as equals, each step multiplying by 29, so tasks that
        // are equal share a hash code.
        result = taskId;
        result = 29 * result + ( scheduledTime != null ? scheduledTime.hashCode() : 0 );
        result = 29 * result + ( executeTime != null ? executeTime.hashCode() : 0 );
        result = 29 * result + discriminator;
        result = 29 * result + ( queue != null ? queue.hashCode() : 0 );
        return result;
    }

    public static Comparator<SimpleTask> getScheduledTimeComparator()
    {
        return scheduledTimeComparator;
    }

    public static UnaryFunction<SimpleTask, Integer, RuntimeException> getTaskIdFunction()
    {
        return taskIdFunction;
    }
}
