/*
 * Declares the client contract for the EnvironmentServices remote service, which reads and writes
 * environment variables and reports or sets the server's environment type. Variables are reached
 * either by name or by Reference, and lookups return a bare variable, a Set, or a Reference paired
 * with its variable. Every method declares AlraNoException.
 */
package com.alvilin.client.delegate;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.List;
import java.util.Set;

/**
 * Delegate methods for EnvironmentServices ejb.
 * <p/>
 *
 */
@DelegateBean(
    jndiConstant = "EJB_ENVIRONMENT_SERVICES",
    remoteInterfaceName = "com.alvilin.server.ejb.environment.EnvironmentServices"
)
public interface EnvironmentServicesDelegate
  extends AbstractDelegate
{

  EnvironmentType getServerEnvironment()
    throws AlraNoException;

  /**
   * Name-based read; getVariableValue reads the same kind of value through a typed Reference.
   */
  String getNamedValue( VersioningContext versCtx, String variableName )
    throws AlraNoException;

  String getVariableValue( VersioningContext versCtx, Reference<POType.EnvironmentVariable> variableRef )
    throws AlraNoException;

  /**
   * Name-based write, matching getNamedValue; setValue writes through a Reference.
   */
  void setNamedValue( VersioningContext versCtx, String variableName, String value )
    throws AlraNoException;

  void setValue( VersioningContext versCtx, Reference<POType.EnvironmentVariable> variableRef, String value )
    throws AlraNoException;

  // lookup environment variable with name in same project and all environments
  Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> lookupVariable( VersioningContext varCtx, String name )
    throws AlraNoException;

  // lookup environment variable with name in given context
  EnvironmentVariable lookupVariableInContext( VersioningContext varCtx, String name )
    throws AlraNoException;

  // lookup toolkit environment variable with name in given context
  Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> lookupVariableInToolkit( VersioningContext varCtx, String tkSnapshot, String name )
    throws AlraNoException;

  /**
   * Returns a Set, so equal variables appear only once in the result.
   */
  Set<EnvironmentVariable> lookupChildrenInContext( VersioningContext varCtx, String name )
    throws AlraNoException;

  /**
   * Works from a variable object the caller already holds rather than from a name.
   */
  EnvironmentVariable getParent( VersioningContext varCtx, EnvironmentVariable variable )
    throws AlraNoException;

  List<AdminEnvironmentVariable> getAdminEnvironmentVariables(VersioningContext context) throws AlraNoException;

  boolean isRepository() throws AlraNoException;

  /**
   * Takes an EnvironmentType.BasicType, while getServerEnvironment returns a full EnvironmentType.
   */
  void setEnvironment(EnvironmentType.BasicType basicType) throws AlraNoException;

}
