/*
 * Pauses, resumes and reports on schedulers through one instance created when the class loads,
 * which hands every call to the SchedulerManager it fetched once on construction. The String-id
 * overloads parse the id and pass it to the int overloads, which log at debug level before
 * delegating.
 */
package com.alvilin.server.eventmgr;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.eventmgr.SchedulerManager;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class SchedulerAdministrator {

   private static final Category logCat = Logger.getLogger(SchedulerAdministrator.class.getName());

   /**
    * These codes are strings, so compare them with equals rather than ==.
    */
   public static final String STATUS_IS_STARTED = "0";
   public static final String STATUS_IS_DISABLED = "3";
   public static final String STATUS_IS_SHUTDOWN = "2";
   public static final String STATUS_IS_PAUSED = "1";
   public static final String STATUS_IS_UNKNOWN = "-1";

   /**
    * getInstance always returns this one object, so every caller shares the same manager
    * reference.
    */
   private static SchedulerAdministrator instance = new SchedulerAdministrator();

   private SchedulerManager mgr = SchedulerManager.getInstance();

   public static SchedulerAdministrator getInstance() {
      return instance;
   }

   /**
    * Nothing is shut down here; it only pauses every scheduler, exactly as pauseAll does.
    */
   public void stopAll() throws AlraNoException {
      pauseAll();
   }

   public void pauseAll() throws AlraNoException {
      if (logCat.isDebugEnabled())
         logCat.debug("pauseAll()");
      mgr.pauseAllSchedulers();
   }

   public void pause(String schedulerId) throws AlraNoException {
      // Integer.parseInt throws NumberFormatException for null or non-numeric ids: "7" pauses
      // scheduler 7, but "seven" fails before the manager is reached.
      pause(Integer.parseInt(schedulerId));
   }

   public void pause(int schedulerId) throws AlraNoException {
      // The guard skips building the message string when debug logging is off.
      if (logCat.isDebugEnabled())
         logCat.debug("pause(" + schedulerId + ")");
      mgr.pauseScheduler(schedulerId);
   }

   public void resumeAll() throws AlraNoException {
      if (logCat.isDebugEnabled())
         logCat.debug("resumeAll()");
      mgr.resumeAllSchedulers();
   }

   public void resume(String schedulerId) throws AlraNoException {
      resume(Integer.parseInt(schedulerId));
   }

   public void resume(int schedulerId) throws AlraNoException {
      if (logCat.isDebugEnabled())
         logCat.debug("resume(" + schedulerId + ")");
      mgr.resumeScheduler(schedulerId);
   }

   public Element getStatusReport() {
      return mgr.getStatusReport();
   }
}
