/*
 * Declares the runtime error operations: listing all errors, finding one by numeric id or by BPD
 * instance ID, inserting, deleting, and formatting a message from a key and parameters. The
 * annotation names its JNDI constant and remote interface.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.RuntimeError;

@DelegateBean(jndiConstant = "EJB_RUNTIME_ERROR_API", 
  remoteInterfaceName = "com.alvilin.server.ejb.api.RuntimeErrorAPIInterface")
public interface RuntimeErrorAPIDelegate 
	extends AbstractDelegate {

	/**
	 * Returns an array rather than a List, and every method here may throw the checked
	 * AlraNoException.
	 */
	public RuntimeError[] findAllErrors() throws AlraNoException;
	
	public RuntimeError findErrorById(long errId) throws AlraNoException;

	public RuntimeError findErrorByInstanceId(ID<POType.BPDInstance> instanceId) throws AlraNoException;
	
	public void insertError(RuntimeError err) throws AlraNoException;
	
	public void deleteError(long errId) throws AlraNoException;
	
	public String formatMessage(String key, String[] params) throws AlraNoException;	
}
