/*
 * Prints the name of the scoreboard currently selected by an enclosing ScoreboardListContext. The
 * tag has no body. Inside ScoreboardListTag, it prints the name of the scoreboard for the current
 * pass. Without a list context, or if the write fails, it raises an LswTagException.
 */
package com.alvilin.servlet.jsptags.scoreboard;

import com.alvilin.core.util.MessageCache;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.ScoreboardListContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ScoreboardNameTag extends ContextTagSupport
{
   public static final Category logCat = Logger.getLogger( ScoreboardNameTag.class );

   public final static String TAG_NAME = "ScoreboardName";

   public int doStartTag() throws JspTagException
   {
      // The tag must sit inside a list context; ScoreboardTag alone does not satisfy this lookup,
      // and a null result fails the tag.
      ScoreboardListContext context = (ScoreboardListContext)this.findEnclosingContext( ScoreboardListContext.class );
      if( context == null )
      {
         throw new LswTagException( logCat, MessageCache.getInstance().getMessage("servlet.jsptags.scoreboard.InternalErrorNullScoreboardListContext", new Object[]{getTagName()}) );
      }

      try
      {
         // The name comes from the enclosing tag's current scoreboard, so inside the list it
         // changes on every pass.
         pageContext.getOut().print(context.getScoreboardName());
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
