package com.alvilin.server.ejb.testservices;

import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.TaskServicesDelegateFactory;
import com.alvilin.client.delegate.TestServicesDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreBean;
import com.alvilin.utility.spring.TransactionType;

import org.springframework.transaction.annotation.Propagation;

/**
 * A set of testing-related APIs. THIS SERVICE SHOULD BE USED ONLY FOR TESTING
 * PURPOSES IN TESTING ENVIRONMENTS. IT WILL DELETE ALL PROCESS INSTANCES AND TASKS!!!
 * Using these services for any purpose besides testing will have catastrophic results.
 */
@CoreBean(ejbImplClassName= "com.alvilin.server.ejb.testservices.TestServicesBean")
public class TestServicesCore implements TestServicesDelegate
{
	/**
	 * REQUIRED makes both deletions join one transaction, so a failure in the task deletion can
	 * roll back the instance deletion too.
	 */
	@TransactionType(propagation= Propagation.REQUIRED)
	public void deleteAllProcessInstancesAndTasks() throws AlraNoException
	{
		// Instances are deleted before tasks; keep this order when adding further cleanup steps.
		BPDEngineServicesDelegateFactory.getInstance().newInstance().deleteAllInstancesForTestingOnly();
		TaskServicesDelegateFactory.getInstance().newInstance().deleteAllTasksForTestingOnly();
	}
}
