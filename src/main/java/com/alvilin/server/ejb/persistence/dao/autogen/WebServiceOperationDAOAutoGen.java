/*
 * Maps WebServiceOperation objects to and from rows of the LSW_WEB_SERVICE_OP table for the
 * VersionedPODAO base class. The base class drives loading and saving through the hooks here:
 * table and id column names, row reading, the column list with its matching value list, and
 * per-column JDBC binding and type codes. The web service id is taken from each object's parent
 * before saving. The process reference goes through the thread's snapshot context when read and
 * the thread's mutable snapshot context when written. So reads need read or write access to be
 * active, and writes need write access.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The id column WEB_SERVICE_OP_ID and VERSION_ID have type and binding rules below, but they are
 * not in the column list that addColumnNames writes.
 */
public abstract class WebServiceOperationDAOAutoGen extends VersionedPODAO<POType.WebServiceOperation, WebServiceOperation> {

   public static final String COLUMN_WEB_SERVICE_OP_ID = "WEB_SERVICE_OP_ID";

   public static final String COLUMN_WEB_SERVICE_ID = "WEB_SERVICE_ID";

   public static final String COLUMN_SEQ = "SEQ";

   public static final String COLUMN_PROCESS_REF = "PROCESS_REF";

   public static final String COLUMN_NAME = "NAME";

   public static final String COLUMN_DESCRIPTION = "DESCRIPTION";

   public static final String COLUMN_GUID = "GUID";

   public static final String COLUMN_VERSION_ID = "VERSION_ID";

   public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

   public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

   public WebServiceOperationDAOAutoGen() {
      // Looks up the shared SimpleJdbcTemplate in the Registry under JDBC_TEMPLATE, so the
      // registry must already hold it when this constructor runs.
      this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
   }

   public WebServiceOperationDAOAutoGen(SimpleJdbcTemplate jdbc) {
      super(jdbc);
   }

   public POType.WebServiceOperation getPOType() {
      return POType.WebServiceOperation;
   }

   protected String getTableName() {
      return "LSW_WEB_SERVICE_OP";
   }

   protected String getIdColumnName() {
      return "WEB_SERVICE_OP_ID";
   }

   protected WebServiceOperation createNewPOInstance() {
      return new WebServiceOperation();
   }

   /**
    * Foreign keys become typed IDs. The operation and web service ids are built from strings, and
    * the user id from a numeric BigDecimal. PROCESS_REF is resolved through the thread's snapshot
    * context, so a UUID the snapshot does not know raises ObjectNotFoundException.
    */
   protected void readRow(WebServiceOperation po, ResultSet rs) throws SQLException, AlraNoException {
      po.setSeq(rs.getBigDecimal("SEQ"));
      po.setName(rs.getString("NAME"));
      po.setDescription(rs.getString("DESCRIPTION"));
      po.setGuid(rs.getString("GUID"));
      po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
      po.setWebServiceOperationId(ID.get((POType.WithUUID)POType.WebServiceOperation, rs.getString("WEB_SERVICE_OP_ID")));
      po.setWebServiceId(ID.get((POType.WithUUID)POType.WebService, rs.getString("WEB_SERVICE_ID")));
      po.setLastModifiedByUserId(ID.get((POType.WithNumericID)POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
      po.setProcessRef(VersionedAccess.get().getThreadSnapshotContext().getReference((POType.WithUUID)POType.TWProcess, TWUUID.fromString(rs.getString("PROCESS_REF"))));
   }

   /**
    * These are separate ifs, not else-ifs, but each column name matches at most one of them. A
    * column name not listed here binds nothing, so its parameter stays unset.
    */
   protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
      if ("WEB_SERVICE_OP_ID".equals(colName))
         ps.setString(index, (String)value);
      if ("WEB_SERVICE_ID".equals(colName))
         ps.setString(index, (String)value);
      // Type code 3 is java.sql.Types.DECIMAL, which matches the BigDecimal sequence value.
      if ("SEQ".equals(colName))
         ps.setObject(index, value, 3);
      if ("PROCESS_REF".equals(colName))
         ps.setString(index, (String)value);
      if ("NAME".equals(colName))
         ps.setString(index, (String)value);
      if ("DESCRIPTION".equals(colName))
         ps.setString(index, (String)value);
      if ("GUID".equals(colName))
         ps.setString(index, (String)value);
      if ("VERSION_ID".equals(colName))
         ps.setString(index, (String)value);
      if ("LAST_MODIFIED".equals(colName))
         ps.setTimestamp(index, (Timestamp)value);
      if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
         ps.setString(index, (String)value);
      }
   }

