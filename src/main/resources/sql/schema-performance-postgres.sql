-- PostgreSQL schema of the performance server (tracking data warehouse).
--
-- The performance server's DAOs (com.alvilin.server.ejb.persistence.tracking.dao; registry
-- keys of TsRegistryConstants) name some tables as the process server does (LSW_TASK, LSW_SNAPSHOT,
-- LSW_USR_XREF, LSW_TRACKING_GROUP, LSW_TRACKING_POINT, LSW_TIMING_INTERVAL, LSW_TIMING_INTERVAL_BOUND)
-- with other columns and numeric keys. Its tables therefore live in the PostgreSQL schema "performance";
-- the process server's stay in public (schema-postgres.sql, which runs first). The performance server's
-- data source (perfSvrDataSource) connects with
--   jdbc:postgresql://localhost:5432/processserver?currentSchema=performance,public
-- so its unqualified names find these tables first and the shared ones (LSW_PRI_KEY, ...) in public.
--
-- Columns and types follow the tracking DAOs' getColumnType: DECIMAL keys NUMERIC(20), CHAR UUIDs
-- VARCHAR(64), CHAR flags CHAR(1), CLOB TEXT. Tracking-group tables and views made at run time by the
-- representation manager are created in this schema too (RepresentationManagerConfig.tableUser).
--
-- The script is idempotent and may run at every start.

CREATE SCHEMA IF NOT EXISTS performance;

-- Tracking DAO: tracking.dao.SnapshotDAO.
CREATE TABLE IF NOT EXISTS performance.LSW_SNAPSHOT (
  SNAPSHOT_ID                      VARCHAR(64) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  SHORT_NAME                       VARCHAR(4000),
  ARCHIVED                         TIMESTAMP,
  PRIMARY KEY (SNAPSHOT_ID)
);

-- Tracking DAO: tracking.dao.UserDAO.
CREATE TABLE IF NOT EXISTS performance.LSW_USR_XREF (
  USER_ID                          NUMERIC(20) NOT NULL,
  USER_NAME                        VARCHAR(4000),
  PROVIDER                         VARCHAR(4000),
  PRIMARY KEY (USER_ID)
);

-- Tracking DAO: tracking.dao.TaskDAO, one row per tracked task or instance (IS_INSTANCE).
CREATE TABLE IF NOT EXISTS performance.LSW_TASK (
  TASK_ID                          NUMERIC(20) NOT NULL,
  FUNCTIONAL_TASK_ID               NUMERIC(20),
  IS_INSTANCE                      CHAR(1),
  SYSTEM_ID                        NUMERIC(20),
  SYSTEM_USER_ID                   VARCHAR(255),
  SYSTEM_TASK_ID                   VARCHAR(255),
  SYSTEM_FUNCTIONAL_TASK_ID        VARCHAR(255),
  BPD_NAME                         VARCHAR(4000),
  STARTING_PROCESS_ID              VARCHAR(255),
  STARTING_PROCESS_SNAPSHOT_ID     VARCHAR(64),
  ACTIVITY_NAME                    VARCHAR(4000),
  CREATED_BY_PROCESS_ITEM_ID       VARCHAR(255),
  CREATION_TIME                    TIMESTAMP,
  START_TIME                       TIMESTAMP,
  END_TIME                         TIMESTAMP,
  STATUS                           NUMERIC,
  ASSIGNED_GROUP_ID                VARCHAR(255),
  SNAPSHOT_ID                      VARCHAR(64),
  PROJECT_ID                       VARCHAR(64),
  PRIMARY KEY (TASK_ID)
);
CREATE INDEX IF NOT EXISTS LSW_TASK_PERF_IX1 ON performance.LSW_TASK (SYSTEM_ID, SYSTEM_TASK_ID);
CREATE INDEX IF NOT EXISTS LSW_TASK_PERF_IX2 ON performance.LSW_TASK (FUNCTIONAL_TASK_ID);

-- Tracking DAO: tracking.dao.TrackingGroupDAO.
CREATE TABLE IF NOT EXISTS performance.LSW_TRACKING_GROUP (
  TRACKING_GROUP_ID                NUMERIC(20) NOT NULL,
  SYSTEM_ID                        NUMERIC(20),
  EXTERNAL_UNIQUE_ID               VARCHAR(255),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  ARCHIVED                         TIMESTAMP,
  VERSION                          NUMERIC,
  LAST_MODIFIED_BY_USER_ID         NUMERIC(20),
  LAST_MODIFIED                    TIMESTAMP,
  TABLE_ID                         NUMERIC(20),
  SNAPSHOT_ID                      VARCHAR(64),
  PRIMARY KEY (TRACKING_GROUP_ID)
);

