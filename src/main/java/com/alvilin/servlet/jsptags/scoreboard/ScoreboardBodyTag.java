/*
 * Writes a scoreboard's layout, run as embedded script, into the page in place of the tag's own
 * body. The tag takes its Scoreboard from the enclosing ScoreboardContext, which ScoreboardTag
 * provides. It builds a SCOREBOARD-scoped JavaScriptRunner and exposes the current request as
 * "request" and the scoreboard as "scoreboard". It then evaluates the layout data and prints the
 * result. The script context, the WebComponentRegistry entry and the runner live only for this one
 * call and are released in a finally block. When the context has no scoreboard, nothing is written
 * and no script is run.
 */
package com.alvilin.servlet.jsptags.scoreboard;

import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.Scope;
import com.alvilin.core.script.js.objects.HTTPRequestSCR;
import com.alvilin.core.script.js.objects.ScoreboardScriptable;
import com.alvilin.core.script.js.objects.SimpleExecutionContext;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.data.HttpRequestModelFactory;
import com.alvilin.servlet.WebComponentRegistry;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.ScoreboardContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ScoreboardBodyTag extends ContextTagSupport
{
    public static final Category logCat = Logger.getLogger( ScoreboardBodyTag.class );
    public final static String TAG_NAME = "ScoreboardBody";

   public int doStartTag() throws JspTagException
   {
      // The tag needs an enclosing ScoreboardContext; a null result means none was found, and the
      // page fails with a tag exception instead of rendering an empty layout.
      ScoreboardContext context = (ScoreboardContext)this.findEnclosingContext( ScoreboardContext.class );
      if( context == null )
      {
         throw new LswTagException( logCat, MessageCache.getInstance().getMessage("servlet.jsptags.scoreboard.InternalErrorNullScoreboardContext", new Object[]{getTagName()}) );
      }

      Scoreboard scoreboard = context.getScoreboard();
      if (scoreboard == null)
      {  // skip the body if there is no scoreboard
         // A context without a scoreboard is not an error: ScoreboardTag leaves its scoreboard
         // null when no request parameter, cookie or list entry yields one.
         return SKIP_BODY;
      }

      try
      {
         Layout layout = scoreboard.getLayout();

         // Set up the scripting context
         JavaScriptRunner jRunner = new JavaScriptRunner(Scope.Type.SCOREBOARD);
         try
         {
            // The layout's raw data is the script source that gets evaluated below, so whatever
            // the layout holds decides the printed markup.
            EmbededJScript embJScript = new EmbededJScript(layout.getLayoutData());

            // Every step after enter() is inside the try, so the matching exit() in the finally
            // block runs whether evaluation succeeds or throws.
            JavaScriptContext cx = JavaScriptContext.enter();

            HttpRequestModel requestModel = HttpRequestModelFactory.getInstance().createModel((HttpServletRequest)pageContext.getRequest());
            HTTPRequestSCR req = (HTTPRequestSCR)cx.newObject(jRunner.getScope(), "HTTPRequest");
            req.setRequestModel(requestModel);
            jRunner.putProperty("request", req);
            // The request model is registered for the length of this evaluation only; the finally
            // block clears it, so a later request on the same thread does not see it.
            WebComponentRegistry.set( requestModel );

            ScoreboardScriptable scbd = (ScoreboardScriptable)cx.newObject(jRunner.getScope(), "Scoreboard");
            scbd.setScoreboard(scoreboard);
            jRunner.putProperty("scoreboard", scbd);

            JSExecutionContext execContext = new SimpleExecutionContext(
               this.getVersioningContext(),
               DependencyPath.EMPTY_PATH,
               this.getVersioningContext());

            // The evaluated expression's result is printed as-is into the JSP output; no escaping
            // is done here.
            pageContext.getOut().print(jRunner.evalExpression(embJScript, "", execContext));
         }
         finally
         {
            // Cleanup runs in this order: clear the registry, dispose the runner, then leave the
            // script context that was entered above.
            WebComponentRegistry.clear();
            jRunner.dispose();
            JavaScriptContext.exit();
         }
      }
      catch (AlraNoException bde)
      {
         throw new LswTagException(logCat, bde);
      }
      catch (IOException ioe)
      {
         throw new LswTagException( logCat,
                                    MessageCache.getInstance().getMessage("servlet.jsptags.scoreboard.IOException", new Object[]{getTagName()} ),
                                    ioe );
      }
      catch (Exception e)
      {
          // log in this case, but continue on
          e.printStackTrace();
      }

      // SKIP_BODY is returned on every path that gets here, including the swallowed-exception one,
      // because the tag produces its output itself rather than through its body.
      return SKIP_BODY;
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
