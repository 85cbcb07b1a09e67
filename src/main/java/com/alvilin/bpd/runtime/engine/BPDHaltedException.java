package com.alvilin.bpd.runtime.engine;

import com.alvilin.core.AlraNoException;

/**
 * This exception is thrown by the BPD state machine when a halt command causes
 * the processing of the state machine to halt.  This is normal operation, but
 * the server needs to detect this (and some other exceptions) can continue
 * running when executing the BPD, and do not indicate a failure.
 *
 */
public class BPDHaltedException extends AlraNoException
{
  /**
   * Thrown to stop state machine processing on a halt command; callers are to treat it as normal
   * halting rather than a failure.
   */
  public BPDHaltedException(String message)
  {
    super(message);
  }
}
