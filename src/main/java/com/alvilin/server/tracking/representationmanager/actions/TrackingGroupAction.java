/*
 * Base for actions on a whole tracking group. It holds the Table and binds it into each script
 * scope as trackingGroup.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.Table;

import org.mozilla.javascript.Scriptable;

public abstract class TrackingGroupAction extends RepresentationAction {

  private Table table;

  protected TrackingGroupAction(Table table) {
    this.table = table;
  }

  public Table getTable() {
    return table;
  }

  @Override
  protected void defineScriptObjects(Scriptable scope) {
    defineTrackingGroupScr(scope, table);
  }

}
