/*
 * Builds the SQL search schema for process and task searches. The constructor registers three
 * things: named columns, each mapped to a SQL expression and the join aliases it reads; document
 * constraints written as exists subqueries; and the base tables and joins those aliases come from.
 * The task table t is one root with the instance i joined from it, and the instance variables
 * table v is a second root that joins to both t and i. The database type selects MSSQL lock hints
 * or a DB2 query hint, and makes the varchar case flag true only on Oracle. Two predicates split
 * property names into business data ones and searchable ones.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.utility.db.DatabaseType;
import com.alvilin.utility.db.SqlColumn;
import com.alvilin.utility.db.SqlConstraint;
import com.alvilin.utility.db.SqlSchema;
import com.alvilin.utility.db.SqlTable;
import com.alvilin.utility.predicates.UnaryPredicate;

/**
 * Schema table for process searching. Defines all the columns and joins available
 * for querying process search.
 */
public class ProcessSearchSchema extends SqlSchema {

    /**
     * Matches property names in the businessData namespace, so "businessData.amount" gives true
     * and "taskSubject" gives false. The argument is cast to String, so a non-String argument
     * throws ClassCastException and null throws NullPointerException.
     */
    private UnaryPredicate businessDataPropertyPredicate = new UnaryPredicate() {

        public boolean execute(Object o) {
            return ((String) o).startsWith("businessData.");
        }

    };

    /**
     * Exact complement of the business data predicate, so every String name lands in exactly one
     * of the two sets. For example, "taskSubject" is searchable and "businessData.amount" is not.
     * It has the same cast and null behaviour.
     */
    private UnaryPredicate searchablePropertyPredicate = new UnaryPredicate() {

        public boolean execute(Object o) {
            return !businessDataPropertyPredicate.execute(o);
        }

    };

    /**
     * Set once in the constructor and passed as the case flag to varchar columns that hold names
     * and labels.
     */
    private boolean collationCaseInsensitive;

