package com.alvilin.servlet.jsptags.hk;

import com.alvilin.data.HKStatistics;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.HKStatisticsContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <b>TaskAttachCount</b> outputs the number of attachment references on the server.
 *
 *
 * <p><b>Usage: </b><i>&lt;ts:TaskAttachCount/&gt;</i>
 *
 */
public class TaskAttachCountTag extends ContextTagSupport {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(TaskAttachCountTag.class.getName());

  public static final String TAG_NAME = "TaskAttachCount";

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
    // Must be nested inside HKStatistics; the same key is used in TaskCountTag.
    if (hkc == null)
      throwException(logCat, "servlet.jsptags.hk", "1", new Object[] { getTagName() });

    // Get the server-side statistics
    HKStatistics stats = hkc.getHKStatistics();

    // Check if we got a count
    if (stats != null) {
      try {
        // Prints nothing when the statistics are null, and a raw long with no grouping otherwise.
        pageContext.getOut().print(Long.toString(stats.fileCount));
      }
      catch (IOException ioe) {
        // Write failures are reported with the I/O message and the tag name.
        throwException(logCat, "servlet.jsptags", "1", new Object[] { ioe.getMessage(), getTagName() });
      }
    }

    // No body content is evaluated for this tag.
    return SKIP_BODY;
  }

  /** Method getTagName returns the name of this tag.
   *  @return String  The tag's name.
   */
  public String getTagName() {
    return TAG_NAME;
  }
}
