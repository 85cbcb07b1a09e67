/*
 * Copies a text file, named by the zFile attribute, line by line into the page and skips any body.
 * On the WEBSPHERE61 platform the name is looked up as a resource of the thread's context class
 * loader. On other platforms it is treated as a file path: the configured include-file location is
 * tried first, prepended to the name, and then the name on its own. A missing resource or file
 * writes nothing, and any exception goes to throwException with the tag name and message.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.utility.ApplicationServerPlatform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This tag reads the file contents, with the given file name, into the page.
 *
 */
public class IncludeFileTag
extends ContextTagSupport
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(IncludeFileTag.class.getName());

   public static final String TAG_NAME = "IncludeFile";
   public static final String ATTR_FILE = "zFile";

   public static final String[] ATTRIBUTE_NAMES = { ATTR_FILE };

   private String fileName = null;

   public void setZFile(String fileName)
   {
      this.fileName = fileName;
   }

   public String getZFile()
   {
      // If the attribute is not set, the value comes from the inherited getStringValue lookup and
      // is cached in the field.
      if (this.fileName == null)
      {
         this.fileName = getStringValue(ATTR_FILE);
      }
      return this.fileName;
   }

   public int doStartTag() throws JspTagException
   {
      try
      {
         if(ApplicationServerPlatform.valueOfFromProperty()==ApplicationServerPlatform.WEBSPHERE61) {
            String fileName = getZFile();
            if (logCat.isDebugEnabled())
               logCat.debug("Trying to include file " + fileName);

            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            InputStream is = cl.getResourceAsStream(fileName);
            // A null stream means no resource has that name, and nothing is written.
            if(is != null) {
               BufferedReader in = new BufferedReader(new InputStreamReader(is));
               
               String line = null;
               while ((line = in.readLine()) != null)
               {
                  pageContext.getOut().println(line);
               }
               in.close();
               is.close();
            }
         } else {
            // If the location cannot be read, the failure is logged as a warning and treated as no
            // prefix, so the tag does not fail.
            String includeFilePrefix = "";
            try {
               includeFilePrefix = TWConfiguration.getInstance().getServer().getIncludeFileDefaultLocation();
            } catch (Exception e) {
               logCat.warn("Cannot get default location for include files - " + e);
               includeFilePrefix = "";
            }
            // The prefix is joined with no separator. So /opt/inc/ and header.html give
            // /opt/inc/header.html, while /opt/inc gives /opt/incheader.html.
            String fileName = includeFilePrefix + getZFile();
            if (logCat.isDebugEnabled())
               logCat.debug("Trying to include file " + fileName);
            File file = new File(fileName);
   
            if (!file.exists())
            {
               if (logCat.isDebugEnabled())
                  logCat.debug("Trying to include file " + getZFile());
               // The second try uses the bare name, which is resolved against the working
               // directory when it is relative.
               file = new File(getZFile());
               if (!file.exists())
                  file = null;
            }
            if (null != file)
            {
               BufferedReader in = new BufferedReader(new FileReader(file));
               String line = null;
               // println ends every line with the writer's line separator, so a last line that had
               // none gains one.
               while ((line = in.readLine()) != null)
                  pageContext.getOut().println(line);
               in.close();
            }

         }
      }
      catch (Exception e)
      {
            throwException(logCat, "servlet.jsptags.includefile", "1",
               new Object[]{getTagName(), e.getMessage()});
      }
      return TagSupport.SKIP_BODY;
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
