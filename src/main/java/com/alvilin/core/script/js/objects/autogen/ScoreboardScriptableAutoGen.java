/*
 * Exposes a Scoreboard persistent object to Rhino JavaScript as a host class named "Scoreboard".
 * Scripts get one through `new Scoreboard()` or `Scoreboard.findByPrimaryKey(id)`. Both paths
 * attach the wrapped object with setScoreboard, and every property accessor and function then
 * delegates to that field. Lookup and save use the current thread's versioning context from
 * VersionedAccess, while remove uses the context held by the object itself. passivateJSObject
 * stores the id and the modified flag as object data, and activateJSObject later reloads the
 * object from those two values.
 */
package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardFactory;
import com.alvilin.client.persistence.ScoreboardReportLink;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.STPersistentObjectScriptable;
import com.alvilin.core.script.js.objects.ScoreboardReportLinkScriptable;
import com.alvilin.core.script.js.objects.ScoreboardScriptable;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class ScoreboardScriptableAutoGen extends STPersistentObjectScriptable
{
  public static final String className = "Scoreboard";
  /**
   * Stays null until setScoreboard runs. Every jsGet, jsSet and jsFunction member dereferences it,
   * so it must be set through one of the two creation paths before scripts use the object.
   */
  protected Scoreboard scoreboard = null;

  /**
   * Rhino constructor hook: the arguments are ignored and a fresh Scoreboard comes from the
   * factory. Nothing is persisted here; the script has to call save() for that.
   */
  public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
  {
    ScoreboardScriptable scriptable = new ScoreboardScriptable();
    scriptable.setScoreboard(ScoreboardFactory.getInstance().createScoreboard());
    return scriptable;
  }

  public static Scriptable jsStaticFunction_findByPrimaryKey(Context cx, Scriptable thisObj, Object[] args,
      Function funObj)
  {
    // Only args[0] is read, and any extra arguments are ignored.
    if (args.length < 1)
      throw Context.reportRuntimeError("Must supply an ID");
    // The argument is coerced to a JS string, parsed as an external ID string, then cast to a
    // Scoreboard-typed ID.
    ID<POType.Scoreboard> id = POType.Scoreboard.cast(ID.fromExternalString(Context.toString(args[0])));
    ScoreboardScriptable scriptable = JSHelper.newClass(ScoreboardScriptable.class, thisObj);
    try
    {
      VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
      Scoreboard po = ScoreboardFactory.getInstance().findByPrimaryKey(context, id);
      scriptable.setScoreboard(po);
      return scriptable;
    }
    catch (AlraNoException twe)
    {
      // Turns the checked AlraNoException into a JavaScript runtime error that carries the key and
      // the cause, so scripts see an ordinary thrown error.
      throw Context.reportRuntimeError("findByPrimaryKey failed for key " + id + " with error " + twe);
    }
  }

  public void jsFunction_remove()
  {
    try
    {
      // Uses the scoreboard's own versioning context rather than the thread context that find and
      // save use.
      ScoreboardFactory.getInstance().remove(scoreboard.getVersioningContext(), scoreboard.getId());
    }
    catch (AlraNoException twe)
    {
      throw Context.reportRuntimeError("remove failed for " + scoreboard + " with error " + twe);
    }
  }

  public void jsFunction_save()
  {
    try
    {
      VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
      // The factory's save takes an AbstractLibraryPO, so the wrapped object is cast to that type
      // before saving.
      ScoreboardFactory.getInstance().save(context, (AbstractLibraryPO) scoreboard);
    }
    catch (AlraNoException twe)
    {
      throw Context.reportRuntimeError("save failed for " + scoreboard + " with error " + twe);
    }
  }

  public void activateJSObject()
  {
    // Reads back the two entries written by passivateJSObject, so that method must have run first.
    // If the flag is missing, unboxing it on the next lines throws a NullPointerException.
    ID<POType.Scoreboard> id = (ID<POType.Scoreboard>) getObjectData("id");
    Boolean modified = (Boolean) getObjectData("isLocallyModified");
    // Reloading replaces the wrapped object with the stored copy, so an object with local changes
    // is refused instead of silently losing those edits.
    if (modified.booleanValue())
      throw Context.reportRuntimeError("activateJSObject trying to activate a modified Scoreboard with key " + id);
    try
    {
      VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
      Scoreboard po = ScoreboardFactory.getInstance().findByPrimaryKey(context, id);
      setScoreboard(po);
    }
    catch (AlraNoException twe)
    {
      throw Context.reportRuntimeError("activateJSObject failed for key " + id + " with error " + twe);
    }
  }

  public void passivateJSObject()
  {
    setObjectData("id", scoreboard.getId());
    // Stored as a Boolean object because object data holds objects; activateJSObject casts it back
    // and unboxes it.
    setObjectData("isLocallyModified", (scoreboard.isLocallyModified()) ? Boolean.TRUE : Boolean.FALSE);
  }

  @Override
  public String getClassName()
  {
    return className;
  }

  @Override
  public AbstractPO getPO()
  {
    // Exposes the wrapped object to the base class as a generic persistent object.
    return (AbstractPO) scoreboard;
  }

  public void setScoreboard(Scoreboard scoreboard)
  {
    this.scoreboard = scoreboard;
  }

  /**
   * Read-only in scripts because no jsSet_scoreboardId exists; the ID is returned in its external
   * string form.
   */
  public String jsGet_scoreboardId()
  {
    return ID.toExternalString(scoreboard.getScoreboardId());
  }

  public String jsGet_title()
  {
    return scoreboard.getTitle();
  }

  public void jsSet_title(String value)
  {
    scoreboard.setTitle(value);
  }

  public String jsGet_layoutRef()
  {
    return Reference.toExternalString(scoreboard.getLayoutRef());
  }

  /**
   * Parses the script's string as an external Reference and casts it to a Layout reference.
   * participantRef below follows the same pattern with the Participant type.
   */
  public void jsSet_layoutRef(String value)
  {
    scoreboard.setLayoutRef(POType.Layout.cast(Reference.fromExternalString(value)));
  }

  public String jsGet_participantRef()
  {
    return Reference.toExternalString(scoreboard.getParticipantRef());
  }

  public void jsSet_participantRef(String value)
  {
    scoreboard.setParticipantRef(POType.Participant.cast(Reference.fromExternalString(value)));
  }

  public String jsGet_cssOverride()
  {
    return scoreboard.getCssOverride();
  }

  public void jsSet_cssOverride(String value)
  {
    scoreboard.setCssOverride(value);
  }

  public boolean jsGet_enabled()
  {
    return scoreboard.getEnabled();
  }

  public void jsSet_enabled(boolean value)
  {
    scoreboard.setEnabled(value);
  }

  public String jsGet_reportTitle()
  {
    return scoreboard.getReportTitle();
  }

  public void jsSet_reportTitle(String value)
  {
    scoreboard.setReportTitle(value);
  }

  public String jsGet_alertTitle()
  {
    return scoreboard.getAlertTitle();
  }

  public void jsSet_alertTitle(String value)
  {
    scoreboard.setAlertTitle(value);
  }

  public String jsGet_name()
  {
    return scoreboard.getName();
  }

  public void jsSet_name(String value)
  {
    scoreboard.setName(value);
  }

  public String jsGet_description()
  {
    return scoreboard.getDescription();
  }

  public void jsSet_description(String value)
  {
    scoreboard.setDescription(value);
  }

  public String jsGet_guid()
  {
    return scoreboard.getGuid();
  }

  public void jsSet_guid(String value)
  {
    scoreboard.setGuid(value);
  }

  /**
    simple get, exposes underlying resource data
  */
  public java.sql.Timestamp jsGet_lastModified()
  {
    return scoreboard.getLastModified();
  }

  /**
    simple get, exposes underlying resource data
  */
  public String jsGet_lastModifiedByUserId()
  {
    return ID.toExternalString(scoreboard.getLastModifiedByUserId());
  }

  public Scriptable jsFunction_getScoreboardReportLinks()
  {
    List objectList = scoreboard.getScoreboardReportLinks();
    // A new wrapper list is built on each call, so scripts get fresh scriptables every time, not
    // cached ones.
    List scriptableList = new ArrayList();
    for (Iterator it = objectList.iterator(); it.hasNext();)
    {
      ScoreboardReportLinkScriptable scriptable = new ScoreboardReportLinkScriptable();
      scriptable.setScoreboardReportLink((ScoreboardReportLink) it.next());
      // Each child wraps one link and has this scoreboard scriptable as its parent.
      scriptable.setParent(this);
      scriptableList.add(scriptable);
    }
    // Converts the wrappers into a JS array scoped to this object; a scoreboard with no links
    // yields an empty array.
    return JSHelper.collectionToJSArray(scriptableList, this);
  }

  public Scriptable jsFunction_addScoreboardReportLink()
  {
    // The scoreboard itself creates and attaches the new link, and the wrapper is returned so the
    // script can fill in its fields.
    ScoreboardReportLink subPO = scoreboard.addScoreboardReportLink();
    ScoreboardReportLinkScriptable scriptable = new ScoreboardReportLinkScriptable();
    scriptable.setScoreboardReportLink(subPO);
    scriptable.setParent(this);
    return scriptable;
  }

}
