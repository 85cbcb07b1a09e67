package com.alvilin.portal.service;

/**
 * Holds the outcome of one reassignment call. The submitted count is the number of task ids passed
 * in, and the modified count is what the reassignment reported, so the two can differ.
 */
public class TaskReassignmentResult {

  private int submittedTaskCount;
  private int modifiedTaskCount;

  public TaskReassignmentResult(int submittedTaskCount, int modifiedTaskCount) {
    this.submittedTaskCount = submittedTaskCount;
    this.modifiedTaskCount = modifiedTaskCount;
  }

  /**
   * Gets the task count submitted for task reassignment
   * 
   * @return Returns submittedTaskCount
   */
  public int getSubmittedTaskCount() {
    return submittedTaskCount;
  }

  /**
   * Gets the actual reassigned task count
   * 
   * @return Returns modifiedTaskCount
   */
  public int getModifiedTaskCount() {
    return modifiedTaskCount;
  }

  @Override
  public String toString() {
    return "TaskReassignmentResult[submitted=" + submittedTaskCount + ", modified=" + modifiedTaskCount + "]";
  }
}
