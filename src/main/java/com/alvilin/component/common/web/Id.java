/*
 * Represents a web-layer identifier that is either a process or a task, each wrapping a
 * BigDecimal. getId parses the text form, and each subclass's toString writes it back with a
 * one-letter prefix, so "t42" and "p42" round-trip. Instances are made only through the static
 * factories.
 */
package com.alvilin.component.common.web;

import com.gartaro.langutil.EqualityUtils;
import com.alvilin.client.persistence.common.POType;

import java.math.BigDecimal;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public abstract class Id   {

    private static final Category logCat =
        Logger.getLogger(Id.class);

    private BigDecimal id = null;

    private Id(BigDecimal id) {
        this.id = id;
    }
    /**
     * new BigDecimal throws NumberFormatException for text that is not a number, so getId fails on
     * such input.
     */
    private Id(String s) {
        id = new BigDecimal(s);
    }

    public static ProcessId getProcessId(BigDecimal id) {
        return new ProcessId(id);
    }

    public static TaskId getTaskId(BigDecimal id) {
        return new TaskId(id);
    }

    public static Id getId(String id) {
        String externalFormPrefix = POType.Task.getId()+".";

        // Checked in order. A leading 'p' or 't' selects the type; otherwise text starting with
        // the task type id and a dot is a task in external form; anything else is parsed whole as
        // a task number. An empty string throws at charAt.
        if(id.charAt(0) == 'p') {
            return new ProcessId(id.substring(1));
        }
        else if(id.charAt(0) == 't') {
            return new TaskId(id.substring(1));
        }
        else if(id.startsWith(externalFormPrefix)) {       //task id in external form
            return new TaskId(id.substring(externalFormPrefix.length()));
        }
        else {
            return new TaskId(id);
        }
    }

    public BigDecimal getValue() {
        return this.id;
    }

    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Compares only the wrapped values, so a ProcessId and a TaskId holding the same number are
     * equal.
     */
    public boolean equals(Object o) {
        return o instanceof Id && EqualityUtils.objectsEqual(id, ((Id)o).id);
    }

    public static class ProcessId extends Id {
        private ProcessId(BigDecimal id) {
            super(id);
        }

        private ProcessId(String s) {
            super(s);
        }

        public String toString() {
            return "p"+getValue();
        }
    }

    public static class TaskId extends Id {
        private TaskId(String s) {
            super(s);
        }
        private TaskId(BigDecimal id) {
            super(id);
        }

        public String toString() {
            return "t"+getValue();
        }
    }
}
