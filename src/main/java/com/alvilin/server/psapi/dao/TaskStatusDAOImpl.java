/*
 * Lists task status names for the portal: a fixed New_or_Received entry comes first, followed by
 * the names returned by a configured query run through the shared JDBC template.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.core.Registry;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.server.RegistryConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskStatusDAOImpl implements TaskStatusDAO {
    
    private static final Logger log = Logger.getLogger(TaskStatusDAOImpl.class);
    
    private static final PortalConfig portalConfig = TWConfiguration.getInstance().getServer().getPortal();
    
    private static final String findTaskStatusQuery = portalConfig.getFindTaskStatusQuery();
    
    private final SimpleJdbcTemplate jdbc;
    
    /**
     * Constructor
     */
    public TaskStatusDAOImpl() {
        super();
        this.jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
    }
    
    
    /* (non-Javadoc)
     * @see com.alvilin.server.psapi.dao.TaskStatusDAO#findTaskStatus()
     */
    public List<String> findTaskStatus() throws DAOException {
        // The fixed status is added first, so it always heads the list. Each row then appends its
        // Name column in query order, duplicates included. The extractor returns null because the
        // results go into this list.
        final ArrayList<String> statusCode = new ArrayList<String>();
        statusCode.add(NEW_OR_RECEIVED_STATUS);
        // A DataAccessException from the query is not caught here and reaches the caller
        // unchanged.
        jdbc.getJdbcOperations().query(findTaskStatusQuery, new Object[] {}, new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                while (rs.next()) {
                    String code = rs.getString("Name");
                    statusCode.add(code);                    
                }
                return null;
            }
        });
        return statusCode;
    }

    
}
