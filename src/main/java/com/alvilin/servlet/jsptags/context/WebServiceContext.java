/*
 * Gives nested tags the WebService an enclosing tag provides, or throws LswTagException.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.client.persistence.WebService;
import com.alvilin.servlet.exceptions.LswTagException;

public interface WebServiceContext extends Context
{
   WebService getWebService() throws LswTagException;
}
