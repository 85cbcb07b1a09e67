/*
 * Tells the JSP container that ScoreboardListTag makes three String scripting variables visible
 * inside its body. These are the current scoreboard's ID, name and title, under the same attribute
 * names that the tag writes into the page context on each pass.
 */
package com.alvilin.servlet.jsptags.scoreboard;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ScoreboardListTagTEI extends TagExtraInfo
{
    public VariableInfo[] getVariableInfo(TagData data)
    {
        // Each entry is declared as a new String variable with NESTED scope, so it exists only
        // between the list tag's start and end.
        String stringClassName = java.lang.String.class.getName();
        return new VariableInfo[]
        {
            new VariableInfo( ScoreboardListTag.SCOREBOARD_ID, stringClassName, true, VariableInfo.NESTED ),
            new VariableInfo( ScoreboardListTag.SCOREBOARD_NAME, stringClassName, true, VariableInfo.NESTED ),
            new VariableInfo( ScoreboardListTag.SCOREBOARD_TITLE, stringClassName, true, VariableInfo.NESTED )
        };
    }
}
