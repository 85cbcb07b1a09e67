/*
 * Prints the server's current time, obtained through a client services delegate, and skips any
 * body. The zDateFormat attribute chooses the format. The value epoch, in any letter case, prints
 * milliseconds since 1970. Any other value, including none, is passed to the inherited
 * asDateFormat. Failures from the call or the formatting are reported through throwException.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.servlet.jsptags.ContextTagSupport;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ServerDateTag extends ContextTagSupport
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(ServerDateTag.class.getName());

   public static final String TAG_NAME = "ServerDate";
   public static final String ATTR_FORMAT = "zDateFormat";

   public static final String[] ATTRIBUTE_NAMES =  { ATTR_FORMAT };

   private String format = null;

   public void setZDateFormat(String format)
   {
      this.format = format;
   }

   public String getZDateFormat()
   {
      // If the attribute is not set, the value comes from getStringValue and is cached for the
      // repeated calls in doStartTag.
      if (this.format == null)
         this.format = getStringValue(ATTR_FORMAT);
      return this.format;
   }

   public int doStartTag() throws JspTagException
   {
      try
      {
          Date serverTime = ClientServicesDelegateFactory.getInstance().newInstance().getServerTime();

          String value = null;

         // A null server time leaves the value null, so nothing is printed.
         if (serverTime != null)
         {
            // EPOCH and Epoch both match. One second after the epoch would print 1000.
            if (getZDateFormat()!=null && getZDateFormat().equalsIgnoreCase("epoch")) {
               value = Long.toString(serverTime.getTime());
            } else {
               DateFormat df = asDateFormat(getZDateFormat());
               value = df.format(serverTime);
            }
         }

         if (value != null)
         {
            try
            {
               pageContext.getOut().print(value);
            }
            catch(IOException ioe)
            {
               throwException(logCat, "servlet.jsptags", "1",
                  new Object[] {getTagName()});
            }
         }
      }
      catch (Exception e)
      {
         throwException(logCat, "servlet.jsptags.serverdate", "1",
            new Object[]{getTagName(), e.getMessage()});
      }
      return TagSupport.SKIP_BODY;
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