-- Tracking DAO: tracking.dao.TrackingPointDAO.
CREATE TABLE IF NOT EXISTS performance.LSW_TRACKING_POINT (
  TRACKING_POINT_ID                NUMERIC(20) NOT NULL,
  TRACKING_GROUP_ID                NUMERIC(20),
  SYSTEM_ID                        NUMERIC(20),
  EXTERNAL_UNIQUE_ID               VARCHAR(255),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  ARCHIVED                         TIMESTAMP,
  VERSION                          NUMERIC,
  LAST_MODIFIED_BY_USER_ID         NUMERIC(20),
  LAST_MODIFIED                    TIMESTAMP,
  TYPE                             VARCHAR(4000),
  LOCAL_PROCESS_GUID               VARCHAR(255),
  PROCESS_ITEM_ID                  VARCHAR(255),
  SNAPSHOT_ID                      VARCHAR(64),
  PRIMARY KEY (TRACKING_POINT_ID)
);

-- Tracking DAO: tracking.dao.TimingIntervalDAO.
CREATE TABLE IF NOT EXISTS performance.LSW_TIMING_INTERVAL (
  TIMING_INTERVAL_ID               NUMERIC(20) NOT NULL,
  SYSTEM_ID                        NUMERIC(20),
  EXTERNAL_UNIQUE_ID               VARCHAR(255),
  IS_AUTO                          CHAR(1),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  START_BOUND                      NUMERIC,
  END_BOUND                        NUMERIC,
  ARCHIVED                         TIMESTAMP,
  VERSION                          NUMERIC,
  LAST_MODIFIED_BY_USER_ID         NUMERIC(20),
  LAST_MODIFIED                    TIMESTAMP,
  PRIMARY KEY (TIMING_INTERVAL_ID)
);

-- Tracking DAO: tracking.dao.TimingIntervalBoundDAO.
CREATE TABLE IF NOT EXISTS performance.LSW_TIMING_INTERVAL_BOUND (
  TIMING_INTERVAL_BOUND_ID         NUMERIC(20) NOT NULL,
  TIMING_INTERVAL_ID               NUMERIC(20),
  TRACKING_POINT_ID                NUMERIC(20),
  BOUND                            NUMERIC,
  ARCHIVED                         TIMESTAMP,
  SNAPSHOT_ID                      VARCHAR(64),
  PRIMARY KEY (TIMING_INTERVAL_BOUND_ID)
);

CREATE TABLE IF NOT EXISTS performance.LSW_COLUMN (
  COLUMN_ID                        NUMERIC(20) NOT NULL,
  TRACKED_FIELD_NAME               VARCHAR(4000),
  EXTERNAL_UNIQUE_ID               VARCHAR(255),
  FIELD_TYPE                       NUMERIC,
  ARCHIVED                         TIMESTAMP,
  COLUMN_NAME                      VARCHAR(4000),
  ALLOCATED                        TIMESTAMP,
  NEW_COLUMN_NAME                  VARCHAR(4000),
  NEW_FIELD_TYPE                   NUMERIC,
  TABLE_ID                         NUMERIC(20),
  PRIMARY KEY (COLUMN_ID)
);

CREATE TABLE IF NOT EXISTS performance.LSW_LOAD_TRACE (
  LOAD_TRACE_ID                    NUMERIC(20) NOT NULL,
  SYNCHRONIZATION_EUID             VARCHAR(4000),
  LOAD_TYPE                        NUMERIC,
  TIME_RECEIVED                    TIMESTAMP,
  TIME_VALIDATED                   TIMESTAMP,
  TIME_LOADED                      TIMESTAMP,
  TIME_DELETED                     TIMESTAMP,
  TIME_REQUEUED                    TIMESTAMP,
  STATUS                           NUMERIC,
  PRIMARY KEY (LOAD_TRACE_ID)
);

CREATE TABLE IF NOT EXISTS performance.LSW_SYSTEM (
  SYSTEM_ID                        NUMERIC(20) NOT NULL,
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  ARCHIVED                         TIMESTAMP,
  VERSION                          NUMERIC,
  LAST_MODIFIED                    TIMESTAMP,
  LAST_MODIFIED_BY_USER_ID         NUMERIC(20),
  PRIMARY KEY (SYSTEM_ID)
);

