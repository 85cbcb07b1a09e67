package com.alvilin.servlet.jsptags.cache;

import com.alvilin.core.cache.Cache;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.CacheContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The CacheOnOff boolean tag. This tells
 * whether or not the cache is currently on.
 * @tag CacheOnOff
 * @tag.info Whether or not the cache is currently on.
 */
public class CacheOnOffTag extends ContextTagSupport implements BooleanContext
{
  public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CacheNameTag.class.getName());

  /**
   * The tag's name.
   */
  public static final String TAG_NAME = "CacheOnOff";

  private boolean isOn = false;

  /**
   * {@inheritDoc}
   */
  public int doStartTag() throws JspTagException
  {
    CacheContext gc = (CacheContext) findEnclosingContext(CacheContext.class);

    if (gc == null)
      throwException(logCat, "servlet.jsptags.cache", "5", new Object[] { getTagName() });

    Cache c = gc.getCache();

    // Read once at tag start; isTrue returns this value for the whole body.
    isOn = c.isCacheOn();

    // The body is always included; nested tags decide from isTrue.
    return EVAL_BODY_INCLUDE;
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
    return isOn;
  }

}
