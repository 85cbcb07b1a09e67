/*
 * Gives nested tags a single boolean answer from an enclosing tag, which may fail with
 * LswTagException.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.servlet.exceptions.LswTagException;

public interface BooleanContext extends Context
{
   boolean isTrue() throws LswTagException;
}
