/*
 * Emits a script block that registers one form field for client-side checks and defines that
 * field's check function. PageInfoCache supplies the PageInfo for the page, looked up by page
 * name. That PageInfo gives the field's description, error message, required flag and validator
 * script. The page name defaults to the request's page root.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.util.PageInfo;
import com.alvilin.servlet.util.PageInfoCache;
import com.alvilin.servlet.util.Utility;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This tag writes the client-side validation script for a data input field.
 * The field is defined in JavaScript according to the definition in PageInfo.
 *
 */
public class ValidationTag
extends ContextTagSupport
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(ValidationTag.class.getName());

   public static final String TAG_NAME = "Validation";
   public static final String ATTR_PAGE_NAME = "zPageName";
   public static final String ATTR_FORM_NAME = "zFormName";
   public static final String ATTR_FIELD_NAME = "zFieldName";

   /**
    * ValidationTagBeanInfo reads this array to build the tag's property descriptors.
    */
   public static final String[] ATTRIBUTE_NAMES = { ATTR_PAGE_NAME, ATTR_FIELD_NAME, ATTR_FORM_NAME };

   private String page = null;
   private String form = null;
   private String name = null;

   public void setZPageName(String page)
   {
      this.page = page;
   }

   public String getZPageName()
   {
      return this.page;
   }

   public void setZFormName(String form)
   {
      this.form = form;
   }

   public String getZFormName()
   {
      return this.form;
   }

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
      String pageName = getZPageName();
      // Without zPageName, the page root of the current request is used, converted to a string.
      if (pageName == null) {
         pageName = Utility.getPageRoot((HttpServletRequest) pageContext.getRequest()).toString();
      }
      PageInfo info = PageInfoCache.getPageInfo(pageContext.getServletContext(), pageName);

      // The field name is also placed in the document.form.field reference and in the function
      // name, so it must be a valid JavaScript identifier.
      PageInfo.Field fieldDefinition = info.getFieldDefinition(getZFieldName());
      if(fieldDefinition != null)
      {
         try
         {
            JspWriter out = pageContext.getOut();

            out.println("<script language=\"JavaScript\">");
            // Create the object that will represent the html field within the javascript
            out.print("defFld(document.");
            out.print(getZFormName());
            out.print(".");
            out.print(getZFieldName());
            out.print(", '");
            out.print(fieldDefinition.getDescription());
            out.print("', '");
            out.print(fieldDefinition.getErrorMessage());
            out.print("'");
            // For form f, field age, description Age and message Bad, a required field gives
            // defFld(document.f.age, 'Age', 'Bad', true); and an optional field ends with 'Bad');
            // instead.
            if(fieldDefinition.isRequired())
               out.println(", true);");
            else
               out.println(");");

            // Create the function that will be used to validate the field in the javascript
            out.print("function chkFld_");
            // The function is named chkFld_ plus the field name, for example chkFld_age(field).
            // Its body is the validator's JavaScript followed by a semicolon.
            out.print(getZFieldName());
            out.println("(field) {");
            out.print("  ");
            out.print(fieldDefinition.getValidator().getValidateJavaScript());
            out.println(";");
            out.println("}");
            out.println("</script>");
         }
         catch(IOException ioe)
         {
            throwException(logCat, "servlet.jsptags", "1",
               new Object[] {ioe.getMessage(), getTagName()});
         }
      }
      else if(logCat.isDebugEnabled())
      {
         // A missing definition raises an exception only when debug logging is enabled. Otherwise
         // the tag writes nothing.
         throwException(logCat, "servlet.jsptags.util", "1",
            new Object[] {getZFieldName()});
      }

      return TagSupport.SKIP_BODY;
   }

   public void release()
   {
      // Clearing all three attributes keeps a reused instance from carrying values into its next
      // use.
      this.name = null;
      this.page = null;
      this.form = null;
      super.release();
   }

   public String getTagName()
   {
      return TAG_NAME;
   }
}
