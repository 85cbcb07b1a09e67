/*
 * Maps process label objects to and from rows of the LSW_PROCESS_LABEL table through overrides of
 * VersionedPODAO. The overrides name the table and id column, list and bind the written columns,
 * and fill objects from result rows. Beyond its plain columns, each label keeps structured content
 * in the DATA column as an XML string stored as bytes. That XML sits in the object's data field
 * only around a load or save: preSave builds it with saveXML, postSave clears it, and postLoad
 * parses it with loadXML and then clears it. Before a save, each label's parent id is copied into
 * its PROCESS_ID.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TWProcessLabel;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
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
 * Data Access Object for com.alvilin.client.persistence.TWProcessLabel.
 */
public abstract class TWProcessLabelDAOAutoGen
	extends VersionedPODAO<POType.ProcessLabel, TWProcessLabel>
{
    // column names for POType.ProcessLabel
    public static final String
	    COLUMN_PROCESS_LABEL_ID = "PROCESS_LABEL_ID",
	    COLUMN_PROCESS_ID = "PROCESS_ID",
	    COLUMN_DESCRIPTION = "DESCRIPTION",
	    COLUMN_DATA = "DATA",
	    COLUMN_GUID = "GUID",
	    COLUMN_VERSION_ID = "VERSION_ID",
	    COLUMN_LAST_MODIFIED = "LAST_MODIFIED",
	    COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";    
    
    public TWProcessLabelDAOAutoGen()
    {
        // Takes the shared JDBC template that is registered in the global Registry under
        // RegistryConstants.JDBC_TEMPLATE.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TWProcessLabelDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public POType.ProcessLabel getPOType()
    {
        return POType.ProcessLabel;
    }

    @Override
    protected String getTableName()
    {
        return "LSW_PROCESS_LABEL";
    }

    @Override
    protected String getIdColumnName()
    {
        return "PROCESS_LABEL_ID";
    }

    @Override
    protected TWProcessLabel createNewPOInstance()
    {
        return new TWProcessLabel();
    }

    @Override
    protected void readRow(TWProcessLabel po, ResultSet rs)
    throws SQLException, AlraNoException
    {
        po.setDescription(rs.getString("DESCRIPTION")); //$NON-NLS-1$
        po.setGuid(rs.getString("GUID")); //$NON-NLS-1$
        po.setLastModified(rs.getTimestamp("LAST_MODIFIED")); //$NON-NLS-1$
        po.setProcessLabelId(ID.get(POType.ProcessLabel, rs.getString("PROCESS_LABEL_ID"))); //$NON-NLS-1$
        // PROCESS_ID is typed as a TWProcess id, and preSave fills it from the label's parent.
        po.setProcessId(ID.get(POType.TWProcess, rs.getString("PROCESS_ID"))); //$NON-NLS-1$
        // The modifying user's id is read as a number, while the other two ids are read as
        // strings.
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID"))); //$NON-NLS-1$
        // The DATA bytes become the raw XML string here; postLoad then parses that string into the
        // label and clears it.
        po.setData(DAOHelper.byteArrayToString(rs.getBytes("DATA"))); //$NON-NLS-1$
    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
    throws SQLException
    {
        // The column names all differ, so at most one of these separate ifs binds, and an unknown
        // name binds nothing.
        if (COLUMN_PROCESS_LABEL_ID.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_PROCESS_ID.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_DESCRIPTION.equals(colName)) {
            // DESCRIPTION is declared CLOB in getColumnType, so the string is bound through
            // setObject with that type rather than setString.
            ps.setObject(index, value, Types.CLOB);
        }
        if (COLUMN_DATA.equals(colName)) {
            // DATA receives the serialized XML bytes built in addColumnValues.
            QueryUtil.setBytes(index, ps, (byte[])value);
        }
        if (COLUMN_GUID.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_VERSION_ID.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(index, (Timestamp)value);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            ps.setString(index, (String)value);
        }
    }

    @Override
    protected int getColumnType(String colName)
    {
        // Returns -1 for any column name this DAO does not list.
        if (COLUMN_PROCESS_LABEL_ID.equals(colName))
            return Types.CHAR;
        if (COLUMN_PROCESS_ID.equals(colName))
            return Types.CHAR;
        if (COLUMN_DESCRIPTION.equals(colName))
            return Types.CLOB;
        if (COLUMN_DATA.equals(colName))
            return Types.BLOB;
        if (COLUMN_GUID.equals(colName))
            return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName))
            return Types.CHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName))
            return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            return Types.CHAR;
        return -1;
    }

    @Override
    protected void addColumnNames(List<String> columnNames)
    {
        // addColumnValues adds its values in this same order, with DESCRIPTION first and DATA
        // last. Keep both lists in step when a column changes.
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_PROCESS_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_DATA);
    }

    @Override
    protected void addColumnValues(TWProcessLabel po, List<Object> values)
    throws AlraNoException
    {
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // Ids are stored in their database form through ID.getDBValue.
        values.add(ID.getDBValue(po.getProcessId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // DATA is taken from the XML string that preSave just stored. A label whose saveXML wrote
        // nothing has a null data string at this point.
        byte[] data = DAOHelper.stringToByteArray(po.getData());
        values.add(data);
    }

    @Override
    public void postLoad(List<TWProcessLabel> pos)
    throws AlraNoException
    {
        for (TWProcessLabel po : pos) {
            String xml = po.getData();
            // A null string means nothing was stored for this label, so it is left as readRow
            // filled it.
            if (xml != null) {
                StringReader sr = new StringReader(xml);
                SAXBuilder builder = new SAXBuilder();
                // do not resolve external entities or DTDs from stored XML
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                try {
                    // Any parse or load failure is rethrown as a AlraNoException, so one bad
                    // row stops the whole batch from loading.
                    Element rootElement = builder.build(sr).getRootElement();
                    // loadXML rebuilds the label's structured content from the parsed root
                    // element.
                    po.loadXML(rootElement);
                }
                catch (Exception e) {
                    throw AlraNoException.asAlraNoException(e);
                }
                // The string is cleared only after a successful load, which leaves the parsed
                // object as the single copy of the content.
                po.setData(null);
            }
        }
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TWProcessLabel> pos, List<Map> results)
    throws AlraNoException
    {
        // The base preSave runs first, and then each label is serialized into a fresh "data"
        // element.
        super.preSave(userId, pos, results);
        for (TWProcessLabel po : pos) {
            Element root = new Element("data");
            po.saveXML(root);
            // An element with no attributes and no children is stored as null, so a label with no
            // structured content writes no DATA instead of an empty "data" tag.
            if (root.getAttributes().isEmpty() && root.getChildren().isEmpty()) {
                po.setData(null);
            } else {
                po.setData(XMLUtilities.getXMLAsString(root, false, false, true));
            }
        }
        for (TWProcessLabel po : pos) {
            // A second pass sets PROCESS_ID from the parent's id, or null when there is no parent.
            po.setProcessId(po.getParent() == null ? null : po.getParent().getId());
        }
    }

    @Override
    protected void postSave(ID<POType.User> userId, Collection<TWProcessLabel> pos, List<Map> results)
    throws AlraNoException
    {
        // After the base save, the XML string is dropped, so, as after postLoad, the label keeps
        // its content only in parsed form.
        super.postSave(userId, pos, results);
        for (TWProcessLabel po : pos) {
            po.setData(null);
        }
    }

    @Override
    public String getPOName()
    {
        // The display name comes from the message cache under this key.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TWProcessLabelDAO.po_name"); //$NON-NLS-1$
    }

    public BigDecimal getVersionNumber(ID<POType.ProcessLabel> id)
    throws AlraNoException
    {
        // Looks up the id in the current thread's snapshot context. An id with no summary there
        // returns null without querying the database.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null) {
            return null;
        }
        // Otherwise the version column is read from the row whose VERSION_ID equals the snapshot's
        // version id. Spring's queryForObject expects exactly one row, so a missing row raises an
        // exception.
        String versionId = snapshot.getVersionId().toString();
        return jdbc.queryForObject("select version from " + getTableName() +
                                   " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

    /**
     * Not yet implemented for ProcessLabel DAO object.
     *
     * @param name name of the process label
     * @return null
     */
    @Override
    public ID<POType.ProcessLabel> getIdByName(String name)
    throws AlraNoException
    {
        // not implemented
        return null;
    }

    /**
     * Not yet implemented for ProcessLabel DAO object.
     * @param po the ProcessLabel
     * @return null
     */
    @Override
    public String getName(TWProcessLabel po)
    throws AlraNoException
    {
        // not implemented
        return null;
    }
}
