/*
 * Prints the CSS of the scoreboard chosen by the enclosing ScoreboardContext. The tag has no body
 * of its own. With ScoreboardTag as the context, the printed value is the scoreboard's CSS
 * override, or an empty string when there is no scoreboard or no override. A missing context or a
 * failed write ends in an LswTagException.
 */
package com.alvilin.servlet.jsptags.scoreboard;

import com.alvilin.core.util.MessageCache;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.ScoreboardContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ScoreboardCSSTag extends ContextTagSupport
{
   public static final Category logCat = Logger.getLogger( ScoreboardCSSTag.class );

   public final static String TAG_NAME = "ScoreboardName";

   public int doStartTag() throws JspTagException
   {
      // A null context means the tag is not nested where a ScoreboardContext is available, so the
      // page fails rather than printing nothing.
      ScoreboardContext context = (ScoreboardContext)this.findEnclosingContext( ScoreboardContext.class );
      if( context == null )
      {
         throw new LswTagException( logCat, MessageCache.getInstance().getMessage("servlet.jsptags.scoreboard.InternalErrorNullScoreboardContext", new Object[]{getTagName()}) );
      }

      try
      {
         // The context decides the text; this tag adds no fallback of its own.
         pageContext.getOut().print(context.getScoreboardCSS());
      }
      catch (IOException ioe)
      {
         throw new LswTagException( logCat,
                                    MessageCache.getInstance().getMessage("servlet.jsptags.scoreboard.IOException", new Object[]{getTagName()} ),
                                    ioe );
      }
      return SKIP_BODY;
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
