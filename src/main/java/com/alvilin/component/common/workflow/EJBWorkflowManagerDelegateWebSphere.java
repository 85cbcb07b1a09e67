/*
 * Wraps an EJBWorkflowManagerDelegateDefault, built in the constructor from the same arguments the
 * caller gives, and forwards every workflow operation to it from inside a
 * PrivilegedExceptionAction handed to WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive.
 * Each public method captures its final parameters in an anonymous action whose run method makes
 * the matching call on the wrapped delegate, then casts what the helper returns back to the
 * interface's result type. The two void operations return null from run. The wrapped delegate is
 * the only state kept here, so any call order or per-process context belongs to that delegate.
 */
package com.alvilin.component.common.workflow;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.UserPreference;
import com.alvilin.server.ejb.workflow.DebugContext;
import com.alvilin.server.ejb.workflow.EJBWorkflowManagerInterface;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.HashMap;

/**
 * Implementation of EJBWorkflowManagerDelegate for WebSphere
 *
 * This implementation wraps another implementation of EJBWorkflowManagerDelegate
 * so that each call is processed as the current subject.
 */
public class EJBWorkflowManagerDelegateWebSphere implements EJBWorkflowManagerDelegate
{
  /**
   * Assigned once by whichever constructor runs and afterwards only read inside each action's run
   * method, so every forwarded call reaches the same default delegate instance.
   */
  private EJBWorkflowManagerDelegate delegate;

  //
  // constructors -------------------------------------------------------------
  //

  public EJBWorkflowManagerDelegateWebSphere() throws BusinessDelegateException
  {
    // The wrapped delegate is built directly on the calling thread, not inside the helper; only
    // the later operation calls are wrapped. A BusinessDelegateException from the default
    // constructor propagates unchanged.
    this.delegate = new EJBWorkflowManagerDelegateDefault();
  } // EJBWorkflowManagerDelegateWebSphere

  public EJBWorkflowManagerDelegateWebSphere( VersioningContext rootContext, BasedReference<POType.TWProcess> processRef ) throws BusinessDelegateException
  {
    // The root versioning context and process reference go straight to the wrapped delegate; this
    // class keeps no field for them.
    this.delegate = new EJBWorkflowManagerDelegateDefault( rootContext, processRef );
  } // EJBWorkflowManagerDelegateWebSphere

  public EJBWorkflowManagerDelegateWebSphere( EJBWorkflowManagerInterface workflowManager )
  {
    // Takes an already obtained workflow manager and hands it to the default delegate; unlike the
    // other two constructors it declares no BusinessDelegateException.
    this.delegate = new EJBWorkflowManagerDelegateDefault( workflowManager );
  } // EJBWorkflowManagerDelegateWebSphere

  //
  // EJBWorkflowManagerDelegate overrides -------------------------------------
  //

