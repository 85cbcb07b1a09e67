/*
 * Declares the Blueprint operations a client delegate exposes: login returns a BlueprintSession,
 * which every other method takes as its first argument, and the subscription operations also take
 * a VersioningContext.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintSession;
import com.alvilin.data.blueprint.Project;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The annotation ties this interface to a JNDI constant and a remote interface name; every method
 * declares AlraNoException.
 */
@DelegateBean(jndiConstant = "EJB_BLUEPRINT_MANAGER",
              remoteInterfaceName = "com.alvilin.server.ejb.blueprint.BlueprintManager")
public interface BlueprintManagerDelegate extends AbstractDelegate {
    public BlueprintSession login(URL url, String username, String password) throws AlraNoException;
    /**
     * Overload adding a registry string to the URL and credentials.
     */
    public BlueprintSession login(URL url, String username, String password, String registry) throws AlraNoException;
    public List<Project> getBlueprintProjects(BlueprintSession blueprintSession) throws AlraNoException;
    public List<com.alvilin.data.blueprint.Process> getBlueprintProcesses(BlueprintSession blueprintSession, String projectName) throws AlraNoException;
    public void subscribe(BlueprintSession blueprintSession, VersioningContext pCtx, Map<String, String> subscription) throws AlraNoException;
    public void unsubscribe(BlueprintSession blueprintSession, VersioningContext pCtx, ID<POType.BlueprintSubscription> subscriptionUID) throws AlraNoException;
    /**
     * Unlike the other subscription operations, publish returns a String and also takes a
     * description and a force flag.
     */
    public String publish(BlueprintSession blueprintSession, VersioningContext pCtx, ID<POType.BlueprintSubscription> subId, String description, boolean force) throws AlraNoException;
    public void update(BlueprintSession blueprintSession, VersioningContext pCtx, ID<POType.BlueprintSubscription> subscriptionUID) throws AlraNoException;
}
