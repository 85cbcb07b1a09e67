package com.alvilin.component.common.workflow;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.server.ejb.workflow.EJBWorkflowManagerInterface;
import com.alvilin.utility.ApplicationServerPlatform;

/**
 * Factory for implementations of EJBWorkflowManagerDelegate.
 */
public class EJBWorkflowManagerDelegateFactory
{
  /**
   * Eagerly created once at class load, so every caller shares this one factory without any
   * locking.
   */
  private static final EJBWorkflowManagerDelegateFactory instance = new EJBWorkflowManagerDelegateFactory();

  //
  // static -------------------------------------------------------------------
  //

  public static EJBWorkflowManagerDelegateFactory getInstance()
  {
    return instance;
  } // getInstance

  //
  // constructors -------------------------------------------------------------
  //

  private EJBWorkflowManagerDelegateFactory()
  {
    super();
  } // EJBWorkflowManagerDelegateFactory

  //
  // EJBWorkflowManagerDelegate factory methods -------------------------------
  //

  /**
   * Find the current application server platform and
   * return the correct implementation of EJBWorkflowManagerDelegate that corresponds to the appServerPlatform.
   */
  public EJBWorkflowManagerDelegate newInstance() throws BusinessDelegateException
  {
    // Reads the platform from configuration on every call, so a changed property takes effect for
    // the next delegate created.
    return newInstance( getCurrentApplicationServerPlatform() );
  } // newInstance

  /**
   * Return the correct implementation of EJBWorkflowManagerDelegate that corresponds to the appServerPlatform.
   */
  public EJBWorkflowManagerDelegate newInstance( ApplicationServerPlatform applicationServerPlatform ) throws BusinessDelegateException
  {
    // Only WEBSPHERE61 gets the WebSphere wrapper; any other platform, including null, falls
    // through to the default delegate.
    if ( applicationServerPlatform == ApplicationServerPlatform.WEBSPHERE61 )
    {
      return new EJBWorkflowManagerDelegateWebSphere();
    }

    return new EJBWorkflowManagerDelegateDefault();
  } // newInstance

  /**
   * Find the current application server platform and
   * return an instance of EJBWorkflowManagerDelegate that corresponds to the appServerPlatform,
   * that uses the given root versioning context and root process reference.
   */
  public EJBWorkflowManagerDelegate newInstance( VersioningContext rootContext, BasedReference<POType.TWProcess> processRef ) throws BusinessDelegateException
  {
    // Same platform choice as the no-argument form, with the root context and process reference
    // passed through unchanged.
    return newInstance( rootContext, processRef, getCurrentApplicationServerPlatform() );
  } // newInstance

  /**
   * Return an instance of EJBWorkflowManagerDelegate that corresponds to the appServerPlatform,
   * that uses the given root versioning context and root process reference.
   */
  public EJBWorkflowManagerDelegate newInstance( VersioningContext rootContext, BasedReference<POType.TWProcess> processRef, ApplicationServerPlatform applicationServerPlatform ) throws BusinessDelegateException
  {
    // Identity comparison is enough because ApplicationServerPlatform values are compared as
    // constants; a null platform yields the default delegate.
    if ( applicationServerPlatform == ApplicationServerPlatform.WEBSPHERE61 )
    {
      return new EJBWorkflowManagerDelegateWebSphere( rootContext, processRef );
    }

    return new EJBWorkflowManagerDelegateDefault( rootContext, processRef );
  } // newInstance

  /**
   * Find the current application server platform and
   * return an instance of EJBWorkflowManagerDelegate that corresponds to the appServerPlatform,
   * that uses the given EJBWorkflowManagerInterface.
   */
  public EJBWorkflowManagerDelegate newInstance( EJBWorkflowManagerInterface workflowManager ) throws BusinessDelegateException
  {
    // Wraps an already obtained workflow manager instead of having the delegate look one up.
    return newInstance( workflowManager, getCurrentApplicationServerPlatform() );
  } // newInstance

  /**
   * Return an instance of EJBWorkflowManagerDelegate that corresponds to the appServerPlatform,
   * that uses the given EJBWorkflowManagerInterface.
   */
  public EJBWorkflowManagerDelegate newInstance( EJBWorkflowManagerInterface workflowManager, ApplicationServerPlatform applicationServerPlatform ) throws BusinessDelegateException
  {
    if ( applicationServerPlatform == ApplicationServerPlatform.WEBSPHERE61 )
    {
      return new EJBWorkflowManagerDelegateWebSphere( workflowManager );
    }

    return new EJBWorkflowManagerDelegateDefault( workflowManager );
  } // newInstance

  //
  // internal workers ---------------------------------------------------------
  //

  /**
   * Get the current JEE application server platform that this system
   * is configured to use, as read from the configuration property.
   *
   * @return Configured ApplicationServerPlatform.
   */
  protected ApplicationServerPlatform getCurrentApplicationServerPlatform()
  {
    // Protected so a subclass can supply the platform without touching the configuration property.
    return ApplicationServerPlatform.valueOfFromProperty();
  } // getCurrentApplicationServerPlatform
} // EJBWorkflowManagerDelegateFactory
