/*
 * Logs, at info level, the request URI and the milliseconds elapsed since TimerStartTag ran on the
 * same page, and prints nothing.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.servlet.jsptags.ContextTagSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TimerStopTag extends ContextTagSupport
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(TimerStopTag.class.getName());

   public static final String TAG_NAME = "TimerStop";


   public int doStartTag() throws JspTagException
   {
      long stop = System.currentTimeMillis();
      // TimerStartTag must have run earlier in this page. Otherwise the attribute is null and the
      // cast then unboxing throws NullPointerException. A start of 1000 and a stop of 1250 log
      // 250.
      long start = ((Long) pageContext.getAttribute(TimerStartTag.CONTEXT_KEY)).longValue();
      long elapsed = stop - start;

      logCat.info("URI " + ((HttpServletRequest)pageContext.getRequest()).getRequestURI() + " Elapsed time is " + elapsed + " milliseconds");

      return TagSupport.SKIP_BODY;
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