   /**
    * Returns java.sql.Types codes: 1 is CHAR, 3 is DECIMAL, 12 is VARCHAR and 93 is TIMESTAMP. Any
    * column not listed returns -1.
    */
   protected int getColumnType(String colName) {
      if ("WEB_SERVICE_OP_ID".equals(colName))
         return 1;
      if ("WEB_SERVICE_ID".equals(colName))
         return 1;
      if ("SEQ".equals(colName))
         return 3;
      if ("PROCESS_REF".equals(colName))
         return 1;
      if ("NAME".equals(colName))
         return 12;
      if ("DESCRIPTION".equals(colName))
         return 12;
      if ("GUID".equals(colName))
         return 12;
      if ("VERSION_ID".equals(colName))
         return 12;
      if ("LAST_MODIFIED".equals(colName))
         return 93;
      if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
         return 1;
      }
      return -1;
   }

   /**
    * The order must match addColumnValues entry for entry. Both lists have eight entries, and
    * position i of one pairs with position i of the other, e.g. index 5 is WEB_SERVICE_ID and its
    * DB value.
    */
   protected void addColumnNames(List<String> columnNames) {
      columnNames.add("SEQ");
      columnNames.add("NAME");
      columnNames.add("DESCRIPTION");
      columnNames.add("GUID");
      columnNames.add("LAST_MODIFIED");
      columnNames.add("WEB_SERVICE_ID");
      columnNames.add("LAST_MODIFIED_BY_USER_ID");
      columnNames.add("PROCESS_REF");
   }

   protected void addColumnValues(WebServiceOperation po, List<Object> values) throws AlraNoException {
      values.add(po.getSeq());
      values.add(po.getName());
      values.add(po.getDescription());
      values.add(po.getGuid());
      values.add(po.getLastModified());
      values.add(ID.getDBValue(po.getWebServiceId()));
      values.add(ID.getDBValue(po.getLastModifiedByUserId()));
      // Uses the mutable snapshot context, so saving is only possible inside write access;
      // read-only access is not enough to convert the process reference.
      values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getProcessRef()));
   }

   public void postLoad(List<WebServiceOperation> pos) throws AlraNoException {
   }

   /**
    * The base preSave runs first. Then each operation's web service id is overwritten from its
    * parent, so the parent link always wins over any id set earlier. An operation with no parent
    * is saved with a null WEB_SERVICE_ID.
    */
   protected void preSave(ID<POType.User> userId, Collection<WebServiceOperation> pos, List<Map> results) throws AlraNoException {
      super.preSave(userId, pos, results);
      for (Iterator iterator = pos.iterator(); iterator.hasNext();) {
         WebServiceOperation po = (WebServiceOperation) iterator.next();
         po.setWebServiceId((po.getParent() == null) ? null : po.getParent().getId());
      } 
   }

   public String getPOName() {
      return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.WebServiceOperationDAO.po_name");
   }

   public ID<POType.WebServiceOperation> getIdByName(String name) throws AlraNoException {
      return null;
   }

   public String getName(WebServiceOperation po) throws AlraNoException {
      return po.getName();
   }

   /**
    * Returns null when the current thread's snapshot has no version summary for this id. Otherwise
    * it selects the version column for the summary's version id, and queryForObject fails unless
    * exactly one row matches.
    */
   public BigDecimal getVersionNumber(ID<POType.WebServiceOperation> id) throws AlraNoException {
      SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
      POVersionSummary snapshot = sc.getPOVersionSummary(id);
      if (snapshot == null) return null;
      String versionId = snapshot.getVersionId().toString();
      return this.jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), new Object[] { versionId });
   }
}
