/*
 * Declares the four String scripting variables that ScoreboardTag makes visible inside its body:
 * the chosen scoreboard's ID, name, title and CSS. Their names are the page attributes the tag
 * sets in doStartTag.
 */
package com.alvilin.servlet.jsptags.scoreboard;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class ScoreboardTagTEI extends TagExtraInfo
{
    public VariableInfo[] getVariableInfo(TagData data)
    {
        // All four are declared as new String variables with NESTED scope, so they are in scope
        // only inside the Scoreboard tag's body.
        String stringClassName = java.lang.String.class.getName();
        return new VariableInfo[]
        {
            new VariableInfo( ScoreboardTag.SCOREBOARD_ID, stringClassName, true, VariableInfo.NESTED ),
            new VariableInfo( ScoreboardTag.SCOREBOARD_NAME, stringClassName, true, VariableInfo.NESTED ),
            new VariableInfo( ScoreboardTag.SCOREBOARD_TITLE, stringClassName, true, VariableInfo.NESTED ),
            new VariableInfo( ScoreboardTag.SCOREBOARD_CSS, stringClassName, true, VariableInfo.NESTED )
        };
    }
}
