/*
 * Upgrades a tracking group, choosing in the constructor between creating its table (not archived)
 * and handling it as a deleted group (archived). The schema and metadata phases delegate to that
 * choice. The data phase copies the group's data only when it is not archived. The metadata phase
 * appends the status change after the delegate's commands.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.util.List;

import org.mozilla.javascript.Scriptable;

public class UpgradeTrackingGroup extends TrackingGroupAction {
    /**
     * Either CreateTrackingGroupTable or UpgradeDeletedTrackingGroup, decided by whether the
     * table's archived value is null.
     */
    private RepresentationAction action;
    
    public UpgradeTrackingGroup(Table table) {
        super(table);

        if (table.getArchived() == null) {
            action = new CreateTrackingGroupTable(table);
        } else {
            action = new UpgradeDeletedTrackingGroup(table);
        }
    }

    @Override
    public void addUpdateSchemaCommands(List<String> commands, TemplateProvider templateProvider,
                                        Scriptable parentScope) throws AlraNoException {
        action.addUpdateSchemaCommands(commands, templateProvider, parentScope);
    }

    @Override
    public void addUpdateDataCommands(List<String> commands, TemplateProvider templateProvider,
                                      Scriptable parentScope) throws AlraNoException {
        // Repeats the constructor's test, so archived groups produce no data-phase commands at
        // all.
        if (getTable().getArchived() == null) {
            Scriptable scope = defineScope(parentScope);
            commands.add(evaluateScript(templateProvider.getCopyTrackingGroupDataTemplate(), scope));
        }
    }

    @Override
    public void addUpdateMetadataCommands(List<String> commands,
                                          TemplateProvider templateProvider, Scriptable parentScope)
            throws AlraNoException {
        action.addUpdateMetadataCommands(commands, templateProvider, parentScope);

        // Change the status of the tracking group from 'needs update' to 'up to date'.
        Scriptable scope = defineScope(parentScope);
        // Appended last, after whatever the delegate added.
        commands.add(evaluateScript(templateProvider.getChangeTrackingGroupStatusToUpToDate(), scope));
    }

    private String getTablePrefix()
    {
        String name = getTable().getNewTableName();

        // Splits at the first dot and keeps the dot. For example, "OWNER.TG_1" gives "OWNER." and
        // "TG_1" gives "". This needs a non-null new table name.
        int pos = name.indexOf('.');
        if (pos != -1)
        {
            return name.substring(0, pos + 1);
        }
        else
        {
            return "";
        }
    }

    @Override
    public String toString() {
        return "UpgradeTrackingGroup(trackingGroup=" + getTable().getTrackingGroupName() + ")";
    }
}
