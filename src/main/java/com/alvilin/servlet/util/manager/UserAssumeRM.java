package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.core.UserPreference;
import com.alvilin.core.util.MessageCache;
import com.alvilin.core.validation.Validator;
import com.alvilin.core.validation.ValidatorException;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.PageInfo;
import com.alvilin.servlet.util.PageInfoCache;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Request manager for granting, deleting, assuming and unassuming another user's access, picked by
 * which submit button parameter is present.
 */
public class UserAssumeRM extends RequestManager {
   public static String getCacheKey() {
      return "User.Assume";
   }
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat = Logger.getLogger(
            UserAssumeRM.class.getName());
   /**
    *
    */
   public UserAssumeRM(ServletContext cx) {
      super();
   }
   //1. - buttons which say where to go
   // zAdd | zUpdate
   // zDelete
   // zAssume / zUnassume
   //2. Otherwise, Result(null,null) asks for the list to be shown
   /**
    *
    * @param cx
    * @param req
    * @param res
    * @return Result(pg,msg) msg==null means no error, pg==null means perform 'list' fn
    */
   public RequestManager.Result execute(ServletContext cx,
                                        LswRequestWrapper req,
                                        HttpServletResponse res) throws
            LswServletException {
      // Add and update share one path; only the zAction value sent back differs.
      String addMod = req.getParameter("zAdd");
      String updMod = req.getParameter("zUpdate");
      if (addMod == null && updMod == null) {
         //Not add or update
         String delete = req.getParameter("zDelete");
         if (delete != null) {
            //Its a delete
            return executeDelete(cx, req);
         }
         String assume = req.getParameter("zAssume");
         String unassume = req.getParameter("zUnassume");
         if (assume == null && unassume == null) {
            //Then its just a list
            return new RequestManager.Result(null, null);
         }
         //Then it's an assume/unassume
         return executeAssume(cx, req);
      }
      //Then it is an add/update
      RequestManager.Result r = executeAddMod(cx, req);
      //retdone and filter must be added regardless
      r.addparam.put("zRetDone", req.getParameter("zRetDone"));
      r.addparam.put("zFilter", req.getParameter("zFilter"));
      //set action back to 'Add' or 'Update'
      if (addMod != null) {
         // The action is set back so a redisplayed form keeps its mode after an error.
         r.addparam.put("zAction", "Add");
      }
      else {
         r.addparam.put("zAction", "Update");
      }
      return r;
   }
   /**
    * Fixup time string by appending seconds when it has no seconds part,
    * e.g. from 'hh:mm' to 'hh:mm:00'
    * @param pTime Time to check
    * @return String
    */
   private String fixTime(String pTime) {
      // Null and empty input are returned unchanged so callers can still test for a missing time.
      if (pTime != null && !pTime.equals("")) {
         //Due to fact that the time is given in the wrong format, validator fails, so
         //we try and compile it here into a proper format for the validator to parse.
         int colon = pTime.indexOf(":");
         // Two colons means seconds are present, so "09:30:15" is kept and "09:30" becomes
         // "09:30:00".
         if (colon > 0 && pTime.indexOf(":", colon + 1) > 0) {
            //obviously already in correct hh:mm:ss format
            return pTime;
         }
         else {
            //we assume its hh:mm and add in seconds for validator
            return pTime + ":00";
         }
      }
      return pTime;
   }
   /**
    * Add or modify a grant of assume access for a user, valid from the given
    * start date/time to the given end date/time.
    * @param cx ServletContext
    * @param req LswRequestWrapper
    * @throws LswServletException ServletException
    * @return A Result with null page name but a message if an error occurred
    */
   public RequestManager.Result executeAddMod(ServletContext cx,
                                              LswRequestWrapper req) throws
            LswServletException {
      String assumerId = req.getParameter("zUser");
      String fromDate = req.getParameter("zFromDate");
      String fromTime = req.getParameter("zFromTime");
      // Seconds are appended before validation because the time validator needs an hh:mm:ss value.
      fromTime = fixTime(fromTime);
      Date dateFromDate = null;
      // A blank from date skips parsing and falls through to the current time below.
      if (fromDate != null && fromTime != null && !fromDate.trim().equals("") && !fromTime.trim().equals("")) {
         PageInfo info = PageInfoCache.getPageInfo(req.getRequest());
         Validator dateValidator = info.getFieldDefinition("zFromDate").
                                   getValidator();
         Validator timeValidator = info.getFieldDefinition("zFromTime").
                                   getValidator();
         try {
            // Any parse failure returns the form with the entered values and a message naming the
            // bad date and time.
            dateFromDate = getDate(dateValidator, fromDate, timeValidator, fromTime);
         }
         catch (Exception ve) {
            logCat.warn("User entered invalid date " + ve, ve);
            String message = MessageCache.getInstance().getMessage("servlet.util.manager.GrantAccess." +
                     "Invalid_GrantFrom_date", fromDate + " " + fromTime);
            return createReturnResult(message, req);
         }
      }
      if (dateFromDate == null) {
         // Use current time if none specified
         dateFromDate = new Date(System.currentTimeMillis());
      }
      String toDate = req.getParameter("zToDate");
      String toTime = req.getParameter("zToTime");
      toTime = fixTime(toTime);
      // A to date with no time is read as midnight at the start of that day.
      if (toDate != null && (toTime == null || toTime.trim().equals(""))) {
         // As we have a date but no time, use midnight
         toTime = "00:00:00";
      }
      Date dateToDate = null;
      // A to date left blank keeps dateToDate null, which is passed on as-is to addAssumeUser.
      if (toDate != null && toTime != null && !toDate.trim().equals("") && !toDate.trim().equals("")) {
         PageInfo info = PageInfoCache.getPageInfo(req.getRequest());
         Validator dateValidator = info.getFieldDefinition("zToDate").
                                   getValidator();
         Validator timeValidator = info.getFieldDefinition("zToTime").
                                   getValidator();
         try {
            dateToDate = getDate(dateValidator, toDate, timeValidator, toTime);
         }
         catch (Exception ve) {
            logCat.warn("User entered invalid date " + ve, ve);
            String message = MessageCache.getInstance().getMessage("servlet.util.manager.GrantAccess." +
                     "Invalid_GrantTo_date", toDate + " " + toTime);
            return createReturnResult(message, req);
         }
      }
      if (logCat.isDebugEnabled()) {
         logCat.debug("Adding/Modifying grant assume access for user = " + assumerId + " from = " + dateFromDate +
                  " to = " + dateToDate);
      }
      try {
         // The session's user preference identifies who makes the grant; the grant itself is kept
         // by the security delegate.
         SecurityDelegateFactory.getInstance().newInstance().addAssumeUser(assumerId,
                  dateFromDate, dateToDate,
                  (UserPreference)req.getRequest().getSession().getAttribute("userPreference"));
      }
      catch (Exception e) {
         logCat.error("Error adding assume user", e);
         String message = e.getMessage();
         // On a delegate failure its exception message is shown and the entered fields are echoed
         // back.
         return createReturnResult(message, req);
      }
      RequestManager.Result r = new RequestManager.Result(null, null);
      //filter & return page
      r.addparam.put("zRetDone", req.getParameter("zRetDone"));
      r.addparam.put("zFilter", req.getParameter("zFilter"));
      return r;
   }
   /**
    * Parse Date and Time strings into Date objects using the given Validators.
    *
    * @param dateValidator a <code>Validator</code> for the date field of the JSP.
    * @param theDate a <code>String</code> containing the date.
    * @param timeValidator a <code>Validator</code> for the time field of the JSP.
    * @param theTime a <code>String</code> containing the time.
    * @return a <code>Date</code> object representing date and time.
    * @throws ValidatorException if theDate or theTime are in an incorrect format.
    */
   private Date getDate(Validator dateValidator, String theDate,
            Validator timeValidator, String theTime) throws ValidatorException
   {
      // Date and time are parsed apart and then merged, taking year, month and day from one and
      // hour, minute and second from the other.
      Calendar c1 = new GregorianCalendar();
      Calendar c2 = new GregorianCalendar();
      c1.setTime((Date)dateValidator.convert(theDate));
      c2.setTime((Date)timeValidator.convert(theTime));
      // For example, date 2024-03-05 and time 14:30:00 give 5 March 2024 at 14:30:00 in the
      // default time zone.
      Calendar c3 = new GregorianCalendar(c1.get(Calendar.YEAR),
               c1.get(Calendar.MONTH),
               c1.get(Calendar.DAY_OF_MONTH),
               c2.get(Calendar.HOUR_OF_DAY),
               c2.get(Calendar.MINUTE),
               c2.get(Calendar.SECOND));
      return c3.getTime();
   }

