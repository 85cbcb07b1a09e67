/*
 * Holds sixteen SQL strings for dynamic groups, named by prefix: several for assigning users,
 * three for a find query, and others for dependency rows, group and constraint inserts, removing
 * users and selecting a group. Each field sits directly above its own getter and setter. Nothing
 * here joins, validates or orders the strings, so how the constraint strings combine with the
 * insert and find strings is decided by the code that reads them. All start null until set.
 */
package com.alvilin.core.config.server;

/**
 * Declares no serialVersionUID, so Java derives one from the class shape; adding, removing or
 * renaming a field changes it and stops older serialized copies from deserializing.
 */
public class DynamicGroupConfig implements java.io.Serializable
{

    /**
     * Null until set; stored and returned unchanged.
     */
    private String assignUsersInsertSql;

    public String getAssignUsersInsertSql()
    {
        return assignUsersInsertSql;
    }

    public void setAssignUsersInsertSql(String assignUsersInsertSql)
    {
        this.assignUsersInsertSql = assignUsersInsertSql;
    }

    /**
     * Kept beside the Different variant below; the two are independent strings and neither is
     * derived from the other.
     */
    private String assignUsersParticipantConstraint;

    public String getAssignUsersParticipantConstraint()
    {
        return assignUsersParticipantConstraint;
    }

    public void setAssignUsersParticipantConstraint(String assignUsersParticipantConstraint)
    {
        this.assignUsersParticipantConstraint = assignUsersParticipantConstraint;
    }

    private String assignUsersParticipantConstraintDifferent;

    public String getAssignUsersParticipantConstraintDifferent()
    {
        return assignUsersParticipantConstraintDifferent;
    }

    public void setAssignUsersParticipantConstraintDifferent(String assignUsersParticipantConstraintDifferent)
    {
        this.assignUsersParticipantConstraintDifferent = assignUsersParticipantConstraintDifferent;
    }

    /**
     * A plain and a Numeric variant are stored side by side; which one a reader picks is not
     * decided here.
     */
    private String assignUsersUserAttrConstraint;

    public String getAssignUsersUserAttrConstraint()
    {
        return assignUsersUserAttrConstraint;
    }

    public void setAssignUsersUserAttrConstraint(String assignUsersUserAttrConstraint)
    {
        this.assignUsersUserAttrConstraint = assignUsersUserAttrConstraint;
    }

    private String assignUsersUserAttrConstraintNumeric;

    public String getAssignUsersUserAttrConstraintNumeric()
    {
        return assignUsersUserAttrConstraintNumeric;
    }

    public void setAssignUsersUserAttrConstraintNumeric(String assignUsersUserAttrConstraintNumeric)
    {
        this.assignUsersUserAttrConstraintNumeric = assignUsersUserAttrConstraintNumeric;
    }

    /**
     * Independent of the other user attribute strings; setting one leaves the rest untouched.
     */
    private String assignUsersUserAttrValueIdConstraint;

    public String getAssignUsersUserAttrValueIdConstraint()
    {
        return assignUsersUserAttrValueIdConstraint;
    }

    public void setAssignUsersUserAttrValueIdConstraint(String assignUsersUserAttrValueIdConstraint)
    {
        this.assignUsersUserAttrValueIdConstraint = assignUsersUserAttrValueIdConstraint;
    }

    /**
     * Like every field here, the setter accepts any string, including empty, without checks.
     */
    private String assignUsersUserNameConstraint;

    public String getAssignUsersUserNameConstraint()
    {
        return assignUsersUserNameConstraint;
    }

    public void setAssignUsersUserNameConstraint(String assignUsersUserNameConstraint)
    {
        this.assignUsersUserNameConstraint = assignUsersUserNameConstraint;
    }

    /**
     * The base find string; the SingleConstraint and Tip strings below are stored separately and
     * never merged with it in this class.
     */
    private String createFindSql;

    public String getCreateFindSql()
    {
        return createFindSql;
    }

    public void setCreateFindSql(String createFindSql)
    {
        this.createFindSql = createFindSql;
    }

    private String createFindSqlSingleConstraint;

    public String getCreateFindSqlSingleConstraint()
    {
        return createFindSqlSingleConstraint;
    }

    public void setCreateFindSqlSingleConstraint(String createFindSqlSingleConstraint)
    {
        this.createFindSqlSingleConstraint = createFindSqlSingleConstraint;
    }

    /**
     * Null until set, so a reader gets null rather than an empty string when it is missing.
     */
    private String createFindSqlTip;

    public String getCreateFindSqlTip()
    {
        return createFindSqlTip;
    }

    public void setCreateFindSqlTip(String createFindSqlTip)
    {
        this.createFindSqlTip = createFindSqlTip;
    }

    /**
     * Paired by name with insertDependencyRowQuery; this class keeps them as two unrelated fields.
     */
    private String findExistingDependencyRowQuery;

    public String getFindExistingDependencyRowQuery()
    {
        return findExistingDependencyRowQuery;
    }

    public void setFindExistingDependencyRowQuery(String findExistingDependencyRowQuery)
    {
        this.findExistingDependencyRowQuery = findExistingDependencyRowQuery;
    }

    private String insertDependencyRowQuery;

    public String getInsertDependencyRowQuery()
    {
        return insertDependencyRowQuery;
    }

    public void setInsertDependencyRowQuery(String insertDependencyRowQuery)
    {
        this.insertDependencyRowQuery = insertDependencyRowQuery;
    }

    /**
     * Separate from insertDynamicGroupSql; inserting a group and its constraints means reading
     * both strings.
     */
    private String insertDynamicGroupConstraintSql;

    public String getInsertDynamicGroupConstraintSql()
    {
        return insertDynamicGroupConstraintSql;
    }

    public void setInsertDynamicGroupConstraintSql(String insertDynamicGroupConstraintSql)
    {
        this.insertDynamicGroupConstraintSql = insertDynamicGroupConstraintSql;
    }

    private String insertDynamicGroupSql;

    public String getInsertDynamicGroupSql()
    {
        return insertDynamicGroupSql;
    }

    public void setInsertDynamicGroupSql(String insertDynamicGroupSql)
    {
        this.insertDynamicGroupSql = insertDynamicGroupSql;
    }

    /**
     * Stored as one string; nothing here limits which groups or users it touches.
     */
    private String removeUsersFromGroupsQuery;

    public String getRemoveUsersFromGroupsQuery()
    {
        return removeUsersFromGroupsQuery;
    }

    public void setRemoveUsersFromGroupsQuery(String removeUsersFromGroupsQuery)
    {
        this.removeUsersFromGroupsQuery = removeUsersFromGroupsQuery;
    }

    /**
     * The last field; like the others it is read through its getter with no default text.
     */
    private String selectDynamicGroup;

    public String getSelectDynamicGroup()
    {
        return selectDynamicGroup;
    }

    public void setSelectDynamicGroup(String selectDynamicGroup)
    {
        this.selectDynamicGroup = selectDynamicGroup;
    }
}
