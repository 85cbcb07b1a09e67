/*
 * Lets a nested tag fetch the Button held by an enclosing tag.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.data.Button;
import com.alvilin.servlet.exceptions.LswTagException;

public interface ButtonContext extends Context
{
   Button getButton() throws LswTagException;
}
