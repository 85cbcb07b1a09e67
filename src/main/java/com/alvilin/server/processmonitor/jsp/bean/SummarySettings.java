/*
 * Holds the limits that summary views use to pick out expensive processes, services and the
 * workflow units inside each. Each of the four kinds gets a max and min duration threshold and a
 * count of entries. Every value is a plain int with a default. Each value is read and written
 * through JavaBean-style get/set pairs, so a JSP or other bean-aware caller can bind it by
 * property name, such as expensiveServiceCount. Nothing links the fields to each other: each
 * setter changes only its own value.
 */
package com.alvilin.server.processmonitor.jsp.bean;

public class SummarySettings {

    /**
     * Duration thresholds come as max/min pairs for each kind. The process and service pairs
     * default to 10000 and 1000, so the max is ten times the min.
     */
    private int expensiveProcessDurationMaxThreshold = 10000;
    private int expensiveProcessDurationMinThreshold = 1000;
    private int expensiveServiceDurationMaxThreshold = 10000;
    private int expensiveServiceDurationMinThreshold = 1000;
    /**
     * Workflow unit pairs keep the same 10000 max but drop the min to 100, a band a hundred times
     * wide by default.
     */
    private int expensiveProcessWorkflowUnitDurationMaxThreshold = 10000;
    private int expensiveProcessWorkflowUnitDurationMinThreshold = 100;
    private int expensiveServiceWorkflowUnitDurationMaxThreshold = 10000;
    private int expensiveServiceWorkflowUnitDurationMinThreshold = 100;

    /**
     * Each count defaults to 10 and is set apart from the thresholds above, so changing a
     * threshold leaves the counts as they are.
     */
    private int expensiveProcessCount = 10;
    private int expensiveServiceCount = 10;
    private int expensiveProcessWorkflowUnitCount = 10;
    private int expensiveServiceWorkflowUnitCount = 10;

    /**
     * Property expensiveProcessCount. The accessors below all follow the same pattern: field name
     * x maps to getX and setX, which is how bean binding finds them.
     */
    public int getExpensiveProcessCount() {
        return expensiveProcessCount;
    }

    public void setExpensiveProcessCount(int expensiveProcessCount) {
        this.expensiveProcessCount = expensiveProcessCount;
    }

    public int getExpensiveProcessDurationMaxThreshold() {
        return expensiveProcessDurationMaxThreshold;
    }

    /**
     * Setters store the given value as is. No check keeps a max at or above its matching min, or a
     * count above zero.
     */
    public void setExpensiveProcessDurationMaxThreshold(int expensiveProcessDurationMaxThreshold) {
        this.expensiveProcessDurationMaxThreshold = expensiveProcessDurationMaxThreshold;
    }

    public int getExpensiveProcessDurationMinThreshold() {
        return expensiveProcessDurationMinThreshold;
    }

    public void setExpensiveProcessDurationMinThreshold(int expensiveProcessDurationMinThreshold) {
        this.expensiveProcessDurationMinThreshold = expensiveProcessDurationMinThreshold;
    }

    public int getExpensiveProcessWorkflowUnitCount() {
        return expensiveProcessWorkflowUnitCount;
    }

    public void setExpensiveProcessWorkflowUnitCount(int expensiveProcessWorkflowUnitCount) {
        this.expensiveProcessWorkflowUnitCount = expensiveProcessWorkflowUnitCount;
    }

    /**
     * The workflow unit accessors mirror the process and service ones. Only their min default
     * differs.
     */
    public int getExpensiveProcessWorkflowUnitDurationMaxThreshold() {
        return expensiveProcessWorkflowUnitDurationMaxThreshold;
    }

    public void setExpensiveProcessWorkflowUnitDurationMaxThreshold(int expensiveProcessWorkflowUnitDurationMaxThreshold) {
        this.expensiveProcessWorkflowUnitDurationMaxThreshold = expensiveProcessWorkflowUnitDurationMaxThreshold;
    }

    public int getExpensiveProcessWorkflowUnitDurationMinThreshold() {
        return expensiveProcessWorkflowUnitDurationMinThreshold;
    }

    public void setExpensiveProcessWorkflowUnitDurationMinThreshold(int expensiveProcessWorkflowUnitDurationMinThreshold) {
        this.expensiveProcessWorkflowUnitDurationMinThreshold = expensiveProcessWorkflowUnitDurationMinThreshold;
    }

    public int getExpensiveServiceCount() {
        return expensiveServiceCount;
    }

    public void setExpensiveServiceCount(int expensiveServiceCount) {
        this.expensiveServiceCount = expensiveServiceCount;
    }

    public int getExpensiveServiceDurationMaxThreshold() {
        return expensiveServiceDurationMaxThreshold;
    }

    public void setExpensiveServiceDurationMaxThreshold(int expensiveServiceDurationMaxThreshold) {
        this.expensiveServiceDurationMaxThreshold = expensiveServiceDurationMaxThreshold;
    }

    public int getExpensiveServiceDurationMinThreshold() {
        return expensiveServiceDurationMinThreshold;
    }

    public void setExpensiveServiceDurationMinThreshold(int expensiveServiceDurationMinThreshold) {
        this.expensiveServiceDurationMinThreshold = expensiveServiceDurationMinThreshold;
    }

    public int getExpensiveServiceWorkflowUnitCount() {
        return expensiveServiceWorkflowUnitCount;
    }

    public void setExpensiveServiceWorkflowUnitCount(int expensiveServiceWorkflowUnitCount) {
        this.expensiveServiceWorkflowUnitCount = expensiveServiceWorkflowUnitCount;
    }

    public int getExpensiveServiceWorkflowUnitDurationMaxThreshold() {
        return expensiveServiceWorkflowUnitDurationMaxThreshold;
    }

    public void setExpensiveServiceWorkflowUnitDurationMaxThreshold(int expensiveServiceWorkflowUnitDurationMaxThreshold) {
        this.expensiveServiceWorkflowUnitDurationMaxThreshold = expensiveServiceWorkflowUnitDurationMaxThreshold;
    }

    public int getExpensiveServiceWorkflowUnitDurationMinThreshold() {
        return expensiveServiceWorkflowUnitDurationMinThreshold;
    }

    public void setExpensiveServiceWorkflowUnitDurationMinThreshold(int expensiveServiceWorkflowUnitDurationMinThreshold) {
        this.expensiveServiceWorkflowUnitDurationMinThreshold = expensiveServiceWorkflowUnitDurationMinThreshold;
    }

}
