/*
 * Supplies a web service operation's description to WebServiceOpInfoTag. That base class takes the
 * operation from the enclosing WebServiceOperationContext and prints the value unless it is null.
 */
package com.alvilin.servlet.jsptags.webserviceoperation;

import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Generates 'WebService (web application) Operation Description' info.
 */
public class WebServiceOpDescriptionTag extends WebServiceOpInfoTag
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpDescriptionTag.class.getName());

   public static final String TAG_NAME = "WebServiceOpDescription";
   protected String getInsertValue( WebServiceOperation webserviceOp ) throws LswTagException
   {
      // A null description leaves the output unchanged.
      return webserviceOp.getDescription();
   }

   public String getTagName() { return WebServiceOpDescriptionTag.TAG_NAME; }
}
