/*
 * Base for tags that print one property of the web service operation from an enclosing
 * WebServiceOperationContext, such as WebServiceOpListTag or WebServiceOpTag. doStartTag finds
 * that context and hands its current operation to the subclass's getInsertValue. It prints a
 * non-null result and always skips the body.
 */
package com.alvilin.servlet.jsptags.webserviceoperation;

import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.WebServiceOperationContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This tag outputs information about a WebService operation taken from the enclosing WebServiceOperationContext.
 */

abstract public class WebServiceOpInfoTag extends ContextTagSupport
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpInfoTag.class.getName());

   public int doStartTag() throws JspTagException
   {
      WebServiceOperationContext gc = (WebServiceOperationContext)findEnclosingContext(WebServiceOperationContext.class);

      // A missing context is reported with code "5" and this tag's name.
      if ( gc == null ) {
         throwException(logCat, "servlet.jsptags.WebServiceOperation", "5", new Object[] { getTagName() });
      }

      String value =  getInsertValue(gc.getWebServiceOperation());

      // Null means nothing to print, which avoids writing the text "null".
      if  (value != null) {
         try
         {
            pageContext.getOut().print( value );
         }
         catch ( IOException ioe )
         {
            throwException( logCat, "servlet.jsptags.WebServiceOperation", "1", new Object[] { ioe.getMessage(), getTagName() }  );
         }
      }

      return SKIP_BODY;
   }

   /**
    * Subclasses choose the property. The argument is whatever the context returns, so it may be
    * null.
    */
   abstract protected String getInsertValue( WebServiceOperation webserviceOp ) throws LswTagException;
}
