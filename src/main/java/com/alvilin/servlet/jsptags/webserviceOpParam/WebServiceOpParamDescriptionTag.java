/*
 * Supplies an operation parameter's description to WebServiceOpParamInfoTag. That base class finds
 * the enclosing parameter context, passes its current parameter here and prints the result.
 */
package com.alvilin.servlet.jsptags.webserviceOpParam;

import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Generates 'WebService (web application) Operation Parameter Description' info.
 */
public class WebServiceOpParamDescriptionTag extends WebServiceOpParamInfoTag
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpParamDescriptionTag.class.getName());

   public static final String TAG_NAME = "WebServiceOpParamDescription";
   /**
    * The description is returned as stored, so a null description makes the base tag print
    * nothing.
    */
   protected String getInsertValue( TWProcessParameter processParameter ) throws LswTagException
   {
      return processParameter.getDescription();
   }

   public String getTagName() { return WebServiceOpParamDescriptionTag.TAG_NAME; }
}
