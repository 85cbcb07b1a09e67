/*
 * Holds representation-manager settings of several kinds. There are strings named as select,
 * update and archive statements, database syntax pieces (command separator, quoted-identifier
 * separator, begin and commit transaction statements, pre and post scripts), a table user and a
 * table-name prefix. There is also one boolean about transactional DDL and a nested templates
 * bean. Strings start as null and the boolean as false; only the templates bean is created up
 * front. Accessors only read and write their own field, so whether the boolean, the transaction
 * statements and the scripts agree with each other depends entirely on the settings supplied.
 */
package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class RepresentationManagerConfig implements java.io.Serializable
{
    /**
     * The explicit version id means adding a property here does not by itself stop older
     * serialized copies from loading.
     */
    private static final long serialVersionUID = 1L;

    private String selectTablesWithPendingActions;
    /**
     * A primitive boolean, so an absent setting means false. Because the getter uses the is
     * prefix, bean introspection reports the property as dbSupportsTransactionalDdl.
     */
    private boolean dbSupportsTransactionalDdl;
    /**
     * The table user and table-name prefix are stored raw. Nothing here joins them to a table
     * name, adds separators or applies dbQuotedIdentifierSeparator.
     */
    private String tableUser;
    private String tableNamePrefix;
    /**
     * The three "selectUsed" statements for table, column and constraint names are separate
     * properties, and each may be set or left null on its own.
     */
    private String selectUsedTableNamesStatement;
    private String selectUsedColumnNamesStatement;
    private String selectUsedConstraintNamesStatement;
    /**
     * Separator strings are kept exactly as given, including surrounding whitespace or an empty
     * string, because the setters do no trimming.
     */
    private String dbCommandSeparator;
    private String dbBeginTransactionStatement;
    private String dbCommitTransactionStatement;
    /**
     * The pre and post script texts are two independent strings with no link in code to the begin
     * and commit transaction statements.
     */
    private String dbScriptPre;
    private String dbScriptPost;
    private String selectNewViewsStatement;
    private String updateLoadTraceStatement;
    private String dbQuotedIdentifierSeparator;
    /**
     * Created eagerly, so getTemplates returns an object unless setTemplates was given null. The
     * setter replaces the whole object, so values held by the previous templates bean are no
     * longer reachable from here.
     */
    private RepresentationManagerTemplatesConfig templates = new RepresentationManagerTemplatesConfig();
    /**
     * The archive table and column selects are separate strings, stored and returned unchanged
     * like every other statement in this bean.
     */
    private String selectTablesToArchive;
    private String selectColumnsToArchive;

    public String getSelectTablesWithPendingActions()
    {
        return selectTablesWithPendingActions;
    }

    public void setSelectTablesWithPendingActions(String selectTablesWithPendingActions)
    {
        this.selectTablesWithPendingActions = selectTablesWithPendingActions;
    }

    public boolean isDbSupportsTransactionalDdl()
    {
        return dbSupportsTransactionalDdl;
    }

    public void setDbSupportsTransactionalDdl(boolean dbSupportsTransactionalDdl)
    {
        this.dbSupportsTransactionalDdl = dbSupportsTransactionalDdl;
    }

    public String getTableUser()
    {
        return tableUser;
    }

    public void setTableUser(String tableUser)
    {
        this.tableUser = tableUser;
    }

    public String getTableNamePrefix()
    {
        return tableNamePrefix;
    }

    public void setTableNamePrefix(String tableNamePrefix)
    {
        this.tableNamePrefix = tableNamePrefix;
    }

    public String getSelectUsedTableNamesStatement()
    {
        return selectUsedTableNamesStatement;
    }

    public void setSelectUsedTableNamesStatement(String selectUsedTableNamesStatement)
    {
        this.selectUsedTableNamesStatement = selectUsedTableNamesStatement;
    }

    public String getSelectUsedColumnNamesStatement()
    {
        return selectUsedColumnNamesStatement;
    }

    public void setSelectUsedColumnNamesStatement(String selectUsedColumnNamesStatement)
    {
        this.selectUsedColumnNamesStatement = selectUsedColumnNamesStatement;
    }

    public String getSelectUsedConstraintNamesStatement()
    {
        return selectUsedConstraintNamesStatement;
    }

    public void setSelectUsedConstraintNamesStatement(String selectUsedConstraintNamesStatement)
    {
        this.selectUsedConstraintNamesStatement = selectUsedConstraintNamesStatement;
    }

    public String getDbCommandSeparator()
    {
        return dbCommandSeparator;
    }

    public void setDbCommandSeparator(String dbCommandSeparator)
    {
        this.dbCommandSeparator = dbCommandSeparator;
    }

    public String getDbBeginTransactionStatement()
    {
        return dbBeginTransactionStatement;
    }

    public void setDbBeginTransactionStatement(String dbBeginTransactionStatement)
    {
        this.dbBeginTransactionStatement = dbBeginTransactionStatement;
    }

    public String getDbCommitTransactionStatement()
    {
        return dbCommitTransactionStatement;
    }

    public void setDbCommitTransactionStatement(String dbCommitTransactionStatement)
    {
        this.dbCommitTransactionStatement = dbCommitTransactionStatement;
    }

    public String getDbScriptPre()
    {
        return dbScriptPre;
    }

    public void setDbScriptPre(String dbScriptPre)
    {
        this.dbScriptPre = dbScriptPre;
    }

    public String getDbScriptPost()
    {
        return dbScriptPost;
    }

    public void setDbScriptPost(String dbScriptPost)
    {
        this.dbScriptPost = dbScriptPost;
    }

    public String getSelectNewViewsStatement()
    {
        return selectNewViewsStatement;
    }

    public void setSelectNewViewsStatement(String selectNewViewsStatement)
    {
        this.selectNewViewsStatement = selectNewViewsStatement;
    }

    public String getUpdateLoadTraceStatement()
    {
        return updateLoadTraceStatement;
    }

    public void setUpdateLoadTraceStatement(String updateLoadTraceStatement)
    {
        this.updateLoadTraceStatement = updateLoadTraceStatement;
    }

    public String getDbQuotedIdentifierSeparator()
    {
        return dbQuotedIdentifierSeparator;
    }

    public void setDbQuotedIdentifierSeparator(String dbQuotedIdentifierSeparator)
    {
        this.dbQuotedIdentifierSeparator = dbQuotedIdentifierSeparator;
    }

    public RepresentationManagerTemplatesConfig getTemplates()
    {
        return templates;
    }

    public void setTemplates(RepresentationManagerTemplatesConfig templates)
    {
        this.templates = templates;
    }

    public String getSelectTablesToArchive()
    {
        return selectTablesToArchive;
    }

    public void setSelectTablesToArchive(String selectTablesToArchive)
    {
        this.selectTablesToArchive = selectTablesToArchive;
    }

    public String getSelectColumnsToArchive()
    {
        return selectColumnsToArchive;
    }

    public void setSelectColumnsToArchive(String selectColumnsToArchive)
    {
        this.selectColumnsToArchive = selectColumnsToArchive;
    }
}
