/*
 * Implements the accelerator operations as stored-procedure calls made through a Spring
 * SimpleJdbcTemplate taken from the Registry. Close and delete pass the user and task IDs and read
 * a DECIMAL status from a third OUT parameter. Any non-zero status is raised as an SQLException
 * inside the callback. Spring translates that SQLException into a DataAccessException, which each
 * method wraps in an AcceleratorException that keeps the original as its cause. Housekeeping sends
 * only the mode and reads no status.
 */
package com.alvilin.server.core.accelerator;

import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.accelerator.common.AcceleratorException;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class StoredProcedureAccelerator extends AcceleratorAbstract
{
    private static final Category logCat = Logger.getLogger(StoredProcedureAccelerator.class.getName());

    public StoredProcedureAccelerator() throws AlraNoException
    {
        super();
    }

    public void closeTask(final BigDecimal userId, final BigDecimal taskId)
    throws AlraNoException, AcceleratorException
    {
        try {
            // The template is fetched from the Registry on each call, so no state is kept in this
            // object between calls.
            SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
            jdbc.getJdbcOperations().execute("{CALL LSW_TASK_CLOSE(?, ?, ?)}", new CallableStatementCallback() {
                public Object doInCallableStatement(CallableStatement cs) throws SQLException, DataAccessException {
                    cs.setBigDecimal(1, userId);
                    cs.setBigDecimal(2, taskId);
                    // The OUT parameter must be registered before execute() so that the driver
                    // returns the status in slot 3.
                    cs.registerOutParameter(3, java.sql.Types.DECIMAL);
                    cs.execute();
                    BigDecimal s = cs.getBigDecimal(3);
                    // Zero means success; a status of 5, for example, becomes SQLException "Cannot
                    // close task (5)" and reaches the caller as an AcceleratorException.
                    if (s.intValue()!=0)
                        throw new SQLException("Cannot close task (" + s.intValue() + ")");
                    return null;
                }
            });
        } catch (DataAccessException ex) {
            // ex.toString() includes the exception class name as well as its message.
            throw new AcceleratorException(ex.toString(), ex);
        }
    }

    public void deleteTask(final BigDecimal userId, final BigDecimal taskId)
    throws AlraNoException, AcceleratorException
    {
        try {
            SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
            // Follows the same steps as closeTask, using LSW_TASK_DELETE; a non-zero status n
            // gives SQLException "Cannot delete task (n)".
            jdbc.getJdbcOperations().execute("{CALL LSW_TASK_DELETE(?, ?, ?)}", new CallableStatementCallback() {
                public Object doInCallableStatement(CallableStatement cs) throws SQLException, DataAccessException {
                    cs.setBigDecimal(1, userId);
                    cs.setBigDecimal(2, taskId);
                    cs.registerOutParameter(3, java.sql.Types.DECIMAL);
                    cs.execute();
                    BigDecimal s = cs.getBigDecimal(3);
                    if (s.intValue()!=0)
                        throw new SQLException("Cannot delete task (" + s.intValue() + ")");
                    return null;
                }
            });
        } catch (DataAccessException ex) {
            throw new AcceleratorException(ex.toString(), ex);
        }
    }

    public void doHouseKeeping(final int mode)
    throws AlraNoException, AcceleratorException
    {
        try {
            // Only modes 1 to 4 reach the database, and all four share one call that sends the
            // mode itself.
            switch(mode) {
                // the housekeeping modes accepted by the stored procedure
                case 1:
                case 2:
                case 3:
                case 4:
                    {
                        SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
                        jdbc.getJdbcOperations().execute("{CALL LSW_HOUSE_KEEPING(?)}", new CallableStatementCallback() {
                            public Object doInCallableStatement(CallableStatement cs) throws SQLException, DataAccessException {
                                // The mode is the procedure's only parameter and no result is
                                // read, so success means only that execute() did not throw.
                                cs.setInt(1, mode);
                                cs.execute();
                                return null;
                            }
                        });
                        break;
                    }
                // Any other mode, such as 0 or 5, fails before the Registry or the database is
                // touched.
                default:
                    // Thrown as AlraNoException, so it is not wrapped as an
                    // AcceleratorException.
                    throw new AlraNoException("Invalid HouseKeeping mode:" + mode);
            }
        } catch (DataAccessException ex) {
            throw new AcceleratorException(ex.toString(), ex);
        }
    }
}
