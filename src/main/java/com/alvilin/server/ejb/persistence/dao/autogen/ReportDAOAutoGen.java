/*
 * Maps the Report persistent object and its six kinds of child objects onto the LSW_REPORT table
 * and the child DAOs, as a versioned root DAO. Loading goes through readRow for the report row.
 * postLoad then fetches children in batches of 100 ids and attaches them to their parents. A save
 * calls the superclass for the report rows, then gathers modified and removed children by type,
 * hands each group to its child DAO, and merges the child results into the parents' result maps. A
 * delete removes children in batches before the superclass removes the reports, and several steps
 * need a snapshot context set on the calling thread through VersionedAccess.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportEpvLink;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.ReportTGLink;
import com.alvilin.client.persistence.ReportVariable;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.ReportChartDAO;
import com.alvilin.server.ejb.persistence.dao.ReportDatasourceDAO;
import com.alvilin.server.ejb.persistence.dao.ReportEpvLinkDAO;
import com.alvilin.server.ejb.persistence.dao.ReportPageDAO;
import com.alvilin.server.ejb.persistence.dao.ReportTGLinkDAO;
import com.alvilin.server.ejb.persistence.dao.ReportVariableDAO;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.collections.Combine;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Abstract, so a subclass must be instantiated. The six child DAO fields are shared by postLoad,
 * removePOs and saveInternal, which handle the child types in the same fixed order: datasources,
 * pages, charts, variables, TG links, EPV links.
 */
public abstract class ReportDAOAutoGen extends VersionedRootPODAO<POType.Report, Report>
{    
    // Column names.
    public static final String COLUMN_REPORT_ID = "REPORT_ID";
    public static final String COLUMN_DEFAULT_START_PAGE_ID = "DEFAULT_START_PAGE_ID";
    public static final String COLUMN_PARTICIPANT_REF = "PARTICIPANT_REF";
    public static final String COLUMN_SECURITY_GROUP = "SECURITY_GROUP";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    /**
     * VERSION_ID has a JDBC type and a binding branch below, but readRow, addColumnNames and
     * addColumnValues do not use it.
     */
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    // Child DAOs.
    private final ReportDatasourceDAO reportDatasourceDAO;
    private final ReportPageDAO reportPageDAO;
    private final ReportChartDAO reportChartDAO;
    private final ReportVariableDAO reportVariableDAO;
    private final ReportTGLinkDAO reportTGLinkDAO;
    private final ReportEpvLinkDAO reportEpvLinkDAO;

