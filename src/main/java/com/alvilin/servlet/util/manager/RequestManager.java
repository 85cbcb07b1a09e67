/*
 * Base type for request handlers chosen per request. Each subclass implements execute and either
 * returns a Result naming a page and message or writes the response itself through the window
 * helpers here. doWindowClose builds a script that closes the popup and can first send the
 * opener's top window to the task manager. doWindowScript wraps any script in a minimal HTML page,
 * optionally preceded by XML data inside an HTML comment.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.util.MessageCache;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.math.BigDecimal;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public abstract class RequestManager {

  public static final String fileVersion = "#%#Id#%#";

  public static final String Z_CONTEXT = "zContext";

  private static final Category logCat = Logger.getLogger(RequestManager.class.getName());

  private MessageCache messageCache = null;

  public RequestManager() {
    messageCache = MessageCache.getInstance();
  }

  public abstract Result execute(ServletContext context, LswRequestWrapper wrapper, HttpServletResponse response) throws LswServletException;


  /**
   * Reads the user id stored as a BigDecimal under com.alvilin.SESSION_UID_KEY and wraps it as a
   * User ID.
   */
  public ID<POType.User> getSessionUid(LswRequestWrapper wrapper) {
    return ID.get(POType.User, (BigDecimal) wrapper.getRequest().getSession().getAttribute("com.alvilin.SESSION_UID_KEY"));
  }

  protected void doWindowClose(LswRequestWrapper wrapper,HttpServletResponse response, String additionalData, boolean refreshMain) throws LswServletException{
    String script = "window.close();";
    if(refreshMain){
        // The redirect is placed before window.close() so the opener is sent to tm_taskmanager.lsw
        // before the popup closes.
        script = "parent.window.opener.top.document.location.href = \"tm_taskmanager.lsw\";" + script;
    }
    doWindowScript(wrapper, response, additionalData, script);
  }

  protected void doWindowScript(LswRequestWrapper wrapper,HttpServletResponse response, String additionalData, String script) throws LswServletException{
           StringBuffer jScript = new StringBuffer();
        jScript.append("<html><head></head><body><SCRIPT>");
        jScript.append(script);
        jScript.append("</SCRIPT></body></html>");
        byte[] data = jScript.toString().getBytes();

        response.setContentType("text/html");
        try {
            ServletOutputStream stream = response.getOutputStream();
            // The XML sits inside an HTML comment, in a tw:xmlData block ahead of the page markup,
            // so the browser does not render it.
            if (additionalData != null) {
                stream.println("<!--");
                stream.println("<tw:xmlData>");
                stream.println(additionalData);
                stream.println("</tw:xmlData>");
                stream.println("-->");
            }
            stream.write(data, 0, data.length);
            stream.flush();
            // The stream is closed here, so nothing more can be written to this response after the
            // call.
            stream.close();
        } catch (Exception e) {
            throw new LswServletException(logCat, "doWindowScript(...)", e);
        }
  }

  protected void doWindowClose(LswRequestWrapper wrapper,HttpServletResponse response) throws LswServletException{
    doWindowClose(wrapper,response,null,false);
  }

  /**
   * Outcome of execute: pageName and message, extra parameters in addparam (such as zPassed), or
   * custom set to true when the manager has already produced the response itself.
   */
  public class Result {
    public String pageName =  null;
    public String message = null;
    public HashMap addparam = new HashMap();
    public boolean custom = false;
    public Result(String pageName, String message){
      this.pageName = pageName;
      this.message = message;
    }
    public Result(boolean custom){
      this.custom = custom;
    }
    public String toString(){
      StringBuffer buffer = new StringBuffer("[");
      buffer.append("Result: ");
      buffer.append(pageName);
      buffer.append(", ");
      buffer.append(message);
      buffer.append(", ");
      buffer.append(custom);
      buffer.append(", ");
      buffer.append(addparam);
      buffer.append("]");
      return buffer.toString();
    }
  }

}
