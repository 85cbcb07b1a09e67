/*
 * Exposes a WebServiceOperation to nested tags; the lookup may fail with LswTagException.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.servlet.exceptions.LswTagException;

public interface WebServiceOperationContext extends Context
{
   WebServiceOperation getWebServiceOperation() throws LswTagException;
}
