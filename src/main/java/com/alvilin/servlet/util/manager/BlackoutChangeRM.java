/*
 * Handles requests that create, change or delete a blackout period stored through
 * UnderCoverAgentBlackoutFactory. execute dispatches on the zAction parameter. Delete looks the
 * record up by zBlackoutId and removes it, while add and update parse the submitted range into two
 * timestamps and save a new or existing record. The helpers report failure by returning a
 * ReturnResult that holds the exception message, and success by returning null. execute turns that
 * outcome into a Result carrying the message.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.persistence.UnderCoverAgentBlackout;
import com.alvilin.client.persistence.UnderCoverAgentBlackoutFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.ReturnResult;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Request manager for adding, updating and deleting blackout periods.
 */
public class BlackoutChangeRM extends RequestManager
{
   static public final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(BlackoutChangeRM.class.getName());


   public static String getCacheKey()
   {
      return "Blackout.Change";
   }


   /**
    * Keeps no state; the context is not used.
    */
   public BlackoutChangeRM( ServletContext context )
   {
   }


   public RequestManager.Result execute( ServletContext context,
                                         LswRequestWrapper wrapper,
                                         HttpServletResponse response )
      throws LswServletException
   {
      ReturnResult res;
      // zAction must be present, because equals is called on it outside any handler; an
      // unrecognised action falls through to the empty Result.
      String action = wrapper.getParameter("zAction");

      //delete
      if( action.equals("delete")) {
         // On success the delete branch falls through to the empty Result at the end.
         res = executeDelete( context, wrapper );
         if( res != null ) {
            return new Result( null, res.returnMsg );
         }
      }

     else if( action.equals("add") || action.equals("update") ) {
         res = executeAddUpdate( context, wrapper );
         if( res != null ) {
            // On failure every submitted range field is copied into the result's extra parameters
            // along with the error message.
            Result r = new RequestManager.Result( null, res.returnMsg );

            //Pass the submitted data back to the jsp
            r.addparam.put( "zBlackoutId", wrapper.getParameter("zBlackoutId"));
            r.addparam.put( "zRangeType", wrapper.getParameter("zRangeType"));
            r.addparam.put( "zDateFrom", wrapper.getParameter("zDateFrom"));
            r.addparam.put( "zTimeFrom", wrapper.getParameter("zTimeFrom"));
            r.addparam.put( "zDateTo", wrapper.getParameter("zDateTo"));
            r.addparam.put( "zTimeTo", wrapper.getParameter("zTimeTo"));
            r.addparam.put( "zWeekdayFrom", wrapper.getParameter("zWeekdayFrom"));
            r.addparam.put( "zWeekdayTimeFrom", wrapper.getParameter("zWeekdayTimeFrom"));
            r.addparam.put( "zWeekdayTo", wrapper.getParameter("zWeekdayTo"));
            r.addparam.put( "zWeekdayTimeTo", wrapper.getParameter("zWeekdayTimeTo"));
            r.addparam.put( "zAction", action);

            return r;
         }
      }

      return new RequestManager.Result( null, null );
   }


