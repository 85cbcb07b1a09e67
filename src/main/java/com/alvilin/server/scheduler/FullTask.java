/*
 * Holds the in-memory state of one scheduled task: its id, its scheduled and execute times both as
 * worked with and as held in the database, repetition, queue, executor class and arguments,
 * blackout settings and keywords. The id is fixed at construction. Many setters are
 * package-private, so those fields are filled from within this package, while the blackout, queue,
 * discriminator, repeat and re-execute settings have public setters. A shared UnaryFunction
 * extracts the task id.
 */
package com.alvilin.server.scheduler;

import com.gartaro.langutil.templates.UnaryFunction;

import java.util.Date;
import java.util.List;

public class FullTask {
    /**
     * One stateless instance shared by all callers; it returns the id boxed as an Integer.
     */
    private static final UnaryFunction<FullTask, Integer, RuntimeException> getTaskIdFunction =
            new UnaryFunction<FullTask, Integer, RuntimeException>() {
                public Integer execute(FullTask o) throws RuntimeException {
                    return o.getTaskId();
                }
            };

    private int taskId;
    private Date scheduledTime;
    private Date dbScheduledTime; // as retrieved from the db
    private Date executeTime;
    // as stored in the db
    private Date dbExecuteTime;
    private int discriminator;
    private String repeatString;
    private String description;
    /**
     * Set independently of blackoutBehavior and blackoutCalendarId; nothing in this class keeps
     * them in step.
     */
    private boolean blackedOut;
    private int blackoutCalendarId;
    private BlackoutBehavior blackoutBehavior;
    private int queueId;
    private String execClassName;
    private String arguments;
    private boolean inClosingTransaction;
    private int reExecuteCount;
    /**
     * Stored as given, not copied, so later changes to the caller's list show up here and in
     * getKeywords.
     */
    private List<String> keywords;

    /**
     * Leaves every other field at its Java default: null dates, strings, behavior and keywords,
     * zero ids and counts, false flags.
     */
    public FullTask(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public Date getScheduledTime() {
        return scheduledTime;
    }

    void setScheduledTime(Date scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public Date getDbScheduledTime() {
        return dbScheduledTime;
    }

    void setDbScheduledTime(Date dbScheduledTime) {
        this.dbScheduledTime = dbScheduledTime;
    }

    public Date getExecuteTime() {
        return executeTime;
    }

    void setExecuteTime(Date executeTime) {
        this.executeTime = executeTime;
    }

    public Date getDbExecuteTime() {
        return dbExecuteTime;
    }

    void setDbExecuteTime(Date dbExecuteTime) {
        this.dbExecuteTime = dbExecuteTime;
    }

    public int getDiscriminator() {
        return discriminator;
    }

    public void setDiscriminator(int discriminator) {
        this.discriminator = discriminator;
    }

    /**
     * A task counts as recurring whenever a repeat string is set, even an empty one; null means a
     * one-time task.
     */
    public boolean isRecurring() {
        return repeatString != null;
    }

    public String getRepeatString() {
        return repeatString;
    }

    public void setRepeatString(String repeatString) {
        this.repeatString = repeatString;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public boolean isBlackedOut() {
        return this.blackedOut;
    }

    public void setBlackedOut(boolean blackedOut) {
        this.blackedOut = blackedOut;
    }

    public int getBlackoutCalendarId() {
        return blackoutCalendarId;
    }

    public void setBlackoutCalendarId(int blackoutCalendarId) {
        this.blackoutCalendarId = blackoutCalendarId;
    }

    public BlackoutBehavior getBlackoutBehavior() {
        return blackoutBehavior;
    }

    public void setBlackoutBehavior(BlackoutBehavior blackoutBehavior) {
        this.blackoutBehavior = blackoutBehavior;
    }

    public int getQueueId() {
        return this.queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    public String getExecClassName() {
        return execClassName;
    }

    void setExecClassName(String execClassName) {
        this.execClassName = execClassName;
    }

    public String getArguments() {
        return arguments;
    }

    void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public boolean isInClosingTransaction() {
        return inClosingTransaction;
    }

    void setInClosingTransaction(boolean inClosingTransaction) {
        this.inClosingTransaction = inClosingTransaction;
    }

    public int getReExecuteCount() {
        return reExecuteCount;
    }

    public void setReExecuteCount( int reExecuteCount ) {
        this.reExecuteCount = reExecuteCount;
    }
    
    public List<String> getKeywords() {
        return keywords;
    }

    void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    /**
     * Returns the same shared instance on every call.
     */
    public static UnaryFunction<FullTask, Integer, RuntimeException> getTaskIdFunction() {
        return getTaskIdFunction;
    }
}
