package com.alvilin.servlet.jsptags.cache;

import com.alvilin.core.cache.Cache;
import com.alvilin.core.cache.RemoteCache;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The CacheName insert tag. This will insert out the name of the cache.
 * @tag CacheName
 * @tag.info Insert the name of the cache.
 * @tag.alias cachename
 * @tag.alias cache-name
 */
public class CacheNameTag extends CacheInfoTag
{
  public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CacheNameTag.class.getName());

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
    if (c instanceof RemoteCache)
    {
      // Remote caches are shown as server@name so equally named caches on different servers stay
      // distinct, e.g. "host1@users".
      return ((RemoteCache)c).getServer() + "@" + c.getName();
    }
    else
    {
      return c.getName();
    }
  }

  public String getTagName()
  {
    return TAG_NAME;
  }
}
