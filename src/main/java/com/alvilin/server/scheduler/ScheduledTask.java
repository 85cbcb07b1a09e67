/*
 * Carries the settings for a task to be scheduled, filled through public setters: time,
 * repetition, executor class and arguments, description, queue, blackout calendar and behavior,
 * the closing-transaction flag and keywords. It is Serializable and holds no task id. Keywords are
 * copied into a new LinkedList both when set and when read, so neither the caller's list nor a
 * returned list shares state with the stored one.
 */
package com.alvilin.server.scheduler;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ScheduledTask implements Serializable {
    private Date scheduledTime;
    private String repeatString;
    private String execClassName;
    private String arguments;
    private String description;
    private int queueId;
    private int blackoutCalendarId;
    private BlackoutBehavior blackoutBehavior;
    private boolean inClosingTransaction; 
    private List<String> keywords;

    public Date getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(Date scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getRepeatString() {
        return repeatString;
    }

    public void setRepeatString(String repeatString) {
        this.repeatString = repeatString;
    }

    public String getExecClassName() {
        return execClassName;
    }

    public void setExecClassName(String execClassName) {
        this.execClassName = execClassName;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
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

    public boolean isInClosingTransaction() {
        return inClosingTransaction;
    }

    public void setInClosingTransaction(boolean inClosingTransaction) {
        this.inClosingTransaction = inClosingTransaction;
    }

    public List<String> getKeywords() {
        // Needs a list already set: if setKeywords was never called, keywords is null and the
        // LinkedList copy constructor throws NullPointerException.
        return new LinkedList<String>(keywords);
    }

    public void setKeywords(List<String> keywords) {
        // A null argument likewise throws NullPointerException here, since the copy constructor
        // reads the given list.
        this.keywords = new LinkedList<String>(keywords);
    }
}
