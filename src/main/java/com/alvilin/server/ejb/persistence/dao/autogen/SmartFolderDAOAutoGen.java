package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.SmartFolder;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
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

/**
 * Maps one LSW_SMART_FOLDER row to a SmartFolder; the DATA column holds the folder's XML, which is
 * parsed into the object on load and rebuilt from it before save.
 */
public class SmartFolderDAOAutoGen extends UnversionedPODAO<POType.SmartFolder, SmartFolder> {

    /** JDBC constants for table LSW_SMART_FOLDER */
    public static final String COLUMN_SMART_FOLDER_ID = "SMART_FOLDER_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_SHARED = "SHARED";
    public static final String COLUMN_LIVE = "LIVE";
    public static final String COLUMN_INCLUDE_TK = "INCLUDE_TK";
    public static final String COLUMN_DATA = "DATA";
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";
    public static final String COLUMN_CREATED_BY_USER_ID = "CREATED_BY_USER_ID";
    public static final String COLUMN_CREATED_ON = "CREATED_ON";

    /** Constructors */
    public SmartFolderDAOAutoGen() {
        // The no-arg constructor pulls the shared JDBC template from the Registry, so the registry
        // entry must exist before this DAO is built.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public SmartFolderDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /** {@inheritDoc} */
    @Override
    public POType.SmartFolder getPOType() {
        return POType.SmartFolder;
    }

    /**
     * @return the table name
     */
    protected String getTableName() {
        return "LSW_SMART_FOLDER";
    }

    /**
     * {@inheritDoc}
     */
    protected String getIdColumnName() {
        return "SMART_FOLDER_ID";
    }

    /** {@inheritDoc} */
    @Override
    protected SmartFolder createNewPOInstance() {
        return new SmartFolder();
    }

    /**
     * Fills in the state of the PO from the passed result set.
     *
     * @param result - current row of the result set pointing to the PO
     * @throws SQLException        on DB error
     * @throws AlraNoException
     */
    @Override
    protected void readRow(SmartFolder po, ResultSet result) throws SQLException, AlraNoException {
        // Column order here need not match addColumnNames, because each value is read by column
        // name.
        po.setName(result.getString(COLUMN_NAME));
        po.setCreatedOn(result.getTimestamp(COLUMN_CREATED_ON));
        // The folder id is read as a decimal, while the snapshot id below is read as a string,
        // matching the DECIMAL and CHAR types in getColumnType.
        po.setSmartFolderId(ID.get(POType.SmartFolder, result.getBigDecimal(COLUMN_SMART_FOLDER_ID)));
        po.setSnapshotId(ID.get(POType.Snapshot, result.getString(COLUMN_SNAPSHOT_ID)));
        po.setCreatedByUserId(ID.get(POType.User, result.getBigDecimal(COLUMN_CREATED_BY_USER_ID)));
        // DATA is stored as bytes (BLOB) and turned back into a string here; postLoad later parses
        // that string as XML.
        po.setData(DAOHelper.byteArrayToString(result.getBytes(COLUMN_DATA)));
        // SHARED, LIVE and INCLUDE_TK are single-character flags that DAOHelper converts to
        // booleans.
        po.setShared(DAOHelper.charToBoolean(result.getString(COLUMN_SHARED)));
        po.setLive(DAOHelper.charToBoolean(result.getString(COLUMN_LIVE)));
        po.setIncludeTk(DAOHelper.charToBoolean(result.getString(COLUMN_INCLUDE_TK)));
    }

    /**
     * Sets the value in the column of the prepared statement.
     *
     * @param preparedStatement the prepared statement
     * @param value             the value to set
     * @param columnName        the column name
     * @param startingNum       the parameter index
     * @throws SQLException on DB error
     */
    protected void setStatementValue(PreparedStatement preparedStatement, Object value, String columnName, int startingNum) throws SQLException {
        // Each branch binds only its own column; an unknown column name matches nothing and leaves
        // the parameter unset.
        if (COLUMN_SMART_FOLDER_ID.equals(columnName)) {
            preparedStatement.setObject(startingNum, value, Types.DECIMAL);
        }
        if (COLUMN_NAME.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_SHARED.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_LIVE.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_INCLUDE_TK.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_DATA.equals(columnName)) {
            // DATA is bound through QueryUtil.setBytes because it is a BLOB, not a plain string
            // parameter.
            QueryUtil.setBytes(startingNum, preparedStatement, (byte[]) value);
        }
        if (COLUMN_SNAPSHOT_ID.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_CREATED_BY_USER_ID.equals(columnName)) {
            preparedStatement.setObject(startingNum, value, Types.DECIMAL);
        }
        if (COLUMN_CREATED_ON.equals(columnName)) {
            preparedStatement.setTimestamp(startingNum, (Timestamp) value);
        }
    }

    /**
     * Defines the type of the column
     * @param columnName the column name
     * @return the type of the column, that coresponds to columns name (java.sql.Types)
     */
    protected int getColumnType(String columnName) {
        // Returns -1 for a column name this table does not have.
        int columnType = -1;
        if (COLUMN_SMART_FOLDER_ID.equals(columnName)) {
            columnType = Types.DECIMAL;
        }
        if (COLUMN_NAME.equals(columnName)) {
            columnType = Types.VARCHAR;
        }
        if (COLUMN_SHARED.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_LIVE.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_INCLUDE_TK.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_DATA.equals(columnName)) {
            columnType = Types.BLOB;
        }
        if (COLUMN_SNAPSHOT_ID.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_CREATED_BY_USER_ID.equals(columnName)) {
            columnType = Types.DECIMAL;
        }
        if (COLUMN_CREATED_ON.equals(columnName)) {
            columnType = Types.TIMESTAMP;
        }
        return columnType;
    }

    /**
     * Add the names of all columns for the PO table.
     * @param columnNames names of table columns used in insert statement to DB
     */
    protected void addColumnNames(List<String> columnNames) {
        // The order here must match addColumnValues one for one, since names and values are paired
        // by position. SMART_FOLDER_ID is left out because the id is handled separately.
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_CREATED_ON);
        columnNames.add(COLUMN_SNAPSHOT_ID);
        columnNames.add(COLUMN_CREATED_BY_USER_ID);
        columnNames.add(COLUMN_DATA);
        columnNames.add(COLUMN_SHARED);
        columnNames.add(COLUMN_LIVE);
        columnNames.add(COLUMN_INCLUDE_TK);
    }

