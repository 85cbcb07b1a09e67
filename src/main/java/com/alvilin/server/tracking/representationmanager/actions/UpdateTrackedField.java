/*
 * Renders one metadata command that records a tracked field, using trackingGroup and trackedField
 * bound for its table and column. Other actions also create instances of this class to add field
 * metadata for columns that have a new column name.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.util.List;

import org.mozilla.javascript.Scriptable;

public class UpdateTrackedField extends TrackedFieldAction {

  public UpdateTrackedField(Table table, Column column) {
    super(table, column);
  }

  @Override
  public void addUpdateMetadataCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    // A fresh scope is built on each call from the parent scope passed in, so repeated calls do
    // not share bindings.
    Scriptable scope = defineScope(parentScope);
    commands.add(evaluateScript(templateProvider.getUpdateTrackedFieldMetadataTemplate(), scope));
  }

  @Override
  public String toString() {
    return ("UpdateTrackedField") +
        ("(trackingGroup=" + getTrackingGroup().getTrackingGroupName()) +
        (", trackedField=" + getTrackedField().getTrackedFieldName()) +
        (")");
  }

}
