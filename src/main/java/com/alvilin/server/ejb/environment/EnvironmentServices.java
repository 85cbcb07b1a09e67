/*
 * Declares remote calls that read and write environment variable values within a
 * VersioningContext, either by plain name or by typed Reference, and that look variables up
 * singly, within a toolkit, or as children of a named parent. A lookup by name returns the
 * Reference paired with the variable, and that Reference type is exactly what getVariableValue and
 * setValue accept, so a caller can look up once and then read or write through the reference.
 * Separate calls report and change the EnvironmentType and answer isRepository.
 */
package com.alvilin.server.ejb.environment;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * Remote EJB interface, so every method declares RemoteException alongside AlraNoException.
 * Arguments and results cross the remote boundary and must be serializable.
 */
public interface EnvironmentServices
   extends javax.ejb.EJBObject
{
	public EnvironmentType getServerEnvironment() throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	/**
	 * Name-keyed counterpart of getVariableValue; setNamedValue writes through the same string
	 * key.
	 */
	public java.lang.String getNamedValue(com.alvilin.client.persistence.common.versioning.VersioningContext p0, java.lang.String p1)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	public java.lang.String getVariableValue(com.alvilin.client.persistence.common.versioning.VersioningContext p0, Reference<POType.EnvironmentVariable> p1)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	public void setNamedValue(com.alvilin.client.persistence.common.versioning.VersioningContext p0, java.lang.String p1, java.lang.String p2)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	public void setValue(com.alvilin.client.persistence.common.versioning.VersioningContext p0, Reference<POType.EnvironmentVariable> p1, java.lang.String p2)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	/**
	 * Returns both the reference and the variable in one Pair, unlike lookupVariableInContext,
	 * which returns only the variable.
	 */
	public Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable> lookupVariable(com.alvilin.client.persistence.common.versioning.VersioningContext p0, java.lang.String p1)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	public EnvironmentVariable lookupVariableInContext(com.alvilin.client.persistence.common.versioning.VersioningContext p0, java.lang.String p1)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	/**
	 * Same Pair result as lookupVariable, but takes a second string alongside the name.
	 */
	public Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable> lookupVariableInToolkit(com.alvilin.client.persistence.common.versioning.VersioningContext p0, java.lang.String p1, java.lang.String p2)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	public java.util.Set<EnvironmentVariable> lookupChildrenInContext(com.alvilin.client.persistence.common.versioning.VersioningContext p0, java.lang.String p1)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	/**
	 * Takes and returns an EnvironmentVariable, so its result can be passed straight back in to
	 * reach the next parent.
	 */
	public EnvironmentVariable getParent(com.alvilin.client.persistence.common.versioning.VersioningContext p0, EnvironmentVariable p1)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	public java.util.List<AdminEnvironmentVariable> getAdminEnvironmentVariables(com.alvilin.client.persistence.common.versioning.VersioningContext p0)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	public boolean isRepository()
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

	/**
	 * Takes the nested BasicType, not the full EnvironmentType that getServerEnvironment returns.
	 */
	public void setEnvironment(EnvironmentType.BasicType p0)
		throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;
}
