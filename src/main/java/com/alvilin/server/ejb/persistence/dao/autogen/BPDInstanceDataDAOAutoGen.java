/*
 * Maps BPDInstanceData objects to rows of LSW_BPD_INSTANCE_DATA, each holding a DECIMAL id and a
 * BLOB of data, by filling in the hooks of UnversionedPODAO. The hooks supply the table and id
 * column names, make an empty object, read a row into it, bind a column value by name and list the
 * columns and values to write. The id column is named only through getIdColumnName, so DATA is the
 * single entry in both addColumnNames and addColumnValues, and those two lists must keep the same
 * order.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.BPDInstanceData;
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

public class BPDInstanceDataDAOAutoGen extends UnversionedPODAO<POType.BPDInstanceData, BPDInstanceData>
{
    public static final String COLUMN_BPD_INSTANCE_ID = "BPD_INSTANCE_ID";
    public static final String COLUMN_DATA = "DATA";

    public BPDInstanceDataDAOAutoGen()
    {
        // Takes the shared template from the Registry under the JDBC_TEMPLATE key; the other
        // constructor lets a caller pass a template directly.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public BPDInstanceDataDAOAutoGen(SimpleJdbcTemplate simpleJdbcTemplate)
    {
        super(simpleJdbcTemplate);
    }

    public POType.BPDInstanceData getPOType()
    {
        return POType.BPDInstanceData;
    }

    protected String getTableName()
    {
        return "LSW_BPD_INSTANCE_DATA";
    }

    protected String getIdColumnName()
    {
        return COLUMN_BPD_INSTANCE_ID;
    }

    protected BPDInstanceData createNewPOInstance()
    {
        return new BPDInstanceData();
    }

    protected void readRow(BPDInstanceData po, ResultSet rs) throws SQLException, AlraNoException
    {
        // The DECIMAL id is wrapped as a typed ID of kind BPDInstanceData; getBytes returns null
        // when DATA is SQL NULL, so a row without data gives a null array.
        po.setBpdInstanceId(ID.get(POType.BPDInstanceData, rs.getBigDecimal(COLUMN_BPD_INSTANCE_ID)));
        po.setData(rs.getBytes(COLUMN_DATA));
    }

    protected void setStatementValue(PreparedStatement preparedStatement, Object value, String columnName, int index)
        throws SQLException
    {
        // These are separate ifs rather than else-ifs, but each name matches at most one of them;
        // a name that matches none binds nothing to the statement.
        if (COLUMN_BPD_INSTANCE_ID.equals(columnName))
        {
            preparedStatement.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_DATA.equals(columnName))
        {
            // The byte array goes through QueryUtil.setBytes instead of setObject, even though
            // getColumnType reports this column as Types.BLOB.
            QueryUtil.setBytes(index, preparedStatement, (byte[])value);
        }
    }

    protected int getColumnType(String columnName)
    {
        if (COLUMN_BPD_INSTANCE_ID.equals(columnName))
        {
            return Types.DECIMAL;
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
        // Only DATA is listed because the id column is not among the written columns; this one
        // entry pairs with the one value added in addColumnValues.
        columnNames.add(COLUMN_DATA);
    }

    protected void addColumnValues(BPDInstanceData po, List<Object> columnValues) throws AlraNoException
    {
        columnValues.add(po.getData());
    }

    public void postLoad(List<BPDInstanceData> bpdInstanceDatas) throws AlraNoException
    {
        //NOP
    }

    protected void preSave(ID<POType.User> userId, Collection<BPDInstanceData> bpdInstanceDatas, List<Map> columnNamesAndValues)
        throws AlraNoException
    {
        super.preSave(userId, bpdInstanceDatas, columnNamesAndValues);
    }

    public String getPOName()
    {
        return "BPDInstanceData";
    }

    /**
     * This method and the two after it return null for any argument.
     */
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException
    {
        return null;
    }

    public ID<POType.BPDInstanceData> getIdByName(String name) throws AlraNoException
    {
        return null;
    }

    public String getName(BPDInstanceData bpdInstanceData) throws AlraNoException
    {
        return null;
    }
}
