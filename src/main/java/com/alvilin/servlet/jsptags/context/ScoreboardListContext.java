/*
 * Supplies nested tags with a scoreboard's title, name and identifier, all as strings;
 * ScoreboardContext builds on it.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.servlet.exceptions.LswTagException;

public interface ScoreboardListContext extends Context
{
   String getScoreboardTitle() throws LswTagException;

   String getScoreboardName() throws LswTagException;

   String getScoreboardId() throws LswTagException;
}
