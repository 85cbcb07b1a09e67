/*
 * Maps rows of the LSW_CLASS table to TWClass objects for VersionedRootPODAO, including an
 * XML_DATA blob that holds the rest of each class's state. On save, preSave asks every PO to write
 * itself under a "data" element and keeps the text in xmlData. addColumnValues turns that text
 * into bytes, and postSave clears the field again. On load, readRow turns the bytes back into text
 * and postLoad parses it with loadXML, then clears the field. getVersionNumber uses the thread's
 * snapshot context to find the version id it queries by.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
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
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class TWClassDAOAutoGen extends VersionedRootPODAO<POType.TWClass, TWClass>
{
	public static final String COLUMN_CLASS_ID = "CLASS_ID";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_IS_SYSTEM = "IS_SYSTEM";
	public static final String COLUMN_XML_DATA = "XML_DATA";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

        public TWClassDAOAutoGen()
        {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
        }

        public TWClassDAOAutoGen(SimpleJdbcTemplate jdbc)
        {
        super(jdbc);
    }

    public POType.TWClass getPOType()
    {
        return POType.TWClass;
    }

    @Override
    protected String getTableName()
    {
        return "LSW_CLASS";
    }

    @Override
    protected String getIdColumnName()
    {
	    return COLUMN_CLASS_ID;
    }

	@Override
	protected TWClass createNewPOInstance()
	{
		return new TWClass();
	}

	@Override
	protected void readRow(TWClass po, ResultSet rs) throws SQLException, AlraNoException
	{
		// CLASS_ID is read as a string and wrapped as a TWClass id. The user id is read as a
		// BigDecimal and wrapped as a User id. XML_DATA bytes become text through DAOHelper, and
		// the IS_SYSTEM character becomes a boolean.
		po.setType(rs.getBigDecimal(COLUMN_TYPE));
		po.setName(rs.getString(COLUMN_NAME));
		po.setDescription(rs.getString(COLUMN_DESCRIPTION));
		po.setGuid(rs.getString(COLUMN_GUID));
		po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setClassId(ID.get(POType.TWClass, rs.getString(COLUMN_CLASS_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
		po.setXmlData(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_XML_DATA)));
		po.setIsSystem(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_SYSTEM)));
	}

    @Override
	protected void setStatementValue(PreparedStatement statement, Object valueObject, String columnName, int index) throws SQLException
	{
		// The checks are independent ifs, so at most one matches and an unknown name binds
		// nothing. Each cast requires the value type matching the column, for example a
		// java.sql.Timestamp for LAST_MODIFIED.
		if(COLUMN_CLASS_ID.equals(columnName)) statement.setString(index, (String) valueObject);
		if(COLUMN_TYPE.equals(columnName)) statement.setObject(index, valueObject, Types.DECIMAL);
		if(COLUMN_IS_SYSTEM.equals(columnName)) statement.setString(index, (String) valueObject);
		// The blob is bound through QueryUtil.setBytes rather than a plain setObject.
		if(COLUMN_XML_DATA.equals(columnName)) QueryUtil.setBytes(index, statement, (byte[]) valueObject);
		if(COLUMN_NAME.equals(columnName)) statement.setString(index, (String) valueObject);
		if(COLUMN_DESCRIPTION.equals(columnName)) statement.setString(index, (String) valueObject);
		if(COLUMN_GUID.equals(columnName)) statement.setString(index, (String) valueObject);
		if(COLUMN_VERSION_ID.equals(columnName)) statement.setString(index, (String) valueObject);
		if(COLUMN_LAST_MODIFIED.equals(columnName)) statement.setTimestamp(index, (java.sql.Timestamp) valueObject);
		if(COLUMN_LAST_MODIFIED_BY_USER_ID.equals(columnName)) statement.setString(index, (String) valueObject);
	}

    @Override
	protected int getColumnType(String columnName)
	{
		if(COLUMN_CLASS_ID.equals(columnName)) return Types.CHAR;
		if(COLUMN_TYPE.equals(columnName)) return Types.DECIMAL;
		if(COLUMN_IS_SYSTEM.equals(columnName)) return Types.CHAR;
		if(COLUMN_XML_DATA.equals(columnName)) return Types.BLOB;
		if(COLUMN_NAME.equals(columnName)) return Types.VARCHAR;
		if(COLUMN_DESCRIPTION.equals(columnName)) return Types.VARCHAR;
		if(COLUMN_GUID.equals(columnName)) return Types.VARCHAR;
		if(COLUMN_VERSION_ID.equals(columnName)) return Types.VARCHAR;
		if(COLUMN_LAST_MODIFIED.equals(columnName)) return Types.TIMESTAMP;
		if(COLUMN_LAST_MODIFIED_BY_USER_ID.equals(columnName)) return Types.CHAR;
		// Every name not listed above gets -1.
		return -1;
	}

    @Override
	protected void addColumnNames(List<String> columnNames)
	{
		// The order must match addColumnValues position by position: TYPE, NAME, DESCRIPTION,
		// GUID, LAST_MODIFIED, LAST_MODIFIED_BY_USER_ID, XML_DATA, IS_SYSTEM. CLASS_ID and
		// VERSION_ID are not in this list.
		columnNames.add(COLUMN_TYPE);
		columnNames.add(COLUMN_NAME);
		columnNames.add(COLUMN_DESCRIPTION);
		columnNames.add(COLUMN_GUID);
		columnNames.add(COLUMN_LAST_MODIFIED);
		columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
		columnNames.add(COLUMN_XML_DATA);
		columnNames.add(COLUMN_IS_SYSTEM);
	}

	@Override
	protected void addColumnValues(TWClass po, List<Object> parameterValues) throws AlraNoException
	{
		parameterValues.add(po.getType());
		parameterValues.add(po.getName());
		parameterValues.add(po.getDescription());
		parameterValues.add(po.getGuid());
		parameterValues.add(po.getLastModified());
		parameterValues.add(ID.getDBValue(po.getLastModifiedByUserId()));
		// xmlData holds whatever preSave put there, including null when the PO wrote nothing;
		// DAOHelper converts that text to the bytes stored in XML_DATA.
		byte[] buff = DAOHelper.stringToByteArray(po.getXmlData());
		parameterValues.add(buff);
		// The boolean is stored in its character form, the reverse of charToBoolean in readRow.
		parameterValues.add(DAOHelper.booleanToChar(po.getIsSystem()));
	}

	@Override
	public void postLoad(List<TWClass> list) throws AlraNoException
	{
		//load each PO's fields from its stored XML
		for(TWClass po : list){
			// A PO whose XML_DATA was empty or null keeps only its column values and is not passed
			// to loadXML.
			String xml = po.getXmlData();
			if (xml != null) {
				StringReader sr = new StringReader(xml);
				// A new parser is built for each PO.
				SAXBuilder builder = new SAXBuilder();

				try{
					// The whole string is parsed into a JDOM document, and only its root element
					// is handed to the PO.
					Element rootElement = builder.build(sr).getRootElement();
					// A parse failure aborts the whole load with a AlraNoException instead of
					// skipping the bad PO.
					po.loadXML(rootElement);
				} catch (Exception e) {
					// Any exception, whether from parsing or from loadXML, is wrapped as an
					// AlraNoException.
					throw AlraNoException.asAlraNoException(e);						
				}
				//clear the xmlData field once it has been parsed
				po.setXmlData(null);
			}
		}
	}

	@Override
	protected void preSave(ID<POType.User> userID, Collection<TWClass> elements, List<Map> columnsMaps) throws AlraNoException
	{
		// The base pre-save step runs before any XML is built.
		super.preSave(userID, elements, columnsMaps);
		//serialize each PO into the xmlData field; empty data is stored as null
		for(TWClass po : elements){
			// The check looks only at attributes and child elements. A root holding only text
			// therefore also counts as empty and is stored as null.
			Element root = new Element("data");
			po.saveXML(root);
			if(root.getAttributes().isEmpty() && root.getChildren().isEmpty()){
				po.setXmlData(null);
			}else{
				// The root element is written out as a string through XMLUtilities and kept in
				// xmlData until postSave clears it.
				po.setXmlData(XMLUtilities.getXMLAsString(root, false, false, true));
			}
		}
	}

	@Override
	protected void postSave(ID<POType.User> userID, Collection<TWClass> elements, List<Map> columnsMaps) throws AlraNoException
	{
		// The base post-save step runs first; then the serialized text, which is no longer needed,
		// is dropped from each PO.
		super.postSave(userID, elements, columnsMaps);
		//clear the xmlData field after saving
		for(TWClass po : elements){
			po.setXmlData(null);
		}
	}

	public String getPOName()
	{
		// The display name is looked up in the MessageCache by key rather than written here as a
		// literal.
		return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TWClassDAO.po_name");
	}

    public ID<POType.TWClass> getIdByName(String name) throws AlraNoException
    {
        return null;
    }

    public String getName(TWClass po) throws AlraNoException
    {
        // The name is the value loaded from the NAME column.
        return po.getName();
    }

	/**
	 * Looks up the version number of the given PO in the thread's snapshot, or null if the snapshot doesn't contain it.
	 */
    public BigDecimal getVersionNumber(ID<POType.TWClass> id) throws AlraNoException
	{
        // The id is used only to find the PO in the thread's snapshot; the query below filters by
        // the snapshot's version id, not by this id.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null) 
            return null;
        String versionId = snapshot.getVersionId().toString();
        // Reads column 1 of the matching row as a BigDecimal. SimpleJdbcTemplate.queryForObject
        // throws if no row, or more than one row, matches the version id.
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }
}
