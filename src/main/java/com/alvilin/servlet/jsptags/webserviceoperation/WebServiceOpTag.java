/*
 * Selects one operation of a named web service and exposes it to nested tags as a
 * WebServiceOperationContext, evaluating its body once. doStartTag looks up the service by
 * zServiceName in the tag's versioning context. It then parses zServiceOpId with
 * ID.fromExternalString and scans the service's operations for a matching operation id. Both
 * attributes fall back to the stored attribute values when not set directly, and release clears
 * them along with the chosen operation.
 */
package com.alvilin.servlet.jsptags.webserviceoperation;

import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceFactory;
import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.WebServiceOperationContext;

import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebServiceOpTag extends ContextTagSupport implements WebServiceOperationContext
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpTag.class.getName());

   public static final String TAG_NAME = "WebServiceOp";

   /**
    * These attribute names are also listed in ATTRIBUTE_NAMES for WebServiceOpTagBeanInfo.
    */
   public static final String ATTR_SVRCOP_ID = "zServiceOpId";
   public static final String ATTR_SERVICE_NAME = "zServiceName";
   
   public static final String[] ATTRIBUTE_NAMES = new String[] {
      ATTR_SVRCOP_ID,
      ATTR_SERVICE_NAME
   };

   /**
    * Operation chosen by doStartTag; it is null before that runs and after release.
    */
   private WebServiceOperation webserviceOp = null;
   private String zServiceOpId = null;
   private String zServiceName = null;
   
   public void setZServiceOpId( String zSvrcOpId ) {
      this.zServiceOpId = zSvrcOpId;
   }
   /**
    * When not set as an attribute, read from the attribute value on each call and not kept.
    */
   public String getZServiceOpId() {
      if ( zServiceOpId == null ) {
         return getStringValue( ATTR_SVRCOP_ID );
      }
      return zServiceOpId;
   }   
   
   public void setZServiceName( String zServiceName ) {
      this.zServiceName = zServiceName;
   }
   /**
    * Same fallback as getZServiceOpId: when unset, the value is read from the attribute value on
    * each call.
    */
   public String getZServiceName() {
      if ( zServiceName == null ) {
         return getStringValue( ATTR_SERVICE_NAME );
      }
      return zServiceName;
   }
   
   public int doStartTag() throws JspException
   {
      WebService webservice = null;
      
      try
      {
         webservice = WebServiceFactory.getInstance().findByName( getVersioningContext(), getZServiceName() );
      }
      catch ( Exception ce )
      {
         throwException( logCat, "servlet.jsptags.webserviceOp", "2" );
      }
      // A lookup that returns no service is reported separately from one that throws, with the
      // requested service name as argument.
      if ( webservice == null ) 
      {
         throwException( logCat, "servlet.jsptags.webservice", "web_service_does_not_exist", new Object[] { getZServiceName() } );
      }
      
      // The id string is parsed, cast to an operation id, then matched against each operation of
      // the service.
      webserviceOp = getOperationById(webservice, POType.WebServiceOperation.cast(ID.fromExternalString(getZServiceOpId())));

      // EVAL_BODY_INCLUDE writes the body straight to the output without buffering, so nested tags
      // run once for this operation.
      return EVAL_BODY_INCLUDE;
   }

   /**
    * Scans linearly in the order getOperations returns and takes the first match. No match is
    * reported with the requested id as argument.
    */
   private WebServiceOperation getOperationById( WebService webService, ID<POType.WebServiceOperation> operationId ) throws JspException {

      for ( Iterator it = webService.getOperations().iterator(); it.hasNext(); ) {
         WebServiceOperation one = (WebServiceOperation)it.next();

         // Matches on getWebServiceOperationId, not getId.
         if ( one.getWebServiceOperationId().equals( operationId ) ) {
            return one;
         }
      }

      throwException( logCat, "servlet.jsptags.webservice", "web_service_operation_does_not_exist", new Object[]{ operationId } );
      return null;
   }

   /**
    * Both attributes are cleared along with the operation, so on reuse the getters fall back to
    * attribute values unless the setters run again.
    */
   public void release()
   {
      webserviceOp = null;
      zServiceOpId = null;
      zServiceName = null;
   }

   public WebServiceOperation getWebServiceOperation() throws LswTagException
   {
      return webserviceOp;
   }

   public String getTagName() { return WebServiceOpTag.TAG_NAME; }
}
