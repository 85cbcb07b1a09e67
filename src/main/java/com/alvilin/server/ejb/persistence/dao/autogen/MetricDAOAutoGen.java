/*
 * Maps Metric objects to rows of the LSW_METRIC table, using the same read, bind and column-list
 * hooks on VersionedRootPODAO, plus an XML payload kept in a BLOB column. On save, preSave
 * serializes each object's XML into its xmlData string, addColumnValues turns that string into
 * bytes for XML_DATA, and postSave clears the string. On load, readRow stores the bytes back as a
 * string, and postLoad parses that string into the object and then clears it. ROLLUP_METRIC_REF
 * goes through the thread's snapshot context in both directions, so that context must be set up on
 * the calling thread.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.db.QueryUtil;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Abstract base holding the column layout and XML handling for Metric; instances come only from
 * subclasses.
 */
public abstract class MetricDAOAutoGen extends VersionedRootPODAO<POType.Metric, Metric>
{

    /**
     * These names are used both to read the ResultSet and to match names in setStatementValue and
     * getColumnType.
     */
    public static final String COLUMN_METRIC_ID = "METRIC_ID";
    public static final String COLUMN_ROLLUP_METRIC_REF = "ROLLUP_METRIC_REF";
    public static final String COLUMN_ROLLUP_MULTIPLIER = "ROLLUP_MULTIPLIER";
    public static final String COLUMN_UNIT = "UNIT";
    public static final String COLUMN_XML_DATA = "XML_DATA";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Default Constructor. Uses the JDBC template from the registry.
     */
    public MetricDAOAutoGen()
    {
        // Fetches the template from the Registry singleton under JDBC_TEMPLATE, then delegates to
        // the one-argument constructor.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public MetricDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    public POType.Metric getPOType()
    {
        return POType.Metric;
    }

    /**
     * The table name in which this object is stored.
     */
    protected String getTableName()
    {
        return "LSW_METRIC";
    }

    /**
     * Get the column name of the ID column in the table.
     */
    protected String getIdColumnName()
    {
        return COLUMN_METRIC_ID;
    }

    /**
     * Create a new PO instance.
     */
    protected Metric createNewPOInstance()
    {
        return new Metric();
    }

    /**
     * Convert the current SQL row into a PO.
     */
    protected void readRow(Metric po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setRollupMultiplier(rs.getBigDecimal(COLUMN_ROLLUP_MULTIPLIER));
        // UNIT is read through QueryUtil.extractInteger, not getInt.
        po.setUnit(QueryUtil.extractInteger(rs, COLUMN_UNIT));
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setMetricId(ID.<POType.Metric>get(POType.Metric, rs.getString(COLUMN_METRIC_ID)));
        po.setLastModifiedByUserId(ID.<POType.User>get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // The stored UUID string is resolved into a Metric reference through the current thread's
        // snapshot context, so the reference depends on which snapshot is active during the load.
        po.setRollupMetricRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.Metric, TWUUID.fromString(rs.getString(COLUMN_ROLLUP_METRIC_REF))));
        // The raw XML bytes are kept as a string only until postLoad parses and clears them.
        po.setXmlData(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_XML_DATA)));
    }

    /**
     * Separate ifs with distinct names, so at most one branch binds and an unknown name binds
     * nothing. XML_DATA is written through QueryUtil.setBytes and must arrive as a byte array, or
     * the cast throws.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
    {
        if (COLUMN_METRIC_ID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_ROLLUP_METRIC_REF.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_ROLLUP_MULTIPLIER.equals(colName)) ps.setObject(index, value, Types.DECIMAL);
        if (COLUMN_UNIT.equals(colName)) ps.setObject(index, value, Types.DECIMAL);
        if (COLUMN_XML_DATA.equals(colName)) QueryUtil.setBytes(index, ps, (byte[]) value);
        if (COLUMN_NAME.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_DESCRIPTION.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_GUID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_VERSION_ID.equals(colName)) ps.setString(index, (String) value);
        if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(index, (Timestamp) value);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(index, (String) value);
    }

    protected int getColumnType(String colName)
    {
        if (COLUMN_METRIC_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_ROLLUP_METRIC_REF.equals(colName)) return Types.CHAR;
        if (COLUMN_ROLLUP_MULTIPLIER.equals(colName)) return Types.DECIMAL;
        if (COLUMN_UNIT.equals(colName)) return Types.DECIMAL;
        if (COLUMN_XML_DATA.equals(colName)) return Types.BLOB;
        if (COLUMN_NAME.equals(colName)) return Types.VARCHAR;
        if (COLUMN_DESCRIPTION.equals(colName)) return Types.VARCHAR;
        if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;

        // -1 is returned for any column name not listed above.
        return -1;
    }

    /**
     * Return a list of all the columns that should be saved in an Insert or Update. Not
     * including the primary key or version_id (if present).
     */
    protected void addColumnNames(List<String> columnNames)
    {
        // The position of each name must match the position of its value in addColumnValues. There
        // are 9 entries, leaving out METRIC_ID and VERSION_ID; ROLLUP_METRIC_REF and XML_DATA come
        // last.
        columnNames.add(COLUMN_ROLLUP_MULTIPLIER);
        columnNames.add(COLUMN_UNIT);
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_ROLLUP_METRIC_REF);
        columnNames.add(COLUMN_XML_DATA);
    }

    /**
     * Add all the values of the columns from the PO that need to be saved.
     * These should be in the same order as the columns in addColumnNames.
     */
    protected void addColumnValues(Metric po, List<Object> values) throws AlraNoException
    {
        // For example, index 7 pairs ROLLUP_METRIC_REF with the mutable snapshot context's DB
        // value for the reference, and index 8 pairs XML_DATA with the byte form of xmlData.
        // Moving one value shifts every later column.
        values.add(po.getRollupMultiplier());
        values.add(po.getUnit());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // Uses the thread's mutable snapshot context, while readRow uses getThreadSnapshotContext,
        // to turn the reference into its stored form.
        values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getRollupMetricRef()));
        // xmlData is expected to have been filled by preSave just before; this only converts that
        // string to bytes.
        byte[] xmlData = DAOHelper.stringToByteArray(po.getXmlData());
        values.add(xmlData);
    }

    /**
     * Parses the stored XML data of each loaded PO into the PO.
     */
    public void postLoad(List<Metric> pos) throws AlraNoException
    {
        // An object whose xmlData is null is skipped, which is the case for any object saved with
        // empty XML.
        for (Metric po : pos) {
            String xml = po.getXmlData();
            if (xml != null) {
                StringReader sr = new StringReader(xml);
                SAXBuilder builder = new SAXBuilder();
                try {
                    // Turning off external general and parameter entities keeps the parser from
                    // loading outside resources named in the stored XML.
                    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    Element rootElement = builder.build(sr).getRootElement();
                    po.loadXML(rootElement);
                } catch (Exception e) {
                    // Any parse or load failure is rethrown as AlraNoException, ending the loop,
                    // so later objects in the list are left unparsed.
                    throw AlraNoException.asAlraNoException(e);
                }
                // Clearing the string after a successful parse keeps the raw XML from staying on
                // the object.
                po.setXmlData(null);
            }
        }
    }

    protected void preSave(ID<POType.User> userId, Collection<Metric> pos, List<Map> results) throws AlraNoException
    {
        // The base class hook runs first; the XML of each object is then rebuilt into xmlData for
        // addColumnValues to pick up.
        super.preSave(userId, pos, results);
        for (Metric po : pos) {
            // Each object writes its state under a fresh root element named data; a root with no
            // attributes and no children stores null rather than an empty document.
            Element root = new Element("data");
            po.saveXML(root);
            // skip storing empty xml in the database
            if (root.getAttributes().isEmpty() && root.getChildren().isEmpty())
                po.setXmlData(null);
            else
                po.setXmlData(XMLUtilities.getXMLAsString(root, false, false, true));
        }
    }

    protected void postSave(ID<POType.User> userId, Collection<Metric> pos, List<Map> results) throws AlraNoException
    {
        // Clears the transient XML string on every saved object once the base class has finished
        // its own post-save work.
        super.postSave(userId, pos, results);
        for (Metric po : pos) {
            po.setXmlData(null);
        }
    }

    public String getPOName()
    {
        // Localized display name looked up in MessageCache by key.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.MetricDAO.po_name");
    }


    public BigDecimal getVersionNumber(ID<POType.Metric> metricId)
            throws AlraNoException
    {
        // Returns null at once if the thread's snapshot context holds no version summary for this
        // ID.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(metricId);
        if (snapshot == null)
        {
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        // Selects the version column by version_id; SimpleJdbcTemplate.queryForObject throws
        // unless exactly one row matches.
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?",
                                   RowMappers.bigDecimalExtractor(1), new Object[]{versionId});
    }

    public ID<POType.Metric> getIdByName(String name)
            throws AlraNoException
    {
        // Always returns null, whatever name is passed in.
        return null;
    }

    public String getName(Metric po) throws AlraNoException
    {
        return po.getName();
    }


}
