/*
 * Gathers the outcome of creating tasks: the first and sent task IDs, an ordered list of created
 * user, role and failed-email entries, and calendar conflicts per recipient, with counters that
 * the add methods keep in step. toXML turns this into a JDOM element that carries the counts as
 * attributes, then holds either the conflicts alone or the IDs and task entries. The entry classes
 * are non-static inner classes with private constructors, so only this class creates them, and
 * each entry carries its outer result when serialized. Inside this file, Task names the inner
 * class, not com.alvilin.data.Task.
 */
package com.alvilin.data;

import com.alvilin.core.XMLUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class TaskCreationResult implements java.io.Serializable
{
    private String firstTaskId = null;
    private String sentTaskId = null;
    /**
     * Holds inner Task subclasses in the order the add methods were called; the list is raw-typed,
     * so toXML casts each entry back.
     */
    private List tasks = new ArrayList();
    private List conflicts = new ArrayList();

    private int userTaskCount = 0;
    private int groupTaskCount = 0;
    private int failedEmailCount = 0;
    /**
     * Counts only conflicts with non-null data, so it can be lower than conflicts.size(): adding
     * one null and one non-null conflict leaves two entries and a count of 1.
     */
    private int conflictCount = 0;

    public TaskCreationResult() {
        super();
    }

    public String getIdOfFirstTask() {
        return firstTaskId;
    }

    public void setIdOfFirstTask(String firstTaskId) {
        this.firstTaskId = firstTaskId;
    }

    public String getIdOfSentTask() {
        return sentTaskId;
    }

    public void setIdOfSentTask(String sentTaskId) {
        this.sentTaskId = sentTaskId;
    }

    /**
     * toXML counts group tasks under roleTasks and writes each one as a roleTask element.
     */
    public void addGroupTaskId(String taskId, String groupId) {
        tasks.add(new GroupTask(taskId, groupId));
        groupTaskCount++;
    }

    public void addUserTaskId(String taskId, String userId) {
        tasks.add(new UserTask(taskId, userId));
        userTaskCount++;
    }

    /**
     * Failed emails go into the same list as created tasks, so getTaskList mixes them.
     */
    public void addFailedEmail(String taskId, String emailId) {
        tasks.add(new FailedEmailTask(taskId, emailId));
        failedEmailCount++;
    }

    public boolean hasFailedEmails() {
        return failedEmailCount != 0;
    }

    /**
     * Returns the live list, not a copy; adding to it directly leaves the counters unchanged.
     */
    public List getTaskList() {
        return tasks;
    }

    /**
     * Every call adds an entry, even with null data, but only non-null data raises the count. Once
     * the count is nonzero, toXML writes all entries, including those with null data.
     */
    public void addCalendarConflict(String recipient, MultiCalendarConflictData conflictData) {
        conflicts.add(new CalendarConflict(recipient, conflictData));
        if(conflictData != null) {
            conflictCount++;
        }
    }

    public boolean hasCalendarConflicts() {
        return conflictCount != 0;
    }

    /**
     * Writes the counts as strings: for example, two user tasks and one role task give
     * userTasks="2" and roleTasks="1". Each task element comes from the entry's own toXML through
     * dynamic dispatch.
     */
    public Element toXML() {
        Element result = new Element("taskCreationResults");
        result.setAttribute("userTasks", String.valueOf(userTaskCount));
        result.setAttribute("roleTasks", String.valueOf(groupTaskCount));
        result.setAttribute("failedEmails", String.valueOf(failedEmailCount));
        result.setAttribute("calendarConflicts", String.valueOf(conflictCount));

        // Any counted conflict suppresses the task IDs and task entries entirely, even if tasks
        // were created.
        if(hasCalendarConflicts()){
            Iterator it = conflicts.iterator();
            while(it.hasNext()) {
                result.addContent(((CalendarConflict)it.next()).toXML());
            }
        } else {
            if(firstTaskId != null) {
                Element idOfFirstTaskElement = new Element("idOfFirstTask");
                idOfFirstTaskElement.setText(firstTaskId);
                result.addContent(idOfFirstTaskElement);
            }

            if(sentTaskId != null) {
                Element idOfSentTaskElement = new Element("idOfSentTask");
                idOfSentTaskElement.setText(sentTaskId);
                result.addContent(idOfSentTaskElement);
            }

            Iterator it = tasks.iterator();
            while(it.hasNext()) {
                result.addContent(((Task)it.next()).toXML());
            }
        }

        return result;
    }

    /**
     * Renders the toXML element to a string through XMLUtilities with three fixed flags.
     */
    public String toXMLString() {
        return XMLUtilities.getXMLAsString(toXML(), true, true, false);
    }

    /**
     * Base entry whose XML is a bare taskId element; each subclass wraps it in its own element and
     * adds its own ID.
     */
    public class Task implements Serializable {
        private String taskId = null;

        private Task(String taskId) {
            this.taskId  = taskId;
        }

        public String getTaskId() {
            return taskId;
        }

        public Element toXML() {
            Element result = new Element("taskId");
            result.setText(taskId);
            return result;
        }
    }

    public class GroupTask extends Task implements Serializable {
        private String groupId = null;


        private GroupTask(String taskId, String groupId) {
            super(taskId);
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }

        public Element toXML() {
            Element result = new Element("roleTask");
            result.addContent(super.toXML());

            Element roleIdElement = new Element("roleId");
            roleIdElement.setText(groupId);
            result.addContent(roleIdElement);

            return result;
        }
    }

    public class UserTask extends Task implements Serializable {
        private String userId = null;

        private UserTask(String taskId, String userId) {
            super(taskId);
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public Element toXML() {
            Element result = new Element("userTask");
            result.addContent(super.toXML());

            Element userIdElement = new Element("userId");
            userIdElement.setText(userId);
            result.addContent(userIdElement);

            return result;
        }
    }

    public class FailedEmailTask extends Task implements Serializable {
        private String emailId = null;

        private FailedEmailTask(String taskId, String emailId) {
            super(taskId);
            this.emailId = emailId;
        }

        public String getEmailId() {
            return emailId;
        }

        public Element toXML() {
            Element result = new Element("failedEmail");
            result.addContent(super.toXML());

            Element emailIdElement = new Element("emailId");
            emailIdElement.setText(emailId);
            result.addContent(emailIdElement);

            return result;
        }
    }
}