  /**
   * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#evaluateExpression(java.lang.String)
   */
  public String evaluateExpression( final String expression ) throws BusinessDelegateException
  {
     // The raw PrivilegedExceptionAction makes run return Object, so the String cast relies on the
     // helper handing back the value run produced. The parameter is final because a local read
     // from an anonymous class must be final or effectively final.
     return ( String ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
     {
	     // run declares throws Exception so any checked exception from the delegate can leave the
	     // action; what it becomes after that is decided by WebsphereDelegateHelper.
	     public Object run() throws Exception
	     {
	       // The expression is forwarded unchanged and the String result becomes run's Object
	       // return value.
	       return delegate.evaluateExpression( expression );
	     } // run
	   } );
  } // evaluateExpression

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#resumeTask(java.math.BigDecimal, java.lang.Object, java.util.HashMap, int, com.alvilin.server.ejb.workflow.DebugContext, com.alvilin.core.UserPreference, boolean)
	 */
	public EJBWorkflowManagerResult resumeTask( final BigDecimal taskId, final Object data, final HashMap parameters, final int mode, final DebugContext debugContext, final UserPreference userPreference, final boolean userInitiated ) throws BusinessDelegateException
	{
	  // This overload carries the task's data, parameters, execution mode, debug context, user
	  // preference and user-initiated flag; all seven are final so the action can capture them and
	  // pass them on in the same order.
	  return ( EJBWorkflowManagerResult ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
		  {
			  public Object run() throws Exception
			  {
		  		return delegate.resumeTask( taskId, data, parameters, mode, debugContext, userPreference, userInitiated );
			  } // run
		  } );
	} // resumeTask

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#resumeTask(java.math.BigDecimal, java.lang.Throwable, int, com.alvilin.server.ejb.workflow.DebugContext, com.alvilin.core.UserPreference, boolean)
	 */
	public EJBWorkflowManagerResult resumeTask( final BigDecimal taskId, final Throwable exception, final int mode, final DebugContext debugContext, final UserPreference userPreference, final boolean userInitiated ) throws BusinessDelegateException
	{
		// Overload that resumes a task with a Throwable in place of data and parameters; the
		// exception object is handed to the delegate as an argument, not thrown here.
		return ( EJBWorkflowManagerResult ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
		  {
			  public Object run() throws Exception
			  {
		  		return delegate.resumeTask( taskId, exception, mode, debugContext, userPreference, userInitiated );
			  } // run
		  } );
	} // resumeTask

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#resumeTask(java.math.BigDecimal, java.lang.Object, java.util.HashMap, com.alvilin.core.UserPreference, boolean)
	 */
	public EJBWorkflowManagerResult resumeTask( final BigDecimal taskId, final Object data, final HashMap parameters, final UserPreference userPreference, final boolean userInitiated ) throws BusinessDelegateException
	{
	  // Overload without mode or debug context; it forwards to the delegate's five-argument
	  // resumeTask, so how those missing values are handled is left to that method.
	  return ( EJBWorkflowManagerResult ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
		  {
			  public Object run() throws Exception
			  {
		  		return delegate.resumeTask( taskId, data, parameters, userPreference, userInitiated );
			  } // run
		  } );
	} // resumeTask

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#resumeProcess(java.lang.Object, java.util.HashMap, com.alvilin.core.UserPreference, boolean)
	 */
	public EJBWorkflowManagerResult resumeProcess( final Object processId, final HashMap parameters, final UserPreference userPreference, final boolean userInitiated ) throws BusinessDelegateException
	{
		// processId is typed Object and passed through without any check or conversion.
		return ( EJBWorkflowManagerResult ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
		  {
			  public Object run() throws Exception
			  {
		  		return delegate.resumeProcess( processId, parameters, userPreference, userInitiated );
			  } // run
		  } );
	} // resumeProcess

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#resumeProcess(java.lang.Object, java.util.HashMap, int, com.alvilin.server.ejb.workflow.DebugContext, com.alvilin.core.UserPreference, boolean)
	 */
  public EJBWorkflowManagerResult resumeProcess( final Object processId, final HashMap parameters, final int mode, final DebugContext debugContext, final UserPreference userPreference, final boolean userInitiated ) throws BusinessDelegateException
  {
		// Same as the four-argument resumeProcess but also forwarding mode and debugContext; the
		// int mode is captured by value as a final local.
		return ( EJBWorkflowManagerResult ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
		  {
			  public Object run() throws Exception
			  {
		  		return delegate.resumeProcess( processId, parameters, mode, debugContext, userPreference, userInitiated );
			  } // run
		  } );
  } // resumeProcess

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#resumeProcess(java.lang.Throwable, int, com.alvilin.server.ejb.workflow.DebugContext, com.alvilin.core.UserPreference, boolean)
	 */
  public EJBWorkflowManagerResult resumeProcess( final Throwable exception, final int mode, final DebugContext debugContext, final UserPreference userPreference, final boolean userInitiated ) throws BusinessDelegateException
  {
		// Takes no process id; the exception, mode, debug context, preference and flag are all the
		// wrapped delegate receives from this wrapper.
		return ( EJBWorkflowManagerResult ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
		  {
			  public Object run() throws Exception
			  {
		  		return delegate.resumeProcess( exception, mode, debugContext, userPreference, userInitiated );
			  } // run
		  } );
  } // resumeProcess

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#executeProcessByUCA(com.alvilin.client.persistence.common.versioning.VersioningContext, com.alvilin.client.persistence.common.BasedReference, java.util.Collection)
	 */
  public EJBWorkflowManagerResult executeProcessByUCA( final VersioningContext rootContext, final BasedReference<POType.TWProcess> processRef, final Collection items ) throws BusinessDelegateException
  {
		// The items collection reference is passed through as is, without copying.
		return ( EJBWorkflowManagerResult ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
		  {
			  public Object run() throws Exception
			  {
		  		return delegate.executeProcessByUCA( rootContext, processRef, items );
			  } // run
		  } );
  } // executeProcessByUCA

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#executeProcessByUCA(com.alvilin.client.persistence.common.versioning.VersioningContext, com.alvilin.client.persistence.common.BasedReference, java.util.HashMap)
	 */
  public EJBWorkflowManagerResult executeProcessByUCA( final VersioningContext rootContext, final BasedReference<POType.TWProcess> processRef, final HashMap parameters ) throws BusinessDelegateException
  {
		// Differs from the previous method only in taking a HashMap instead of a Collection.
		// Because the two overloads share their first two parameter types, a caller passing a bare
		// null as the third argument gets an ambiguous call and must cast it to pick one.
		return ( EJBWorkflowManagerResult ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
		  {
			  public Object run() throws Exception
			  {
		  		return delegate.executeProcessByUCA( rootContext, processRef, parameters );
			  } // run
		  } );
  } // executeProcessByUCA

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#runProcess(com.alvilin.client.persistence.common.versioning.VersioningContext, com.alvilin.client.persistence.common.BasedReference, java.util.HashMap, com.alvilin.core.UserPreference, boolean)
	 */
	public EJBWorkflowManagerResult runProcess( final VersioningContext rootContext, final BasedReference<POType.TWProcess> processRef, final HashMap parameters, final UserPreference userPreference, final boolean userInitiated ) throws BusinessDelegateException
	{
		// runProcess and runProcessInTX take identical arguments and differ only in which delegate
		// method the action calls.
		return ( EJBWorkflowManagerResult ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
		  {
			  public Object run() throws Exception
			  {
		  		return delegate.runProcess( rootContext, processRef, parameters, userPreference, userInitiated );
			  } // run
		  } );
	} // runProcess

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#runProcessInTX(com.alvilin.client.persistence.common.versioning.VersioningContext, com.alvilin.client.persistence.common.BasedReference, java.util.HashMap, com.alvilin.core.UserPreference, boolean)
	 */
  public EJBWorkflowManagerResult runProcessInTX(final VersioningContext rootContext, final BasedReference<POType.TWProcess> processRef, final HashMap parameters, final UserPreference userPreference, final boolean userInitiated ) throws BusinessDelegateException
  {
    // Forwards to runProcessInTX rather than runProcess; the wrapping is otherwise the same as in
    // the previous method.
    return ( EJBWorkflowManagerResult ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
      {
        public Object run() throws Exception
        {
          return delegate.runProcessInTX( rootContext, processRef, parameters, userPreference, userInitiated );
        } // run
      } );
  } // runProcessInTX

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#setupTaskExecutionContext(java.math.BigDecimal, java.util.HashMap)
	 */
	public void setupTaskExecutionContext( final BigDecimal taskId, final HashMap parameters ) throws BusinessDelegateException
	{
		// The helper's return value is ignored because this operation is void.
		WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
		  {
			  public Object run() throws Exception
			  {
		  		delegate.setupTaskExecutionContext( taskId, parameters );
		  		// PrivilegedExceptionAction.run must return a value, so null is returned after the
		  		// void call.
		  		return null;
			  } // run
		  } );
	} // setupTaskExecutionContext

	/**
	 * @see com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate#cleanup()
	 */
	public void cleanup() throws BusinessDelegateException
	{
		// cleanup goes through the same helper as every other operation rather than being called
		// on the delegate directly.
		WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( new PrivilegedExceptionAction()
		  {
			  public Object run() throws Exception
			  {
		  		delegate.cleanup();
		  		return null;
			  } // run
		  } );
	} // cleanup
} // EJBWorkflowManagerDelegateWebSphere
