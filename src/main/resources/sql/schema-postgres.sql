-- PostgreSQL schema of the process server.
--
-- Every table and column below is taken from the program's own SQL: the DAOs' generated column lists
-- (getTableName / getIdColumnName / addColumnNames / getColumnType / readRow), the versioning layer
-- (LSW_PO_*), and the statements written out in the Cores, DAOs and tools. Types follow what the code
-- binds and reads: numeric keys NUMERIC(20) (read with getBigDecimal), UUID keys and references
-- VARCHAR(64), 'T'/'F' flags CHAR(1), BLOB columns BYTEA (QueryUtil.setBytes binds bytes / BINARY on
-- POSTGRES), CLOB columns TEXT, dates TIMESTAMP. Columns that the code declares CHAR but fills with a
-- numeric user id (LAST_MODIFIED_BY_USER_ID of the versioned tables and a few others) are VARCHAR(64):
-- a null is bound with setString, which PostgreSQL will not put into a NUMERIC column.
--
-- Versioned tables (VersionedPODAO) hold one row per PO version: their key is (id, VERSION_ID) and
-- LSW_PO_VERSIONS says which version is live on which branch. Unversioned tables key on their id.
--
-- Ids: numeric ids come from LSW_PRI_KEY (PKGeneratorCore claims blocks of 50 per table name); UUID ids
-- are made in Java. There are no sequences; only LSW_BPD_INSTANCE_COMMENT numbers its own rows.
--
-- The script is idempotent and may run at every start.
--
-- The performance server's tracking tables are in schema-performance-postgres.sql (PostgreSQL schema
-- "performance"); run it after this one.

CREATE TABLE IF NOT EXISTS LSW_ACL_ENTRY (
  ACL_ENTRY_ID                     NUMERIC(20) NOT NULL,
  PO_TYPE                          NUMERIC,
  PO_ID                            VARCHAR(64),
  MASK                             NUMERIC,
  USER_ID                          NUMERIC(20),
  GROUP_ID                         NUMERIC(20),
  PRIMARY KEY (ACL_ENTRY_ID)
);

