package com.alvilin.portal.service;

import com.alvilin.core.AlraNoException;

/**
 * Thrown when tasks cannot be reassigned to the participant asked for; the error code tells why.
 */
public class TaskReassignmentException extends AlraNoException {

  private static final long serialVersionUID = 1L;

  /** Why the reassignment was refused. */
  public enum ErrorCode {
    USER_OR_GROUP_NOT_FOUND,
    USER_OR_GROUP_NOT_AUTHORIZED
  }

  /**
   * Fixed at construction, so the reason can be read apart from the free-form message; a null code
   * is kept as given.
   */
  private final ErrorCode errorCode;

  public TaskReassignmentException(ErrorCode errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
