package com.alvilin.servlet.jsptags.hk;

import com.alvilin.data.HKStatistics;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.HKStatisticsContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <b>TaskCount</b> outputs the number of persisted tasks on the server.
 *
 *
 * <p><b>Usage: </b><i>&lt;ts:TaskCount/&gt;</i>
 *
 */
public class TaskCountTag extends ContextTagSupport {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(TaskCountTag.class.getName());

  public static final String TAG_NAME = "TaskCount";

  /**
   * Method doStartTag
   *
   * @return int
   *
   * @throws JspTagException
   */
  public int doStartTag() throws JspTagException {
    // Get a HKStatisticsContext.  Throw an exception if we can't find one.
    HKStatisticsContext hkc = (HKStatisticsContext)findEnclosingContext(HKStatisticsContext.class);
    // Must be nested inside HKStatistics; if throwException returns, hkc.getHKStatistics fails on
    // null.
    if (hkc == null)
      throwException(logCat, "servlet.jsptags.hk", "1", new Object[] { getTagName() });

    // Get the server-side statistics
    HKStatistics stats = hkc.getHKStatistics();

    // Check if we got a count
    if (stats != null) {
      try {
        // The count is printed as a raw long; when no statistics are available, nothing is output.
        pageContext.getOut().print(Long.toString(stats.taskCount));
      }
      catch (IOException ioe) {
        // Uses the shared jsptags message key for output write failures.
        throwException(logCat, "servlet.jsptags", "1", new Object[] { ioe.getMessage(), getTagName() });
      }
    }

    // Any body content of this tag is ignored.
    return SKIP_BODY;
  }

  /** Method getTagName returns the name of this tag.
   *  @return String  The tag's name.
   */
  public String getTagName() {
    return TAG_NAME;
  }
}
