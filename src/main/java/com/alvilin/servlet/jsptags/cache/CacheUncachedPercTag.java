package com.alvilin.servlet.jsptags.cache;

import com.alvilin.core.cache.Cache;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The CacheUncachedPerc insert tag. This will insert out the percentage of
 * recorded accesses to the cache that were uncached.
 * @tag CacheUncachedPerc
 * @tag.info Insert the percentage of uncached hits.
 */
public class CacheUncachedPercTag extends CacheInfoTag
{
  public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CacheAccessCountTag.class.getName());

  /**
   * The tag's name.
   */
  public static final String TAG_NAME = "UncachedPerc";

	/// ---------- Methods ----------------------------------
  /**
   * {@inheritDoc}
   */
  protected String getInsertValue(Cache c) throws LswTagException
  {
    // No accesses means no percentage can be computed; "Inf" is shown instead of dividing by zero.
    if (c.getAccessCount()==0)
      return "Inf";

    // percentage in hundredths, printed with two decimals
    int perc = (int)((10000L*c.getUncachedCount())/c.getAccessCount());
    // Example: 3 uncached of 7 accesses gives 4285, printed "42.85%"; 5 of 1000 gives 50, printed
    // "0.50%".
    return ""+(perc/100)+"."+(perc%100 < 10 ? "0" : "")+(perc%100)+"%";
  }

  public String getTagName()
  {
    return TAG_NAME;
  }
}
