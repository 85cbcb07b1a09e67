/*
 * Declares typed Registry keys for storing and fetching the server's data access objects and one
 * DataSource. Each key pairs a string name with the class of the object it holds, so a lookup
 * returns that type without a cast, as the JDBC template lookup in TrackedValueExpression does. As
 * interface fields, all keys are implicitly public static final and are created once, when the
 * interface is initialized.
 */
package com.alvilin.server;

import com.alvilin.core.Registry;
import com.alvilin.server.ejb.persistence.tracking.dao.ColumnDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.LoadTraceDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.SnapshotDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.SystemDefinitionDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TableDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TaskDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TimingIntervalBoundDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TimingIntervalDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TimingIntervalValueDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TrackedFieldDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TrackedFieldUseDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TrackingGroupDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TrackingPointDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TrackingPointValueDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.UserDAO;
import com.alvilin.server.ejb.persistence.tracking.dao.ViewDAO;

import javax.sql.DataSource;

/**
 * Extending both constant interfaces lets code that uses this one type see the base keys, the
 * client-side keys and the server keys declared here.
 */
public interface TsRegistryConstants extends RegistryConstants, com.alvilin.client.TsRegistryConstants {

    // Data access object keys
    Registry.Key<LoadTraceDAO> DAO_LOAD_TRACE = Registry.Key.create("dao.loadTrace", LoadTraceDAO.class);
    /**
     * Each string name must match the name under which the object is actually registered. Renaming
     * a key here without renaming it at registration makes lookups with this key miss that object.
     */
    Registry.Key<SystemDefinitionDAO> DAO_SYSTEM_DEFINITION = Registry.Key.create("dao.systemDefinition", SystemDefinitionDAO.class);
    Registry.Key<TaskDAO> DAO_TASK = Registry.Key.create("dao.task", TaskDAO.class);
    /**
     * Unlike most keys here, this name carries a perf. prefix. That prefix is part of the key
     * string, so dao.timingInterval would be a different key.
     */
    Registry.Key<TimingIntervalDAO> DAO_TIMING_INTERVAL = Registry.Key.create("perf.dao.timingInterval", TimingIntervalDAO.class);
    Registry.Key<TimingIntervalBoundDAO> DAO_TIMING_INTERVAL_BOUND = Registry.Key.create("perf.dao.timingIntervalBound", TimingIntervalBoundDAO.class);
    Registry.Key<TimingIntervalValueDAO> DAO_TIMING_INTERVAL_VALUE = Registry.Key.create("dao.timingIntervalValue", TimingIntervalValueDAO.class);
    Registry.Key<TrackedFieldDAO> DAO_TRACKED_FIELD = Registry.Key.create("dao.trackedField", TrackedFieldDAO.class);
    Registry.Key<TrackedFieldUseDAO> DAO_TRACKED_FIELD_USE = Registry.Key.create("dao.trackedFieldUse", TrackedFieldUseDAO.class);
    Registry.Key<TrackingGroupDAO> DAO_TRACKING_GROUP = Registry.Key.create("perf.dao.trackingGroup", TrackingGroupDAO.class);
    Registry.Key<TrackingPointDAO> DAO_TRACKING_POINT = Registry.Key.create("dao.trackingPoint", TrackingPointDAO.class);
    Registry.Key<TrackingPointValueDAO> DAO_TRACKING_POINT_VALUE = Registry.Key.create("dao.trackingPointValue", TrackingPointValueDAO.class);
    Registry.Key<UserDAO> DAO_USER = Registry.Key.create("perf.dao.user", UserDAO.class);

    /**
     * These keys cover the DAOs for tables, columns and views, plus snapshots; only the snapshot
     * key uses the perf. prefix.
     */
    Registry.Key<TableDAO> DAO_TABLE = Registry.Key.create("dao.table", TableDAO.class);
    Registry.Key<ColumnDAO> DAO_COLUMN = Registry.Key.create("dao.column", ColumnDAO.class);
    Registry.Key<ViewDAO> DAO_VIEW = Registry.Key.create("dao.view", ViewDAO.class);
    Registry.Key<SnapshotDAO> DAO_SNAPSHOT = Registry.Key.create("perf.dao.snapshot", SnapshotDAO.class);

    /**
     * This key holds a DataSource rather than a DAO, and its name procSvrDataSource follows
     * neither the dao. nor the perf. pattern.
     */
    Registry.Key<DataSource> PROC_DB = Registry.Key.create("procSvrDataSource", DataSource.class);
}
