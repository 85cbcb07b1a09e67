package com.alvilin.servlet.jsptags.cache;

import com.alvilin.core.cache.Cache;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The CacheUncachedCount insert tag. This will insert out the number of
 * recorded uncached accesses to the cache.
 * @tag CacheUncachedCount
 * @tag.info Insert the number of uncached accesses.
 */
public class CacheUncachedCountTag extends CacheInfoTag
{
  public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CacheAccessCountTag.class.getName());

  /**
   * The tag's name.
   */
  public static final String TAG_NAME = "UncachedCount";

	/// ---------- Methods ----------------------------------
  /**
   * {@inheritDoc}
   */
  protected String getInsertValue(Cache c) throws LswTagException
  {
    // Printed as plain decimal.
    return ""+c.getUncachedCount();
  }

  public String getTagName()
  {
    return TAG_NAME;
  }
}
