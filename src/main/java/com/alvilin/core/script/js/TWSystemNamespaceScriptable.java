/*
 * Exposes the "system" namespace to scripts running on Mozilla Rhino, through methods named with
 * Rhino's jsFunction_, jsGet_ and jsSet_ prefixes. Current-user details come from the security
 * delegate, while locale, time zone, role and task values come from the thread's execution
 * context, so those members only work on a thread that has one. The symbol table set through
 * setSymbolTable backs allVars and the lazily built symbol map, so it must be set before either is
 * used. createFromPointySql runs a cached script to produce SQL, loads the rows it returns, and
 * copies selections over from a previous value. Most failures reach the script as runtime errors
 * through Context.reportRuntimeError.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.User;
import com.alvilin.client.persistence.UserFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.core.TWObject;
import com.alvilin.core.TWObjectFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.objects.UserScriptable;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.SymbolTable;
import com.alvilin.server.core.TaskCore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * AlraNo System Scriptable
 */
public class TWSystemNamespaceScriptable extends AbstractTWSystemScriptable implements SymbolTableAware<SymbolTable>
{
  private static final long serialVersionUID = -485681920314579648L;

  private static final Logger log = Logger.getLogger(TWSystemNamespaceScriptable.class);

  /**
   * Stays null until setSymbolTable is called; allVars and getSymbolMap both read it.
   */
  private SymbolTable symbolTable = null;
  /**
   * Built once, on the first getSymbolMap call, from whatever symbolTable held then; a later
   * setSymbolTable does not rebuild it.
   */
  private JavascriptSymbolMapInterface symbolMap = null;
  private Map<String, EmbededJScript> cachedScripts;

  /**
   * Constructor
   */
  public TWSystemNamespaceScriptable()
  {
    // Keys are the raw query strings, and a WeakHashMap may drop an entry once its key string is
    // no longer strongly referenced, in which case the script is simply built again.
    cachedScripts = new WeakHashMap<String, EmbededJScript>();
  }

  /**
   * Register the namespaces available to this object.
   */
  public void registerNamespaces()
  {
    super.registerNamespaces();
    registerNamespace("user", new NamespaceScriptableFactory<UserScriptable>()
    {
      @Override
      public UserScriptable create(Scriptable scope)
      {
        UserScriptable userScriptable = null;
        try {
          // Both arguments are passed as null, which asks the delegate for the current caller's
          // information.
          UserInfo userInfo = SecurityDelegateFactory.getInstance().newInstance().getUserInformation(null, null);
          userScriptable = OrgScriptable.getUserScriptable(userInfo, scope);
        }
        catch (AlraNoException te) {
          // Turns the checked exception into a script-level error with the same message.
          throw Context.reportRuntimeError(te.getMessage());
        }
        return userScriptable;
      }
    });
  }

  /**
   * Returns name of this class type.
   */
  public String getClassName()
  {
    return "TWSystem";
  }

  protected String getNSName()
  {
    return "system";
  }

  public SymbolTable getSymbolTable()
  {
    return symbolTable;
  }

  public void setSymbolTable(SymbolTable symbolTable)
  {
    this.symbolTable = symbolTable;
  }

  public NativeArray jsFunction_allVars()
  {
    // Lists the symbol table's variables under the "system" namespace name, as a JavaScript array
    // in this object's parent scope.
    return Utilities.getAllVarsAsJSArray(symbolTable, getNSName(), getParentScope());
  }

  /**
   * Reassign a task given the task id and user name.
   */
  public void jsFunction_reassignTask(String taskIdStr, String reassignTo, boolean resetTask)
  {
    try {
      // A non-numeric id throws NumberFormatException here; the catch below reports it to the
      // script as a runtime error.
      BigDecimal taskId = new BigDecimal(taskIdStr);
      if (log.isDebugEnabled())
        log.debug("reassignTask(...) taskId=" + taskId + " reassignTo=" + reassignTo + " resetTask=" + resetTask);
      TaskCore.reassignTask(taskId, reassignTo, resetTask);
    }
    catch (Exception e) {
      throw Context.reportRuntimeError(e.getMessage());
    }
  }

  public Object jsFunction_toString()
  {
    return "[TWSystem]";
  }

  /*
   * Unique to system namespace -> user
   */

  public UserScriptable jsGet_user() throws AlraNoException
  {
    // Unlike the "user" namespace, this getter loads the User record by id before wrapping it, and
    // AlraNoException propagates instead of becoming a script error.
    ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
    User u = UserFactory.getInstance().findByPrimaryKey(userId);

    UserScriptable userScriptable = JSHelper.newClass(UserScriptable.class, this);
    userScriptable.setId(u.getUserId());
    return userScriptable;
  }

  /*
   * Unique to system namespace -> user_id
   */

  public String jsGet_user_id() throws AlraNoException
  {
    ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
    // Returns the id's numeric value as a decimal string, so an id of 1024 becomes "1024".
    return ID.getBigDecimal(userId).toString();
  }

  /*
   * Unique to system namespace -> user_loginName
   */

