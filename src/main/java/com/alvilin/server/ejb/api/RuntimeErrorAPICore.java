/*
 * Stores, reads and deletes runtime error records in the LSW_RUNTIME_ERROR table through Spring
 * JDBC; RuntimeErrorAPIBean forwards its calls to this core. The SQL text of each query comes from
 * RuntimeErrorAPIConfig. The code here only binds parameters by position and reads result columns
 * by name through the COL_ constants. The read methods share populateRuntimeError, which turns one
 * row into a RuntimeError and decodes the byte trace columns with strFromBlob. insertError binds
 * the same fields in a fixed order that must match the configured insert statement. Checked
 * exceptions inside the extractor and insert callbacks are rethrown as AlraNoRuntimeException.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.CommonServicesDelegate;
import com.alvilin.client.delegate.CommonServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeErrorAPIDelegate;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.RuntimeErrorAPIConfig;
import com.alvilin.data.RuntimeError;
import com.alvilin.server.CoreBean;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.spring.TransactionType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * The annotation names the session bean class that exposes this core over EJB.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.api.RuntimeErrorAPIBean")
public class RuntimeErrorAPICore implements RuntimeErrorAPIDelegate {
    private static final Logger logger = Logger.getLogger(BPDInstanceDocumentAPICore.class);

    /**
     * Table key passed to getNextPK when a new error id is allocated; the column constants below
     * are used only when reading rows, because the insert binds by position.
     */
    private static final String RUNTIME_ERROR_TABLE = "LSW_RUNTIME_ERROR";
    private static final String COL_ERROR_ID = "ERROR_ID";
    private static final String COL_TIP = "TIP";
    private static final String COL_SNAPSHOT_ID = "SNAPSHOT_ID";
    private static final String COL_ERROR_MESSAGE = "ERROR_MESSAGE";
    private static final String COL_LOGGED = "LOGGED";
    private static final String COL_INSTANCE_ID = "BPD_INSTANCE_ID";
    private static final String COL_TASK_ID = "TASK_ID";
    private static final String COL_SOURCE_REF = "SOURCE_REF";
    private static final String COL_SOURCE_GUID = "SOURCE_GUID";
    private static final String COL_SOURCE_NAME = "SOURCE_NAME";
    private static final String COL_SOURCE_ITEM = "SOURCE_ITEM";
    private static final String COL_SOURCE_SUBITEM = "SOURCE_SUBITEM";
    private static final String COL_JAVA_TRACE = "JAVA_TRACE";
    private static final String COL_JS_TRACE = "JS_TRACE";
    private static final String COL_TW_TRACE = "TW_TRACE";

    /**
     * Built during static initialization before config is assigned. That works because the
     * constructor touches only jdbc, while config is read later inside the methods; a constructor
     * that used config would see null.
     */
    private static final RuntimeErrorAPICore instance = new RuntimeErrorAPICore();
    /**
     * Fetched once when the class loads and shared by every call, so each query string is looked
     * up through this one object.
     */
    private static final RuntimeErrorAPIConfig config =
            TWConfiguration.getInstance().getServer().getRuntimeErrorApi();

    /**
     * Resolved from the Registry when the singleton is constructed, so the JDBC template must
     * already be registered before this class is first used.
     */
    private final SimpleJdbcTemplate jdbc = Registry.getInstance().
            getObject(RegistryConstants.JDBC_TEMPLATE);

    public static RuntimeErrorAPICore getInstance() {
        return instance;
    }

    /**
     * Requests Spring's REQUIRED propagation, joining a caller's transaction where one is open.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public RuntimeError[] findAllErrors() throws AlraNoException {
        // The extractor consumes the whole result set: each row becomes one RuntimeError in query
        // order, and an empty result yields an empty array, not null.
        return (RuntimeError[])jdbc.getJdbcOperations().query(config.getFindAllErrorsQuery(), new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                try {
                    List<RuntimeError> result = new ArrayList<RuntimeError>();
                    while (rs.next()) {
                        RuntimeError doc = populateRuntimeError(rs);
                        result.add(doc);
                    }
                    return result.toArray(new RuntimeError[result.size()]);
                } catch (Exception e) {
                    // Any failure while mapping a row, including the checked exceptions
                    // populateRuntimeError declares, is rethrown unchecked so it can leave
                    // extractData.
                    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                }
            }
        });
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public RuntimeError findErrorByInstanceId(final ID<POType.BPDInstance> instanceId) throws AlraNoException {
        // The instance id is bound as a BigDecimal to the single placeholder; only the first
        // returned row is mapped, and any further rows are ignored.
        return (RuntimeError)jdbc.getJdbcOperations().query(config.getFindErrorByInstanceIdQuery(),
                new Object[] {ID.getBigDecimal(instanceId)},
                new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                // A missing row raises AlraNoRuntimeException rather than returning null;
                // callers must be ready for that.
                if (!rs.next()) {
                    logger.error("There is no error for instance id = " + instanceId);
                    throw new AlraNoRuntimeException("There is no error for instance id = " + instanceId);
                }
                try {
                    return populateRuntimeError(rs);
                } catch (Exception e) {
                    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                }
            }
        });
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public RuntimeError findErrorById(final long errId) throws AlraNoException {
        // errId is autoboxed to Long for the one placeholder; as with the instance lookup, a
        // missing row throws instead of returning null, and extra rows are ignored.
        return (RuntimeError)jdbc.getJdbcOperations().query(config.getFindErrorByIdQuery(),
                new Object[] {errId},
                new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                if (!rs.next()) {
                    logger.error("There is no error for id = " + errId);
                    throw new AlraNoRuntimeException("There is no error for id = " + errId);
                }
                try {
                    return populateRuntimeError(rs);
                } catch (Exception e) {
                    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                }
            }
        });
    }

    /**
     * REQUIRES_NEW asks for a separate transaction, so this insert is meant to commit or roll back
     * apart from whatever transaction the caller has open.
     */
    @TransactionType(propagation = Propagation.REQUIRES_NEW)
    public void insertError(final RuntimeError err) throws AlraNoException {
        jdbc.getJdbcOperations().execute(config.getInsertErrorQuery(),
                new PreparedStatementCallback () {
            public Object doInPreparedStatement (PreparedStatement stmt) throws SQLException, DataAccessException {
                try {
                    // A fresh primary key is requested from the common services delegate on every
                    // call, so each inserted row gets its own ERROR_ID.
                    CommonServicesDelegate csDelegate = CommonServicesDelegateFactory.getInstance().newInstance();
                    // j counts placeholders from 1, and the fourteen bind calls below must follow
                    // the configured insert query's order: for example, the error id is parameter
                    // 1, the message 4, the source reference 7 and the TW trace 14.
                    int j = 1;
                    long errId = csDelegate.getNextPK(RUNTIME_ERROR_TABLE).longValue();
                    stmt.setLong(j++, errId);
                    // The tip flag is stored as a character through DAOHelper and turned back into
                    // a boolean with charToBoolean when read.
                    stmt.setString(j++, DAOHelper.booleanToChar(err.isTip()));
                    stmt.setObject(j++, ID.getDBValue(err.getSnapshotId()));
                    stmt.setString(j++, err.getErrorMessage());
                    stmt.setBigDecimal(j++, ID.getBigDecimal(err.getInstanceId()));
                    stmt.setBigDecimal(j++, ID.getBigDecimal(err.getTaskId()));
                    // Only one reference is stored: the BPD reference when present, otherwise the
                    // process reference, in each case converted to its RTReference id.
                    if (err.getBpdRef()!=null)
                        stmt.setObject(j++, ID.getDBValue(RTReferenceDAO.getId(err.getBpdRef())));
                    else
                        stmt.setObject(j++, ID.getDBValue(RTReferenceDAO.getId(err.getProcessRef())));

                    stmt.setString(j++, err.getSourceGuid());
                    stmt.setString(j++, err.getSourceName());
                    stmt.setString(j++, err.getSourceItem());
                    stmt.setString(j++, err.getSourceSubItem());

                    // Traces are written as UTF-8 bytes. A null trace becomes an SQL NULL of type
                    // BINARY, which populateRuntimeError reads back as an empty string, so null
                    // does not survive a round trip.
                    if (err.getJavaTrace()!=null) {
                        byte[] bytes = err.getJavaTrace().getBytes("UTF-8");
                        QueryUtil.setBytes(j++, stmt, bytes);
                    } else {
                        stmt.setNull(j++, Types.BINARY);
                    }

                    if (err.getJsTrace()!=null) {
                        byte[] bytes = err.getJsTrace().getBytes("UTF-8");
                        QueryUtil.setBytes(j++, stmt, bytes);
                    } else {
                        stmt.setNull(j++, Types.BINARY);
                    }

                    // Presence is tested on the TW trace object, but the stored bytes come from
                    // its string form through getTwTraceString.
                    if (err.getTwTrace()!=null) {
                        byte[] bytes = err.getTwTraceString().getBytes("UTF-8");
                        QueryUtil.setBytes(j++, stmt, bytes);
                    } else {
                        stmt.setNull(j++, Types.BINARY);
                    }

                    stmt.executeUpdate();
                } catch (Exception e) {
                    // SQL, encoding and key-allocation failures are all wrapped the same way, so
                    // callers see a single unchecked exception type.
                    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                }
                return null;
            }
        });
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void deleteError(final long errId) throws AlraNoException {
        jdbc.getJdbcOperations().execute(config.getDeleteErrorQuery(),
                new PreparedStatementCallback () {
            public Object doInPreparedStatement (PreparedStatement stmt) throws SQLException, DataAccessException {
                // No wrapping here: a SQLException from binding or executing goes straight back to
                // Spring's execute, and an id with no row passes silently because the update count
                // is ignored.
                stmt.setLong(1, errId);
                stmt.executeUpdate();
                return null;
            }
        });
    }

    /**
     * Reads every column by name, so the configured select queries must return all the COL_
     * columns; the returned RuntimeError keeps no link to the ResultSet.
     */
    private RuntimeError populateRuntimeError(ResultSet rs) throws Exception {
        RuntimeError err = new RuntimeError();

        // Per JDBC, getLong yields 0 when ERROR_ID is SQL NULL.
        err.setErrorId(rs.getLong(COL_ERROR_ID));
        // SNAPSHOT_ID is read as a string, whereas the instance, task and source reference ids are
        // read as BigDecimal before being wrapped in typed IDs.
        err.setSnapshotId(ID.get(POType.Snapshot, rs.getString(COL_SNAPSHOT_ID)));
        err.setTip(DAOHelper.charToBoolean(rs.getString(COL_TIP)));
        err.setErrorMessage(rs.getString(COL_ERROR_MESSAGE));
        // getTimestamp keeps the time of day as well as the date.
        err.setTimestamp(rs.getTimestamp(COL_LOGGED));
        err.setInstanceId(ID.get(POType.BPDInstance, rs.getBigDecimal(COL_INSTANCE_ID)));
        err.setTaskId(ID.get(POType.Task, rs.getBigDecimal(COL_TASK_ID)));
        err.setSourceGuid(rs.getString(COL_SOURCE_GUID));
        // The stored RTReference id is turned back into a reference object and always lands in
        // sourceRef, whether the insert took it from the BPD or the process reference.
        err.setSourceRef(RTReferenceDAO.getReference(ID.get(POType.RTReference, rs.getBigDecimal(COL_SOURCE_REF))));
        err.setSourceItem(rs.getString(COL_SOURCE_ITEM));
        err.setSourceName(rs.getString(COL_SOURCE_NAME));
        err.setSourceSubItem(rs.getString(COL_SOURCE_SUBITEM));
        err.setJavaTrace(strFromBlob(rs.getBytes(COL_JAVA_TRACE)));
        err.setJsTrace(strFromBlob(rs.getBytes(COL_JS_TRACE)));
        err.setTwTraceString(strFromBlob(rs.getBytes(COL_TW_TRACE)));

        return err;
    }

    /**
     * The trace columns are bytea on PostgreSQL, read as bytes; null gives "" as for a null Blob.
     */
    private String strFromBlob(byte[] bytes) throws IOException {
        return bytes == null ? "" : new String(bytes, "UTF-8");
    }

    /**
     * Copies the stream in 256-byte chunks until read returns -1 and decodes only once at the end,
     * so a multi-byte UTF-8 character split across two chunks still decodes correctly; a null Blob
     * gives an empty string.
     */
    private String strFromBlob(Blob blob) throws SQLException, IOException {
        if (blob==null)
            return "";
        InputStream is = blob.getBinaryStream();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buff = new byte[256];
        int dataLength = 0;
        while ((dataLength = is.read(buff)) >= 0) {
          os.write(buff, 0, dataLength);
        }
        return os.toString("UTF-8");
    }

    /**
     * Carries no TransactionType annotation and never touches the table; the key and parameters go
     * straight to UtilityAllCore.
     */
    public String formatMessage(String key, String[] params) throws AlraNoException {
        return UtilityAllCore.formatMessage(key, params);
    }
}
