/*
 * Gives nested tags an EpvVar together with a DependencyPath for it; both lookups may throw
 * LswTagException.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.servlet.exceptions.LswTagException;

public interface EpvVarContext extends Context
{
   EpvVar getEpvVar() throws LswTagException;

   DependencyPath getEpvVarDepPath() throws LswTagException;
}
