package com.alvilin.servlet.jsptags.cache;

import com.alvilin.core.cache.RemoteCache;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.CacheContext;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The RemoteCache boolean tag. This tells whether the cache of the
 * enclosing context is a remote cache.
 * @tag RemoteCache
 * @tag.info Whether the current cache is a remote cache.
 * @tag.alias remote-cache
 * @tag.alias RemoteCache
*/
public class RemoteCacheTag extends ContextTagSupport implements BooleanContext
{
  public static final String fileVersion = "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(CacheListTag.class.getName());

  /**
   * The tag name.
   */
  public static final String TAG_NAME = "RemoteCache";

  /**
   * Per tag instance, so isTrue returns the value set by this tag's own doStartTag.
   */
  public boolean isRemote = false;

  /**
   * {@inheritDoc}
   */
  public int doStartTag() throws JspTagException
  {
    CacheContext gc = (CacheContext) findEnclosingContext(CacheContext.class);

    if (gc == null)
      throwException(logCat, "servlet.jsptags.cache", "5", new Object[] { getTagName() });

    // Only the runtime type of the cache decides the result.
    if (gc.getCache() instanceof RemoteCache)
      isRemote = true;
    else
      isRemote = false;

    return EVAL_BODY_INCLUDE;
  }

  /**
   * {@inheritDoc}
   */
  public int doEndTag() throws JspException
  {
    // Returns the numeric value 0 directly rather than a named constant.
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  public void release()
  {
  }

  /**
   * {@inheritDoc}
   */
  public String getTagName()
  {
    return TAG_NAME;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isTrue() throws LswTagException
  {
    return isRemote;
  }
}
