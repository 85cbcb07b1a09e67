package com.alvilin.servlet.jsptags.cache;

import com.alvilin.core.cache.Cache;
import com.alvilin.servlet.exceptions.LswTagException;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The CacheLastAccess insert tag. This will insert out the time when
 * the cache was last accessed.
 * @tag CacheLastAccess
 * @tag.info Insert the last access time of the cache.
 * @tag.alias CacheTimeStamp
 * @tag.alias cache-last-access
 * @tag.alias cachelastaccess
 */
public class CacheLastAccessTag extends CacheInfoTag
{
  public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CacheLastAccessTag.class.getName());

  /**
   * The tag's name.
   */
  public static final String TAG_NAME = "CacheLastAccess";

  /// ---------- Methods ----------------------------------
  /**
   * {@inheritDoc}
   */
  protected String getInsertValue(Cache c) throws LswTagException
  {
    // The last-access value is taken as epoch milliseconds.
    Date d = new Date(c.getLastAccessed());
    // Short time style in the default locale, so only the time of day is shown, not the date.
    DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);

    return df.format(d);
  }

  public String getTagName()
  {
    return TAG_NAME;
  }
}
