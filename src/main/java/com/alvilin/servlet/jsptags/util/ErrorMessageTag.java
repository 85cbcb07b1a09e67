/*
 * Decides whether the page has a message to show and always includes the tag's body. A message
 * stored in the request attribute takes priority and is used as stored. Otherwise the zMessage
 * request parameter is used after HTML escaping. isTrue and getText then report the outcome
 * computed in doStartTag.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.TextContext;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ErrorMessageTag
   extends ContextTagSupport
   implements BooleanContext, TextContext
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(ErrorMessageTag.class.getName());

   public static final String TAG_NAME = "ErrorMessage";

   private boolean hasMessage = false;
   private String messageText = null;

   public int doStartTag() throws JspTagException
   {
      messageText = (String) pageContext.getRequest().getAttribute("com.alvilin.PAGE_MESSAGE");

      if(messageText == null)
      {
         messageText = pageContext.getRequest().getParameter("zMessage");
         // Only the parameter text is escaped, and the attribute text is never escaped. For
         // example a<b&c becomes a&lt;b&amp;c.
         if(messageText != null)
            messageText = escapeHtml(messageText);
      }

      if(messageText == null)
      {
         // With no message the flag is false and the text is empty, so getText returns an empty
         // string rather than null.
         hasMessage = false;
         messageText = "";
      }
      else
      {
         hasMessage = true;
      }

      return TagSupport.EVAL_BODY_INCLUDE;
   }

   private static String escapeHtml(String text)
   {
      // The buffer is sized to the input, but each of the five special characters expands into an
      // entity, so the buffer can grow.
      StringBuffer sb = new StringBuffer(text.length());
      for(int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         switch(c)
         {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   public boolean isTrue()
   {
      return hasMessage;
   }

   public String getText()
      throws LswTagException
   {
      return (hasMessage) ? messageText : "";
   }

   public void release()
   {
      hasMessage = false;
      messageText = null;
      super.release();
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