CREATE TABLE IF NOT EXISTS LSW_BLUEPRINT_SUBSCRIPTION (
  BLUEPRINT_SUBSCRIPTION_ID        VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  PROCESS_ID                       VARCHAR(255),
  BLUEPRINT_ID                     VARCHAR(255),
  ACCOUNT                          VARCHAR(4000),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  GUID                             VARCHAR(255),
  ROOT_BPD_ID                      VARCHAR(64),
  PRIMARY KEY (BLUEPRINT_SUBSCRIPTION_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_BPD (
  BPD_ID                           VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  RESTRICTED_NAME                  VARCHAR(4000),
  TIME_SCHEDULE_TYPE               NUMERIC,
  TIME_SCHEDULE_NAME               VARCHAR(4000),
  TIME_SCHEDULE_EXPRESSION         VARCHAR(4000),
  HOLIDAY_SCHEDULE_TYPE            NUMERIC,
  HOLIDAY_SCHEDULE_NAME            VARCHAR(4000),
  HOLIDAY_SCHEDULE_EXPRESSION      VARCHAR(4000),
  TIMEZONE_TYPE                    NUMERIC,
  TIMEZONE                         VARCHAR(4000),
  TIMEZONE_EXPRESSION              VARCHAR(4000),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PARTICIPANT_REF                  VARCHAR(64),
  BUSINESS_DATA_PARTICIPANT_REF    VARCHAR(64),
  PERF_METRIC_PARTICIPANT_REF      VARCHAR(64),
  DATA                             BYTEA,
  IS_TRACKING_ENABLED              CHAR(1),
  IS_SPC_ENABLED                   CHAR(1),
  PRIMARY KEY (BPD_ID, VERSION_ID)
);

-- BPDDocumentAPICore.
CREATE TABLE IF NOT EXISTS LSW_BPD_DOCUMENTS (
  DOC_ID                           NUMERIC(20) NOT NULL,
  BPD_ID                           VARCHAR(64),
  PARENT_DOC_ID                    NUMERIC(20),
  DOC_NAME                         VARCHAR(4000),
  FILENAME                         VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  FILETYPE                         NUMERIC,
  AUTHOR_ID                        NUMERIC(20),
  AUTHORED_DTG                     TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  VERSION                          INTEGER,
  CONTENT_TYPE                     VARCHAR(255),
  DOCUMENT                         BYTEA,
  PRIMARY KEY (DOC_ID)
);

CREATE TABLE IF NOT EXISTS LSW_BPD_EVENT (
  BPD_EVENT_ID                     VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  BPD_FLOW_OBJECT_ID               VARCHAR(255),
  BPD_OBJECT_ID                    VARCHAR(255),
  EVENT_TYPE                       NUMERIC,
  UCA_ID                           VARCHAR(64),
  BPD_ID                           VARCHAR(64),
  CORRELATION_PARAMETER_ID         VARCHAR(64),
  UCA_REF                          VARCHAR(64),
  DURABLE_SUBSCRIPTION             CHAR(1),
  PRIMARY KEY (BPD_EVENT_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_BPD_INSTANCE (
  BPD_INSTANCE_ID                  NUMERIC(20) NOT NULL,
  INSTANCE_NAME                    VARCHAR(4000),
  CACHED_BPD_VERSION_ID            VARCHAR(64),
  CREATE_DATETIME                  TIMESTAMP,
  DUE_DATE                         TIMESTAMP,
  LAST_MODIFIED_DATETIME           TIMESTAMP,
  SAVE_SEQ                         NUMERIC,
  EXECUTION_STATUS                 NUMERIC,
  ERROR                            TEXT,
  ERROR_STACK_TRACE                TEXT,
  SHAREPOINT_SITE_URL              VARCHAR(4000),
  SNAPSHOT_ID                      VARCHAR(64),
  BPD_REF                          NUMERIC(20),
  TIP                              CHAR(1),
  PRIMARY KEY (BPD_INSTANCE_ID)
);

-- psapi CommentDAOImpl inserts without COMMENT_ID, so the database numbers the rows.
CREATE TABLE IF NOT EXISTS LSW_BPD_INSTANCE_COMMENT (
  COMMENT_ID                       BIGINT GENERATED BY DEFAULT AS IDENTITY,
  BPD_INSTANCE_ID                  NUMERIC(20),
  USER_ID                          NUMERIC(20),
  DATE_TIME                        TIMESTAMP,
  COMMENT                          TEXT,
  PRIMARY KEY (COMMENT_ID)
);

CREATE TABLE IF NOT EXISTS LSW_BPD_INSTANCE_DATA (
  BPD_INSTANCE_ID                  NUMERIC(20) NOT NULL,
  DATA                             BYTEA,
  PRIMARY KEY (BPD_INSTANCE_ID)
);

-- BPDInstanceDocumentAPICore (its insert binds no AUTHORED_DTG, hence the default).
CREATE TABLE IF NOT EXISTS LSW_BPD_INSTANCE_DOCUMENTS (
  DOC_ID                           NUMERIC(20) NOT NULL,
  BPD_INSTANCE_ID                  NUMERIC(20),
  PARENT_DOC_ID                    NUMERIC(20),
  DOC_NAME                         VARCHAR(4000),
  FILENAME                         VARCHAR(4000),
  FILETYPE                         NUMERIC,
  AUTHOR_ID                        NUMERIC(20),
  AUTHORED_DTG                     TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  VERSION                          INTEGER,
  CONTENT_TYPE                     VARCHAR(255),
  DOCUMENT                         BYTEA,
  HIDE_IN_PORTAL                   CHAR(1),
  PRIMARY KEY (DOC_ID)
);
CREATE INDEX IF NOT EXISTS LSW_BPD_INSTANCE_DOCUMENTS_IX1 ON LSW_BPD_INSTANCE_DOCUMENTS (BPD_INSTANCE_ID);

-- BPDInstanceDocumentAPICore.
CREATE TABLE IF NOT EXISTS LSW_BPD_INSTANCE_DOC_PROPS (
  DOC_ID                           NUMERIC(20) NOT NULL,
  NAME                             VARCHAR(255),
  VALUE                            VARCHAR(4000)
);

-- Searchable business data (bpd.runtime.engine.BPDInstanceDAO, ProcessSearchSchema).
CREATE TABLE IF NOT EXISTS LSW_BPD_INSTANCE_VARIABLES (
  BPD_INST_VARS_ID                 NUMERIC(20) NOT NULL,
  BPD_INSTANCE_ID                  NUMERIC(20),
  VARIABLE_NAME                    VARCHAR(255),
  ALIAS                            VARCHAR(255),
  BOOLEAN_VALUE                    CHAR(1),
  STRING_VALUE                     VARCHAR(4000),
  INT_VALUE                        NUMERIC,
  DEC_VALUE                        NUMERIC,
  DATE_VALUE                       TIMESTAMP,
  VARIABLE_TYPE                    VARCHAR(255),
  PRIMARY KEY (BPD_INST_VARS_ID)
);
CREATE INDEX IF NOT EXISTS LSW_BPD_INSTANCE_VARIABLES_IX1 ON LSW_BPD_INSTANCE_VARIABLES (BPD_INSTANCE_ID, ALIAS);

CREATE TABLE IF NOT EXISTS LSW_BPD_NOTIFICATION (
  BPD_NOTIFICATION_ID              NUMERIC(20) NOT NULL,
  STATUS                           NUMERIC,
  ERROR                            TEXT,
  ERROR_STACK_TRACE                TEXT,
  DATA                             BYTEA,
  BPD_INSTANCE_ID                  NUMERIC(20),
  PRIMARY KEY (BPD_NOTIFICATION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_BPD_PARAMETER (
  BPD_PARAMETER_ID                 VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  PARAMETER_TYPE                   NUMERIC,
  SEQ                              NUMERIC,
  NAME                             VARCHAR(4000),
  DOCUMENTATION                    TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  BPD_ID                           VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  CLASS_ID                         VARCHAR(64),
  DEFAULT_VALUE                    BYTEA,
  IS_ARRAY_OF                      CHAR(1),
  HAS_DEFAULT                      CHAR(1),
  PRIMARY KEY (BPD_PARAMETER_ID, VERSION_ID)
);

-- Display names of LSW_BPD_INSTANCE.EXECUTION_STATUS (ProcessSearchSchema, psapi BPDInstanceStatusDAOImpl).
CREATE TABLE IF NOT EXISTS LSW_BPD_STATUS_CODES (
  STATUS_ID                        NUMERIC NOT NULL,
  NAME                             VARCHAR(255),
  PRIMARY KEY (STATUS_ID)
);

CREATE TABLE IF NOT EXISTS LSW_BRANCH (
  BRANCH_ID                        VARCHAR(64) NOT NULL,
  CREATED_ON                       TIMESTAMP,
  LAST_MODIFIED                    TIMESTAMP,
  ARCHIVED_ON                      TIMESTAMP,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  TIP_SEQ_NUM                      NUMERIC,
  CREATED_BY_USER_ID               NUMERIC(20),
  LAST_MODIFIED_BY_USER_ID         NUMERIC(20),
  TIP_SNAPSHOT_ID                  VARCHAR(64),
  PROJECT_ID                       VARCHAR(64),
  BASE_SNAPSHOT_ID                 VARCHAR(64),
  IS_ARCHIVED                      CHAR(1),
  IS_DEFAULT                       CHAR(1),
  PRIMARY KEY (BRANCH_ID)
);

CREATE TABLE IF NOT EXISTS LSW_BREAKPOINT (
  BREAKPOINT_ID                    VARCHAR(64) NOT NULL,
  USER_ID                          NUMERIC(20),
  PROCESS_ITEM_NAME                VARCHAR(4000),
  CONDITION                        VARCHAR(4000),
  PROCESS_ID                       VARCHAR(64),
  PROCESS_ITEM_ID                  VARCHAR(64),
  IS_CONDITION_IN_USE              CHAR(1),
  PRIMARY KEY (BREAKPOINT_ID)
);

CREATE TABLE IF NOT EXISTS LSW_CLASS (
  CLASS_ID                         VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  TYPE                             NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  XML_DATA                         BYTEA,
  IS_SYSTEM                        CHAR(1),
  PRIMARY KEY (CLASS_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_COACH (
  COACH_ID                         VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  TITLE                            VARCHAR(4000),
  LAYOUT_DATA                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  LAYOUT_REF                       VARCHAR(64),
  PRIMARY KEY (COACH_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_COACH_BUTTON (
  COACH_BUTTON_ID                  VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SEQ                              NUMERIC,
  END_STATE_ID                     VARCHAR(255),
  BUTTON_LABEL                     VARCHAR(4000),
  BUTTON_HINT                      VARCHAR(4000),
  BUTTON_TEXT                      VARCHAR(4000),
  BUTTON_EXPRESSION                VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  COACH_ID                         VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  META_DATA                        BYTEA,
  IS_SPECIAL                       CHAR(1),
  IS_DISPLAYED                     CHAR(1),
  IS_CHECK_BOX_VISIBLE             CHAR(1),
  IS_UNCHECK_ALLOWED               CHAR(1),
  PRIMARY KEY (COACH_BUTTON_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_COACH_RESOURCE (
  COACH_RESOURCE_ID                VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  VIRTUAL_NAME                     VARCHAR(4000),
  TYPE                             VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  COACH_ID                         VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  RESOURCE_DATA                    BYTEA,
  PRIMARY KEY (COACH_RESOURCE_ID, VERSION_ID)
);


CREATE TABLE IF NOT EXISTS LSW_CONNECTOR (
  CONNECTOR_ID                     VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  CONNECTOR_TYPE                   NUMERIC,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  DEFINITION                       BYTEA,
  IS_SYSTEM                        CHAR(1),
  PRIMARY KEY (CONNECTOR_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_DEPLOYMENT (
  DEPLOYMENT_ID                    VARCHAR(64) NOT NULL,
  CREATED_ON                       TIMESTAMP,
  INSTANCE_COUNT                   NUMERIC,
  CREATED_BY_USER_ID               NUMERIC(20),
  SNAPSHOT_ID                      VARCHAR(64),
  SERVER_ID                        VARCHAR(64),
  PRIMARY KEY (DEPLOYMENT_ID)
);

-- DependencyPathDAO.
CREATE TABLE IF NOT EXISTS LSW_DEP_PATH (
  DEP_PATH_ID                      NUMERIC(20) NOT NULL,
  IDX                              INTEGER NOT NULL,
  COUNT                            INTEGER,
  HASH                             INTEGER,
  DEPENDENCY_ID                    VARCHAR(64),
  PRIMARY KEY (DEP_PATH_ID, IDX)
);

-- Event manager heartbeat rows (Heartbeat, TaskManager). Column names follow the values the code binds/reads; the statements themselves come from the settings (SchedulerConfig heartbeat*Query).
CREATE TABLE IF NOT EXISTS LSW_EM_INSTANCE (
  INSTANCE_ID                      NUMERIC(20) NOT NULL,
  NAME                             VARCHAR(255),
  STATUS                           INTEGER,
  EXPIRATION                       TIMESTAMP,
  PRIMARY KEY (INSTANCE_ID)
);

-- Event manager tasks (Engine, TaskManager, SyncQueueChangeRM: "select count(*) from lsw_em_task where queue_id = ?"). Apart from TASK_ID and QUEUE_ID the
-- column names follow the values the code binds/reads; the statements come from the settings (SchedulerConfig engine*/loader*/manager*Query).
CREATE TABLE IF NOT EXISTS LSW_EM_TASK (
  TASK_ID                          NUMERIC(20) NOT NULL,
  DESCRIPTION                      VARCHAR(4000),
  QUEUE_ID                         INTEGER,
  SCHEDULED_TIME                   TIMESTAMP,
  STATUS                           INTEGER,
  BLACKOUT_CALENDAR_ID             INTEGER,
  BLACKOUT_BEHAVIOR                INTEGER,
  EXEC_CLASS_NAME                  VARCHAR(4000),
  ARGS_STRING                      VARCHAR(4000),
  ARGS_BLOB                        BYTEA,
  IS_IN_CLOSE_TX                   INTEGER,
  REPEAT_STRING                    VARCHAR(4000),
  ORIG_SCHEDULED_TIME              TIMESTAMP,
  ORIG_EXECUTE_TIME                TIMESTAMP,
  EXECUTE_TIME                     TIMESTAMP,
  TASK_OWNER                       NUMERIC(20),
  IS_BLACKED_OUT                   INTEGER,
  DISCRIMINATOR                    INTEGER,
  EXEC_FAILURE_COUNT               INTEGER DEFAULT 0,
  PRIMARY KEY (TASK_ID)
);

CREATE TABLE IF NOT EXISTS LSW_ENV_TYPE (
  ENV_TYPE_ID                      NUMERIC(20) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  PRIMARY KEY (ENV_TYPE_ID)
);
-- The environment types (EnvironmentType.BasicType, ids their database values): EnvironmentServicesCore.getServerEnvironment
-- looks the server's one (settings: environmentType) up for the values of environment variables.
INSERT INTO LSW_ENV_TYPE (ENV_TYPE_ID, NAME) VALUES (0, 'Development'), (1, 'Test'), (2, 'Staging'), (3, 'Production')
ON CONFLICT DO NOTHING;

CREATE TABLE IF NOT EXISTS LSW_ENV_VAR (
  ENV_VAR_ID                       VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  DEFAULT_VALUE                    TEXT,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  ENV_VAR_SET_ID                   VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (ENV_VAR_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_ENV_VAR_DEFAULT (
  ENV_VAR_DEFAULT_ID               VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  VALUE                            TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  ENV_TYPE_ID                      VARCHAR(64),
  ENV_VAR_ID                       VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (ENV_VAR_DEFAULT_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_ENV_VAR_SET (
  ENV_VAR_SET_ID                   VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (ENV_VAR_SET_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_ENV_VAR_VAL (
  ENV_VAR_VAL_ID                   NUMERIC(20) NOT NULL,
  VALUE                            TEXT,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  LAST_MODIFIED                    TIMESTAMP,
  SNAPSHOT_ID                      VARCHAR(64),
  ENV_VAR_ID                       VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         NUMERIC(20),
  ENV_VAR_REF                      NUMERIC(20),
  PRIMARY KEY (ENV_VAR_VAL_ID)
);

CREATE TABLE IF NOT EXISTS LSW_EPV (
  EPV_ID                           VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  EXT_DESCRIPTION                  VARCHAR(4000),
  FEEDBACK                         VARCHAR(4000),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  LAST_MODIFIED                    TIMESTAMP,
  GUID                             VARCHAR(255),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PARTICIPANT_REF                  VARCHAR(64),
  PRIMARY KEY (EPV_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_EPV_PROCESS_LINK (
  EPV_PROCESS_LINK_ID              VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  PROCESS_ID                       VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  EPV_ID                           VARCHAR(64),
  PRIMARY KEY (EPV_PROCESS_LINK_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_EPV_VAR (
  EPV_VAR_ID                       VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  VAR_NAME                         VARCHAR(4000),
  EXT_DESCRIPTION                  VARCHAR(4000),
  DEFAULT_VALUE                    VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  EPV_ID                           VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  VARIABLE_TYPE_REF                VARCHAR(64),
  IS_CHG_ACTIVE_PROC               CHAR(1),
  PRIMARY KEY (EPV_VAR_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_EPV_VAR_VALUE (
  EPV_VAR_VALUE_ID                 NUMERIC(20) NOT NULL,
  EFFECTIVE_ON                     TIMESTAMP,
  VALUE                            TEXT,
  REASON                           TEXT,
  LAST_MODIFIED                    TIMESTAMP,
  SNAPSHOT_ID                      VARCHAR(64),
  BRANCH_ID                        VARCHAR(64),
  EPV_VAR_ID                       VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         NUMERIC(20),
  EPV_VAR_REF                      NUMERIC(20),
  TIP                              CHAR(1),
  PRIMARY KEY (EPV_VAR_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS LSW_EXCEPTION (
  EXCEPTION_ID                     VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  MESSAGE                          VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (EXCEPTION_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_EXIT_POINT (
  EXIT_POINT_ID                    VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  HALT_PROCESS                     CHAR(1),
  PRIMARY KEY (EXIT_POINT_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_EXTACT_PARAMETER (
  EA_PARAMETER_ID                  VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  PARAMETER_TYPE                   NUMERIC,
  SEQ                              NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  LAST_MODIFIED                    TIMESTAMP,
  GUID                             VARCHAR(255),
  EXTERNAL_ACTIVITY_ID             VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  CLASS_REF                        VARCHAR(64),
  DEFAULT_VALUE                    BYTEA,
  IS_ARRAY_OF                      CHAR(1),
  HAS_DEFAULT                      CHAR(1),
  PRIMARY KEY (EA_PARAMETER_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_EXTACT_PROPERTY (
  EA_PROPERTY_ID                   VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SEQ                              NUMERIC,
  NAME                             VARCHAR(4000),
  VALUE                            VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  EXTERNAL_ACTIVITY_ID             VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (EA_PROPERTY_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_EXTERNAL_ACTIVITY (
  EXTERNAL_ACTIVITY_ID             VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (EXTERNAL_ACTIVITY_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_FAVORITE (
  FAVORITE_ID                      NUMERIC(20) NOT NULL,
  NAME                             VARCHAR(4000),
  EFFECTIVE_DATE                   TIMESTAMP,
  ITEM_TYPE                        NUMERIC,
  ITEM_ID                          VARCHAR(64),
  EXPOSED_SERVICE_TYPE             NUMERIC,
  EXPOSED_PROCESS_TYPE             NUMERIC,
  CACHED_PROCESS_VERSION_ID        VARCHAR(64),
  CACHED_BPD_VERSION_ID            VARCHAR(64),
  CACHED_REPORT_VERSION_ID         VARCHAR(64),
  CACHED_SCBD_VERSION_ID           VARCHAR(64),
  CACHED_EPV_VERSION_ID            VARCHAR(64),
  CACHED_UCA_VERSION_ID            VARCHAR(64),
  CACHED_WS_VERSION_ID             VARCHAR(64),
  CACHED_SLA_VERSION_ID            VARCHAR(64),
  GROUP_ID                         NUMERIC(20),
  SNAPSHOT_ID                      VARCHAR(64),
  BRANCH_ID                        VARCHAR(64),
  ITEM_REF                         NUMERIC(20),
  TIP                              CHAR(1),
  ENABLED                          CHAR(1),
  PRIMARY KEY (FAVORITE_ID)
);

CREATE TABLE IF NOT EXISTS LSW_FILE (
  FILE_ID                          NUMERIC(20) NOT NULL,
  FILE_NAME                        VARCHAR(4000),
  CONTENT_TYPE                     VARCHAR(4000),
  CREATED_BY                       NUMERIC,
  CREATED_DATE                     TIMESTAMP,
  FILE_DETAIL                      BYTEA,
  IS_LOCKED                        CHAR(1),
  PRIMARY KEY (FILE_ID)
);

-- GroupGroupMemberDAO / UserGroupMemberDAO: transitive memberships, MEM_PATH like "#10#20#".
CREATE TABLE IF NOT EXISTS LSW_GRP_GRP_MEM_EXPLODED_XREF (
  GROUP_ID                         NUMERIC(20) NOT NULL,
  CONTAINER_GROUP_ID               NUMERIC(20) NOT NULL,
  MEM_PATH                         VARCHAR(4000)
);

-- GroupGroupMemberDAO: direct group-in-group membership.
CREATE TABLE IF NOT EXISTS LSW_GRP_GRP_MEM_XREF (
  GROUP_ID                         NUMERIC(20) NOT NULL,
  CONTAINER_GROUP_ID               NUMERIC(20) NOT NULL
);

CREATE TABLE IF NOT EXISTS LSW_HIST_SCENARIO (
  SCENARIO_ID                      VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  XML_DATA                         BYTEA,
  PRIMARY KEY (SCENARIO_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_HOLIDAY_SCHEDULE (
  HOLIDAY_ID                       NUMERIC(20) NOT NULL,
  NAME                             VARCHAR(4000),
  HOLIDAY_LIST                     VARCHAR(4000),
  PRIMARY KEY (HOLIDAY_ID)
);

CREATE TABLE IF NOT EXISTS LSW_IC (
  IC_ID                            VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  CONNECTOR_REF                    VARCHAR(64),
  IS_TEMPLATE                      CHAR(1),
  PRIMARY KEY (IC_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_IC_INPUT_PROPERTY (
  IC_INPUT_PROPERTY_ID             VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SEQ                              NUMERIC,
  KEY_VAL                          VARCHAR(4000),
  NAME                             VARCHAR(4000),
  CLASS_TYPE                       VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  IC_ID                            VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  VALUE                            BYTEA,
  PRIMARY KEY (IC_INPUT_PROPERTY_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_IC_OUTPUT_PROPERTY (
  IC_OUTPUT_PROPERTY_ID            VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SEQ                              NUMERIC,
  KEY_VAL                          VARCHAR(4000),
  NAME                             VARCHAR(4000),
  CLASS_TYPE                       VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  VALUE                            VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  IC_ID                            VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (IC_OUTPUT_PROPERTY_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_INFOPATH_FORM (
  INFOPATH_FORM_ID                 VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  URL                              VARCHAR(4000),
  TEMPLATE_VERSION                 VARCHAR(4000),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  DATA_SOURCE_CLASS_REF            VARCHAR(64),
  PRIMARY KEY (INFOPATH_FORM_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_INSTALLATION (
  INSTALLATION_ID                  VARCHAR(64) NOT NULL,
  STATUS                           NUMERIC,
  SNAPSHOT_ID                      VARCHAR(64),
  DETAILS                          BYTEA,
  PRIMARY KEY (INSTALLATION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_INVOKE_UCA (
  INVOKE_UCA_ID                    VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  UCA_REF                          VARCHAR(64),
  IS_UCA_ACTIVE                    CHAR(1),
  PRIMARY KEY (INVOKE_UCA_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_JAVA_CONNECTOR (
  JAVA_CONNECTOR_ID                VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  ATTACHED_PROCESS_REF             VARCHAR(64),
  DEFINITION                       BYTEA,
  PRIMARY KEY (JAVA_CONNECTOR_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_LAUNCHER (
  LAUNCHER_ID                      VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  SEQ                              NUMERIC,
  USER_ID                          NUMERIC(20),
  CMD                              VARCHAR(4000),
  CMD_TYPE                         NUMERIC,
  PRIMARY KEY (LAUNCHER_ID)
);

CREATE TABLE IF NOT EXISTS LSW_LAYOUT (
  LAYOUT_ID                        VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  META_DATA_LABEL                  VARCHAR(4000),
  META_DATA_UI                     VARCHAR(4000),
  TYPE                             VARCHAR(4000),
  URL                              VARCHAR(4000),
  DOCUMENT_TYPE                    VARCHAR(4000),
  IMAGE_URL                        VARCHAR(4000),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  LAYOUT_DATA                      BYTEA,
  PRIMARY KEY (LAYOUT_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_LAYOUT_PARAM (
  LAYOUT_PARAM_ID                  VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  VALUE                            VARCHAR(4000),
  TYPE                             NUMERIC,
  SEQ                              NUMERIC,
  LAST_MODIFIED                    TIMESTAMP,
  GUID                             VARCHAR(255),
  LAYOUT_ID                        VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (LAYOUT_PARAM_ID, VERSION_ID)
);

-- PersistenceServicesCore: a duplicate (PO_TYPE, UUID) must fail, the code then re-reads.
CREATE TABLE IF NOT EXISTS LSW_LEGACY_ID (
  LEGACY_ID                        NUMERIC(20) NOT NULL,
  PO_TYPE                          INTEGER,
  UUID                             VARCHAR(64),
  PRIMARY KEY (LEGACY_ID)
);
CREATE UNIQUE INDEX IF NOT EXISTS LSW_LEGACY_ID_UX1 ON LSW_LEGACY_ID (PO_TYPE, UUID);


CREATE TABLE IF NOT EXISTS LSW_MANAGED_ASSET (
  MANAGED_ASSET_ID                 VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  ASSET_UUID                       VARCHAR(64),
  MIME_TYPE                        VARCHAR(4000),
  CHAR_ENCODING                    VARCHAR(4000),
  ASSET_TYPE_CODE                  VARCHAR(4000),
  LENGTH                           NUMERIC,
  LOCAL_LAST_MODIFICATION          NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (MANAGED_ASSET_ID, VERSION_ID)
);

-- Managed asset contents (dbupgrade UpdateManagedAsset).
CREATE TABLE IF NOT EXISTS LSW_MANAGED_ASSET_DATA (
  ASSET_DATA_ID                    VARCHAR(64) NOT NULL,
  ASSET_DATA                       BYTEA,
  PRIMARY KEY (ASSET_DATA_ID)
);

CREATE TABLE IF NOT EXISTS LSW_METRIC (
  METRIC_ID                        VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  ROLLUP_MULTIPLIER                NUMERIC,
  UNIT                             NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  ROLLUP_METRIC_REF                VARCHAR(64),
  XML_DATA                         BYTEA,
  PRIMARY KEY (METRIC_ID, VERSION_ID)
);

-- tracking LoadVisitor.
CREATE TABLE IF NOT EXISTS LSW_OPTIMIZER_DATA (
  TRACKING_POINT_VALUE_ID          NUMERIC(20),
  TRACKED_FIELD_ID                 NUMERIC(20),
  NUMBER_VALUE                     NUMERIC,
  DATE_VALUE                       TIMESTAMP,
  STRING_VALUE                     VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS LSW_ORG_CHART (
  ORG_CHART_ID                     VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  XML_DATA                         BYTEA,
  PRIMARY KEY (ORG_CHART_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_PARAMETER_MAPPING (
  PARAMETER_MAPPING_ID             VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  PARENT_TYPE                      NUMERIC,
  GUID                             VARCHAR(255),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  LAST_MODIFIED                    TIMESTAMP,
  PROCESS_PARAMETER_ID             VARCHAR(64),
  PARENT_ID                        VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  CLASS_REF                        VARCHAR(64),
  VALUE                            BYTEA,
  USE_DEFAULT                      CHAR(1),
  IS_LIST                          CHAR(1),
  IS_INPUT                         CHAR(1),
  PRIMARY KEY (PARAMETER_MAPPING_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_PARTICIPANT (
  PARTICIPANT_ID                   VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  PARTICIPANT_DEFINITION           VARCHAR(4000),
  SIMULATION_GROUP_SIZE            NUMERIC,
  CAPACITY_TYPE                    NUMERIC,
  DEFINITION_TYPE                  NUMERIC,
  PERCENT_AVAILABLE                NUMERIC,
  PERCENT_EFFICIENCY               NUMERIC,
  COST                             NUMERIC,
  IMAGE                            VARCHAR(4000),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  DATA                             BYTEA,
  PRIMARY KEY (PARTICIPANT_ID, VERSION_ID)
);

-- ParticipantGroupDAO.
CREATE TABLE IF NOT EXISTS LSW_PARTICIPANT_GROUP (
  SNAPSHOT_ID                      VARCHAR(64),
  BRANCH_ID                        VARCHAR(64),
  TIP                              CHAR(1),
  PARTICIPANT_ID                   VARCHAR(64),
  CACHED_PART_VERSION_ID           VARCHAR(64),
  GROUP_ID                         NUMERIC(20),
  HIDDEN                           CHAR(1)
);

CREATE TABLE IF NOT EXISTS LSW_PO_DEPENDENCY (
  BRANCH_ID                        VARCHAR(64),
  START_SEQ_NUM                    NUMERIC(20),
  END_SEQ_NUM                      NUMERIC(20),
  SOURCE_TYPE                      INTEGER,
  SOURCE_ID                        VARCHAR(64),
  SOURCE_LOCATION                  VARCHAR(4000),
  TARGET_REF                       VARCHAR(64)
);
CREATE INDEX IF NOT EXISTS LSW_PO_DEPENDENCY_IX1 ON LSW_PO_DEPENDENCY (BRANCH_ID, END_SEQ_NUM);

CREATE TABLE IF NOT EXISTS LSW_PO_METADATA (
  PO_TYPE                          INTEGER,
  PO_ID                            VARCHAR(64),
  BRANCH_ID                        VARCHAR(64),
  START_SEQ_NUM                    NUMERIC(20),
  END_SEQ_NUM                      NUMERIC(20),
  META_KEY                         VARCHAR(255),
  PO_DATA                          BYTEA
);
CREATE INDEX IF NOT EXISTS LSW_PO_METADATA_IX1 ON LSW_PO_METADATA (BRANCH_ID, END_SEQ_NUM);

CREATE TABLE IF NOT EXISTS LSW_PO_REFERENCE (
  REFERENCE_ID                     VARCHAR(64),
  BRANCH_ID                        VARCHAR(64),
  START_SEQ_NUM                    NUMERIC(20),
  END_SEQ_NUM                      NUMERIC(20),
  DEP_PATH_ID                      NUMERIC(20),
  TARGET_TYPE                      INTEGER,
  TARGET_ID                        VARCHAR(64),
  TARGET_SUMMARY_DATA              BYTEA
);
CREATE INDEX IF NOT EXISTS LSW_PO_REFERENCE_IX1 ON LSW_PO_REFERENCE (BRANCH_ID, END_SEQ_NUM);

-- Versioning: which PO version is live on a branch between two sequence numbers (MutableSnapshotContextImpl, BranchContextImpl, VersionedPODAO).
CREATE TABLE IF NOT EXISTS LSW_PO_VERSIONS (
  PO_TYPE                          INTEGER,
  PO_ID                            VARCHAR(64),
  PO_ROOT_ID                       VARCHAR(64),
  PO_GUID                          VARCHAR(255),
  PO_VERSION_ID                    VARCHAR(64),
  VERSION_SUMMARY_ID               VARCHAR(64),
  PO_NAME                          VARCHAR(4000),
  LAST_MODIFIED_BY_USER_ID         NUMERIC(20),
  LAST_MODIFIED                    TIMESTAMP,
  BRANCH_ID                        VARCHAR(64),
  START_SEQ_NUM                    NUMERIC(20),
  END_SEQ_NUM                      NUMERIC(20),
  PO_DATA                          BYTEA,
  VALID_STATE                      NUMERIC,
  VALIDATION_ERRS                  BYTEA
);
CREATE INDEX IF NOT EXISTS LSW_PO_VERSIONS_IX1 ON LSW_PO_VERSIONS (BRANCH_ID, END_SEQ_NUM, PO_TYPE, PO_ID);
CREATE INDEX IF NOT EXISTS LSW_PO_VERSIONS_IX2 ON LSW_PO_VERSIONS (PO_VERSION_ID);

CREATE TABLE IF NOT EXISTS LSW_PRIORITY (
  PRIORITY_ID                      NUMERIC(20) NOT NULL,
  RANKING                          NUMERIC,
  LEGACY_GUID                      VARCHAR(255),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  IS_DEFAULT                       CHAR(1),
  PRIMARY KEY (PRIORITY_ID)
);

-- Primary-key counters of PKGeneratorCore: one row per table name, HIGH_KEY = highest key handed out. Rows are created on first use.
CREATE TABLE IF NOT EXISTS LSW_PRI_KEY (
  TABLE_ID                         VARCHAR(255) NOT NULL,
  HIGH_KEY                         NUMERIC(20) NOT NULL,
  PRIMARY KEY (TABLE_ID)
);

CREATE TABLE IF NOT EXISTS LSW_PROCESS (
  PROCESS_ID                       VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  IMAGE                            VARCHAR(4000),
  TAB_GROUP                        VARCHAR(4000),
  PROCESS_TYPE                     NUMERIC,
  PROCESS_TIMING_LEVEL             VARCHAR(4000),
  EXPOSED_TYPE                     NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  STARTING_PROCESS_ITEM_ID         VARCHAR(64),
  ERROR_HANDLER_ITEM_ID            VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PARTICIPANT_REF                  VARCHAR(64),
  DATA                             BYTEA,
  IS_ROOT_PROCESS                  CHAR(1),
  IS_ERROR_HANDLER_ENABLED         CHAR(1),
  IS_LOGGING_VARIABLES             CHAR(1),
  IS_TRANSACTIONAL                 CHAR(1),
  IS_TRACKING_ENABLED              CHAR(1),
  PRIMARY KEY (PROCESS_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_PROCESS_ITEM (
  PROCESS_ITEM_ID                  VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  TWCOMPONENT_NAME                 VARCHAR(4000),
  TRACE_CATEGORY                   VARCHAR(4000),
  TRACE_LEVEL                      NUMERIC,
  TRACE_MESSAGE                    VARCHAR(4000),
  TRACE_SYMBOL_TABLE               VARCHAR(4000),
  DOCUMENTATION                    TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  PROCESS_ID                       VARCHAR(64),
  TWCOMPONENT_ID                   VARCHAR(64),
  ERROR_HANDLER_ITEM_ID            VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  DATA                             BYTEA,
  IS_LOG_ENABLED                   CHAR(1),
  IS_TRACE_ENABLED                 CHAR(1),
  IS_EXEC_CONTEXT_TRACED           CHAR(1),
  SAVE_EXEC_CONTEXT                CHAR(1),
  IS_ERROR_HANDLER_ENABLED         CHAR(1),
  PRIMARY KEY (PROCESS_ITEM_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_PROCESS_ITEM_PRE_POST (
  PROCESS_ITEM_PRE_POST_ID         VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  LOCATION                         NUMERIC,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  PROCESS_ITEM_ID                  VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  SCRIPT                           BYTEA,
  PRIMARY KEY (PROCESS_ITEM_PRE_POST_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_PROCESS_LABEL (
  PROCESS_LABEL_ID                 VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  DESCRIPTION                      TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  PROCESS_ID                       VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  DATA                             BYTEA,
  PRIMARY KEY (PROCESS_LABEL_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_PROCESS_LINK (
  PROCESS_LINK_ID                  VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  END_STATE_ID                     VARCHAR(255),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  PROCESS_ID                       VARCHAR(64),
  FROM_PROCESS_ITEM_ID             VARCHAR(64),
  TO_PROCESS_ITEM_ID               VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  DATA                             BYTEA,
  PRIMARY KEY (PROCESS_LINK_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_PROCESS_PARAMETER (
  PROCESS_PARAMETER_ID             VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  PARAMETER_TYPE                   NUMERIC,
  SEQ                              NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  PROCESS_ID                       VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  CLASS_ID                         VARCHAR(64),
  DEFAULT_VALUE                    BYTEA,
  IS_ARRAY_OF                      CHAR(1),
  HAS_DEFAULT                      CHAR(1),
  PRIMARY KEY (PROCESS_PARAMETER_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_PROCESS_VARIABLE (
  PROCESS_VARIABLE_ID              VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAMESPACE                        NUMERIC,
  SEQ                              NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  PROCESS_ID                       VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  CLASS_ID                         VARCHAR(64),
  DEFAULT_VALUE                    BYTEA,
  IS_ARRAY_OF                      CHAR(1),
  HAS_DEFAULT                      CHAR(1),
  PRIMARY KEY (PROCESS_VARIABLE_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_PROJECT (
  PROJECT_ID                       VARCHAR(64) NOT NULL,
  CREATED_ON                       TIMESTAMP,
  LAST_MODIFIED                    TIMESTAMP,
  ARCHIVED_ON                      TIMESTAMP,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  SHORT_NAME                       VARCHAR(4000),
  CREATED_BY_USER_ID               NUMERIC(20),
  LAST_MODIFIED_BY_USER_ID         NUMERIC(20),
  RELEASE_PROCESS_ID               VARCHAR(64),
  RELEASE_PROCESS_BRANCH_ID        VARCHAR(64),
  IS_ARCHIVED                      CHAR(1),
  IS_TOOLKIT                       CHAR(1),
  IS_BRANCHING_ENABLED             CHAR(1),
  IS_HIDDEN                        CHAR(1),
  IS_SYSTEM                        CHAR(1),
  IS_IMMUTABLE                     CHAR(1),
  PRIMARY KEY (PROJECT_ID)
);

CREATE TABLE IF NOT EXISTS LSW_PROJECT_DEPENDENCY (
  PROJECT_DEPENDENCY_ID            VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  LATEST_SNAPSHOT_SEQ_NUM          NUMERIC,
  RANK                             NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  LAST_MODIFIED                    TIMESTAMP,
  TARGET_SNAPSHOT_ID               VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  IS_SYSTEM                        CHAR(1),
  IS_ACTIVE                        CHAR(1),
  PRIMARY KEY (PROJECT_DEPENDENCY_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_RELEASE (
  RELEASE_ID                       VARCHAR(64) NOT NULL,
  CREATED_ON                       TIMESTAMP,
  CREATED_BY_USER_ID               NUMERIC(20),
  SNAPSHOT_ID                      VARCHAR(64),
  PRIMARY KEY (RELEASE_ID)
);

CREATE TABLE IF NOT EXISTS LSW_REPORT (
  REPORT_ID                        VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SECURITY_GROUP                   VARCHAR(4000),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  DEFAULT_START_PAGE_ID            VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PARTICIPANT_REF                  VARCHAR(64),
  PRIMARY KEY (REPORT_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_REPORT_CHART (
  REPORT_CHART_ID                  VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  REPORT_ID                        VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  LAYOUT_REF                       VARCHAR(64),
  DATA                             BYTEA,
  PRIMARY KEY (REPORT_CHART_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_REPORT_DATASOURCE (
  REPORT_DATASOURCE_ID             VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  REPORT_ID                        VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  LAYOUT_REF                       VARCHAR(64),
  SCRIPT                           BYTEA,
  PRIMARY KEY (REPORT_DATASOURCE_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_REPORT_DATASOURCE_IC_LINK (
  REPORT_DATASOURCE_IC_LINK_ID     VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  POS                              NUMERIC,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  REPORT_DATASOURCE_ID             VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  IC_REF                           VARCHAR(64),
  PRIMARY KEY (REPORT_DATASOURCE_IC_LINK_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_REPORT_DATASOURCE_SRV_LINK (
  REPORT_DATASOURCE_SRV_LINK_ID    VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  POS                              NUMERIC,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  REPORT_DATASOURCE_ID             VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  SERVICE_REF                      VARCHAR(64),
  PRIMARY KEY (REPORT_DATASOURCE_SRV_LINK_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_REPORT_DS_LAYOUT_LINK (
  REPORT_DS_LAYOUT_LINK_ID         VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SEQ                              NUMERIC,
  NAME                             VARCHAR(4000),
  LABEL                            VARCHAR(4000),
  DEFAULT_VALUE                    VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  REPORT_DATASOURCE_ID             VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  LAYOUT_REF                       VARCHAR(64),
  PRIMARY KEY (REPORT_DS_LAYOUT_LINK_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_REPORT_EPV_LINK (
  REPORT_EPV_LINK_ID               VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  REPORT_ID                        VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  EPV_REF                          VARCHAR(64),
  PRIMARY KEY (REPORT_EPV_LINK_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_REPORT_PAGE (
  REPORT_PAGE_ID                   VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  HEIGHT                           NUMERIC,
  WIDTH                            NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  REPORT_ID                        VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  DATA                             BYTEA,
  PRIMARY KEY (REPORT_PAGE_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_REPORT_TG_LINK (
  REPORT_TG_LINK_ID                VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  REPORT_ID                        VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  TRACKING_GROUP_REF               VARCHAR(64),
  PRIMARY KEY (REPORT_TG_LINK_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_REPORT_VARIABLES (
  REPORT_VARIABLES_ID              VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  VALUE                            VARCHAR(4000),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  REPORT_ID                        VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (REPORT_VARIABLES_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_REPOSITORY_HISTORY (
  REPOSITORY_HISTORY_ID            VARCHAR(64) NOT NULL,
  TARGET_ITEM_NAME                 VARCHAR(4000),
  ACTION_TYPE                      NUMERIC,
  ERROR_DESCRIPTION                TEXT,
  CREATED_ON                       TIMESTAMP,
  PROJECT_ID                       VARCHAR(64),
  CREATED_BY_USER_ID               NUMERIC(20),
  ACTION_RESULT                    CHAR(1),
  PRIMARY KEY (REPOSITORY_HISTORY_ID)
);

CREATE TABLE IF NOT EXISTS LSW_RESOURCE_BUNDLE (
  RESOURCE_BUNDLE_ID               VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  LOCALE_LANGUAGE                  VARCHAR(4000),
  LOCALE_COUNTRY                   VARCHAR(4000),
  LOCALE_VARIANT                   VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  RESOURCE_BUNDLE_GROUP_ID         VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (RESOURCE_BUNDLE_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_RESOURCE_BUNDLE_GROUP (
  RESOURCE_BUNDLE_GROUP_ID         VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (RESOURCE_BUNDLE_GROUP_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_RESOURCE_BUNDLE_KEY (
  RESOURCE_BUNDLE_KEY_ID           VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  AKEY                             VARCHAR(4000),
  VALUE                            TEXT,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  RESOURCE_BUNDLE_ID               VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (RESOURCE_BUNDLE_KEY_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_RESOURCE_PROCESS_LINK (
  RESOURCE_PROCESS_LINK_ID         VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  PROCESS_ID                       VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  RESOURCE_BUNDLE_GROUP_ID         VARCHAR(64),
  PRIMARY KEY (RESOURCE_PROCESS_LINK_ID, VERSION_ID)
);

-- RTReferenceDAO.
CREATE TABLE IF NOT EXISTS LSW_RT_REFERENCE (
  REFERENCE_ID                     NUMERIC(20) NOT NULL,
  PO_TYPE                          INTEGER,
  PO_ID                            VARCHAR(64),
  DEP_PATH_ID                      NUMERIC(20),
  PRIMARY KEY (REFERENCE_ID)
);
CREATE INDEX IF NOT EXISTS LSW_RT_REFERENCE_IX1 ON LSW_RT_REFERENCE (PO_TYPE, PO_ID, DEP_PATH_ID);

-- UserAttributeDefinitionDAO, SecurityCore.
CREATE TABLE IF NOT EXISTS LSW_RT_USER_ATTRIBUTE_DEF (
  USER_ATTRIBUTE_ID                VARCHAR(64) NOT NULL,
  SNAPSHOT_ID                      VARCHAR(64),
  NAME                             VARCHAR(4000),
  LAST_MODIFIED                    TIMESTAMP,
  PRIMARY KEY (USER_ATTRIBUTE_ID)
);

-- RuntimeErrorAPICore (LOGGED is not bound by its insert).
CREATE TABLE IF NOT EXISTS LSW_RUNTIME_ERROR (
  ERROR_ID                         NUMERIC(20) NOT NULL,
  TIP                              CHAR(1),
  SNAPSHOT_ID                      VARCHAR(64),
  ERROR_MESSAGE                    TEXT,
  LOGGED                           TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  BPD_INSTANCE_ID                  NUMERIC(20),
  TASK_ID                          NUMERIC(20),
  SOURCE_REF                       NUMERIC(20),
  SOURCE_GUID                      VARCHAR(255),
  SOURCE_NAME                      VARCHAR(4000),
  SOURCE_ITEM                      VARCHAR(4000),
  SOURCE_SUBITEM                   VARCHAR(4000),
  JAVA_TRACE                       BYTEA,
  JS_TRACE                         BYTEA,
  TW_TRACE                         BYTEA,
  PRIMARY KEY (ERROR_ID)
);

CREATE TABLE IF NOT EXISTS LSW_SAVED_SEARCHES (
  SEARCH_ID                        NUMERIC(20) NOT NULL,
  SEARCH_NAME                      VARCHAR(4000),
  QUERY                            VARCHAR(4000),
  USER_ID                          NUMERIC(20),
  PRIMARY KEY (SEARCH_ID)
);

CREATE TABLE IF NOT EXISTS LSW_SCBD (
  SCBD_ID                          VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  TITLE                            VARCHAR(4000),
  CSS_OVERRIDE                     VARCHAR(4000),
  REPORT_TITLE                     VARCHAR(4000),
  ALERT_TITLE                      VARCHAR(4000),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  LAYOUT_REF                       VARCHAR(64),
  PARTICIPANT_REF                  VARCHAR(64),
  ENABLED                          CHAR(1),
  PRIMARY KEY (SCBD_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_SCBD_RPT_LINK (
  SCBD_RPT_LINK_ID                 VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SEQ                              NUMERIC,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  SCBD_ID                          VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  REPORT_REF                       VARCHAR(64),
  PRIMARY KEY (SCBD_RPT_LINK_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_SCRIPT (
  SCRIPT_ID                        VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SCRIPT_TYPE_ID                   NUMERIC(20),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  SCRIPT                           BYTEA,
  IS_ACTIVE                        CHAR(1),
  IS_RULE                          CHAR(1),
  PRIMARY KEY (SCRIPT_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_SERVER (
  SERVER_ID                        VARCHAR(64) NOT NULL,
  CREATED_ON                       TIMESTAMP,
  LAST_MODIFIED                    TIMESTAMP,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  ADDRESS                          VARCHAR(4000),
  PROVIDER_URL                     VARCHAR(4000),
  PORT                             VARCHAR(4000),
  LAST_HEARTBEAT                   TIMESTAMP,
  TYPE                             NUMERIC,
  USER_NAME                        VARCHAR(4000),
  PASSWORD                         VARCHAR(4000),
  CREATED_BY_USER_ID               NUMERIC(20),
  LAST_MODIFIED_BY_USER_ID         NUMERIC(20),
  INSTALLER_GROUP_ID               NUMERIC(20),
  IS_OFFLINE                       CHAR(1),
  IS_AVAILABLE                     CHAR(1),
  PRIMARY KEY (SERVER_ID)
);

CREATE TABLE IF NOT EXISTS LSW_SIM_SCENARIO (
  SCENARIO_ID                      VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  XML_DATA                         BYTEA,
  PRIMARY KEY (SCENARIO_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_SLA (
  SLA_ID                           VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  ITEM_TYPES                       NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PARTICIPANT_REF                  VARCHAR(64),
  XML_DATA                         BYTEA,
  PRIMARY KEY (SLA_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_SMART_FOLDER (
  SMART_FOLDER_ID                  NUMERIC(20) NOT NULL,
  NAME                             VARCHAR(4000),
  CREATED_ON                       TIMESTAMP,
  SNAPSHOT_ID                      VARCHAR(64),
  CREATED_BY_USER_ID               NUMERIC(20),
  DATA                             BYTEA,
  SHARED                           CHAR(1),
  LIVE                             CHAR(1),
  INCLUDE_TK                       CHAR(1),
  PRIMARY KEY (SMART_FOLDER_ID)
);

-- The performance server's table of the same name is performance.LSW_SNAPSHOT (schema-performance-postgres.sql).
CREATE TABLE IF NOT EXISTS LSW_SNAPSHOT (
  SNAPSHOT_ID                      VARCHAR(64) NOT NULL,
  CREATED_ON                       TIMESTAMP,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  SEQ_NUM                          NUMERIC,
  ERROR_COUNTER                    NUMERIC,
  ORIG_CREATED_ON                  TIMESTAMP,
  ARCHIVED_ON                      TIMESTAMP,
  REPOSITORY_BRANCH_ID             VARCHAR(64),
  CREATED_BY_USER_ID               NUMERIC(20),
  BRANCH_ID                        VARCHAR(64),
  PROJECT_ID                       VARCHAR(64),
  CHANGE_DATA                      BYTEA,
  IS_ACTIVE                        CHAR(1),
  IS_INSTALLED                     CHAR(1),
  IS_DEFAULT                       CHAR(1),
  IS_ARCHIVED                      CHAR(1),
  PRIMARY KEY (SNAPSHOT_ID)
);

CREATE TABLE IF NOT EXISTS LSW_STEP (
  STEP_ID                          VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  IC_REF                           VARCHAR(64),
  IS_IC_ACTIVE                     CHAR(1),
  PRIMARY KEY (STEP_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_SUBPROCESS (
  SUBPROCESS_ID                    VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  ATTACHED_PROCESS_REF             VARCHAR(64),
  PRIMARY KEY (SUBPROCESS_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_SWITCH (
  SWITCH_ID                        VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (SWITCH_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_SWITCH_CONDITION (
  SWITCH_CONDITION_ID              VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SEQ                              NUMERIC,
  END_STATE_ID                     VARCHAR(255),
  CONDITION                        VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  SWITCH_ID                        VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (SWITCH_CONDITION_ID, VERSION_ID)
);


-- dbupgrade UpgradeContext: recorded schema version per key.
CREATE TABLE IF NOT EXISTS LSW_SYSTEM_SCHEMA (
  SCHEMA_KEY                       VARCHAR(255) NOT NULL,
  SCHEMA_VERSION                   VARCHAR(255),
  PRIMARY KEY (SCHEMA_KEY)
);
-- This schema is at the last version the upgrade program knows (its final steps record 7.5.1);
-- TestDatabases fails the upgrade when a database has no recorded version.
INSERT INTO LSW_SYSTEM_SCHEMA (SCHEMA_KEY, SCHEMA_VERSION) VALUES ('ProcessServer', '7.5.1') ON CONFLICT DO NOTHING;
INSERT INTO LSW_SYSTEM_SCHEMA (SCHEMA_KEY, SCHEMA_VERSION) VALUES ('PerformanceServer', '7.5.1') ON CONFLICT DO NOTHING;


-- The performance server's table of the same name is performance.LSW_TASK (schema-performance-postgres.sql).
CREATE TABLE IF NOT EXISTS LSW_TASK (
  TASK_ID                          NUMERIC(20) NOT NULL,
  STATUS                           VARCHAR(4000),
  DUE_DATE                         TIMESTAMP,
  DUE_TIME                         TIMESTAMP,
  SUBJECT                          VARCHAR(4000),
  RCVD_DATETIME                    TIMESTAMP,
  SENT_DATETIME                    TIMESTAMP,
  READ_DATETIME                    TIMESTAMP,
  CLOSE_DATETIME                   TIMESTAMP,
  CACHED_PROCESS_VERSION_ID        VARCHAR(64),
  GROUP_ID_TYPE                    NUMERIC,
  EXECUTION_STATUS                 NUMERIC,
  CACHED_CBB_VERSION_ID            VARCHAR(64),
  CREATED_BY_BPD_FLOW_OBJECT_ID    VARCHAR(255),
  CACHED_FORM_VERSION_ID           VARCHAR(64),
  CACHED_EXTACT_VERSION_ID         VARCHAR(64),
  SHAREPOINT_DISCUSSION_URL        VARCHAR(4000),
  ACTIVITY_NAME                    VARCHAR(4000),
  SNAPSHOT_ID                      VARCHAR(64),
  USER_ID                          NUMERIC(20),
  GROUP_ID                         NUMERIC(20),
  PRIORITY_ID                      NUMERIC(20),
  RCVD_FROM                        NUMERIC(20),
  RCVD_TASK_ID                     NUMERIC(20),
  CLOSE_BY                         NUMERIC(20),
  ORIG_TASK_ID                     NUMERIC(20),
  BPD_INSTANCE_ID                  NUMERIC(20),
  ASSUMER_ID                       NUMERIC(20),
  START_PROCESS_REF                NUMERIC(20),
  CREATED_BY_BPD_REF               NUMERIC(20),
  ATTACHED_FORM_REF                NUMERIC(20),
  ATTACHED_EXT_ACTIVITY_REF        NUMERIC(20),
  TIP                              CHAR(1),
  PRIMARY KEY (TASK_ID)
);
CREATE INDEX IF NOT EXISTS LSW_TASK_IX1 ON LSW_TASK (BPD_INSTANCE_ID);
CREATE INDEX IF NOT EXISTS LSW_TASK_IX2 ON LSW_TASK (USER_ID);
CREATE INDEX IF NOT EXISTS LSW_TASK_IX3 ON LSW_TASK (GROUP_ID);

CREATE TABLE IF NOT EXISTS LSW_TASK_ACTION (
  TASK_ACTION_ID                   VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  DUE_IN_OPTION                    NUMERIC,
  DUE_DATE_INCR_DATA               VARCHAR(4000),
  DUE_DATE_FIXED_DATA              VARCHAR(4000),
  DUE_DATE_INCR_TYPE               NUMERIC,
  DUE_DATE_SPECIFIC_DATE           VARCHAR(4000),
  NEW_STATUS_OPTION                NUMERIC,
  NEW_STATUS                       VARCHAR(4000),
  PRIORITY_OPTION                  NUMERIC,
  NEW_PRIORITY_SCRIPT              VARCHAR(4000),
  SUBJECT_OPTION                   NUMERIC,
  SUBJECT_SCRIPT                   VARCHAR(4000),
  NARRATIVE_OPTION                 NUMERIC,
  NARRATIVE_SCRIPT                 VARCHAR(4000),
  OTHER_TASK_ID                    VARCHAR(255),
  REASSIGN_OPTION                  NUMERIC,
  REASSIGN_TO                      VARCHAR(4000),
  TIME_SCHEDULE_NAME               VARCHAR(4000),
  HOLIDAY_SCHEDULE_NAME            VARCHAR(4000),
  TIMEZONE                         VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  NEW_PRIORITY_ID                  VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  CAN_CHANGE_DUEDATE               CHAR(1),
  IS_CHANGE_STATUS_ACTIVE          CHAR(1),
  IS_PRIORITY_ACTIVE               CHAR(1),
  IS_SUBJECT_ACTIVE                CHAR(1),
  IS_NARRATIVE_ACTIVE              CHAR(1),
  IS_IGNORE_EXCEPTION              CHAR(1),
  SUSPEND_PROCESS                  CHAR(1),
  IS_ACTION_OTHER_TASK             CHAR(1),
  IS_REASSIGN_ACTIVE               CHAR(1),
  PRIMARY KEY (TASK_ACTION_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_TASK_ADDR (
  TASK_ADDR_ID                     NUMERIC(20) NOT NULL,
  SEQ                              NUMERIC,
  SEND_TO_ID                       VARCHAR(255),
  TASK_ID                          NUMERIC(20),
  PRIMARY KEY (TASK_ADDR_ID)
);

CREATE TABLE IF NOT EXISTS LSW_TASK_EXECUTION_CONTEXT (
  TASK_EXECUTION_CONTEXT_ID        NUMERIC(20) NOT NULL,
  EXECUTION_CONTEXT                BYTEA,
  TASK_ID                          NUMERIC(20),
  PRIMARY KEY (TASK_EXECUTION_CONTEXT_ID)
);

CREATE TABLE IF NOT EXISTS LSW_TASK_EXTACT_DATA (
  TASK_EXTACT_DATA_ID              NUMERIC(20) NOT NULL,
  DATA                             BYTEA,
  TASK_ID                          NUMERIC(20),
  EXTERNAL_ACTIVITY_REF            NUMERIC(20),
  PRIMARY KEY (TASK_EXTACT_DATA_ID)
);

-- Task-to-attachment links (TaskAttachmentLinkDAO columns TASK_ID, FILE_ID, SEQ; emptied with the task tables by TaskServicesCore).
CREATE TABLE IF NOT EXISTS LSW_TASK_FILE (
  TASK_ID                          NUMERIC(20) NOT NULL,
  FILE_ID                          NUMERIC(20) NOT NULL,
  SEQ                              NUMERIC(20)
);

CREATE TABLE IF NOT EXISTS LSW_TASK_IPF_DATA (
  TASK_INFOPATHFORM_DATA_ID        NUMERIC(20) NOT NULL,
  DATA                             BYTEA,
  TASK_ID                          NUMERIC(20),
  INFOPATH_FORM_REF                VARCHAR(64),
  PRIMARY KEY (TASK_INFOPATHFORM_DATA_ID)
);

CREATE TABLE IF NOT EXISTS LSW_TASK_NARR (
  TASK_NARR_ID                     NUMERIC(20) NOT NULL,
  SEQ                              NUMERIC,
  NARRATIVE                        BYTEA,
  TASK_ID                          NUMERIC(20),
  PRIMARY KEY (TASK_NARR_ID)
);

CREATE TABLE IF NOT EXISTS LSW_TASK_SENDER (
  TASK_SENDER_ID                   VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  ACTION                           NUMERIC,
  SUBJECT                          VARCHAR(4000),
  DUE_IN_OPTION                    NUMERIC,
  DUE_DATE_INCR_TYPE               NUMERIC,
  DUE_DATE_INCR_DATA               VARCHAR(4000),
  DUE_DATE_FIXED_DATA              VARCHAR(4000),
  DUE_DATE_SPECIFIC_DATE           VARCHAR(4000),
  OTHER_TASK_ID                    VARCHAR(255),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  PRIORITY                         VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  ATTACHED_PROCESS_REF             VARCHAR(64),
  MESSAGE                          BYTEA,
  IS_ORIGINAL_DATE_KEPT            CHAR(1),
  IS_SEND_OTHER_TASK               CHAR(1),
  IS_IGNORE_EXCEPTION              CHAR(1),
  IS_REPARENT_TASK                 CHAR(1),
  PRIMARY KEY (TASK_SENDER_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_TASK_SENDER_ADDR (
  TASK_SENDER_ADDR_ID              VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SEQ                              NUMERIC,
  SEND_TO                          VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  TASK_SENDER_ID                   VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (TASK_SENDER_ADDR_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_TASK_SENDER_EXVAR (
  TASK_SENDER_EXVAR_ID             VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  VARIABLE_NAME                    VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  TASK_SENDER_ID                   VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (TASK_SENDER_EXVAR_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_TASK_SENDER_FILE (
  TASK_SENDER_FILE_ID              VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SEQ                              NUMERIC,
  FILE_NAME                        VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  TASK_SENDER_ID                   VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (TASK_SENDER_FILE_ID, VERSION_ID)
);

-- Display names of LSW_TASK.STATUS (ProcessSearchSchema, psapi TaskStatusDAOImpl).
CREATE TABLE IF NOT EXISTS LSW_TASK_STATUS_CODES (
  STATUS_VALUE                     VARCHAR(255) NOT NULL,
  NAME                             VARCHAR(255),
  PRIMARY KEY (STATUS_VALUE)
);

CREATE TABLE IF NOT EXISTS LSW_TIME_PERIOD (
  PERIOD_ID                        NUMERIC(20) NOT NULL,
  NAME                             VARCHAR(4000),
  START_TIME                       VARCHAR(4000),
  END_TIME                         VARCHAR(4000),
  EFFECTIVE_DAYS                   VARCHAR(4000),
  PRIMARY KEY (PERIOD_ID)
);

CREATE TABLE IF NOT EXISTS LSW_TIME_SCHEDULE (
  SCHEDULE_ID                      NUMERIC(20) NOT NULL,
  NAME                             VARCHAR(4000),
  EXCLUDE_HOLIDAY                  CHAR(1),
  PRIMARY KEY (SCHEDULE_ID)
);

-- TimeSchedulePeriodDAO.
CREATE TABLE IF NOT EXISTS LSW_TIME_SCHEDULE_PERIOD (
  SCHEDULE_ID                      NUMERIC(20) NOT NULL,
  PERIOD_ID                        NUMERIC(20) NOT NULL
);

-- The performance server's table of the same name is performance.LSW_TIMING_INTERVAL (schema-performance-postgres.sql).
CREATE TABLE IF NOT EXISTS LSW_TIMING_INTERVAL (
  TIMING_INTERVAL_ID               VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  EXTERNAL_UNIQUE_ID               VARCHAR(255),
  INTERVAL_START                   VARCHAR(4000),
  INTERVAL_END                     VARCHAR(4000),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  XML_DATA                         BYTEA,
  PRIMARY KEY (TIMING_INTERVAL_ID, VERSION_ID)
);

-- The performance server's table of the same name is performance.LSW_TIMING_INTERVAL_BOUND (schema-performance-postgres.sql).
CREATE TABLE IF NOT EXISTS LSW_TIMING_INTERVAL_BOUND (
  TIMING_INTERVAL_BOUND_ID         VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  TRACKING_POINT_EUID              VARCHAR(4000),
  BOUND                            VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  TIMING_INTERVAL_ID               VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  BPD_REF                          VARCHAR(64),
  PROCESS_REF                      VARCHAR(64),
  PRIMARY KEY (TIMING_INTERVAL_BOUND_ID, VERSION_ID)
);




CREATE TABLE IF NOT EXISTS LSW_TRACKED_VARIABLE (
  TRACKED_VARIABLE_ID              VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  EXTERNAL_UNIQUE_ID               VARCHAR(255),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  TYPE                             VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  TRACKING_GROUP_ID                VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (TRACKED_VARIABLE_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_TRACKED_VARIABLE_USE (
  TRACKING_VARIABLE_USE_ID         VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  VALUE_EXPRESSION                 VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  TRACKED_VARIABLE_ID              VARCHAR(64),
  TRACKING_POINT_ID                VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  IS_EXPRESSION_ENABLED            CHAR(1),
  PRIMARY KEY (TRACKING_VARIABLE_USE_ID, VERSION_ID)
);

-- The performance server's table of the same name is performance.LSW_TRACKING_GROUP (schema-performance-postgres.sql).
CREATE TABLE IF NOT EXISTS LSW_TRACKING_GROUP (
  TRACKING_GROUP_ID                VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  EXTERNAL_UNIQUE_ID               VARCHAR(255),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  IS_ENABLED                       CHAR(1),
  PRIMARY KEY (TRACKING_GROUP_ID, VERSION_ID)
);

-- The performance server's table of the same name is performance.LSW_TRACKING_POINT (schema-performance-postgres.sql).
CREATE TABLE IF NOT EXISTS LSW_TRACKING_POINT (
  TRACKING_POINT_ID                VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  EXTERNAL_UNIQUE_ID               VARCHAR(255),
  OTHER_TASK_ID                    VARCHAR(255),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  TRACKING_GROUP_REF               VARCHAR(64),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  PRIMARY KEY (TRACKING_POINT_ID, VERSION_ID)
);


CREATE TABLE IF NOT EXISTS LSW_UCA (
  UCA_ID                           VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  MONTH_LIST                       VARCHAR(4000),
  FREQ_TYPE                        NUMERIC,
  DAY_LIST                         VARCHAR(4000),
  HOUR_LIST                        VARCHAR(4000),
  MINUTE_LIST                      VARCHAR(4000),
  NEXT_RUN_DATETIME                TIMESTAMP,
  SCHED_TYPE                       NUMERIC,
  SCHED_EVENT_NAME                 VARCHAR(4000),
  SHARED_SYMBOL_TABLE_ID           NUMERIC(20),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  QUEUE                            VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PROCESS_REF                      VARCHAR(64),
  IS_ENABLED                       CHAR(1),
  PRIMARY KEY (UCA_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_UCA_BLACKOUT (
  BLACKOUT_ID                      VARCHAR(64) NOT NULL,
  FROM_DATETIME                    TIMESTAMP,
  TO_DATETIME                      TIMESTAMP,
  DATE_TYPE                        VARCHAR(4000),
  PRIMARY KEY (BLACKOUT_ID)
);

CREATE TABLE IF NOT EXISTS LSW_UCA_PARM (
  UCA_PARM_ID                      VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SEQ                              NUMERIC,
  PARM_NAME                        VARCHAR(4000),
  PARM_VALUE                       VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  UCA_ID                           VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (UCA_PARM_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_UCA_SYNC_QUEUE (
  SYNC_QUEUE_ID                    NUMERIC(20) NOT NULL,
  DESCRIPTION                      VARCHAR(4000),
  PRIMARY KEY (SYNC_QUEUE_ID)
);

CREATE TABLE IF NOT EXISTS LSW_USER_ATTRIBUTE_DEF (
  USER_ATTRIBUTE_ID                VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  STORAGE_PROVIDER                 NUMERIC,
  STORAGE_PROVIDER_ATTRIBUTE       VARCHAR(4000),
  STORAGE_SOURCE                   NUMERIC,
  STORAGE_SERVICE                  NUMERIC,
  VALUES_SOURCE                    NUMERIC,
  VALUES_SERVICE                   NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  CLASS_REF                        VARCHAR(64),
  PRIMARY KEY (USER_ATTRIBUTE_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_USER_ATTR_DEF_VALUES (
  USER_ATTR_DEF_VALUE_ID           VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  VALUE                            VARCHAR(4000),
  SEQ                              NUMERIC,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  USER_ATTRIBUTE_DEF_ID            VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PRIMARY KEY (USER_ATTR_DEF_VALUE_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_USER_FAVORITE (
  FAVORITE_ID                      VARCHAR(64) NOT NULL,
  USER_ID                          NUMERIC(20),
  PRIMARY KEY (FAVORITE_ID)
);

-- tracking APIServicesCore.
CREATE TABLE IF NOT EXISTS LSW_USER_MAPPINGS (
  SYSTEM_ID                        NUMERIC(20) NOT NULL,
  USER_ID                          NUMERIC(20) NOT NULL,
  USERNAME                         VARCHAR(255),
  PRIMARY KEY (SYSTEM_ID, USER_ID)
);

CREATE TABLE IF NOT EXISTS LSW_USR (
  USER_ID                          NUMERIC(20) NOT NULL,
  USER_NAME                        VARCHAR(4000),
  PASSWD                           VARCHAR(4000),
  FULL_NAME                        VARCHAR(4000),
  LAST_LOGIN_DATETIME              TIMESTAMP,
  OLD_PASSWORDS                    VARCHAR(4000),
  IS_DISABLED                      CHAR(1),
  PRIMARY KEY (USER_ID)
);

-- The process-server DAO (UUID key, versioned) and the tracking DAO (numeric key) both name this
-- table; it carries the columns of both, typed as the process-server DAO needs them, and has no primary key.. psapi UserAssumerDAOImpl inserts rows without USR_ASSUME_ID, so the id is nullable and not a key.
CREATE TABLE IF NOT EXISTS LSW_USR_ASSUME (
  USR_ASSUME_ID                    NUMERIC(20),
  START_DATETIME                   TIMESTAMP,
  END_DATETIME                     TIMESTAMP,
  USER_ID                          NUMERIC(20),
  ASSUMED_USER_ID                  NUMERIC(20)
);

CREATE TABLE IF NOT EXISTS LSW_USR_ATTR (
  USER_ATTR_ID                     NUMERIC(20) NOT NULL,
  ATTR_VALUE                       VARCHAR(4000),
  ATTR_NUMBER_VALUE                NUMERIC,
  USER_ID                          NUMERIC(20),
  USER_ATTR_DEF_VALUE_ID           VARCHAR(64),
  USER_ATTR_DEF_ID                 VARCHAR(64),
  PRIMARY KEY (USER_ATTR_ID)
);

-- psapi UserDetailDAOImpl.
CREATE TABLE IF NOT EXISTS LSW_USR_DETAILS (
  USER_ID                          NUMERIC(20) NOT NULL,
  USER_EMAIL                       VARCHAR(4000),
  ONTASK_EMAIL                     VARCHAR(255),
  PRIMARY KEY (USER_ID)
);

-- UserGroupMemberDAO (statements come from the settings: UserGroupMemberDaoConfig).
CREATE TABLE IF NOT EXISTS LSW_USR_GRP_MEM_XREF (
  USER_ID                          NUMERIC(20) NOT NULL,
  GROUP_ID                         NUMERIC(20) NOT NULL
);
CREATE INDEX IF NOT EXISTS LSW_USR_GRP_MEM_XREF_IX1 ON LSW_USR_GRP_MEM_XREF (USER_ID);
CREATE INDEX IF NOT EXISTS LSW_USR_GRP_MEM_XREF_IX2 ON LSW_USR_GRP_MEM_XREF (GROUP_ID);

CREATE TABLE IF NOT EXISTS LSW_USR_GRP_XREF (
  GROUP_ID                         NUMERIC(20) NOT NULL,
  GROUP_NAME                       VARCHAR(4000),
  DISPLAY_NAME                     VARCHAR(4000),
  GROUP_TYPE                       NUMERIC,
  DESCRIPTION                      VARCHAR(4000),
  PARENT_GROUP_ID                  NUMERIC(20),
  PRIMARY KEY (GROUP_ID)
);

-- Also named by the tracking DAO (com.alvilin.server.ejb.persistence.tracking.dao): its extra columns are included.
CREATE TABLE IF NOT EXISTS LSW_USR_XREF (
  USER_ID                          NUMERIC(20) NOT NULL,
  USER_NAME                        VARCHAR(4000),
  PROVIDER                         VARCHAR(4000),
  PRIMARY KEY (USER_ID)
);


CREATE TABLE IF NOT EXISTS LSW_WEB_SERVICE (
  WEB_SERVICE_ID                   VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  IS_PROTECTED                     CHAR(1),
  PRIMARY KEY (WEB_SERVICE_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_WEB_SERVICE_OP (
  WEB_SERVICE_OP_ID                VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  SEQ                              NUMERIC,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  WEB_SERVICE_ID                   VARCHAR(64),
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  PROCESS_REF                      VARCHAR(64),
  PRIMARY KEY (WEB_SERVICE_OP_ID, VERSION_ID)
);

CREATE TABLE IF NOT EXISTS LSW_WS_CONNECTOR (
  WS_CONNECTOR_ID                  VARCHAR(64) NOT NULL,
  VERSION_ID                       VARCHAR(64) NOT NULL,
  GUID                             VARCHAR(255),
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         VARCHAR(64),
  ATTACHED_PROCESS_REF             VARCHAR(64),
  DEFINITION                       BYTEA,
  PRIMARY KEY (WS_CONNECTOR_ID, VERSION_ID)
);

-- psapi CommentDAOImpl and UserAssumerDAOImpl name their tables with the schema prefix "alrano.".
CREATE SCHEMA IF NOT EXISTS alrano;
CREATE OR REPLACE VIEW alrano.LSW_BPD_INSTANCE_COMMENT AS SELECT * FROM public.LSW_BPD_INSTANCE_COMMENT;
CREATE OR REPLACE VIEW alrano.LSW_USR_ASSUME AS SELECT * FROM public.LSW_USR_ASSUME;
-- ===========================================================================================
-- SEED DATA (rows the code requires)
-- SecurityCore.isAdminUser looks the group "tw_admins" up by name and fails when it is missing.
-- GROUP_ID 1 is below the first key PKGeneratorCore hands out for LSW_USR_GRP_XREF, so it never
-- collides. GROUP_TYPE 0 = UserGroup.GROUP_TYPE_SECURITY.
-- ===========================================================================================
INSERT INTO LSW_USR_GRP_XREF (GROUP_ID, GROUP_NAME, DISPLAY_NAME, GROUP_TYPE, DESCRIPTION, PARENT_GROUP_ID)
VALUES (1, 'tw_admins', 'tw_admins', 0, NULL, NULL)
ON CONFLICT DO NOTHING;

-- The internal system user: UserCore saves new users "under the user with id 1", and the BPD engine
-- creates and closes tasks as BPDEngineConfig.userToCreateTask / userToCloseTask (tw_admin). It is a
-- member of tw_admins. USER_ID 1 is below the first key PKGeneratorCore hands out for LSW_USR_XREF.
INSERT INTO LSW_USR_XREF (USER_ID, USER_NAME, PROVIDER) VALUES (1, 'tw_admin', NULL) ON CONFLICT DO NOTHING;
INSERT INTO LSW_USR_GRP_MEM_XREF (USER_ID, GROUP_ID)
SELECT 1, 1 WHERE NOT EXISTS (SELECT 1 FROM LSW_USR_GRP_MEM_XREF WHERE USER_ID = 1 AND GROUP_ID = 1);

-- The security group every user joins when UserCore first records the user ("tw_allusers"). Its id is
-- claimed from LSW_PRI_KEY as PKGeneratorCore claims keys (HIGH_KEY = highest key handed out), so it
-- never collides with a generated group id.
INSERT INTO LSW_PRI_KEY (TABLE_ID, HIGH_KEY) VALUES ('LSW_USR_GRP_XREF', 1) ON CONFLICT DO NOTHING;
INSERT INTO LSW_USR_GRP_XREF (GROUP_ID, GROUP_NAME, DISPLAY_NAME, GROUP_TYPE, DESCRIPTION, PARENT_GROUP_ID)
SELECT HIGH_KEY + 1, 'tw_allusers', 'tw_allusers', 0, NULL, NULL FROM LSW_PRI_KEY
WHERE TABLE_ID = 'LSW_USR_GRP_XREF' AND NOT EXISTS (SELECT 1 FROM LSW_USR_GRP_XREF WHERE GROUP_NAME = 'tw_allusers');
UPDATE LSW_PRI_KEY SET HIGH_KEY = (SELECT MAX(GROUP_ID) FROM LSW_USR_GRP_XREF)
WHERE TABLE_ID = 'LSW_USR_GRP_XREF' AND HIGH_KEY < (SELECT MAX(GROUP_ID) FROM LSW_USR_GRP_XREF);
-- tw_admin, recorded by this seed and not by UserCore, joins tw_allusers here.
INSERT INTO LSW_USR_GRP_MEM_XREF (USER_ID, GROUP_ID)
SELECT 1, g.GROUP_ID FROM LSW_USR_GRP_XREF g WHERE g.GROUP_NAME = 'tw_allusers'
AND NOT EXISTS (SELECT 1 FROM LSW_USR_GRP_MEM_XREF m WHERE m.USER_ID = 1 AND m.GROUP_ID = g.GROUP_ID);

-- Task status names (TWConstants.STATUS_*, names as TWTaskScriptable.TaskStatusesScriptable and the
-- web API's TaskStatus spell them; the others after their constants' comments). Searches match on NAME.
INSERT INTO LSW_TASK_STATUS_CODES (STATUS_VALUE, NAME) VALUES
  ('11', 'New'), ('12', 'Received'), ('13', 'Replied'), ('14', 'Forwarded'), ('21', 'Sent'),
  ('31', 'Actioned'), ('32', 'Closed'), ('41', 'Special'), ('61', 'Alert'), ('62', 'Help Request'),
  ('63', 'Comment'), ('65', 'Help Request Reply'), ('66', 'Help Request Ignore'), ('91', 'Deleted'), ('92', 'Deleted')
ON CONFLICT DO NOTHING;

-- BPD instance execution statuses (BPDConstants.EXECUTION_STATUS_*, names as
-- TWProcessInstanceScriptable.Statuses.nameFromStatus gives them).
INSERT INTO LSW_BPD_STATUS_CODES (STATUS_ID, NAME) VALUES
  (1, 'Active'), (2, 'Completed'), (3, 'Failed'), (4, 'Terminated'), (5, 'Did not Start'), (6, 'Suspended')
ON CONFLICT DO NOTHING;

-- The five built-in task priorities (Priority.PRIORITY_ID_HIGHEST .. PRIORITY_ID_LOWEST: ids 10 to 50, the ranking is the id),
-- with the old GUIDs V700Transformation maps to them; Normal is the default (PriorityFactory.getDefault, which every new
-- task without a priority of its own takes).
INSERT INTO LSW_PRIORITY (PRIORITY_ID, RANKING, LEGACY_GUID, NAME, DESCRIPTION, IS_DEFAULT) VALUES
  (10, 10, 'guid:0dfd96132cfb3049:57f3e3:f914ea0b73:-7fff', 'Highest', NULL, 'F'),
  (20, 20, 'guid:0dfd96132cfb3049:57f3e3:f914ea0b73:-7ffe', 'High', NULL, 'F'),
  (30, 30, 'guid:0dfd96132cfb3049:57f3e3:f914ea0b73:-7ff7', 'Normal', NULL, 'T'),
  (40, 40, 'guid:0dfd96132cfb3049:57f3e3:f914ea0b73:-7ffd', 'Low', NULL, 'F'),
  (50, 50, 'guid:0dfd96132cfb3049:57f3e3:f914ea0b73:-7ffc', 'Lowest', NULL, 'F')
ON CONFLICT DO NOTHING;

-- ===========================================================================================
-- Tables and columns named by the SQL settings of config/TWConfiguration.xml
-- ===========================================================================================

-- CommonServicesCore: selectSystemProperty / updateSystemProperty / insertSystemProperty.
CREATE TABLE IF NOT EXISTS LSW_SYSTEM_PROPERTY (
  PROPERTY_KEY                     VARCHAR(255) NOT NULL,
  PROPERTY_VALUE                   VARCHAR(4000),
  PRIMARY KEY (PROPERTY_KEY)
);
-- The installation's identity (CommonServicesCore.getSystemGuid; the repository id), made once per database.
INSERT INTO LSW_SYSTEM_PROPERTY (PROPERTY_KEY, PROPERTY_VALUE) VALUES ('InstallationGUID', gen_random_uuid()::text) ON CONFLICT DO NOTHING;
-- The administrators of the repository: AuthorizationUtils.isAdministrator and the repository checks
-- (LibraryAuthorizationImpl.assertCreateProcessApp, ...) ask for a permission on the repository (object id =
-- InstallationGUID, PO type Repository 5000) held by the user or one of its groups; the admin group tw_admins
-- (id 1) holds ADMINISTRATION (mask 127: the permission and all it implies). ACL_ENTRY_ID 1 is below the first
-- key PKGeneratorCore hands out.
INSERT INTO LSW_ACL_ENTRY (ACL_ENTRY_ID, PO_TYPE, PO_ID, MASK, USER_ID, GROUP_ID)
SELECT 1, 5000, PROPERTY_VALUE, 127, NULL, 1 FROM LSW_SYSTEM_PROPERTY WHERE PROPERTY_KEY = 'InstallationGUID'
ON CONFLICT DO NOTHING;

-- Event manager: keywords of the scheduled tasks (TaskManager/Engine insert them, cancel and reschedule match on them).
CREATE TABLE IF NOT EXISTS LSW_EM_TASK_KEYWORDS (
  TASK_ID                          NUMERIC(20) NOT NULL,
  KEYWORD                          VARCHAR(4000)
);
CREATE INDEX IF NOT EXISTS LSW_EM_TASK_KEYWORDS_IX1 ON LSW_EM_TASK_KEYWORDS (TASK_ID);
CREATE INDEX IF NOT EXISTS LSW_EM_TASK_KEYWORDS_IX2 ON LSW_EM_TASK_KEYWORDS (KEYWORD);

-- Event manager: state of a blackout calendar (BlackoutCalendarUtils; tasks name it by BLACKOUT_CALENDAR_ID).
CREATE TABLE IF NOT EXISTS LSW_EM_BLACKOUT_CALENDAR (
  CALENDAR_ID                      BIGINT NOT NULL,
  IS_BLACKED_OUT                   INTEGER,
  NEXT_BLACKOUT_START              TIMESTAMP,
  NEXT_BLACKOUT_END                TIMESTAMP,
  PRIMARY KEY (CALENDAR_ID)
);

-- Event manager: execution history written by DbTaskExecutionListener (historyAddTaskQuery).
CREATE TABLE IF NOT EXISTS LSW_EM_TASK_HISTORY (
  TASK_ID                          NUMERIC(20),
  RE_EXECUTE_COUNT                 INTEGER,
  WAS_SUCCESS                      INTEGER,
  ERROR_TEXT                       VARCHAR(4000),
  DESCRIPTION                      VARCHAR(4000),
  QUEUE_ID                         INTEGER,
  SCHEDULED_TIME                   TIMESTAMP,
  DISCRIMINATOR                    INTEGER,
  EVENT_MANAGER_NAME               VARCHAR(255),
  BLACKOUT_CALENDAR_ID             INTEGER,
  BLACKOUT_BEHAVIOR                INTEGER,
  EXEC_CLASS_NAME                  VARCHAR(4000),
  ARGS_BLOB                        BYTEA,
  IS_IN_CLOSE_TX                   INTEGER,
  EXECUTE_TIME                     TIMESTAMP,
  EXECUTION_SECONDS                REAL
);

-- Event manager: the instance (LSW_EM_INSTANCE.INSTANCE_ID) that owns a synchronized queue (TaskLoader).
ALTER TABLE LSW_UCA_SYNC_QUEUE ADD COLUMN IF NOT EXISTS OWNER_INSTANCE_ID NUMERIC(20);
CREATE INDEX IF NOT EXISTS LSW_EM_TASK_IX1 ON LSW_EM_TASK (QUEUE_ID, STATUS, SCHEDULED_TIME);

-- DBLockHelper: one row per named lock (lockCreate / lockAcquire / lockDelete). A duplicate LOCK_ID must fail.
CREATE TABLE IF NOT EXISTS LSW_LOCK (
  LOCK_ID                          VARCHAR(255) NOT NULL,
  DESCRIPTION                      VARCHAR(4000),
  PRIMARY KEY (LOCK_ID)
);
-- acquireImportLock / acquireDeploymentPackageTableLock lock these rows and fail when they are missing; nothing creates them.
INSERT INTO LSW_LOCK (LOCK_ID, DESCRIPTION) VALUES ('IMPORT_LOCK_TWX_KEY', 'import lock') ON CONFLICT DO NOTHING;
INSERT INTO LSW_LOCK (LOCK_ID, DESCRIPTION) VALUES ('DEPLOYMENT_PKG_LOCK_KEY', 'deployment package table lock') ON CONFLICT DO NOTHING;

-- DeploymentPackageDAO: one package archive per snapshot and server.
CREATE TABLE IF NOT EXISTS LSW_DEPLOYMENT_PACKAGE (
  SNAPSHOT_ID                      VARCHAR(64) NOT NULL,
  SERVER_ID                        VARCHAR(64) NOT NULL,
  PACKAGE_DATA                     BYTEA,
  PRIMARY KEY (SNAPSHOT_ID, SERVER_ID)
);

-- BPDMessageEventHelper: message events an instance waits for (WAIT_ID from UniqueIdGenerator).
CREATE TABLE IF NOT EXISTS LSW_BPD_INSTANCE_MSG_INCL (
  WAIT_ID                          BIGINT NOT NULL,
  BPD_INSTANCE_ID                  NUMERIC(20),
  DURABLE                          CHAR(1),
  EVENT_ID                         VARCHAR(64),
  SUB_ID                           NUMERIC,
  UCA_ID                           VARCHAR(64),
  CORRELATION_KEY                  BIGINT,
  CORRELATION_TYPE                 NUMERIC,
  CORRELATION_STRING               VARCHAR(4000),
  CORRELATION_BLOB                 BYTEA,
  PRIMARY KEY (WAIT_ID)
);
CREATE INDEX IF NOT EXISTS LSW_BPD_INSTANCE_MSG_INCL_IX1 ON LSW_BPD_INSTANCE_MSG_INCL (UCA_ID, CORRELATION_KEY);
CREATE INDEX IF NOT EXISTS LSW_BPD_INSTANCE_MSG_INCL_IX2 ON LSW_BPD_INSTANCE_MSG_INCL (BPD_INSTANCE_ID);

-- BPDMessageEventHelper: durable messages consumed by an instance (EVENT_ID / SUB_ID null = by the whole instance).
CREATE TABLE IF NOT EXISTS LSW_BPD_INSTANCE_MSG_EXCL (
  EXCL_ID                          BIGINT NOT NULL,
  MSG_ID                           BIGINT,
  BPD_INSTANCE_ID                  NUMERIC(20),
  EVENT_ID                         VARCHAR(64),
  SUB_ID                           NUMERIC,
  PRIMARY KEY (EXCL_ID)
);
CREATE INDEX IF NOT EXISTS LSW_BPD_INSTANCE_MSG_EXCL_IX1 ON LSW_BPD_INSTANCE_MSG_EXCL (BPD_INSTANCE_ID, MSG_ID);

-- BPDMessageEventHelper: durable messages received, one row per correlation value of a message.
CREATE TABLE IF NOT EXISTS LSW_DUR_MSG_RECEIVED (
  MSG_ID                           BIGINT NOT NULL,
  UCA_ID                           VARCHAR(64),
  OUTPUT_VALUES                    BYTEA,
  CORRELATION_KEY                  BIGINT,
  CORRELATION_TYPE                 NUMERIC,
  CORRELATION_STRING               VARCHAR(4000),
  CORRELATION_BLOB                 BYTEA,
  RECEIVED                         TIMESTAMP
);
CREATE INDEX IF NOT EXISTS LSW_DUR_MSG_RECEIVED_IX1 ON LSW_DUR_MSG_RECEIVED (UCA_ID, CORRELATION_KEY);

-- SLATracking: processing state per SLA.
CREATE TABLE IF NOT EXISTS LSW_SLA_PROCESSING_STATE (
  SLA_GUID                         VARCHAR(255) NOT NULL,
  VIOLATION_LEVEL                  DOUBLE PRECISION,
  VALUE                            NUMERIC,
  NI_VIOLATION_LEVEL               DOUBLE PRECISION,
  NI_VALUE                         NUMERIC,
  END_TIME                         TIMESTAMP,
  TIME_LOWER_BOUND                 TIMESTAMP,
  PRIMARY KEY (SLA_GUID)
);

-- Tracking data on its way to the performance server (TransferQueue inserts, DataTransferCore claims blocks).
CREATE TABLE IF NOT EXISTS LSW_PERF_DATA_TRANSFER (
  TRANSFER_ID                      BIGINT GENERATED BY DEFAULT AS IDENTITY,
  SYNC_ID                          VARCHAR(255) NOT NULL,
  DATA                             BYTEA,
  CLAIM_ID                         VARCHAR(255),
  CLAIM_TIME                       TIMESTAMP,
  PRIMARY KEY (TRANSFER_ID)
);
CREATE INDEX IF NOT EXISTS LSW_PERF_DATA_TRANSFER_IX1 ON LSW_PERF_DATA_TRANSFER (CLAIM_ID);

-- Tracking data the performance server failed to load (DataTransferCore, APIServicesCore).
CREATE TABLE IF NOT EXISTS LSW_PERF_DATA_TRANSFER_ERROR (
  SYNC_ID                          VARCHAR(255) NOT NULL,
  EXCEPTION_INFO                   TEXT,
  DATA                             BYTEA,
  REPROCESS                        BOOLEAN DEFAULT FALSE,
  ERROR_TIME                       TIMESTAMP,
  CLAIM_ID                         VARCHAR(255),
  CLAIM_TIME                       TIMESTAMP
);
CREATE INDEX IF NOT EXISTS LSW_PERF_DATA_TRANSFER_ERROR_IX1 ON LSW_PERF_DATA_TRANSFER_ERROR (SYNC_ID);

-- ===========================================================================================
-- Stored procedures called through JDBC escape syntax ({CALL name(?, ...)}). They are functions:
-- the PostgreSQL driver's default escapeSyntaxCallMode=select runs {call f(?)} as SELECT * FROM f(?),
-- and returns a function's OUT parameter to registerOutParameter.
-- ===========================================================================================

-- StoredProcedureAccelerator.closeTask: what TaskCore.changeTaskStatus("32", ...) does to the row.
-- P_STATUS 0 = closed, 1 = no such task.
CREATE OR REPLACE FUNCTION LSW_TASK_CLOSE(P_USER_ID NUMERIC, P_TASK_ID NUMERIC, OUT P_STATUS NUMERIC)
AS $$
BEGIN
  UPDATE LSW_TASK
     SET STATUS = '32', CLOSE_DATETIME = CURRENT_TIMESTAMP, CLOSE_BY = P_USER_ID, EXECUTION_STATUS = 1
   WHERE TASK_ID = P_TASK_ID;
  IF FOUND THEN
    P_STATUS := 0;
  ELSE
    P_STATUS := 1;
  END IF;
END;
$$ LANGUAGE plpgsql;

-- StoredProcedureAccelerator.deleteTask: what TaskCore.changeTaskStatus("91", ...) does: a sent item
-- (status 2x) becomes 92, any other 91. P_STATUS 0 = deleted, 1 = no such task.
CREATE OR REPLACE FUNCTION LSW_TASK_DELETE(P_USER_ID NUMERIC, P_TASK_ID NUMERIC, OUT P_STATUS NUMERIC)
AS $$
BEGIN
  UPDATE LSW_TASK
     SET STATUS = CASE WHEN SUBSTR(STATUS, 1, 1) = '2' THEN '92' ELSE '91' END,
         CLOSE_DATETIME = CURRENT_TIMESTAMP, CLOSE_BY = P_USER_ID, EXECUTION_STATUS = 1
   WHERE TASK_ID = P_TASK_ID;
  IF FOUND THEN
    P_STATUS := 0;
  ELSE
    P_STATUS := 1;
  END IF;
END;
$$ LANGUAGE plpgsql;

-- Removes tasks and the rows of the task tables keyed by their TASK_ID.
CREATE OR REPLACE FUNCTION LSW_TASKS_PURGE(P_TASK_IDS NUMERIC[])
RETURNS VOID AS $$
BEGIN
  DELETE FROM LSW_TASK_ADDR WHERE TASK_ID = ANY (P_TASK_IDS);
  DELETE FROM LSW_TASK_NARR WHERE TASK_ID = ANY (P_TASK_IDS);
  DELETE FROM LSW_TASK_FILE WHERE TASK_ID = ANY (P_TASK_IDS);
  DELETE FROM LSW_TASK_EXECUTION_CONTEXT WHERE TASK_ID = ANY (P_TASK_IDS);
  DELETE FROM LSW_TASK_EXTACT_DATA WHERE TASK_ID = ANY (P_TASK_IDS);
  DELETE FROM LSW_TASK_IPF_DATA WHERE TASK_ID = ANY (P_TASK_IDS);
  DELETE FROM LSW_TASK WHERE TASK_ID = ANY (P_TASK_IDS);
END;
$$ LANGUAGE plpgsql;

-- StoredProcedureAccelerator.doHouseKeeping, modes of TWConstants: HK_ATTACH (1) removes attachments
-- no task links to; HK_DELETE (2) removes deleted tasks (91, 92); HK_DELETE_SENT (3) also sent
-- items (21); HK_DELETE_SENT_CLOSED (4) also closed tasks (32).
CREATE OR REPLACE FUNCTION LSW_HOUSE_KEEPING(P_MODE INTEGER)
RETURNS VOID AS $$
BEGIN
  IF P_MODE = 1 THEN
    DELETE FROM LSW_FILE F WHERE NOT EXISTS (SELECT 1 FROM LSW_TASK_FILE TF WHERE TF.FILE_ID = F.FILE_ID);
  ELSIF P_MODE = 2 THEN
    PERFORM LSW_TASKS_PURGE(ARRAY(SELECT TASK_ID FROM LSW_TASK WHERE STATUS IN ('91', '92')));
  ELSIF P_MODE = 3 THEN
    PERFORM LSW_TASKS_PURGE(ARRAY(SELECT TASK_ID FROM LSW_TASK WHERE STATUS IN ('91', '92', '21')));
  ELSIF P_MODE = 4 THEN
    PERFORM LSW_TASKS_PURGE(ARRAY(SELECT TASK_ID FROM LSW_TASK WHERE STATUS IN ('91', '92', '21', '32')));
  ELSE
    RAISE EXCEPTION 'Invalid HouseKeeping mode: %', P_MODE;
  END IF;
END;
$$ LANGUAGE plpgsql;

-- SQLHelper.getServerDate runs SELECT GETDATE(): the database server's current date and time.
CREATE OR REPLACE FUNCTION GETDATE()
RETURNS TIMESTAMP AS $$
  SELECT LOCALTIMESTAMP;
$$ LANGUAGE sql STABLE;

-- BPDInstanceDAO.delete: removes an instance and every row keyed by its BPD_INSTANCE_ID, with its
-- tasks (and their task tables) and its documents' properties.
CREATE OR REPLACE FUNCTION LSW_BPD_INSTANCE_DELETE(P_BPD_INSTANCE_ID NUMERIC)
RETURNS VOID AS $$
BEGIN
  PERFORM LSW_TASKS_PURGE(ARRAY(SELECT TASK_ID FROM LSW_TASK WHERE BPD_INSTANCE_ID = P_BPD_INSTANCE_ID));
  DELETE FROM LSW_BPD_INSTANCE_DOC_PROPS
   WHERE DOC_ID IN (SELECT DOC_ID FROM LSW_BPD_INSTANCE_DOCUMENTS WHERE BPD_INSTANCE_ID = P_BPD_INSTANCE_ID);
  DELETE FROM LSW_BPD_INSTANCE_DOCUMENTS WHERE BPD_INSTANCE_ID = P_BPD_INSTANCE_ID;
  DELETE FROM LSW_BPD_INSTANCE_VARIABLES WHERE BPD_INSTANCE_ID = P_BPD_INSTANCE_ID;
  DELETE FROM LSW_BPD_INSTANCE_COMMENT WHERE BPD_INSTANCE_ID = P_BPD_INSTANCE_ID;
  DELETE FROM LSW_BPD_NOTIFICATION WHERE BPD_INSTANCE_ID = P_BPD_INSTANCE_ID;
  DELETE FROM LSW_RUNTIME_ERROR WHERE BPD_INSTANCE_ID = P_BPD_INSTANCE_ID;
  DELETE FROM LSW_BPD_INSTANCE_MSG_INCL WHERE BPD_INSTANCE_ID = P_BPD_INSTANCE_ID;
  DELETE FROM LSW_BPD_INSTANCE_MSG_EXCL WHERE BPD_INSTANCE_ID = P_BPD_INSTANCE_ID;
  DELETE FROM LSW_BPD_INSTANCE_DATA WHERE BPD_INSTANCE_ID = P_BPD_INSTANCE_ID;
  DELETE FROM LSW_BPD_INSTANCE WHERE BPD_INSTANCE_ID = P_BPD_INSTANCE_ID;
END;
$$ LANGUAGE plpgsql;

-- The portal's own process app: RuntimeServicesCore.getLegacyPortalVersioningContext looks up the project
-- with the acronym TWP and its default snapshot on every portal request (RequestProcessor, LoginAction);
-- without it no portal page opens. A system app with one default branch and one default snapshot.
INSERT INTO LSW_PROJECT (PROJECT_ID, CREATED_ON, LAST_MODIFIED, NAME, DESCRIPTION, SHORT_NAME, IS_ARCHIVED, IS_TOOLKIT,
  IS_BRANCHING_ENABLED, IS_HIDDEN, IS_SYSTEM, IS_IMMUTABLE)
VALUES ('3f1f6a52-7c3e-4a7e-9a55-2b0d7e1c0a01', now(), now(), 'Process Portal', 'The process portal', 'TWP', 'F', 'F',
  'F', 'T', 'T', 'F') ON CONFLICT DO NOTHING;
INSERT INTO LSW_BRANCH (BRANCH_ID, CREATED_ON, LAST_MODIFIED, NAME, TIP_SEQ_NUM, TIP_SNAPSHOT_ID, PROJECT_ID, IS_ARCHIVED, IS_DEFAULT)
VALUES ('3f1f6a52-7c3e-4a7e-9a55-2b0d7e1c0a02', now(), now(), 'Main', 1, '3f1f6a52-7c3e-4a7e-9a55-2b0d7e1c0a03',
  '3f1f6a52-7c3e-4a7e-9a55-2b0d7e1c0a01', 'F', 'T') ON CONFLICT DO NOTHING;
INSERT INTO LSW_SNAPSHOT (SNAPSHOT_ID, CREATED_ON, NAME, SEQ_NUM, BRANCH_ID, PROJECT_ID, IS_ACTIVE, IS_INSTALLED, IS_DEFAULT,
  IS_ARCHIVED)
VALUES ('3f1f6a52-7c3e-4a7e-9a55-2b0d7e1c0a03', now(), 'Process Portal', 1, '3f1f6a52-7c3e-4a7e-9a55-2b0d7e1c0a02',
  '3f1f6a52-7c3e-4a7e-9a55-2b0d7e1c0a01', 'T', 'T', 'T', 'F') ON CONFLICT DO NOTHING;

-- RepositoryHistoryDAO adds the externalized id of the item an action targeted (TARGET_ITEM_ID) to the generated columns.
ALTER TABLE LSW_REPOSITORY_HISTORY ADD COLUMN IF NOT EXISTS TARGET_ITEM_ID VARCHAR(255);

-- The System Data toolkit's project and branch (fixed ids of com.alvilin.client.SystemToolkit), a default snapshot, and the
-- system property SystemToolkit.findDefaultSnapshotForSystemToolkit reads; new process apps (createNewProject) depend on it.
INSERT INTO LSW_PROJECT (PROJECT_ID, CREATED_ON, LAST_MODIFIED, NAME, DESCRIPTION, SHORT_NAME, IS_ARCHIVED, IS_TOOLKIT,
  IS_BRANCHING_ENABLED, IS_HIDDEN, IS_SYSTEM, IS_IMMUTABLE)
VALUES ('1b351583-e5cb-43b7-baee-340a63130ea7', now(), now(), 'System Data', 'The system toolkit', 'TWSYS', 'F', 'T',
  'F', 'F', 'T', 'T') ON CONFLICT DO NOTHING;
INSERT INTO LSW_BRANCH (BRANCH_ID, CREATED_ON, LAST_MODIFIED, NAME, TIP_SEQ_NUM, TIP_SNAPSHOT_ID, PROJECT_ID, IS_ARCHIVED, IS_DEFAULT)
VALUES ('0798815e-0346-4ef4-8946-ab4301c9f340', now(), now(), 'Main', 1, '3f1f6a52-7c3e-4a7e-9a55-2b0d7e1c0a04',
  '1b351583-e5cb-43b7-baee-340a63130ea7', 'F', 'T') ON CONFLICT DO NOTHING;
INSERT INTO LSW_SNAPSHOT (SNAPSHOT_ID, CREATED_ON, NAME, SEQ_NUM, BRANCH_ID, PROJECT_ID, IS_ACTIVE, IS_INSTALLED, IS_DEFAULT,
  IS_ARCHIVED)
VALUES ('3f1f6a52-7c3e-4a7e-9a55-2b0d7e1c0a04', now(), 'System Data', 1, '0798815e-0346-4ef4-8946-ab4301c9f340',
  '1b351583-e5cb-43b7-baee-340a63130ea7', 'T', 'T', 'T', 'F') ON CONFLICT DO NOTHING;
INSERT INTO LSW_SYSTEM_PROPERTY (PROPERTY_KEY, PROPERTY_VALUE)
VALUES ('DefaultSnapshotForSystemProject_2066.1b351583-e5cb-43b7-baee-340a63130ea7', '2064.3f1f6a52-7c3e-4a7e-9a55-2b0d7e1c0a04')
ON CONFLICT DO NOTHING;
