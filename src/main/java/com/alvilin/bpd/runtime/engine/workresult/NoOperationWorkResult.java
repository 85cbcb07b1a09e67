/*
 * Leaves the execution tree and context untouched; execute only logs at debug level, and
 * isJobCompleted returns false, so the job is not reported complete after this result.
 */
package com.alvilin.bpd.runtime.engine.workresult;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Logger;

/**
 * This WorkResult performs no operation whatsoever.
 */
public class NoOperationWorkResult implements WorkResult {

  private static final Logger log = Logger.getLogger(NoOperationWorkResult.class);

  public void execute(BPDExecutionContext bpdExecutionContext, BPDExecutionTreeNode bpdExecutionTreeNode) throws AlraNoException {
    if (log.isDebugEnabled()) log.debug("execute(...)");
  }

  public boolean isJobCompleted() {
    return false;
  }
}
