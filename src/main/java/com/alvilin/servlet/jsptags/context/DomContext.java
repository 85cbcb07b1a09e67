/*
 * Lets nested tags reach the JDOM Element supplied by an enclosing tag, or fail with
 * LswTagException.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.servlet.exceptions.LswTagException;

import org.jdom.Element;

/**
 * DOM element context
 */
public interface DomContext extends Context
{
   Element getElement() throws LswTagException;
}
