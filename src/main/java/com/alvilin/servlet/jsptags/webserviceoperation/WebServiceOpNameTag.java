/*
 * Supplies a web service operation's name to WebServiceOpInfoTag, which prints it for the
 * operation from the enclosing context unless it is null.
 */
package com.alvilin.servlet.jsptags.webserviceoperation;

import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Generates 'WebService (web application) Operation Name' info.
 */
public class WebServiceOpNameTag extends WebServiceOpInfoTag
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpNameTag.class.getName());

   public static final String TAG_NAME = "WebServiceOpName";
   protected String getInsertValue( WebServiceOperation webserviceOp ) throws LswTagException
   {
      // Returns the name unchanged; no escaping is applied before the base tag prints it.
      return webserviceOp.getName();
   }

   public String getTagName() { return WebServiceOpNameTag.TAG_NAME; }
}
