package com.alvilin.servlet.jsptags.cache;

import com.alvilin.core.cache.Cache;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.CacheContext;
import com.alvilin.servlet.util.CacheManager;

import java.util.Collection;
import java.util.Vector;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The CacheListTag. This iterates over the list of caches, or over the single
 * cache named by the zName attribute ("find" takes the name from the request).
 */
public class CacheListTag extends ContextBodyTagSupport implements CacheContext
{
	public static final String fileVersion = "#%#Id#%#";

  /**
   * The log category.
   */
  private static final Category logCat = Logger.getLogger(CacheListTag.class.getName());

  public static final String TAG_NAME = "CacheList";

  public static final String ATTR_NAME = "zName";

  public static final String [] ATTRIBUTE_NAMES = { ATTR_NAME };

  /**
   * The index of the current cache.
   */
  private int index = -1;

  /**
   * The caches being iterated over.
   */
  private Object [] allCaches;

  private String cName = null;
	
  public void setZName(String name)
  {
    cName = name;
  }

  public String getZName()
  {
    // Falls back to the attribute lookup only when no name was set, then keeps it.
    if (cName == null)
      cName = getStringValue(ATTR_NAME);

    return cName;
  }

  /**
   * {@inheritDoc}
   */
  public int doStartTag() throws JspException
  {
    if(cName != null)
    {
      // The literal "find" reads the cache name from the request parameter of the same name, so
      // one page can show any cache chosen by the caller.
      if(cName.equals("find"))
      {
        cName = pageContext.getRequest().getParameter(ATTR_NAME);
        if (logCat.isDebugEnabled())
          logCat.debug("Found "+cName);
      }
      
      Vector all = new Vector();

      // Exactly one entry is added even if lookup yields nothing, so the body runs once for a
      // named cache.
      all.add(CacheManager.getCache(cName));

      // Cleared so a reused handler lists all caches next time unless the name is set again.
      cName = null;
      allCaches = (Cache [])all.toArray(new Cache[0]);
    }
    else
    {
      // Make sure the caches are up to date before listing.
      CacheManager.requestUpdate();
      Collection caches = CacheManager.getCaches();
    
      allCaches = (Cache [])caches.toArray(new Cache[0]);
    }
    // Restart at -1; locateNext increments first, so the first cache is index 0.
    index = -1;
    return locateNext();
  }

  /**
   * {@inheritDoc}
   */
  public int doEndTag() throws JspException
  {
    return EVAL_PAGE;
  }

  /**
   * {@inheritDoc}
   */
  public void release()
  {
    // Only the array is cleared; index and cName keep their values.
    allCaches = null;
  }

  /**
   * {@inheritDoc}
   */
  public int doAfterBody() throws JspException
  {
    writeLastBodyContent(logCat);
    return locateNext();
  }

  /**
   * Locate the next existing cache.
   * @throws LswTagException
   * @return the EVAL_BODY_AGAIN if there are any caches left, SKIP_BODY
   * otherwise.
   */
  private int locateNext() throws LswTagException
  {
    index++;

    if (allCaches == null)
      throwException(logCat, "servlet.jsptags.group", "4");

    // Unlike the button list, no current element is stored; getCache reads allCaches at index.
    if (index < allCaches.length)
      return EVAL_BODY_AGAIN;

    return SKIP_BODY;
  }

  /**
   * {@inheritDoc}
   */
  public Cache getCache()
  {
    // Valid only while the body is being evaluated; after the last pass index equals the length.
    return (Cache) allCaches[index];
  }
	
  /**
   * {@inheritDoc}
   */
  public String getTagName()
  {
    return TAG_NAME;
  }
}
