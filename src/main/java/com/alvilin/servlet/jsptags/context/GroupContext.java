/*
 * Exposes a UserGroup from an enclosing tag to the tags nested inside it.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.servlet.exceptions.LswTagException;

public interface GroupContext extends Context
{
   UserGroup getGroup() throws LswTagException;
}
