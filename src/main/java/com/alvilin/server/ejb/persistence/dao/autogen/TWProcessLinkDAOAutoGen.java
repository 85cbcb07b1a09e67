/*
 * Maps process links to and from rows of LSW_PROCESS_LINK for the versioned persistence layer.
 * readRow turns a row into a TWProcessLink with typed IDs, and addColumnNames and addColumnValues
 * build parallel column and value lists for writing. setStatementValue and getColumnType bind and
 * type each column by name. The DATA column carries XML: preSave serializes each link into its
 * data field and postSave clears it, while postLoad parses it back into the link and then clears
 * it.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TWProcessLink;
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

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class TWProcessLinkDAOAutoGen extends VersionedPODAO<POType.ProcessLink, TWProcessLink> {

  public static final String COLUMN_PROCESS_LINK_ID = "PROCESS_LINK_ID";
  public static final String COLUMN_PROCESS_ID = "PROCESS_ID";
  public static final String COLUMN_NAME = "NAME";
  public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
  public static final String COLUMN_FROM_PROCESS_ITEM_ID = "FROM_PROCESS_ITEM_ID";
  public static final String COLUMN_END_STATE_ID = "END_STATE_ID";
  public static final String COLUMN_TO_PROCESS_ITEM_ID = "TO_PROCESS_ITEM_ID";
  public static final String COLUMN_DATA = "DATA";
  public static final String COLUMN_GUID = "GUID";
  public static final String COLUMN_VERSION_ID = "VERSION_ID";
  public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

  /**
   * Takes the shared SimpleJdbcTemplate from the Registry under the JDBC_TEMPLATE key.
   */
  public TWProcessLinkDAOAutoGen() {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }

  public TWProcessLinkDAOAutoGen(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }

  public POType.ProcessLink getPOType() {
    return POType.ProcessLink;
  }

  protected String getTableName() {
    return "LSW_PROCESS_LINK";
  }

  protected String getIdColumnName() {
    return COLUMN_PROCESS_LINK_ID;
  }

  protected TWProcessLink createNewPOInstance() {
    return new TWProcessLink();
  }

  /**
   * Copies one row into po. The four key columns are wrapped by ID.get with the type of object
   * they point to. The user column is read as a BigDecimal and the others as strings. DATA arrives
   * as bytes and becomes a string, which postLoad later parses.
   */
  protected void readRow(TWProcessLink po, ResultSet rs) throws SQLException, AlraNoException {

  po.setName(rs.getString(COLUMN_NAME));
  po.setDescription(rs.getString(COLUMN_DESCRIPTION));
  po.setEndStateId(rs.getString(COLUMN_END_STATE_ID));
  po.setGuid(rs.getString(COLUMN_GUID));
  po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));

  po.setProcessLinkId( ID.get(POType.ProcessLink, rs.getString(COLUMN_PROCESS_LINK_ID)));

  po.setProcessId( ID.get(POType.TWProcess, rs.getString(COLUMN_PROCESS_ID)));

  po.setFromProcessItemId( ID.get(POType.ProcessItem, rs.getString(COLUMN_FROM_PROCESS_ITEM_ID)));

  po.setToProcessItemId( ID.get(POType.ProcessItem, rs.getString(COLUMN_TO_PROCESS_ITEM_ID)));

  po.setLastModifiedByUserId( ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    po.setData(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_DATA)));
  }

  /**
   * Binds val at index ind with the JDBC call for colName. The column names differ, so at most one
   * if matches, and an unknown name binds nothing. DESCRIPTION goes in as a CLOB and DATA as bytes
   * through QueryUtil.
   */
  protected void setStatementValue(PreparedStatement ps, Object val, String colName, int ind) throws SQLException {
    if (COLUMN_PROCESS_LINK_ID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_PROCESS_ID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_NAME.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_DESCRIPTION.equals(colName)) ps.setObject(ind, val, Types.CLOB);
    if (COLUMN_FROM_PROCESS_ITEM_ID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_END_STATE_ID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_TO_PROCESS_ITEM_ID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_DATA.equals(colName)) QueryUtil.setBytes(ind, ps, (byte[]) val);
    if (COLUMN_GUID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_VERSION_ID.equals(colName)) ps.setString(ind, (String) val);
    if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(ind, (Timestamp) val);
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(ind, (String) val);
  }

  /**
   * Returns the java.sql.Types code for a column, or -1 for a name that is not in this table.
   */
  protected int getColumnType(String colName) {
    if (COLUMN_PROCESS_LINK_ID.equals(colName)) return Types.CHAR;
    if (COLUMN_PROCESS_ID.equals(colName)) return Types.CHAR;
    if (COLUMN_NAME.equals(colName)) return Types.VARCHAR;
    if (COLUMN_DESCRIPTION.equals(colName)) return Types.CLOB;
    if (COLUMN_FROM_PROCESS_ITEM_ID.equals(colName)) return Types.CHAR;
    if (COLUMN_END_STATE_ID.equals(colName)) return Types.VARCHAR;
    if (COLUMN_TO_PROCESS_ITEM_ID.equals(colName)) return Types.CHAR;
    if (COLUMN_DATA.equals(colName)) return Types.BLOB;
    if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
    if (COLUMN_VERSION_ID.equals(colName)) return Types.CHAR;
    if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
    if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
    return -1;
  }

  /**
   * PROCESS_LINK_ID and VERSION_ID are not listed here, though setStatementValue and getColumnType
   * handle them. Keep this order in step with addColumnValues.
   */
  protected void addColumnNames(List<String> columns) {
    columns.add(COLUMN_NAME);
    columns.add(COLUMN_DESCRIPTION);
    columns.add(COLUMN_END_STATE_ID);
    columns.add(COLUMN_GUID);
    columns.add(COLUMN_LAST_MODIFIED);
    columns.add(COLUMN_PROCESS_ID);
    columns.add(COLUMN_FROM_PROCESS_ITEM_ID);
    columns.add(COLUMN_TO_PROCESS_ITEM_ID);
    columns.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    columns.add(COLUMN_DATA);
  }

  /**
   * Adds one value per column in the order of addColumnNames, so each value sits at the same
   * position as its column name. Reordering one list without the other would write values into the
   * wrong columns. ID.getDBValue gives each typed ID its database form.
   */
  protected void addColumnValues(TWProcessLink po, List<Object> values) throws AlraNoException {
    values.add(po.getName());
    values.add(po.getDescription());
    values.add(po.getEndStateId());
    values.add(po.getGuid());
    values.add(po.getLastModified());
    values.add(ID.getDBValue(po.getProcessId()));
    values.add(ID.getDBValue(po.getFromProcessItemId()));
    values.add(ID.getDBValue(po.getToProcessItemId()));
    values.add(ID.getDBValue(po.getLastModifiedByUserId()));
  // DATA is stored as bytes, so the XML string that preSave put in the data field is converted
  // here.
  byte[] data = DAOHelper.stringToByteArray(po.getData());
  values.add(data);
  }

  /**
   * For each loaded link with non-null data, parses the string and hands the root element to
   * loadXML, so the link restores its own state.
   */
  @Override
  public void postLoad(List<TWProcessLink> pos) throws AlraNoException{
    for(TWProcessLink po: pos){
      String xml = po.getData();
      if(xml!=null){
        StringReader sr=new StringReader(xml);
        SAXBuilder builder = new SAXBuilder();
        try{
          Document d=builder.build(sr);
          Element rootElement = d.getRootElement();
          po.loadXML(rootElement);
        }catch(Exception e){
          // Any parse or load failure is rethrown as a AlraNoException, which ends the loop, so
          // links after the failing one are left unparsed.
          throw AlraNoException.asAlraNoException(e);
        }
        // Drops the raw XML once it has been applied, leaving data empty as postSave does.
        po.setData(null);
      }
    }
  }

  /**
   * Runs the superclass step first. Each link then writes its XML under a fresh data element. If
   * the link adds no attributes and no children, data is set to null rather than storing an empty
   * element. Otherwise XMLUtilities turns the element into the string that addColumnValues reads.
   */
  protected void preSave(ID<POType.User> modifiedByUserId, Collection<TWProcessLink> pos, List<Map> referenceTupleMaps) throws AlraNoException {
    super.preSave(modifiedByUserId, pos, referenceTupleMaps);
    for(TWProcessLink po: pos){
      Element root= new Element("data");
      po.saveXML(root);
      if(root.getAttributes().isEmpty() && root.getChildren().isEmpty()){
        po.setData(null);
      }else{
        String xml= XMLUtilities.getXMLAsString(root, false, false, true);
        po.setData(xml);
      }
    }
    // PROCESS_ID always comes from the parent, so a link without a parent is written with a null
    // process ID.
    for(TWProcessLink po: pos){      
      po.setProcessId( po.getParent() == null ? null : po.getParent().getId());
    }
  }

  /**
   * Clearing data after the superclass step means the serialized XML is held only during a save.
   */
  protected void postSave(ID<POType.User> modifiedByUserId, Collection<TWProcessLink> pos, List<Map> referenceTupleMaps) throws AlraNoException {
    super.postSave(modifiedByUserId, pos, referenceTupleMaps);
    for(TWProcessLink po: pos){
      po.setData(null);
    }
  }

  public String getPOName(){
      return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TWProcessLinkDAO.po_name");
  }

  /**
   * Returns null when the current thread's snapshot context has no version summary for id.
   * Otherwise it selects the version column of the row whose version_id matches that summary, read
   * as a BigDecimal.
   */
  public BigDecimal getVersionNumber(ID<POType.ProcessLink> id) throws AlraNoException {
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    POVersionSummary snapshot = sc.getPOVersionSummary(id);
    if(snapshot==null){
      return null;
    }
    String versionId = snapshot.getVersionId().toString();
    return jdbc.queryForObject("select version from "+ getTableName() + " where version_id = ?",RowMappers.bigDecimalExtractor(1), versionId);
  }

  public com.alvilin.client.persistence.common.ID<POType.ProcessLink> getIdByName(String s)
      throws AlraNoException {
    return null;
  }

  public String getName( com.alvilin.client.persistence.TWProcessLink po)
      throws AlraNoException {
    return po.getName();
  }
}
