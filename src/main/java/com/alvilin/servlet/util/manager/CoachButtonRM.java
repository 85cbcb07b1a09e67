/*
 * Handles a coach button press: reads the task, coach and button ids from the request, collects
 * the current page's field values and returns an empty Result. The values come from the page
 * definition held in PageInfoCache. For every field that has a path, the request parameter named
 * after the field is read.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.PageInfo;
import com.alvilin.servlet.util.PageInfoCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class CoachButtonRM extends RequestManager
{
   static public final String fileVersion =
   "#%#Id#%#";

   public static String getCacheKey()
   {
      return "Coach.ButtonPress";
   }

   private static final Category logCat = Logger.getLogger( CoachButtonRM.class.getName() );


   public CoachButtonRM( ServletContext context )
   {
   }


   public RequestManager.Result execute( ServletContext context,
                                         LswRequestWrapper wrapper,
                                         HttpServletResponse response )
      throws LswServletException
   {
         String taskId = wrapper.getParameter( "zTaskId" );
         String coachId = wrapper.getParameter( "zCoachId" );
         String buttonId = wrapper.getParameter( "zButtonId" );
         Map map = getValuesToReturn( context, wrapper );
      return new RequestManager.Result( null, null );
   }

   /**
    * Returns the request values of the page fields that have a path, keyed by that path.
    * @return Map of return values
    */
   public Map getValuesToReturn( ServletContext context, LswRequestWrapper wrapper )
   {
      HashMap map = new HashMap();

      // The definition is resolved from the underlying request, so it depends on which page
      // submitted the request.
      PageInfo pageInfo = PageInfoCache.getPageInfo( context, wrapper.getRequest() );
      Iterator it = pageInfo.getFieldDefinitions();
      while( it.hasNext() ) {
         PageInfo.Field field = (PageInfo.Field)it.next();
         String apn = field.getPath();
         // Fields without a path are left out, and when two fields share a path the later one's
         // value wins. A field with no submitted parameter is stored with a null value.
         if( apn != null )
            map.put( apn, wrapper.getParameter( field.getName() ) );
      }

      // The guard skips walking the keys when debug logging is off.
      if( logCat.isDebugEnabled() ) {
         logCat.debug( "values for attached params" );

         Iterator it2 = map.keySet().iterator();
         while( it2.hasNext() ) {
            String key = (String)it2.next();
            logCat.debug( "key " + key + " value " + (String)map.get( key ) );
         }
      }

      return map;
   }
}
