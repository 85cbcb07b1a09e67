/*
 * Builds the event manager monitor page. Inside a transaction it optionally pauses or resumes
 * every scheduler or only the selected ones, and then takes the scheduler status report. The
 * report is put into the request's page variable map, and the request is forwarded, uncached, to
 * the JSP behind cs_monitor.lsw.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.ejb.eventmgr.SchedulerManager;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.Utility;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The Event Monitor Request Manager
 *
 */
public class EventMonitorRM extends RequestManager
{

  public static final String fileVersion="#%#Id#%#";
  /**
   * Request Manager logger
   */
  public final static Category logCat = Logger.getLogger(EventMonitorRM.class.getName());
  /**
   * The servlet context
   */
  private ServletContext context             = null;

  /**
   * Returns the cache key to describe this request manager.
   */
  public static String getCacheKey()
  {
    return "Event.Monitor";
  }

  /**
   * Constructor
   */
  public EventMonitorRM(ServletContext context)
  {
    super();
    this.context    = context;
  }

  /**
   * Main Execution Point
   */
  public Result execute( final ServletContext context,
                               final LswRequestWrapper wrapper,
                               HttpServletResponse response ) throws LswServletException
  {
    String msg = null;
    try
    {
      // The scheduler changes and the status report are made in one TXCommand, with the report
      // read after the changes. Exceptions other than AlraNoException are converted to it before
      // leaving the transaction.
      TXCommand txCommand = new TXCommand()
      {
        protected Object doInTransaction() throws AlraNoException
        {
          try
          {
            SchedulerManager em = SchedulerManager.getInstance();
            String [] schedulers = null;
            String zPause        = null;
            String zResume       = null;

            // zPauseAll and zResumeAll take precedence over the per-scheduler actions. With
            // neither flag and no zScheduler values, only the report is produced.
            if (wrapper.getParameter("zPauseAll")  != null)
              em.pauseAllSchedulers();
            else if (wrapper.getParameter("zResumeAll")  != null)
              em.resumeAllSchedulers();
            else if ( ((schedulers = wrapper.getParameterValues("zScheduler"))!= null) &&
                      (schedulers.length > 0) )
            {
              zPause         = wrapper.getParameter("zPause");
              zResume        = wrapper.getParameter("zResume");
              for ( int i=0; i< schedulers.length; i++)
              {
                String scheduler = schedulers[i];

                // Scheduler ids are parsed as ints, so a non-numeric value ends the transaction
                // with an exception. When both zPause and zResume are sent, each listed scheduler
                // is paused.
                if (zPause  != null) em.pauseScheduler(Integer.parseInt(scheduler));
                else
                if (zResume != null) em.resumeScheduler(Integer.parseInt(scheduler));
              }
            }

            Element result = em.getStatusReport();
            if(logCat.isDebugEnabled()) logCat.debug("Event Manager status:\n"+XMLUtilities.getXMLAsString(result));
            return result;
          }
          catch(AlraNoException twe)
          { throw twe; }
          catch(Exception e)
          { throw AlraNoException.asAlraNoException(e); }
        }
      };

      Element result = (Element) txCommand.execute();

      HttpServletRequest request = wrapper.getRequest();
      Map variableMap = (Map)request.getAttribute("com.alvilin.PAGE_VARIABLES");
      // The map is shared with any other code that fills page variables for this request, so it is
      // created and registered only when absent.
      if (variableMap == null) {
        variableMap = new HashMap();
        request.setAttribute("com.alvilin.PAGE_VARIABLES", variableMap);
      }

      variableMap.put("em-status-report", result);
      // The no-cache headers keep the browser and proxies from showing an old status report.
      response.setHeader("Cache-Control","no-cache"); //HTTP 1.1
      response.setHeader("Pragma","no-cache"); //HTTP 1.0
      response.setHeader("Expires","0"); //prevents caching at the proxy server

      // The page root for cs_monitor.lsw plus .jsp gives the path the request is forwarded to.
      StringBuffer page = Utility.getPageRoot(wrapper.getRequest(), "cs_monitor.lsw");
      page.append(".jsp");
      context.getRequestDispatcher(page.toString()).forward(wrapper.getRequest(), response);
    }
    catch(Exception e)
    {
      throw new LswServletException(logCat, e);
    }

    // Returned after the forward has written the response.
    return new Result(true);
  }
}
