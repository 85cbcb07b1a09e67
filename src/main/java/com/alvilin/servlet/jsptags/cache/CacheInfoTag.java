package com.alvilin.servlet.jsptags.cache;

import com.alvilin.core.cache.Cache;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.CacheContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The base class for the tags that will insert values associated with a cache.
 */
public abstract class CacheInfoTag extends ContextTagSupport
{
  /**
   *  The file version.
   */
  public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CacheInfoTag.class.getName());

  /// ---------- Methods ----------------------------------
  /**
   * {@inheritDoc}
   */
  public int doStartTag() throws JspTagException
  {
    // Every cache insert tag needs an enclosing cache context, normally a CacheList.
    CacheContext gc = (CacheContext) findEnclosingContext(CacheContext.class);

    if (gc == null)
      throwException(logCat, "servlet.jsptags.cache", "5", new Object[] { getTagName() });

    // Subclasses return the text; null means insert nothing, not an error.
    String s = getInsertValue(gc.getCache());

    if (s != null)
    {
      try
      {
        pageContext.getOut().print(s);
      }
      catch (IOException ioe)
      {
        // The IO message and tag name are passed so the reported error names the failing tag.
        throwException(logCat, "servlet.jsptags.cache", "1",
                       new Object[] { ioe.getMessage(), getTagName() });
      }
    }
    // Insert tags never evaluate their body.
    return SKIP_BODY;
  }

  /**
   * Get the value to write. This value will be placed in the JSP output.
   * @param c the cache.
   * @return the text which will be placed in the output, or null for none.
   */
  protected abstract String getInsertValue(Cache c) throws LswTagException;
}