    /**
     * Constructor.
     */
    public ReportDAOAutoGen()
    {
        // Each argument comes from the Registry singleton, so the JDBC template and all six child
        // DAOs must be registered before this constructor runs; they are passed in the parameter
        // order of the constructor below.
        this(
            Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_REPORT_DATASOURCE),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_REPORT_PAGE),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_REPORT_CHART),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_REPORT_VARIABLE),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_REPORT_TG_LINK),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_REPORT_EPV_LINK)
        );
    }

    /**
     * Constructor with parameters.
     */
    public ReportDAOAutoGen(SimpleJdbcTemplate jdbc, ReportDatasourceDAO reportDatasourceDAO, ReportPageDAO reportPageDAO, ReportChartDAO reportChartDAO, ReportVariableDAO reportVariableDAO, ReportTGLinkDAO reportTGLinkDAO, ReportEpvLinkDAO reportEpvLinkDAO)
    {
        // The template is handed to the superclass, where getVersionNumber later reads it as jdbc.
        // The child DAOs are stored as given and none is checked for null here, so a missing one
        // only shows up as a NullPointerException when a load, save or delete reaches it.
        super(jdbc);
        this.reportDatasourceDAO = reportDatasourceDAO;
        this.reportPageDAO = reportPageDAO;
        this.reportChartDAO = reportChartDAO;
        this.reportVariableDAO = reportVariableDAO;
        this.reportTGLinkDAO = reportTGLinkDAO;
        this.reportEpvLinkDAO = reportEpvLinkDAO;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public POType.Report getPOType()
    {
        return POType.Report;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTableName()
    {
        return "LSW_REPORT";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getIdColumnName()
    {
        return COLUMN_REPORT_ID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Report createNewPOInstance()
    {
        return new Report();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void readRow(Report po, ResultSet rs) throws SQLException, AlraNoException
    {
        // Reads only the columns mapped to Report properties; VERSION_ID is not read. Each ID is
        // built from the column's raw value together with the PO type passed to ID.get: the
        // UUID-based types read a string, and the user id reads a BigDecimal.
        po.setSecurityGroup(rs.getString(COLUMN_SECURITY_GROUP));
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setReportId(ID.get((POType.WithUUID) POType.Report, rs.getString(COLUMN_REPORT_ID)));
        po.setDefaultStartPageId(ID.get((POType.WithUUID) POType.ReportPage, rs.getString(COLUMN_DEFAULT_START_PAGE_ID)));
        po.setLastModifiedByUserId(ID.get((POType.WithNumericID) POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // The participant reference is resolved through the thread's snapshot context, so reading
        // a row needs that context on the current thread; the stored string is first parsed into a
        // TWUUID.
        po.setParticipantRef(VersionedAccess.get().getThreadSnapshotContext().getReference((POType.WithUUID) POType.Participant, TWUUID.fromString(rs.getString(COLUMN_PARTICIPANT_REF))));
    }

    /**
     * Determine how to set the value on the prepared statement.
     *
     * @param ps
     * @param value
     * @param colName
     * @param index
     * @throws SQLException
     */
    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
    {
        // The branches are separate ifs rather than else-ifs, but the column constants are all
        // distinct, so at most one branch binds a value and a name matching none of them leaves
        // the parameter unbound. Every column except LAST_MODIFIED casts the value to String, so
        // those columns need a String and LAST_MODIFIED a Timestamp, or the cast throws
        // ClassCastException.
        if (COLUMN_REPORT_ID.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_DEFAULT_START_PAGE_ID.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_PARTICIPANT_REF.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_SECURITY_GROUP.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_NAME.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_DESCRIPTION.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_GUID.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_VERSION_ID.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName))
        {
            ps.setTimestamp(index, (Timestamp) value);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
        {
            ps.setString(index, (String) value);
        }
    }

    /**
     * Retrieves the JDBC type of the named column, or -1 if the column is unknown.
     *
     * @param colName
     * @return
     */
    @Override
    protected int getColumnType(String colName)
    {
        // Returns a java.sql.Types constant, or -1 for a name that is none of the ten column
        // constants. For example, "NAME" gives Types.VARCHAR and "REPORT_ID" gives Types.CHAR.
        if (COLUMN_REPORT_ID.equals(colName))
        {
            return Types.CHAR;
        }
        if (COLUMN_DEFAULT_START_PAGE_ID.equals(colName))
        {
            return Types.CHAR;
        }
        if (COLUMN_PARTICIPANT_REF.equals(colName))
        {
            return Types.CHAR;
        }
        if (COLUMN_SECURITY_GROUP.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_NAME.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_DESCRIPTION.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_GUID.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_VERSION_ID.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_LAST_MODIFIED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
        {
            return Types.CHAR;
        }
        return -1;
    }

    /**
     * Adds the column names of this table to the list.
     *
     * @param columnNames
     */
    @Override
    protected void addColumnNames(List<String> columnNames)
    {
        // This order fixes the column order, and addColumnValues must add its values in exactly
        // the same order; adding a column to one list but not the other shifts every later value
        // onto the wrong column. REPORT_ID and VERSION_ID are not added by this method.
        columnNames.add(COLUMN_SECURITY_GROUP);
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_DEFAULT_START_PAGE_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_PARTICIPANT_REF);
    }

    /**
     * Adds the column values for this object to the list. The order added must match the column
     * names above.
     *
     * @param values
     * @throws AlraNoException
     */
    @Override
    protected void addColumnValues(Report po, List<Object> values) throws AlraNoException
    {
        // Eight values, one for each name from addColumnNames, matched by position. For example,
        // the fifth value, getLastModified, goes with LAST_MODIFIED, the fifth name.
        values.add(po.getSecurityGroup());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // ID references are added in their stored form through ID.getDBValue rather than as ID
        // objects.
        values.add(ID.getDBValue(po.getDefaultStartPageId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // Unlike readRow, this uses the thread's mutable snapshot context to turn the participant
        // reference into its stored value, so the saving thread must have that context.
        values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getParticipantRef()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void postLoad(List<Report> pos) throws AlraNoException
    {
        // Indexes the loaded reports by id so each child can be attached through its parent id;
        // the key set also supplies the ids to query.
        Map<ID<POType.Report>, Report> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.Report>getPoToIdFunction());
        // Ids go to the child DAOs in groups of up to 100, so each child query filters on at most
        // 100 report ids. With 250 reports there are three groups of 100, 100 and 50, and six
        // child queries per group, 18 in all.
        Iterator<List<ID<POType.Report>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
        while (chunks.hasNext())
        {
            List<ID<POType.Report>> poIdChunk = chunks.next();
            // Each child DAO is queried with REPORT_ID mapped to the whole id chunk. Children are
            // matched back through getParentId, so every child returned must belong to one of the
            // loaded reports for the map lookup to find its parent.
            List<ReportDatasource> reportDatasourceChildren = reportDatasourceDAO.find(Collections.<String, Object>singletonMap("REPORT_ID", poIdChunk));
            for (ReportDatasource child : reportDatasourceChildren)
            {
                Report po = posById.get(child.getParentId());
                po.addReportDatasource(child);
            }
            // The other five child types repeat the same query-then-attach steps, in the order
            // that removePOs and saveInternal also use.
            List<ReportPage> reportPageChildren = reportPageDAO.find(Collections.<String, Object>singletonMap("REPORT_ID", poIdChunk));
            for (ReportPage child : reportPageChildren)
            {
                Report po = posById.get(child.getParentId());
                po.addReportPage(child);
            }
            List<ReportChart> reportChartChildren = reportChartDAO.find(Collections.<String, Object>singletonMap("REPORT_ID", poIdChunk));
            for (ReportChart child : reportChartChildren)
            {
                Report po = posById.get(child.getParentId());
                po.addReportChart(child);
            }
            List<ReportVariable> reportVariableChildren = reportVariableDAO.find(Collections.<String, Object>singletonMap("REPORT_ID", poIdChunk));
            for (ReportVariable child : reportVariableChildren)
            {
                Report po = posById.get(child.getParentId());
                po.addReportVariable(child);
            }
            List<ReportTGLink> reportTGLinkChildren = reportTGLinkDAO.find(Collections.<String, Object>singletonMap("REPORT_ID", poIdChunk));
            for (ReportTGLink child : reportTGLinkChildren)
            {
                Report po = posById.get(child.getParentId());
                po.addReportTGLink(child);
            }
            List<ReportEpvLink> reportEpvLinkChildren = reportEpvLinkDAO.find(Collections.<String, Object>singletonMap("REPORT_ID", poIdChunk));
            for (ReportEpvLink child : reportEpvLinkChildren)
            {
                Report po = posById.get(child.getParentId());
                po.addReportEpvLink(child);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removePOs(List<ID<POType.Report>> ids) throws AlraNoException
    {
        // Deletion is batched like postLoad, at 100 ids per group, and all six child tables are
        // cleared for one group before the next group starts.
        Iterator<List<ID<POType.Report>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
        while (chunks.hasNext())
        {
            List<ID<POType.Report>> chunk = chunks.next();
            reportDatasourceDAO.removeByQuery(Collections.<String, Object>singletonMap("REPORT_ID", chunk));
            reportPageDAO.removeByQuery(Collections.<String, Object>singletonMap("REPORT_ID", chunk));
            reportChartDAO.removeByQuery(Collections.<String, Object>singletonMap("REPORT_ID", chunk));
            reportVariableDAO.removeByQuery(Collections.<String, Object>singletonMap("REPORT_ID", chunk));
            reportTGLinkDAO.removeByQuery(Collections.<String, Object>singletonMap("REPORT_ID", chunk));
            reportEpvLinkDAO.removeByQuery(Collections.<String, Object>singletonMap("REPORT_ID", chunk));
        }
        // The superclass removes the report rows only after every batch of children is gone; an
        // exception from a child DAO ends the method before this call.
        super.removePOs(ids);
    }

    /**
     * Used for bulk delete operations.
     */
    @Override
    public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException
    {
        // Resolves the matching ids first and deletes through removePOs, so a bulk delete also
        // removes every child of each matched report, not just the report rows.
        removePOs(findIds(whereMap, extraConstraints));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<Report> pos, List<Map> results) throws AlraNoException
    {
        // Adds no work of its own and passes everything to the superclass.
        super.preSave(userId, pos, results);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<Report> pos, List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException
    {
        // The report rows are saved first. rootIds is then read for each report so that its
        // modified children are registered with that report's root id.
        super.saveInternal(userId, saveTimestamp, pos, results, rootIds);        
        // Each child type has three parallel structures: a LinkedHashMap of children keyed by
        // child id in insertion order, a map from each child to its report's root id, and a list
        // holding the parent report's result map once for every child put in the first map. The
        // list and the map's values must stay aligned by position so that child results can be
        // merged back later.
        Map<ID, ReportDatasource> reportDatasources = new LinkedHashMap<ID, ReportDatasource>();
        Map<AbstractPO, ID> reportDatasourceRootIds = CollectionsFactory.newHashMap();
        List<Map> reportDatasourceResults = CollectionsFactory.newArrayList();
        Map<ID, ReportPage> reportPages = new LinkedHashMap<ID, ReportPage>();
        Map<AbstractPO, ID> reportPageRootIds = CollectionsFactory.newHashMap();
        List<Map> reportPageResults = CollectionsFactory.newArrayList();
        Map<ID, ReportChart> reportCharts = new LinkedHashMap<ID, ReportChart>();
        Map<AbstractPO, ID> reportChartRootIds = CollectionsFactory.newHashMap();
        List<Map> reportChartResults = CollectionsFactory.newArrayList();
        Map<ID, ReportVariable> reportVariables = new LinkedHashMap<ID, ReportVariable>();
        Map<AbstractPO, ID> reportVariableRootIds = CollectionsFactory.newHashMap();
        List<Map> reportVariableResults = CollectionsFactory.newArrayList();
        Map<ID, ReportTGLink> reportTGLinks = new LinkedHashMap<ID, ReportTGLink>();
        Map<AbstractPO, ID> reportTGLinkRootIds = CollectionsFactory.newHashMap();
        List<Map> reportTGLinkResults = CollectionsFactory.newArrayList();
        Map<ID, ReportEpvLink> reportEpvLinks = new LinkedHashMap<ID, ReportEpvLink>();
        Map<AbstractPO, ID> reportEpvLinkRootIds = CollectionsFactory.newHashMap();
        List<Map> reportEpvLinkResults = CollectionsFactory.newArrayList();
        // Pairs each report with its result map by position, so pos and results must be in the
        // same order.
        for (Pair<Report, Map> pair : Combine.combineIterables(pos, results))
        {            
            Report po = pair.getFirst();
            Map result = pair.getSecond();
            List<ReportDatasource> loop_reportDatasources = po.getReportDatasources();
            if (loop_reportDatasources != null)
            {   
                for (ReportDatasource child : loop_reportDatasources)
                {
                    // Only children changed since load are collected; unchanged children take no
                    // part in the child save.
                    if (child.isLocallyModified())
                    {
                        reportDatasourceRootIds.put(child, rootIds.get(po));
                        reportDatasources.put(child.getId(), child);
                        reportDatasourceResults.add(result);
                    }
                }
            }
            // A removed child is added only when no child with the same id was already collected,
            // so a child that is both present and removed keeps its modified entry. Each added
            // removed child is set to record state 2 through setRecordStateRecursively before it
            // is passed to the child DAO.
            loop_reportDatasources = po.getRemovedReportDatasources();
            if (loop_reportDatasources != null)
            {   
                for (ReportDatasource child : loop_reportDatasources)
                {
                    if (!reportDatasources.containsKey(child.getId()))
                    {
                        child.setRecordStateRecursively(2);
                        reportDatasources.put(child.getId(), child);
                        reportDatasourceResults.add(result);
                    }
                }
            }
            // Pages, charts, variables, TG links and EPV links repeat the datasource steps, each
            // with its own map, root id map and result list.
            List<ReportPage> loop_reportPages = po.getReportPages();
            if (loop_reportPages != null)
            {   
                for (ReportPage child : loop_reportPages)
                {
                    if (child.isLocallyModified())
                    {
                        reportPageRootIds.put(child, rootIds.get(po));
                        reportPages.put(child.getId(), child);
                        reportPageResults.add(result);
                    }
                }
            }
            loop_reportPages = po.getRemovedReportPages();
            if (loop_reportPages != null)
            {   
                for (ReportPage child : loop_reportPages)
                {
                    if (!reportPages.containsKey(child.getId()))
                    {
                        child.setRecordStateRecursively(2);
                        reportPages.put(child.getId(), child);
                        reportPageResults.add(result);
                    }
                }
            }
            List<ReportChart> loop_reportCharts = po.getReportCharts();
            if (loop_reportCharts != null)
            {   
                for (ReportChart child : loop_reportCharts)
                {
                    if (child.isLocallyModified())
                    {
                        reportChartRootIds.put(child, rootIds.get(po));
                        reportCharts.put(child.getId(), child);
                        reportChartResults.add(result);
                    }
                }
            }
            loop_reportCharts = po.getRemovedReportCharts();
            if (loop_reportCharts != null)
            {   
                for (ReportChart child : loop_reportCharts)
                {
                    if (!reportCharts.containsKey(child.getId()))
                    {
                        child.setRecordStateRecursively(2);
                        reportCharts.put(child.getId(), child);
                        reportChartResults.add(result);
                    }
                }
            }
            List<ReportVariable> loop_reportVariables = po.getReportVariables();
            if (loop_reportVariables != null)
            {   
                for (ReportVariable child : loop_reportVariables)
                {
                    if (child.isLocallyModified())
                    {
                        reportVariableRootIds.put(child, rootIds.get(po));
                        reportVariables.put(child.getId(), child);
                        reportVariableResults.add(result);
                    }
                }
            }
            loop_reportVariables = po.getRemovedReportVariables();
            if (loop_reportVariables != null)
            {   
                for (ReportVariable child : loop_reportVariables)
                {
                    if (!reportVariables.containsKey(child.getId()))
                    {
                        child.setRecordStateRecursively(2);
                        reportVariables.put(child.getId(), child);
                        reportVariableResults.add(result);
                    }
                }
            }
            List<ReportTGLink> loop_reportTGLinks = po.getReportTGLinks();
            if (loop_reportTGLinks != null)
            {   
                for (ReportTGLink child : loop_reportTGLinks)
                {
                    if (child.isLocallyModified())
                    {
                        reportTGLinkRootIds.put(child, rootIds.get(po));
                        reportTGLinks.put(child.getId(), child);
                        reportTGLinkResults.add(result);
                    }
                }
            }
            loop_reportTGLinks = po.getRemovedReportTGLinks();
            if (loop_reportTGLinks != null)
            {   
                for (ReportTGLink child : loop_reportTGLinks)
                {
                    if (!reportTGLinks.containsKey(child.getId()))
                    {
                        child.setRecordStateRecursively(2);
                        reportTGLinks.put(child.getId(), child);
                        reportTGLinkResults.add(result);
                    }
                }
            }
            List<ReportEpvLink> loop_reportEpvLinks = po.getReportEpvLinks();
            if (loop_reportEpvLinks != null)
            {   
                for (ReportEpvLink child : loop_reportEpvLinks)
                {
                    if (child.isLocallyModified())
                    {
                        reportEpvLinkRootIds.put(child, rootIds.get(po));
                        reportEpvLinks.put(child.getId(), child);
                        reportEpvLinkResults.add(result);
                    }
                }
            }
            loop_reportEpvLinks = po.getRemovedReportEpvLinks();
            if (loop_reportEpvLinks != null)
            {   
                for (ReportEpvLink child : loop_reportEpvLinks)
                {
                    if (!reportEpvLinks.containsKey(child.getId()))
                    {
                        child.setRecordStateRecursively(2);
                        reportEpvLinks.put(child.getId(), child);
                        reportEpvLinkResults.add(result);
                    }
                }
            }
        }
        // A child DAO is called only when its type has something to save, so a save with no
        // changed or removed children makes no child saves.
        if (!reportDatasources.isEmpty())
        {
            List<Map> childResults = reportDatasourceDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(reportDatasources.values()), reportDatasourceRootIds);
            // Each child's result is merged back into its parent's result map by position:
            // childResults must come back in the same order as the values handed to save. That
            // order is the insertion order of the map, matching the order of the results list.
            for (Pair<Map, Map> pair : Combine.combineIterables(reportDatasourceResults, childResults))
            {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                // A report with several saved children appears several times in the results list,
                // so all of their result maps are merged into one parent map, and a key present in
                // more than one child result keeps the last child's value. For example, a report
                // with two modified pages gets both page results put into its own result map, in
                // page order.
                parentResult.putAll(childResult);
            }
        }
        if (!reportPages.isEmpty())
        {
            // Pages use the same save-and-merge steps as datasources; charts, variables, TG links
            // and EPV links follow below.
            List<Map> childResults = reportPageDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(reportPages.values()), reportPageRootIds);
            for (Pair<Map, Map> pair : Combine.combineIterables(reportPageResults, childResults))
            {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
        if (!reportCharts.isEmpty())
        {
            List<Map> childResults = reportChartDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(reportCharts.values()), reportChartRootIds);
            for (Pair<Map, Map> pair : Combine.combineIterables(reportChartResults, childResults))
            {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
        if (!reportVariables.isEmpty())
        {
            List<Map> childResults = reportVariableDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(reportVariables.values()), reportVariableRootIds);
            for (Pair<Map, Map> pair : Combine.combineIterables(reportVariableResults, childResults))
            {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
        if (!reportTGLinks.isEmpty())
        {
            List<Map> childResults = reportTGLinkDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(reportTGLinks.values()), reportTGLinkRootIds);
            for (Pair<Map, Map> pair : Combine.combineIterables(reportTGLinkResults, childResults))
            {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
        if (!reportEpvLinks.isEmpty())
        {
            List<Map> childResults = reportEpvLinkDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(reportEpvLinks.values()), reportEpvLinkRootIds);
            for (Pair<Map, Map> pair : Combine.combineIterables(reportEpvLinkResults, childResults))
            {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPOName()
    {
        // The display name is taken from the message cache under a fixed key.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ReportDAO.po_name");
    }
    
    /**
     * Returns the version number of the given report in the thread's snapshot, or null if it has none.
     */
    public BigDecimal getVersionNumber(ID<POType.Report> id) throws AlraNoException
    {
        // The version id comes from this report's summary in the thread's snapshot context and is
        // then used to select the version column.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null)
        {
            // A report absent from the thread's snapshot yields null without running a query.
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        // The version id is bound as a parameter, and only the table name from getTableName is
        // concatenated into the SQL. With Spring's queryForObject and a row mapper, zero matching
        // rows or more than one raise an exception instead of returning null.
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ID<POType.Report> getIdByName(String name) throws AlraNoException
    {        
        // Always returns null, so no report id can be resolved by name through this DAO.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName(Report po) throws AlraNoException
    {        
        // Returns the name property as it stands, the same value readRow loads from the NAME
        // column.
        return po.getName();
    }     
}
