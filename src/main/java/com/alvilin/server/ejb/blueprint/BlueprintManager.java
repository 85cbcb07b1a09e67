/*
 * Declares the remote operations clients call on the Blueprint manager bean. The two login
 * variants are the only methods here that return a BlueprintSession, and every other method takes
 * that session as its first argument. Project and process listing need only the session.
 * Subscription work also takes a VersioningContext, and unsubscribe, publish and update name their
 * target by a BlueprintSubscription ID.
 */
package com.alvilin.server.ejb.blueprint;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintSession;
import com.alvilin.data.blueprint.Project;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote EJB interface for working with Blueprint projects and subscriptions. Every method can
 * fail with RemoteException for transport errors and AlraNoException for application errors.
 */
public interface BlueprintManager extends EJBObject {
  public BlueprintSession login(URL url, String username, String password)
      throws RemoteException, AlraNoException;

  /**
   * Same as the three-argument login, with an added domain string sent along with the credentials.
   */
  public BlueprintSession login(URL url, String username, String password,
      String domain) throws RemoteException, AlraNoException;

  public List<Project> getBlueprintProjects(BlueprintSession bpSession)
      throws RemoteException, AlraNoException;

  /**
   * Process is written fully qualified because the simple name would resolve to java.lang.Process,
   * which every Java file imports implicitly.
   */
  public List<com.alvilin.data.blueprint.Process> getBlueprintProcesses(BlueprintSession bpSession,
      String projectName) throws RemoteException, AlraNoException;

  /**
   * Options arrive as plain string pairs. The method returns nothing, so no subscription ID comes
   * back from this call.
   */
  public void subscribe(BlueprintSession bpSession,
      VersioningContext vc, Map<String, String> options)
      throws RemoteException, AlraNoException;

  public void unsubscribe(BlueprintSession bpSession,
      VersioningContext vc,
      ID<POType.BlueprintSubscription> bpmSubscriptionId)
      throws RemoteException, AlraNoException;

  /**
   * publishProjectName and replaceExisting control the target project; a String result is
   * returned.
   */
  public String publish(BlueprintSession bpSession,
      VersioningContext vc,
      ID<POType.BlueprintSubscription> bpmSubscriptionId, String publishProjectName,
      boolean replaceExisting) throws RemoteException, AlraNoException;

  public void update(BlueprintSession bpSession,
      VersioningContext vc,
      ID<POType.BlueprintSubscription> bpmSubscriptionId) throws RemoteException,
      AlraNoException;
}
