/*
 * Builds one shared set of script templates from the representation-manager templates section of
 * the TWConfiguration and serves them through the TemplateProvider getters. getInstance creates
 * the instance on its first call. The private constructor reads every configured template string
 * once and wraps each one in an EmbededJScript, so the configuration in effect at that first call
 * is used for the life of the instance. The getters only return the stored objects.
 * Table-constraint templates become an ordered read-only list, and system-view definitions become
 * a map from view name to template, sorted by name.
 */
package com.alvilin.server.tracking.representationmanager.templates;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.RepresentationManagerTemplatesConfig;
import com.alvilin.core.config.performanceserver.SystemViewConfig;
import com.alvilin.core.script.js.EmbededJScript;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TWConfigurationTemplateProvider implements TemplateProvider {

    /**
     * Returns the shared provider and constructs it on the first call only. Every later call
     * returns that same object, so its templates always reflect the configuration read during that
     * first construction.
     */
    public static TWConfigurationTemplateProvider getInstance(){
        if (instance == null) {
            instance  = new TWConfigurationTemplateProvider();
        }
         return instance;
    }
    /**
     * Private, so instances come only from getInstance. It walks the TWConfiguration singleton
     * down to the templates section and builds one EmbededJScript per configured string. Each
     * field below is assigned exactly once here.
     */
    private TWConfigurationTemplateProvider(){
        RepresentationManagerTemplatesConfig config = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getTemplates();
        createTrackingGroupTableTemplate = new EmbededJScript(config.getCreateTrackingGroupTable());
        addTrackedFieldColumnTemplate = new EmbededJScript(config.getAddTrackedFieldColumn());
        copyTrackingGroupDataTemplate = new EmbededJScript(config.getCopyTrackingGroupData());
        renameTrackingGroupTableTemplate = new EmbededJScript(config.getRenameTrackingGroupTable());
        dropOldTrackingGroupTableTemplate = new EmbededJScript(config.getDropOldTrackingGroupTable());
        changeTrackingGroupStatusToUpToDateTemplate = new EmbededJScript(config.getChangeTrackingGroupStatusToUpToDate());
        changeTrackingGroupNewTableNameTemplate = new EmbededJScript(config.getChangeTrackingGroupNewTableName());
        updateTrackedFieldMetadataTemplate = new EmbededJScript(config.getUpdateTrackedFieldMetadata());
        updateTrackingGroupMetadataTemplate = new  EmbededJScript(config.getUpdateTrackingGroupMetadata());
        cleanTrackedFieldMetadataTemplate = new  EmbededJScript(config.getCleanTrackedFieldMetadata());
        cleanTrackingGroupMetadataTemplate = new  EmbededJScript(config.getCleanTrackingGroupMetadata());
        prefixDeletedGroupEuidsTemplate = new  EmbededJScript(config.getPrefixDeletedGroupEuids());
        prefixDeletedFieldEuidsTemplate = new  EmbededJScript(config.getPrefixDeletedFieldEuids());
        prefixDeletedPointEuidsTemplate = new  EmbededJScript(config.getPrefixDeletedPointEuids());
        cleanTrackingPointValueDataTemplate = new  EmbededJScript(config.getCleanTrackingPointValueData());
        removeTrackedFieldUseMetadataTemplate = new  EmbededJScript(config.getRemoveTrackedFieldUseMetadata());
        removeTrackedFieldMetadataTemplate = new  EmbededJScript(config.getRemoveTrackedFieldMetadata());
        removeTimingIntervalBoundMetadataTemplate = new EmbededJScript(config.getRemoveTimingIntervalBoundMetadata());
        removeTrackingPointMetadataTemplate = new  EmbededJScript(config.getRemoveTrackingPointMetadata());
        removeTrackingGroupMetadataTemplate = new  EmbededJScript(config.getRemoveTrackingGroupMetadata());
        // The constraint templates arrive as an array with one template per entry, and the list
        // built from it keeps the configuration order.
        String[] addConstraints = config.getAddTrackingGroupTableConstraints();
        // A missing or zero-length array yields the shared empty list, so callers can iterate
        // without a null check. For example, both a null array and new String[0] give a list of
        // size 0.
        if (addConstraints == null || addConstraints.length == 0) {
            addTrackingGroupTableConstraintsTemplates = Collections.emptyList();
        }
        else{
            List<EmbededJScript> templates = new ArrayList<EmbededJScript>(addConstraints.length);
            // The read-only view is taken before the list is filled. Collections.unmodifiableList
            // wraps rather than copies, so the entries added by the loop still show through it. An
            // array of three strings gives a view of size 3 in the same order.
            addTrackingGroupTableConstraintsTemplates = Collections.unmodifiableList(templates);
            for (int i = 0, length = addConstraints.length; i < length; i++) {
                templates.add(new  EmbededJScript(addConstraints[i]));
            }
        }

        // The four view templates are built the same way as the single templates above, one
        // EmbededJScript per configured string.
        insertViewMetadataTemplate =new  EmbededJScript(config.getInsertViewMetadata());
        removeViewMetadataTemplate = new  EmbededJScript(config.getRemoveViewMetadata());
        dropTrackingGroupViewTemplate = new  EmbededJScript(config.getDropTrackingGroupView());
        createTrackingGroupViewTemplate = new  EmbededJScript(config.getCreateTrackingGroupView());

        // A TreeMap keeps the system views ordered by the natural String order of their names, so
        // iterating getSystemViewsTemplates follows alphabetical order rather than configuration
        // order.
        systemViewsTemplates = new TreeMap<String, EmbededJScript>();
        // Either the systemViews wrapper or its inner list may be absent, and both cases leave the
        // map empty rather than null.
        if( config.getSystemViews() != null && config.getSystemViews().getSystemView() != null ){
            for (SystemViewConfig systemView : config.getSystemViews().getSystemView()) {
                // A repeated name replaces the earlier entry, so if two views share a name, the
                // one later in the configuration wins. A null name would make TreeMap throw
                // NullPointerException under natural ordering.
                systemViewsTemplates.put(systemView.getName(), new EmbededJScript(systemView.getDefinition()));
            }
        }
    }

    /**
     * Holds the lazily created provider. It is null until the first getInstance call and is never
     * reset afterwards.
     */
    private static TWConfigurationTemplateProvider instance;

    /**
     * Each template field holds one parsed script built in the constructor and is not reassigned
     * by any method of this class.
     */
    private EmbededJScript createTrackingGroupTableTemplate;
	private EmbededJScript addTrackedFieldColumnTemplate;
	private EmbededJScript copyTrackingGroupDataTemplate;
	private EmbededJScript dropOldTrackingGroupTableTemplate;
	private EmbededJScript renameTrackingGroupTableTemplate;
	private EmbededJScript changeTrackingGroupStatusToUpToDateTemplate;
	private EmbededJScript changeTrackingGroupNewTableNameTemplate;
	private EmbededJScript updateTrackedFieldMetadataTemplate;
	private EmbededJScript updateTrackingGroupMetadataTemplate;
	private EmbededJScript cleanTrackedFieldMetadataTemplate;
	private EmbededJScript cleanTrackingGroupMetadataTemplate;
	private EmbededJScript prefixDeletedGroupEuidsTemplate;
	private EmbededJScript prefixDeletedFieldEuidsTemplate;
	private EmbededJScript prefixDeletedPointEuidsTemplate;
	private EmbededJScript cleanTrackingPointValueDataTemplate;
	private EmbededJScript removeTrackedFieldUseMetadataTemplate;
	private EmbededJScript removeTrackedFieldMetadataTemplate;
	private EmbededJScript removeTimingIntervalBoundMetadataTemplate;
	private EmbededJScript removeTrackingPointMetadataTemplate;
	private EmbededJScript removeTrackingGroupMetadataTemplate;
	/**
	 * Never null after construction. It holds either the empty list or a read-only view over the
	 * parsed constraint templates.
	 */
	private List<EmbededJScript> addTrackingGroupTableConstraintsTemplates;

    private EmbededJScript insertViewMetadataTemplate;
    private EmbededJScript removeViewMetadataTemplate;
    private EmbededJScript dropTrackingGroupViewTemplate;
    private EmbededJScript createTrackingGroupViewTemplate;

    /**
     * Maps each system view name to the template built from its definition. Never null after
     * construction, but possibly empty.
     */
    private Map<String, EmbededJScript> systemViewsTemplates;

    /**
     * Like every single-template getter here, this returns the stored object itself, so all
     * callers share the same EmbededJScript instance.
     */
    public EmbededJScript getAddTrackedFieldColumnTemplate() {
        return addTrackedFieldColumnTemplate;
    }

    public EmbededJScript getChangeTrackingGroupNewTableNameTemplate() {
        return changeTrackingGroupNewTableNameTemplate;
    }

    public EmbededJScript getChangeTrackingGroupStatusToUpToDate() {
        return changeTrackingGroupStatusToUpToDateTemplate;
    }

    public EmbededJScript getCopyTrackingGroupDataTemplate() {
        return copyTrackingGroupDataTemplate;
    }

    public EmbededJScript getCreateTrackingGroupTableTemplate() {
        return createTrackingGroupTableTemplate;
    }

    public EmbededJScript getDropOldTrackingGroupTableTemplate() {
        return dropOldTrackingGroupTableTemplate;
    }

    public EmbededJScript getRenameTrackingGroupTableTemplate() {
        return renameTrackingGroupTableTemplate;
    }

    public EmbededJScript getUpdateTrackedFieldMetadataTemplate() {
        return updateTrackedFieldMetadataTemplate;
    }

    public EmbededJScript getUpdateTrackingGroupMetadataTemplate() {
        return updateTrackingGroupMetadataTemplate;
    }

    public EmbededJScript getCleanTrackedFieldMetadataTemplate() {
        return cleanTrackedFieldMetadataTemplate;
    }

    public EmbededJScript getCleanTrackingGroupMetadataTemplate() {
        return cleanTrackingGroupMetadataTemplate;
    }

    public EmbededJScript getPrefixDeletedGroupEuidsTemplate() {
        return prefixDeletedGroupEuidsTemplate;
    }

    public EmbededJScript getPrefixDeletedFieldEuidsTemplate() {
        return prefixDeletedFieldEuidsTemplate;
    }

    public EmbededJScript getPrefixDeletedPointEuidsTemplate() {
        return prefixDeletedPointEuidsTemplate;
    }

    public EmbededJScript getCleanTrackingPointValueDataTemplate() {
        return cleanTrackingPointValueDataTemplate;
    }

    public EmbededJScript getRemoveTrackedFieldUseMetadataTemplate() {
        return removeTrackedFieldUseMetadataTemplate;
    }

    public EmbededJScript getRemoveTrackedFieldMetadataTemplate() {
        return removeTrackedFieldMetadataTemplate;
    }

    public EmbededJScript getRemoveTimingIntervalBoundMetadataTemplate() {
        return removeTimingIntervalBoundMetadataTemplate;
    }

    public EmbededJScript getRemoveTrackingPointMetadataTemplate() {
        return removeTrackingPointMetadataTemplate;
    }

    public EmbededJScript getRemoveTrackingGroupMetadataTemplate() {
        return removeTrackingGroupMetadataTemplate;
    }

    /**
     * The list cannot be changed by callers: add or remove calls on it throw
     * UnsupportedOperationException.
     */
    public List<EmbededJScript> getAddTrackingGroupTableConstraintsTemplates() {
        return addTrackingGroupTableConstraintsTemplates;
    }

    public EmbededJScript getInsertViewMetadataTemplate() {
        return insertViewMetadataTemplate;
    }

    public EmbededJScript getRemoveViewMetadataTemplate() {
        return removeViewMetadataTemplate;
    }

    public EmbededJScript getDropTrackingGroupViewTemplate() {
        return dropTrackingGroupViewTemplate;
    }

    public EmbededJScript getCreateTrackingGroupViewTemplate() {
        return createTrackingGroupViewTemplate;
    }

    /**
     * Returns the internal TreeMap itself rather than a copy or read-only view, so a change made
     * through it is seen by every later caller of the shared provider.
     */
    public Map<String, EmbededJScript> getSystemViewsTemplates() {
        return systemViewsTemplates;
    }
}