  public String jsGet_user_loginName() throws AlraNoException
  {
    UserInfo userInfo = SecurityDelegateFactory.getInstance().newInstance().getUserInformation(null, null);
    return userInfo.getUsername();
  }

  /*
   * Unique to system namespace -> user_fullName
   */

  public String jsGet_user_fullName() throws AlraNoException
  {
    UserInfo userInfo = SecurityDelegateFactory.getInstance().newInstance().getUserInformation(null, null);
    return userInfo.getFullname();
  }

  /*
   * Unique to system namespace -> user_locale
   */

  public String jsGet_user_locale()
  {
    ExecutionContext executionContext = ExecutionContextRegistry.getExecutionContext();
    // Locale.toString form, such as "en_US" for language en and country US.
    return executionContext.getUserLocale().toString();
  }

  /*
   * Unique to system namespace -> user_localeDescription
   */

  public String jsGet_user_localeDescription()
  {
    ExecutionContext executionContext = ExecutionContextRegistry.getExecutionContext();
    // The locale's name is rendered in that same locale, so French (France) is returned in French
    // rather than in the server's default language.
    return executionContext.getUserLocale().getDisplayName(executionContext.getUserLocale());
  }

  /*
   * Unique to system namespace -> user_locale
   */

  public void jsSet_user_locale(String locale)
  {
    ExecutionContext executionContext = ExecutionContextRegistry.getExecutionContext();
    // Splits on underscores: "en_US_POSIX" gives en, US and POSIX, while "de" gives de with an
    // empty country and variant. An empty string throws NoSuchElementException, which is not
    // caught here.
    StringTokenizer tok = new StringTokenizer(locale, "_");
    String language = tok.nextToken();
    String country = "";
    String variant = "";

    if (tok.hasMoreElements())
      country = tok.nextToken();
    // Any tokens after the third are ignored, so "a_b_c_d" drops "d".
    if (tok.hasMoreElements())
      variant = tok.nextToken();

    // Replaces the locale on the shared execution context, so the later locale getters return the
    // new value.
    executionContext.setUserLocale(new Locale(language, country, variant));
  }

  /*
   * Unique to system namespace -> user_localeCountry
   */

  public String jsGet_user_localeCountry() throws AlraNoException
  {
    return ExecutionContextRegistry.getExecutionContext().getUserLocale().getCountry();
  }

  /*
   * Unique to system namespace -> user_localeLanguage
   */

  public String jsGet_user_localeLanguage() throws AlraNoException
  {
    return ExecutionContextRegistry.getExecutionContext().getUserLocale().getLanguage();
  }

  /*
   * Unique to system namespace -> user_timeZone
   */

  public String jsGet_user_timeZone() throws AlraNoException
  {
    // Returns the zone identifier, for example "Europe/Paris", not an offset.
    return ExecutionContextRegistry.getExecutionContext().getUserPreference().getTimeZone().getID();
  }

  /*
   * Unique to system namespace -> user_timeZoneOffset
   */

  public String jsGet_user_timeZoneOffset() throws AlraNoException
  {
    // getRawOffset is in milliseconds and excludes daylight saving, so UTC+1 gives "3600000" in
    // both summer and winter.
    return Integer.toString(ExecutionContextRegistry.getExecutionContext().getUserPreference().getTimeZone().getRawOffset());
  }

  /**
   * Returns true if the current user is a member of the specified role.
   * 
   * @param roleName name of role to be tested.
   * @return true if in role, false otherwise.
   */

  public boolean jsFunction_isUserInRole(String roleName)
  {
    try {
      // Accepts either form of the name: "ROLE:Managers" and "Managers" both look up the group
      // "Managers".
      if (roleName.startsWith("ROLE:"))
        roleName = roleName.substring("ROLE:".length());

      ExecutionContext executionContext = ExecutionContextRegistry.getExecutionContext();
      // The user id comes from the execution context here, not from the security delegate as in
      // the user getters above.
      ID<POType.User> userId = ID.get((POType.WithNumericID) POType.User, executionContext.getUserId());
      UserGroup userGroup = GroupCore.getOrCreateGroup(roleName);

      boolean result = false;
      // A found group returns the membership result directly, so the debug line below runs only
      // when no group came back and always logs false.
      if (userGroup != null) {
        return SecurityDelegateFactory.getInstance().newInstance().isMemberOf(userId, userGroup.getId());
      }

      if (log.isDebugEnabled()) {
        log.debug("jsFunction_isUserInRole(" + roleName + ") userId " + userId + " userGroup " + userGroup + " -> " + result);
      }
      return result;
    }
    catch (Exception e) {
      // Any failure, including a null roleName, reaches the script as a runtime error.
      throw Context.reportRuntimeError(e.getMessage());
    }
  }

