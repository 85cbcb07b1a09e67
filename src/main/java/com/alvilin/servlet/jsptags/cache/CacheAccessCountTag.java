package com.alvilin.servlet.jsptags.cache;

import com.alvilin.core.cache.Cache;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The CacheAccessCount insert tag. This will insert out the number of recorded
 * accesses to the cache.
 * @tag CacheAccessCount
 * @tag.info Insert the number of accesses.
 */
public class CacheAccessCountTag extends CacheInfoTag
{
  public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CacheAccessCountTag.class.getName());

  /**
   * The tag's name.
   */
  public static final String TAG_NAME = "CacheName";

	/// ---------- Methods ----------------------------------
  /**
   * {@inheritDoc}
   */
  protected String getInsertValue(Cache c) throws LswTagException
  {
    // Prints the count in plain decimal, with no grouping.
    return ""+c.getAccessCount();
  }

  public String getTagName()
  {
    return TAG_NAME;
  }
}
