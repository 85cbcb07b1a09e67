/*
 * Supplies nested tags with a widget's initial value as a String.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.servlet.exceptions.LswTagException;

public interface WebWidgetContext extends Context
{
   String getInitialValue() throws LswTagException;
}
