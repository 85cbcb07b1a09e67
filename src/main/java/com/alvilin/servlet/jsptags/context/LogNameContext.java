/*
 * Gives nested tags the name of a log as a String.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.servlet.exceptions.LswTagException;

public interface LogNameContext extends Context
{
   String getLogName() throws LswTagException;
}
