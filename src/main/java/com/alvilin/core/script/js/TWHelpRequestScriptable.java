package com.alvilin.core.script.js;

import com.alvilin.client.delegate.ProcessAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Provides scripting access to the persistent Java class Task.
 */
public class TWHelpRequestScriptable extends AbstractTypeAwareScriptableObject
{
  private static final String CLASS_NAME = "TWHelpRequest";

  private ID<POType.Task> id;

  public TWHelpRequestScriptable()
  {}

  public TWHelpRequestScriptable(ID<POType.Task> id)
  {
    this.id = id;
  }

  public String getClassName()
  {
    return CLASS_NAME;
  }

  /**
   * Always throws, so instances come only from Java code that supplies the ID.
   */
  public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
  {
    throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME));
  }

  public ID<POType.Task> getId()
  {
    return id;
  }

  public void setId(ID<POType.Task> id)
  {
    this.id = id;
  }

  /**
   * Provides access to the ID for the task item associated with this help request.
   *
   * @return the id of the task associated with this help request
   */
  public String jsGet_id()
  {
    return ID.toExternalString(id);
  }

  /**
   * Both actions pass the ID to the process API as a BigDecimal with the comment. The ID must be
   * set first.
   */
  public void jsFunction_ignore(String comment) throws AlraNoException
  {
    ProcessAPIFacadeDelegateFactory.getInstance().newInstance().ignoreHelpRequest(ID.getBigDecimal(id), comment);
  }

  public void jsFunction_reply(String comment) throws AlraNoException
  {
    ProcessAPIFacadeDelegateFactory.getInstance().newInstance().replyHelpRequest(ID.getBigDecimal(id), comment);
  }
}
