/*
 * Maps BPDNotificationPO objects to rows of LSW_BPD_NOTIFICATION by filling in the hooks of
 * UnversionedPODAO. Each row holds its own DECIMAL id, a DECIMAL link to a BPD instance, a numeric
 * status, two CLOB text fields for an error message and its stack trace, and a BLOB of data.
 * readRow turns a result row into typed fields, and getColumnType and setStatementValue give and
 * bind the JDBC type for each column name. addColumnNames and addColumnValues build parallel lists
 * for writing, so their orders must match.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.BPDNotificationPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BPDNotificationPODAOAutoGen extends UnversionedPODAO<POType.BPDNotification, BPDNotificationPO>
{
    public static final String COLUMN_BPD_NOTIFICATION_ID = "BPD_NOTIFICATION_ID";
    public static final String COLUMN_BPD_INSTANCE_ID = "BPD_INSTANCE_ID";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_ERROR = "ERROR";
    public static final String COLUMN_ERROR_STACK_TRACE = "ERROR_STACK_TRACE";
    public static final String COLUMN_DATA = "DATA";

    public BPDNotificationPODAOAutoGen()
    {
        // Takes the shared template from the Registry under the JDBC_TEMPLATE key; the other
        // constructor accepts a template directly.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public BPDNotificationPODAOAutoGen(SimpleJdbcTemplate simpleJdbcTemplate)
    {
        super(simpleJdbcTemplate);
    }

    public POType.BPDNotification getPOType()
    {
        return POType.BPDNotification;
    }

    protected String getTableName()
    {
        return "LSW_BPD_NOTIFICATION";
    }

    protected String getIdColumnName()
    {
        return COLUMN_BPD_NOTIFICATION_ID;
    }

    protected BPDNotificationPO createNewPOInstance()
    {
        return new BPDNotificationPO();
    }

    protected void readRow(BPDNotificationPO po, ResultSet rs) throws SQLException, AlraNoException
    {
        // getLong returns 0 when STATUS is SQL NULL, so a missing status reads back as 0;
        // getString and getBytes return null for the CLOB and BLOB columns when they are NULL.
        po.setStatus(rs.getLong(COLUMN_STATUS));
        po.setError(rs.getString(COLUMN_ERROR));
        po.setErrorStackTrace(rs.getString(COLUMN_ERROR_STACK_TRACE));
        po.setBpdNotificationId(ID.get(POType.BPDNotification, rs.getBigDecimal(COLUMN_BPD_NOTIFICATION_ID)));
        // Here BPD_INSTANCE_ID is an ordinary column typed as a BPDInstance id, whereas in
        // BPDInstanceDataDAOAutoGen the same column name is that table's own id.
        po.setBpdInstanceId(ID.get(POType.BPDInstance, rs.getBigDecimal(COLUMN_BPD_INSTANCE_ID)));
        po.setData(rs.getBytes(COLUMN_DATA));
    }

    protected void setStatementValue(PreparedStatement preparedStatement, Object value, String columnName, int index)
        throws SQLException
    {
        // Separate ifs, but each name matches at most one branch; a name that matches none leaves
        // its parameter unbound.
        if (COLUMN_BPD_NOTIFICATION_ID.equals(columnName))
        {
            preparedStatement.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_BPD_INSTANCE_ID.equals(columnName))
        {
            preparedStatement.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_STATUS.equals(columnName))
        {
            // STATUS holds a long on the object but is bound with Types.DECIMAL, so the driver
            // converts it to the numeric column type.
            preparedStatement.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_ERROR.equals(columnName))
        {
            // ERROR and ERROR_STACK_TRACE take String values but are bound as Types.CLOB, the same
            // type getColumnType reports for them.
            preparedStatement.setObject(index, value, Types.CLOB);
        }
        if (COLUMN_ERROR_STACK_TRACE.equals(columnName))
        {
            preparedStatement.setObject(index, value, Types.CLOB);
        }
        if (COLUMN_DATA.equals(columnName))
        {
            QueryUtil.setBytes(index, preparedStatement, (byte[])value);
        }
    }

    protected int getColumnType(String columnName)
    {
        if (COLUMN_BPD_NOTIFICATION_ID.equals(columnName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_BPD_INSTANCE_ID.equals(columnName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_STATUS.equals(columnName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_ERROR.equals(columnName))
        {
            return Types.CLOB;
        }
        if (COLUMN_ERROR_STACK_TRACE.equals(columnName))
        {
            return Types.CLOB;
        }
        if (COLUMN_DATA.equals(columnName))
        {
            return Types.BLOB;
        }
        // -1 stands for a column name this table does not have.
        return -1;
    }

    protected void addColumnNames(List<String> columnNames)
    {
        // The notification id is left out as the id column, while BPD_INSTANCE_ID is written like
        // any other field; its last place here must match the last value in addColumnValues.
        columnNames.add(COLUMN_STATUS);
        columnNames.add(COLUMN_ERROR);
        columnNames.add(COLUMN_ERROR_STACK_TRACE);
        columnNames.add(COLUMN_DATA);
        columnNames.add(COLUMN_BPD_INSTANCE_ID);
    }

    protected void addColumnValues(BPDNotificationPO po, List<Object> columnValues) throws AlraNoException
    {
        columnValues.add(po.getStatus());
        columnValues.add(po.getError());
        columnValues.add(po.getErrorStackTrace());
        columnValues.add(po.getData());
        // The instance id is stored through ID.getDBValue rather than as the ID object, and it
        // goes last to line up with BPD_INSTANCE_ID at the end of the names list.
        columnValues.add(ID.getDBValue(po.getBpdInstanceId()));
    }

    /**
     * Loaded notifications need no extra work after reading, so this does nothing.
     */
    public void postLoad(List<BPDNotificationPO> bpdNotificationPOs) throws AlraNoException
    {
        //NOP
    }

    protected void preSave(ID<POType.User> userId, Collection<BPDNotificationPO> bpdNotificationPOs, List<Map> columnNamesAndValues)
        throws AlraNoException
    {
        // Adds nothing of its own and only passes the user id, the objects and the column maps on
        // to the base preSave.
        super.preSave(userId, bpdNotificationPOs, columnNamesAndValues);
    }

    public String getPOName()
    {
        return "BPDNotificationPO";
    }

    /**
     * This method and the two after it return null for any argument.
     */
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException
    {
        return null;
    }

    public ID<POType.BPDNotification> getIdByName(String name) throws AlraNoException
    {
        return null;
    }

    public String getName(BPDNotificationPO bpdNotificationPO) throws AlraNoException
    {
        return null;
    }
}
