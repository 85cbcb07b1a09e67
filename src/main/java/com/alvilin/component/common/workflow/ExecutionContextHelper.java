/*
 * Moves workflow execution contexts between object form and bytes, and stores them per task in a
 * database table. It reaches that table through the data source looked up as jdbc/AlraNoDB, with
 * the SQL text taken from server configuration. Saving runs serializeExecutionContext, which
 * compresses only when configured and then checks the byte count against the context's limits,
 * before binding the bytes to the update query. Loading runs the load query and hands the column
 * stream to loadExecutionContext, which detects gzip by its two header bytes, so data written with
 * compression on or off can be read back. Each loaded context has restoreAfterDeserialization
 * called before it is returned.
 */
package com.alvilin.component.common.workflow;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.util.MessageCache;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.core.TXCommand;
import com.alvilin.utility.db.QueryUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ExecutionContextHelper {

    private static final Category logCat = Logger.getLogger(ExecutionContextHelper.class);

    /**
     * Only static methods are offered, so no instances are made.
     */
    private ExecutionContextHelper() {
    }

    /**
     * Returns null for a null stream; otherwise it peeks at the first two bytes to decide whether
     * loadObject must decompress, and uses the configured buffer size.
     */
    public static ExecutionContext loadExecutionContext(InputStream is) throws AlraNoException {
        if (is == null) {
            return null;
        }
        try {
            BufferedInputStream bis = new BufferedInputStream(is); // just in case the stream does not support marking
            bis.mark(2); // mark 2 bytes to read the stream's magic number
            // The first byte is the low half and the second the high half, so a gzip header 0x1f,
            // 0x8b gives 0x8b1f. An empty stream reads -1 twice, giving -1 | (-1 << 8) = -1, which
            // is treated as uncompressed.
            int magic = bis.read();
            magic |= bis.read() << 8;
            // Rewinding is required so that loadObject sees the header bytes too; without it,
            // decoding would start two bytes into the data.
            bis.reset();
            ExecutionContext rc = (ExecutionContext) DAOHelper.loadObject(bis, 0x8b1f == magic,
                    TWConfiguration.getInstance().getServer().getExecutionContextBufferSize());
            // The stream and byte-array overloads both call this before returning the context, so
            // callers only ever get restored contexts.
            rc.restoreAfterDeserialization();
            return rc;
        }
        catch(IOException e) {
            // An IOException from peeking or reading reaches callers as an AlraNoException.
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Compression is detected with isGZipStream on the array itself, so no mark or reset is
     * needed, and no buffer size is passed.
     */
    public static ExecutionContext loadExecutionContext(byte[] bytes) throws AlraNoException {
        boolean isCompressed = isGZipStream(bytes);
        ExecutionContext rc = (ExecutionContext) DAOHelper.loadObject(bytes, isCompressed);
        rc.restoreAfterDeserialization();
        return rc;
    }

    /**
     * Serializes an execution context into bytes making sure it does not exceeds the calculated/configured max symbol table size.
     *
     * @return a byte array representing the given execution context
     * @throws AlraNoException
     */
    public static byte[] serializeExecutionContext(ExecutionContext execContext) throws AlraNoException {
        // Whether the bytes are gzip-compressed follows the server's compress flag at save time;
        // both load overloads detect this from the header, so changing the flag does not break
        // reading older rows.
        byte []  bytes = DAOHelper.serializeObject(execContext, TWConfiguration.getInstance().getServer()
                .isCompressExecutionContext(), TWConfiguration.getInstance().getServer().getExecutionContextBufferSize());
        // The checked size is the final serialized length, compressed when compression is on, and
        // it is checked under the name savedSymbolTableSize.
        execContext.getLimits().checkLimit("savedSymbolTableSize", bytes.length);
        if(logCat.isDebugEnabled()) {
            logCat.debug("serializeExecutionContext(), bytes.length = "+bytes.length);
        }
        return bytes;
    }

    /**
     * Arrays that are null or shorter than two bytes are reported as not compressed. For example,
     * {0x1f, 0x8b, ...} gives (0x8b << 8) | 0x1f = 0x8b1f, which returns true.
     */
    private static boolean isGZipStream(byte[] bytes) {
        if (bytes == null ||  bytes.length < 2) {
            return false; // stream does not exist, or is too small to have data, and surely it is not compressed
        }
        int currentMagicNumber =  toUByte(bytes[1]) << 8 | toUByte(bytes[0]); // assemble bytes
        return  0x8b1f == currentMagicNumber;  // if current magic number is gzip magic, we have a gzip stream
    }

    /**
     * Masks off sign extension: the byte 0x8b is -117 as a Java byte, and & 0xff turns it into
     * 139, so the shift in isGZipStream yields 0x8b00 and not a negative number.
     */
    private static int toUByte(byte b) {
        return b & 0xff;
    }

    /**
     * Runs the configured load query with taskId as its only parameter and deserializes the
     * EXECUTION_CONTEXT column of the first row. Any failure, including a missing row, reaches the
     * caller as an AlraNoException, and the timing period is ended in the finally block on success
     * and failure alike.
     */
    public static ExecutionContext getExecutionContextOfTask(BigDecimal taskId) throws AlraNoException {
        if(logCat.isDebugEnabled()) {
            logCat.debug("BEGIN: loadExecutionContext(), taskId = "+taskId);
        }
        int period = ProcessServerInstrumentations.workflowManagerLoadExecutionContext.begin();
        try {
            DataSource dataSource = ServiceLocator.getDefaultInstance().lookup("jdbc/AlraNoDB", DataSource.class);
            Connection con = dataSource.getConnection();
            try {
                PreparedStatement statement = con.prepareStatement(TWConfiguration.getInstance().getServer()
                        .getExecutionContext().getLoadQuery());
                try {
                    statement.setBigDecimal(1, taskId);
                    ResultSet rs = statement.executeQuery();
                    try {
                        // Only the first row is read; a task with no row raises the
                        // execution_context_not_found message with the task id.
                        if(!rs.next()) {
                            throw new AlraNoException(MessageCache.getInstance().
                                    getMessage("server.ejb.workflow.EJBWorkflowManagerBean.execution_context_not_found", new Object[]{taskId}));
                        }
                        // The column stream is read inside loadExecutionContext before the finally
                        // blocks close the result set, statement and connection.
                        ExecutionContext context = ExecutionContextHelper.loadExecutionContext(rs.getBinaryStream("EXECUTION_CONTEXT"));
                        return context;
                    }
                    finally {
                        rs.close();
                    }
                }
                finally {
                    statement.close();
                }
            }
            finally {
                // A commit is attempted before closing, and any exception it throws is discarded,
                // so this read cannot fail at this step.
                try {con.commit();} catch (Exception ee) {};
                con.close();
            }
        }
        catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        }
        finally {
            ProcessServerInstrumentations.workflowManagerLoadExecutionContext.end(period);
        }
    }


    /**
     * Binds the serialized bytes as parameter 1 and taskId as parameter 2, so the configured
     * update query must use its placeholders in that order.
     */
    public static void saveTaskExecutionContext(final BigDecimal taskId, ExecutionContext execContext) throws AlraNoException {
        if(logCat.isDebugEnabled()) {
            logCat.debug("BEGIN: saveExecutionContext(), taskId = "+taskId);
        }
        int period = ProcessServerInstrumentations.workflowManagerSaveExecutionContext.begin();
        try {
            DataSource dataSource = ServiceLocator.getDefaultInstance().lookup("jdbc/AlraNoDB", DataSource.class);
            Connection con = dataSource.getConnection();
            try {
                PreparedStatement statement = con.prepareStatement(TWConfiguration.getInstance().getServer()
                        .getExecutionContext().getUpdateQuery());
                try {
                    // Serialization, including the size-limit check, happens after the statement
                    // is prepared. If it throws, the finally block still closes the statement and
                    // the commit below is skipped.
                    byte[] execContextBytes = serializeExecutionContext(execContext);
                    QueryUtil.setBytes(1, statement, execContextBytes);
                    statement.setBigDecimal(2, taskId);
                    statement.executeUpdate();
                    }
                finally {
                    statement.close();
                }
                // The commit runs only after a successful update, and its errors are reported.
                if (!con.getAutoCommit()) {
                    con.commit();
                }
            }
            finally {
                con.close();
            }
        }
        catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        }
        finally {
            ProcessServerInstrumentations.workflowManagerSaveExecutionContext.end(period);
        }
    }

    /**
     * Runs the configured clean query for taskId inside the doInTransaction step of a TXCommand,
     * started by execute. It returns null because nothing is produced.
     */
    public static void cleanExecutionContext(final BigDecimal taskId) throws AlraNoException {
        if(logCat.isDebugEnabled()) {
            logCat.debug("BEGIN: cleanExecutionContext(), taskId = "+taskId);
        }
        TXCommand command = new TXCommand() {
            protected Object doInTransaction() throws AlraNoException {
                try {
                    DataSource dataSource = ServiceLocator.getDefaultInstance().lookup("jdbc/AlraNoDB", DataSource.class);
                    Connection con = dataSource.getConnection();
                    try {
                        PreparedStatement statement = con.prepareStatement(TWConfiguration.getInstance().getServer()
                                .getExecutionContext().getCleanQuery());
                        try {
                            statement.setBigDecimal(1, taskId);
                            statement.executeUpdate();
                        }
                        finally {
                            statement.close();
                        }
                        // The commit is issued only in manual-commit mode; in auto-commit mode the
                        // update has already been committed.
                        if (!con.getAutoCommit()) {
                            con.commit();
                        }
                    }
                    finally {
                        con.close();
                    }
                    return null;
                }
                catch (Exception e) {
                    // Every exception from the lookup, connection or query is wrapped as an
                    // AlraNoException before it leaves doInTransaction.
                    throw AlraNoException.asAlraNoException(e);
                }
            }
        };
        command.execute();
    }

}
