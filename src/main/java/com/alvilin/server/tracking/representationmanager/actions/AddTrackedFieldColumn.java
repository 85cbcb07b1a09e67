/*
 * Adds a column for one tracked field of a tracking group. It contributes one schema command
 * rendered from the add-tracked-field-column template and inherits its metadata command from
 * UpdateTrackedField.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.util.List;

import org.mozilla.javascript.Scriptable;

public class AddTrackedFieldColumn extends UpdateTrackedField {

  public AddTrackedFieldColumn(Table table, Column column) {
    super(table, column);
  }

  @Override
  public void addUpdateSchemaCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    // The new scope binds trackingGroup and trackedField for this table and column, plus
    // maxStringLength, for the template to use.
    Scriptable scope = defineScope(parentScope);
    commands.add(evaluateScript(templateProvider.getAddTrackedFieldColumnTemplate(), scope));
  }

  @Override
  public String toString() {
    // Only the names are printed, so two actions on the same group and field give the same text.
    return ("AddTrackedFieldColumn") +
        ("(trackingGroup=" + getTrackingGroup().getTrackingGroupName()) +
        (", trackedField=" + getTrackedField().getTrackedFieldName()) +
        (")");
  }

}
