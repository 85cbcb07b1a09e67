/*
 * Emits metadata commands for an archived tracking group. It appends three template commands in a
 * fixed order: the group, then its fields, then its points. Only the metadata phase is overridden
 * here; the other phases fall back to the parent's behaviour.
 */
package com.alvilin.server.tracking.representationmanager.actions;

import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;

import java.util.List;

import org.mozilla.javascript.Scriptable;

public class UpgradeDeletedTrackingGroup extends TrackingGroupAction {
    public UpgradeDeletedTrackingGroup(Table table) {
        super(table);
    }

    @Override
    public void addUpdateMetadataCommands(List<String> commands, TemplateProvider templateProvider,
                                          Scriptable parentScope) throws AlraNoException {
        // Prefix the EUIDs of the deleted group, its fields and its points
        Scriptable scope = defineScope(parentScope);
        // All three templates are evaluated against the same scope, so they see identical
        // variables.
        commands.add(evaluateScript(templateProvider.getPrefixDeletedGroupEuidsTemplate(), scope));
        commands.add(evaluateScript(templateProvider.getPrefixDeletedFieldEuidsTemplate(), scope));
        commands.add(evaluateScript(templateProvider.getPrefixDeletedPointEuidsTemplate(), scope));

    }

    @Override
    public String toString() {
        return "UpgradeDeletedTrackingGroup(trackingGroup=" + getTable().getTrackingGroupName() + ")";
    }
}
