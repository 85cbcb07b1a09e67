/*
 * Prints the portal prefix from common configuration and skips any body. The prefix is read on
 * first use and kept in a static field that every instance of the tag shares.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.servlet.jsptags.ContextTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Prints the configured portal prefix.
 */
public class PortalPrefixTag
   extends ContextTagSupport
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(PortalPrefixTag.class.getName());

   public static final String TAG_NAME = "ImagePrefix";

   /**
    * Null means not yet loaded. Nothing in this class resets it, including release, so the first
    * value read stays for the life of the class.
    */
   private static String prefix = null;

   public int doStartTag() throws JspTagException
   {
      try
      {
         pageContext.getOut().print(getPrefix());
      }
      catch(IOException ioe)
      {
         throwException(logCat, "servlet.jsptags", "1",
            new Object[] {ioe.getMessage(), getTagName()});
      }

      return TagSupport.SKIP_BODY;
   }

   private String getPrefix()
   {
      if (prefix == null)
      {
         prefix = TWConfiguration.getInstance().getCommon().getPortalPrefix();
         if (prefix == null)
         {
            // A missing prefix is cached as the empty string, so configuration is read only once
            // and the tag prints nothing.
            prefix = "";
         }
      }
      return prefix;
   }

   public void release()
   {
      super.release();
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
