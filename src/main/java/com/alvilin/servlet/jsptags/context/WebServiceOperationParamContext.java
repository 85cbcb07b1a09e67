/*
 * Gives nested tags a web service operation parameter, typed as a TWProcessParameter rather than a
 * dedicated class.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.servlet.exceptions.LswTagException;

public interface WebServiceOperationParamContext extends Context
{
   TWProcessParameter getWebServiceOperationParam() throws LswTagException;
}
