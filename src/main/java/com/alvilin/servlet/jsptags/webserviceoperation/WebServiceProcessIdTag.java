/*
 * Supplies, to WebServiceOpInfoTag, the id of the process an operation refers to. That id is the
 * target of the operation's process reference, rendered with ID.toExternalString.
 */
package com.alvilin.servlet.jsptags.webserviceoperation;

import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.utility.ThunderdomeMarker;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Generates 'WebService (web application) Operation Process ID' info.
 */
public class WebServiceProcessIdTag extends WebServiceOpInfoTag
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(WebServiceProcessIdTag.class.getName());

   public static final String TAG_NAME = "WebServiceProcessId";
   protected String getInsertValue( WebServiceOperation webserviceOp ) throws LswTagException
   {
      ThunderdomeMarker.todo( "THU-964" );
      // A null operation yields null, so the base tag prints nothing. Otherwise the reference's
      // target id is rendered in external string form.
      if ( webserviceOp != null )
         return ID.toExternalString( Reference.getTargetId(webserviceOp.getProcessRef()) );
      else
         return null;
   }

   public String getTagName() { return WebServiceProcessIdTag.TAG_NAME; }
}