   /**
    * Add or update the Blackout Period
    *
    * @return properly formatted ReturnResult in case of an error, null otherwise.
    */
   public ReturnResult executeAddUpdate( ServletContext context, LswRequestWrapper wrapper )
   {
      String id = wrapper.getParameter("zBlackoutId");
      // Trimmed so that a padded id is recognised as present and parses as an ID.
      if( id != null )
         id = id.trim();
      String type = wrapper.getParameter("zRangeType");
      Timestamp from = null;
      Timestamp to = null;
      String dateType = null;

      try{
         // Only "datetime", in any letter case, selects an absolute range; any other value is
         // treated as a weekly cycle. A missing zRangeType fails here, inside the try, and becomes
         // an error result.
         if( type.equalsIgnoreCase("datetime")) {
            String zDateFrom = wrapper.getParameter("zDateFrom");
            String zTimeFrom = wrapper.getParameter("zTimeFrom");
            String zDateTo = wrapper.getParameter("zDateTo");
            String zTimeTo = wrapper.getParameter("zTimeTo");

            if(logCat.isDebugEnabled())
            logCat.debug("Adding/Modifying Blackout Period of type Date/Time range. " +
            "From=" + zDateFrom +" "+ zTimeFrom + ", To=" + zDateTo +" " + zTimeTo);

            // Date and time are joined without a separator before parsing, e.g. "03/15/2004" +
            // "14:30" gives "03/15/200414:30", which matches this pattern.
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyyHH:mm");
            from = new Timestamp( df.parse(zDateFrom + zTimeFrom).getTime() );
            to   = new Timestamp( df.parse(zDateTo + zTimeTo).getTime() );
            dateType = "S";


         }
         else {//cycle
            String zWeekdayFrom = wrapper.getParameter("zWeekdayFrom");
            String zWeekdayTimeFrom = wrapper.getParameter("zWeekdayTimeFrom");
            String zWeekdayTo = wrapper.getParameter("zWeekdayTo");
            String zWeekdayTimeTo = wrapper.getParameter("zWeekdayTimeTo");

            if(logCat.isDebugEnabled())
               logCat.debug("Adding/Modifying Blackout Period of type Date/Time range. " +
               "From=" + zWeekdayFrom +" "+ zWeekdayTimeFrom + ", To=" + zWeekdayTo +" " + zWeekdayTimeTo);

            // The English locale lets weekday names such as "Mon" parse whatever the server
            // locale; "Mon" + "09:00" parses as "Mon09:00". Only the weekday and the time of day
            // come from the input.
            SimpleDateFormat df = new SimpleDateFormat("EHH:mm", Locale.ENGLISH);
            from = new Timestamp( df.parse(zWeekdayFrom + zWeekdayTimeFrom).getTime() );
            to   = new Timestamp( df.parse(zWeekdayTo + zWeekdayTimeTo).getTime() );
            dateType = "D";
         }

         UnderCoverAgentBlackoutFactory factory = UnderCoverAgentBlackoutFactory.getInstance();
         UnderCoverAgentBlackout delegate;
         // An empty id or the literal text "null" counts as no id, so a new record is created
         // rather than looked up.
         if( id != null && !id.equals("") && !id.equals("null")) { //Update
            delegate = factory.findByPrimaryKey( POType.UCABlackout.cast(ID.fromExternalString(id)));
         }
         else { //add
            delegate = factory.createUnderCoverAgentBlackout();
         }


         // New and existing records get the same setters, so an update overwrites the type and
         // both ends of the range.
         delegate.setDateType( dateType );
         delegate.setFromDatetime( from );
         delegate.setToDatetime( to );

         factory.save( delegate );
      }
      catch( Exception e){
         // Any failure, including parse and lookup errors, is reported through the message rather
         // than thrown; the message is null for exceptions without one.
         ReturnResult ret = new ReturnResult();
         ret.returnMsg = e.getMessage();
         return ret;
      }

      return null;
   }



   /**
    * Delete the Blackout Period
    *
    * @return properly formatted ReturnResult in case of an error, null otherwise.
    */
   public ReturnResult executeDelete( ServletContext context, LswRequestWrapper wrapper )
   {
      // Used as given, without trimming.
      String id = wrapper.getParameter("zBlackoutId");

      if(logCat.isDebugEnabled())
         logCat.debug("Deleting Blackout period = " + id );

      try{
         UnderCoverAgentBlackoutFactory factory = UnderCoverAgentBlackoutFactory.getInstance();
               UnderCoverAgentBlackout delegate =
            factory.findByPrimaryKey( POType.UCABlackout.cast(ID.fromExternalString(id)));
         factory.remove( delegate );
      }
      catch( Exception e){
         // Lookup and removal errors alike return the message; null means the record was removed.
         ReturnResult ret = new ReturnResult();
         ret.returnMsg = e.getMessage();
         return ret;
      }
      return null;
   }
}
