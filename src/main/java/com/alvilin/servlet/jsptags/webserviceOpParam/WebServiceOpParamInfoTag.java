/*
 * Base for tags that print one property of the operation parameter held by an enclosing
 * WebServiceOperationParamContext. doStartTag looks up that context and hands its current
 * parameter to the subclass's getInsertValue. It writes a non-null result to the page output and
 * never evaluates the body. returnName does the same lookup and extraction but returns the value
 * instead of printing it.
 */
package com.alvilin.servlet.jsptags.webserviceOpParam;

import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.WebServiceOperationParamContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This tag outputs information about a webservice operation parameter.  It uses the WebServiceOperationParamContext
 * to determine which webservice operation parameter.  It should be enclosed some where inside a WebServiceOperationParamContext
 * tag..
 */

abstract public class WebServiceOpParamInfoTag extends ContextTagSupport
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpParamInfoTag.class.getName());

   public int doStartTag() throws JspTagException
   {
      WebServiceOperationParamContext gc = (WebServiceOperationParamContext)findEnclosingContext(WebServiceOperationParamContext.class);

      if ( gc == null ) {
         // A missing enclosing context is reported through throwException with code "5" and this
         // tag's name, so the error identifies the misplaced tag.
         throwException(logCat, "servlet.jsptags.WebServiceOperationParam", "5", new Object[] { getTagName() });
      }

      String value =  getInsertValue(gc.getWebServiceOperationParam());

      // A null value writes nothing, rather than the text "null" that the writer would otherwise
      // print.
      if  (value != null) {
         try
         {
            pageContext.getOut().print( value );
         }
         catch ( IOException ioe )
         {
            throwException( logCat, "servlet.jsptags.WebServiceOperationParam", "1", new Object[] { ioe.getMessage(), getTagName() }  );
         }
      }

      return SKIP_BODY;
   }

   /**
    * Returns the value doStartTag would print, or null when the lookup or extraction fails.
    * Failures only go to standard error through printStackTrace and are not rethrown.
    */
   public String returnName()
   {
      String rv = null;
      try
      {
         WebServiceOperationParamContext gc = (WebServiceOperationParamContext)findEnclosingContext(WebServiceOperationParamContext.class);

         if ( gc == null )
         {
            throwException(logCat, "servlet.jsptags.WebServiceOperationParam", "5", new Object[] { getTagName() });
         }
         rv= getInsertValue(gc.getWebServiceOperationParam());
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      return rv;
   }

   /**
    * Subclasses choose the property; returning null suppresses output.
    */
   abstract protected String getInsertValue( TWProcessParameter processParameter ) throws LswTagException;
}
