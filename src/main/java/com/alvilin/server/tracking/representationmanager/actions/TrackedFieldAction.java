/*
 * Base for actions on a single column of a tracking group. It holds the table and column and binds
 * both to script scopes as trackingGroup and trackedField.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.server.tracking.representationmanager.scriptable.TrackingGroupScr;

import org.mozilla.javascript.Scriptable;

public abstract class TrackedFieldAction extends RepresentationAction {

  private Table table;

  private Column column;

  protected TrackedFieldAction(Table table, Column column) {
    this.table = table;
    this.column = column;
  }

  public Column getTrackedField() {
    return column;
  }

  public Table getTrackingGroup() {
    return table;
  }

  @Override
  protected void defineScriptObjects(Scriptable scope) {
    // The group object is bound first because the field object is looked up inside it.
    TrackingGroupScr trackingGroupScr = defineTrackingGroupScr(scope, table);
    definedTrackedFieldScr(scope, trackingGroupScr, column);
  }

}
