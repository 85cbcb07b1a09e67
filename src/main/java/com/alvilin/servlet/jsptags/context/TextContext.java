/*
 * Lets nested tags read a text string from an enclosing tag.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.servlet.exceptions.LswTagException;

public interface TextContext extends Context
{
   String getText() throws LswTagException;
}
