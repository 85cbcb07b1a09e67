/*
 * Exposes a log line's text and an int log number to nested tags, either of which may throw
 * LswTagException.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.servlet.exceptions.LswTagException;

public interface LogContext extends Context
{
   String getLogLine() throws LswTagException;

   int getLogNumber() throws LswTagException;
}
