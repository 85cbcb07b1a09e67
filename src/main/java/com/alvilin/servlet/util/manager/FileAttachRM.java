/*
 * Manages the files attached during a session. An upload is read into memory and stored as a task
 * attachment through the task delegate, and the returned key is recorded in a session map keyed by
 * the uploaded file's path. A delete removes the chosen attachment ids through the delegate and
 * drops the session entries that hold those keys. execute picks the action from the zOk and
 * zDelete flags.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.TaskAttachment;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.MultipartRequest;
import com.alvilin.utility.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Handles attaching files to tasks and deleting task attachments.
 */
public class FileAttachRM extends RequestManager
{
  public static final String fileVersion="#%#Id#%#";
  /**
   * Request Manager logger
   */
  private final static Category logCat=Logger.getLogger(FileAttachRM.class.getName());

  /**
   * Orders attachment names case-insensitively
   */
  private static TaskAttachmentComparator attchcomparator = new TaskAttachmentComparator();

	/**
   * Returns the cache key to describe this request manager.
   */
  public static String getCacheKey()
  {
    return "File.Attach";
  }

  /**
   * Constructor
   */
  public FileAttachRM(ServletContext context)
  {
  }
  /**
   * Main Execution Point
   * Attaches the uploaded file or deletes the selected attachments
   * @param context
   * @param wrapper
   * @throws LswServletException
   */
  public Result execute(ServletContext context,LswRequestWrapper wrapper, HttpServletResponse response)
      throws LswServletException
  {

    // Handle attachment, then deletion
    String ok = wrapper.getParameter("zOk");
    Result r;
    // executeAttach as shown either returns a Result or throws, so zDelete is never looked at when
    // zOk is present. With neither flag, an empty Result is returned.
    if((ok != null) && (r = executeAttach(context, wrapper)) != null)
    	return r;
    else
    {
      String delete = wrapper.getParameter("zDelete");
      if(delete != null)
        return executeDelete(context, wrapper);
      else
        return new Result(null, null);
    }
  }

  public Result executeAttach(ServletContext context, LswRequestWrapper wrapper)
      throws LswServletException
  {
    MultipartRequest.FileData data = wrapper.getFileData("zFileData");
    File file = data.getFile();
    // The full path becomes the session key, while the attachment itself is named by the last path
    // part only.
    String name = file.getPath();
    byte[] bytes;
    try
    {
      bytes = FileUtils.readFile(file);
    }
    catch (IOException e1)
    {
      throw new LswServletException(logCat, e1);
    }
    TaskAttachment attachment = new TaskAttachment(file.getName(), bytes, data.getContentType());
    try
    {

      // getSession() here creates the session if needed, so the getSession(false) call below finds
      // it.
      BigDecimal key = TaskDelegateFactory.getInstance().newInstance().setTaskAttachment(attachment, (UserPreference)wrapper.getRequest().getSession().getAttribute("userPreference"));
      if(logCat.isDebugEnabled())
      {
        logCat.debug("execute(...) " + key);
      }
      HttpSession session = wrapper.getRequest().getSession(false);
      Map attachments = (Map)session.getAttribute("com.alvilin.ATTACHMENTS_SESSION_KEY");
      if(attachments == null)
      {
        attachments = new HashMap();
        session.setAttribute("com.alvilin.ATTACHMENTS_SESSION_KEY", attachments);
      }
      // Uploading a file with the same path again replaces the earlier key for that path.
      attachments.put(name, key);

      // The entries are copied out, the map is cleared, and it is refilled key by key in
      // case-insensitive order. This keeps the same map instance the session already holds.
      Map copyMap = new HashMap();
      copyMap.putAll(attachments);
      attachments.clear();
      Set attchKeys = copyMap.keySet();
      List attchSet = new ArrayList(attchKeys);
      Collections.sort(attchSet, attchcomparator);
      for (Iterator iter = attchSet.iterator(); iter.hasNext();)
      {
        String key2 = (String)iter.next();
        attachments.put(key2, copyMap.get(key2));
      }
      return new Result(null, null);
    }
    catch(AlraNoException twe)
    {
      throw new LswServletException(logCat, "executeAttach(...)", twe);
    }
  }

  public Result executeDelete(ServletContext context, LswRequestWrapper wrapper)
      throws LswServletException
  {
    if(logCat.isDebugEnabled())
    {
      logCat.debug("executeDelete(...) ");
    }
    String ids[] = wrapper.getParameterValues("zAttachmentId");
    if(ids == null)
    	return new Result(null, null);
    ArrayList attachmentIds = new ArrayList();
    for(int i = 0; i < ids.length; i++)
    {
      // Each id must be numeric. Parsing happens before the try block, so a bad id is not wrapped
      // in LswServletException.
      attachmentIds.add(new BigDecimal(ids[i]));
    }

    try
    {

      TaskDelegateFactory.getInstance().newInstance().deleteTaskAttachments(attachmentIds);
      HttpSession session = wrapper.getRequest().getSession(false);
      Map attachments = (Map)session.getAttribute("com.alvilin.ATTACHMENTS_SESSION_KEY");
      if(attachments != null)
      {
        for(Iterator i = attachments.entrySet().iterator(); i.hasNext();)
        {
          Map.Entry entry = (Map.Entry)i.next();
          // Matching uses BigDecimal.equals, so an entry is removed only when its stored key has
          // the same value and scale as a posted id.
          if(attachmentIds.contains(entry.getValue()))
          {
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the entry set.
            i.remove();
          }
        }
        session.setAttribute("com.alvilin.ATTACHMENTS_SESSION_KEY", attachments);
      }
      return new Result(null, null);
    }
    catch(AlraNoException twe)
    {
      throw new LswServletException(logCat, "executeDelete(...)", twe);
    }
  }

  /**
   * private Comparator used only by this class.
   */
  private static class TaskAttachmentComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      // Both arguments are cast to String, so only String keys can be sorted with this comparator.
      return ((String)o1).compareToIgnoreCase((String)o2);
    }
  }
}
