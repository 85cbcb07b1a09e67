package com.alvilin.core.script.js.objects;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.data.HttpRequestModel;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script object registered as "HTTPRequest". Every accessor reads from the model given to
 * setRequestModel, so that must be called before a script uses any member.
 */
public class HTTPRequestSCR extends ScriptableObject
{
  private HttpRequestModel request = null;

  public final static String className = "HTTPRequest";

  public String getClassName()
  {
    return className;
  }

  public void activateJSObject()
  {
  }

  public void passivateJSObject()
  {
  }

  public void setRequestModel(HttpRequestModel request)
  {
    this.request = request;
  }

  /**
   * A script-side "new HTTPRequest()" ignores its arguments and yields an instance with no request
   * model attached.
   */
  public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
  {
    return new HTTPRequestSCR();
  }

  /**
   * Returns a single cookie or null if the cookie was not set.
   * @param name The name of the cookie to return.
   * @return The cookie or null if the cookie was not set.
   */
  public Scriptable jsFunction_getCookie(String name)
  {
    HttpRequestModel.CookieData cookie = request.getCookie(name);

    if (cookie != null)
    {
      // A new CookieScriptable is built on every call, so two calls for the same name return
      // distinct script objects holding the same name and value.
      CookieScriptable cs = JSHelper.newClass(CookieScriptable.class, this);

      cs.setName(cookie.getName());
      cs.setValue(cookie.getValue());

      return cs;
    }

    return null;
  }

  public Scriptable jsFunction_getCookies()
  {
	  return createScriptableCookies(request.getCookies());
  }

  public Scriptable jsFunction_getCookiesStartsWith(String name)
  {
	  return createScriptableCookies(request.getCookiesStartsWith(name));
  }
  
  /**
   * A null list yields an empty script array rather than null. Each element must be a
   * HttpRequestModel.CookieData, or the cast below fails.
   */
  private Scriptable createScriptableCookies(List cookies)
  {
    List scriptableCookies = new ArrayList();

    if (cookies != null)
    {
      for (int i = 0; i < cookies.size(); i++)
      {
    	  HttpRequestModel.CookieData cookie = (HttpRequestModel.CookieData) cookies.get(i);
    	  CookieScriptable cs = JSHelper.newClass(CookieScriptable.class, this);
          cs.setName(cookie.getName());
          cs.setValue(cookie.getValue());
          scriptableCookies.add(cs);
      }
    }
    
    return JSHelper.collectionToJSArray( scriptableCookies, this );
  }
  
  /**
   * Returns the header portion of a HTTP request for a given name if it is set.
   * @param name The name of the HTTP header value to return.
   * @return The value of the HTTP header value or null if the name is not set.
   */
  public String jsFunction_getHeader(String name)
  {
    return request.getHeader(name);
  }

  /**
   * Returns the query portion of a HTTP request for a given name if it is set.
   * @param name The name of the HTTP parameter value to return.
   * @return The value of the HTTP parameter value or null if the name is not set.
   */
  public String jsFunction_getParameter(String name)
  {
    return request.getParameter(name);
  }
  
  /**
   * @return the principal name of the request
   */
  public String jsGet_principalName()
  {
  	return request.getPrincipalName();
  }
  
  /**
   * @return the versioning context associated with the HTTP request
   */
  public VersioningContext jsGet_versioningContext()
  {
  	return request.getVersioningContext();
  }
}
