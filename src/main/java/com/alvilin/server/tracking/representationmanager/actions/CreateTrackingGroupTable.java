/*
 * Creates a tracking group's table and records its metadata. The schema phase renders the
 * create-table template and then each constraint template from one shared scope. The metadata
 * phase adds a field metadata command for each column that has a new column name, followed by the
 * group metadata update.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.util.List;

import org.mozilla.javascript.Scriptable;

public class CreateTrackingGroupTable extends TrackingGroupAction {

  public CreateTrackingGroupTable(Table table) {
    super(table);
  }

  @Override
  public void addUpdateSchemaCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    Scriptable scope = defineScope(parentScope);
    commands.add(evaluateScript(templateProvider.getCreateTrackingGroupTableTemplate(), scope));
    List<EmbededJScript> addConstraints = templateProvider.getAddTrackingGroupTableConstraintsTemplates();
    // Constraint commands come after the create command, in the order the provider lists them.
    for (EmbededJScript script : addConstraints) {
      commands.add(evaluateScript(script, scope));
    }
  }

  @Override
  public void addUpdateMetadataCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    List<Column> columns = getTable().getColumns();
    for (Column column : columns) {
      // Columns without a new column name produce no field metadata command.
      if (column.getNewColumnName() != null) {
        new UpdateTrackedField(getTable(), column).addUpdateMetadataCommands(commands, templateProvider, parentScope);
      }
    }

    // The group metadata command is built after the loop, so it always follows the field commands
    // in the list.
    Scriptable scope = defineScope(parentScope);
    commands.add(evaluateScript(templateProvider.getUpdateTrackingGroupMetadataTemplate(), scope));
  }

  @Override
  public String toString() {
    return ("CreateTrackingGroupTable") +
        ("(trackingGroup=" + getTable().getTrackingGroupName()) +
        (")");
  }

}
