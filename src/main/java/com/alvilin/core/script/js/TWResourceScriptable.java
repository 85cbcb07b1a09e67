/*
 * Turns script property chains into resource bundle lookups on dotted keys. Each get joins the
 * prefix and the name, then asks the bundle group for a message in the stored locale and returns
 * the text if one is found. Otherwise it returns a child object that carries the longer key as its
 * prefix, so res.errors.login resolves "errors.login" one step at a time.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.persistence.TWResourceBundleGroup;

import java.util.Locale;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * JavaScripts ' TWResource' Wrapper
 *
 */
public class TWResourceScriptable extends ScriptableObject {

  private static final Category logger = Logger.getLogger(TWResourceScriptable.class);
    private TWResourceBundleGroup rbg;
    /**
     * Holds the dotted key built so far; it is null on the root object, so the root's keys carry
     * no leading dot.
     */
    private String prefix;
    private Locale locale;

    public String getClassName() {
        return "ResourcePart";
    }
    
    public void setRbg(TWResourceBundleGroup r) {
        setResourceBundleGroup(r);
    }

  public void setResourceBundleGroup(TWResourceBundleGroup r)
    {
      rbg = r;
    }

    /**
     * @return bundle group
     */
    public TWResourceBundleGroup getResourceBundleGroup() {
        return rbg;
    }

  public void setLocale(Locale l)
    {
      locale = l;
    }

  /**
   * @return locale
   */
    public Locale getLocale() {
      return locale;
    }
    
    public void setPrefix(String p) { prefix = p; }
    public String getPrefix() { return prefix; }

    public Object get(String name, Scriptable start)
    {
      if(logger.isDebugEnabled())
      {
        logger.debug("BEGIN: get(), name = " + name + ", prefix = " + prefix + ", locale=" + locale);
      }

      // With prefix "errors" and name "login" the key is "errors.login"; with a null prefix it is
      // just "login".
      String key = ((prefix!=null)?(prefix + "."):"") + name;

      String message = rbg.getMessage( locale, key );

      if( message == null )
      {
        // The child shares the bundle group and locale and differs only in its prefix.
        TWResourceScriptable ressc = JSHelper.newClass(TWResourceScriptable.class,this);
        ressc.setResourceBundleGroup(rbg);
        ressc.setPrefix( key );
        ressc.setLocale( locale );
        
        if( logger.isDebugEnabled() )
        {
          logger.debug( "get() : Returning " + ressc );
        }
        return ressc;
      }
      else
      {
        if( logger.isDebugEnabled() )
        {
          logger.debug( "get() : Returning Message '" + message + "'" );
        }
        return message;
      }
    }

    public boolean has(String name, Scriptable start) {
      if(logger.isDebugEnabled())
      {
        logger.debug("BEGIN: has(), name = " + name);
      }
      // Delegates to get, so a name counts as present whenever get yields a value.
      return get(name,start) != null;
    }


  public Object getDefaultValue(Class hint)
    {
      if( hint == String.class || hint == null )
      {
        // String conversion shows the group name and prefix in brackets, e.g. "[common.errors]"
        // for a group named common with prefix "errors".
        return "[" + rbg.getName() + "." + prefix + "]";
      }
      else
      {
        return super.getDefaultValue( hint );
      }
    }

}
