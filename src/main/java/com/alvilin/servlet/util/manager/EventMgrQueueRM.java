/*
 * Applies a bulk action from the event queue page through the event queue manager delegate: delete
 * or requeue the selected messages, or delete or requeue all of them. The work runs only for a
 * live one-time action token held in the session. The result carries a count message plus the
 * paging parameters for the page.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.EventQueueManagerDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.ActionTokens;
import com.alvilin.servlet.util.LswRequestWrapper;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EventMgrQueueRM extends RequestManager
{
  /**
   * Returns the cache key to describe this request manager.
   */
  public static String getCacheKey()
  {
    return "EventMgr.UpdateQueue";
  }

  private static final Logger log = Logger.getLogger(EventMgrQueueRM.class);


  public EventMgrQueueRM(ServletContext context)
  {
  }

  public Result execute(ServletContext context, LswRequestWrapper wrapper, HttpServletResponse response) throws LswServletException
  {
    Result result= new Result(null, null);

    String actionToken= wrapper.getParameter("zActionToken");
    if (log.isDebugEnabled())
      log.debug("EXECUTING EventMgrQueueRM actionToken=" + actionToken);
    // The token is killed before any work is done, so a repeated submit with the same token skips
    // everything and returns an empty result.
    if (ActionTokens.get(wrapper.getRequest().getSession()).isTokenLive(actionToken))
    {
      ActionTokens.get(wrapper.getRequest().getSession()).killToken(actionToken);

      String[] messageIds= wrapper.getParameterValues("zMessageId");

      int processedCount= 0;
      try
      {
        // The first flag present wins, in the order zDelete, zReprocess, zDeleteAll,
        // zReprocessAll. With none of them present, processedCount stays 0.
        if (wrapper.getParameter("zDelete") != null)
          processedCount= EventQueueManagerDelegateFactory.getInstance().newInstance().removeMessages(messageIds);
        else if (wrapper.getParameter("zReprocess") != null)
          processedCount= EventQueueManagerDelegateFactory.getInstance().newInstance().requeueMessages(messageIds);
        else if (wrapper.getParameter("zDeleteAll") != null)
          processedCount= EventQueueManagerDelegateFactory.getInstance().newInstance().removeAllMessages();
        else if (wrapper.getParameter("zReprocessAll") != null)
          processedCount= EventQueueManagerDelegateFactory.getInstance().newInstance().requeueAllMessages();

        // Whenever message ids were posted, the count is shown against them, even for the all
        // actions. For example, 2 handled out of 3 selected gives Processed 2 of 3 messages.
        if (messageIds != null)
          result.addparam.put("zMessage", "Processed " + processedCount + " of " + messageIds.length + " messages.");
        else
          result.addparam.put("zMessage", "Processed " + processedCount + " messages");
        result.addparam.put("zPageNumber", wrapper.getParameter("zPageNumber"));
        result.addparam.put("zPageSize", wrapper.getParameter("zPageSize"));

      }
      catch (com.alvilin.core.AlraNoException e)
      {
        throw new LswServletException(log, "execute(...)", e);
      }
    }
    return result;
  }
}
