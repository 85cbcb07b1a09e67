/*
 * Wraps one process value for scripts. Reading a property looks the name up among the value's
 * variables and returns a new variable wrapper carrying this object's assign date and dependency
 * path. Names that are not variables fall back to stored or prototype properties such as
 * registered functions, and otherwise raise a script error. Writes accept only function objects.
 * The value must be set before any read, since get() dereferences it directly.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.server.core.SymbolTable;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Provides scripting access to the persistent Java class Epv
 */
public class TWEpvScriptable extends ScriptableObject
{
  private static final long serialVersionUID = -4064698882831231631L;
  private static final Category logger = Logger.getLogger(TWEpvScriptable.class);

  private SymbolTable symbolTable = null;
  private Epv epv = null;
  private Date assignDate = null;
  private DependencyPath dependencyPath = null;

  public String getClassName()
  {
    return "TWEpv";
  }

  public Object get(String name, Scriptable start)
  {
    if (logger.isDebugEnabled())
      logger.debug("BEGIN: get(), name = " + name);

    EpvVar epvVar = null;
    List<EpvVar> vars = epv.getEpvVars();
    // Matching is case-sensitive and stops at the first variable with that name. A variable
    // therefore shadows any function of the same name.
    for (int i = 0; i < vars.size(); i++)
    {
      EpvVar current = vars.get(i);
      if (name.equals(current.getVarName()))
      {
        epvVar = current;
        break;
      }
    }
    if (epvVar == null)
    {
      // Falls back to properties stored by put(), then to the prototype, so functions stay
      // callable on this object.
      Object stored = super.get(name, start);
      if (stored == NOT_FOUND && getPrototype() != null)
        stored = ScriptableObject.getProperty(getPrototype(), name);
      if (stored != NOT_FOUND)
        return stored;
      throw Context.reportRuntimeError("Cannot find EPV variable " + name);
    }

    // A new wrapper is built on every read, so two reads of the same name give distinct objects.
    TWEpvVariableScriptable result = JSHelper.newClass(TWEpvVariableScriptable.class, start);
    result.setEpvVar(epvVar);
    result.setAssignDate(assignDate);
    result.setDependencyPath(dependencyPath);
    return result;
  }

  public boolean has(String name, Scriptable start)
  {
    // every name is reported present; get() fails for unknown variables
    return true;
  }

  public SymbolTable getSymbolTable()
  {
    return symbolTable;
  }

  public void setSymbolTable(SymbolTable symbolTable)
  {
    this.symbolTable = symbolTable;
  }

  public Epv getEpv()
  {
    return epv;
  }

  public void setEpv(Epv epv)
  {
    this.epv = epv;
  }

  public Date getAssignDate()
  {
    return assignDate;
  }

  public void setAssignDate(Date assignDate)
  {
    this.assignDate = assignDate;
  }

  /**
   * The put() will raise an error whenever the user attempts to set a value to one of the
   * epv values. The only predefined things they can set are functions (i.e. the standard TW
   * object functions).
   */
  public void put(String name, Scriptable start, Object value)
  {
    if (logger.isDebugEnabled())
      logger.debug("BEGIN: put(), name = " + name + ", value = " + value);

    if (value instanceof FunctionObject)
    {
      super.put(name, start, value);
    }
    else
      throw Context.reportRuntimeError("Cannot assign values to Exposed Process Value variables directly. Use update() function...");
  }

  public void setEpvDependencyPath(DependencyPath path)
  {
    dependencyPath = path;
  }
}
