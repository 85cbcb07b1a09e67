/*
 * Supplies a web service operation's id, rendered with ID.toExternalString, to WebServiceOpInfoTag
 * for printing.
 */
package com.alvilin.servlet.jsptags.webserviceoperation;

import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Generates 'WebService (web application) Operation ID' info.
 */
public class WebServiceOpIdTag extends WebServiceOpInfoTag
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceOpIdTag.class.getName());

   public static final String TAG_NAME = "WebServiceOpId";
   protected String getInsertValue( WebServiceOperation webserviceOp ) throws LswTagException
   {
      // A null operation yields null instead of failing, and the base tag then prints nothing.
      if ( webserviceOp != null )
         return ID.toExternalString( webserviceOp.getId() );
      else
         return null;
   }

   public String getTagName() { return WebServiceOpIdTag.TAG_NAME; }
}
