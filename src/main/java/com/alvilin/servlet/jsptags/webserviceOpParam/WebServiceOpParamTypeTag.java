/*
 * Supplies an operation parameter's type name to WebServiceOpParamInfoTag. It loads the
 * parameter's class record and takes its name, appending "[]" for array parameters.
 */
package com.alvilin.servlet.jsptags.webserviceOpParam;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Generates 'WebService (web application) Operation Parameter Type' info.
 */
public class WebServiceOpParamTypeTag extends WebServiceOpParamInfoTag
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpParamTypeTag.class.getName());

   public static final String TAG_NAME = "WebServiceOpParamType";
   protected String getInsertValue( TWProcessParameter processParameter ) throws LswTagException
   {
      try
      {
         // The class is resolved by the parameter's class id within the parameter's own versioning
         // context.
         TWClass twClass = TWClassFactory.getInstance().findByPrimaryKey(
            processParameter.getVersioningContext(), processParameter.getClassId() );

         String className = twClass.getName();
         // Example: an array parameter whose class is named String yields "String[]".
         if( processParameter.getIsArrayOf() ){
            className += "[]";
         }

         return className;
      } catch (Exception e){
         throw new LswTagException( logCat, e );
      }
   }

   public String getTagName() { return WebServiceOpParamTypeTag.TAG_NAME; }
}
