/*
 * Prints a new action token for the current session into the page and skips any body. Each start
 * tag fetches the session's ActionTokens holder and writes the value returned by its newToken call
 * straight to the page writer.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.util.ActionTokens;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class ActionTokenTag extends ContextTagSupport
{
   private static final Logger log = Logger.getLogger(ActionTokenTag.class);


   public int doStartTag() throws JspException
   {
      ActionTokens actionTokens = ActionTokens.get(pageContext.getSession());

      try
      {
         pageContext.getOut().print(actionTokens.newToken());
      }
      catch (IOException e)
      {
         // A write failure is rethrown as LswTagException, which is handed this class's logger.
         throw new LswTagException(log, e);
      }
      return TagSupport.SKIP_BODY;
   }

   public String getTagName() {
      return "LiveToken";
   }
}
