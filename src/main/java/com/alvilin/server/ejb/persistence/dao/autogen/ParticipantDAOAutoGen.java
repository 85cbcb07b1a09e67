/*
 * Maps Participant objects to rows of the LSW_PARTICIPANT table for the versioned root DAO base
 * class, whose hooks it overrides. When loading, readRow copies each column into a new
 * Participant, and postLoad parses the DATA column's XML into the object and then drops the raw
 * text. When saving, preSave serializes the object into XML held in its data field,
 * addColumnValues turns that text into bytes alongside the other values, and postSave clears the
 * field again. addColumnNames and addColumnValues must keep the same order, while
 * setStatementValue and getColumnType map each column name to its JDBC binding and type.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Participant;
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
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Declared abstract, so it is used only through a subclass; the column constants below are
 * compared with equals, so a column name must match them exactly, case included.
 */
public abstract class ParticipantDAOAutoGen
    extends VersionedRootPODAO<POType.Participant, Participant>
{
    // COLUMN NAMES
    public static final String COLUMN_PARTICIPANT_ID = "PARTICIPANT_ID";
    public static final String COLUMN_PARTICIPANT_DEFINITION = "PARTICIPANT_DEFINITION";
    public static final String COLUMN_SIMULATION_GROUP_SIZE = "SIMULATION_GROUP_SIZE";
    public static final String COLUMN_CAPACITY_TYPE = "CAPACITY_TYPE";
    public static final String COLUMN_DEFINITION_TYPE = "DEFINITION_TYPE";
    public static final String COLUMN_PERCENT_AVAILABLE = "PERCENT_AVAILABLE";
    public static final String COLUMN_PERCENT_EFFICIENCY = "PERCENT_EFFICIENCY";
    public static final String COLUMN_COST = "COST";
    public static final String COLUMN_IMAGE = "IMAGE";
    /**
     * Holds XML text stored as bytes; it is filled from the object's XML in preSave and parsed
     * back into the object in postLoad.
     */
    public static final String COLUMN_DATA = "DATA";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    /**
     * Has a binding and a type below, but readRow does not read it and addColumnNames does not
     * list it.
     */
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Takes the shared JDBC template from the Registry at construction time, so the registry must
     * already hold it when this DAO is created.
     */
    public ParticipantDAOAutoGen()
    {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public ParticipantDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    public POType.Participant getPOType()
    {
        return POType.Participant;
    }

    protected String getTableName()
    {
        return "LSW_PARTICIPANT";
    }

    protected String getIdColumnName()
    {
        return "PARTICIPANT_ID";
    }

    protected Participant createNewPOInstance()
    {
        return new Participant();
    }

    /**
     * Columns are read by name, so their order does not matter; the participant ID is read as a
     * string and the user ID as a decimal, and each is wrapped into a typed ID.
     */
    protected void readRow(Participant po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setParticipantDefinition(rs.getString("PARTICIPANT_DEFINITION"));
        po.setSimulationGroupSize(rs.getBigDecimal("SIMULATION_GROUP_SIZE"));
        po.setCapacityType(rs.getBigDecimal("CAPACITY_TYPE"));
        po.setDefinitionType(rs.getBigDecimal("DEFINITION_TYPE"));
        po.setPercentAvailable(rs.getBigDecimal("PERCENT_AVAILABLE"));
        po.setPercentEfficiency(rs.getBigDecimal("PERCENT_EFFICIENCY"));
        po.setCost(rs.getBigDecimal("COST"));
        po.setImage(rs.getString("IMAGE"));
        po.setName(rs.getString("NAME"));
        po.setDescription(rs.getString("DESCRIPTION"));
        po.setGuid(rs.getString("GUID"));
        po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
        po.setParticipantId(ID.get(POType.Participant, rs.getString("PARTICIPANT_ID")));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
        // DATA is only turned from bytes into a string here; postLoad later parses it into the
        // object's state.
        po.setData(DAOHelper.byteArrayToString(rs.getBytes("DATA")));
    }

    /**
     * Binds one value by column name; the tests are separate ifs, but the constants are all
     * distinct, so at most one branch runs, and an unknown name binds nothing and leaves the
     * parameter unset.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
    {
        if (COLUMN_PARTICIPANT_ID.equals(colName))
        {
            ps.setString(index, (String)value);
        }
        if (COLUMN_PARTICIPANT_DEFINITION.equals(colName))
        {
            ps.setString(index, (String)value);
        }
        if (COLUMN_SIMULATION_GROUP_SIZE.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_CAPACITY_TYPE.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_DEFINITION_TYPE.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_PERCENT_AVAILABLE.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_PERCENT_EFFICIENCY.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_COST.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_IMAGE.equals(colName))
        {
            ps.setString(index, (String)value);
        }
        if (COLUMN_DATA.equals(colName))
        {
            // The value is the byte array built in addColumnValues, so it must be a byte[] or
            // null.
            QueryUtil.setBytes(index, ps, (byte[]) value);
        }
        if (COLUMN_NAME.equals(colName))
        {
            ps.setString(index, (String)value);
        }
        if (COLUMN_DESCRIPTION.equals(colName))
        {
            ps.setString(index, (String)value);
        }
        if (COLUMN_GUID.equals(colName))
        {
            ps.setString(index, (String)value);
        }
        if (COLUMN_VERSION_ID.equals(colName))
        {
            ps.setString(index, (String)value);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName))
        {
            ps.setTimestamp(index, (Timestamp)value);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
        {
            ps.setString(index, (String) value);
        }
    }

    /**
     * Returns -1 for any name not listed; getColumnType("FOO"), for example, gives -1.
     */
    protected int getColumnType(String colName)
    {
        if (COLUMN_PARTICIPANT_ID.equals(colName))
        {
            return Types.CHAR;
        }
        if (COLUMN_PARTICIPANT_DEFINITION.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_SIMULATION_GROUP_SIZE.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_CAPACITY_TYPE.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_DEFINITION_TYPE.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_PERCENT_AVAILABLE.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_PERCENT_EFFICIENCY.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_COST.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_IMAGE.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_DATA.equals(colName))
        {
            return Types.BLOB;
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
     * The order must match addColumnValues position by position, 14 names for 14 values, with DATA
     * last in both; PARTICIPANT_ID and VERSION_ID are not listed.
     */
    protected void addColumnNames(List<String> columnNames)
    {
        columnNames.add(COLUMN_PARTICIPANT_DEFINITION);
        columnNames.add(COLUMN_SIMULATION_GROUP_SIZE);
        columnNames.add(COLUMN_CAPACITY_TYPE);
        columnNames.add(COLUMN_DEFINITION_TYPE);
        columnNames.add(COLUMN_PERCENT_AVAILABLE);
        columnNames.add(COLUMN_PERCENT_EFFICIENCY);
        columnNames.add(COLUMN_COST);
        columnNames.add(COLUMN_IMAGE);
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_DATA);
    }

    protected void addColumnValues(Participant po, List<Object> values) throws com.alvilin.core.AlraNoException
    {
        values.add(po.getParticipantDefinition());
        values.add(po.getSimulationGroupSize());
        values.add(po.getCapacityType());
        values.add(po.getDefinitionType());
        values.add(po.getPercentAvailable());
        values.add(po.getPercentEfficiency());
        values.add(po.getCost());
        values.add(po.getImage());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // The user ID goes in as its database value rather than as the ID object.
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // Reads the XML text that preSave put into data; if preSave found nothing to save, data is
        // null here.
        byte[] data = DAOHelper.stringToByteArray(po.getData());
        values.add(data);
    }

    /**
     * A Participant whose data is null is skipped, so loadXML is never called for it.
     */
    public void postLoad(List<Participant> pos) throws AlraNoException
    {
        for(Participant po: pos)
        {
            // Parse the XML in the Participant#getData String, and pass it into the object
            String xml = po.getData();
            if (xml != null)
            {
                StringReader sr = new StringReader(xml);
                SAXBuilder builder = new SAXBuilder();
                // Never resolve external entities
                builder.setEntityResolver(new EntityResolver()
                {
                    public InputSource resolveEntity(String publicId, String systemId)
                    {
                        // The empty source makes any external entity expand to nothing instead of
                        // being fetched.
                        return new InputSource(new StringReader(""));
                    }
                });
                try
                {
                    Element rootElement = builder.build(sr).getRootElement();

                    po.loadXML(rootElement);
                }
                catch (Exception e)
                {
                    // Any parse or loadXML failure ends the whole call; Participants earlier in
                    // the list keep their loaded XML state, and later ones are not processed.
                    throw AlraNoException.asAlraNoException(e);
                }
                // Cleared only after a successful load, so the raw XML string is not kept on the
                // object.
                po.setData(null);
            }
        }
    }

    /**
     * The base steps run first; the data string set here for each Participant is what
     * addColumnValues converts to bytes for the DATA column.
     */
    protected void preSave(ID<POType.User> userId, Collection<Participant> pos, List<Map> results) throws AlraNoException
    {
        super.preSave(userId, pos, results);
        for(Participant po: pos)
        {
            // Get the Participant object to populate an empty XML element
            Element root = new Element("data");
            po.saveXML(root);

            // If theres no data in that element, then just null out the DATA column
            if (root.getAttributes().isEmpty() && root.getChildren().isEmpty())
            {
                // Only attributes and child elements are checked, so an element holding nothing
                // but text also ends up as a null DATA value.
                po.setData(null);
            }
            // Otherwise, push the XML in as a string into the DATA column
            else
            {
                po.setData(XMLUtilities.getXMLAsString(root, false, false, true));
            }
        }
    }

    /**
     * The serialized XML is needed only while the rows are written, so it is dropped once the base
     * save steps finish.
     */
    @Override
    protected void postSave(ID<POType.User> userId, Collection<Participant> pos, List<Map> results) throws AlraNoException
    {
        super.postSave(userId, pos, results);
        for(Participant po : pos)
        {
            // Null out the data that was set in preSave
			po.setData(null);
        }
    }

    @Override
    public String getPOName()
    {
        // The display name comes from the message cache by key, so it is whatever text the cache
        // holds for that key.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ParticipantDAO.po_name");
    }

    /**
     * Returns the version number of the po with the specified id in the current snapshot context.
     * If it does not exist, returns null.
     */
    public BigDecimal getVersionNumber(ID<POType.Participant> id) throws AlraNoException
    {
        // Uses the snapshot context bound to the current thread, so the result depends on which
        // snapshot the caller has set.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        // no such po in this snapshot
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null)
        {
            return null;
        }
        else
        {
            // Query the version number of the PO version that belongs in this snapshot
            String versionId = snapshot.getVersionId().toString();
            // version_id is bound as a parameter, and the table name comes from getTableName, so
            // the query follows any override of that method.
            return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?",
					RowMappers.bigDecimalExtractor(1), versionId);
        }
    }

    @Override
    public ID<POType.Participant> getIdByName(String name) throws AlraNoException
    {
        // Always returns null, so no Participant is ever found by name through this DAO.
        return null;
    }

    @Override
    public String getName(Participant po) throws AlraNoException
    {
        // Returns the name stored on the object itself, with no database access.
        return po.getName();
    }
}
