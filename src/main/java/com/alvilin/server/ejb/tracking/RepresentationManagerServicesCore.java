/*
 * Server-side implementation of the representation manager delegate, built on
 * RepresentationManager and TableFactory. Pending work starts from a configured SQL query that
 * returns table ids; those ids are loaded as Table objects and turned into RepresentationAction
 * lists. The actions are then either executed or rendered as a batch script. Consolidate and clean
 * first change each selected table in memory; the preview variants render the resulting actions as
 * a script, while the prepare variants save the tables instead. Both upgrade calls log on entry
 * and throw. Every public operation is marked with REQUIRED transaction propagation.
 */
package com.alvilin.server.ejb.tracking;

import com.alvilin.client.delegate.RepresentationManagerServicesDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.client.persistence.tracking.TableFactory;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.CoreBean;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.tracking.loader.LockHolder;
import com.alvilin.server.tracking.representationmanager.RepresentationManager;
import com.alvilin.server.tracking.representationmanager.actions.RepresentationAction;
import com.alvilin.utility.spring.TransactionType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

@CoreBean
public class RepresentationManagerServicesCore
    implements RepresentationManagerServicesDelegate {

    private final static Logger log = Logger.getLogger(RepresentationManagerServicesCore.class);

    /**
     * Eagerly built single instance handed out by getInstance; the class keeps no per-call fields,
     * so all state lives in locals.
     */
    private final static RepresentationManagerServicesCore instance = new RepresentationManagerServicesCore();

    public static RepresentationManagerServicesCore getInstance() {
        return instance;
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void processPendingActions(String synchronizationId) throws AlraNoException {

        if (log.isDebugEnabled()) log.debug("processPendingActions() - enter");

        // The system table lock is taken before the pending tables are queried, so both the query
        // and the execution happen under it.
        LockHolder.lockSystemTable();

        Collection<Table> tables = getTablesWithPendingStatus();

        // Only this path passes a synchronization id to the manager; every other method here
        // creates it with null.
        RepresentationManager rm = RepresentationManager.newInstance(synchronizationId);
        // No empty check here, unlike createBatchScriptForPendingActions: an empty collection
        // still goes through createActions and executeActions.
        List<RepresentationAction> actions = rm.createActions(tables);
        try {
            rm.executeActions(actions);
        } catch (SQLException e) {
            log.error("error processing actions", e);
            // SQLException is checked here and is wrapped so callers only see AlraNoException.
            throw new AlraNoException("error processing actions", e);
        }
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public String createBatchScriptForPendingActions() throws AlraNoException {

        if (log.isDebugEnabled()) log.debug("createBatchScriptForPendingActions() - enter");

        Collection<Table> tables = getTablesWithPendingStatus();
        // With nothing pending, no manager is created and null is returned instead of an empty
        // script.
        if (!tables.isEmpty()) {
            RepresentationManager rm = RepresentationManager.newInstance(null);
            List<RepresentationAction> actions = rm.createActions(tables);
            return rm.createBatchScript(actions);
        }
        return null;
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public String previewUpgradeActions(List<Table> tables) throws AlraNoException {
        // The table list is never read; the method only logs and then throws.
        if (log.isDebugEnabled()) log.debug("previewUpgradeActions() - enter");
        throw new AlraNoException("Upgrade is not supported with this release");
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void prepareUpgradeActions(List<Table> tables) throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("prepareUpgradeActions() - enter");
        throw new AlraNoException("Upgrade is not supported with this release");
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public String previewConsolidateActions(List<Table> tables) throws AlraNoException {

        if (log.isDebugEnabled()) log.debug("previewConsolidateActions() - enter");

        RepresentationManager rm = RepresentationManager.newInstance(null);
        // Each table is consolidated before createActions so the generated actions reflect the
        // changed tables. A null list fails with NullPointerException in this loop.
        for (Table table : tables) {
            rm.consolidate(table);
        }
        List<RepresentationAction> actions = rm.createActions(tables);

        return rm.createBatchScript(actions);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void prepareConsolidateActions(List<Table> tables) throws AlraNoException {

        if (log.isDebugEnabled()) log.debug("prepareConsolidateActions() - enter");

        RepresentationManager rm = RepresentationManager.newInstance(null);
        for (Table table : tables) {
            rm.consolidate(table);
        }
        // Instead of rendering a script, the prepare variant saves the consolidated tables in one
        // save call on the whole list.
        TableFactory.getInstance().save(tables);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public String previewCleanActions(List<Table> tables) throws AlraNoException {

        if (log.isDebugEnabled()) log.debug("previewCleanActions() - enter");

        RepresentationManager rm = RepresentationManager.newInstance(null);
        for (Table table : tables) {
            // Same shape as the consolidate preview, but each table goes through rm.clean before
            // the actions are built.
            rm.clean(table);
        }
        List<RepresentationAction> actions = rm.createActions(tables);
        return rm.createBatchScript(actions);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void prepareCleanActions(List<Table> tables) throws AlraNoException {

        if (log.isDebugEnabled()) log.debug("prepareCleanActions() - enter");

        RepresentationManager rm = RepresentationManager.newInstance(null);
        for (Table table : tables) {
            rm.clean(table);
        }
        // Persists the cleaned tables; any actions are left for a later pending-actions run to
        // produce.
        TableFactory.getInstance().save(tables);
    }

    private SimpleJdbcTemplate getJdbcTemplate() {
        // The template is looked up from the Registry on every call rather than cached in a field.
        return Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
    }

    protected Collection<Table> getTablesWithPendingStatus() throws AlraNoException {

        if (log.isDebugEnabled()) log.debug("getTablesWithPendingStatus() - enter");

        // The SQL text comes from configuration. Its first column must hold the numeric table id,
        // because the mapper reads column 1 with getBigDecimal.
        String sql = TWConfiguration.getInstance().getPerformanceServer().
            getRepresentationManager().getSelectTablesWithPendingActions();

        if (log.isDebugEnabled()) log.debug("getTablesWithPendingStatus() - sql: " + sql);

        List<ID<POType.Perf.Table>> ids = getJdbcTemplate().query(sql, new ParameterizedRowMapper<ID<POType.Perf.Table>>() {
            public ID<POType.Perf.Table> mapRow(ResultSet rs, int rowNum)
                throws SQLException {
                // Each row becomes an ID of type POType.Perf.Table built from that BigDecimal.
                return ID.get(POType.Perf.Table, rs.getBigDecimal(1));
            }
        });

        if (log.isDebugEnabled()) log.debug("getTablesWithPendingStatus() - found " + ids.size() + " tables with pending status");

        // findByPrimaryKeys returns a map, and only its values, the loaded Table objects, are
        // handed back.
        return TableFactory.getInstance().findByPrimaryKeys(ids).values();
    }

}
