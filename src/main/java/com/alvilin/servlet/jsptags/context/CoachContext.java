package com.alvilin.servlet.jsptags.context;

import com.alvilin.data.Coach;
import com.alvilin.servlet.exceptions.LswTagException;

/**
 * Gives nested tags the coach; per the contract below, failure is thrown rather than returned.
 */
public interface CoachContext extends Context
{
   /**
    * @return Coach accessible to this tag
    * @throws LswTagException if no such coach is accessible
    */
   Coach getCoach() throws LswTagException;
}
