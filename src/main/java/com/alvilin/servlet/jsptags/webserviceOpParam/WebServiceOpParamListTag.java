/*
 * Iterates the parameters of the operation held by an enclosing WebServiceOperationContext,
 * evaluating the body once per parameter. It also acts as the WebServiceOperationParamContext that
 * nested info tags read. doStartTag builds the list: for the input direction on a protected web
 * service it first adds username and password String parameters, then appends the process's
 * parameters whose type matches the direction. locateNext advances index, stores the current name
 * as a request attribute and returns EVAL_BODY_BUFFERED until the list runs out. doAfterBody
 * writes each buffered body before advancing again.
 */
package com.alvilin.servlet.jsptags.webserviceOpParam;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.WebServiceOperationContext;
import com.alvilin.servlet.jsptags.context.WebServiceOperationParamContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebServiceOpParamListTag extends ContextBodyTagSupport implements WebServiceOperationParamContext
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpParamListTag.class.getName());

   public static final String TAG_NAME = "WebServiceOpParamList";

   /**
    * Attribute name for the direction. Only the exact value "input" selects input parameters; any
    * other non-null value selects output.
    */
   public static final String ATTR_STATE = "zState";
   public static final String[] ATTRIBUTE_NAMES = new String[] { ATTR_STATE };

   public static final String STATE_INPUT_PARAMETERS = "input";
   public static final String STATE_OUTPUT_PARAMETERS = "output";

   /**
    * Position of the current parameter; it is -1 before the first locateNext call.
    */
   private int index = -1;
   private List webserviceOpParams = null;
   private String zState = null;

   /**
    * Id of the class named "String", looked up once and shared by all instances. The first
    * caller's versioning context decides the lookup, and later calls reuse that id whatever
    * context they pass. The method is synchronized so concurrent first calls do not interleave the
    * check and the assignment.
    */
   private static ID<POType.TWClass> twClassStringId;
   private static synchronized ID<POType.TWClass> getTWClassStringId( VersioningContext context) throws AlraNoException {
      if( twClassStringId == null ){
         twClassStringId = TWClassFactory.getInstance().findByName(context, "String").getId();
      }
      return twClassStringId;
   }

   public void setZState( String zState ) {
      this.zState = zState;
   }

   /**
    * When not set as an attribute, it is read from the attribute value on each call and not kept.
    * A null result makes doStartTag fail when it compares the state.
    */
   public String getZState() {
      if ( zState == null ) {
         return getStringValue( ATTR_STATE );
      }
      return zState;
   }

   public int doStartTag() throws JspException
   {
      try {
         WebServiceOperationContext gc = (WebServiceOperationContext) findEnclosingContext(WebServiceOperationContext.class);
         if (gc == null) {
            throwException(logCat, "servlet.jsptags.WebServiceOpParam", "5", new Object[]{getTagName()});
         }

         // If the operation id is null, the list stays empty and the body is skipped.
         ID<POType.WebServiceOperation> wsoId = gc.getWebServiceOperation().getId();

         // Starts empty so that, when the operation has no id, locateNext sees size 0 and skips
         // the body.
         webserviceOpParams = new ArrayList();
         if (wsoId != null) {
            try {

               String attributeState = getZState();
               BigDecimal parameterType = null;
               // Example: zState "input" selects PARAMETER_TYPE_INPUT, while "output" or any other
               // string selects PARAMETER_TYPE_OUTPUT.
               if (attributeState.equals(STATE_INPUT_PARAMETERS)) {
                  parameterType = TWProcessParameter.PARAMETER_TYPE_INPUT;
               }
               else {
                  parameterType = TWProcessParameter.PARAMETER_TYPE_OUTPUT;
               }

               webserviceOpParams = new ArrayList();


               // if this web service is protected
               // we need to add username and password
               // input headers to this list of params
               if ( attributeState.equals(STATE_INPUT_PARAMETERS) &&
                  gc.
                  getWebServiceOperation().
                  getParent().
                  getIsProtected() ) {

                  // The two added entries are built from a null argument, typed as non-array
                  // String, and placed before the process's own input parameters.
                  TWProcessParameter uparam = new TWProcessParameter( null );
                  uparam.setName( "username" );
                  uparam.setParameterType( TWProcessParameter.PARAMETER_TYPE_INPUT );

                  uparam.setClassId( Reference.fromID( getTWClassStringId(gc.getWebServiceOperation().getVersioningContext())) );
                  uparam.setIsArrayOf( false );
                  webserviceOpParams.add( uparam );

                  TWProcessParameter pparam = new TWProcessParameter( null );
                  pparam.setName( "password" );
                  pparam.setParameterType( TWProcessParameter.PARAMETER_TYPE_INPUT );
                  pparam.setClassId( Reference.fromID( getTWClassStringId(gc.getWebServiceOperation().getVersioningContext())) );
                  pparam.setIsArrayOf( false );
                  webserviceOpParams.add( pparam );
               }


               // get parameters for requested direction
               TWProcess tmpProcess = TWProcessFactory.getInstance().
                  findByPrimaryKey( gc.getWebServiceOperation().getVersioningContext(), gc.getWebServiceOperation().getProcessRef() );
               // Keeps only parameters whose type equals the chosen direction, in the order the
               // process returns them. BigDecimal.equals also compares scale, so 1 and 1.0 do not
               // match, and a null type never matches.
               for ( Iterator it = tmpProcess.getProcessParameters().iterator(); it.hasNext(); ) {
                  TWProcessParameter one = (TWProcessParameter) it.next();
                  if ( parameterType.equals( one.getParameterType() ) ) {
                     webserviceOpParams.add( one );
                  }
               }

            }
            catch (Exception ioe) {
               // Any failure while reading the state or loading the process is reported with code
               // "1" and the exception's message.
               throwException(logCat, "servlet.jsptags.WebServiceOpParam", "1", new Object[]{ioe.getMessage(), getTagName()});
            }
         }
      }
      catch (Exception ce) {
         // Any other exception during setup is reported with code "2".
         throwException(logCat, "servlet.jsptags.webserviceop", "2");
      }

      // Reset here so the first locateNext moves to index 0.
      index = -1;

      return locateNext();
   }

   /**
    * Continues evaluating the rest of the page.
    * @throws javax.servlet.jsp.JspException
    * @return EVAL_PAGE
    * @see javax.servlet.jsp.tagext.Tag#doEndTag
    */
   public int doEndTag() throws JspException
   {
      return EVAL_PAGE;
   }
   /**
    * Drops the collected parameter list.
    */
   public void release()
   {
      // Only the list is cleared; zState keeps its value.
      webserviceOpParams = null;
   }

   /**
    * Add body content of tag to output if there is any.
    * @throws javax.servlet.jsp.JspException
    * @return  EVAL_BODY_BUFFERED or SKIP_BODY
    * @see javax.servlet.jsp.tagext.IterationTag#doAfterBody
    */
   public int doAfterBody() throws JspException
   {
      writeLastBodyContent( logCat );
      return locateNext();
   }

   /**
    * Pre-increments before checking. For a list of three it returns EVAL_BODY_BUFFERED at index 0,
    * 1 and 2, and SKIP_BODY at 3.
    */
   private int locateNext() throws LswTagException
   {
      ++index;

      if( index < webserviceOpParams.size() ) {
         // Publishes the current parameter name under the request attribute
         // "__tw_webService_paramName" for use by the body.
         pageContext.getRequest().setAttribute( "__tw_webService_paramName", getWebServiceOperationParam().getName() );
         return EVAL_BODY_BUFFERED;
      } else {
         return SKIP_BODY;
      }
   }

   /**
    * Meaningful only while index points into the list, that is, after a locateNext call that
    * returned EVAL_BODY_BUFFERED.
    */
   public TWProcessParameter getWebServiceOperationParam()
   {
        return (TWProcessParameter)webserviceOpParams.get(index);
   }

   public String getTagName() { return WebServiceOpParamListTag.TAG_NAME; }
}
