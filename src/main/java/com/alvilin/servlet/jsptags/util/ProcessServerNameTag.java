/*
 * Prints the process server name from common configuration and skips any body. The name is read on
 * first use and kept in a static field that all instances share.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.servlet.jsptags.ContextTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

   /**
    * This tag will print out the name of the process server that hosted
    * the page.
    */
public class ProcessServerNameTag
   extends ContextTagSupport
{
   private static final Logger log = Logger.getLogger(ProcessServerNameTag.class);

   public static final String TAG_NAME = "ProcessServerName";

   /**
    * Loaded lazily by getServerName and never cleared here, so the first value read is used for
    * the life of the class.
    */
   private static String serverName = null;

   public int doStartTag() throws JspTagException
   {
      try
      {
         pageContext.getOut().print(getServerName());
      }
      catch(IOException ioe)
      {
         throwException(log, "servlet.jsptags", "1",
            new Object[] {ioe.getMessage(), getTagName()});
      }

      return TagSupport.SKIP_BODY;
   }

   private String getServerName()
   {
       if (serverName == null)
      {
          serverName = TWConfiguration.getInstance().getCommon().getProcessServerId().getName();
          // A missing name becomes UNKNOWN. That value is cached too, so configuration is not read
          // again.
          if (serverName ==null)
               serverName ="UNKNOWN";
      }
      return serverName;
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
