/*
 * Base class for actions that contribute SQL commands, one method per phase: schema, data, drop,
 * rename and metadata. Each phase method appends rendered commands to a caller-owned list and does
 * nothing by default. Subclasses build a JavaScript scope with defineScope, which chains a fresh
 * object to the parent scope, binds the subclass's scriptable objects through defineScriptObjects
 * and adds maxStringLength. Templates are then run against that scope by evaluateScript, which
 * turns the result into the command string.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.client.persistence.tracking.View;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.server.tracking.representationmanager.scriptable.TrackedFieldScr;
import com.alvilin.server.tracking.representationmanager.scriptable.TrackingGroupScr;
import com.alvilin.server.tracking.representationmanager.scriptable.ViewScr;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.util.List;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

public abstract class RepresentationAction {

  /**
   * Each phase hook is a no-op here, so an action adds commands only for the phases it overrides.
   */
  public void addUpdateSchemaCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
  }

  public void addUpdateDataCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
  }

  public void addDropCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
  }

  public void addRenameCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
  }

  public void addUpdateMetadataCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
  }

  /**
   * The Rhino context is entered before the script runs and exited in the finally block, so it is
   * released even when the script throws. A JavaScriptException is converted to AlraNoException.
   */
  protected String evaluateScript(EmbededJScript script, Scriptable scope) throws AlraNoException {
    JavaScriptContext cx = JavaScriptContext.enter();
    try {
      Object result = script.exec(cx.getRhinoContext(), scope);
      return JavaScriptContext.toString(result);
    }
    catch (JavaScriptException e) {
      throw AlraNoException.asAlraNoException(e);
    }
    finally {
      JavaScriptContext.exit();
    }
  }

  protected Scriptable newScope(Scriptable parentScope) throws AlraNoException {
    // Names not defined on the new object are looked up through the parent scope, so shared values
    // stay visible without being copied.
    Scriptable scope = new NativeObject();
    scope.setParentScope(parentScope);
    return scope;
  }

  protected Scriptable defineScope(Scriptable parentScope) throws AlraNoException {
    Scriptable scope = newScope(parentScope);
    defineScriptObjects(scope);
    // maxStringLength is put after defineScriptObjects, so it replaces any value of the same name
    // that a subclass bound there.
    scope.put("maxStringLength", scope, TWConfiguration.getInstance().getPerformanceServer().getMaxLengthOfStringColumns());
    return scope;
  }

  protected void defineScriptObjects(Scriptable scope) throws AlraNoException {
  }

  protected TrackingGroupScr defineTrackingGroupScr(Scriptable scope, Table table) {
    TrackingGroupScr trackingGroupScr = JSHelper.newClass(TrackingGroupScr.class, scope);
    trackingGroupScr.initialize(table);
    scope.put("trackingGroup", scope, trackingGroupScr);
    return trackingGroupScr;
  }

  protected TrackedFieldScr definedTrackedFieldScr(Scriptable scope, TrackingGroupScr trackingGroupScr, Column column) {
    // The field object is found inside the group object by the column's external unique id, so the
    // group object must be defined first.
    TrackedFieldScr trackedFieldScr = trackingGroupScr.findField(column.getExternalUniqueId());
    scope.put("trackedField", scope, trackedFieldScr);
    return trackedFieldScr;
  }

  protected ViewScr defineViewScr(Scriptable scope, View view) {
    ViewScr viewScr = JSHelper.newClass(ViewScr.class, scope);
    viewScr.initialize(view);
    // Templates reach this object under the name view.
    scope.put("view", scope, viewScr);
    return viewScr;
  }

}
