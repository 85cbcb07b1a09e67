/*
 * Supplies an operation parameter's name to WebServiceOpParamInfoTag, which prints it for the
 * parameter from the enclosing context. For the entries WebServiceOpParamListTag adds on protected
 * services, the name is "username" or "password".
 */
package com.alvilin.servlet.jsptags.webserviceOpParam;

import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Generates 'WebService (web application) Operation Parameter Name' info.
 */
public class WebServiceOpParamNameTag extends WebServiceOpParamInfoTag
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpParamNameTag.class.getName());

   public static final String TAG_NAME = "WebServiceOpParamName";
   protected String getInsertValue( TWProcessParameter processParameter ) throws LswTagException
   {
      // A null name makes the base tag print nothing.
      return processParameter.getName();
   }

   public String getTagName() { return WebServiceOpParamNameTag.TAG_NAME; }
}
