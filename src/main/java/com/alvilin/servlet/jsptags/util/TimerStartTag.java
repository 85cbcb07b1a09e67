/*
 * Records the current time in milliseconds as a page-scope attribute and prints nothing.
 * TimerStopTag later reads that attribute to log the time spent between the two tags.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.servlet.jsptags.ContextTagSupport;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TimerStartTag extends ContextTagSupport
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(TimerStartTag.class.getName());

   /**
    * TimerStopTag reads the same key. Using the class name keeps it apart from other page
    * attributes.
    */
   public static final String CONTEXT_KEY = TimerStartTag.class.getName();
   public static final String TAG_NAME = "TimerStart";


   public int doStartTag() throws JspTagException
   {
      pageContext.setAttribute(CONTEXT_KEY, Long.valueOf(System.currentTimeMillis()));
      return TagSupport.SKIP_BODY;
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
