/*
 * Maps HistoricalScenario objects to rows of LSW_HIST_SCENARIO for the versioned-root DAO base
 * class, which drives loading and saving through these hooks. Plain columns are copied directly,
 * while the scenario's structured content travels as XML in the XML_DATA blob: preSave serializes
 * each object into a "data" element, addColumnValues turns that text into bytes, and on loading
 * readRow decodes the bytes to text and postLoad parses it back into the object. postLoad and
 * postSave then clear the text, so it is held only between those steps. getVersionNumber finds a
 * scenario's version number through the current thread's snapshot context.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.HistoricalScenario;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Data access object for HistoricalScenario.
 */
public abstract class HistoricalScenarioDAOAutoGen extends VersionedRootPODAO<POType.HistoricalScenario,HistoricalScenario>
{
    //Column names
    public static final String COLUMN_SCENARIO_ID = "SCENARIO_ID";
    public static final String COLUMN_XML_DATA = "XML_DATA";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";


    /**
     * Fetches the shared SimpleJdbcTemplate from the Registry under the JDBC_TEMPLATE key; the
     * other constructor takes it directly.
     */
    public HistoricalScenarioDAOAutoGen()
    {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public HistoricalScenarioDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    public POType.HistoricalScenario getPOType()
    {
        return POType.HistoricalScenario;
    }

    protected String getTableName()
    {
        return "LSW_HIST_SCENARIO";
    }

    protected String getIdColumnName()
    {
        return COLUMN_SCENARIO_ID;
    }

    protected HistoricalScenario createNewPOInstance()
    {
        return new HistoricalScenario();
    }

    /**
     * Copies plain columns and ids, then decodes the XML_DATA bytes to a string with
     * DAOHelper.byteArrayToString; the XML is not parsed here but later, in postLoad.
     */
    protected void readRow(HistoricalScenario po, ResultSet rs)
            throws java.sql.SQLException, AlraNoException
    {
        //Primitive type matching
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));

