package com.alvilin.servlet.jsptags.cache;

import com.alvilin.core.cache.Cache;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The CacheDescription insert tag. This will insert out the cache description.
 * @tag CacheDescription
 * @tag.info Insert the description of the cache.
 */
public class CacheDescriptionTag extends CacheInfoTag
{
  public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CacheDescriptionTag.class.getName());

  /**
   * The tag's name.
   */
  public static final String TAG_NAME = "CacheDescription";

  /// ---------- Methods ----------------------------------
  /**
   * {@inheritDoc}
   */
  protected String getInsertValue(Cache c) throws LswTagException
  {
    // Inserted unchanged; null writes nothing.
    return c.getDescription();
  }

  public String getTagName()
  {
    return TAG_NAME;
  }
}
