/*
 * Lets nested tags obtain the CoachButton provided by an enclosing tag.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.data.CoachButton;
import com.alvilin.servlet.exceptions.LswTagException;

public interface CoachButtonContext extends Context
{
   CoachButton getCoachButton() throws LswTagException;
}