  public Scriptable jsFunction_createFromPointySql(
      String variableTypeName,
      String jndiName,
      String sqlQuery,
      Object oldValue)
  {
    // Runs the query script in the scope of the runner that is active on this thread.
    Scriptable scope = JavaScriptRunner.getThreadsCurrentRunner().getScope();
    EmbededJScript script = cachedScripts.get(sqlQuery);
    if (script == null)
    {
      // The cache key stays the escaped text, but the script is built from the XML-unescaped form,
      // so "&lt;" in the key becomes "<" in the code.
      script = new EmbededJScript(StringEscapeUtils.unescapeXml(sqlQuery));
      cachedScripts.put(sqlQuery, script);
    }
    try
    {
      VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();
      // The script's result, turned into a string, is the SQL text that gets executed.
      Object scriptResult = script.exec(Context.getCurrentContext(), scope);
      String sql = JavaScriptContext.toString(scriptResult);
      // Runs the SQL with an empty parameter list.
      TWObject data = TWObjectFactory.createFromSql(context, variableTypeName, jndiName, sql, new ArrayList<Object>());
      TWObjectScriptable result = new TWObjectScriptable();
      result.setTWObject(data);
      // Selections are copied only when the previous value wraps a TWObject; a null or any other
      // type leaves the new list with no selections.
      if (oldValue != null && oldValue instanceof TWObjectScriptable)
      {
        TWObject newObject = result.getTWObject();
        // When the query returns no rows, nothing is selected.
        TWObject[] newTWSubObjects = newObject.getUnmodifiableArray().toArray(new TWObject[0]);
        if (newTWSubObjects.length > 0)
        {
          TWObject oldObject = ((TWObjectScriptable) oldValue).getTWObject();
          // The first new row's property names are used to compare every row, old and new.
          String[] propertyNames = newTWSubObjects[0].getPropertyNames().toArray(new String[0]);
          List<Object> selected = oldObject.listAllSelected();
          // For each previously selected row, the first new row whose compared properties all
          // match gets its index selected.
          for (Object o : selected)
          {
            TWObject oldTWSubObject = (TWObject) o;
            for (int i = 0; i < newTWSubObjects.length; i++)
            {
              TWObject newTWSubObject = newTWSubObjects[i];
              boolean isEquals = true;
              for (int x = 0; x < propertyNames.length; x++)
              {
                Object oldProperty = oldTWSubObject.getPropertyValue(propertyNames[x]);
                Object newProperty = newTWSubObject.getPropertyValue(propertyNames[x]);
                // A null old property counts as a match, so an old row {id: 3, name: null} matches
                // a new row {id: 3, name: "x"}.
                if (oldProperty != null && !oldProperty.equals(newProperty))
                {
                  isEquals = false;
                  break;
                }
              }
              if (isEquals)
              {
                newObject.listAddSelected(i);
                // Stops at the first match, so each old selected row selects at most one new row.
                break;
              }
            }
          }
        }
      }
      return result;
    }
    catch (Exception e)
    {
      throw Context.reportRuntimeError(e.getMessage());
    }
  }

  /**
   * Cancelling a step by ID is not supported; always reports a runtime error.
   * 
   * @param stepId ID of the step.
   */
  public void jsFunction_cancelStep(int stepId) throws AlraNoException
  {
    throw Context.reportRuntimeError(MessageCache.getInstance().getMessage(
        "bpd.runtime.engine.js.TWSystemScriptable.unsupported",
        new Object[] { "cancelStep" }));
  }
  
  /**
   * This method does nothing.
   */
  public void jsFunction_rescheduleTimer(String timerId, Object newDate) throws AlraNoException {}
  
  /**
   * This method does nothing.
   */
  public void jsFunction_touchVariable(String name) {}

  /**
   * Return a scriptable that wraps the task currently executing within this thread.
   */
  public TWTaskScriptable jsGet_currentTask() throws AlraNoException
  {
    // Reads the execution context bound to the current thread.
    JSExecutionContext execContext = JSExecutionContext.ThreadExecutionContext.getContext();
    Task task = null;

    try
    {
      // A WorkflowManagerException is treated the same as having no task, so the getter returns
      // null instead of failing the script.
      task = execContext.getTask();
    }
    catch (WorkflowManagerException wfmException)
    {
      // no task available; fail gracefully without rethrowing the exception
      task = null;
    }

    if (task == null)
      return null;

    TWTaskScriptable result = new TWTaskScriptable(task);
    // Binds the wrapper to this object's scope before handing it back to the script.
    JSHelper.initJSObject(result, this);
    return result;
  }
  
  /**
   * Return the Id of the task currently executing within this thread.
   */
  public String jsGet_task_id()
  {
    try
    {
      Task task = JSExecutionContext.ThreadExecutionContext.getContext().getTask();
      // Returns the task's numeric id as a string, or null when no task is running.
      return task != null ? ID.getBigDecimal(task.getId()).toString() : null;
    }
    catch (WorkflowManagerException e)
    {
      // no task available; fail gracefully without rethrowing the exception
      return null;
    }
  }

  @Override
  protected JavascriptSymbolMapInterface getSymbolMap()
  {
    if (symbolMap == null)
      symbolMap = new SymbolTableSymbolMap(getNSName(), symbolTable, true);
    return symbolMap;
  }

}
