/*
 * Reads task attachment metadata rows and fetches an attachment's file content separately, by file
 * ID. Both constructors build the content query only after the base is set up, because the query
 * uses the base's table name. readRow maps the metadata columns but not FILE_DETAIL, which
 * getDataByPrimaryKey reads as a binary stream on request.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.TaskAttachment;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.dao.autogen.TaskAttachmentDAOAutoGen;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskAttachmentDAO extends TaskAttachmentDAOAutoGen {

    /**
     * Built per instance by setUpQueries, as select FILE_DETAIL from <table> where FILE_ID = ?,
     * with the table name taken from getTableName.
     */
    private String GET_DATA_QUERY;

    public TaskAttachmentDAO() {
        super();
        setUpQueries();
    }

    public TaskAttachmentDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
        setUpQueries();
    }

    private void setUpQueries() {
        StringBuilder getDataQuery = new StringBuilder();
        getDataQuery.append("select ").append("FILE_DETAIL").append(" from ").append(getTableName());
        getDataQuery.append(" where ").append("FILE_ID").append(" = ?");
        GET_DATA_QUERY = getDataQuery.toString();
    }

    @Override
    protected void readRow(TaskAttachment po,
                           ResultSet rs) throws SQLException, AlraNoException
    {
       po.setFileName(rs.getString("FILE_NAME"));
       po.setContentType(rs.getString("CONTENT_TYPE"));
       // CREATED_BY is read with getLong, which returns 0 for a SQL null.
       po.setCreatedBy(rs.getLong("CREATED_BY"));
       po.setCreatedDate(rs.getTimestamp("CREATED_DATE"));
       // The numeric file ID column is read as a BigDecimal and wrapped in an ID typed as
       // TaskAttachment.
       po.setFileId(ID.get((POType.WithNumericID) POType.TaskAttachment, rs.getBigDecimal("FILE_ID")));
       po.setIsLocked(DAOHelper.charToBoolean(rs.getString("IS_LOCKED")));
    }

    /**
     * Binds the ID as a BigDecimal to the single placeholder and turns each matching row into a
     * byte array.
     */
    public byte[] getDataByPrimaryKey(ID<POType.TaskAttachment> id) {
        List<byte[]> bytes = jdbc.query(GET_DATA_QUERY,  new ParameterizedRowMapper<byte[]> () {
            @Override
            public byte[] mapRow(ResultSet rs, int rowNum) throws SQLException {
                try {
                    // The stream is read in 1024-byte chunks; the checked AlraNoException is
                    // wrapped, since mapRow can throw only SQLException.
                    return DAOHelper.streamToBytes(rs.getBinaryStream("FILE_DETAIL"), 1024);
                } catch (AlraNoException e) {
                    throw new RuntimeException(e);
                }
            }
        }, new Object[]{ID.getBigDecimal(id)});
        // Returns the first row's bytes. With no matching row, next() throws
        // NoSuchElementException.
        return bytes.iterator().next();
    }
}