        //Complex type matching
        po.setScenarioId(ID.get(POType.HistoricalScenario, rs.getString(COLUMN_SCENARIO_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));

        po.setXmlData(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_XML_DATA)));
    }


    /**
     * Binds one value by column name through a chain of independent checks; an unknown name binds
     * nothing. XML_DATA expects the byte array built in addColumnValues and hands it to
     * QueryUtil.setBytes, while the other columns cast val to String or Timestamp.
     */
    protected void setStatementValue(PreparedStatement ps, Object val, String columnName, int pos)
            throws SQLException
    {
        //Primitive type matching
        if(COLUMN_SCENARIO_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_XML_DATA.equals(columnName))
            QueryUtil.setBytes(pos, ps, (byte []) val);
        
        if(COLUMN_NAME.equals(columnName))
            ps.setString(pos, (String) val);

        if(COLUMN_DESCRIPTION.equals(columnName))
            ps.setString(pos, (String) val);

        if(COLUMN_GUID.equals(columnName))
            ps.setString(pos, (String) val);

        if(COLUMN_VERSION_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if(COLUMN_LAST_MODIFIED.equals(columnName))
            ps.setTimestamp(pos, (Timestamp) val);

        //Complex type matching
        if(COLUMN_LAST_MODIFIED_BY_USER_ID.equals(columnName))
            ps.setString(pos, (String) val);

    }

    /**
     * Reports the java.sql.Types code per column: BLOB for XML_DATA, CHAR for the scenario and
     * user id columns, VARCHAR for text columns and TIMESTAMP for LAST_MODIFIED, with -1 for any
     * other name.
     */
    protected int getColumnType(String columnName)
    {
        if (COLUMN_SCENARIO_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_XML_DATA.equals(columnName))
            return Types.BLOB;
        
        if(COLUMN_NAME.equals(columnName))
            return Types.VARCHAR;

        if (COLUMN_DESCRIPTION.equals(columnName))
            return Types.VARCHAR;

        if(COLUMN_GUID.equals(columnName))
            return Types.VARCHAR;

        if(COLUMN_VERSION_ID.equals(columnName))
            return Types.VARCHAR;

        if(COLUMN_LAST_MODIFIED.equals(columnName))
            return Types.TIMESTAMP;

        if(COLUMN_LAST_MODIFIED_BY_USER_ID.equals(columnName))
            return Types.CHAR;

        return -1;  // unknown column
    }

    /**
     * Lists the 6 written columns; SCENARIO_ID and VERSION_ID are not among them. XML_DATA comes
     * last, so addColumnValues must append the XML bytes last as well.
     */
    protected void addColumnNames(List<String> columnNames)
    {
        //Primitive type matching
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        
        //Complex type matching
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_XML_DATA);
    }

    /**
     * Add the column values of a PO.
     *
     * @param po The PO
     * @param values The list to add the column values to.  The column values are added in the same order as the column names
     *               returned by addColumnNames()
     *
     * @throws AlraNoException on an error (such as an unsupported Id type)
     */
    protected void addColumnValues(HistoricalScenario po, List<Object> values)
            throws AlraNoException
    {

        //Primitive type matching
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());

        //Complex type matching
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // getXmlData holds the text set by preSave, or null when saveXML wrote nothing, and
        // DAOHelper.stringToByteArray converts it for the BLOB column.
        byte[] xmlData = DAOHelper.stringToByteArray(po.getXmlData());
        values.add(xmlData);
    }


    /**
     * For each loaded scenario that has XML text, parses it with a SAX builder, lets loadXML fill
     * the object from the root element and then clears the text; scenarios whose XML_DATA was null
     * are left as readRow built them.
     */
    public void postLoad(List<HistoricalScenario> pos)
            throws AlraNoException
    {
        for (HistoricalScenario po : pos)
        {
            String xml = po.getXmlData();
            if (xml != null)
            {
                StringReader sr = new StringReader(xml);
                org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder();
                // Stored XML never needs external entities
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                try
                {
                    org.jdom.Document doc = builder.build(sr);
                    org.jdom.Element rootElement = doc.getRootElement();
                    po.loadXML(rootElement);
                }
                catch (Exception e)
                {
                    // Any parse or load error is rethrown as a AlraNoException, which stops the
                    // whole batch at the first bad PO.
                    throw AlraNoException.asAlraNoException(e);
                }
                // Reached only after a successful load, so the raw text is dropped once its
                // content lives in the object; a failed parse throws before this line and leaves
                // the text set.
                po.setXmlData(null);
            }
        }
    }

    /**
     * Runs the base preSave first, then serializes every scenario into a fresh "data" element. For
     * example, if saveXML adds no attributes and no children, xmlData becomes null, so the column
     * is written as null rather than as an empty element.
     */
    protected void preSave(ID<POType.User> tw_userID, Collection<HistoricalScenario> pos, List<java.util.Map> options)
            throws AlraNoException
    {
        super.preSave(tw_userID, pos, options);

        for (HistoricalScenario po : pos)
        {
            Element root = new Element("data");
            po.saveXML(root);

            if (root.getAttributes().isEmpty() && root.getChildren().isEmpty())
            {
                po.setXmlData(null);
            }
            else
            {
                po.setXmlData(XMLUtilities.getXMLAsString(root, false, false, true));
            }
        }
    }

    /**
     * After the base postSave, drops the XML text built in preSave, so a later save rebuilds it
     * from the object's current state.
     */
    protected void postSave(ID<POType.User> tw_userID, Collection<HistoricalScenario> pos, List<java.util.Map> options)
            throws AlraNoException
    {
        super.postSave(tw_userID, pos, options);
        for (HistoricalScenario po : pos)
        {
            po.setXmlData(null);
        }
    }


    public String getPOName()
    {
        // The display name is looked up in the message cache by a fixed key rather than written
        // into the code.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.HistoricalScenarioDAO.po_name");
    }

    
    /**
     * Looks up the version summary recorded for this id in the thread's snapshot context and
     * returns null when there is none. Otherwise the summary's version id, as a string, selects
     * the row whose version_id matches, and that row's version column is returned as a BigDecimal.
     * A snapshot context must be set for the calling thread before this is called.
     */
    public BigDecimal getVersionNumber(ID<POType.HistoricalScenario> id)
      throws AlraNoException
    {
        //Find the snapshot version ID
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null)
        {
            return null;
        }
        String versionId = snapshot.getVersionId().toString();

        //Find the version number for the version id
        BigDecimal versionNumber;
        versionNumber = jdbc.queryForObject(
             "select version" +
             " from " + getTableName() +
             " where version_id = ?",
             RowMappers.<BigDecimal>bigDecimalExtractor(1),
             new Object[] { versionId });
        return versionNumber;
    }


    public ID<POType.HistoricalScenario> getIdByName(String name)
            throws com.alvilin.core.AlraNoException
    {
        return null;
    }

    public String getName(HistoricalScenario po)
            throws com.alvilin.core.AlraNoException
    {
        // Returns the name loaded from the NAME column, so it is null when that column was null.
        return po.getName();
    }

}
