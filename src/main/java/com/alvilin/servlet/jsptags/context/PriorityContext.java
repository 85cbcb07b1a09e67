/*
 * Exposes a persistence-layer Priority object from an enclosing tag to nested tags.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.client.persistence.Priority;
import com.alvilin.servlet.exceptions.LswTagException;

public interface PriorityContext extends Context
{
   Priority getPriority() throws LswTagException;
}
