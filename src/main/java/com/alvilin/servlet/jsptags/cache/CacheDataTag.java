package com.alvilin.servlet.jsptags.cache;

import com.alvilin.core.cache.Cache;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The CacheData insert tag. Writes out the cache info.
 * @tag CacheData
 * @tag.info Insert the data of the cache.
 * @tag.alias cacheinfo
 * @tag.alias cacheData
 * @tag.alias cache-info
 * @tag.alias cache-data
 */
public class CacheDataTag extends CacheInfoTag
{
  public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CacheDataTag.class.getName());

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
    // Inserted unchanged; null from the cache means nothing is written.
    return c.getInfo();
  }

  public String getTagName()
  {
    return TAG_NAME;
  }
}
