/*
 * Lets nested tags obtain the TWClass provided by an enclosing tag.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.servlet.exceptions.LswTagException;

public interface TWClassContext extends Context
{
   TWClass getTWClass() throws LswTagException;
}
