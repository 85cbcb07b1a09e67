/*
 * Moves a tracking group into its own table through the phases of RepresentationAction. The schema
 * phase creates the table and the data phase copies the group's data into it. The drop phase
 * removes the group's view and its old table. The rename phase gives the new table its final name
 * and adds the constraints, and the metadata phase records renamed fields, then the group, then
 * marks the group up to date. The rename phase changes the Table's name fields, so later phases
 * see the swapped names.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.util.List;

import org.mozilla.javascript.Scriptable;

public class ConsolidateTrackingGroup extends TrackingGroupAction {

  public ConsolidateTrackingGroup(Table table) {
    super(table);
  }

  @Override
  public void addUpdateSchemaCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    Scriptable scope = defineScope(parentScope);
    commands.add(evaluateScript(templateProvider.getCreateTrackingGroupTableTemplate(), scope));
  }

  @Override
  public void addUpdateDataCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    Scriptable scope = defineScope(parentScope);
    commands.add(evaluateScript(templateProvider.getCopyTrackingGroupDataTemplate(), scope));
  }


  @Override
  public void addDropCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    Table table = getTable();
    // The view name is the schema prefix taken from the new table name, followed by the tracking
    // group name, so a group SALES with new table PERF.TMP_1 gives DROP VIEW PERF.SALES.
    commands.add("DROP VIEW " + getTablePrefix() + table.getTrackingGroupName());
    Scriptable scope = defineScope(parentScope);
    commands.add(evaluateScript(templateProvider.getDropOldTrackingGroupTableTemplate(), scope));
  }

  @Override
  public void addRenameCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {

    final Scriptable scope = defineScope(parentScope);
    final Table table = getTable();

    // The prefix is read here, before the name swap below, so it comes from the new table name as
    // it stood before this method ran.
    final String tablePrefix = getTablePrefix();
    // The configured prefix plus the group name is cut to 30 characters before the schema prefix
    // is added; for example, prefix TRK_ and a 30-character group name make 34 characters, cut to
    // 30, and PERF. then makes the full name 35 characters.
    String tableName = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getTableNamePrefix() + table.getTrackingGroupName();
    if (tableName.length() > 30) {
      tableName = tableName.substring(0, 30);
    }
    tableName = tablePrefix + tableName;
    // After these two calls, getTableName returns the former new name (the table created earlier)
    // and getNewTableName returns the computed final name. Only then is the rename template
    // rendered.
    table.setTableName(table.getNewTableName());
    table.setNewTableName(tableName);
    commands.add(evaluateScript(templateProvider.getRenameTrackingGroupTableTemplate(), scope));
    List<EmbededJScript> addConstraints = templateProvider.getAddTrackingGroupTableConstraintsTemplates();
    // Constraint commands follow the rename in the order the provider lists them.
    for (EmbededJScript script : addConstraints) {
      commands.add(evaluateScript(script, scope));
    }
  }

  @Override
  public void addUpdateMetadataCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    Scriptable scope = defineScope(parentScope);
    List<Column> columns = getTable().getColumns();
    for (Column column : columns) {
      // Only columns with a new column name get a field metadata command, and each one builds its
      // own scope from parentScope rather than sharing this one.
      if (column.getNewColumnName() != null) {
        new UpdateTrackedField(getTable(), column).addUpdateMetadataCommands(commands, templateProvider, parentScope);
      }
    }
    commands.add(evaluateScript(templateProvider.getUpdateTrackingGroupMetadataTemplate(), scope));
    // The status change comes after the group metadata update in the same command list.
    commands.add(evaluateScript(templateProvider.getChangeTrackingGroupStatusToUpToDate(), scope));
  }


  /**
   * Returns everything up to and including the first dot of the new table name, so PERF.TRK_SALES
   * gives PERF., and a name with no dot gives an empty string.
   */
  private String getTablePrefix() {
    String name = getTable().getNewTableName();
    int pos = name.indexOf('.');
    if (pos != -1) {
      return name.substring(0, pos + 1);
    }
    return "";
  }


  @Override
  public String toString() {
    return ("ConsolidateTrackingGroup") +
        ("(trackingGroup=" + getTable().getTrackingGroupName()) +
        (")");
  }

}
