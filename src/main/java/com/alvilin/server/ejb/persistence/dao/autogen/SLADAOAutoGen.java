/*
 * Maps SLA objects to and from rows of LSW_SLA for the versioned root DAO base class, including a
 * BLOB column that holds the SLA's settings as XML. On save, preSave serializes each PO through
 * saveXML into xmlData, addColumnValues turns that string into bytes, and postSave clears it
 * again. On load, readRow turns the bytes back into a string, and postLoad parses it with loadXML
 * and then clears it. As a result, xmlData is filled only between those paired steps. The
 * participant reference is resolved through the thread's snapshot context on read and through the
 * mutable snapshot context on write.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.SLA;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class SLADAOAutoGen extends VersionedRootPODAO<POType.SLA, SLA> {

    /**
     * Column-name constants; the methods below use the same string literals directly, so a rename
     * must change both.
     */
    public static final String COLUMN_SLA_ID = "SLA_ID";
    public static final String COLUMN_ITEM_TYPES = "ITEM_TYPES";
    public static final String COLUMN_XML_DATA = "XML_DATA";
    public static final String COLUMN_PARTICIPANT_REF = "PARTICIPANT_REF";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Takes the shared SimpleJdbcTemplate from the Registry; the other constructor accepts a
     * caller-supplied template.
     */
    public SLADAOAutoGen() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public SLADAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public POType.SLA getPOType() {
        return POType.SLA;
    }

    @Override
    protected String getTableName() {
        return "LSW_SLA";
    }

    @Override
    protected String getIdColumnName() {
        return "SLA_ID";
    }

    @Override
    protected SLA createNewPOInstance() {
        return new SLA();
    }

    @Override
    protected void readRow(SLA po, ResultSet rs) throws SQLException, AlraNoException {
        // ITEM_TYPES is a bit field read through QueryUtil.extractInteger and bound back as a
        // DECIMAL in setStatementValue.
        po.setItemTypesBitField(QueryUtil.extractInteger(rs, "ITEM_TYPES"));
        po.setName(rs.getString("NAME"));
        po.setDescription(rs.getString("DESCRIPTION"));
        po.setGuid(rs.getString("GUID"));
        po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
        po.setSlaId(ID.get(POType.SLA, rs.getString("SLA_ID")));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
        // PARTICIPANT_REF stores a UUID string that the thread's snapshot context resolves into a
        // Participant reference, so loading depends on that context being bound.
        po.setParticipantRef(VersionedAccess.get().getThreadSnapshotContext()
                                        .getReference(POType.Participant,
                                                          TWUUID.fromString(rs.getString("PARTICIPANT_REF"))));
        // The raw BLOB bytes become a string here; postLoad later parses that string and clears
        // it.
        po.setXmlData(DAOHelper.byteArrayToString(rs.getBytes("XML_DATA")));
    }

    /**
     * Binds one value by column name with the JDBC setter that fits its type. XML_DATA must arrive
     * as a byte array and goes through QueryUtil.setBytes; a name not listed binds nothing.
     */
    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        if ("SLA_ID".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("ITEM_TYPES".equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if ("XML_DATA".equals(colName)) {
            QueryUtil.setBytes(index, ps, (byte[]) value);
        }
        if ("PARTICIPANT_REF".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("NAME".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("DESCRIPTION".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("GUID".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("VERSION_ID".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("LAST_MODIFIED".equals(colName)) {
            ps.setTimestamp(index, (Timestamp) value);
        }
        if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
            ps.setString(index, (String) value);
        }
    }

    /**
     * Returns the java.sql.Types code for a column, or -1 for names not listed; XML_DATA is
     * reported as BLOB, matching its byte-array binding.
     */
    @Override
    protected int getColumnType(String colName) {
        if ("SLA_ID".equals(colName)) {
            return Types.CHAR;
        }
        if ("ITEM_TYPES".equals(colName)) {
            return Types.DECIMAL;
        }
        if ("XML_DATA".equals(colName)) {
            return Types.BLOB;
        }
        if ("PARTICIPANT_REF".equals(colName)) {
            return Types.CHAR;
        }
        if ("NAME".equals(colName)) {
            return Types.VARCHAR;
        }
        if ("DESCRIPTION".equals(colName)) {
            return Types.VARCHAR;
        }
        if ("GUID".equals(colName)) {
            return Types.VARCHAR;
        }
        if ("VERSION_ID".equals(colName)) {
            return Types.VARCHAR;
        }
        if ("LAST_MODIFIED".equals(colName)) {
            return Types.TIMESTAMP;
        }
        if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
            return Types.CHAR;
        }
        return -1;
    }

    /**
     * SLA_ID and VERSION_ID are not listed; only columns filled from PO fields appear, in the
     * order addColumnValues follows.
     */
    @Override
    protected void addColumnNames(List<String> columnNames) {
        columnNames.add("ITEM_TYPES");
        columnNames.add("NAME");
        columnNames.add("DESCRIPTION");
        columnNames.add("GUID");
        columnNames.add("LAST_MODIFIED");
        columnNames.add("LAST_MODIFIED_BY_USER_ID");
        columnNames.add("PARTICIPANT_REF");
        columnNames.add("XML_DATA");
    }

    @Override
    protected void addColumnValues(SLA po, List<Object> values) throws AlraNoException {
        // Matches addColumnNames one for one: ITEM_TYPES, NAME, DESCRIPTION, GUID, LAST_MODIFIED,
        // LAST_MODIFIED_BY_USER_ID, PARTICIPANT_REF, XML_DATA.
        values.add(po.getItemTypesBitField());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getParticipantRef()));

        // xmlData is the string preSave built; for an SLA whose saveXML wrote nothing, it is null
        // here.
        byte[] xmlData = DAOHelper.stringToByteArray(po.getXmlData());
        values.add(xmlData);
    }

    /**
     * Parses each loaded SLA's XML into the PO and then clears the raw string, so the PO holds the
     * parsed form only. A null XML value is skipped. Any parse or load failure is rethrown as a
     * AlraNoException and stops the whole batch.
     */
    @Override
    public void postLoad(List<SLA> pos) throws AlraNoException {
        for (SLA po : pos) {
            String xml = po.getXmlData();
            if (xml != null) {
                StringReader sr = new StringReader(xml);
                SAXBuilder builder = new SAXBuilder();
                // External entities are never fetched; they resolve to empty content
                builder.setEntityResolver(new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });

                try {
                    // The parsed root is the element saveXML filled in preSave, named data, and
                    // loadXML reads the SLA's settings back from it.
                    Element rootElement = builder.build(sr).getRootElement();
                    po.loadXML(rootElement);
                } catch (Exception e) {
                    throw AlraNoException.asAlraNoException(e);
                }
                // Reached only after a successful parse, so when an exception propagates, the raw
                // string is still on the PO.
                po.setXmlData(null);
            }
        }
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<SLA> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);

        for (SLA po : pos) {
            // Each SLA writes its settings into a fresh data element; the string form stored in
            // xmlData is what addColumnValues later converts to bytes.
            Element root = new Element("data");
            po.saveXML(root);

            // An element with neither attributes nor children has nothing to store, so xmlData
            // becomes null instead of an empty data element. For example, an SLA whose saveXML
            // adds nothing is saved with a null xmlData.
            if (!root.getAttributes().isEmpty() || !root.getChildren().isEmpty()) {
                po.setXmlData(XMLUtilities.getXMLAsString(root, false, false, true));
            } else {
                po.setXmlData(null);
            }
        }
    }

    @Override
    protected void postSave(ID<POType.User> userId, Collection<SLA> pos, List<Map> results) throws AlraNoException {
        super.postSave(userId, pos, results);

        // Clears the serialized string after the base postSave, so a saved PO is left in the same
        // state postLoad leaves a loaded one: parsed fields only.
        for (SLA po : pos) {
            po.setXmlData(null);
        }
    }

    @Override
    public String getPOName() {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.SLADAO.po_name");
    }

    /**
     * Returns null when the thread's snapshot has no version summary for this id. Otherwise it
     * reads VERSION from the row whose VERSION_ID matches the summary; queryForObject expects
     * exactly one such row.
     */
    public BigDecimal getVersionNumber(ID<POType.SLA> id) throws AlraNoException {
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null)
            return null;

        String versionId = snapshot.getVersionId().toString();
        return jdbc.queryForObject(
                "select version from " + getTableName() + " where version_id = ?",
                RowMappers.bigDecimalExtractor(1),
                versionId);
    }

    /**
     * Always null, so no name-based lookup is offered, even though getName below returns the SLA's
     * NAME.
     */
    @Override
    public ID<POType.SLA> getIdByName(String name) throws AlraNoException {
        return null;
    }

    @Override
    public String getName(SLA po) throws AlraNoException {
        return po.getName();
    }

}
