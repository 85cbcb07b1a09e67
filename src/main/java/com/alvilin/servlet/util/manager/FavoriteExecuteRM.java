/*
 * Runs a saved favorite for the current user and chooses the next page from the task it returns. A
 * non-InfoPath task leads to the process start page; otherwise the user goes to the page shown
 * after a BPD is created.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.UserPreference;
import com.alvilin.data.TaskSummary;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.math.BigDecimal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class FavoriteExecuteRM extends RequestManager {
  private static final Category log = Category.getInstance(FavoriteExecuteRM.class);

  public static final String fileVersion="#%#Id#%#";

	/**
   * Returns the cache key to describe this request manager.
   */
  public static String getCacheKey()
  {
    return "Favorite.Execute";
  }

  private static final Category logCat=Logger.getLogger(FavoriteExecuteRM.class.getName());

	/**
	 * Constructor
	 */
	public FavoriteExecuteRM(ServletContext context) {
	}

	/**
	 * Execution entrypoint
	 */
	public Result execute(ServletContext context, LswRequestWrapper wrapper, HttpServletResponse response)
			throws LswServletException {

		String favId = wrapper.getParameter("zFavId");
		if (log.isDebugEnabled())
			log.debug("favId: " + favId);
		// zFavId is parsed as a BigDecimal outside the try block, so a missing or non-numeric id
		// fails with a runtime exception rather than an LswServletException.
		ID<POType.Favorite> favoriteId = ID.get((POType.WithNumericID) POType.Favorite, new BigDecimal(favId));
				UserPreference userPreference = (UserPreference) wrapper.getRequest().getSession().getAttribute(
						"userPreference");
		try {
			TaskSummary taskSummary = ClientServicesDelegateFactory.getInstance().newInstance()
					.runFavorite(favoriteId, userPreference);
			// A null summary and an InfoPath task both fall through to tm_bpd_created.lsw; only a
			// non-InfoPath task passes zTaskId on.
			if (taskSummary != null && !taskSummary.isInfoPathTask()) {
				// Non-InfoPath task: go to the process start page for the task
				RequestManager.Result result = new RequestManager.Result("tm_process_start.lsw", null);
				result.addparam.put("zTaskId", taskSummary.getId());
				return result;
			}
      return new RequestManager.Result("tm_bpd_created.lsw", null);
		} catch (Exception ex) {
			// Debug output goes to log, while failures are wrapped using the logCat logger.
			throw new LswServletException(logCat, ex);
		}
	}
}
