/*
 * Extends the scoreboard list context with the full Scoreboard object and its CSS, so one parent
 * can serve tags that need either.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.servlet.exceptions.LswTagException;

public interface ScoreboardContext extends ScoreboardListContext
{
   String getScoreboardCSS() throws LswTagException;

   Scoreboard getScoreboard() throws LswTagException;
}
