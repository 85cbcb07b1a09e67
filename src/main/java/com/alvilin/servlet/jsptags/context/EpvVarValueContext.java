/*
 * Lets nested tags read the EpvVarValue held by an enclosing tag, or fail with LswTagException.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.servlet.exceptions.LswTagException;

public interface EpvVarValueContext extends Context
{
   EpvVarValue getEpvVarValue() throws LswTagException;
}
