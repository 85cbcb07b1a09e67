/*
 * Iterates the operations of the web service from an enclosing WebServiceContext in ascending
 * sequence order. The body is evaluated once per operation, and the tag serves as the
 * WebServiceOperationContext for nested operation tags. doStartTag fetches and sorts the list and
 * resets index. locateNext advances the index and decides whether the body runs again, and
 * doAfterBody writes each buffered body before advancing.
 */
package com.alvilin.servlet.jsptags.webserviceoperation;

import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.WebServiceContext;
import com.alvilin.servlet.jsptags.context.WebServiceOperationContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebServiceOpListTag extends ContextBodyTagSupport implements WebServiceOperationContext
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpListTag.class.getName());

   public static final String TAG_NAME = "WebServiceOpList";

   /**
    * Orders operations by getSeq ascending, using the seq type's own compareTo.
    */
   private static Comparator compareBySeq = new Comparator() {
      public int compare(Object o1, Object o2) {
         WebServiceOperation p1 = (WebServiceOperation)o1;
         WebServiceOperation p2 = (WebServiceOperation)o2;
         return p1.getSeq().compareTo(p2.getSeq());
         }
      };

   private int index = -1;
   private List webserviceOps = null;

   public int doStartTag() throws JspException
   {
      try
      {
         WebServiceContext gc = (WebServiceContext)findEnclosingContext(WebServiceContext.class);
         if ( gc == null )
         {
            throwException(logCat, "servlet.jsptags.WebService", "5", new Object[] { getTagName() });
         }

         webserviceOps = gc.getWebService().getOperations();
         // Collections.sort reorders the list returned by getOperations in place, not a copy of
         // it.
         Collections.sort( webserviceOps, compareBySeq );
      }
      catch ( Exception ce )
      {
         throwException( logCat, "servlet.jsptags.webserviceop", "2" );
      }

      // Reset here so the first locateNext lands on index 0.
      index = -1;
      return locateNext();
   }


   public int doEndTag() throws JspException
   {
      return EVAL_PAGE;
   }


   public void release()
   {
      webserviceOps = null;
   }


   public int doAfterBody() throws JspException
   {
      writeLastBodyContent( logCat );
      return locateNext();
   }

   private int locateNext() throws LswTagException
   {
      ++index;

      // A null list, as left by release, is reported with code "4".
      if( webserviceOps == null )
          throwException( logCat, "servlet.jsptags.webserviceOps", "4" );

      if( index < webserviceOps.size() )   {
         return EVAL_BODY_BUFFERED;
      } else {
         return SKIP_BODY;
      }
   }

   /**
    * Reads the operation at index. It is valid only while the last locateNext returned
    * EVAL_BODY_BUFFERED.
    */
   public WebServiceOperation getWebServiceOperation()
   {
       return (WebServiceOperation)webserviceOps.get(index);
   }

   public String getTagName() { return WebServiceOpListTag.TAG_NAME; }
}
