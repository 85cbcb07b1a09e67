/*
 * Declares the script templates that the representation manager draws on. Each single-template
 * getter returns one EmbededJScript for a table, view or metadata operation. Two getters differ:
 * one returns an ordered list of table-constraint templates, and the other returns a map of named
 * system-view templates. TWConfigurationTemplateProvider fills all of them from configuration.
 */
package com.alvilin.server.tracking.representationmanager.templates;

import com.alvilin.core.script.js.EmbededJScript;

import java.util.List;
import java.util.Map;

public interface TemplateProvider {

    /**
     * In TWConfigurationTemplateProvider, each single-template getter returns an object built once
     * at construction, so repeated calls yield the same instance.
     */
    EmbededJScript getCreateTrackingGroupTableTemplate();

    EmbededJScript getAddTrackedFieldColumnTemplate();

    EmbededJScript getCopyTrackingGroupDataTemplate();

    EmbededJScript getRenameTrackingGroupTableTemplate();

    EmbededJScript getDropOldTrackingGroupTableTemplate();

    EmbededJScript getChangeTrackingGroupStatusToUpToDate();

    EmbededJScript getChangeTrackingGroupNewTableNameTemplate();

    EmbededJScript getUpdateTrackedFieldMetadataTemplate();

    EmbededJScript getUpdateTrackingGroupMetadataTemplate();

    EmbededJScript getCleanTrackedFieldMetadataTemplate();

    EmbededJScript getCleanTrackingGroupMetadataTemplate();

    EmbededJScript getPrefixDeletedGroupEuidsTemplate();

    EmbededJScript getPrefixDeletedFieldEuidsTemplate();

    EmbededJScript getPrefixDeletedPointEuidsTemplate();

    EmbededJScript getCleanTrackingPointValueDataTemplate();

    EmbededJScript getRemoveTrackedFieldUseMetadataTemplate();

    EmbededJScript getRemoveTrackedFieldMetadataTemplate();

    EmbededJScript getRemoveTimingIntervalBoundMetadataTemplate();

    EmbededJScript getRemoveTrackingPointMetadataTemplate();

    EmbededJScript getRemoveTrackingGroupMetadataTemplate();

    /**
     * Unlike the single-template getters, this returns several templates in a fixed order.
     * TWConfigurationTemplateProvider returns an empty, read-only list when none are configured.
     */
    List<EmbededJScript> getAddTrackingGroupTableConstraintsTemplates();

    EmbededJScript getInsertViewMetadataTemplate();

    EmbededJScript getRemoveViewMetadataTemplate();

    EmbededJScript getDropTrackingGroupViewTemplate();

    EmbededJScript getCreateTrackingGroupViewTemplate();

    /**
     * Keyed by system view name. In TWConfigurationTemplateProvider the map is sorted by name and
     * may be empty, but it is never null.
     */
    Map<String, EmbededJScript> getSystemViewsTemplates();
}
