package com.alvilin.servlet.jsptags.hk;

import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.data.HKStatistics;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.HKStatisticsContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <b>HKStatistics</b> is a container tag for Task housekeeping information tags.
 * This tag gets statistics from the server.
 *
 *
 * <p><b>Usage: </b><i>&lt;ts:HKStatistics&gt; nested tags &lt;/ts:HKStatistics&gt;</i>
 *
 */
public class HKStatisticsTag extends ContextTagSupport implements HKStatisticsContext {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(HKStatisticsTag.class.getName());

  public static final String TAG_NAME = "HKStatistics";

  /**
   * Cached statistics
   */
  private HKStatistics stats = null;

  /**
   * Method doStartTag
   *
   * @return int
   *
   * @throws JspTagException
   */
  public int doStartTag() throws JspTagException {
    // The count variable is never read.
    String count = null;
    try {
      // Fetched once per start tag and kept for nested tags through getHKStatistics.
      stats = TaskDelegateFactory.getInstance().newInstance().getHouseKeepingStatistics();
    } catch (Exception e) {
      // The original exception is not passed on; only the message key and tag name are reported.
      throwException(logCat, "servlet.jsptags.task", "13", new Object[] { getTagName() });
    }
    
    // The body is included directly because nested tags print their own values.
    return EVAL_BODY_INCLUDE;
  }      
 
  /**
   * Releases any resources we may have (or inherit)
   */
  public void release() {
    // Stats are not cleared here, so a pooled instance keeps the last result until the next
    // doStartTag.
    super.release();
  }

  /** Method getTagName returns the name of this tag.
   *  @return String  The tag's name.
   */
  
  public String getTagName() {
    return TAG_NAME;
  }

  ////////////////
  // HKStatisticsContext
  ////////////////

  /**
   * Method getHKStatistics
   *
   * @return The HKStatistics
   */

  public HKStatistics getHKStatistics() {
    // Null before doStartTag runs.
    return stats;
  }
}
