/*
 * Passes its body through to the page unchanged. The body is buffered and then copied once to the
 * enclosing writer.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.servlet.jsptags.ContextBodyTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class LocalizerTag
      extends ContextBodyTagSupport
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(LocalizerTag.class.getName());

   public static final String  TAG_NAME = "Loc";

   public int doStartTag() throws JspException
   {
      // Buffering lets doAfterBody read the whole body text before any of it reaches the page.
      return javax.servlet.jsp.tagext.BodyTagSupport.EVAL_BODY_BUFFERED;
   }

   public int doAfterBody() throws JspException
   {
      String text = bodyContent.getString();

      try
      {
         bodyContent.getEnclosingWriter().print(text);
      }
      catch(IOException ex)
      {
         throw new JspTagException("unexpected IO error " + ex.getMessage());
      }

      // The buffer is emptied after copying and SKIP_BODY stops any further pass, so the body is
      // written exactly once.
      bodyContent.clearBody();

      return javax.servlet.jsp.tagext.BodyTagSupport.SKIP_BODY;
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
