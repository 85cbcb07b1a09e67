/*
 * Remote-service contract with a single operation; the annotation ties it to the TestServices
 * remote interface.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;

@DelegateBean(
        jndiConstant = "EJB_TEST_SERVICES",
        remoteInterfaceName = "com.alvilin.server.ejb.testservices.TestServices")
public interface TestServicesDelegate extends AbstractDelegate
{
    public void deleteAllProcessInstancesAndTasks() throws AlraNoException;

}
