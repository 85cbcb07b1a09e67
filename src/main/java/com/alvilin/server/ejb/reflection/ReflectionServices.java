package com.alvilin.server.ejb.reflection;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote EJB view; every call takes a VersioningContext, and each may fail with a RemoteException
 * from transport or a AlraNoException from the server side.
 */
public interface ReflectionServices extends EJBObject
{

  String getClassMetaData(VersioningContext versioningContext, String className) throws RemoteException, AlraNoException;
  boolean isAssignableFrom(VersioningContext versioningContext, String classNameA, String classNameB) throws RemoteException, AlraNoException;
  boolean isArray(VersioningContext versioningContext, String className) throws RemoteException, AlraNoException;
  /**
   * argumentClasses and arguments are passed side by side, so they must be the same length and in
   * the same order.
   */
  Object invoke(VersioningContext versioningContext, String className, String methodName, Class[] argumentClasses, Object[] arguments)
    throws RemoteException, AlraNoException;
  /**
   * Result maps a string key to a list of strings, keyed by jar as the method name suggests.
   */
  public Map<String, List<String>> getJarsAndClasses(VersioningContext versioningContext)
    throws RemoteException, AlraNoException;

  public void testManagedAssetURL(VersioningContext versioningContext, String managedAssetUrl) throws RemoteException, AlraNoException;

}