   /**
    * Builds an error result that echoes every form field so the user can correct the input without
    * retyping it.
    */
   private RequestManager.Result createReturnResult(String message, LswRequestWrapper req)
   {
      RequestManager.Result r = new RequestManager.Result(null, message);
      r.addparam.put("zUser", req.getParameter("zUser"));
      r.addparam.put("zFromDate", req.getParameter("zFromDate"));
      r.addparam.put("zFromTime", req.getParameter("zFromTime"));
      r.addparam.put("zToDate", req.getParameter("zToDate"));
      r.addparam.put("zToTime", req.getParameter("zToTime"));
      r.addparam.put("zRetDone", req.getParameter("zRetDone"));
      r.addparam.put("zFilter", req.getParameter("zFilter"));
      return r;
   }
   /**
    * Delete a grant of assume access.
    * The delete always returns back to a result list
    *
    * @param cx ServletContext
    * @param req LswRequestWrapper
    * @return A Result with null page name but a message if an error occurred
    * @throws LswServletException ServletException
    */
   public RequestManager.Result executeDelete(ServletContext cx,
                                              LswRequestWrapper req) throws
            LswServletException {
      String id = req.getParameter("zDeleteId");
      if (logCat.isDebugEnabled()) {
         logCat.debug("Deleting grant assume access for user = " + id);
      }
      try {
         SecurityDelegateFactory.getInstance().newInstance().deleteAssumeUser(id,
                  (UserPreference)req.getRequest().getSession().getAttribute("userPreference"));
      }
      catch (Exception e) {
         // A failed delete returns only the message, without the filter and return page.
         return new RequestManager.Result(null, e.getMessage());
      }
      RequestManager.Result r = new RequestManager.Result(null, null);
      //filter and returnpage from delete page
      r.addparam.put("zRetDone", req.getParameter("zRetDone"));
      r.addparam.put("zFilter", req.getParameter("zFilter"));
      return r;
   }
   /**
    * Assume or unassume the persona of a user
    *
    * @param cx ServletContext
    * @param req LswRequestWrapper
    * @return A Result with the next page if given, and a message if an error occurred
    * @throws LswServletException ServletException
    */
   public RequestManager.Result executeAssume(ServletContext cx,
                                              LswRequestWrapper req) throws
            LswServletException {
      // Any value of zUnassume, even an empty one, selects unassume.
      String isUnassume = req.getParameter("zUnassume");
      try {
         UserPreference userPreference = (UserPreference)req.getRequest().getSession().getAttribute("userPreference");
         if (isUnassume == null) {
            String assumeName = req.getParameter("zAssumeName");
            if (logCat.isDebugEnabled()) {
               logCat.debug("Assuming user = " + assumeName);
            }
            SecurityDelegateFactory.getInstance().newInstance().assumeUser(assumeName, userPreference);
         }
         else {
            if (logCat.isDebugEnabled()) {
               logCat.debug("Unassuming user");
            }
            SecurityDelegateFactory.getInstance().newInstance().unassumeUser(userPreference);
         }
         // The preference is stored back in the session after the delegate call so the next
         // requests see the assumed or restored identity.
         req.getRequest().getSession().setAttribute("userPreference", userPreference);
      }
      catch (Exception e) {
         return new RequestManager.Result(null, e.getMessage());
      }
      // With no next page given, a null page shows the list.
      String nextPage = req.getParameter("zNextPage");
      if (nextPage != null) {
         return new RequestManager.Result(nextPage, null);
      }
      else {
         return new RequestManager.Result(null, null);
      }
   }
}
