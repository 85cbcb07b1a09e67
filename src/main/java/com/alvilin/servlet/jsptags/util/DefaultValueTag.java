/*
 * Writes the value stored under the field named by the zFieldName attribute into the page, and
 * writes nothing when there is no value. The lookup is done by the inherited getStringValue, and
 * DefaultValueTagBeanInfo publishes ATTRIBUTE_NAMES as the tag's properties.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.servlet.jsptags.ContextTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class DefaultValueTag
   extends ContextTagSupport
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(DefaultValueTag.class.getName());

   public static final String TAG_NAME = "DefaultValue";
   public static final String ATTR_FIELD_NAME = "zFieldName";

   /**
    * DefaultValueTagBeanInfo reads this array to build the tag's property descriptors.
    */
   public static final String[] ATTRIBUTE_NAMES = {ATTR_FIELD_NAME};

   private String name = null;

   public void setZFieldName(String name)
   {
      this.name = name;
   }

   public String getZFieldName()
   {
      return this.name;
   }

   public int doStartTag() throws JspTagException
   {
      String value = getStringValue(getZFieldName());

      // A null value prints nothing, whereas print(null) would write the literal text null.
      if(value != null)
      {
         try
         {
            pageContext.getOut().print(value);
         }
         catch(IOException ioe)
         {
            throwException(logCat, "servlet.jsptags", "1",
               new Object[] {ioe.getMessage(), getTagName()});
         }
      }

      return TagSupport.SKIP_BODY;
   }

   public void release()
   {
      // Clearing the field name keeps a reused tag instance from carrying over the previous
      // attribute.
      this.name = null;
      super.release();
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
