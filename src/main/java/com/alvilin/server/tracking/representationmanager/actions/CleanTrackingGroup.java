/*
 * Removes a tracking group in three phases. The data phase renders one cleanup command for
 * tracking point values. The metadata phase renders five removal commands that all share one
 * scope. The schema phase drops the group's table unless that table is the shared
 * LSW_TRACKED_VALUE table.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.util.List;

import org.mozilla.javascript.Scriptable;

public class CleanTrackingGroup extends TrackingGroupAction {

  public CleanTrackingGroup(Table table) {
    super(table);
  }

  @Override
  public void addUpdateDataCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    Scriptable scope = defineScope(parentScope);
    commands.add(evaluateScript(templateProvider.getCleanTrackingPointValueDataTemplate(), scope));
  }

  @Override
  public void addUpdateMetadataCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    Scriptable scope = defineScope(parentScope);
    // The five metadata removals are emitted in this fixed order, with the tracking group's own
    // metadata removed last.
    commands.add(evaluateScript(templateProvider.getRemoveTrackedFieldUseMetadataTemplate(), scope));
    commands.add(evaluateScript(templateProvider.getRemoveTrackedFieldMetadataTemplate(), scope));
    commands.add(evaluateScript(templateProvider.getRemoveTimingIntervalBoundMetadataTemplate(), scope));
    commands.add(evaluateScript(templateProvider.getRemoveTrackingPointMetadataTemplate(), scope));
    commands.add(evaluateScript(templateProvider.getRemoveTrackingGroupMetadataTemplate(), scope));
  }

  @Override
  public void addUpdateSchemaCommands(List<String> commands, TemplateProvider templateProvider, Scriptable parentScope) throws AlraNoException {
    // Any schema qualifier is stripped before the comparison; with lastIndexOf,
    // PERF.LSW_TRACKED_VALUE becomes LSW_TRACKED_VALUE, so a prefixed shared table is still
    // recognised.
    String oldTableName = getTable().getTableName();
    if (oldTableName.indexOf('.') >= 0) {
      oldTableName = oldTableName.substring(oldTableName.lastIndexOf('.') + 1);
    }
    // A group stored in the shared LSW_TRACKED_VALUE table gets no drop command, since dropping
    // that table would affect every group in it.
    if (!"LSW_TRACKED_VALUE".equals(oldTableName)) {
      Scriptable scope = defineScope(parentScope);
      commands.add(evaluateScript(templateProvider.getDropOldTrackingGroupTableTemplate(), scope));
    }
  }

  @Override
  public String toString() {
    return ("CleanTrackingGroup") +
        ("(trackingGroup=" + getTable().getTrackingGroupName()) +
        (")");
  }

}
