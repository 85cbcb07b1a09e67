/*
 * Maps rows of the LSW_SIM_SCENARIO table to SimulationScenario objects for a versioned DAO base
 * class, keeping each scenario's model as XML in the XML_DATA blob. On save, preSave serializes
 * the model into a data element and keeps the text in xmlData, addColumnValues turns that text
 * into bytes, and postSave clears it again. On load, readRow turns the bytes back into text and
 * postLoad parses it into the model, then clears it. getVersionNumber resolves a version through
 * the snapshot context of the current thread.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.SimulationScenario;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class SimulationScenarioDAOAutoGen extends VersionedRootPODAO<POType.SimulationScenario, SimulationScenario> {

    /**
     * Neither SCENARIO_ID nor VERSION_ID is in the list that addColumnNames builds; this class
     * names VERSION_ID only when binding, typing and in the query of getVersionNumber.
     */
    public static final String COLUMN_SCENARIO_ID = "SCENARIO_ID";
    public static final String COLUMN_XML_DATA = "XML_DATA";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Needs the Registry singleton to hold the template under RegistryConstants.JDBC_TEMPLATE.
     */
    public SimulationScenarioDAOAutoGen() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public SimulationScenarioDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    public POType.SimulationScenario getPOType() {
        return POType.SimulationScenario;
    }

    protected String getTableName() {
        return "LSW_SIM_SCENARIO";
    }

    protected String getIdColumnName() {
        return "SCENARIO_ID";
    }

    protected SimulationScenario createNewPOInstance() {
        return new SimulationScenario();
    }

    /**
     * Reads by column name. XML_DATA comes back as raw bytes, which DAOHelper.byteArrayToString
     * turns into the text that postLoad later parses.
     */
    protected void readRow(SimulationScenario po, ResultSet rs) throws SQLException, AlraNoException {
        po.setName(rs.getString("NAME"));
        po.setDescription(rs.getString("DESCRIPTION"));
        po.setGuid(rs.getString("GUID"));
        po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
        po.setScenarioId(ID.get(POType.SimulationScenario, rs.getString(("SCENARIO_ID"))));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
        po.setXmlData(DAOHelper.byteArrayToString(rs.getBytes("XML_DATA")));
    }

    /**
     * Every test runs, but only one name can match, and an unknown name binds nothing. XML_DATA is
     * bound through QueryUtil.setBytes as the byte array that addColumnValues produces.
     */
    protected void setStatementValue(PreparedStatement ps, Object obj, String fieldName, int idx) throws SQLException {
        if ("SCENARIO_ID".equals(fieldName)) ps.setString(idx, (String) obj); ;
        if ("XML_DATA".equals(fieldName)) QueryUtil.setBytes(idx, ps, (byte[]) obj); ;
        if ("NAME".equals(fieldName)) ps.setString(idx, (String) obj); ;
        if ("DESCRIPTION".equals(fieldName)) ps.setString(idx, (String) obj); ;
        if ("GUID".equals(fieldName)) ps.setString(idx, (String) obj); ;
        if ("VERSION_ID".equals(fieldName)) ps.setString(idx, (String) obj); ;
        if ("LAST_MODIFIED".equals(fieldName)) ps.setTimestamp(idx, (Timestamp) obj); ;
        if ("LAST_MODIFIED_BY_USER_ID".equals(fieldName)) ps.setString(idx, (String) obj); ;
    }

    /**
     * Names not listed, including names in another case, return -1.
     */
    protected int getColumnType(String fieldName) {
        if ("SCENARIO_ID".equals(fieldName)) return java.sql.Types.CHAR; ;
        if ("XML_DATA".equals(fieldName)) return java.sql.Types.BLOB; ;
        if ("NAME".equals(fieldName)) return java.sql.Types.VARCHAR; ;
        if ("DESCRIPTION".equals(fieldName)) return java.sql.Types.VARCHAR; ;
        if ("GUID".equals(fieldName)) return java.sql.Types.VARCHAR; ;
        if ("VERSION_ID".equals(fieldName)) return java.sql.Types.VARCHAR; ;
        if ("LAST_MODIFIED".equals(fieldName)) return java.sql.Types.TIMESTAMP; ;
        if ("LAST_MODIFIED_BY_USER_ID".equals(fieldName)) return java.sql.Types.CHAR; ;
        return -1;
    }

    /**
     * Six written columns in the same order as the values in addColumnValues, with XML_DATA last
     * to match the byte array that is appended last.
     */
    protected void addColumnNames(List<String> columns) {
        columns.add(COLUMN_NAME);
        columns.add(COLUMN_DESCRIPTION);
        columns.add(COLUMN_GUID);
        columns.add(COLUMN_LAST_MODIFIED);
        columns.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columns.add(COLUMN_XML_DATA);
    }

    protected void addColumnValues(SimulationScenario po, List<Object> values) throws AlraNoException {
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // xmlData holds the text that preSave builds from the model, or null when the model wrote
        // nothing.
        byte[] xmlData = DAOHelper.stringToByteArray(po.getXmlData());
        values.add(xmlData);
    }

    /**
     * Called after basic properties have been loaded to give individual classes a chance to
     * process their load logic.
     *
     * @param objects The objects that were loaded.
     * @throws AlraNoException On absolutely unexpected processing error.
     */
    public void postLoad(List<SimulationScenario> objects) throws AlraNoException {
        // Parses XML_DATA into the object's model, then drops the string. A parse failure is
        // rethrown as a AlraNoException and stops the load of the remaining objects.
        for (SimulationScenario po : objects) {
            // When xmlData is null, parsing and clearing are both skipped for that scenario.
            String xml = po.getXmlData();
            if (xml != null) {
                StringReader sr = new StringReader(xml);
                SAXBuilder builder = new SAXBuilder();
                try {
                    Element rootElement = builder.build(sr).getRootElement();
                    po.loadXML(rootElement);
                }
                catch (Exception e) {
                    throw AlraNoException.asAlraNoException(e);
                }
                po.setXmlData(null);
            }
        }
    }

    /**
     * Runs the base preSave first, then has each scenario write its model into a new data element.
     * If saveXML adds no attribute and no child, xmlData becomes null rather than the text of an
     * empty element.
     */
    protected void preSave(
        ID<POType.User> userId,
        Collection<SimulationScenario> objects,
        List<Map> results
    ) throws AlraNoException {
        super.preSave(userId, objects, results);
        for (SimulationScenario po : objects) {
            Element root = new Element("data");
            po.saveXML(root);
            if (!root.getAttributes().isEmpty() || !root.getChildren().isEmpty()) {
                po.setXmlData(XMLUtilities.getXMLAsString(root, false, false, true));
            }
            else{
                po.setXmlData(null);
            }
        }
    }
    
    /**
     * After the base postSave, clears xmlData on each saved scenario so the serialized text does
     * not stay on the object after the write.
     */
    protected void postSave(
          ID<POType.User> userId,
          Collection<SimulationScenario> objects,
          List<Map> results
      ) throws AlraNoException {
          super.postSave(userId,objects, results);
          for (SimulationScenario po : objects) {
              po.setXmlData(null);
          }
    }

    public String getPOName() {
        // Takes the display name from the message cache under a fixed key.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.SimulationScenarioDAO.po_name");
    }

        /**
         * Returns null when the current thread's snapshot context has no summary for versionId.
         * Otherwise it takes the summary's version id as a string and selects the version column
         * of the row with that version_id, read as BigDecimal. Spring's queryForObject throws if
         * no row, or more than one row, matches.
         */
        public java.math.BigDecimal getVersionNumber(ID<POType.SimulationScenario> versionId) throws AlraNoException {
            SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
            POVersionSummary snapshot = sc.getPOVersionSummary(versionId);
            if (snapshot == null) {
                return null;
            }
            String vid = snapshot.getVersionId().toString();
            return jdbc.queryForObject("select version from " + getTableName() + " where " + "version_id = ?", RowMappers.bigDecimalExtractor(1), vid);
                }
    
    /**
     * Always returns null; getName below returns the scenario's own name.
     */
    public ID<POType.SimulationScenario> getIdByName(String name) throws AlraNoException {
        return null;
    }

    public String getName(SimulationScenario po) throws AlraNoException {
        return po.getName();
    }


}
