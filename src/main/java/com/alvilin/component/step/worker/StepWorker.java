/*
 * Runs a workflow step. doJob treats the incoming item as a Step and, when the step carries an IC
 * reference, runs startICInTX. That method loads the IC definition through ICFactory with the
 * step's versioning context, wraps it in an IntegrationComponent and executes it with a
 * PrettyResolver over the worker context's symbol table. When no exception occurs, the step
 * continues with the end state "Out". Any failure is rethrown wrapped in
 * TWComponentWorkerException.
 */
package com.alvilin.component.step.worker;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.ICFactory;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.step.persistence.Step;
import com.alvilin.server.core.PrettyResolver;
import com.alvilin.server.core.Resolver;
import com.alvilin.server.eai.core.IntegrationComponent;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;

/**
 * A worker is to carryout the work as specified by a task.
 *
 *
 */
public class StepWorker extends TWComponentWorkerImpl
{
  static final long serialVersionUID = -4729338812550697111L;

  /**
   * Set from the component configuration when the factory builds the worker; only toString reads
   * it.
   */
  protected String componentName;
  
  private static final Logger logCat = Logger.getLogger(StepWorker.class);


  /**
   * Constructor = hides this constructor from public use
   */
  protected StepWorker(String componentName)
  {
    super();
    this.componentName = componentName;
  }


  public TWComponentWorkerResult doJob(TWComponentPO pi) throws BusinessDelegateException, TWComponentWorkerException
  {
    if (logCat.isDebugEnabled()) logCat.debug("StepWorker.doJob()");

    try
    {
        // Any item that is not a Step fails this cast, and the catch below wraps that failure in
        // TWComponentWorkerException, as it does for errors from startICInTX.
        Step step = (Step) pi;
        // This only logs; the active flag does not decide whether the IC runs.
        if( logCat.isDebugEnabled() && !step.getIsICActive()){
          logCat.debug("ignoring setting of is ic active flag");
        } 
        // With a null IC reference nothing is executed, and the step still finishes with "Out".
        if(null == step.getIcRef()){
          if (logCat.isDebugEnabled()) logCat.debug("no ic id provided");
        }else{
          startICInTX(step);
        }
      EndState endState = new EndState("Out");
      if (logCat.isDebugEnabled()) logCat.debug("StepWorker.doJobProcessItemFinish(), endState = " + endState);
      return continueWithEndState(endState);
    }
    catch (Exception e)
    {
      throw new TWComponentWorkerException(e);
    }
  }

  
  
  
  /**
   * The user transaction is fetched in its own try, so a failure to get it is wrapped and thrown
   * before the IC definition is looked up.
   */
  protected void startICInTX(Step step) throws TWComponentWorkerException {
    UserTransaction userTransaction = null;
    boolean shouldStartTransaction = true;
    try{
        userTransaction= workerContext.getUserTransaction();
    }catch(Exception e)  {
        throw new TWComponentWorkerException(e);
    }
    try
    { 
        shouldStartTransaction = userTransaction.getStatus() == Status.STATUS_NO_TRANSACTION;
        IC icDef = (ICFactory.getInstance().findByPrimaryKey(step.getVersioningContext(), step.getIcRef() ));
        IntegrationComponent integrationComponent = new IntegrationComponent(icDef);
      Resolver resolver =  new PrettyResolver(workerContext.getSymbolTable());
      integrationComponent.execute(resolver);
    }catch (Throwable t){
      throw new TWComponentWorkerException(t);
    }
  }

  /**
   * For a worker named approve this gives "componentName = approve".
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("componentName = " + componentName);

    return buf.toString();
  }
}
