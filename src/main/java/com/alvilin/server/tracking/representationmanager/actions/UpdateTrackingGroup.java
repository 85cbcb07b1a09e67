/*
 * Builds the command strings that bring an existing tracking group up to date by handing the work
 * to sub-actions chosen once in the constructor. A table with a new table name gets one
 * table-creation action. Otherwise it gets one column-adding action for each column that has a new
 * column name. Each of the three phases walks the sub-actions in insertion order and appends to
 * the caller's shared list. The metadata phase then appends the status change after every
 * sub-action's output.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Scriptable;

public class UpdateTrackingGroup extends TrackingGroupAction {
    /**
     * Fixed after construction. It can be empty when there is no new table name and no column has
     * a new name; then the data and schema phases add nothing and the metadata phase adds only the
     * status command.
     */
    private List<RepresentationAction> actions = new ArrayList<>();

    public UpdateTrackingGroup(final Table table) {
        super(table);

        // A new table name takes precedence, and the columns are not examined at all in that case.
        if(table.getNewTableName() != null)
        {
            actions.add(new CreateTrackingGroupTable(table));
        }
        else
        {
            List<Column> columns = table.getColumns();
            for(Column column: columns)
            {
                // Only renamed columns are queued. For example, three columns of which one has a
                // new name yield a single AddTrackedFieldColumn.
                if(column.getNewColumnName() != null)
                {
                    actions.add(new AddTrackedFieldColumn(table, column));
                }
            }
        }
    }

    @Override
    public void addUpdateDataCommands(List<String> commands, TemplateProvider templateProvider,
                                      Scriptable parentScope) throws AlraNoException {
        for (RepresentationAction action: actions)
        {
            action.addUpdateDataCommands(commands, templateProvider, parentScope);
        }
    }

    @Override
    public void addUpdateMetadataCommands(List<String> commands,
                                          TemplateProvider templateProvider, Scriptable parentScope)
            throws AlraNoException {
        for (RepresentationAction action: actions)
        {
            action.addUpdateMetadataCommands(commands, templateProvider, parentScope);
        }

        // Change the status of the tracking group from 'needs update' to 'up to date'.
        Scriptable scope = defineScope(parentScope);
        // Appended after the loop, so this command always follows the sub-actions' metadata
        // commands in the list.
        commands.add(evaluateScript(templateProvider.getChangeTrackingGroupStatusToUpToDate(), scope));
    }

    @Override
    public void addUpdateSchemaCommands(List<String> commands,
                                        TemplateProvider templateProvider, Scriptable parentScope)
            throws AlraNoException {
        for (RepresentationAction action: actions)
        {
            action.addUpdateSchemaCommands(commands, templateProvider, parentScope);
        }
    }

    @Override
    public String toString() {
        // The actions list renders each sub-action through its own toString.
        return "UpdateTrackingGroup(trackingGroup=" + getTable().getTrackingGroupName() +
                ", actions=" + actions + ")";
    }
}