CREATE TABLE IF NOT EXISTS performance.LSW_TABLE (
  TABLE_ID                         NUMERIC(20) NOT NULL,
  TRACKING_GROUP_NAME              VARCHAR(4000),
  EXTERNAL_UNIQUE_ID               VARCHAR(255),
  ARCHIVED                         TIMESTAMP,
  VERSION                          NUMERIC,
  LAST_MODIFIED                    TIMESTAMP,
  TABLE_NAME                       VARCHAR(4000),
  REP_STATUS                       NUMERIC,
  REP_ACTION                       NUMERIC,
  NEW_TABLE_NAME                   VARCHAR(4000),
  NEW_CONSTR_PREFIX                VARCHAR(4000),
  SYSTEM_ID                        NUMERIC(20),
  LAST_MODIFIED_BY_USER_ID         NUMERIC(20),
  PRIMARY KEY (TABLE_ID)
);

CREATE TABLE IF NOT EXISTS performance.LSW_TIMING_INTERVAL_VALUE (
  TIMING_INTERVAL_VALUE_ID         NUMERIC(20) NOT NULL,
  START_TIME                       TIMESTAMP,
  END_TIME                         TIMESTAMP,
  DURATION                         NUMERIC,
  SYSTEM_ID                        NUMERIC(20),
  TIMING_INTERVAL_ID               NUMERIC(20),
  FUNCTIONAL_TASK_ID               NUMERIC(20),
  START_TASK_ID                    NUMERIC(20),
  START_TRACKING_GROUP_ID          NUMERIC(20),
  START_TRACKING_POINT_ID          NUMERIC(20),
  START_TRACKING_POINT_VALUE_ID    NUMERIC(20),
  END_TASK_ID                      NUMERIC(20),
  END_TRACKING_GROUP_ID            NUMERIC(20),
  END_TRACKING_POINT_ID            NUMERIC(20),
  END_TRACKING_POINT_VALUE_ID      NUMERIC(20),
  PRIMARY KEY (TIMING_INTERVAL_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS performance.LSW_TRACKED_FIELD (
  TRACKED_FIELD_ID                 NUMERIC(20) NOT NULL,
  EXTERNAL_UNIQUE_ID               VARCHAR(255),
  NAME                             VARCHAR(4000),
  DESCRIPTION                      TEXT,
  FIELD_TYPE                       NUMERIC,
  ARCHIVED                         TIMESTAMP,
  ALLOCATED                        TIMESTAMP,
  TRACKING_GROUP_ID                NUMERIC(20),
  COLUMN_ID                        NUMERIC(20),
  SNAPSHOT_ID                      VARCHAR(64),
  PRIMARY KEY (TRACKED_FIELD_ID)
);

CREATE TABLE IF NOT EXISTS performance.LSW_TRACKED_FIELD_USE (
  TRACKED_FIELD_USE_ID             NUMERIC(20) NOT NULL,
  ARCHIVED                         TIMESTAMP,
  TRACKING_GROUP_ID                NUMERIC(20),
  TRACKING_POINT_ID                NUMERIC(20),
  TRACKED_FIELD_ID                 NUMERIC(20),
  SNAPSHOT_ID                      VARCHAR(64),
  PRIMARY KEY (TRACKED_FIELD_USE_ID)
);

CREATE TABLE IF NOT EXISTS performance.LSW_TRACKING_POINT_VALUE (
  TRACKING_POINT_VALUE_ID          NUMERIC(20) NOT NULL,
  TIME_STAMP                       TIMESTAMP,
  STEP_NUMBER                      NUMERIC,
  SYSTEM_ID                        NUMERIC(20),
  TRACKING_GROUP_ID                NUMERIC(20),
  TRACKING_POINT_ID                NUMERIC(20),
  TASK_ID                          NUMERIC(20),
  FUNCTIONAL_TASK_ID               NUMERIC(20),
  SNAPSHOT_ID                      VARCHAR(64),
  PRIMARY KEY (TRACKING_POINT_VALUE_ID)
);

CREATE TABLE IF NOT EXISTS performance.LSW_VIEW (
  VIEW_ID                          NUMERIC(20) NOT NULL,
  VIEW_TYPE                        NUMERIC,
  NAME                             VARCHAR(4000),
  CREATED_DATE                     TIMESTAMP,
  SYSTEM_ID                        NUMERIC(20),
  TABLE_ID                         NUMERIC(20),
  PRIMARY KEY (VIEW_ID)
);
