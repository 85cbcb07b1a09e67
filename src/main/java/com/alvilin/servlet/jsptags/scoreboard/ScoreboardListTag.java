/*
 * Loops its body once for each enabled scoreboard, sorted by display title. doStartTag fetches the
 * scoreboard tree elements and loads each one by key, keeping only the enabled ones. It then sorts
 * them and selects the first. Each doAfterBody call writes the body output and moves to the next
 * scoreboard. Before every pass, the current scoreboard's ID, name and title are published as page
 * attributes. The nested ID and name tags read the current scoreboard through the
 * ScoreboardListContext getters.
 */
package com.alvilin.servlet.jsptags.scoreboard;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.ScoreboardListContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ScoreboardListTag extends ContextBodyTagSupport implements ScoreboardListContext
{
   public final static Category logCat = Logger.getLogger( ScoreboardListTag.class );

   public final static String TAG_NAME = "ScoreboardList";

   /**
    * These page-attribute names are also declared as String scripting variables by
    * ScoreboardListTagTEI, so the two classes must stay in step.
    */
   final static String SCOREBOARD_ID = "curScoreboardId";
   final static String SCOREBOARD_NAME = "curScoreboardName";
   final static String SCOREBOARD_TITLE = "curScoreboardTitle";

   /**
    * -1 means "before the first entry"; locateNextScoreboard increments before reading, so the
    * first call lands on index 0.
    */
   private int index = -1;
   private ArrayList scoreboards = null;
   private Scoreboard scoreboard = null;

   public int doStartTag() throws JspException
   {
      try
      {
         Collection<TWTreeElement<POType.Scoreboard>> scbds
                 = ClientServicesDelegateFactory.getInstance().newInstance().getTWTreeElements(getVersioningContext(), POType.Scoreboard);
         scoreboards = new ArrayList();
         for (TWTreeElement<POType.Scoreboard> scoreboardElement : scbds)
         {
            Scoreboard scoreboard = ScoreboardFactory.getInstance().findByPrimaryKey(
               getVersioningContext(), scoreboardElement.getId());
            // Disabled scoreboards are dropped here, so they are never shown, and an empty or
            // all-disabled tree produces an empty list and no body pass.
            if (scoreboard.getEnabled())
            {
               scoreboards.add(scoreboard);
            }
         }
      }
      catch (AlraNoException bde)
      {
         throw new LswTagException(logCat, bde);
      }

      // Sorting uses the title, or the name where the title is null, which is the same text
      // published as curScoreboardTitle.
      Collections.sort(scoreboards, new Comparator() {
         public int compare (Object o1, Object o2) {
            String title1 = ((Scoreboard)o1).getTitle();
            if (title1 == null)
               title1 = ((Scoreboard)o1).getName();
            String title2 = ((Scoreboard)o2).getTitle();
            if (title2 == null)
               title2 = ((Scoreboard)o2).getName();
            // String.compareTo orders by character code, so it is case-sensitive: "Zeta" sorts
            // before "alpha".
            return title1.compareTo(title2);
         }
      });

      index = -1;
      // EVAL_BODY_AGAIN has the same int value as EVAL_BODY_BUFFERED, so from doStartTag it starts
      // a buffered body; an empty list gives SKIP_BODY.
      return locateNextScoreboard();
   }

   public int doEndTag() throws JspException
   {
      return EVAL_PAGE;
   }

   public void release()
   {
      // index is not reset here; doStartTag sets it back to -1 before each use, so a reused tag
      // instance still starts from the first scoreboard.
      scoreboards = null;
      scoreboard = null;
   }
   public int doAfterBody() throws JspException
   {
      // The body output is written while the current scoreboard is still selected, before
      // locateNextScoreboard moves on.
      writeLastBodyContent( logCat );
      return locateNextScoreboard();
   }

   private int locateNextScoreboard() throws LswTagException
   {
      index++;

      if( scoreboards == null )
      {
         throw new LswTagException( logCat, MessageCache.getInstance().getMessage("servlet.jsptags.scoreboard.InternalErrorNullScoreboards") );
      }

      // With 3 scoreboards, the calls see index 0, 1 and 2 and return EVAL_BODY_AGAIN, and the
      // fourth call sees index 3 and returns SKIP_BODY, ending the loop.
      if( index < scoreboards.size() )
      {
         scoreboard = (Scoreboard)scoreboards.get( index );
         pageContext.setAttribute( SCOREBOARD_ID, ID.toExternalString(scoreboard.getScoreboardId()));
         pageContext.setAttribute( SCOREBOARD_NAME, scoreboard.getName() );
         String title = scoreboard.getTitle();
         // The title attribute falls back to the name, matching the sort key.
         pageContext.setAttribute( SCOREBOARD_TITLE, (title == null) ? scoreboard.getName() : title );
         return EVAL_BODY_AGAIN;
      }
      else
      {
         return SKIP_BODY;
      }
   }

   /**
    * This getter returns the raw title, which may be null, unlike the curScoreboardTitle
    * attribute; all these getters read the scoreboard selected by the last locateNextScoreboard
    * call.
    */
   public String getScoreboardTitle()
   {
      return scoreboard.getTitle();
   }

   public String getScoreboardName() throws LswTagException
   {
      return scoreboard.getName();
   }

   public String getScoreboardId() throws LswTagException
   {
      return ID.toExternalString(scoreboard.getScoreboardId());
   }

   public Scoreboard getScoreboard()
   {
      return scoreboard;
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