    /**
     * Add the value of all columns (except ID) associates with the PO to the passed collection
     * in a format acceptable to the JDBC update/insert API.
     * @param po object which values will be written into the db
     * @param columnValues values of columns used in insert statement to DB
     * @throws AlraNoException
     */
    @Override
    protected void addColumnValues(SmartFolder po, List<Object> columnValues) throws AlraNoException {
        columnValues.add(po.getName());
        columnValues.add(po.getCreatedOn());
        columnValues.add(ID.getDBValue(po.getSnapshotId()));
        columnValues.add(ID.getDBValue(po.getCreatedByUserId()));
        // The XML text that preSave put in data is stored as bytes in the DATA BLOB. A null data
        // value leaves the column empty.
        byte[] clobBytes = DAOHelper.stringToByteArray(po.getData());
        columnValues.add(clobBytes);
        columnValues.add(DAOHelper.booleanToChar(po.getShared()));
        columnValues.add(DAOHelper.booleanToChar(po.getLive()));
        columnValues.add(DAOHelper.booleanToChar(po.getIncludeTk()));
    }

    /**
     * This method gets called after the normal load on an entity is done.
     *
     * @param pos that we are going to return.
     * @throws AlraNoException
     */
    public void postLoad(List<SmartFolder> pos) throws AlraNoException {
        // For each loaded folder, the XML text is parsed into the object's fields. Afterwards data
        // is cleared, so callers never see the raw text.
        for (SmartFolder po : pos) {
            // move the data from the string buffer to an XML element
            String commonDataString = po.getData();
            // A null DATA value means there was nothing to save, so the folder keeps its defaults
            // and parsing is skipped.
            if (commonDataString != null) {
                StringReader sr = new StringReader(commonDataString);
                SAXBuilder builder = new SAXBuilder();
                // never resolve external entities
                builder.setEntityResolver(new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                try {
                    Element root = builder.build(sr).getRootElement();
                    po.loadXML(root);
                } catch (Exception e) {
                    throw AlraNoException.asAlraNoException(e);
                }
                // we don't really need this large string anymore
                po.setData(null);
            }
        }
    }

    /**
     * @param userId the user ID
     * @param pos the POs
     * @param keys the keys
     * @throws AlraNoException
     */
    @Override
    protected void preSave(com.alvilin.client.persistence.common.ID<POType.User> userId, Collection<SmartFolder> pos, List<Map> keys) throws AlraNoException {
        // The base preSave runs first, and then each folder's fields are turned into XML text for
        // the DATA column.
        super.preSave(userId, pos, keys);
        for (SmartFolder po : pos) {
            Element root = new Element("data");
            po.saveXML(root);
            // An empty data element, with no attributes and no children, is stored as null.
            // postLoad then skips it on read.
            if (root.getAttributes().isEmpty() && root.getChildren().isEmpty()) {
                po.setData(null);
            } else {
                // The serialized XML is held in data only until postSave clears it.
                po.setData(XMLUtilities.getXMLAsString(root, false, false, true));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void postSave(ID<POType.User> userId, Collection<SmartFolder> pos, List<Map> keys) throws AlraNoException {
        // Data is cleared only after the base save finishes, because the stored bytes are taken
        // from it during the save.
        super.postSave(userId, pos, keys);

        // we don't need this data anymore so free up some memory
        for (SmartFolder po : pos) {
            po.setData(null);
        }
    }

    public String getPOName() {
        return "SmartFolder";
    }

    /**
     * Smart folders are unversioned, so there is no version number and this always returns null.
     */
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        return null;
    }

    /**
     * No lookup by name is provided; this always returns null.
     */
    public ID<POType.SmartFolder> getIdByName(String name) throws AlraNoException {
        return null;
    }

    @Override
    public String getName(SmartFolder po) throws AlraNoException {
        return null;
    }
}
