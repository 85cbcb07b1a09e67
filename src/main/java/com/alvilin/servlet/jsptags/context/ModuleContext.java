/*
 * Lets nested tags read a module identifier string from an enclosing tag.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.servlet.exceptions.LswTagException;

public interface ModuleContext extends Context
{
    String getModule() throws LswTagException;
}
