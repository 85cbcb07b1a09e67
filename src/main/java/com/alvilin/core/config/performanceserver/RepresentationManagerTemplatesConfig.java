/*
 * Holds text templates named for tracking-group tables, tracked-field columns, views and metadata.
 * There are twenty-four single strings, one string array of table constraints and a nested
 * system-views bean. By name, the strings cover creating, copying, renaming and dropping tables;
 * adding columns; creating and dropping views; and updating, cleaning, prefixing and removing
 * metadata. Each accessor returns its field unchanged, so any placeholders inside the texts are
 * not filled here. The declaration order runs create, add column, copy, rename, drop old, but the
 * class itself enforces no order of use and no dependency between templates.
 */
package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class RepresentationManagerTemplatesConfig implements java.io.Serializable
{
    /**
     * The fixed version id keeps serialized copies compatible when templates are added. Changing
     * it makes older copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The five table templates are independent strings. Nothing here refers one to another, so,
     * for example, a copy template without a create template is accepted.
     */
    private String createTrackingGroupTable;
    private String addTrackedFieldColumn;
    private String copyTrackingGroupData;
    private String renameTrackingGroupTable;
    private String dropOldTrackingGroupTable;
    /**
     * The two changeTrackingGroup templates, one for status and one for the new table name, are
     * separate properties, and either may be left null.
     */
    private String changeTrackingGroupStatusToUpToDate;
    private String changeTrackingGroupNewTableName;
    /**
     * The update and clean templates come in pairs for tracked fields and tracking groups. Each of
     * the four is set and read on its own.
     */
    private String updateTrackedFieldMetadata;
    private String updateTrackingGroupMetadata;
    private String cleanTrackedFieldMetadata;
    private String cleanTrackingGroupMetadata;
    /**
     * The three prefix templates are for deleted group, field and point euids. They are distinct
     * strings, and supplying one does not fill the others.
     */
    private String prefixDeletedGroupEuids;
    private String prefixDeletedFieldEuids;
    private String prefixDeletedPointEuids;
    /**
     * A single template named for point value data, placed between the prefix and remove groups.
     * It has no tie to either group in code.
     */
    private String cleanTrackingPointValueData;
    /**
     * The five remove templates, for field use, field, timing interval bound, point and group, are
     * all separate. This class does not decide which run or in what sequence.
     */
    private String removeTrackedFieldUseMetadata;
    private String removeTrackedFieldMetadata;
    private String removeTimingIntervalBoundMetadata;
    private String removeTrackingPointMetadata;
    private String removeTrackingGroupMetadata;
    /**
     * The only array property, and it starts as null rather than empty. Looping over the getter's
     * result when it was never set throws NullPointerException. For example, calling
     * setAddTrackingGroupTableConstraints(new String[0]) gives length 0, but never calling it
     * gives null. Element order is kept exactly as given.
     */
    private String[] addTrackingGroupTableConstraints;
    /**
     * The view metadata insert and remove templates and the drop and create view templates are
     * four separate strings with no link between them in code.
     */
    private String insertViewMetadata;
    private String removeViewMetadata;
    private String dropTrackingGroupView;
    private String createTrackingGroupView;
    /**
     * Built with the object, so getSystemViews returns it unless setSystemViews was called with
     * null.
     */
    private SystemViewsConfig systemViews = new SystemViewsConfig();

    public String getCreateTrackingGroupTable()
    {
        return createTrackingGroupTable;
    }

    public void setCreateTrackingGroupTable(String createTrackingGroupTable)
    {
        this.createTrackingGroupTable = createTrackingGroupTable;
    }

    public String getAddTrackedFieldColumn()
    {
        return addTrackedFieldColumn;
    }

    public void setAddTrackedFieldColumn(String addTrackedFieldColumn)
    {
        this.addTrackedFieldColumn = addTrackedFieldColumn;
    }

    public String getCopyTrackingGroupData()
    {
        return copyTrackingGroupData;
    }

    public void setCopyTrackingGroupData(String copyTrackingGroupData)
    {
        this.copyTrackingGroupData = copyTrackingGroupData;
    }

    public String getRenameTrackingGroupTable()
    {
        return renameTrackingGroupTable;
    }

    public void setRenameTrackingGroupTable(String renameTrackingGroupTable)
    {
        this.renameTrackingGroupTable = renameTrackingGroupTable;
    }

    public String getDropOldTrackingGroupTable()
    {
        return dropOldTrackingGroupTable;
    }

    public void setDropOldTrackingGroupTable(String dropOldTrackingGroupTable)
    {
        this.dropOldTrackingGroupTable = dropOldTrackingGroupTable;
    }

    public String getChangeTrackingGroupStatusToUpToDate()
    {
        return changeTrackingGroupStatusToUpToDate;
    }

    public void setChangeTrackingGroupStatusToUpToDate(String changeTrackingGroupStatusToUpToDate)
    {
        this.changeTrackingGroupStatusToUpToDate = changeTrackingGroupStatusToUpToDate;
    }

    public String getChangeTrackingGroupNewTableName()
    {
        return changeTrackingGroupNewTableName;
    }

    public void setChangeTrackingGroupNewTableName(String changeTrackingGroupNewTableName)
    {
        this.changeTrackingGroupNewTableName = changeTrackingGroupNewTableName;
    }

    public String getUpdateTrackedFieldMetadata()
    {
        return updateTrackedFieldMetadata;
    }

    public void setUpdateTrackedFieldMetadata(String updateTrackedFieldMetadata)
    {
        this.updateTrackedFieldMetadata = updateTrackedFieldMetadata;
    }

    public String getUpdateTrackingGroupMetadata()
    {
        return updateTrackingGroupMetadata;
    }

    public void setUpdateTrackingGroupMetadata(String updateTrackingGroupMetadata)
    {
        this.updateTrackingGroupMetadata = updateTrackingGroupMetadata;
    }

    public String getCleanTrackedFieldMetadata()
    {
        return cleanTrackedFieldMetadata;
    }

    public void setCleanTrackedFieldMetadata(String cleanTrackedFieldMetadata)
    {
        this.cleanTrackedFieldMetadata = cleanTrackedFieldMetadata;
    }

    public String getCleanTrackingGroupMetadata()
    {
        return cleanTrackingGroupMetadata;
    }

    public void setCleanTrackingGroupMetadata(String cleanTrackingGroupMetadata)
    {
        this.cleanTrackingGroupMetadata = cleanTrackingGroupMetadata;
    }

    public String getPrefixDeletedGroupEuids()
    {
        return prefixDeletedGroupEuids;
    }

    public void setPrefixDeletedGroupEuids(String prefixDeletedGroupEuids)
    {
        this.prefixDeletedGroupEuids = prefixDeletedGroupEuids;
    }

    public String getPrefixDeletedFieldEuids()
    {
        return prefixDeletedFieldEuids;
    }

    public void setPrefixDeletedFieldEuids(String prefixDeletedFieldEuids)
    {
        this.prefixDeletedFieldEuids = prefixDeletedFieldEuids;
    }

    public String getPrefixDeletedPointEuids()
    {
        return prefixDeletedPointEuids;
    }

    public void setPrefixDeletedPointEuids(String prefixDeletedPointEuids)
    {
        this.prefixDeletedPointEuids = prefixDeletedPointEuids;
    }

    public String getCleanTrackingPointValueData()
    {
        return cleanTrackingPointValueData;
    }

    public void setCleanTrackingPointValueData(String cleanTrackingPointValueData)
    {
        this.cleanTrackingPointValueData = cleanTrackingPointValueData;
    }

    public String getRemoveTrackedFieldUseMetadata()
    {
        return removeTrackedFieldUseMetadata;
    }

    public void setRemoveTrackedFieldUseMetadata(String removeTrackedFieldUseMetadata)
    {
        this.removeTrackedFieldUseMetadata = removeTrackedFieldUseMetadata;
    }

    public String getRemoveTrackedFieldMetadata()
    {
        return removeTrackedFieldMetadata;
    }

    public void setRemoveTrackedFieldMetadata(String removeTrackedFieldMetadata)
    {
        this.removeTrackedFieldMetadata = removeTrackedFieldMetadata;
    }

    public String getRemoveTimingIntervalBoundMetadata()
    {
        return removeTimingIntervalBoundMetadata;
    }

    public void setRemoveTimingIntervalBoundMetadata(String removeTimingIntervalBoundMetadata)
    {
        this.removeTimingIntervalBoundMetadata = removeTimingIntervalBoundMetadata;
    }

    public String getRemoveTrackingPointMetadata()
    {
        return removeTrackingPointMetadata;
    }

    public void setRemoveTrackingPointMetadata(String removeTrackingPointMetadata)
    {
        this.removeTrackingPointMetadata = removeTrackingPointMetadata;
    }

    public String getRemoveTrackingGroupMetadata()
    {
        return removeTrackingGroupMetadata;
    }

    public void setRemoveTrackingGroupMetadata(String removeTrackingGroupMetadata)
    {
        this.removeTrackingGroupMetadata = removeTrackingGroupMetadata;
    }

    public String[] getAddTrackingGroupTableConstraints()
    {
        return addTrackingGroupTableConstraints;
    }

    /**
     * Stores the caller's array itself rather than a copy. Later element changes by the caller or
     * by any holder of getAddTrackingGroupTableConstraints are seen by everyone sharing it.
     */
    public void setAddTrackingGroupTableConstraints(String[] addTrackingGroupTableConstraints)
    {
        this.addTrackingGroupTableConstraints = addTrackingGroupTableConstraints;
    }

    public String getInsertViewMetadata()
    {
        return insertViewMetadata;
    }

    public void setInsertViewMetadata(String insertViewMetadata)
    {
        this.insertViewMetadata = insertViewMetadata;
    }

    public String getRemoveViewMetadata()
    {
        return removeViewMetadata;
    }

    public void setRemoveViewMetadata(String removeViewMetadata)
    {
        this.removeViewMetadata = removeViewMetadata;
    }

    public String getDropTrackingGroupView()
    {
        return dropTrackingGroupView;
    }

    public void setDropTrackingGroupView(String dropTrackingGroupView)
    {
        this.dropTrackingGroupView = dropTrackingGroupView;
    }

    public String getCreateTrackingGroupView()
    {
        return createTrackingGroupView;
    }

    public void setCreateTrackingGroupView(String createTrackingGroupView)
    {
        this.createTrackingGroupView = createTrackingGroupView;
    }

    public SystemViewsConfig getSystemViews()
    {
        return systemViews;
    }

    public void setSystemViews(SystemViewsConfig systemViews)
    {
        this.systemViews = systemViews;
    }
}