    public ProcessSearchSchema(DatabaseType databaseType) {
        super(databaseType);
        boolean isMsSql = DatabaseType.MSSQL == databaseType;
        boolean isOracle = DatabaseType.ORACLE == databaseType;
        boolean isDb2 = DatabaseType.DB2 == databaseType;
        collationCaseInsensitive = isOracle;

        // Each column maps a search property name to a SQL expression, then lists the aliases that
        // expression reads so the joins it needs can be found. Identifier-like varchar columns,
        // such as snapshot ids, GUIDs, URLs and raw status codes, pass false instead of the flag.
        addColumn(SqlColumn.varchar("instanceName", "i.instance_name", collationCaseInsensitive, "i"));
        addColumn(SqlColumn.numeric("instanceId", "i.bpd_instance_id", "i"));
        addColumn(SqlColumn.varchar("instanceStatus", "istatus.name", collationCaseInsensitive, "istatus"));
        addColumn(SqlColumn.numeric("instanceStatusRaw", "i.execution_status", "i"));
        addColumn(SqlColumn.numeric("bpdReference", "i.bpd_ref", "i"));
        addColumn(SqlColumn.varchar("instanceSnapshotId", "i.snapshot_id", false, "i"));
        addColumn(SqlColumn.varchar("instanceSnapshot", "isnap.name", collationCaseInsensitive, "isnap"));
        // The expression reads only iprj but also lists isnap, because iprj is joined on
        // isnap.project_id. Naming both keeps the chain i to isnap to iprj complete.
        addColumn(SqlColumn.varchar("instanceProcessApp", "iprj.short_name", collationCaseInsensitive, "isnap", "iprj"));
        addColumn(SqlColumn.numeric("taskId", "t.task_id", "t"));
        addColumn(SqlColumn.varchar("taskStatus", "tstatus.name", collationCaseInsensitive, "tstatus"));
        addColumn(SqlColumn.varchar("taskStatusRaw", "t.status", false, "t"));
        addColumn(SqlColumn.date("taskDueDate", "t.due_date", "t"));
        addColumn(SqlColumn.varchar("taskPriority", "tpriority.name", collationCaseInsensitive, "tpriority"));
        addColumn(SqlColumn.numeric("taskPriorityRanking", "tpriority.ranking", "tpriority"));
        addColumn(SqlColumn.varchar("taskSubject", "t.subject", collationCaseInsensitive, "t"));
        addColumn(SqlColumn.date("taskReceivedDate", "t.rcvd_datetime", "t"));
        addColumn(SqlColumn.date("taskClosedDate", "t.close_datetime", "t"));
        addColumn(SqlColumn.varchar("taskSnapshotId", "t.snapshot_id", false, "t"));
        addColumn(SqlColumn.date("instanceDueDate", "i.due_date", "i"));
        addColumn(SqlColumn.varchar("bpdSystemId", "bpd.guid", false, "bpd"));
        addColumn(SqlColumn.varchar("bpdName", "bpd.name", collationCaseInsensitive, "bpd"));
        addColumn(SqlColumn.numeric("bpdId", "bpd.bpd_id", "bpd"));
        addColumn(SqlColumn.varchar("assignedToUser", "tuser.user_name", collationCaseInsensitive, "tuser"));
        addColumn(SqlColumn.numeric("assignedToUserId", "t.user_id", "t"));
        addColumn(SqlColumn.varchar("assignedToRole", "trole.group_name", collationCaseInsensitive, "trole"));
        addColumn(SqlColumn.numeric("assignedToRoleId", "t.group_id", "t"));
        // Uses the assigned user's name when the task has one, otherwise the role's display name.
        // For example, a task with no user row and group 7 yields group 7's display_name. Both
        // aliases are listed because the case expression reads both.
        addColumn(SqlColumn.varchar("assignedToParticipant", "case when tuser.user_name is not null then tuser.user_name else trole.display_name end", collationCaseInsensitive, "tuser", "trole"));
        addColumn(SqlColumn.date("taskReadTime", "t.read_datetime", "t"));
        addColumn(SqlColumn.date("taskSentTime", "t.sent_datetime", "t"));
        addColumn(SqlColumn.varchar("taskReceivedFrom", "treceivedUser.user_name", collationCaseInsensitive, "treceivedUser"));
        addColumn(SqlColumn.varchar("taskClosedBy", "tclosedUser.user_name", collationCaseInsensitive, "tclosedUser"));
        addColumn(SqlColumn.varchar("taskNarrative", "tnarr.narrative", false, "tnarr"));
        addColumn(SqlColumn.numeric("taskCreatedByBpdId", "cbb.bpd_id", "cbb"));
        addColumn(SqlColumn.varchar("taskCreatedByBpdFlowObjectId", "t.created_by_bpd_flow_object_id", false, "t"));
        addColumn(SqlColumn.varchar("taskActivityName", "t.activity_name", collationCaseInsensitive, "t"));
        addColumn(SqlColumn.numeric("taskAttachedInfoPathFormRef", "t.attached_form_ref", "t"));
        addColumn(SqlColumn.numeric("taskAttachedExtActivityRef", "t.attached_ext_activity_ref", "t"));
        addColumn(SqlColumn.varchar("instanceSharepointSiteURL", "i.sharepoint_site_url", false, "i"));
        addColumn(SqlColumn.varchar("taskSharepointDiscussionURL", "t.sharepoint_discussion_url", false, "t"));
        addColumn(SqlColumn.numeric("taskServiceRef", "t.start_process_ref", "t"));
        // Reads tproc.process_id, so it lists "tproc" as its table, like taskServiceName.
        addColumn(SqlColumn.numeric("taskServiceId", "tproc.process_id", "tproc"));
        addColumn(SqlColumn.varchar("taskServiceName", "tproc.name", collationCaseInsensitive, "tproc"));
        addColumn(SqlColumn.varchar("taskServiceSystemId", "tproc.guid", collationCaseInsensitive, "tproc"));

        // Each prefix stops right after a column name and the suffix is ")", so whatever
        // comparison goes between them completes the predicate inside the exists subquery. All
        // five subqueries correlate on i.bpd_instance_id and so need the instance alias i.
        addConstraint("documentName", new SqlConstraint("exists (select 1 from lsw_bpd_instance_documents where bpd_instance_id = i.bpd_instance_id and doc_name", ")"));
        addConstraint("documentFilename", new SqlConstraint("exists (select 1 from lsw_bpd_instance_documents where bpd_instance_id = i.bpd_instance_id and filename", ")"));
        addConstraint("documentVersion", new SqlConstraint("exists (select 1 from lsw_bpd_instance_documents where bpd_instance_id = i.bpd_instance_id and version", ")"));
        // Author is matched by user name, so this subquery also joins the user table on the
        // document's author_id.
        addConstraint("documentAuthor", new SqlConstraint("exists (select 1 from lsw_bpd_instance_documents d, lsw_usr_xref u where d.bpd_instance_id = i.bpd_instance_id and d.author_id = u.user_id and u.user_name", ")"));
        addConstraint("documentDate", new SqlConstraint("exists (select 1 from lsw_bpd_instance_documents where bpd_instance_id = i.bpd_instance_id and authored_dtg", ")"));

        // MSSQL gets the with (nolock) table hint on the base tables; other databases get the same
        // SQL without it. Both branches define the same aliases.
        if (isMsSql) {
            addTable(SqlTable.table("t", "lsw_task t with (nolock)"));
            addTable(SqlTable.join("i", "left join lsw_bpd_instance i with (nolock) on t.bpd_instance_id = i.bpd_instance_id", 1, "t"));
            addTable(SqlTable.table("v", "lsw_bpd_instance_variables v with (nolock)"));
            // These variable-rooted joins are stored under their own keys, vt and vi, while their
            // SQL reuses aliases t and i, the same aliases the column expressions read. They are
            // inner joins, so variable rows without a matching task or instance are dropped,
            // unlike the left join of i from t, which keeps tasks without an instance.
            addTable("vt", SqlTable.join("t", "inner join lsw_task t with (nolock) on v.bpd_instance_id=t.bpd_instance_id", 1, "v"));
            addTable("vi", SqlTable.join("i", "inner join lsw_bpd_instance i with (nolock) on v.bpd_instance_id=i.bpd_instance_id", 2, "v"));
        } else {
            addTable(SqlTable.table("t", "lsw_task t"));
            addTable(SqlTable.join("i", "left join lsw_bpd_instance i on t.bpd_instance_id = i.bpd_instance_id", 1, "t"));
            addTable(SqlTable.table("v", "lsw_bpd_instance_variables v"));
            addTable("vt", SqlTable.join("t", "inner join lsw_task t on v.bpd_instance_id=t.bpd_instance_id", 1, "v"));
            addTable("vi", SqlTable.join("i", "inner join lsw_bpd_instance i on v.bpd_instance_id=i.bpd_instance_id", 2, "v"));
        }

        // The lookup joins are left joins, so a task or instance with no status, priority, user,
        // role, narrative or process row still appears, with nulls in those columns. The last
        // argument names the alias each join's on clause reads.
        addTable(SqlTable.join("tstatus", "left join lsw_task_status_codes tstatus on t.status = tstatus.status_value", 3, "t"));
        addTable(SqlTable.join("istatus", "left join lsw_bpd_status_codes istatus on i.execution_status = istatus.status_id", 4, "i"));
        addTable(SqlTable.join("tpriority", "left join lsw_priority tpriority on t.priority_id = tpriority.priority_id", 5, "t"));
        addTable(SqlTable.join("bpd", "left join lsw_bpd bpd on i.cached_bpd_version_id = bpd.version_id", 6, "i"));
        addTable(SqlTable.join("tuser", "left join lsw_usr_xref tuser on t.user_id = tuser.user_id", 7, "t"));
        addTable(SqlTable.join("trole", "left join lsw_usr_grp_xref trole on t.group_id = trole.group_id", 8, "t"));
        addTable(SqlTable.join("treceivedUser", "left join lsw_usr_xref treceivedUser on t.rcvd_from = treceivedUser.user_id", 9, "t"));
        addTable(SqlTable.join("tclosedUser", "left join lsw_usr_xref tclosedUser on t.close_by = tclosedUser.user_id", 10, "t"));
        addTable(SqlTable.join("tnarr", "left join lsw_task_narr tnarr on t.task_id = tnarr.task_id", 11, "t"));
        addTable(SqlTable.join("tproc", "left join lsw_process tproc on t.cached_process_version_id = tproc.version_id", 12, "t"));
        addTable(SqlTable.join("cbb", "left join lsw_bpd cbb on t.cached_cbb_version_id = cbb.version_id", 13, "t"));
        addTable(SqlTable.join("isnap", "left join lsw_snapshot isnap on i.snapshot_id=isnap.snapshot_id", 14, "i"));
        // Joins on isnap.project_id, so it depends on isnap rather than directly on i.
        addTable(SqlTable.join("iprj", "left join lsw_project iprj on isnap.project_id=iprj.project_id", 15, "isnap"));

        // DB2 queries get the with ur clause, which reads at uncommitted-read isolation.
        if (isDb2) {
            setHint("with ur");
        }
    }

    public UnaryPredicate getBusinessDataPropertyPredicate() {
        return businessDataPropertyPredicate;
    }

    public UnaryPredicate getSearchablePropertyPredicate() {
        return searchablePropertyPredicate;
    }

    /**
     * True only when the schema was built for Oracle.
     */
    public boolean isCollationCaseInsensitive() {
        return collationCaseInsensitive;
    }
}
