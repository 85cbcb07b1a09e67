/*
 * Exposes the UserInfo of an enclosing tag to nested tags.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;

public interface UserContext extends Context
{
   UserInfo getUser() throws LswTagException;
}
